// Stand-in for the maker's GPUImage rendering (OpenGL ES), which can't be had on a JVM (see README, "Stand-ins").
package com.quavanor.mobile.api.camera;

/**
 * Stand-in for the maker's GPU brightness filter (see GPUImageFilter): multiplies the colour
 * channels by the brightness, 1.0 leaves the picture as it is.
 */
public class GPUImageBrightnessFilter extends GPUImageFilter {
	private float mBrightness;

	public GPUImageBrightnessFilter(float brightness) {
		mBrightness = brightness;
	}

	public void setBrightness(float brightness) {
		mBrightness = brightness;
	}

	@Override
	void apply(int[] argb, int width, int height) {
		for (int i = 0; i < argb.length; i++) {
			int c = argb[i];
			argb[i] = (c & 0xff000000) | clamp(((c >> 16) & 0xff) * mBrightness) << 16
					| clamp(((c >> 8) & 0xff) * mBrightness) << 8 | clamp((c & 0xff) * mBrightness);
		}
	}
}
