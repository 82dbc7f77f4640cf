/*
 * Formats one millisecond timestamp twice, in the device time zone with the Chinese locale. The
 * first string is a sortable day key, and the second is a display title whose # separates the date
 * from the weekday name.
 */
package com.quavanor.mobile.fangpp.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 照片按天分组用的时间
 */
public class TimeUtil {

	/**
	 * @return [0] 排序用的 yyyyMMdd, [1] 分组标题 "日期#星期" (yyyy年MM月dd日#星期X), 相册列表按#分成日期和星期
	 */
	public static String[] getTime(long time) {
		Date date = new Date(time);
		return new String[] { new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(date),
				new SimpleDateFormat("yyyy年MM月dd日#EEEE", Locale.CHINA).format(date) };
	}
}
