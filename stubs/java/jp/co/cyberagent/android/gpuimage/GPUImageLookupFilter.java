// Stand-in for the GPUImage library (OpenGL ES), which can't be had on a JVM (see README, "Stand-ins").
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Stand-in for the GPUImage for Android library's GPUImageLookupFilter (see GPUImageFilter): maps
 * each colour through a lookup bitmap holding an n x n x n colour cube as n tiles of n x n pixels
 * (512 x 512 holds 64 levels in 8 x 8 tiles): blue picks the tile, red runs along x and green
 * along y in it. Between two blue levels the two tiles are mixed.
 */
public class GPUImageLookupFilter extends GPUImageFilter {
	private int[] mLookup;
	private int mLookupWidth;
	/** levels per channel */
	private int mSize;

	public void setBitmap(Bitmap bitmap) {
		mLookupWidth = bitmap.getWidth();
		int h = bitmap.getHeight();
		mLookup = new int[mLookupWidth * h];
		bitmap.getPixels(mLookup, 0, mLookupWidth, 0, 0, mLookupWidth, h);
		mSize = (int) Math.round(Math.cbrt((double) mLookupWidth * h));
	}

	@Override
	void apply(int[] argb, int width, int height) {
		int tiles = mLookupWidth / mSize;
		float scale = (mSize - 1) / 255f;
		for (int i = 0; i < argb.length; i++) {
			int c = argb[i];
			int x = Math.round(((c >> 16) & 0xff) * scale);
			int y = Math.round(((c >> 8) & 0xff) * scale);
			float blue = (c & 0xff) * scale;
			int b0 = (int) blue;
			int b1 = Math.min(b0 + 1, mSize - 1);
			float f = blue - b0;
			int p0 = mLookup[((b0 / tiles) * mSize + y) * mLookupWidth + (b0 % tiles) * mSize + x];
			int p1 = mLookup[((b1 / tiles) * mSize + y) * mLookupWidth + (b1 % tiles) * mSize + x];
			int out = c & 0xff000000;
			for (int shift = 0; shift <= 16; shift += 8) {
				out |= Math.round(((p0 >> shift) & 0xff) * (1 - f) + ((p1 >> shift) & 0xff) * f) << shift;
			}
			argb[i] = out;
		}
	}
}
