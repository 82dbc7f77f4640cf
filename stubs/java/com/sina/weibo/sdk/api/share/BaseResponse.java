package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK's BaseResponse: the Weibo client's answer. */
public class BaseResponse {
	public int errCode;
}
