package com.sina.weibo.sdk.auth;

import android.content.Context;

/** Stand-in for the Weibo SDK's WeiboAuth: the app's registration, used by SsoHandler to sign in. */
public class WeiboAuth {
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		StandInAccounts.attach(context);
	}
}
