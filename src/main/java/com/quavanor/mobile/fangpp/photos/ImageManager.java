/*
 * Queries the external image store for photos whose path contains a folder named key and groups
 * them into Bucket objects by bucket id, newest photo first. loadThumbnails runs first and builds
 * a map from image id to thumbnail; loadAllBucketList looks each row up in it to attach a
 * thumbnail or null. Both cursors are closed in finally blocks, even when reading a row throws.
 */
package com.quavanor.mobile.fangpp.photos;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.fangpp.model.Bucket;
import com.quavanor.mobile.fangpp.model.Images;
import com.quavanor.mobile.fangpp.model.Thumbnails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从系统媒体库读取照片，按相册（文件夹）分组
 */
@SuppressWarnings("deprecation")
public class ImageManager {

	/** 最近一次加载的相册列表 */
	public static List<Bucket> bucketList = new ArrayList<Bucket>();

	/**
	 * 读取路径中含有名为key的文件夹的照片，按相册分组，新拍的在前。
	 * key为"DCIM"时是相机拍的照片，为"fangpp"时是应用自己的Pictures/FANGPP（文件夹名不分大小写）。
	 * 读不到媒体库时返回空列表。
	 */
	public static List<Bucket> loadAllBucketList(Context context, String key) {
		ContentResolver cr = context.getContentResolver();
		Map<Integer, Thumbnails> thumbnails = loadThumbnails(cr);
		// LinkedHashMap keeps buckets in the order their first photo appears; with the
		// date-descending sort, the album holding the newest photo comes first.
		Map<String, Bucket> buckets = new LinkedHashMap<String, Bucket>();
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.BUCKET_ID };
		// The like pattern needs a slash on both sides, so key must be a whole folder name: with
		// key DCIM, .../DCIM/Camera/a.jpg matches but .../MyDCIM/a.jpg does not. SQLite's like
		// ignores ASCII case, so fangpp also matches FANGPP.
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Images.Media.DATA + " like ?", new String[] { "%/" + key + "/%" },
				MediaStore.Images.Media.DATE_TAKEN + " desc");
		// query can return null; the method then returns an empty list.
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					Images img = new Images();
					// Column indexes follow the projection order: 0 _ID, 1 DATA, 2 DATE_TAKEN, 3
					// BUCKET_ID.
					img.set_id(cursor.getInt(0));
					img.set_data(cursor.getString(1));
					img.setDatetaken(cursor.getLong(2));
					img.setThumbnails(thumbnails.get(img.get_id()));
					String bucketId = cursor.getString(3);
					Bucket bucket = buckets.get(bucketId);
					if (bucket == null) {
						bucket = new Bucket();
						buckets.put(bucketId, bucket);
					}
					bucket.getImages().add(img);
				}
			} finally {
				cursor.close();
			}
		}
		YLog.i("ImageManager", "key=" + key + " buckets=" + buckets.size());
		// Copies the map's values into a new list, keeping bucket order.
		return new ArrayList<Bucket>(buckets.values());
	}

	/**
	 * 媒体库已生成的缩略图，按照片_id索引
	 */
	private static Map<Integer, Thumbnails> loadThumbnails(ContentResolver cr) {
		Map<Integer, Thumbnails> map = new HashMap<Integer, Thumbnails>();
		Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Thumbnails.IMAGE_ID,
						MediaStore.Images.Thumbnails.DATA }, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// If the store has several thumbnail rows for one image id, the last row read
					// replaces the earlier ones.
					map.put(cursor.getInt(0), new Thumbnails(cursor.getString(1)));
				}
			} finally {
				cursor.close();
			}
		}
		return map;
	}
}
