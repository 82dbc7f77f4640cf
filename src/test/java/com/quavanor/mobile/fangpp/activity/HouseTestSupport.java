package com.quavanor.mobile.fangpp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.db.CityDb;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.db.ImageDb;
import com.quavanor.mobile.fangpp.db.UploadHistoryDBManager;
import com.quavanor.mobile.fangpp.service.UploadService;
import com.quavanor.mobile.fangpp.util.HouseUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** What the house screens' tests share: empty tables, the upload service bound, houses with photos. */
class HouseTestSupport {

	/** Binds UploadService; the tables start empty. */
	static void setUp(Application app) {
		clearDb(app);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
				Robolectric.setupService(UploadService.class).onBind(null));
	}

	/** The database helper outlives a test, so each test empties the tables before and after. */
	static void clearDb(Application app) {
		new HouseDb(app).clearAllData();
		new ImageDb(app).clearAllData();
		new UploadHistoryDBManager(app).clearAllData();
		new CityDb(app).clearAllData();
	}

	/** Saves a house with photos the way the camera and the picker do; returns its local id. */
	static int saveHouse(Application app, String... photoNames) throws Exception {
		ArrayList<String> paths = new ArrayList<String>();
		for (String name : photoNames) {
			paths.add(photo(app, name));
		}
		HouseUtils.saveHouseData(paths, app);
		return new HouseDb(app).findAll2().get(0).getLocalId();
	}

	/** A small JPEG picture in the app's files. */
	static String photo(Application app, String name) throws Exception {
		File file = new File(app.getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getPath();
	}

	/** MainActivity's house-list button, then the list it opens. */
	static ActivityController<ActivityMyHouseX> openListFromMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ibtn_to_fy).performClick();
		ActivityController<ActivityMyHouseX> list = Robolectric.buildActivity(ActivityMyHouseX.class,
				next(main, ActivityMyHouseX.class)).setup();
		ShadowLooper.idleMainLooper();
		return list;
	}

	/** The house list's first row tapped: the detail screen with the extra the list puts. */
	static ActivityHouseDetail openDetailFromList(int houseId) {
		ActivityMyHouseX list = openListFromMain().get();
		((ListView) list.findViewById(R.id.house_list_view)).performItemClick(null, 0, 0);
		Intent intent = next(list, ActivityHouseDetail.class);
		assertEquals(houseId, intent.getIntExtra(ActivityHouseDetail.INTENT_LOCAL_ID, -1));
		return Robolectric.buildActivity(ActivityHouseDetail.class, intent).setup().get();
	}

	/** Runs the main looper until the condition holds (a server reply comes back from its thread). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The screen the activity started last, checked to be of the given class. */
	static Intent next(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
