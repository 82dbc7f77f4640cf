// Stand-in for the Sina Weibo SDK, which can't be had on a JVM (see README, "Stand-ins").
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

/**
 * Part of the Weibo SDK stand-in (no such class in the SDK): the stand-in service's own accounts
 * (uid, screen name) and the tokens it issued with their expiry, kept in the stand-in's own
 * preferences. The app's first WeiboAuth or share API gives it the context.
 */
public final class StandInAccounts {

	/** Lifetime of an issued token, in seconds. */
	static final long TOKEN_LIFETIME = 30L * 24 * 3600;

	private static Context appContext;

	private StandInAccounts() {
	}

	public static synchronized void attach(Context context) {
		appContext = context.getApplicationContext();
	}

	private static SharedPreferences sp() {
		return appContext.getSharedPreferences("stand_in_weibo_accounts", Context.MODE_PRIVATE);
	}

	/** Signs the account in (made on first sight) and answers as the sign-in does. */
	public static synchronized Bundle signIn(String name) {
		SharedPreferences sp = sp();
		String uid = sp.getString("uid:" + name, null);
		SharedPreferences.Editor edit = sp.edit();
		if (uid == null) {
			long next = sp.getLong("next_uid", 1000000001L);
			uid = String.valueOf(next);
			edit.putLong("next_uid", next + 1).putString("uid:" + name, uid).putString("name:" + uid, name);
		}
		String token = "2.00" + UUID.randomUUID().toString().replace("-", "");
		edit.putString("token:" + token, uid)
				.putLong("expires:" + token, System.currentTimeMillis() + TOKEN_LIFETIME * 1000).commit();
		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", token);
		values.putString("expires_in", String.valueOf(TOKEN_LIFETIME));
		return values;
	}

	/** The uid the token was issued to, or null when it is unknown or expired. */
	public static synchronized String uidOf(String token) {
		if (appContext == null || token == null) {
			return null;
		}
		if (System.currentTimeMillis() >= sp().getLong("expires:" + token, 0)) {
			return null;
		}
		return sp().getString("token:" + token, null);
	}

	/** The account's screen name, or null when there is no such uid. */
	public static synchronized String screenName(String uid) {
		return appContext == null ? null : sp().getString("name:" + uid, null);
	}
}
