/*
 * Holds the Weibo app key, the OAuth redirect URL and the permission scope requested at
 * authorization.
 */
package com.weibo.sina;

/**
 * 新浪微博常量值
 * 
 */
public interface Constants {

	// 以下是申请开发者帐号成功后，新浪微博为开发者颁发的  ,注册到新浪开放平台，然后创建一个应用，里面就可以看到appkey跟redirect_url
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String REDIRECT_URL = "http://www.redirect.example";
	/**
	 * The scope is one comma-separated string with no spaces; to add a permission, append ",name"
	 * to the literal.
	 */
	public static final String SCOPE = 
			"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
					"follow_app_official_microblog," + "invitation_write";


}
