/*
 * Static helpers for checking connectivity, checking external storage state, triggering media
 * scans, reading the status bar height and hiding the soft keyboard.
 */
package com.quavanor.mobile.api.util;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * 网络、存储、输入法等的小工具
 */
public class AndroidUtils {

	/** 有可用的网络 */
	public static boolean isNetworkValid(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and the absence of an active network both count as
		// offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 同 isNetworkValid */
	public static boolean isNetConnect(Context context) {
		return isNetworkValid(context);
	}

	/** sd 卡已挂载 */
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 让媒体库重新扫描这个文件(删掉的会从媒体库去掉) */
	public static void folderScan(Context context, String path) {
		// Null MIME types and a null callback let the scanner work out the type itself and report
		// nothing back.
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}

	public static int getStatusBarHeight(Context context) {
		// Looks up the platform dimen by name; when it is not found the id is 0 and a height of 0
		// is returned.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** 收起 view 弹出的输入法 */
	public static void hideInputMethod(TextView view, Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Uses the view's window token, so the view has to be attached to a window; flags 0
			// means no extra conditions.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
