/*
 * Compiles the phone pattern once and reuses it, and a null input gives false instead of throwing.
 */
package com.quavanor.mobile.util;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegexUtils {

	private static final Pattern CELL_PHONE = Pattern.compile("^1\\d{10}$");

	/** 11 位、1 开头的手机号 */
	public static boolean isCellPhone(String s) {
		return s != null && CELL_PHONE.matcher(s).matches();
	}
}
