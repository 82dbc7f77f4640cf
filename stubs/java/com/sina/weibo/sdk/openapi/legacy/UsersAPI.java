// Stand-in for the Sina Weibo SDK, which can't be had on a JVM (see README, "Stand-ins").
package com.sina.weibo.sdk.openapi.legacy;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.AbsOpenAPI;

/** Stand-in for the Weibo SDK's legacy UsersAPI: a user's profile (id, screen_name) as JSON. */
public class UsersAPI extends AbsOpenAPI {
	private static final String SHOW_URL = "https://api.weibo.com/2/users/show.json";

	public UsersAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void show(long uid, RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.add("uid", String.valueOf(uid));
		request(SHOW_URL, params, "GET", listener);
	}
}
