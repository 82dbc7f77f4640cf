// Stand-in for the GPUImage library (OpenGL ES), which can't be had on a JVM (see README, "Stand-ins").
package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage for Android library's GPUImageFilter (OpenGL ES, which can't run on a
 * JVM). Filters work on the CPU: apply changes ARGB pixels in place. This one leaves the picture as
 * it is.
 */
public class GPUImageFilter {

	public GPUImageFilter() {
	}

	/** Works the filter on a width x height picture given as ARGB ints. */
	void apply(int[] argb, int width, int height) {
	}
}
