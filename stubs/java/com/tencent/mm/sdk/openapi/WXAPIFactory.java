// Stand-in for WeChat's SDK, which can't be had on a JVM (see README, "Stand-ins").
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory and the client it makes. The stand-in plays the
 * installed WeChat: a share request is kept in {@link #SHARED} and answered ERR_OK by an intent
 * back to the screen that was showing, whose onNewIntent passes it to
 * {@link IWXAPI#handleIntent}, as WeChat answers.
 */
public final class WXAPIFactory {

	/** The share requests sent, oldest first. */
	public static final List<SendMessageToWX.Req> SHARED = Collections.synchronizedList(new ArrayList<SendMessageToWX.Req>());

	private static final String EXTRA_ERR_CODE = "stand_in_wx_err_code";
	private static final String EXTRA_TRANSACTION = "stand_in_wx_transaction";

	/** The screen each app shows now: a share's answer goes back to it. */
	private static final Map<Application, Activity[]> SHOWN = new WeakHashMap<Application, Activity[]>();

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		final Application app = (Application) context.getApplicationContext();
		synchronized (SHOWN) {
			if (!SHOWN.containsKey(app)) {
				final Activity[] shown = new Activity[1];
				SHOWN.put(app, shown);
				app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
					public void onActivityResumed(Activity activity) {
						shown[0] = activity;
					}

					// the screen that makes the first client in its onResume has passed onActivityResumed
					public void onActivityPostResumed(Activity activity) {
						shown[0] = activity;
					}

					public void onActivityPaused(Activity activity) {
						if (shown[0] == activity) {
							shown[0] = null;
						}
					}

					public void onActivityCreated(Activity activity, Bundle state) {
					}

					public void onActivityStarted(Activity activity) {
					}

					public void onActivityStopped(Activity activity) {
					}

					public void onActivitySaveInstanceState(Activity activity, Bundle state) {
					}

					public void onActivityDestroyed(Activity activity) {
					}
				});
			}
		}
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof SendMessageToWX.Req)) {
					return false;
				}
				SHARED.add((SendMessageToWX.Req) req);
				Activity shown = SHOWN.get(app)[0];
				if (shown != null) {
					Intent answer = new Intent(shown, shown.getClass())
							.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
							.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)
							.putExtra(EXTRA_TRANSACTION, req.transaction);
					shown.startActivity(answer);
				}
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
