package com.quavanor.mobile.fangpp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.quavanor.mobile.fangpp.StubServerRule;
import com.quavanor.mobile.fangpp.db.DBHelper;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.db.ImageDb;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.entity.ImageEntity;
import com.quavanor.mobile.fangpp.manager.FddGrayReleaseManager;
import com.quavanor.mobile.fangpp.net.ServerManager;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The direct sync of one house (the house detail's and the sync reminder's path): the house, then its photo's file,
 * then the photo list, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class FppUploadUtil2Test {

	@Rule
	public StubServerRule stub = new StubServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void houseAndItsPhotoSyncedAndReported() throws Exception {
		ReflectionHelpers.setStaticField(DBHelper.class, "mDBHelper", null);
		FangpaipaiPb login = ServerManager.getInstance(app).fddAgentLogin("agent002", "agent002pw");
		SharedPrefUtil share = SharedPrefUtil.getInstance(app);
		share.setUserId(login.getUseriId());
		share.setSessionKey(login.getSessionKey());
		share.setLoginType(1);
		FddGrayReleaseManager.getInstance_3(app).initGray();
		HouseEntity house = new HouseEntity();
		house.setHouseName("前海公馆 2房");
		house.setFppHouseId(0);
		house.setWebHouseId(0);
		int id = new HouseDb(app).insert(house);
		File photo = new File(app.getFilesDir(), "photo.jpg");
		try (OutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		new ImageDb(app).insert(new ImageEntity(id, photo.getPath()));

		List<Integer> rates = new ArrayList<>();
		FppUploadUtil2 util = new FppUploadUtil2(app, id, -1);
		util.setHouseEntity(new HouseDb(app).findByLocalHouseId(id));
		util.setHandler(new Handler(Looper.getMainLooper()));
		util.setUpdateUiListener((localHouseId, position, rate, syncSuccess) -> rates.add(rate));
		util.toSyncData();
		long end = System.currentTimeMillis() + 20000;
		while (rates.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}

		assertEquals(100, (int) rates.get(0));
		HouseEntity synced = new HouseDb(app).findByLocalHouseId(id);
		assertEquals(1, synced.getUploadState());
		ImageEntity img = new ImageDb(app).findAllByLocalHouseId(id).get(0);
		assertEquals(1, img.getIsSynced());
		assertTrue(img.getFppImageId() > 0);
		// the house's page on the server shows its name and the uploaded photo, served at its URL
		String page;
		try (InputStream in = new URL(synced.getHouseMWeb()).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(page.contains("前海公馆 2房") && page.contains(img.getSyncedUrl()));
		try (InputStream in = new URL(img.getSyncedUrl()).openStream()) {
			assertEquals(0xFF, in.read());
		}
	}
}
