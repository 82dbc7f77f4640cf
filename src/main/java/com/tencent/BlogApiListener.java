/*
 * Handles the results of QQ open API calls. onComplete reads the "ret" code from the JSON reply
 * and then does one of three things: posts the whole reply to a Handler, starts re-authorization
 * on the UI thread, or shows a permission toast. Each exception callback shows a toast with the
 * exception message. Every callback ends with Util.dismissDialog, so a progress dialog opened
 * before the request is closed here. The inner listener only reports re-authorization outcomes as
 * toasts.
 */
package com.tencent;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogApiListener extends BaseApiListener {
    /**
     * The constructor replaces this default; the scope is also sent as the Handler message's obj,
     * so the receiver can tell which scope a reply belongs to.
     */
    private String mScope = "all";
    private Boolean mNeedReAuth = false;
    private Activity mActivity;
    private Handler mHandler;
    public Tencent mTencent;
	/**
	 * The fields repeat what is handed to the superclass so this class can use them directly;
	 * handler and tencent are used on the success and re-auth paths.
	 */
	public BlogApiListener(String scope, boolean needReAuth, Activity activity,Handler handler,Tencent tencent) {
		super(scope, needReAuth, activity);
        mScope = scope;
        mNeedReAuth = needReAuth;
        mActivity = activity;
        mTencent = tencent;
        mHandler = handler;
	}
	@Override
	public void onComplete(JSONObject response, Object state) {
        try {
        	final Activity activity = mActivity;
            // getInt throws JSONException when "ret" is missing or not numeric, which lands in the
            // catch below and toasts the raw reply.
            int ret = response.getInt("ret");
            if (ret == 0) {
            	// Message what is 0 and obj is the scope; the full JSON goes into the Bundle as a
            	// string under the key "response".
            	Message msg = mHandler.obtainMessage(0,mScope);
            	Bundle bundle = new Bundle();
        		bundle.putString("response", response.toString());
        		msg.setData(bundle);
        		mHandler.sendMessage(msg);
            } else if (ret == 100030) {
                if (mNeedReAuth) {
                    Runnable r = new Runnable() {
                        public void run() {
                        	mTencent.reAuth(activity, mScope, new BaseUiListener());
                        }
                    };
                    // runOnUiThread makes reAuth run on the main thread, whichever thread
                    // delivered this callback.
                    mActivity.runOnUiThread(r);
                }
            } else if (ret == 100031) {
            	Util.toastMessage(mActivity, "第三方应用没有对该api操作的权限,请发送邮件进行OpenAPI权限申请");
            }
        } catch (JSONException e) {
            Util.toastMessage(mActivity,"onComplete() JSONException: " + response.toString());
        }
        // This runs for every outcome, including the JSONException path and ret codes other than
        // 0, 100030 and 100031, which show no message.
        Util.dismissDialog();
	}
	
    @Override
    public void onIOException(final IOException e, final Object state) {
        Util.toastMessage(mActivity, "onIOException: " + e.getMessage());
        Util.dismissDialog();
    }

    @Override
    public void onMalformedURLException(final MalformedURLException e,
            final Object state) {
        Util.toastMessage(mActivity,
                "onMalformedURLException: " + e.getMessage());
        Util.dismissDialog();
    }

    @Override
    public void onJSONException(final JSONException e, final Object state) {
        Util.toastMessage(mActivity, "onJSONException: " + e.getMessage());
        Util.dismissDialog();
    }

    @Override
    public void onConnectTimeoutException(final ConnectTimeoutException e,
            final Object state) {
        Util.toastMessage(mActivity,
                "onConnectTimeoutException: " + e.getMessage());
        Util.dismissDialog();
    }

    @Override
    public void onSocketTimeoutException(final SocketTimeoutException e,
            final Object state) {
        Util.toastMessage(mActivity,
                "onSocketTimeoutException: " + e.getMessage());
        Util.dismissDialog();
    }

    @Override
    public void onUnknowException(final Exception e, final Object state) {
        Util.toastMessage(mActivity, "onUnknowException: " + e.getMessage());
        Util.dismissDialog();
    }

    @Override
    public void onHttpStatusException(final HttpStatusException e,
            final Object state) {
        Util.toastMessage(mActivity,
                "onHttpStatusException: " + e.getMessage());
        Util.dismissDialog();
    }

    @Override
    public void onNetworkUnavailableException(
            final NetworkUnavailableException e, final Object state) {
        Util.toastMessage(mActivity, "onNetworkUnavailableException: "
                + e.getMessage());
        Util.dismissDialog();
    }
    
    /**
     * Only reports re-authorization results as toasts; it does not repeat the original API call.
     */
    private class BaseUiListener implements IUiListener {

        public void onComplete(JSONObject response) {
            Util.toastMessage(mActivity, "BaseUiListener ononComplete: " + response.toString());
        }

		@Override
        public void onError(UiError e) {
            Util.toastMessage(mActivity, "BaseUiListener onError: " + e.errorDetail);
        }

		@Override
        public void onCancel() {
            Util.toastMessage(mActivity, "BaseUiListener onCancel.");
        }
	}
	
}
