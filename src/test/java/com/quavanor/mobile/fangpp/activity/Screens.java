package com.quavanor.mobile.fangpp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.db.ImageDb;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.entity.ImageEntity;
import com.quavanor.mobile.fangpp.service.UploadService;
import com.quavanor.mobile.fangpp.util.HouseUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Steps the screen tests share: the upload service bound as the host binds it, the screens a user walks to, the
 * screen a click started, typing and clicking, the QQ/Weibo stand-ins' sign-in dialog, houses with photos, the
 * device's media store, and waiting for the screens' background work.
 */
public final class Screens {

	private Screens() {
	}

	/** Runs the main looper until done, at most 30 s (the screens' AsyncTasks and uploads run on real threads). */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent the screen started last, checked to be for the given class. */
	public static Intent nextIntent(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The activity the screen started last, created with the intent it was given. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, nextIntent(from, cls)).setup().get();
	}

	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/** Every text the screen shows, one a line (a picture's content description in brackets). */
	public static String texts(Activity screen) {
		StringBuilder all = new StringBuilder();
		addTexts(screen.getWindow().getDecorView(), all);
		return all.toString();
	}

	private static void addTexts(View view, StringBuilder all) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			all.append(((TextView) view).getText()).append('\n');
		} else if (view.getContentDescription() != null) {
			all.append('(').append(view.getContentDescription()).append(")\n");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				addTexts(((ViewGroup) view).getChildAt(i), all);
			}
		}
	}

	/** The real UploadService, handed by the host to every screen that binds it. */
	public static ServiceController<UploadService> bindUploadService(Application app) {
		Intent bind = new Intent(app, UploadService.class);
		ServiceController<UploadService> upload = Robolectric.buildService(UploadService.class, bind).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
				upload.get().onBind(bind));
		return upload;
	}

	/** The home screen as ActivityWelcome opens it, with the upload service it binds. */
	public static MainActivity home(Application app) {
		bindUploadService(app);
		Intent intent = new Intent(app, MainActivity.class).putExtra("is_from_welcome", true);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Home → 设置. */
	public static ActivitySetting settings(Application app) {
		MainActivity home = home(app);
		click(home, R.id.ibtn_setting);
		return next(home, ActivitySetting.class);
	}

	/** Home, then the house's detail screen as the house list opens it; both bind the upload service. */
	public static ActivityController<ActivityHouseDetail> houseDetail(Application app, int localId) {
		home(app);
		Intent intent = new Intent(app, ActivityHouseDetail.class).putExtra(ActivityHouseDetail.INTENT_LOCAL_ID, localId);
		return Robolectric.buildActivity(ActivityHouseDetail.class, intent).setup();
	}

	/** MainActivity's house-list button, then the list it opens (the upload service bound by the test). */
	public static ActivityController<ActivityMyHouseX> openListFromMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.ibtn_to_fy);
		ActivityController<ActivityMyHouseX> list = Robolectric.buildActivity(ActivityMyHouseX.class,
				nextIntent(main, ActivityMyHouseX.class)).setup();
		idle();
		return list;
	}

	/** The house list's first row tapped: the detail screen with the extra the list puts. */
	public static ActivityHouseDetail openDetailFromList(int houseId) {
		ActivityMyHouseX list = openListFromMain().get();
		((ListView) list.findViewById(R.id.house_list_view)).performItemClick(null, 0, 0);
		Intent intent = nextIntent(list, ActivityHouseDetail.class);
		assertEquals(houseId, intent.getIntExtra(ActivityHouseDetail.INTENT_LOCAL_ID, -1));
		return Robolectric.buildActivity(ActivityHouseDetail.class, intent).setup().get();
	}

	/** Waits for the QQ/Weibo stand-ins' sign-in dialog, types the account into it and presses 登录. */
	public static void signInAs(String account) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof EditText);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(account);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Saves a house with photos the way the camera and the picker do (default name); returns its local id. */
	public static int saveHouse(Application app, String... photoNames) throws Exception {
		ArrayList<String> paths = new ArrayList<String>();
		for (String name : photoNames) {
			paths.add(photo(new File(app.getFilesDir(), name)));
		}
		HouseUtils.saveHouseData(paths, app);
		return new HouseDb(app).findAll2().get(0).getLocalId();
	}

	/** A named house in HouseDb with photos in ImageDb, not uploaded yet; returns its local id. */
	public static int newHouse(Application app, String name, int photos) throws Exception {
		HouseEntity house = new HouseEntity();
		house.setHouseName(name);
		house.setFppHouseId(0);
		house.setWebHouseId(0);
		int id = new HouseDb(app).insert(house);
		for (int i = 0; i < photos; i++) {
			new ImageDb(app).insert(new ImageEntity(id, photo(new File(app.getFilesDir(), "house" + id + "_" + i + ".jpg"))));
		}
		return id;
	}

	/** A small JPEG picture written to the file (its folder made); returns its path. */
	public static String photo(File file) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}

	/** The pager's first page's photo list, once the loader thread has delivered its album */
	public static ListView albumList(Activity a) throws Exception {
		final ListView lv = (ListView) ((ViewPager) a.findViewById(R.id.view_pager)).getChildAt(0).findViewById(R.id.lv);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		return lv;
	}

	/** Taps the photo in column col of the list's row */
	public static void tap(ListView lv, int row, int col) {
		idle();
		lv.getChildAt(row - lv.getFirstVisiblePosition()).findViewById(R.id.album_layout_1 + col).performClick();
	}

	/** Mounts the device's storage and registers the media store */
	public static void mediaStore() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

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
}
