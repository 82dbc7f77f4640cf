/*
 * All requests share the address that initGray sets. get sends a GET with 10 s connect and 20 s
 * read timeouts, returns the body as UTF-8, and turns a non-200 status or any I/O error into
 * BaseException. The other methods build their paths on that address and parse the body with Gson.
 * initGray must run before any request or findImageUploadUrl, because grayServer stays null until
 * then.
 */
package com.quavanor.mobile.manager.gray;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quavanor.mobile.api.exception.BaseException;
import com.quavanor.mobile.api.util.YLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 灰度发布管理: 向灰度服务器取应用服务器地址(缓存在偏好文件 gray_release 的 app_server)和升级脚本, 给出图片上传地址。
 * 系统属性 fangpp.server ("host:port") 设置时代替 initGray 给的灰度服务器地址。
 */
public class GrayReleaseManager {

	/** 缓存应用服务器地址的偏好文件和键 */
	public final static String PREF_NAME = "gray_release";
	public final static String KEY_APP_SERVER = "app_server";

	/** 最近建立的实例, 即应用配置好的管理器 */
	private static GrayReleaseManager instance;

	protected Context context;

	/** 灰度服务器 host:port */
	private String grayServer;

	public GrayReleaseManager(Context context) {
		this.context = context;
		instance = this;
	}

	/**
	 * 返回应用建立的管理器(子类构造时登记)
	 */
	public static GrayReleaseManager getInstance_2(Context context) {
		// The context argument is unused, and the result is null until some constructor has run.
		return instance;
	}

	public void debug(String msg) {
		YLog.d(this, msg);
	}

	public void initGray(String host, int port) {
		String server = System.getProperty("fangpp.server");
		grayServer = server != null ? server : host + ":" + port;
		debug("grayServer=" + grayServer);
	}

	/**
	 * 向灰度服务器请求应用服务器地址并缓存
	 */
	public void requestIpAndCache(String appKey, String versionCode) {
		JsonObject json = new Gson().fromJson(get("/gray/ip?appKey=" + encode(appKey) + "&versionCode="
				+ encode(versionCode)), JsonObject.class);
		// The reply must be an object with a string host and a numeric port; for example, host "a"
		// and port 8080 cache "a:8080".
		String appServer = json.get("host").getAsString() + ":" + json.get("port").getAsInt();
		debug("appServer=" + appServer);
		// commit writes synchronously, which GrayReleaseService relies on when it rereads this
		// preference right after the call to see whether the address changed.
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(KEY_APP_SERVER, appServer)
				.commit();
	}

	/**
	 * 取灰度策略下的升级脚本, 版本号是否高于当前版本由调用者判断
	 */
	public UpdateRO updateGrayReleased(String appKey, String versionCode, int cityId, int userId) {
		return new Gson().fromJson(get("/gray/update?appKey=" + encode(appKey) + "&versionCode=" + encode(versionCode)
				+ "&cityId=" + cityId + "&userId=" + userId), UpdateRO.class);
	}

	/**
	 * 图片上传地址(灰度服务器上的上传接口)
	 */
	public String findImageUploadUrl() {
		return "http://" + grayServer + "/gray/upload";
	}

	private static String encode(String value) {
		try {
			// String.valueOf turns a null argument into the text null rather than throwing.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * GET 灰度服务器上的路径, 返回应答正文; 网络失败抛出 BaseException
	 */
	private String get(String path) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL("http://" + grayServer + path).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// A non-200 status is thrown as IOException, so it takes the same path as network
			// errors and reaches callers as one BaseException.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			debug("灰度请求失败 " + path + ": " + e);
			throw new BaseException("网络连接失败，请检查网络", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
