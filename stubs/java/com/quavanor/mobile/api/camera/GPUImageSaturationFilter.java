// Stand-in for the maker's GPUImage rendering (OpenGL ES), which can't be had on a JVM (see README, "Stand-ins").
package com.quavanor.mobile.api.camera;

/**
 * Stand-in for the maker's GPU saturation filter (see GPUImageFilter): moves each pixel away from
 * (or towards) its grey by the saturation, 1.0 leaves the picture as it is, 0 makes it grey.
 */
public class GPUImageSaturationFilter extends GPUImageFilter {
	private float mSaturation = 1.0f;

	public void setSaturation(float saturation) {
		mSaturation = saturation;
	}

	@Override
	void apply(int[] argb, int width, int height) {
		for (int i = 0; i < argb.length; i++) {
			int c = argb[i];
			int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
			float l = 0.2125f * r + 0.7154f * g + 0.0721f * b;
			argb[i] = (c & 0xff000000) | clamp(l + (r - l) * mSaturation) << 16
					| clamp(l + (g - l) * mSaturation) << 8 | clamp(l + (b - l) * mSaturation);
		}
	}
}
