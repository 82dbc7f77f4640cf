/*
 * Base dialog that sits at the bottom of the screen at full width and leaves its content to
 * subclasses. onCreate sets the subclass layout, sizes the window, and then calls initDialogViews
 * and afterDialogViews in that order. The views therefore exist before either hook runs, and both
 * hooks run only after the subclass constructor has finished.
 */
package com.quavanor.mobile.fangpp.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.quavanor.mobile.fangpp.R;

/**
 * 从底部弹出、占满宽度的对话框. 子类给出布局, 在 onCreate 里(子类的字段都已设好)先 initDialogViews 再 afterDialogViews.
 */
public abstract class BaseFollowWeixinDialog extends Dialog {

	public BaseFollowWeixinDialog(Context context) {
		super(context, R.style.BaseFollowWeixinDialog);
	}

	/**
	 * Delegates to the one-argument constructor, so the bottom-dialog style applies here too.
	 */
	public BaseFollowWeixinDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		this(context);
		setCancelable(cancelable);
		setOnCancelListener(cancelListener);
	}

	protected abstract int getLayoutId();

	/** 找 view, 设监听 */
	protected abstract void initDialogViews();

	protected abstract void afterDialogViews();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the view hooks run; otherwise they would find no views.
		setContentView(getLayoutId());
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Width fills the screen, and height wraps the layout's content.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		initDialogViews();
		afterDialogViews();
	}
}
