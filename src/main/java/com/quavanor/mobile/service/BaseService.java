/*
 * Binds one Handler to the main looper at construction, so postSafety and toShowToast work from
 * any thread while the toast itself is always created and shown on the main thread.
 */
package com.quavanor.mobile.service;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quavanor.mobile.api.util.YLog;

/**
 * 服务基类: 日志, 以及从任何线程都能用的提示和界面线程执行.
 */
public abstract class BaseService extends Service {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public Service getService() {
		return this;
	}

	public void debug(String msg) {
		YLog.d(this, msg);
	}

	/** 在主线程里执行 */
	public void postSafety(Runnable r) {
		mHandler.post(r);
	}

	public void toShowToast(final String msg) {
		postSafety(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseService.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
