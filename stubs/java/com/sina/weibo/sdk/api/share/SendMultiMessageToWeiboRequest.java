// Stand-in for the Sina Weibo SDK, which can't be had on a JVM (see README, "Stand-ins").
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/** Stand-in for the Weibo SDK's SendMultiMessageToWeiboRequest: a post handed to the Weibo client. */
public class SendMultiMessageToWeiboRequest {
	public String transaction;
	public WeiboMultiMessage multiMessage;
}
