/*
 * Base page that puts each subclass's layout below a shared title bar and then runs annotation
 * injection. onCreate inflates yun_activity, finds the title bar and the content container,
 * inflates getLayoutId() into that container and calls ViewUtils.inject, so annotated fields are
 * already set when a subclass continues after super.onCreate. It also provides toast helpers and
 * one lazily created progress dialog whose cancel is forwarded to an OnBackPressedListener. A
 * staged intent can be built with initIntent and putExtra and then sent with
 * startActivityForResult(int).
 */
package com.quavanor.mobile.api.activity;

import java.io.Serializable;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quavanor.mobile.annotation.view.ViewUtils;
import com.quavanor.mobile.api.R;
import com.quavanor.mobile.api.util.OnBackPressedListener;
import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.api.widget.TitleBarWidget;

/**
 * 页面基类: 标题栏(titleLayout)下面放 getLayoutId() 的内容, 然后注入 @ViewInject/@ResInject/@OnClick 等注解.
 * 另有提示、进度框和跳转的小工具.
 */
public abstract class YunActivity extends Activity {

	/**
	 * Always the activity itself, kept as a field for subclasses.
	 */
	protected Context mContext;
	/** 页面顶部的标题栏 */
	protected TitleBarWidget titleLayout;

	/**
	 * Created on the first toShowProgressMsg and reused afterwards; later calls only change the
	 * message.
	 */
	private ProgressDialog mProgressDialog;
	private OnBackPressedListener mOnBackPressedListener;
	/** initIntent 准备好的跳转, 由 putExtra 填参数, startActivityForResult(int) 发出 */
	private Intent mIntent;

	/** 内容布局 */
	protected abstract int getLayoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.yun_activity);
		titleLayout = (TitleBarWidget) findViewById(R.id.yun_title_bar_view);
		ViewGroup content = (ViewGroup) findViewById(R.id.yun_content_view_layout);
		// attachToRoot is true, so the content becomes a child of the container, and the injection
		// on the next line can find both title bar and content views.
		LayoutInflater.from(this).inflate(getLayoutId(), content, true);
		ViewUtils.inject(this);
	}

	public Activity getActivity() {
		return this;
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToastShort(String msg) {
		showToast(msg);
	}

	public void showToastShort(int resId) {
		showToast(resId);
	}

	public void showToastLong(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	public void toShowToast(String msg) {
		showToast(msg);
	}

	public void showToastInCenter(int resId) {
		Toast toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 显示进度框; 按返回键取消进度框时通知 setOnBackPressedListener 设置的监听
	 */
	public void toShowProgressMsg(String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// The listener field is read when the cancel happens, so a listener set after
					// the dialog was created is still notified.
					if (mOnBackPressedListener != null) {
						mOnBackPressedListener.onBackPressedListener();
					}
				}
			});
		}
		mProgressDialog.setMessage(msg);
		// Skips show while the activity is finishing, and avoids calling show twice on an already
		// visible dialog.
		if (!mProgressDialog.isShowing() && !isFinishing()) {
			mProgressDialog.show();
		}
	}

	public void toCloseProgressMsg() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public void setOnBackPressedListener(OnBackPressedListener listener) {
		mOnBackPressedListener = listener;
	}

	/**
	 * Must be called before any putExtra overload or startActivityForResult(int), since they use
	 * mIntent without a null check.
	 */
	public void initIntent(Class<?> cls) {
		mIntent = new Intent(this, cls);
	}

	public void putExtra(String key, String value) {
		mIntent.putExtra(key, value);
	}

	public void putExtra(String key, int value) {
		mIntent.putExtra(key, value);
	}

	public void putExtra(String key, boolean value) {
		mIntent.putExtra(key, value);
	}

	public void putExtra(String key, Serializable value) {
		mIntent.putExtra(key, value);
	}

	/** 发出 initIntent 准备好的跳转 */
	public void startActivityForResult(int requestCode) {
		// mIntent is not cleared after sending, so a second call repeats the same target and
		// extras.
		startActivityForResult(mIntent, requestCode);
	}

	public void startActivityForResult(Class<?> cls, int requestCode) {
		startActivityForResult(new Intent(this, cls), requestCode);
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void startActivity(String key, boolean value, Class<?> cls) {
		Intent intent = new Intent(this, cls);
		intent.putExtra(key, value);
		startActivity(intent);
	}

	public void startActivity(String key, int value, Class<?> cls) {
		Intent intent = new Intent(this, cls);
		intent.putExtra(key, value);
		startActivity(intent);
	}

	public void startActivityForResult(String key, String value, Class<?> cls, int requestCode) {
		Intent intent = new Intent(this, cls);
		intent.putExtra(key, value);
		startActivityForResult(intent, requestCode);
	}

	/** 统计点击事件: 这里只记日志 */
	public void mobClickEvent(String eventId) {
		YLog.i(this, "event: " + eventId);
	}

	public void recycleBitmap(Bitmap bitmap) {
		// Null and already recycled bitmaps are ignored, so calling twice on the same bitmap is
		// harmless.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** 关闭页面, 向下退出 */
	public void finishWithDownAnim() {
		finish();
		// Passed right after finish(); enter animation 0 means the page underneath appears without
		// animation.
		overridePendingTransition(0, R.anim.slide_out_to_bottom);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the page when it closes while still
		// loading.
		toCloseProgressMsg();
		super.onDestroy();
	}
}
