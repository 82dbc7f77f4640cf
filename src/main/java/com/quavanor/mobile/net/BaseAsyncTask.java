/*
 * Seals the varargs AsyncTask entry point behind a final method that runs the subclass's
 * no-argument doInBackground on the worker thread and records any exception. The final
 * onPostExecute then routes the Boolean to the hooks on the UI thread.
 */
package com.quavanor.mobile.net;

import android.os.AsyncTask;

import com.quavanor.mobile.api.util.YLog;

/**
 * 后台任务: doInBackground 返回 true 时 onSuccess, 返回 false 或抛异常时 onFailed, 之后都 onFinished
 */
public abstract class BaseAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private Exception exception;

	protected abstract boolean doInBackground() throws Exception;

	@Override
	protected final Boolean doInBackground(Void... params) {
		try {
			return doInBackground();
		} catch (Exception e) {
			YLog.d(this, "任务失败: " + e);
			// Kept for getException, which onFailed overrides can read on the UI thread once this
			// has returned.
			exception = e;
			return false;
		}
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		if (result) {
			onSuccess();
		} else {
			onFailed();
		}
		onFinished();
	}

	/** doInBackground 抛出的异常, 没有则为 null */
	protected Exception getException() {
		return exception;
	}

	protected void onSuccess() {
	}

	protected void onFailed() {
	}

	protected void onFinished() {
	}
}
