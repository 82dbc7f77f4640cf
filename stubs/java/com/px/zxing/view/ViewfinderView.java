// Stand-in for the com.px.zxing QR capture library, which can't be had on a JVM (see README, "Stand-ins").
package com.px.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the viewfinder view of the com.px.zxing capture library (not served): darkens the
 * preview around a square scan frame in the middle, marks its corners, moves a scan line down
 * through it and writes a tip below it.
 */
public class ViewfinderView extends View {
	private static final long ANIMATION_DELAY = 30L;
	private static final int MASK_COLOR = 0x60000000;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private int cornerColor = Color.GREEN;
	private Drawable line;
	/** 扫描线每次刷新移动的像素 */
	private int speedDistance = 5;
	private String scanTip = "";
	/** 扫描线在扫描框里的位置 */
	private int slideTop = -1;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	public void setCornerColorStr(String color) {
		cornerColor = Color.parseColor(color);
		invalidate();
	}

	/** 扫描线的图片 */
	public void setLineId(int drawableId) {
		line = getContext().getResources().getDrawable(drawableId);
		invalidate();
	}

	public void setSpeedDistacne(int distance) {
		speedDistance = distance;
	}

	public void setScanTip(String tip) {
		scanTip = tip;
		invalidate();
	}

	/** 重画扫描框 */
	public void drawViewfinder() {
		invalidate();
	}

	/** The scan frame: a square of 3/5 of the shorter side, in the middle. */
	private Rect getFrame() {
		int side = Math.min(getWidth(), getHeight()) * 3 / 5;
		int left = (getWidth() - side) / 2;
		int top = (getHeight() - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect frame = getFrame();
		int width = getWidth(), height = getHeight();
		paint.setColor(MASK_COLOR);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		int len = (int) (20 * density), thick = (int) (4 * density);
		paint.setColor(cornerColor);
		canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + thick, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + len, paint);
		canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + thick, paint);
		canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + len, paint);
		canvas.drawRect(frame.left, frame.bottom - thick, frame.left + len, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - len, frame.left + thick, frame.bottom, paint);
		canvas.drawRect(frame.right - len, frame.bottom - thick, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - thick, frame.bottom - len, frame.right, frame.bottom, paint);

		if (line != null) {
			slideTop += speedDistance;
			if (slideTop < frame.top || slideTop + thick > frame.bottom) {
				slideTop = frame.top;
			}
			line.setBounds(frame.left + thick, slideTop, frame.right - thick, slideTop + thick);
			line.draw(canvas);
		}

		paint.setColor(Color.WHITE);
		paint.setTextSize(14 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(scanTip, width / 2f, frame.bottom + 30 * density, paint);

		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}
}
