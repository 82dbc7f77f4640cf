/*
 * Bitmap helpers that decode images with power-of-two downsampling to fit a bound, rotate them,
 * read the EXIF orientation, and shrink JPEG output by lowering the quality.
 */
package com.quavanor.mobile.api.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

/**
 * 图片的读取、压缩和旋转
 */
public class ImageUtils {

	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** 按不超过 width x height 的大小读图 */
	public static Bitmap compressImageBySize(String path, int width, int height) {
		return compressImageBySize(path, (float) width, (float) height, 0);
	}

	/**
	 * 按不超过 width x height 的大小读图(按 2 的倍数缩小), 再转 degree 度
	 */
	public static Bitmap compressImageBySize(String path, float width, float height, int degree) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass reads only the image dimensions and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample until both sides fit; for example, 4000x3000 into 1280x960 goes to
		// sample 2 (2000x1500, still too big), then 4 (1000x750), which fits.
		while (opts.outWidth / (float) sample > width || opts.outHeight / (float) sample > height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap != null && degree != 0) {
			// Rotation happens after downsampling, so the width/height bound applies to the
			// unrotated image.
			bitmap = rotateImageView(degree, bitmap);
		}
		return bitmap;
	}

	/** 压成 jpeg, 降低质量直到不超过 maxKb */
	public static byte[] compressImageByQualityToByte(Bitmap bitmap, int maxKb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality drops by 10 from 100 down to 10 at the lowest; the size is compared in whole KB
		// by integer division, and the output can still exceed maxKb at quality 10.
		while (out.size() / 1024 > maxKb && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}

	/** 照片 exif 里记的旋转角度 */
	public static int getImageDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// Any other orientation value, including flips, falls through to 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			// An unreadable file is logged and treated as unrotated.
			YLog.i("ImageUtils", "getImageDegree: " + e);
		}
		return 0;
	}

	/** 转 angle 度后的新图 */
	public static Bitmap rotateImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Returns a new filtered bitmap; the source bitmap is not recycled here.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
