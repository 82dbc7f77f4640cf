/*
 * Wraps a native image library that works on OpenCV matrices and on image files. Loading the class
 * first initializes OpenCV and then loads the native library. The Bitmap overload of smooth copies
 * the bitmap into a Mat and passes the Mat's native address to convert. convert edits that matrix
 * in place, and the result is then copied into a new ARGB_8888 bitmap. The file-path overload of
 * smooth and combine work on paths instead, and both return an int.
 */
package com.example.joint;

import android.graphics.Bitmap;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class Joint {
	static {
		// Runs once, before any method of the class is called, so every native method below is
		// bound before first use.
		OpenCVLoader.initDebug();
		System.loadLibrary("Joint");
	}
	
	
	static public Bitmap smooth(Bitmap sourceBitmap, int shredPiecesWidth, int shredPiecesHeight, float noisePercent, float smoothPercent) {
		Mat sourceMat = new Mat();
		Utils.bitmapToMat(sourceBitmap, sourceMat);
		
		// The Mat is modified in place through its native address, and the returned long is not
		// used. The output bitmap is then sized from the Mat's cols and rows read after this call.
		convert(sourceMat.getNativeObjAddr(), shredPiecesWidth, shredPiecesHeight, noisePercent, smoothPercent);	
		Bitmap resuBitmap = Bitmap.createBitmap(sourceMat.cols(), sourceMat.rows(), Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(sourceMat, resuBitmap);
		if(sourceMat != null) {
			// Frees the matrix's native memory, which is safe at this point because matToBitmap
			// has already copied the pixels into resuBitmap.
			sourceMat.release();
		}
		
		return resuBitmap;
	}
	
	static public native long convert(long sourceMatAddr,
			int shredPiecesWidth, int shredPiecesHeight, float noisePercent, float smoothPercent);
	static public native int smooth(String sourcePath, String dstPath,
			int shredPiecesWidth, int shredPiecesHeight, float noisePercent, float smoothPercent);

	
	static public native int combine(String[] sourcePathPieces, String resultPath);
	
	
	/**
	 * Plain int constants whose values run from 1 to 5.
	 */
	public final static int JOINT_SUCCESS = 1;
	public final static int JOINT_NO_PICTURE = 2;
	public final static int JOINT_PICTURE_NOT_FOUND = 3;
	public final static int JOINT_FEATURE_NOT_FOUND = 4;
	public final static int JOINT_IMAGE_OUTPUT_FAILED = 5;
	
}
