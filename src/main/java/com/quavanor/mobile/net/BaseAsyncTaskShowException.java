/*
 * Overrides only onFailed, so subclasses keep their own onSuccess and onFinished. A failure
 * without an exception, or with an empty message, shows nothing.
 */
package com.quavanor.mobile.net;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 失败时把异常的提示信息 toast 出来的后台任务
 */
public abstract class BaseAsyncTaskShowException extends BaseAsyncTask {

	private Context context;

	public BaseAsyncTaskShowException(Context context) {
		this.context = context;
	}

	@Override
	protected void onFailed() {
		Exception e = getException();
		if (e != null && !TextUtils.isEmpty(e.getMessage())) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
