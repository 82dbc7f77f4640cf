/*
 * Writes error messages under one fixed tag; a null message is logged as the text "null".
 */
package com.quavanor.mobile.annotation.view.util;

import android.util.Log;

/**
 * 注解库用的日志
 */
public class LogUtils {

	private static final String TAG = "LogUtils";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
