package com.quavanor.mobile.fangpp.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.quavanor.mobile.api.util.YLog;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.io.File;

/**
 * Singleton ImageLoader subclass that adds removing one image from both the memory and disc
 * caches.
 */
public class YunImageLoader extends ImageLoader {
	static YunImageLoader instance = null;

	/**
	 * Hands out the same shared instance as getInstance_2, so callers of the base-class accessor
	 * get this subclass.
	 */
	public static ImageLoader getInstance() {
		return getInstance_2();
	}

	/**
	 * The lock and second null check keep two racing threads from both constructing an instance.
	 */
	public static YunImageLoader getInstance_2() {
		if (instance == null) {
			synchronized (YunImageLoader.class) {
				if (instance == null) {
					instance = new YunImageLoader();
				}
			}
		}
		return instance;
	}

	/**
	 * displayImage decoding for width x height. The loader takes the size from the view, and a view
	 * not laid out yet from its maximum size, so the image is cached under that size (see clean).
	 * Goes through the app's shared loader, which MainActivity initialises.
	 */
	public static void displayImage(String uri, ImageView view, DisplayImageOptions options,
			ImageLoadingListener listener, int width, int height) {
		view.setMaxWidth(width);
		view.setMaxHeight(height);
		ImageLoader.getInstance().displayImage(uri, view, options, listener);
	}

	public void clean(String uri, int width, int height) {
		DiscCacheAware discCache = getDiscCache();
		MemoryCacheAware<String, Bitmap> memoryCache = getMemoryCache();
		ImageSize targetSize = new ImageSize(width, height);
		// The memory key includes the size, so width and height must match the ones used when
		// loading, or the bitmap is not found.
		String memoryCacheKey = MemoryCacheUtil.generateKey(uri, targetSize);
		Bitmap bit = memoryCache.get(memoryCacheKey);
		if (bit != null) {
			if (null != bit && !bit.isRecycled()) {
				// Removed from the cache before recycling so no later lookup returns a recycled
				// bitmap.
				memoryCache.remove(memoryCacheKey);
				bit.recycle();
				YLog.i(this, "delete from memory success!");
			}
		}
		// The disc cache is keyed by uri alone, so the file goes whatever size was asked for.
		File imageFile = discCache.get(uri);
		if (imageFile.exists()) {
			imageFile.delete();
			YLog.i(this, "delete from disc success!");
		}
	}
}
