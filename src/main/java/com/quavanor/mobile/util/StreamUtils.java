/*
 * Closes any Closeable quietly, so it can run in finally blocks without replacing an earlier
 * exception.
 */
package com.quavanor.mobile.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流工具
 */
public class StreamUtils {

	/** 关闭流, null 和关闭时的异常都忽略 */
	public static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// 关闭失败不影响结果
			}
		}
	}
}
