/*
 * Thin wrappers over android.util.Log; String.valueOf makes a null message log as the text null.
 */
package com.quavanor.mobile.util;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

	/** 类的简名作为 tag */
	public static String getTag(Class<?> cls) {
		return cls.getSimpleName();
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}
}
