/*
 * Implements every IRequestListener callback. onComplete forwards to doComplete, which by default
 * logs the scope and response, and each error callback logs its exception message under one tag.
 * Subclasses override doComplete to use the response and the error methods to react to failures.
 * mNeedReAuth and mActivity are only stored here, for subclasses.
 */
package com.tencent;

import android.app.Activity;

import com.quavanor.mobile.api.util.YLog;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * QQ API 调用结果的基础监听：成功交给 doComplete，失败只记日志。子类覆写需要的回调。
 */
public class BaseApiListener implements IRequestListener {
	private static final String TAG = "BaseApiListener";
	/**
	 * The constructor always overwrites this default.
	 */
	protected String mScope = "all";
	/**
	 * Assigned from the constructor's primitive boolean, so it starts non-null.
	 */
	protected Boolean mNeedReAuth = false;
	protected Activity mActivity;

	public BaseApiListener(String scope, boolean needReAuth, Activity activity) {
		mScope = scope;
		mNeedReAuth = needReAuth;
		mActivity = activity;
	}

	@Override
	public void onComplete(JSONObject response, Object state) {
		// Subclasses should override doComplete, not onComplete, because overriding onComplete
		// would bypass doComplete.
		doComplete(response, state);
	}

	protected void doComplete(JSONObject response, Object state) {
		YLog.d(TAG, mScope + " response:" + response);
	}

	@Override
	public void onIOException(IOException e, Object state) {
		// Only the message is logged, so the stack trace and the state object are lost.
		YLog.d(TAG, "onIOException:" + e.getMessage());
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		YLog.d(TAG, "onMalformedURLException:" + e.getMessage());
	}

	@Override
	public void onJSONException(JSONException e, Object state) {
		YLog.d(TAG, "onJSONException:" + e.getMessage());
	}

	@Override
	public void onConnectTimeoutException(ConnectTimeoutException e, Object state) {
		YLog.d(TAG, "onConnectTimeoutException:" + e.getMessage());
	}

	@Override
	public void onSocketTimeoutException(SocketTimeoutException e, Object state) {
		YLog.d(TAG, "onSocketTimeoutException:" + e.getMessage());
	}

	@Override
	public void onUnknowException(Exception e, Object state) {
		YLog.d(TAG, "onUnknowException:" + e.getMessage());
	}

	@Override
	public void onHttpStatusException(HttpStatusException e, Object state) {
		YLog.d(TAG, "onHttpStatusException:" + e.getMessage());
	}

	@Override
	public void onNetworkUnavailableException(NetworkUnavailableException e, Object state) {
		YLog.d(TAG, "onNetworkUnavailableException:" + e.getMessage());
	}
}
