package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's BaseReq: a request to WeChat. */
public abstract class BaseReq {
	public String transaction;
}
