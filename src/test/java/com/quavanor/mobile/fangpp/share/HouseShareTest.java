package com.quavanor.mobile.fangpp.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.StubServerRule;
import com.quavanor.mobile.fangpp.activity.ActivityHouseDetail;
import com.quavanor.mobile.fangpp.activity.Screens;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.db.ImageDb;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.openapi.AbsOpenAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
		stub.agentLoggedIn(app, "agent001", "agent001pw");
		localId = Screens.newHouse(app, "南山花园", 1);
		HouseEntity house = new HouseDb(app).findByLocalHouseId(localId);
		house.setHuxinShi(3);
		house.setPrice(450);
		new HouseDb(app).updateByLocalHouseId(house, localId);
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
		ActivityController<ActivityHouseDetail> controller = Screens.houseDetail(app, localId);
		share(controller.get(), R.id.share_wx);
		Screens.waitFor(() -> !WXAPIFactory.SHARED.isEmpty());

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
		ActivityHouseDetail screen = Screens.houseDetail(app, localId).get();
		share(screen, R.id.share_sina);
		Screens.signInAs("看房的小王");
		Screens.waitFor(() -> !AbsOpenAPI.SHARED.isEmpty());

		WeiboParameters post = AbsOpenAPI.SHARED.get(0);
		assertEquals("南山花园 3室,450万" + shortUrl(), post.get("status"));
		// the photo as the server keeps it
		String photo = new ImageDb(app).findAllByLocalHouseId(localId).get(0).getSyncedUrl();
		assertTrue(photo, photo.startsWith("http://127.0.0.1:" + stub.server().getPort() + "/"));
		assertEquals(photo, post.get("url"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}
}
