/*
 * Gson fills both fields from the upload reply, and UploadFileManager's failure path builds it
 * with url "" and size 0.
 */
package com.quavanor.mobile.manager.uploadfile;

/**
 * 上传结果: 服务器给出的文件地址(空串表示上传失败)和上传的字节数
 */
public class UploadFileRO {

	private String url;
	private long size;

	public UploadFileRO(String url, long size) {
		this.url = url;
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public long getSize() {
		return size;
	}
}
