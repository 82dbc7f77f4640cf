/*
 * Writes the token's uid, access token and expiry to the private preferences file weibo_token_info
 * and rebuilds an Oauth2AccessToken from those three keys. Reading with nothing stored gives empty
 * strings and expiry 0.
 */
package com.weibo.sina;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存新浪微博TOKEN
 */
public class AccessTokenKeeper {

	private static final String WEIBO_TOKEN_INFO = "weibo_token_info";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(WEIBO_TOKEN_INFO, Context.MODE_PRIVATE);
	}

	/** A null token writes nothing. */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		if (context == null || token == null) {
			return;
		}
		// commit writes synchronously, so readAccessToken sees the new values as soon as this
		// returns.
		getSp(context).edit().putString(KEY_UID, token.getUid()).putString(KEY_ACCESS_TOKEN, token.getToken())
				.putLong(KEY_EXPIRES_TIME, token.getExpiresTime()).commit();
	}

	/** Never null: with nothing stored the token is empty and not valid. */
	public static Oauth2AccessToken readAccessToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences sp = getSp(context);
		token.setUid(sp.getString(KEY_UID, ""));
		token.setToken(sp.getString(KEY_ACCESS_TOKEN, ""));
		token.setExpiresTime(sp.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}

	public static void clear(Context context) {
		// Clears the whole file, not only the three keys, so anything else stored under this name
		// is lost too.
		getSp(context).edit().clear().commit();
	}
}
