/*
 * Shows a small text popup with a SeekBar's current progress, positioned over its thumb. show
 * discards any earlier popup, builds a new TextView-backed PopupWindow and places it with
 * showAtLocation. Later move calls refresh the text and reposition it with update, so show must
 * come first, because move reads mTextView. hide dismisses the window and clears the reference.
 */
package com.quavanor.mobile.fangpp.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavanor.mobile.fangpp.R;

/**
 * 调节滑块上端的百分比view
 */
public class SeekBarPop {
	private final Context mContext;
	private PopupWindow mPopup;
	private final int POP_HALF_WIDTH;
	private final int THUMB_WIDTH;
	private final int mOffsetY;
	private final int mGap;
	private TextView mTextView;
	float density = 0;
	/**
	 * Popup width, given in dp and turned into pixels by the constructor.
	 */
	int box_w = 34;
	public SeekBarPop(Context context) {
		mContext = context;
		Resources res = context.getResources();
		POP_HALF_WIDTH = res.getDrawable(R.drawable.bg_persent).getIntrinsicWidth() / 2 * 3;
		THUMB_WIDTH = 0;
		// Density-scaled pixel offsets that set the popup's vertical position in move.
		mOffsetY = (int) (context.getResources().getDisplayMetrics().density * 20);
		mGap = (int) (res.getDisplayMetrics().density * 15);
		
		density = context.getResources().getDisplayMetrics().density ;
		box_w = (int) (density * box_w);
	}
	public void show(SeekBar seekView) {
		initPop();
		move(seekView, true);
	}
	
	@SuppressWarnings("deprecation")
	private void initPop() {
		// 首先关闭之前的提示
		hide();

		Context context = mContext;
		TextView view = new TextView(context);
		mTextView = view;
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.BLACK);
		view.setTextSize(14);
		
		view.setWidth(box_w);
		view.setBackgroundResource(R.drawable.bg_persent);

		mPopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// Not focusable, so focus stays with the window holding the SeekBar while the popup shows.
		mPopup.setFocusable(false);
		mPopup.setOutsideTouchable(true);

	}
	
	public void move(SeekBar seekView) {
		move(seekView, false);
	}

	public void setText(int progress) {
		// more in move!
	}

	private void move(SeekBar seekView, boolean firstShow) {
		int progress = seekView.getProgress();
		mTextView.setText(String.valueOf(progress));
		
		// Shifting left by half the popup width centres it on the thumb position.
		int tum_w = box_w >> 1;
		int[] loc = new int[2];
		seekView.getLocationOnScreen(loc);
		int offset = getThumbPos(seekView, progress) - tum_w;
		if (mPopup != null) {
			int x = loc[0] + offset + seekView.getThumbOffset() * 2;
			int y = loc[1] - seekView.getHeight() - mOffsetY + mGap;
			if (firstShow) {
				mPopup.showAtLocation(seekView, Gravity.LEFT | Gravity.TOP, x, y);
			} else {
				// -1 for width and height keeps the popup's current size; only its position
				// changes.
				mPopup.update(x, y, -1, -1);
			}
		}
	}
	
	/**
	 * For example, width 400, thumb offset 10 and progress 50 of 100 give (400 - 40) * 50 / 100 =
	 * 180.
	 */
	private int getThumbPos(SeekBar seekView, int progress) {
		int w = seekView.getWidth();
		int thumb = seekView.getThumbOffset() * 4;
		// Maps progress linearly across the width minus four thumb offsets. getMax
		// must not be zero.
		return (w - thumb) * progress / seekView.getMax();
	}
	
	 private int getThumbOffset(SeekBar seekView, float scale) {
		 int available = seekView.getWidth() - seekView.getPaddingLeft()
                 - seekView.getPaddingRight();
		 available -= THUMB_WIDTH;
		 
		 return (int) ((available + seekView.getThumbOffset() * 2) * scale);
	 }
	
	public void hide() {
		// Clearing mPopup makes further hide calls do nothing, and makes move skip positioning
		// until show runs again.
		if (mPopup != null) {
			mPopup.dismiss();
			mPopup = null;
		}
	}
}
