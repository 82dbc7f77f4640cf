/*
 * Gson maps id by field name and screen_name through the annotation, and toString serves logging.
 */
package com.weibo.sina.vo;

import com.google.gson.annotations.SerializedName;

/**
 * 微博用户信息（users/show 返回的 JSON）
 */
public class WeiboUserInfo {

	/** 用户UID */
	public String id;

	/** 用户昵称 */
	@SerializedName("screen_name")
	public String screenName;

	@Override
	public String toString() {
		return "WeiboUserInfo [id=" + id + ", screenName=" + screenName + "]";
	}
}
