// Stand-in for the GPUImage library (OpenGL ES), which can't be had on a JVM (see README, "Stand-ins").
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the GPUImage for Android library's GPUImage (OpenGL ES, which can't run on a JVM):
 * runs the filter on the CPU over the bitmap's pixels.
 */
public class GPUImage {
	private GPUImageFilter mFilter = new GPUImageFilter();

	public GPUImage(Context context) {
	}

	public void setFilter(GPUImageFilter filter) {
		mFilter = filter;
	}

	/** Returns a new bitmap: the given one with the current filter applied. */
	public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] argb = new int[w * h];
		bitmap.getPixels(argb, 0, w, 0, 0, w, h);
		mFilter.apply(argb, w, h);
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(argb, 0, w, 0, 0, w, h);
		return result;
	}
}
