/*
 * Decodes local image files at reduced size in two passes. The first pass reads only the
 * dimensions, calculateInSampleSize turns them into a whole-number sample factor, and the second
 * pass decodes the pixels with it. getImageThumbnail then centre-crops the result to the exact
 * requested size.
 */
package com.quavanor.mobile.fangpp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

/**
 * 图片缩略工具：按采样率解码本地图片，避免整图读入内存
 */
public class PictureUtil {

	/** getSmallBitmap解码的目标尺寸 */
	private static final int SMALL_WIDTH = 480;
	private static final int SMALL_HEIGHT = 800;

	/**
	 * 按480x800的范围采样解码图片，文件无法解码时返回null
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call allocates no pixels and only fills outWidth and
		// outHeight.
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, SMALL_WIDTH, SMALL_HEIGHT);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 取图片的width x height缩略图（居中裁剪），文件无法解码时返回null
	 */
	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		options.inSampleSize = calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		// A decode failure returns null before any cropping.
		if (bitmap == null) {
			return null;
		}
		// OPTIONS_RECYCLE_INPUT frees the sampled bitmap once the cropped copy is made.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * 采样率：保证解码后宽高都不小于要求的宽高
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// Truncating both ratios and taking the smaller one keeps both sides at least the
			// requested size. A 3000x2000 image for 480x800 gives heightRatio 2 and widthRatio 6,
			// so the factor is 2 and the decode is about 1500x1000.
			int heightRatio = (int) ((float) height / (float) reqHeight);
			int widthRatio = (int) ((float) width / (float) reqWidth);
			inSampleSize = Math.min(heightRatio, widthRatio);
		}
		return inSampleSize;
	}
}
