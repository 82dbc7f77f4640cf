/*
 * Writes a bitmap as a quality-100 JPEG to a given path on a background thread, then reports the
 * outcome on the main thread through an optional listener. doInBackground returns compress's
 * result, or false on an IOException. onPostExecute passes that value on.
 */
package com.quavanor.mobile.fangpp.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.quavanor.mobile.api.util.YLog;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 后台把编辑后的图片以JPEG写到指定路径（覆盖原文件），完成后在主线程回调是否保存成功
 */
public class SaveImageTask extends AsyncTask<Void, Void, Boolean> {

	private final Bitmap mBitmap;
	private final String mPath;
	private final OnPictureSavedListener mListener;

	public SaveImageTask(Bitmap bitmap, String path, OnPictureSavedListener listener) {
		mBitmap = bitmap;
		mPath = path;
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		FileOutputStream out = null;
		try {
			// Opening the stream truncates any existing file at mPath, so its earlier content is
			// gone even if compression fails.
			out = new FileOutputStream(mPath);
			return mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			YLog.i(this, "save image failed: " + e);
			return false;
		} finally {
			// Errors while closing are only logged and do not change the returned result.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					YLog.i(this, "close failed: " + e);
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (mListener != null) {
			mListener.onPictureSaved(result);
		}
	}

	/** 保存结果回调 */
	public interface OnPictureSavedListener {
		void onPictureSaved(boolean isOK);
	}
}
