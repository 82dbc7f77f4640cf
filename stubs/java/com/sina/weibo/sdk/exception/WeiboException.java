package com.sina.weibo.sdk.exception;

/** Stand-in for the Weibo SDK's WeiboException: a refused sign-in or open API request. */
public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
