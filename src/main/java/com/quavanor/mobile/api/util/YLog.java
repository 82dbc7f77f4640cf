/*
 * Logging helpers that take either a tag string or any object as the tag. mark and logTime share
 * one static timestamp, so each logTime reports the milliseconds since the previous mark or
 * logTime.
 */
package com.quavanor.mobile.api.util;

import android.util.Log;

/**
 * 日志工具: tag 可以是字符串, 也可以是打日志的对象(取其类名)
 */
public class YLog {

	/** mark 或上一次 logTime 的时间 */
	private static long sLastTime = System.currentTimeMillis();

	private static String tag(Object tag) {
		if (tag instanceof String) {
			return (String) tag;
		}
		// A null tag becomes "YLog"; other objects use their simple class name, which is empty for
		// anonymous classes.
		return tag == null ? "YLog" : tag.getClass().getSimpleName();
	}

	public static void d(Object tag, String msg) {
		Log.d(tag(tag), String.valueOf(msg));
	}

	public static void i(Object tag, String msg) {
		Log.i(tag(tag), String.valueOf(msg));
	}

	/** 标记当前执行到的位置(调用者的类、方法和行号) */
	public static void mark() {
		// Index 0 is mark itself, so index 1 is the method that called it.
		StackTraceElement e = new Throwable().getStackTrace()[1];
		Log.d("YLog", e.getClassName() + "." + e.getMethodName() + ":" + e.getLineNumber());
		sLastTime = System.currentTimeMillis();
	}

	/** 记下 msg 和距上一次 mark/logTime 的毫秒数 */
	public static void logTime(Object tag, String msg) {
		long now = System.currentTimeMillis();
		// The number is appended directly to msg, so "load " gives output like "load 35ms".
		Log.d(tag(tag), msg + (now - sLastTime) + "ms");
		sLastTime = now;
	}
}
