/*
 * Holds a service name, a list of numeric codes and a temporary data directory path as shared
 * constants for this package. The interface is package-private and declares no methods, so its
 * only use is as a home for these values. Every field is implicitly public, static and final. All
 * the int fields are compile-time constants, while the directory path is computed when the
 * interface is first initialized.
 */
package com.baidu.location;

import android.os.Environment;

interface BaiduLocationConstants {
	static String SERVICE_NAME = "baidu_location_service";
	/**
	 * Each code is named only by its own value, so changing a value without also renaming the
	 * field leaves a name that no longer matches its number.
	 */
	static int CODE_41 = 41;
	static int CODE_81 = 81;
	static int CODE_56 = 56;
	static int CODE_54 = 54;
	static int CODE_55 = 55;
	static int CODE_51 = 51;
	static int CODE_53 = 53;
	static int CODE_13 = 13;
	static int CODE_12000 = 12000;
	static int CODE_22 = 22;
	static int CODE_65 = 65;
	static int CODE_207 = 207;
	static int CODE_21 = 21;
	static int CODE_1 = 1;
	static int CODE_61 = 61;
	static int CODE_64 = 64;
	static int CODE_2048 = 2048;
	static int CODE_205 = 205;
	static int CODE_11 = 11;
	static int CODE_12 = 12;
	static int CODE_2 = 2;
	static int CODE_14 = 14;
	static int CODE_111 = 111;
	static int CODE_208 = 208;
	static int CODE_202 = 202;
	static int CODE_24 = 24;
	static int CODE_92 = 92;
	static int CODE_204 = 204;
	static int CODE_0 = 0;
	/**
	 * Has the same value as CODE_1, so both cannot appear as case labels in one switch without a
	 * duplicate-label compile error.
	 */
	static int CODE_1_ALT = 1;
	static int CODE_42 = 42;
	static int CODE_52 = 52;
	static int CODE_110 = 110;
	static int CODE_31 = 31;
	static int CODE_43 = 43;
	static int CODE_206 = 206;
	static int CODE_3 = 3;
	static int CODE_203 = 203;
	static int CODE_101 = 101;
	static int CODE_57 = 57;
	static int CODE_28 = 28;
	static int CODE_23 = 23;
	static int CODE_27 = 27;
	static int CODE_15 = 15;
	static int CODE_25 = 25;
	static int CODE_4 = 4;
	static int CODE_63 = 63;
	static int CODE_26 = 26;
	static int CODE_201 = 201;
	static int CODE_62 = 62;
	static int CODE_91 = 91;
	static int CODE_71 = 71;
	/**
	 * Not a compile-time constant: it is built once, on first access to the interface, from the
	 * external storage path at that moment, with "/baidu/tempdata" appended.
	 */
	static String tempDataDir =  Environment.getExternalStorageDirectory().getPath() + "/baidu/tempdata";
}
