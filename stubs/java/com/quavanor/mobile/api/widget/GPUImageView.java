// Stand-in for the maker's GPUImageView (OpenGL ES), which can't be had on a JVM (see README, "Stand-ins").
package com.quavanor.mobile.api.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quavanor.mobile.api.camera.GPUImage;
import com.quavanor.mobile.api.camera.GPUImageFilter;

/**
 * Stand-in for the maker's GPUImageView (an OpenGL ES view, which can't run on a JVM): shows its
 * picture with the filter applied on the CPU, anew on each requestRender.
 */
public class GPUImageView extends FrameLayout {
	private final GPUImage mGPUImage;
	private final ImageView mImageView;
	private Bitmap mBitmap;

	public GPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGPUImage = new GPUImage(context);
		mImageView = new ImageView(context);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		requestRender();
	}

	public void setFilter(GPUImageFilter filter) {
		mGPUImage.setFilter(filter);
	}

	/** Shows the picture through the current filter. */
	public void requestRender() {
		if (mBitmap != null) {
			mImageView.setImageBitmap(mGPUImage.getBitmapWithFilterApplied(mBitmap));
		}
	}
}
