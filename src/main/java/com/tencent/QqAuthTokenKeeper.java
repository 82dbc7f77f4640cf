/*
 * Stores the QQ token, open id and expiry string in a private SharedPreferences file, and rebuilds
 * a Tencent session from them. saveTokenInfo fills the values after login, getLocalTencent reads
 * all three back, and clear wipes the whole file.
 */
package com.tencent;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存QQTOKEN
 */
public class QqAuthTokenKeeper {

	private static final String QQ_AUTH_TOKEN_INFO = "qq_auth_token_info";
	private static final String QQ_AUTH_TOKEN = "qq_auth_token";
	private static final String QQ_OPEN_ID = "qq_open_id";
	private static final String QQ_EXPIRES_IN = "qq_expires_in";

	private Context mContext;
	/**
	 * Created lazily on first use, without synchronization.
	 */
	private static QqAuthTokenKeeper instance = null;

	public static QqAuthTokenKeeper getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, so no Activity passed in is retained.
			instance = new QqAuthTokenKeeper(context.getApplicationContext());
		}
		return instance;
	}

	private QqAuthTokenKeeper(Context context) {
		this.mContext = context;
	}

	private SharedPreferences getSp() {
		return mContext.getSharedPreferences(QQ_AUTH_TOKEN_INFO, Context.MODE_PRIVATE);
	}

	private SharedPreferences.Editor getEdit() {
		return getSp().edit();
	}

	public void setAuthToken(final String authToken) {
		// Each setter calls commit on its own, so saveTokenInfo performs three synchronous writes.
		getEdit().putString(QQ_AUTH_TOKEN, authToken).commit();
	}

	public String getAuthToken() {
		// Returns null when nothing has been saved or after clear.
		return getSp().getString(QQ_AUTH_TOKEN, null);
	}

	public void setOpenId(final String openId) {
		getEdit().putString(QQ_OPEN_ID, openId).commit();
	}

	public String getOpenId() {
		return getSp().getString(QQ_OPEN_ID, null);
	}

	public void setExpiresIn(final String expires_in) {
		getEdit().putString(QQ_EXPIRES_IN, expires_in).commit();
	}

	public String getExpiresIn() {
		return getSp().getString(QQ_EXPIRES_IN, null);
	}

	public void clear() {
		getEdit().clear().commit();
	}

	public Tencent getLocalTencent() {
		// Creates a new instance on each call from the current APP_ID; the expiry is passed as the
		// stored string.
		Tencent mTencent = Tencent.createInstance(AppConstants.APP_ID, mContext.getApplicationContext());
		mTencent.setOpenId(getOpenId());
		mTencent.setAccessToken(getAuthToken(), getExpiresIn());
		return mTencent;
	}
	
	public void saveTokenInfo(JSONObject values) {
		try {
			String qqOpenId = values.getString("openid");
			String token = values.getString("access_token");
			// All three keys are read before any is written, so a missing key throws and leaves
			// the stored values unchanged.
			String expriesIn = values.getString("expires_in");
			setAuthToken(token);
			setOpenId(qqOpenId);
			setExpiresIn(expriesIn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
