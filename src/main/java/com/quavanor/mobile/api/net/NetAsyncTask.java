/*
 * Runs one POST off the main thread through BaseNetManager.post and reports back through
 * NetCallback. onPreExecute and onPostExecute run on the main thread, and a failed request is
 * delivered as null data rather than as an exception.
 */
package com.quavanor.mobile.api.net;

import android.content.Context;
import android.os.AsyncTask;

import com.google.protobuf.GeneratedMessage;
import com.quavanor.mobile.api.util.YLog;

import java.io.IOException;

/**
 * 异步发送一个消息到 app 服务器, 把回复的原始数据(失败为 null)交给 NetCallback
 */
public class NetAsyncTask extends AsyncTask<GeneratedMessage, Integer, byte[]> {

	private Context mContext;
	private NetCallback mCallback;
	private int mRequestCode;

	public NetAsyncTask(Context context, NetCallback callback, int requestCode) {
		// Holds the application context, so a running task does not keep the calling activity
		// alive.
		mContext = context.getApplicationContext();
		mCallback = callback;
		mRequestCode = requestCode;
	}

	@Override
	protected void onPreExecute() {
		mCallback.onPreExecute();
	}

	@Override
	protected byte[] doInBackground(GeneratedMessage... messages) {
		try {
			// Only the first message passed to execute is sent; any further arguments are ignored.
			return BaseNetManager.post(mContext, messages[0].toByteArray(), false);
		} catch (IOException e) {
			YLog.d(this, "请求失败: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(byte[] result) {
		mCallback.onPostExecute(result, mRequestCode);
	}
}
