/*
 * Enables static child transformations so Gallery calls getChildStaticTransformation for each
 * child it draws. The angle comes from the child's distance to mCenter, which onSizeChanged caches
 * as the middle of the padded width. transformChild turns that angle into a matrix with one reused
 * Camera.
 */
package com.quavanor.mobile.fangpp.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 立体画廊：居中的图片正对屏幕，两侧的图片按离中心的距离绕Y轴转开并缩小
 */
@SuppressWarnings("deprecation")
public class Gallery3D extends Gallery {

	/** 两侧图片最大的转角 */
	private static final int MAX_ROTATION_ANGLE = 60;
	/** 两侧图片最多后移的距离（缩小效果） */
	private static final int MAX_ZOOM = 120;

	private final Camera mCamera = new Camera();
	private int mCenter;

	public Gallery3D(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mCenter = (w - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int childCenter = child.getLeft() + child.getWidth() / 2;
		int childWidth = child.getWidth();
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		int angle = 0;
		if (childCenter != mCenter && childWidth > 0) {
			// One child width off centre reaches the full 60 degrees: mCenter 240, child centre
			// 180 and width 120 give 60/120*60 = 30, and children right of centre get negative
			// angles.
			angle = (int) ((float) (mCenter - childCenter) / childWidth * MAX_ROTATION_ANGLE);
			if (Math.abs(angle) > MAX_ROTATION_ANGLE) {
				angle = angle < 0 ? -MAX_ROTATION_ANGLE : MAX_ROTATION_ANGLE;
			}
		}
		transformChild(child, t, angle);
		return true;
	}

	private void transformChild(View child, Transformation t, int angle) {
		// save and restore keep the shared camera's translation and rotation from carrying over to
		// the next child.
		mCamera.save();
		Matrix matrix = t.getMatrix();
		int height = child.getHeight();
		int width = child.getWidth();
		// Depth grows with the angle: 30 degrees pushes the child 30/60*120 = 60 back, so it draws
		// smaller.
		mCamera.translate(0, 0, (float) Math.abs(angle) / MAX_ROTATION_ANGLE * MAX_ZOOM);
		mCamera.rotateY(angle);
		mCamera.getMatrix(matrix);
		// The two translations move the rotation pivot from the child's top-left corner to its
		// centre.
		matrix.preTranslate(-(width / 2), -(height / 2));
		matrix.postTranslate(width / 2, height / 2);
		mCamera.restore();
	}
}
