/*
 * Constants shared across the app: the app key, a default host and port, an image count limit,
 * filter values, the download file name, a success code, and keys for result, data, URL and title
 * values.
 */
package com.quavanor.mobile.fangpp;

/**
 * 共同常量
 */
public class CommonConstants {
	/** app在后台key */
	public final static String APP_KEY = "fangpp";
	public final static String URL_DEFAULT = "app.mobile.example";
	public final static int PORT_DEFAULT = 20416;
	public final static int MAX_IMAGE_COUNT = 30;
	public final static int FILTER_S_SMOOTH = 10;
	public final static int FILTER_S_WHITE = 50;
	public final static String DOWNLOAD_FILE_NAME = "fangpaipai.apk";
	/**
	 * Kept as a String, so its leading zeros are part of the value; parsing it as an int would
	 * give 0.
	 */
	public final static String FLAG_REQUEST_SUCCESS="00000";
	/**接口返回标识*/
	public final static String FLAG_RESULT="flag_result";
	/**堆请求的数据的标识*/
	public final static String FLAG_DATA="flag_data";
	/**
	 * Like FLAG_RESULT and FLAG_DATA, each key's value is its own constant name in lower case.
	 */
	public final static String FLAG_URL="flag_url";
	public final static String FLAG_TITLE="flag_title";

}
