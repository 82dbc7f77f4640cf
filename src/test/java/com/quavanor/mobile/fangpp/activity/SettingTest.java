/*
 * Drives the settings screen under Robolectric against the stub server. The tests check that each
 * row opens its screen and that the login state decides which rows show. They also check that the
 * update row raises an UpdateDialog, that picture quality and watermark choices reach
 * SharedPrefUtil and the server, and that log out clears the stored login. The last test checks
 * that the home screen reminds about unsynced houses once a day, and only while logged in. Screens
 * are built fresh through settings() or home(), so each one reads the preferences as they stand at
 * that moment. The @After hook resets GrayStub's offered update so one test's version cannot reach
 * the next.
 */
package com.quavanor.mobile.fangpp.activity;

import static com.quavanor.mobile.fangpp.activity.Screens.click;
import static com.quavanor.mobile.fangpp.activity.Screens.next;
import static com.quavanor.mobile.fangpp.activity.Screens.nextIntent;
import static com.quavanor.mobile.fangpp.activity.Screens.type;
import static com.quavanor.mobile.fangpp.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavanor.mobile.api.widget.FddDialog;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.StubServerRule;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.mobile.fangpp.widget.UpdateDialog;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.ImageMark;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.ImageMarkType;
import com.quavanor.stub.GrayStub;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screen's rows, the watermark reaching the stub server, picture quality and log out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	/**
	 * Stub server that each test logs in against; the assertions read the watermarks and houses it
	 * has stored.
	 */
	@Rule
	public StubServerRule stub = new StubServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Fetched on each call, so an assertion sees whatever the screens have just written.
	 */
	private SharedPrefUtil prefs() {
		return SharedPrefUtil.getInstance(app);
	}

	/**
	 * setup() runs the activity through creation and resume, so row visibility and labels reflect
	 * the preferences at build time.
	 */
	private ActivitySetting settings() {
		return Robolectric.buildActivity(ActivitySetting.class).setup().get();
	}

	@After
	public void noUpdate() {
		// Puts the offered update back to version 0 with empty texts and no payload, so only
		// updateRowOffersANewerVersion sees a newer version.
		GrayStub.setUpdate(0, "", "", false, new byte[0]);
	}

	@Test
	public void rowsOpenTheirScreens() {
		ActivitySetting setting = settings();
		// With no login stored, the share-and-mark row starts hidden.
		assertEquals(View.GONE, setting.findViewById(R.id.layout_share_and_mark).getVisibility());
		click(setting, R.id.layout_to_login);
		next(setting, ActivityLogin.class);
		click(setting, R.id.layout_img_quality);
		next(setting, ActivityPicQualitySeletor.class);
		click(setting, R.id.layout_camera_correct);
		Intent camera = nextIntent(setting, ActivityCamera.class);
		// The false default makes a missing CAMERACORRECT extra fail the assertion rather than
		// pass it.
		assertTrue(camera.getBooleanExtra(ActivitySetting.CAMERACORRECT, false));
		click(setting, R.id.layout_about_us);
		ActivityAboutus about = next(setting, ActivityAboutus.class);
		assertTrue(Screens.texts(about).contains("房拍拍 V1.0"));
	}

	@Test
	public void rowsOfALoggedInUser() {
		stub.loggedIn(app, "13800002001", "secret1");
		ActivitySetting setting = settings();
		assertEquals("13800002001", ((TextView) setting.findViewById(R.id.tv_account)).getText().toString());
		assertEquals(View.VISIBLE, setting.findViewById(R.id.layout_change_pwd).getVisibility());
		click(setting, R.id.layout_share_setting);
		nextIntent(setting, ActivitySettingShare.class);
		click(setting, R.id.layout_watermark_setting);
		nextIntent(setting, ActivityWaterMark.class);
		// The switch is a toggle: whatever the saved value was, one click must invert both the
		// preference and the icon's selected state.
		boolean remind = prefs().getRemind();
		click(setting, R.id.layout_net_switch);
		assertEquals(!remind, prefs().getRemind());
		assertEquals(!remind, setting.findViewById(R.id.iv_net_switch).isSelected());

		// an agent account has no password to change here
		prefs().setLoginType(ActivityLogin.LOGIN_FDD_AGENT_TYPE);
		// A second screen is built because row visibility is decided when the screen is set up,
		// not when the preference changes.
		assertEquals(View.GONE, settings().findViewById(R.id.layout_change_pwd).getVisibility());
	}

	@Test
	public void updateRowOffersANewerVersion() throws Exception {
		// Version 99 is the newer version on offer; the check runs asynchronously, hence the wait
		// for the dialog.
		GrayStub.setUpdate(99, "房拍拍 V9.9", "新版本", false, new byte[] { 1 });
		ActivitySetting setting = settings();
		click(setting, R.id.layout_update_version);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("房拍拍 V9.9", ((TextView) dialog.findViewById(R.id.tvVersion)).getText().toString());
	}

	@Test
	public void pictureQualityChosenIsSavedAndShown() {
		ActivityController<ActivitySetting> controller = Robolectric.buildActivity(ActivitySetting.class).setup();
		ActivitySetting setting = controller.get();
		click(setting, R.id.layout_img_quality);
		ActivityPicQualitySeletor selector = next(setting, ActivityPicQualitySeletor.class);
		ListView list = (ListView) selector.findViewById(R.id.proptertyList);
		// Clicks the third row (position 2, id 2); the saved quality 0 and the label 普通 show which
		// value that row stands for.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);

		assertTrue(selector.isFinishing());
		assertEquals(0, prefs().getPicQuality());
		// Pausing and resuming makes the settings screen reread the quality it shows.
		controller.pause().resume();
		assertEquals("普通", ((TextView) setting.findViewById(R.id.tv_img_quality)).getText().toString());
	}

	@Test
	public void watermarkOnAndOffReachesTheServer() throws Exception {
		int userId = stub.loggedIn(app, "13800002002", "secret2").getUseriId();
		ActivitySetting setting = settings();
		click(setting, R.id.layout_watermark_setting);
		ActivityWaterMark mark = next(setting, ActivityWaterMark.class);
		type(mark, R.id.watermark_name, "张三");
		type(mark, R.id.watermark_number, "13800002002");
		// Forced off first so the click that follows turns the watermark on, whatever was saved
		// before.
		mark.findViewById(R.id.watermark_show_water).setSelected(false);
		click(mark, R.id.watermark_show_water);
		click(mark, R.id.right_text_button);
		waitFor(mark::isFinishing);

		ImageMark stored = stub.server().watermark(userId);
		// The server content joins name and number with one space.
		assertEquals("张三 13800002002", stored.getContent());
		assertEquals(ImageMarkType.MARK, stored.getImageMarkType());
		assertEquals("张三", prefs().getWaterMarkName());
		assertTrue(prefs().getWaterMareEnabled());

		click(setting, R.id.layout_watermark_setting);
		ActivityWaterMark again = next(setting, ActivityWaterMark.class);
		// Clearing the name and toggling the switch off must send UNMARK, with the content reduced
		// to the number alone.
		type(again, R.id.watermark_name, "");
		click(again, R.id.watermark_show_water);
		click(again, R.id.right_text_button);
		waitFor(again::isFinishing);
		assertEquals(ImageMarkType.UNMARK, stub.server().watermark(userId).getImageMarkType());
		assertEquals("13800002002", stub.server().watermark(userId).getContent());
		assertEquals("", prefs().getWaterMarkName());
	}

	private MainActivity home() {
		return Screens.home(app);
	}

	@Test
	public void logOutClearsTheLoginAndThePcButtonAsksForItAgain() {
		stub.loggedIn(app, "13800002003", "secret3");
		MainActivity main = home();
		click(main, R.id.ibtn_setting);
		ActivitySetting setting = next(main, ActivitySetting.class);
		click(setting, R.id.login_out);
		// rightBtn confirms the log-out dialog; without it nothing is cleared.
		ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();

		assertFalse(prefs().getIsLogined());
		assertNull(prefs().getSessionKey());
		assertEquals(View.VISIBLE, setting.findViewById(R.id.layout_to_login).getVisibility());
		assertEquals(View.GONE, setting.findViewById(R.id.login_out).getVisibility());
		// Once logged out, the PC button must lead to the login screen instead.
		click(main, R.id.ibtn_to_pc);
		nextIntent(main, ActivityLogin.class);
	}

	/**
	 * Counts every FddDialog shown so far in the test, so the totals asserted below are
	 * cumulative, not per home screen.
	 */
	private int reminders() {
		int n = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof FddDialog) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void unsyncedHousesAreRemindedOnceADayWhenLoggedInAndUploaded() throws Exception {
		int userId = stub.loggedIn(app, "13800002004", "secret4").getUseriId();
		home();
		assertEquals(0, reminders()); // nothing unsynced

		HouseEntity house = new HouseEntity();
		house.setHouseName("宝安新秀苑");
		// Inserted only into the local database, so the house counts as not yet uploaded.
		new HouseDb(app).insert(house);
		home();
		assertEquals(1, reminders());
		TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
		assertEquals("您还有1个房源尚未上传，是否现在上传？", text.getText().toString());
		home();
		// Still 1 because the reminder was already shown today.
		assertEquals(1, reminders()); // same day

		// Moving the last reminder back 24 hours lifts the daily limit, so the logged-out case
		// must be what holds the count at 1.
		prefs().setLastRemindTime(System.currentTimeMillis() - 24 * 3600 * 1000L);
		prefs().setLogined(false);
		home();
		assertEquals(1, reminders()); // logged out
		prefs().setLogined(true);
		home();
		assertEquals(2, reminders());
		// Accepting the reminder uploads the house; the wait polls until the server lists it under
		// this user.
		ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
		waitFor(() -> stub.server().houseNames(userId).contains("宝安新秀苑"));
	}
}
