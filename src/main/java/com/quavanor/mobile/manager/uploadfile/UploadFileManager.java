/*
 * Sends the bytes as one fixed-length POST in 8 KB slices and reports the running total after each
 * slice. A 200 reply is parsed with Gson; any exception or other status is logged and turned into
 * the empty result.
 */
package com.quavanor.mobile.manager.uploadfile;

import android.content.Context;

import com.google.gson.Gson;
import com.quavanor.mobile.api.util.YLog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件上传: 把字节 POST 到上传地址, 服务器应答 JSON {"url":..., "size":...}
 */
public class UploadFileManager {

	private static UploadFileManager instance;

	private static final int CHUNK = 8192;

	/**
	 * The context is not used, and the first call creates the instance that later calls reuse.
	 */
	public static UploadFileManager getInstance(Context context) {
		if (instance == null) {
			instance = new UploadFileManager();
		}
		return instance;
	}

	public UploadFileRO uploadFile(String url, byte[] data) {
		return uploadFile(url, data, null);
	}

	/**
	 * 上传失败时返回地址为空串的结果
	 */
	public UploadFileRO uploadFile(String url, byte[] data, ProgressListener listener) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// Sends a Content-Length of data.length and streams the body without the connection
			// buffering all of it first.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			for (int sent = 0; sent < data.length;) {
				// A 20000-byte array goes out as 8192, 8192 and 3616 bytes, and the listener sees
				// 8192, 16384 and 20000.
				int n = Math.min(CHUNK, data.length - sent);
				out.write(data, sent, n);
				sent += n;
				if (listener != null) {
					listener.transferred(sent);
				}
			}
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				YLog.d(this, "上传失败 HTTP " + conn.getResponseCode());
				return new UploadFileRO("", 0);
			}
			InputStream in = conn.getInputStream();
			UploadFileRO ro = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), UploadFileRO.class);
			in.close();
			return ro;
		} catch (Exception e) {
			YLog.d(this, "上传失败 " + url + ": " + e);
			return new UploadFileRO("", 0);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
