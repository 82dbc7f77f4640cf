// Stand-in for the Sina Weibo SDK, which can't be had on a JVM (see README, "Stand-ins").
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.StandInAccounts;

/**
 * Stand-in for the Weibo SDK's WeiboShareSDK. The stand-in has no Weibo client app, so its share
 * API says so and the app posts through the open API (AbsOpenAPI) instead.
 */
public class WeiboShareSDK {
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		StandInAccounts.attach(context);
		return new IWeiboShareAPI() {
			@Override
			public boolean isWeiboAppInstalled() {
				return false;
			}

			@Override
			public boolean checkEnvironment(boolean showDownloadDialog) {
				return false;
			}

			@Override
			public boolean registerApp() {
				return false;
			}

			@Override
			public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
				return false;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				return false;
			}
		};
	}
}
