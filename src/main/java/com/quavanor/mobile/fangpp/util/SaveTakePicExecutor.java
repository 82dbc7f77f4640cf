/*
 * Saves camera shots on one shared background thread. Each job writes the JPEG bytes unchanged to
 * a new media file, adjusts the EXIF orientation, and records the path and brightness in
 * BitmapWithFilterAppliedDb. It then asks the media scanner to index the file and calls back. The
 * singleton owns a single-thread executor, so jobs never overlap and finish in the order they were
 * submitted.
 */
package com.quavanor.mobile.fangpp.util;

import android.content.Context;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;

import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.fangpp.db.BitmapWithFilterAppliedDb;
import com.quavanor.mobile.fangpp.entity.LocalImageDealEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 保存拍照数据：在单一后台线程里按拍摄顺序把JPEG写到Pictures/FANGPP，
 * 记下拍摄方向和亮度，供之后显示、上传时处理
 */
public class SaveTakePicExecutor {

	private static SaveTakePicExecutor sInstance;

	/**
	 * The one worker thread runs every save in turn, so a later shot waits until the earlier one
	 * is finished.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	private SaveTakePicExecutor() {
	}

	public static synchronized SaveTakePicExecutor getInstance() {
		if (sInstance == null) {
			sInstance = new SaveTakePicExecutor();
		}
		return sInstance;
	}

	/**
	 * @param data 相机返回的JPEG数据，原样写入文件（保留相机设定的质量）
	 * @param orientation 拍摄时手机方向，加在相机写的EXIF方向上（镜头校正由FileUtils处理时再转）
	 * @param bright 拍摄时的亮度值，与路径一起记入BitmapWithFilterAppliedDb
	 * @param callback onPreExecute在调用线程执行；onPostExecute在保存线程执行，保存失败时不回调
	 */
	public void saveData(final byte[] data, final int orientation, final int bright,
			final Context context, final SaveCallback callback) {
		// Runs on the caller's thread before the job is queued.
		callback.onPreExecute();
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				File file = FileUtils.getOutputMediaFile(FileUtils.MEDIA_TYPE_IMAGE);
				// With no output file, the job ends after logging, and onPostExecute is never
				// called for this shot.
				if (file == null) {
					YLog.i(SaveTakePicExecutor.this, "no folder to save the picture");
					return;
				}
				try {
					FileOutputStream out = new FileOutputStream(file);
					try {
						out.write(data);
					} finally {
						// Closing in finally releases the file even when the write fails.
						out.close();
					}
				} catch (IOException e) {
					YLog.i(SaveTakePicExecutor.this, "save picture failed: " + e);
					return;
				}
				// Runs after the stream is closed, so ExifInterface reads the complete file.
				setExifDegree(file, orientation);

				LocalImageDealEntity entity = new LocalImageDealEntity();
				entity.local_image_path = file.getAbsolutePath();
				entity.local_imge_bright = bright;
				// Creates a new db object for each shot; the insert runs on the executor thread.
				new BitmapWithFilterAppliedDb(context).insertBitmapWithFilterApplied(entity);

				// 让媒体库收录新照片，相册（ImageManager）才能列出
				MediaScannerConnection.scanFile(context,
						new String[] { file.getAbsolutePath() }, null, null);
				// Called on the executor thread, so any UI work must be posted back by the
				// callback.
				callback.onPostExecute(file);
			}
		});
	}

	/**
	 * 在相机已写的EXIF方向上再顺时针加degree度
	 */
	private void setExifDegree(File file, int degree) {
		// Multiples of 360, including 0 and -360, leave the file untouched.
		if (degree % 360 == 0) {
			return;
		}
		try {
			ExifInterface exif = new ExifInterface(file.getAbsolutePath());
			int current = 0;
			// EXIF values other than the three plain rotations, such as flips, count as 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				current = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				current = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				current = 270;
				break;
			}
			int value;
			// The double modulo keeps negative sums in range. Camera 90 plus degree -180 gives
			// -90, which becomes 270, so ORIENTATION_ROTATE_270.
			switch (((current + degree) % 360 + 360) % 360) {
			case 90:
				value = ExifInterface.ORIENTATION_ROTATE_90;
				break;
			case 180:
				value = ExifInterface.ORIENTATION_ROTATE_180;
				break;
			case 270:
				value = ExifInterface.ORIENTATION_ROTATE_270;
				break;
			default:
				value = ExifInterface.ORIENTATION_NORMAL;
				break;
			}
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(value));
			exif.saveAttributes();
		} catch (IOException e) {
			// On failure the file keeps the camera's own EXIF orientation, and the rest of the
			// save still runs.
			YLog.i(this, "set exif orientation failed: " + e);
		}
	}

	/** 保存回调 */
	public interface SaveCallback {
		void onPreExecute();

		void onPostExecute(File fileName);
	}
}
