/*
 * Shows a three-step picture-taking guide as a popup window. Each initGuide method inflates that
 * step's layout into popuView, records the step number and sets the window's size, focus,
 * transparent background and way of closing. A show method then places the popup. Every close
 * passes through the overridden dismiss, which reports the current step to the CloseCallback
 * first. The show methods and initPopuWindowConfig all use popuView, so an initGuide method has to
 * run before them.
 */
package com.quavanor.mobile.fangpp.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.quavanor.mobile.fangpp.R;

public class GuidePopupWin extends PopupWindow {

	LayoutInflater inflater;
	Activity mActivity;
	private View popuView;
	CloseCallback mCallback;

	int step = 0;

	public GuidePopupWin(Activity context, CloseCallback callback) {
		super(context);
		mActivity = context;
		mCallback = callback;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Reapplies the window settings with a caller colour and outside-touch dismissal, using
	 * whichever view the last initGuide inflated.
	 */
	public void initPopuWindowConfig(int bgColor) {
		setContentView(popuView);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(bgColor);
		setBackgroundDrawable(dw);
		setOutsideTouchable(true);
	}

	public void initGuideOne() {
		step = 1;
		popuView = inflater.inflate(R.layout.guide_takepic_1, null);
		setContentView(popuView);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		// Outside touches do not close step one; its guide button calls dismiss.
		setOutsideTouchable(false);
		ImageView view = (ImageView) popuView
				.findViewById(R.id.guide_takepic_btn);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GuidePopupWin.this.dismiss();
			}
		});
	}

	public void initGuideTwo() {
		step = 2;
		popuView = inflater.inflate(R.layout.guide_takepic_2, null);
		setContentView(popuView);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		setOutsideTouchable(true);
		// Any touch on the content closes the popup. Returning false leaves the touch unconsumed.
		popuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				GuidePopupWin.this.dismiss();
				return false;
			}
		});
	}

	public void initGuideThree() {
		step = 3;
		popuView = inflater.inflate(R.layout.guide_takepic_3, null);
		setContentView(popuView);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		setOutsideTouchable(true);
		popuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				GuidePopupWin.this.dismiss();
				return false;
			}
		});
	}

	@Override
	public void dismiss() {
		// step stays 0 if the popup closes before any initGuide method has run.
		if (mCallback != null) {
			mCallback.onClose(step);
		}
		super.dismiss();
	}

	/**
	 * Places the popup above the anchor and to its left, with the popup's right edge near the
	 * anchor's horizontal centre. Measuring with UNSPECIFIED gives the content's natural size
	 * before it is shown. Example: anchor at (600, 1500), 200 wide, popup 400 by 300, density 2: x
	 * = 600 - 400 + 100 + 6 = 306 and y = 1500 - 300 + 10 + 10 = 1220. Gravity 0 leaves x and y as
	 * positions from the top-left.
	 */
	public void showPopWinTwo(Activity ctx, int mainLayoutId) {
		View v = ctx.findViewById(mainLayoutId);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		popuView.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		int w = popuView.getMeasuredWidth();
		int h = popuView.getMeasuredHeight();
		int dw = v.getMeasuredWidth() >> 1;
		int dh = 10;
		float d = mActivity.getResources().getDisplayMetrics().density;
		showAtLocation(v, 0, location[0] - w + dw + (int) (3 * d), location[1]
				- h + dh + (int) (5 * d));
	}

	/**
	 * Same placement without the half-width and 10-pixel shifts, so the popup's bottom-right
	 * corner sits 5 dp right of and below the anchor's top-left corner.
	 */
	public void showPopWinThree(Activity ctx, int mainLayoutId) {
		View v = ctx.findViewById(mainLayoutId);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		popuView.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		int w = popuView.getMeasuredWidth();
		int h = popuView.getMeasuredHeight();
		int dw = 0;
		int dh = 0;
		float d = mActivity.getResources().getDisplayMetrics().density;
		showAtLocation(v, 0, location[0] - w + dw + (int) (5 * d), location[1]
				- h + dh + (int) (5 * d));
	}

	public void showPopWinCenter(Activity ctx, int mainLayoutId) {
		View v = ctx.findViewById(mainLayoutId);
		showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	/**
	 * onClose receives the step set by the most recent initGuide call.
	 */
	public interface CloseCallback {
		void onClose(int step);
	}
}
