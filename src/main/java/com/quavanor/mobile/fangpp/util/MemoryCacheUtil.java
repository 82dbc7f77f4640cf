/*
 * Process-wide bitmap cache keyed by string. Static helpers create one LruCache on first use,
 * measure it in bytes through sizeOf, and get, put, evict or remove its entries.
 */
package com.quavanor.mobile.fangpp.util;

import java.util.List;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 缩略图的内存缓存, 以图片路径为 key, 最多占可用内存的八分之一.
 */
public class MemoryCacheUtil {

	private static MemoryCacheUtil instance;
	private final LruCache<String, Bitmap> mCache;

	private MemoryCacheUtil() {
		// Size in bytes: with a 256 MB heap limit, the cache holds up to 32 MB of bitmaps before
		// it evicts the least recently used ones.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counts bytes so each entry's size is in the same unit as maxSize.
				return value.getByteCount();
			}
		};
	}

	/** 第一次调用时建好缓存 */
	public static synchronized MemoryCacheUtil getInstance() {
		if (instance == null) {
			instance = new MemoryCacheUtil();
		}
		return instance;
	}

	public static Bitmap getFromLru(String key) {
		return getInstance().mCache.get(key);
	}

	public static void addToLru(String key, Bitmap bitmap) {
		// Null keys and bitmaps are skipped, since LruCache.put rejects nulls.
		if (key != null && bitmap != null) {
			getInstance().mCache.put(key, bitmap);
		}
	}

	/** 清空缓存 */
	public static void clearAll() {
		getInstance().mCache.evictAll();
	}

	/** 去掉这些路径的缓存 */
	public static void clearAll(List<String> keys) {
		for (String key : keys) {
			getInstance().mCache.remove(key);
		}
	}
}
