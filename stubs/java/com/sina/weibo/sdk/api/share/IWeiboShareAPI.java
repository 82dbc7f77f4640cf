// Stand-in for the Sina Weibo SDK, which can't be had on a JVM (see README, "Stand-ins").
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

/** Stand-in for the Weibo SDK's IWeiboShareAPI: sharing through the Weibo client app. */
public interface IWeiboShareAPI {
	boolean isWeiboAppInstalled();

	boolean checkEnvironment(boolean showDownloadDialog);

	boolean registerApp();

	boolean sendRequest(SendMultiMessageToWeiboRequest request);

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
