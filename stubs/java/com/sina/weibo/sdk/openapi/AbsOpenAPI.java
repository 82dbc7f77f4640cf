// Stand-in for the Sina Weibo SDK, which can't be had on a JVM (see README, "Stand-ins").
package com.sina.weibo.sdk.openapi;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.StandInAccounts;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Weibo SDK's AbsOpenAPI: answers the open API requests the app makes from the
 * stand-in's own accounts and tokens, in-process, on the main thread. users/show gives id and
 * screen_name; a statuses/* post is kept in {@link #SHARED}; an unknown or expired token is refused
 * with a WeiboException.
 */
public abstract class AbsOpenAPI {

	/** The posts made, oldest first: each request's parameters plus "uid" of the poster. */
	public static final List<WeiboParameters> SHARED = Collections.synchronizedList(new ArrayList<WeiboParameters>());

	protected Oauth2AccessToken mAccessToken;

	protected AbsOpenAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	protected void request(final String url, final WeiboParameters params, String httpMethod, final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String uid = StandInAccounts.uidOf(mAccessToken == null ? null : mAccessToken.getToken());
				if (uid == null) {
					listener.onError(new WeiboException("expired_token"));
					return;
				}
				String path = Uri.parse(url).getPath();
				try {
					JSONObject answer = new JSONObject();
					if (path.endsWith("/users/show.json")) {
						String name = StandInAccounts.screenName(params.get("uid"));
						if (name == null) {
							listener.onError(new WeiboException("User does not exists!"));
							return;
						}
						answer.put("id", Long.parseLong(params.get("uid")));
						answer.put("screen_name", name);
					} else if (path.startsWith("/2/statuses/")) {
						params.add("uid", uid);
						SHARED.add(params);
						answer.put("id", SHARED.size());
						answer.put("text", params.get("status"));
					} else {
						listener.onError(new WeiboException("Request api not found! " + path));
						return;
					}
					listener.onComplete(answer.toString());
				} catch (JSONException e) {
					listener.onError(new WeiboException(e.getMessage()));
				}
			}
		});
	}
}
