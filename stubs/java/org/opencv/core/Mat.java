// Stand-in for OpenCV's Android SDK, which can't be had on a JVM (see README, "Stand-ins").
package org.opencv.core;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
 * Stand-in for OpenCV's org.opencv.core.Mat (the Android SDK's native library can't be had on a JVM).
 * As in OpenCV, the pixels live in native memory and native code reaches them by the address
 * getNativeObjAddr gives. The block there is laid out as the native Joint library reads it:
 * int rows, int cols, then rows * cols * 4 bytes of RGBA (CV_8UC4, as Utils.bitmapToMat makes).
 */
public class Mat {
	/** rows and cols before the pixels */
	static final int HEADER = 8;

	private static final Unsafe UNSAFE;
	static {
		try {
			Field f = Unsafe.class.getDeclaredField("theUnsafe");
			f.setAccessible(true);
			UNSAFE = (Unsafe) f.get(null);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private long nativeObj;

	public Mat() {
	}

	/** Gives the Mat a rows x cols RGBA block, freeing the old one. */
	public void create(int rows, int cols) {
		release();
		nativeObj = UNSAFE.allocateMemory(HEADER + (long) rows * cols * 4);
		UNSAFE.putInt(nativeObj, rows);
		UNSAFE.putInt(nativeObj + 4, cols);
	}

	public long getNativeObjAddr() {
		return nativeObj;
	}

	public int rows() {
		return nativeObj == 0 ? 0 : UNSAFE.getInt(nativeObj);
	}

	public int cols() {
		return nativeObj == 0 ? 0 : UNSAFE.getInt(nativeObj + 4);
	}

	/** Copies RGBA bytes into the block from pixel (row, col) on. */
	public void put(int row, int col, byte[] rgba) {
		UNSAFE.copyMemory(rgba, Unsafe.ARRAY_BYTE_BASE_OFFSET, null, offset(row, col), rgba.length);
	}

	/** Copies RGBA bytes out of the block from pixel (row, col) on. */
	public void get(int row, int col, byte[] rgba) {
		UNSAFE.copyMemory(null, offset(row, col), rgba, Unsafe.ARRAY_BYTE_BASE_OFFSET, rgba.length);
	}

	private long offset(int row, int col) {
		return nativeObj + HEADER + ((long) row * cols() + col) * 4;
	}

	/** Frees the native memory; the Mat is empty afterwards. */
	public void release() {
		if (nativeObj != 0) {
			UNSAFE.freeMemory(nativeObj);
			nativeObj = 0;
		}
	}
}
