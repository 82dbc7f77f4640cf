/*
 * Tests ActivityMyHouse2's bottom upload button against the stub server that StubServerRule
 * provides. The @Before method binds the real UploadService, signs in an account with the stub,
 * and calls setRemind(false) on the shared preferences before any screen opens. The first test
 * waits until none of the house's photos is still unsynced, then checks the stored upload state,
 * the server house id and the success toast. The second test overwrites one photo with bytes that
 * are not a picture, then expects no success toast for that house.
 */
package com.quavanor.mobile.fangpp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.StubServerRule;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.db.ImageDb;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/** The older house list's direct upload (FppUploadUtil2) to the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MyHouse2Test {

	@Rule
	public StubServerRule stub = new StubServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void logIn() {
		Screens.bindUploadService(app);
		stub.loggedIn(app, "13900000001", "secret");
		SharedPrefUtil.getInstance(app).setRemind(false);
	}

	@Test
	public void uploadAllSyncsHouseAndPhotos() throws Exception {
		final int id = Screens.saveHouse(app, "a.jpg", "b.jpg");
		ActivityMyHouse2 list = Robolectric.buildActivity(ActivityMyHouse2.class, new Intent(app, ActivityMyHouse2.class)).setup().get();
		list.findViewById(R.id.house_list_bottom_layout).performClick();

		// Upload success is judged from ImageDb: the wait ends once no photo of the house is left
		// unsynced.
		Screens.waitFor(() -> new ImageDb(app).findNotSyncedByLocalHouseId(id).isEmpty());
		HouseEntity house = new HouseDb(app).findByLocalHouseId(id);
		assertEquals(1, house.getUploadState());
		assertTrue(house.getFppHouseId() > 0);
		assertTrue(ShadowToast.showedToast("房源名：未命名房源上传成功"));
	}

	@Test
	public void aPhotoThatCannotBeReadFailsTheUpload() throws Exception {
		int id = Screens.saveHouse(app, "a.jpg", "b.jpg");
		// Index 1 is the second of the two photos; it is overwritten with plain text, so it no
		// longer decodes as an image.
		try (FileOutputStream out = new FileOutputStream(new ImageDb(app).findNotSyncedByLocalHouseId(id).get(1).getLocalUrl())) {
			out.write("not a picture".getBytes("UTF-8"));
		}
		ActivityMyHouse2 list = Robolectric.buildActivity(ActivityMyHouse2.class, new Intent(app, ActivityMyHouse2.class)).setup().get();
		list.findViewById(R.id.house_list_bottom_layout).performClick();

		// Either toast ends the wait, so a wrong success is caught at once instead of running out
		// the 30 s timeout; the next line then requires that it was not success.
		Screens.waitFor(() -> ShadowToast.showedToast("房源名：未命名房源上传失败")
				|| ShadowToast.showedToast("房源名：未命名房源上传成功"));
		assertFalse(ShadowToast.showedToast("房源名：未命名房源上传成功"));
	}
}
