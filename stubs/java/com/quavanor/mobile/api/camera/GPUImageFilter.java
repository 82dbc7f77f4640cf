// Stand-in for the maker's GPUImage rendering (OpenGL ES), which can't be had on a JVM (see README, "Stand-ins").
package com.quavanor.mobile.api.camera;

/**
 * Stand-in for the GPU filter of the maker's camera library (GPUImage on OpenGL ES, which can't
 * run on a JVM). Filters work on the CPU: apply changes ARGB pixels in place. This one leaves the
 * picture as it is.
 */
public class GPUImageFilter {

	public GPUImageFilter() {
	}

	/** Works the filter on a width x height picture given as ARGB ints. */
	void apply(int[] argb, int width, int height) {
	}

	static int clamp(float v) {
		return v < 0 ? 0 : v > 255 ? 255 : Math.round(v);
	}
}
