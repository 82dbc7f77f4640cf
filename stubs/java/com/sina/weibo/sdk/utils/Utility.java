// Stand-in for the Sina Weibo SDK, which can't be had on a JVM (see README, "Stand-ins").
package com.sina.weibo.sdk.utils;

import java.util.UUID;

/** Stand-in for the Weibo SDK's Utility. */
public class Utility {
	/** A new unique id for a shared object. */
	public static String generateGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
