package com.quavanor.mobile.fangpp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.StubServerRule;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.db.ImageDb;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.manager.FddGrayReleaseManager;
import com.quavanor.mobile.fangpp.net.ServerManager;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older house list's direct upload (FppUploadUtil2) to the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MyHouse2Test {

	@Rule
	public StubServerRule stub = new StubServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void logIn() {
		HouseTestSupport.setUp(app);
		FddGrayReleaseManager.getInstance_3(app).initGray();
		ServerManager server = ServerManager.getInstance(app);
		server.getRegisterAuthCode("13900000001");
		server.checkAuthCode("13900000001", stub.server().authCode("13900000001"));
		server.commitRegist("13900000001", "secret");
		FangpaipaiPb login = server.fppLogin("13900000001", "secret");
		SharedPrefUtil prefs = SharedPrefUtil.getInstance(app);
		prefs.setUserId(login.getUseriId());
		prefs.setSessionKey(login.getSessionKey());
		prefs.setLoginType(0);
		prefs.setLogined(true);
		prefs.setRemind(false);
	}

	@After
	public void tearDown() {
		HouseTestSupport.clearDb(app);
	}

	@Test
	public void uploadAllSyncsHouseAndPhotos() throws Exception {
		final int id = HouseTestSupport.saveHouse(app, "a.jpg", "b.jpg");
		ActivityMyHouse2 list = Robolectric.buildActivity(ActivityMyHouse2.class, new Intent(app, ActivityMyHouse2.class)).setup().get();
		list.findViewById(R.id.house_list_bottom_layout).performClick();

		HouseTestSupport.waitFor(() -> new ImageDb(app).findNotSyncedByLocalHouseId(id).isEmpty());
		HouseEntity house = new HouseDb(app).findByLocalHouseId(id);
		assertEquals(1, house.getUploadState());
		assertTrue(house.getFppHouseId() > 0);
		assertTrue(ShadowToast.showedToast("房源名：未命名房源上传成功"));
	}
}
