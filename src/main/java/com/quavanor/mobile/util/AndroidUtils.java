/*
 * Static helpers with no shared state. The connectivity checks read the active network, the
 * version lookup and install intent go through PackageManager and a file URI, and the rest check
 * for null or finished objects before acting.
 */
package com.quavanor.mobile.util;

import java.io.File;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

/**
 * 网络、版本、任务和界面线程的小工具
 */
public class AndroidUtils {

	/** 有可用的网络 */
	public static boolean isNetworkValid(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// If getSystemService gives null, the result is false, the same as with no active network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 当前网络是 wifi */
	public static boolean isWifiValid(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Being connected is not enough, because the active network's type must also be wifi, so
		// mobile data gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 同 isWifiValid */
	public static boolean isWifiNetworkValid(Context context) {
		return isWifiValid(context);
	}

	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 本应用的 versionCode, 取不到时为 0 */
	public static int getCurrentAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** 安装 apk 的 intent */
	public static Intent getInstallIntent(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK lets a non-activity context, such as a service, start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/** intent 里 key 对应的参数, 没有时为 null */
	public static Object getExtrasFromIntent(Intent intent, String key) {
		Bundle extras = intent == null ? null : intent.getExtras();
		// A null intent or an intent without extras also gives null.
		return extras == null ? null : extras.get(key);
	}

	/** 取消还没结束的任务 */
	public static void cancelTask(AsyncTask<?, ?, ?> task) {
		// cancel(true) may interrupt a running worker thread; a pending task is cancelled before
		// it starts, and a finished one is left alone.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
		}
	}

	/** 页面还在时在界面线程里执行 */
	public static void runOnUiThreadSafety(Activity activity, Runnable runnable) {
		// For a null or finishing activity the runnable is dropped and never runs later.
		if (activity != null && !activity.isFinishing()) {
			activity.runOnUiThread(runnable);
		}
	}

	public static void showMsg(Context context, String msg) {
		// A null context shows nothing.
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
