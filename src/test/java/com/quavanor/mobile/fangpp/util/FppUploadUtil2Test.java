package com.quavanor.mobile.fangpp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.quavanor.mobile.fangpp.StubServerRule;
import com.quavanor.mobile.fangpp.activity.Screens;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.db.ImageDb;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.entity.ImageEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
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
		stub.agentLoggedIn(app, "agent002", "agent002pw");
		int id = Screens.newHouse(app, "前海公馆 2房", 1);

		List<Integer> rates = new ArrayList<>();
		FppUploadUtil2 util = new FppUploadUtil2(app, id, -1);
		util.setHouseEntity(new HouseDb(app).findByLocalHouseId(id));
		util.setHandler(new Handler(Looper.getMainLooper()));
		util.setUpdateUiListener((localHouseId, position, rate, syncSuccess) -> rates.add(rate));
		util.toSyncData();
		Screens.waitFor(() -> !rates.isEmpty());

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
