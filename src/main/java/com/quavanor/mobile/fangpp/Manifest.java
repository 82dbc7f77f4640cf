/*
 * Holds a custom location permission name, nested under a permission class.
 */
package com.quavanor.mobile.fangpp;

/** 自定义权限名 */
public final class Manifest {

	public static final class permission {
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
	}
}
