/*
 * Sends protobuf messages to the app server by HTTP POST and parses the replies. The address comes
 * from a value cached in shared preferences, otherwise from a system property, otherwise from
 * constants. post does the blocking I/O and is shared with NetAsyncTask.
 * executeNetworkInvokeSimple wraps post for synchronous callers and turns I/O and parse failures
 * into BaseException with user-facing text. Because the calls block, they have to run off the main
 * thread.
 */
package com.quavanor.mobile.api.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.quavanor.mobile.api.exception.BaseException;
import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.fangpp.CommonConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 与 app 服务器通信: 把 protobuf 消息 POST 到 http://host:port/fpp, 回复体是同类型的消息
 */
public class BaseNetManager {

	private static final String TAG = "BaseNetManager";
	/** 灰度发布缓存 app 服务器地址("host:port")的文件和键 */
	private static final String GRAY_PREF = "gray_release";
	private static final String KEY_APP_SERVER = "app_server";
	/** 系统属性 "host:port": 设了就代替代码里写的服务器地址(本机运行和测试用) */
	private static final String SERVER_PROPERTY = "fangpp.server";

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;
	/** 上传房源等大数据时读超时放长 */
	private static final int UPLOAD_READ_TIMEOUT = 60000;

	protected Context mContext;

	public BaseNetManager(Context context) {
		mContext = context;
	}

	/** app 服务器地址 host:port: 灰度发布缓存的优先, 否则为默认地址 */
	static String getServerAddress(Context context) {
		String cached = context.getSharedPreferences(GRAY_PREF, Context.MODE_PRIVATE).getString(KEY_APP_SERVER, null);
		// An empty cached string counts as absent and falls through to the property or the
		// built-in default.
		if (!TextUtils.isEmpty(cached)) {
			return cached;
		}
		// With the property unset the result is URL_DEFAULT, a colon, then PORT_DEFAULT.
		return System.getProperty(SERVER_PROPERTY, CommonConstants.URL_DEFAULT + ":" + CommonConstants.PORT_DEFAULT);
	}

	/**
	 * 发送消息并把回复解析为同类型的消息
	 * @throws BaseException 网络不通或回复无法解析
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Message> T executeNetworkInvokeSimple(T message, boolean uploadFlag) {
		byte[] reply;
		try {
			reply = post(mContext, message.toByteArray(), uploadFlag);
		} catch (IOException e) {
			YLog.d(TAG, "请求失败: " + e);
			throw new BaseException("网络连接失败，请检查网络后重试", e);
		}
		try {
			// The reply is parsed with the request's own parser, so the request and the reply are
			// always the same message type T.
			return (T) message.getParserForType().parseFrom(reply);
		} catch (InvalidProtocolBufferException e) {
			throw new BaseException("数据格式错误", e);
		}
	}

	/** POST 请求体到 app 服务器, 返回回复体; 非 200 的回复也算失败 */
	static byte[] post(Context context, byte[] body, boolean uploadFlag) throws IOException {
		URL url = new URL("http://" + getServerAddress(context) + "/fpp");
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			// Uploads allow 60 s to read the reply and other requests 20 s; both allow 10 s to
			// connect.
			conn.setReadTimeout(uploadFlag ? UPLOAD_READ_TIMEOUT : READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-protobuf");
			// Fixed-length streaming sends the exact Content-Length and lets the connection stream
			// the body without buffering it again.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			// A non-200 status becomes an IOException, so callers treat it the same way as a
			// broken connection.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			// Reads in 8 KB chunks until end of stream, so the reply length need not be known in
			// advance.
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toByteArray();
		} finally {
			// The connection is released whether the request succeeded or threw.
			conn.disconnect();
		}
	}
}
