// Stand-in for the Sina Weibo SDK, which can't be had on a JVM (see README, "Stand-ins").
package com.sina.weibo.sdk.utils;

import android.util.Log;

/** Stand-in for the Weibo SDK's LogUtil. */
public class LogUtil {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
