/*
 * Two-button confirm dialog built from default_dialog_1. The constructor inflates the layout and
 * keeps references to the title, the message and the buttons. The setters change text after
 * construction. Each button closes the dialog before calling its listener method.
 */
package com.quavanor.mobile.api.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quavanor.mobile.api.R;

/**
 * 确认对话框: 可选的标题, 内容, 左右两个按钮. 点任一按钮先关闭对话框, 再通知监听.
 */
public class FddDialog extends Dialog {

	/** 左右按钮的点击 */
	public interface NorOnClickListener {
		void leftButtonClick();

		void rightButtonClick();
	}

	private View mView;
	private TextView mTitle;
	private TextView mMessage;
	private Button mLeftBtn;
	private Button mRightBtn;

	/**
	 * @param cancelable
	 *            能否用返回键取消
	 */
	public FddDialog(Context context, boolean cancelable, final NorOnClickListener listener) {
		super(context);
		// Has to come before setContentView, since window features cannot be requested once
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(cancelable);
		// Inflated with a null root, so the layout's root parameters are not applied; the dialog
		// window decides the size.
		mView = LayoutInflater.from(context).inflate(R.layout.default_dialog_1, null);
		setContentView(mView);
		mTitle = (TextView) mView.findViewById(R.id.dialog_title);
		mMessage = (TextView) mView.findViewById(R.id.dialog_message);
		mLeftBtn = (Button) mView.findViewById(R.id.leftBtn);
		mRightBtn = (Button) mView.findViewById(R.id.rightBtn);
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is already dismissed when the listener runs; with a null listener the
				// button only closes it.
				dismiss();
				if (listener != null) {
					listener.leftButtonClick();
				}
			}
		});
		mRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.rightButtonClick();
				}
			}
		});
	}

	/** 对话框的根 view */
	public View getView() {
		return mView;
	}

	public void setContentTitle(String title) {
		mTitle.setText(title);
		// The title view is made visible only here, once a title has been given.
		mTitle.setVisibility(View.VISIBLE);
	}

	public void setContentText(String text) {
		mMessage.setText(text);
	}

	public void setContentText(int resId) {
		mMessage.setText(resId);
	}

	public void setLeftButtonText(int resId) {
		mLeftBtn.setText(resId);
	}

	public void setRightButtonText(int resId) {
		mRightBtn.setText(resId);
	}
}
