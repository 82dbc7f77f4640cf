/*
 * Wraps two private SharedPreferences files behind typed getters and setters: the main file holds
 * login, session, sharing, watermark, server message and reminder values, while the attribute file
 * holds camera sizes, picture quality and one-time guide values. A single instance tied to the
 * application context opens each file lazily on first use and keeps it. Every setter commits
 * synchronously, and each getter supplies its own default when the key is absent. clear() wipes
 * only the main file, so attribute values outlive it.
 */
package com.quavanor.mobile.fangpp.util.xmlutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPrefUtil {
	/**
	 * Shared singleton; getInstance replaces it whenever it is handed a different application
	 * context.
	 */
	public static SharedPrefUtil instance = null;
	private SharedPreferences sp;
	private SharedPreferences attrSp;
	/**
	 * Always the application context, because getInstance converts whatever it receives before
	 * constructing.
	 */
	private Context context;

	/**
	 * Name of the main preferences file, the only one clear() empties.
	 */
	private final static String NAME = "fddpp_xml";
	/**
	 * Name of the attribute file, which clear() leaves untouched.
	 */
	private final static String ATTR_NAME = "fddpp_attr_xml";
	private static final String FLAG_CHECK_SMS_TIME = "flag_check_sms_time";
	private static final String FLAG_CONFIRM_LOGIN_WEB = "flag_confirm_login_web";
	private static final String FLAG_SERVER_CONTENT = "flag_server_content";
	private static final String FLAG_SERVER_URL = "flag_server_url";
	private static final String FLAG_INTERCEPT_CHECK_CODE = "flag_intercept_check_code";

	private SharedPrefUtil(Context context) {
		this.context = context;
	}

	/**
	 * Normalises to the application context first, so calls from any Activity of the app share one
	 * instance and its cached SharedPreferences; a new instance with empty lazy fields is built
	 * only on the first call or when the application context object differs.
	 */
	public static SharedPrefUtil getInstance(Context context) {
		Context applicationContext = context.getApplicationContext();
		if (instance == null || instance.context != applicationContext) {
			instance = new SharedPrefUtil(applicationContext);
		}
		return instance;
	}

	/**
	 * Opened on first access and cached in sp for the life of this instance.
	 */
	public SharedPreferences getSp() {
		if (sp == null) {
			sp = context.getSharedPreferences(getSpFileName(),
					context.MODE_PRIVATE);
		}
		return sp;
	}

	public SharedPreferences getAttrSp() {
		if (attrSp == null) {
			attrSp = context.getSharedPreferences(getAttrSpFileName(),
					context.MODE_PRIVATE);
		}
		return attrSp;
	}

	/**
	 * Each call returns a fresh Editor, so every chained edit needs its own commit to be written.
	 */
	public Editor getAttrEdit() {
		return getAttrSp().edit();
	}

	public Editor getEdit() {
		return getSp().edit();
	}

	private String getSpFileName() {
		return NAME;
	}

	private String getAttrSpFileName() {
		return ATTR_NAME;
	}

	public void setRemind(boolean bool) {
		getEdit().putBoolean("remind_when_no_wifi", bool).commit();
	}

	/**
	 * Defaults to true when the user has never stored a choice.
	 */
	public boolean getRemind() {
		return getSp().getBoolean("remind_when_no_wifi", true);
	}

	public void setWaterMarkName(String name) {
		getEdit().putString("water_mark_name", name).commit();
	}

	/**
	 * Returns null, not an empty string, when no name has been stored, so callers must null-check.
	 */
	public String getWaterMarkName() {
		return getSp().getString("water_mark_name", null);
	}

	public void setWaterMarkNum(String num) {
		getEdit().putString("water_mark_num", num).commit();
	}

	public String getWaterMarkNum() {
		return getSp().getString("water_mark_num", null);
	}

	public void setWaterMareEnable(boolean flag) {
		getEdit().putBoolean("water_mark_enable", flag).commit();
	}

	/**
	 * The watermark counts as enabled until something stores false.
	 */
	public boolean getWaterMareEnabled() {
		return getSp().getBoolean("water_mark_enable", true);
	}

	// weibo_share_enable
	public void setWeiboShareEnable(boolean flag) {
		getEdit().putBoolean("weibo_share_enable", flag).commit();
	}

	/**
	 * All three share flags default to false until explicitly enabled.
	 */
	public boolean getWeiboShareEnabled() {
		return getSp().getBoolean("weibo_share_enable", false);
	}

	public void setQqShareEnable(boolean flag) {
		getEdit().putBoolean("qq_share_enable", flag).commit();
	}

	public boolean getQqShareEnabled() {
		return getSp().getBoolean("qq_share_enable", false);
	}

	public void setWxShareEnable(boolean flag) {
		getEdit().putBoolean("wx_share_enable", flag).commit();
	}

	public boolean getWxShareEnabled() {
		return getSp().getBoolean("wx_share_enable", false);
	}

	public void setUserId(int id) {
		getEdit().putInt("user_id", id).commit();
	}

	/**
	 * Returns 0 when no user id has been stored.
	 */
	public int getUserId() {
		return getSp().getInt("user_id", 0);
	}

	public void setSessionKey(String key) {
		getEdit().putString("session_key", key).commit();
	}

	public String getSessionKey() {
		return getSp().getString("session_key", null);
	}

	public void setLogined(boolean logined) {
		getEdit().putBoolean("is_logined", logined).commit();
	}

	/**
	 * SyncRemindUtil.showRemindDialog reads this on every call, so reminders appear only while it
	 * is true.
	 */
	public boolean getIsLogined() {
		return getSp().getBoolean("is_logined", false);
	}

	public void setLoginType(int loginType) {
		getEdit().putInt("login_type", loginType).commit();
	}

	/**
	 * Returns -1 when no login type has been stored.
	 */
	public int getLoginType() {
		return getSp().getInt("login_type", -1);
	}

	public void setLoginAccount(String account) {
		getEdit().putString("login_account", account).commit();
	}

	public String getLoginAccount() {
		return getSp().getString("login_account", null);
	}

	/**
	 * Epoch milliseconds written by SyncRemindUtil; the default 0 means no reminder has been shown
	 * yet, which lets the next reminder skip the date check.
	 */
	public void setLastRemindTime(long lastRemindTime) {
		getEdit().putLong("last_remind_time", lastRemindTime).commit();
	}

	public long getLastRemindTime() {
		return getSp().getLong("last_remind_time", 0);
	}

	// 绑定qq微博的账号名称
	public void setShareSinaAccount(String shareSinaNickName) {
		getEdit().putString("share_sina_account", shareSinaNickName).commit();
	}

	/**
	 * Defaults to an empty string, unlike the watermark getters, which default to null.
	 */
	public String getShareSinaAccount() {
		return getSp().getString("share_sina_account", "");
	}

	/**
	 * Stored under the key qq_sina_account; getShareQqAccount reads that same key, so both must
	 * change together.
	 */
	public void setShareQqAccount(String qqNickName) {
		getEdit().putString("qq_sina_account", qqNickName).commit();
	}

	public String getShareQqAccount() {
		return getSp().getString("qq_sina_account", "");
	}

	/**
	 * Clears only the main file; camera parameters, picture quality and guide values in the
	 * attribute file remain.
	 */
	public void clear() {
		getEdit().clear().commit();
	}

	/**
	 * Camera values come from the attribute file and default to 0, so 0 means nothing has been
	 * saved yet.
	 */
	public int getCameraPicWidth() {
		return getAttrSp().getInt("camera_parameters_width", 0);
	}

	public void setCameraPicWidth(int width) {
		getAttrEdit().putInt("camera_parameters_width", width).commit();
	}

	public int getCameraPicHeight() {
		return getAttrSp().getInt("camera_parameters_height", 0);
	}

	public void setCameraPicHeight(int height) {
		getAttrEdit().putInt("camera_parameters_height", height).commit();
	}

	public void setCameraPicSize(int size) {
		getAttrEdit().putInt("camera_parameters_size", size).commit();
	}

	public int getCameraPicSize() {
		return getAttrSp().getInt("camera_parameters_size", 0);
	}

	public int getCameraPreViewWidth() {
		return getAttrSp().getInt("camera_preview_width", 0);
	}

	public void setCameraPreViewWidth(int width) {
		getAttrEdit().putInt("camera_preview_width", width).commit();
	}

	public int getCameraPreViewHeight() {
		return getAttrSp().getInt("camera_preview_height", 0);
	}

	public void setCameraPreViewHeight(int height) {
		getAttrEdit().putInt("camera_preview_height", height).commit();
	}

	public void setCameraCorrect(int correct) {
		getAttrEdit().putInt("CameraCorrect", correct).commit();
	}

	public int getCameraCorrect() {
		return getAttrSp().getInt("CameraCorrect", 0);
	}

	public void setPicQuality(int quality) {
		getAttrEdit().putInt("camera_pic_quality", quality).commit();
	}

	public int getPicQuality() {
		// Default quality is 1 rather than 0.
		return getAttrSp().getInt("camera_pic_quality", 1);
	}

	public void setIsFirstTime(boolean isFirstTime) {
		getAttrEdit().putBoolean("is_first_time", isFirstTime).commit();
	}

	public boolean getIsFirstTime() {
		// Reports true until something stores false, so a fresh install counts as the first time.
		return getAttrSp().getBoolean("is_first_time", true);
	}

	public void setIsHouseGuide(boolean isFirstTime) {
		getAttrEdit().putBoolean("is_house_guide", isFirstTime).commit();
	}

	public boolean getIsHouseGuide() {
		return getAttrSp().getBoolean("is_house_guide", true);
	}

	// 设置消息提醒内容
	public void setServerContent(String message) {
		// Kept in the main file, so clear() erases it along with the login data.
		getEdit().putString(FLAG_SERVER_CONTENT, message).commit();
	}

	public String getServerContent() {
		return getSp().getString(FLAG_SERVER_CONTENT, "");
	}
	
	//设置二维码
	public void setQRCode(String code){
		getEdit().putString("qr_code", code).commit();
	}
	
	public String getQRCode(){
		return getSp().getString("qr_code", "");
	}

	// 设置消息提醒的Url
	public void setServerUrl(String server) {
		getEdit().putString(FLAG_SERVER_URL, server).commit();
	}

	public String getServerUrl() {
		return getSp().getString(FLAG_SERVER_URL, "");
	}

	// 设置确认登录网页
	public void setConfirmLoginWeb(boolean confirm) {
		getEdit().putBoolean(FLAG_CONFIRM_LOGIN_WEB, confirm).commit();
	}

	public boolean getConfirmLoginWeb() {
		return getSp().getBoolean(FLAG_CONFIRM_LOGIN_WEB, false);
	}

	// 设置验证短信的时间
	public void setCheckSmsTime(long checkSmsTime) {
		getEdit().putLong(FLAG_CHECK_SMS_TIME, checkSmsTime).commit();
	}

	public long getCheckSmsTime() {
		return getSp().getLong(FLAG_CHECK_SMS_TIME, 0);
	}

	/*设置第一次查看拍摄引导*/
	public void setCameraGuide(int position) {
		// Stores an int position rather than a flag; getCameraGuide returns 0 until one is saved.
		getAttrEdit().putInt("CameraGuide", position).commit();
	}
	
	
	public int getCameraGuide() {
		return getAttrSp().getInt("CameraGuide", 0);
	}
	
	/*设置第一次查看分享水印引导*/
	public void setShareWaterGuide() {
		// Can only set the flag to true; nothing here resets it, and clear() does not touch the
		// attribute file.
		getAttrEdit().putBoolean("ShareWaterGuide", true).commit();
	}
	
	public boolean getShareWaterGuide() {
		return getAttrSp().getBoolean("ShareWaterGuide", false);
	}
	
}
