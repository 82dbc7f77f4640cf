package com.quavanor.mobile.fangpp.photos;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import com.quavanor.mobile.fangpp.model.Bucket;
import com.quavanor.mobile.fangpp.model.Images;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {

	/** 媒体库的照片表：查询原样交给SQLite执行，没有缩略图 */
	public static class MediaProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table images(_id integer primary key, _data text, datetaken integer, bucket_id text)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
					? db.query("images", projection, selection, args, null, null, sort) : null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			db.insert("images", null, values);
			return uri;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A photo's row in the media store */
	public static void addPhoto(Context context, int id, String path, long taken, String bucket) {
		ContentValues v = new ContentValues();
		v.put("_id", id);
		v.put("_data", path);
		v.put("datetaken", taken);
		v.put("bucket_id", bucket);
		context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}

	private List<List<Integer>> ids(List<Bucket> buckets) {
		List<List<Integer>> result = new ArrayList<List<Integer>>();
		for (Bucket b : buckets) {
			List<Integer> ids = new ArrayList<Integer>();
			for (Images img : b.getImages()) {
				ids.add(img.get_id());
			}
			result.add(ids);
		}
		return result;
	}

	@Test
	public void cameraAndAppAlbumsListTheirOwnFoldersByBucketNewestFirst() {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		Context context = RuntimeEnvironment.getApplication();
		addPhoto(context, 1, "/sdcard/DCIM/Camera/a.jpg", 1000, "camera");
		addPhoto(context, 2, "/sdcard/DCIM/Camera/b.jpg", 3000, "camera");
		addPhoto(context, 3, "/sdcard/DCIM/Screenshots/c.jpg", 2000, "shots");
		addPhoto(context, 4, "/sdcard/Pictures/FANGPP/IMG_1.jpg", 4000, "fangpp");
		addPhoto(context, 5, "/sdcard/Download/d.jpg", 5000, "download");

		assertEquals("[[2, 1], [3]]",
				ids(ImageManager.loadAllBucketList(context, "DCIM")).toString());
		assertEquals("[[4]]", ids(ImageManager.loadAllBucketList(context, "fangpp")).toString());
	}
}
