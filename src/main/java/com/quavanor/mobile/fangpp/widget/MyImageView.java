/*
 * Adds nothing to ImageView beyond the two-argument constructor that layout inflation calls.
 */
package com.quavanor.mobile.fangpp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 相册格子里的缩略图
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
