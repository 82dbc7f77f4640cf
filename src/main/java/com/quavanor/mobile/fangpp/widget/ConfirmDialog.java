/*
 * Stores the message, labels and listeners at construction and binds them to views only in
 * onCreate, which inflates whatever layout getLayoutId returns and then calls initViews. A
 * subclass that overrides getLayoutId must still provide views with ids tvMsg, btnCancel and
 * btnOK, because initViews casts and uses each of them.
 */
package com.quavanor.mobile.fangpp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quavanor.mobile.fangpp.R;

/**
 * 确认对话框: 内容, 左边取消和右边确定两个按钮. 点按钮先关闭对话框再调用对应的监听. 视图在 onCreate 里设置, 这时子类的字段都已设好.
 */
public class ConfirmDialog extends Dialog {

	private String mContent;
	private String mCancelText;
	private String mOkText;
	private View.OnClickListener mOkListener;
	private View.OnClickListener mCancelListener;

	/**
	 * @param cancelable
	 *            能否用返回键关闭
	 * @param cancelText
	 *            左按钮文字
	 * @param okText
	 *            右按钮文字
	 */
	public ConfirmDialog(Context context, String content, boolean cancelable, String cancelText, String okText,
			View.OnClickListener okListener, View.OnClickListener cancelListener) {
		super(context);
		mContent = content;
		mCancelText = cancelText;
		mOkText = okText;
		mOkListener = okListener;
		mCancelListener = cancelListener;
		// Button clicks call dismiss directly, so this flag does not stop the buttons from closing
		// the dialog.
		setCancelable(cancelable);
	}

	protected int getLayoutId() {
		return R.layout.confirm_dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects a window feature request once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayoutId());
		initViews();
	}

	protected void initViews() {
		((TextView) findViewById(R.id.tvMsg)).setText(mContent);
		initButton((Button) findViewById(R.id.btnCancel), mCancelText, mCancelListener);
		initButton((Button) findViewById(R.id.btnOK), mOkText, mOkListener);
	}

	private void initButton(Button btn, String text, final View.OnClickListener listener) {
		btn.setText(text);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// A null listener is allowed, and the button then only closes the dialog.
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}
}
