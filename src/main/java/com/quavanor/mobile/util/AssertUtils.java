package com.quavanor.mobile.util;

/**
 * 断言
 */
public class AssertUtils {

	/** o 为 null 时抛出 IllegalArgumentException(msg) */
	public static void notNull(Object o, String msg) {
		if (o == null) {
			throw new IllegalArgumentException(msg);
		}
	}
}
