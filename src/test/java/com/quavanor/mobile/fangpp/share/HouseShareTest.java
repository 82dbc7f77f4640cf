package com.quavanor.mobile.fangpp.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.StubServerRule;
import com.quavanor.mobile.fangpp.activity.ActivityHouseDetail;
import com.quavanor.mobile.fangpp.db.DBHelper;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.db.ImageDb;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.entity.ImageEntity;
import com.quavanor.mobile.fangpp.manager.FddGrayReleaseManager;
import com.quavanor.mobile.fangpp.net.ServerManager;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.openapi.AbsOpenAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Sharing a house that is not uploaded yet from its detail screen: the share uploads it first, then
 * hands the house's short URL from the server to WeChat or Weibo.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseShareTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	private final Application app = RuntimeEnvironment.getApplication();
	private int localId;

	@Before
	public void setUp() throws Exception {
		SocialSteps.forgetStaticClients();
		// DBHelper keeps its first instance (and the database of an earlier test's app) in a static field
		ReflectionHelpers.setStaticField(DBHelper.class, "mDBHelper", null);
		WXAPIFactory.SHARED.clear();
		AbsOpenAPI.SHARED.clear();
		// logged in as an agent, the gray server configured as at the app's start
		FangpaipaiPb login = ServerManager.getInstance(app).fddAgentLogin("agent001", "agent001pw");
		SharedPrefUtil share = SharedPrefUtil.getInstance(app);
		share.setUserId(login.getUseriId());
		share.setSessionKey(login.getSessionKey());
		share.setLoginType(1);
		share.setLogined(true);
		FddGrayReleaseManager.getInstance_3(app).initGray();

		HouseEntity house = new HouseEntity();
		house.setHouseName("南山花园");
		house.setHuxinShi(3);
		house.setPrice(450);
		localId = new HouseDb(app).insert(house);
		Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.rgb(40, 120, 200));
		File f = new File(app.getFilesDir(), "house.jpg");
		try (OutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		new ImageDb(app).insert(new ImageEntity(localId, f.getPath()));
	}

	/** Home, then the detail screen as the house list opens it; both bind the upload service. */
	private ActivityController<ActivityHouseDetail> detail() {
		SocialSteps.home(app);
		Intent intent = new Intent(app, ActivityHouseDetail.class).putExtra(ActivityHouseDetail.INTENT_LOCAL_ID, localId);
		return Robolectric.buildActivity(ActivityHouseDetail.class, intent).setup();
	}

	/** 分享, past the first-time watermark guide, then the chosen target in the share dialog. */
	private void share(ActivityHouseDetail screen, int target) {
		screen.findViewById(R.id.houseShare).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.leftBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(target).performClick();
	}

	/** The short URL the server gave the house when the share uploaded it. */
	private String shortUrl() {
		String url = new HouseDb(app).findByLocalHouseId(localId).getHouseMWeb();
		assertTrue(url, url.startsWith("http://127.0.0.1:" + stub.server().getPort() + "/h/"));
		return url;
	}

	@Test
	public void weChatChatGetsTheHousesUrlAfterItsUpload() throws Exception {
		ActivityController<ActivityHouseDetail> controller = detail();
		share(controller.get(), R.id.share_wx);
		SocialSteps.waitFor(() -> !WXAPIFactory.SHARED.isEmpty());

		SendMessageToWX.Req req = WXAPIFactory.SHARED.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(shortUrl(), req.message.mediaObject.webpageUrl);
		assertEquals("南山花园 3室,450万", req.message.title);
		// WeChat's answer comes back to the screen
		controller.newIntent(shadowOf(controller.get()).getNextStartedActivity());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weiboSignsInThenPostsTheHousesUrl() throws Exception {
		ActivityHouseDetail screen = detail().get();
		share(screen, R.id.share_sina);
		SocialSteps.signInAs("看房的小王");
		SocialSteps.waitFor(() -> !AbsOpenAPI.SHARED.isEmpty());

		WeiboParameters post = AbsOpenAPI.SHARED.get(0);
		assertEquals("南山花园 3室,450万" + shortUrl(), post.get("status"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}
}
