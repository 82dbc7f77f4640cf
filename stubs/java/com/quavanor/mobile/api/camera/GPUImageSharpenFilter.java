// Stand-in for the maker's GPUImage rendering (OpenGL ES), which can't be had on a JVM (see README, "Stand-ins").
package com.quavanor.mobile.api.camera;

/**
 * Stand-in for the maker's GPU sharpen filter (see GPUImageFilter): each channel becomes
 * c * (1 + 4s) - s * (sum of its four neighbours); 0 leaves the picture as it is, below 0 softens.
 */
public class GPUImageSharpenFilter extends GPUImageFilter {
	private float mSharpness = 0.0f;

	public void setSharpness(float sharpness) {
		mSharpness = sharpness;
	}

	@Override
	void apply(int[] argb, int width, int height) {
		int[] src = argb.clone();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = y * width + x;
				int left = src[x > 0 ? i - 1 : i], right = src[x < width - 1 ? i + 1 : i];
				int up = src[y > 0 ? i - width : i], down = src[y < height - 1 ? i + width : i];
				int c = src[i];
				int out = c & 0xff000000;
				for (int shift = 0; shift <= 16; shift += 8) {
					int sum = ((left >> shift) & 0xff) + ((right >> shift) & 0xff)
							+ ((up >> shift) & 0xff) + ((down >> shift) & 0xff);
					out |= clamp(((c >> shift) & 0xff) * (1 + 4 * mSharpness) - mSharpness * sum) << shift;
				}
				argb[i] = out;
			}
		}
	}
}
