/*
 * Posts text as an invitation status through the Weibo open API: sendInvite wraps non-empty text
 * as the status parameter and sends it with the inherited request method using POST.
 */
package com.sina.weibo.sdk.openapi;

import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.utils.LogUtil;

public class ShareAPI extends AbsOpenAPI {

    String TAG = "ShareAPI";

	/**
	 * POST 发表邀请寄语
	 */
	private final String INVITE_URL = "https://api.weibo.com/2/statuses/update.json";

	public ShareAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}
	
    /**
     * POST 发表邀请寄语
     * @param args
     * @param listener
     */
    public void sendInvite(final String args, RequestListener listener) {
		// TextUtils.isEmpty covers both null and "", so in either case nothing is sent and the
		// listener is never called.
		if (!TextUtils.isEmpty(args)) {
			WeiboParameters params = new WeiboParameters();
			params.add("status", args);
			request(INVITE_URL, params, "POST", listener);
		} else {
			LogUtil.d(TAG, "Invite args error!");
		}
    }

}
