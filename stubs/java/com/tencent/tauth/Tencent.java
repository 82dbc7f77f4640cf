// Stand-in for the Tencent QQ Connect SDK, which can't be had on a JVM (see README, "Stand-ins").
package com.tencent.tauth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;

import com.tencent.open.HttpStatusException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the QQ Connect SDK's Tencent client (sign-in and the open API calls the app makes).
 * Sign-in is a plain dialog where the user types a QQ account; the stand-in keeps its own accounts
 * (openid, nickname) and the tokens it issued, with their expiry, in its own preferences, and
 * answers "user/get_simple_userinfo" and "share/add_share" from them. Shares are kept in
 * {@link #SHARED}.
 */
public class Tencent {

	/** What was shared through "share/add_share", oldest first: the request's parameters. */
	public static final List<Bundle> SHARED = Collections.synchronizedList(new ArrayList<Bundle>());

	/** Lifetime of an issued token, in seconds. */
	static final long TOKEN_LIFETIME = 90L * 24 * 3600;

	private final Context context;
	private String openId;
	private String accessToken;
	private long expiresTime;

	private Tencent(Context context) {
		this.context = context.getApplicationContext();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(context);
	}

	private SharedPreferences accounts() {
		return context.getSharedPreferences("stand_in_qq_accounts", Context.MODE_PRIVATE);
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}

	/** @param expiresIn seconds from now, as the sign-in answer gives them */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		this.expiresTime = TextUtils.isEmpty(expiresIn) ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	/** True while the token is one this service issued to the open id and it has not expired. */
	public boolean isSessionValid() {
		long now = System.currentTimeMillis();
		return accessToken != null && openId != null && now < expiresTime
				&& openId.equals(accounts().getString("token:" + accessToken, null))
				&& now < accounts().getLong("expires:" + accessToken, 0);
	}

	/** Shows the sign-in dialog; the answer carries openid, access_token and expires_in. */
	public void login(final Activity activity, String scope, final IUiListener listener) {
		final EditText account = new EditText(activity);
		account.setHint("QQ号码");
		new AlertDialog.Builder(activity).setTitle("QQ登录").setView(account)
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = account.getText().toString().trim();
						if (name.length() == 0) {
							listener.onError(new UiError(-1, "请输入QQ号码", null));
							return;
						}
						try {
							listener.onComplete(signIn(name));
						} catch (JSONException e) {
							listener.onError(new UiError(-1, e.getMessage(), null));
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onCancel();
					}
				}).show();
	}

	/** Signs in again, the same way as {@link #login}. */
	public void reAuth(Activity activity, String scope, IUiListener listener) {
		login(activity, scope, listener);
	}

	private JSONObject signIn(String name) throws JSONException {
		SharedPreferences sp = accounts();
		String id = sp.getString("openid:" + name, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		sp.edit().putString("openid:" + name, id).putString("nickname:" + id, name)
				.putString("token:" + token, id)
				.putLong("expires:" + token, System.currentTimeMillis() + TOKEN_LIFETIME * 1000).commit();
		setOpenId(id);
		setAccessToken(token, String.valueOf(TOKEN_LIFETIME));
		JSONObject values = new JSONObject();
		values.put("ret", 0);
		values.put("openid", id);
		values.put("access_token", token);
		values.put("expires_in", String.valueOf(TOKEN_LIFETIME));
		return values;
	}

	/** Ends the session: the token is revoked. */
	public void logout(Context context) {
		if (accessToken != null) {
			accounts().edit().remove("token:" + accessToken).remove("expires:" + accessToken).commit();
		}
		accessToken = null;
		openId = null;
		expiresTime = 0;
	}

	/** The sign-in is a dialog, not another activity, so no result comes back here. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** Answers the request on the main thread; an invalid token gets ret 100014. */
	public void requestAsync(final String graphPath, final Bundle params, String httpMethod,
			final IRequestListener listener, final Object state) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject response = new JSONObject();
					if (!isSessionValid()) {
						response.put("ret", 100014);
						response.put("msg", "access token已失效");
					} else if ("user/get_simple_userinfo".equals(graphPath)) {
						response.put("ret", 0);
						response.put("msg", "");
						response.put("nickname", accounts().getString("nickname:" + openId, ""));
					} else if ("share/add_share".equals(graphPath)) {
						Bundle shared = new Bundle(params);
						shared.putString("openid", openId);
						SHARED.add(shared);
						response.put("ret", 0);
						response.put("msg", "");
						response.put("share_id", SHARED.size());
					} else {
						listener.onHttpStatusException(new HttpStatusException("http status code error:404 " + graphPath), state);
						return;
					}
					listener.onComplete(response, state);
				} catch (JSONException e) {
					listener.onJSONException(e, state);
				}
			}
		});
	}
}
