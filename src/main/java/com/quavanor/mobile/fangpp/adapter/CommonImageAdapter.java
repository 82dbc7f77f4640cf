/*
 * Base adapter for subclasses that show local image files as thumbnails at a size they supply.
 * setPicMode checks that the file exists and first serves a bitmap soft-referenced in this
 * adapter. Otherwise it decodes on the calling thread, through the shared LRU cache or
 * PictureUtil. loadImageAsyncTemp instead hands the path to YunImageLoader, using options that
 * cache nothing. Subclasses can override getDefaultDrawable to change the fallback image.
 */
package com.quavanor.mobile.fangpp.adapter;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.util.MemoryCacheUtil;
import com.quavanor.mobile.fangpp.util.PictureUtil;
import com.quavanor.mobile.fangpp.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class CommonImageAdapter extends BaseAdapter {

	/**
	 * Maps a path to a soft reference, so the garbage collector may free a bitmap. setPicMode then
	 * treats the path as not loaded.
	 */
	private HashMap<String, SoftReference<Bitmap>> mImages = new HashMap<String, SoftReference<Bitmap>>();

	protected abstract int getThumbHeight();

	protected abstract int getThumbWidth();

	protected void setPicMode(ImageView imageView, String imgUrl) {

		try {
			// A null path shows the default drawable, centred and not cropped.
			if (imgUrl == null) {

				imageView.setScaleType(ImageView.ScaleType.CENTER);

				imageView.setImageResource(getDefaultDrawable());

			} else {
				File imgFile = new File(imgUrl);
				if (!imgFile.exists()) {
					imageView.setScaleType(ImageView.ScaleType.CENTER);

					imageView.setImageResource(getDefaultDrawable());

					// The file was deleted, so its entries are removed from the LRU cache and from
					// this map. A file later created at the same path is then decoded again, not
					// served from cache.
					ArrayList<String> arrayList = new ArrayList<String>();
					arrayList.add(imgUrl);
					MemoryCacheUtil.clearAll(arrayList);// imgUrl对应的文件已被删除，清除其缓存
					mImages.remove(imgUrl);
				} else {

					SoftReference<Bitmap> ref = mImages.get(imgUrl);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

					if (ref == null) {
						loadImageAsync(imageView, imgUrl);
					} else {

						// The reference was cleared by the garbage collector, so the image is
						// decoded again.
						Bitmap bmp = ref.get();
						if (bmp != null) {
							imageView.setImageBitmap(bmp);
						} else {
							loadImageAsync(imageView, imgUrl);
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {
			// Decoding can run out of memory. The view then falls back to the default drawable.
			Log.d("ommm", "ommmmm");
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setImageResource(getDefaultDrawable());
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the calling thread. It sets the bitmap and keeps it in mImages only when the decode
	 * succeeds, so a failure is retried on the next call.
	 */
	private void loadImageAsync(ImageView imageView, String imgUrl) {
		Bitmap bmp = getSmallBiamtp(imgUrl);

		if (bmp == null) {
			imageView.setImageResource(getDefaultDrawable());
			return;
		}

		imageView.setImageBitmap(bmp);
		mImages.put(imgUrl, new SoftReference<Bitmap>(bmp));
	}

	private Bitmap getSmallBiamtp(String path) {
		Bitmap bitmap;
		// Decodes only on an LRU miss, at getThumbWidth by getThumbHeight. Only successful decodes
		// are added to the LRU cache.
		if (MemoryCacheUtil.getFromLru(path) != null) {
			bitmap = MemoryCacheUtil.getFromLru(path);
		} else {
			bitmap = PictureUtil.getImageThumbnail(path, getThumbWidth(),
					getThumbHeight());

			if (bitmap != null) {
				MemoryCacheUtil.addToLru(path, bitmap);
			}
		}
		return bitmap;
	}

	protected int getDefaultDrawable() {
		return R.drawable.default_img;
	}

	public void clear() {
		mImages.clear();
	}

	public void loadImageAsyncTemp(final ImageView img, String imgUrl) {
		String uri = StringUtils.getUri(imgUrl);
		// Options are rebuilt on every call.
		initOption();

		// Passes getThumbWidth for both target sizes, so the decode size is square.
		com.quavanor.mobile.fangpp.util.YunImageLoader.displayImage(uri, img, options,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {


						// Every failure type falls into the same branch. The failure drawable is
						// then shown centred instead of with the view's earlier scale type.
						switch (failReason.getType()) {
						case IO_ERROR:// 文件读取错误
						case DECODING_ERROR:// 因为图片无法解码，或者图片已损坏。
						case NETWORK_DENIED:// 远程下载图片时，请求已经被拒绝
						case OUT_OF_MEMORY:// 内存不足
						case UNKNOWN:// unknown. 不在上面情况的其他未知错误
						default:
							img.setScaleType(ImageView.ScaleType.CENTER);
							break;
						}

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}
				}, getThumbWidth(), getThumbWidth());
	}

	DisplayImageOptions options;

	public void initOption() {
		// Disc and memory caching are both off, so each display loads the file again.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheOnDisc(false)
				.cacheInMemory(false).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img).displayer(new FadeInBitmapDisplayer(300)).build();

	}

}
