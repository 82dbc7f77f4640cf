// Stand-in for OpenCV's Android SDK, which can't be had on a JVM (see README, "Stand-ins").
package org.opencv.android;

/**
 * Stand-in for OpenCV's org.opencv.android.OpenCVLoader (the Android SDK's native library can't be had on a
 * JVM). The Mat stand-in keeps its pixels in native memory without a library of its own, so there is
 * nothing to load: OpenCV is ready as soon as this class is.
 */
public class OpenCVLoader {

	public static boolean initDebug() {
		return true;
	}
}
