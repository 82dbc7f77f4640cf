/*
 * Shows a drop-down menu under an anchor view with two choices, camera and pick. Both share the
 * caller's click listener, and their tags (2 for camera, 1 for pick) let the listener tell them
 * apart. Each showPop call builds a new PopupWindow, and dismiss closes and forgets the current
 * one.
 */
package com.quavanor.mobile.fangpp.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavanor.mobile.fangpp.R;

public class HouseListPop {

	private PopupWindow mPop;

	public HouseListPop() {
	}

	public void showPop(Context context, View anchor,
			View.OnClickListener clickListener,
			PopupWindow.OnDismissListener dismissListener) {
		LinearLayout contentView = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.house_list_pop, null);
		mPop = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPop.setFocusable(true);
		mPop.setOutsideTouchable(true); // 设置点击窗体外面时，窗口自动消失
		mPop.update();
		mPop.setBackgroundDrawable(new BitmapDrawable()); // 一定要设置这个属性不然点击外部无法退出
		mPop.setAnimationStyle(R.style.Animation_dropdown);
		mPop.showAsDropDown(anchor);

		TextView btnCamera = (TextView) contentView
				.findViewById(R.id.pop_camera);
		TextView btnPick = (TextView) contentView.findViewById(R.id.pop_pick);

		btnCamera.setOnClickListener(clickListener);
		btnCamera.setTag(Integer.valueOf(2));
		btnPick.setOnClickListener(clickListener);
		btnPick.setTag(Integer.valueOf(1));
		mPop.setOnDismissListener(dismissListener);

	}

	/**
	 * Can be called when nothing is showing. The reference is cleared either way, so a second call
	 * does nothing.
	 */
	public void dismiss() {
		if (mPop != null && mPop.isShowing()) {
			mPop.dismiss();
		}
		mPop = null;
	}

}
