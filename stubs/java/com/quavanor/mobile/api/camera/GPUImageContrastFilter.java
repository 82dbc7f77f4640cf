// Stand-in for the maker's GPUImage rendering (OpenGL ES), which can't be had on a JVM (see README, "Stand-ins").
package com.quavanor.mobile.api.camera;

/**
 * Stand-in for the maker's GPU contrast filter (see GPUImageFilter): spreads the channels away
 * from mid-grey by the contrast, 1.0 leaves the picture as it is.
 */
public class GPUImageContrastFilter extends GPUImageFilter {
	private float mContrast = 1.0f;

	public void setContrast(float contrast) {
		mContrast = contrast;
	}

	@Override
	void apply(int[] argb, int width, int height) {
		for (int i = 0; i < argb.length; i++) {
			int c = argb[i];
			argb[i] = (c & 0xff000000) | clamp((((c >> 16) & 0xff) - 127.5f) * mContrast + 127.5f) << 16
					| clamp((((c >> 8) & 0xff) - 127.5f) * mContrast + 127.5f) << 8
					| clamp(((c & 0xff) - 127.5f) * mContrast + 127.5f);
		}
	}
}
