/*
 * Application object that holds a static refresh flag shared between pages. It sets up the image
 * loader only in processes other than the main one, and offers toasts that can be requested from
 * any thread.
 */
package com.quavanor.mobile.api;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用类: 页面间共用的刷新标记, 以及在任何线程都能用的提示.
 */
public class YunApplication extends Application {

	/** 房源有改动, 房源列表回到前台时要重新加载 */
	public static boolean isNeedRefresh = false;

	/**
	 * Bound to the main looper, so showToast can be called from background threads.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate() {
		super.onCreate();
		// 照片编辑页在自己的进程里(见 manifest), 那里没有 MainActivity 初始化的图片加载器, 而编辑页保存前要清它的缓存
		if (!getPackageName().equals(getProcessName())) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	public void showToast(final String msg) {
		// The toast is built inside the posted runnable, so it is always created on the main
		// thread, whatever thread called showToast.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(YunApplication.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}
}
