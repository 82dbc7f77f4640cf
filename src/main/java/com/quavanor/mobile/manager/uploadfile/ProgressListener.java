package com.quavanor.mobile.manager.uploadfile;

/**
 * 上传进度监听
 */
public interface ProgressListener {

	/**
	 * @param num 当前文件已发送的字节数
	 */
	void transferred(long num);
}
