package com.quavanor.mobile.fangpp.util;

import java.util.Collection;

import com.quavanor.mobile.fangpp.entity.HouseEntity;

/**
 * 字符串小工具
 */
public class StringUtils {

	/** null 或空串 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** null 或没有元素 */
	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	/**
	 * 图片加载用的 uri: 本地路径前加 file://, 已带 scheme 的(http://, file://, content://...)和空的原样返回
	 */
	public static String getUri(String path) {
		if (isEmpty(path) || path.contains("://")) {
			return path;
		}
		return "file://" + path;
	}

	/**
	 * 二维码网址里的 token: 参数 token 的值, 没有时为最后一段路径
	 */
	public static String getTokenFromUrl(String url) {
		if (isEmpty(url)) {
			return "";
		}
		int i = url.indexOf("token=");
		if (i >= 0) {
			String token = url.substring(i + "token=".length());
			int end = token.indexOf('&');
			return end >= 0 ? token.substring(0, end) : token;
		}
		String path = url;
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** 户型文字, 如 "2房1厅1卫", 为 0 的项不写 */
	public static String getFtw(HouseEntity house) {
		String s = "";
		if (house.getHuxinShi() != 0) {
			s += house.getHuxinShi() + "房";
		}
		if (house.getHuxinTing() != 0) {
			s += house.getHuxinTing() + "厅";
		}
		if (house.getHuxinWei() != 0) {
			s += house.getHuxinWei() + "卫";
		}
		return s;
	}

	/** text 里的 key 用红色标出, 返回给 Html.fromHtml 的文字 */
	public static String HighLight(String text, String key) {
		return HighLight(text, key, "red");
	}

	/** text 里的 key 用 color 标出, 返回给 Html.fromHtml 的文字 */
	public static String HighLight(String text, String key, String color) {
		if (isEmpty(text) || isEmpty(key)) {
			return text;
		}
		return text.replace(key, "<font color='" + color + "'>" + key + "</font>");
	}
}
