/*
 * Draws a golden-ratio guide of two four-point polylines over a camera preview. init measures the
 * area between the status bar and the camera bottom bar once, from display metrics, and initPointV
 * turns that size into six vertices using the 0.618 ratio. onDraw strokes the vertices in the
 * configured line color unless the type is NONE. onConfigurationChanged recomputes the vertices
 * from the stored size, with the sides ordered to suit the new orientation.
 */
package com.quavanor.mobile.fangpp.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.quavanor.mobile.api.util.AndroidUtils;
import com.quavanor.mobile.fangpp.R;

public class SublineView extends View {

	/**
	 * 线风类型：无、井，左对齐，右对齐，中间对其
	 * **/
	public enum TYPE {
		NONE, GRID, LEFT_ALIGN, RIGH_ALIGN, MIDDLE
	};
	

	/** View 宽 */
	int mWidth = 0;

	/** View 高 */
	int mHeight = 0;

	/** 线条颜色 */
	int mLineColor = 0xFFFFFFFF;

	/**  线类型 **/
	TYPE mLineType = TYPE.GRID;

	Context mContext;

	public SublineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public SublineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SublineView(Context context) {
		this(context, null);
	}

	public void init() {
		int statusHeight = AndroidUtils.getStatusBarHeight(mContext);
		mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int bottomHeight = mContext.getResources().getDimensionPixelSize(
				R.dimen.camera_bottom_height);
		// The guide height leaves out the camera bottom bar and the status bar, e.g. 1920 − 240 −
		// 80 = 1600 px.
		mHeight = mContext.getResources().getDisplayMetrics().heightPixels
				- bottomHeight - statusHeight;
		mLineColor = mContext.getResources().getColor(
				R.color.camera_sunline_color);
		initPointV(mWidth, mHeight);
	}

	/**
	 * Six (x, y) vertices: 0, 1 and 2 sit on the upper line at the left edge, at 0.618 of the
	 * width and at the right edge; 3, 4 and 5 sit at the same x positions on the lower line.
	 */
	int[][] pointV = new int[6][2];
	float rate = 0.618f;

	private void initPointV(int w, int h) {
		// Each value is truncated to int; for 1080×1600, rateW 667 and rateH 988 give (0,146),
		// (667,329), (1080,219), (0,1365), (667,988) and (1080,1131).
		int rateH = (int) (h * rate);
		int rateW = (int) (w * rate);
		// 第一个三角形点
		pointV[0][0] = 0;
		pointV[0][1] = 4 * rateH / 27;
		pointV[1][0] = rateW;
		pointV[1][1] = rateH / 3;
		pointV[2][0] = w;
		pointV[2][1] = 2 * rateH / 9;

		/*----------- 第二个三角形点 -----------*/
		pointV[3][0] = 0;
		pointV[3][1] = (int) (rateH * (2 - rate));

		pointV[4][0] = rateW;
		pointV[4][1] = rateH;

		pointV[5][0] = w;
		pointV[5][1] = (int) (2 * (int) (rateH * (1 - rate)) + rateH
				* rate * rate);
		
	}

	/**
	 *<p> setLineType</p>
	 *<p> 设置分割线</p>
	 * @param type 
	 */
	public void setLineType(TYPE type) {
		mLineType = type;
		// postInvalidate only schedules the redraw, so the type can be changed from a non-UI
		// thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Every type other than NONE draws the same golden-triangle lines; GRID and the alignment
		// types are not told apart here.
		if (mLineType != TYPE.NONE) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(mLineColor);
			paint.setStyle(Paint.Style.STROKE);
			/* 黄金三角尺分割 */
			drawLineV(canvas, paint);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	/**
	 * <p>
	 * 绘制<strong>黄金三角尺</strong>
	 * </p>
	 * 
	 * @param canvas
	 *            画布
	 * @param paint
	 *            画笔
	 */
	public void drawLineV(Canvas canvas, Paint paint) {
		// The first polyline runs 0→1→4→3. The path is not reset, so the second drawPath strokes
		// it again together with 2→1→4→5, which shares the middle segment 1→4.
		Path path = new Path();
		path.moveTo(pointV[0][0], pointV[0][1]);
		path.lineTo(pointV[1][0], pointV[1][1]);
		path.lineTo(pointV[4][0], pointV[4][1]);
		path.lineTo(pointV[3][0], pointV[3][1]);
		canvas.drawPath(path, paint);
		path.moveTo(pointV[2][0], pointV[2][1]);
		path.lineTo(pointV[1][0], pointV[1][1]);
		path.lineTo(pointV[4][0], pointV[4][1]);
		path.lineTo(pointV[5][0], pointV[5][1]);
		canvas.drawPath(path, paint);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientition = newConfig.orientation;
		// mWidth and mHeight keep the size measured in init. Landscape uses the longer side as the
		// width and portrait uses the shorter, and only the vertices change.
		if (orientition == Configuration.ORIENTATION_LANDSCAPE) {
			initPointV(Math.max(mWidth, mHeight), Math.min(mWidth, mHeight));
		} else {

			initPointV(Math.min(mWidth, mHeight), Math.max(mWidth, mHeight));
		}
	}
}
