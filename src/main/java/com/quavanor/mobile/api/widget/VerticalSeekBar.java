/*
 * SeekBar shown upright: it is measured with width and height swapped and drawn on a canvas
 * rotated by -90 degrees and shifted back into view. Touch Y is converted to progress here, with
 * the bottom as 0. The listener is also kept locally, because this class's own onTouchEvent calls
 * start and stop tracking directly.
 */
package com.quavanor.mobile.api.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖直的拖动条: 底部为 0, 顶部为最大值.
 */
public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener mListener;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		mListener = l;
		super.setOnSeekBarChangeListener(l);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The specs are swapped so the bar is measured along the vertical space, and the result is
		// swapped back to fit the view.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// Shifts the rotated drawing back inside the view's bounds.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN && mListener != null) {
			mListener.onStartTrackingTouch(this);
		}
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			// For max 100 and height 400, a touch at y 100 gives 100 - 25 = 75; the next line
			// clamps touches above or below the view.
			int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
			setProgress(Math.max(0, Math.min(getMax(), progress)));
			// Re-runs the swapped size handling after each progress change.
			onSizeChanged(getWidth(), getHeight(), 0, 0);
		}
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mListener != null) {
			mListener.onStopTrackingTouch(this);
		}
		// Always consumes the touch while enabled, so the move and up events that follow keep
		// arriving.
		return true;
	}
}
