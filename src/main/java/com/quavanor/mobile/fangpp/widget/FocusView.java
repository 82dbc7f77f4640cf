/*
 * Draws a camera focus frame: a stroked square with four short inward ticks, centred on the point
 * set by setFocusArea and coloured by the STATE passed to setFoucsStatus. Entering NORMAL starts a
 * background thread that shrinks the extra margin dWidth from scaleW to zero in 10 ms steps,
 * redrawing each step. The thread and the UI thread share dWidth and isFlash, and
 * onDetachedFromWindow ends the thread.
 */
package com.quavanor.mobile.fangpp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quavanor.mobile.fangpp.R;

public class FocusView extends View {
	private STATE isFocusState = STATE.NORMAL;
	float mFocusX = 0, mFocusY = 0;
	int halfWidth = 32;
	int halfHeight = 32;
	int screenWidth;
	int screenHeight;
	Paint paint = null;
	int bottom = 0;
	static final int scaleW = 20;

	private Thread mThread = null;
	boolean isFlash = true;
	int dWidth = scaleW;

	/**
	 * Because dWidth is shared, setFoucsStatus setting it back to scaleW restarts the shrink on
	 * this same loop. At zero the decrement gives -1, which is pinned to 0 with no redraw.
	 */
	private Runnable mRun = new Runnable() {
		@Override
		public void run() {
			dWidth = scaleW;
			while (isFlash) {
				dWidth--;
				int deTime = 300;
				if (dWidth >= 0) {
					FocusView.this.postInvalidate();
					deTime = 10;
				} else {
					dWidth = 0;
				}
				try {
					Thread.sleep(deTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	};

	/**
	 * mContext must be stored before init, because init reads display metrics and a dimension from
	 * it.
	 */
	public FocusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	Context mContext;

	public FocusView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FocusView(Context context) {
		this(context, null, 0);
	}

	void init() {
		float d = mContext.getResources().getDisplayMetrics().density;
		screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		// Compound assignment truncates to int: at density 3 the half size becomes 96 pixels.
		halfWidth *= d;
		halfHeight *= d;
		paint = new Paint();
		bottom = mContext.getResources().getDimensionPixelSize(
				R.dimen.camera_bottom_height);
		setFocusArea(0, 0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	protected void onDetachedFromWindow() {
		isFlash = false;
		if (mThread != null) {
			// Interrupting wakes the sleep so run returns at once. Nulling mThread lets a later
			// NORMAL start a fresh thread.
			mThread.interrupt();
			mThread = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xAA000000);
		if (isFocusState == STATE.SUCCESS) {
			paint.setColor(0xAA6EE4EF);
		} else if (isFocusState == STATE.NORMAL) {
			paint.setColor(0xAAFFFFFF);
		} else if (isFocusState == STATE.FAILURE) {
			paint.setColor(0xAAFF0000);
		} else if (isFocusState == STATE.GONE) {
			paint.setColor(0x00000000);
		}
		paint.setStrokeWidth(2);
		// The square grows by dWidth on every side: at dWidth 20 and halfWidth 96 it spans 232
		// pixels.
		canvas.drawRect(mFocusX - halfWidth - dWidth, mFocusY - halfHeight
				- dWidth, mFocusX + halfWidth + dWidth, mFocusY + halfHeight
				+ dWidth, paint);
		// The side ticks run 10 pixels inward at mFocusY. The top and bottom ticks run 5 pixels
		// inward.
		int lenth = 10;
		canvas.drawLine(mFocusX - halfWidth - dWidth, mFocusY, mFocusX
				- halfWidth - dWidth + lenth, mFocusY, paint);
		canvas.drawLine(mFocusX + halfWidth + dWidth, mFocusY, mFocusX
				+ halfWidth + dWidth - lenth, mFocusY, paint);
		canvas.drawLine(mFocusX, mFocusY - halfHeight - dWidth, mFocusX,
				mFocusY - halfHeight - dWidth + 5, paint);
		canvas.drawLine(mFocusX, mFocusY + halfHeight + dWidth, mFocusX,
				mFocusY + halfHeight + dWidth - 5, paint);
	}

	/**
	 * On a 1080-pixel-wide screen, x 500 maps to 1500 * 1080 / 2000 = 810.
	 */
	public void setFocusArea(float x, float y) {
		// X坐标的取值为[-1000,1000],转换为屏幕坐标后为[0,screenWidth]
		mFocusX = (x + 1000) * screenWidth / 2000;
		// Y坐标的取值也为[-1000,1000],转换为屏幕坐标后为[0, screenHeight - bottom]
		mFocusY = (y + 1000) * (screenHeight - bottom) / 2000;
	}

	public void setFoucsStatus(STATE state) {
		isFocusState = state;
		// Once started, the thread keeps running through later states until detach. Non-NORMAL
		// states only zero the margin.
		if (isFocusState == STATE.NORMAL) {
			if (mThread == null) {
				isFlash = true;
				mThread = new Thread(mRun);
				mThread.start();
			}
			dWidth = scaleW;
		} else {
			dWidth = 0;
		}
		invalidate();
	}

	public enum STATE {
		NORMAL, SUCCESS, FAILURE, GONE
	}
}
