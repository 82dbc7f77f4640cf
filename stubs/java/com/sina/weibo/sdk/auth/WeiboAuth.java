// Stand-in for the Sina Weibo SDK, which can't be had on a JVM (see README, "Stand-ins").
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** Stand-in for the Weibo SDK's WeiboAuth: the app's registration, used by SsoHandler to sign in. */
public class WeiboAuth {
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		StandInAccounts.attach(context);
	}
}
