// Stand-in for the maker's GPUImage rendering (OpenGL ES), which can't be had on a JVM (see README, "Stand-ins").
package com.quavanor.mobile.api.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import com.quavanor.mobile.api.util.YLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for GPUImage in the maker's camera library (OpenGL ES rendering, which can't run on a
 * JVM). Filters run on the CPU over the bitmap's pixels. The camera preview is shown on the given
 * surface as the camera delivers it (no GL pass, so without the filter).
 */
public class GPUImage {
	private GPUImageFilter mFilter = new GPUImageFilter();
	private GLSurfaceView mGlSurfaceView;

	public GPUImage(Context context) {
	}

	/** The surface the camera preview goes to. */
	public void setGLSurfaceView(GLSurfaceView view) {
		mGlSurfaceView = view;
	}

	public void setFilter(GPUImageFilter filter) {
		mFilter = filter;
	}

	/**
	 * Starts the camera's preview on the surface, turned by degrees. The flips are for the GL
	 * pass and have no effect here.
	 */
	public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
		camera.setDisplayOrientation(degrees);
		try {
			if (mGlSurfaceView != null) {
				camera.setPreviewDisplay(mGlSurfaceView.getHolder());
			}
		} catch (IOException e) {
			YLog.i(this, "setPreviewDisplay " + e);
		}
		camera.startPreview();
	}

	/** Returns a new bitmap: the given one with the current filter applied. */
	public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] argb = new int[w * h];
		bitmap.getPixels(argb, 0, w, 0, 0, w, h);
		mFilter.apply(argb, w, h);
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(argb, 0, w, 0, 0, w, h);
		return result;
	}

	/**
	 * Writes the bitmap as it is (JPEG) to fileName in folderName; an empty folderName means
	 * fileName is the whole path.
	 */
	public void saveImage(String folderName, String fileName, Bitmap bitmap) {
		File file = new File(folderName, fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			YLog.i(this, "saveImage " + file + " " + e);
		}
	}
}
