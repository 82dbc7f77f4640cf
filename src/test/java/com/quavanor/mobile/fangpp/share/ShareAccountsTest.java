/*
 * Checks, under Robolectric, that the share-account settings screen binds a Weibo or QQ account,
 * shows the bound name, keeps it when the screen is opened again, and unbinds it. Before each
 * test, setUp marks the user as logged in with the app's own login type, which lets settings lead
 * to the share screen. Each test opens the screen through open(), signs in under a given name, and
 * checks the icon's selected state and the name label. It then reopens the screen to see the
 * binding persist, and clicks again to unbind and see the stored token gone.
 */
package com.quavanor.mobile.fangpp.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.StubServerRule;
import com.quavanor.mobile.fangpp.activity.ActivityLogin;
import com.quavanor.mobile.fangpp.activity.ActivitySetting;
import com.quavanor.mobile.fangpp.activity.ActivitySettingShare;
import com.quavanor.mobile.fangpp.activity.Screens;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.tencent.QqAuthTokenKeeper;
import com.weibo.sina.AccessTokenKeeper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 分享帐号设置：绑定、显示帐号名、解绑 */
@RunWith(RobolectricTestRunner.class)
public class ShareAccountsTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	/**
	 * The application whose shared preferences setUp writes and whose screens open() starts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Written before any screen opens, so settings already sees a logged-in user when open()
		// walks through it.
		SharedPrefUtil prefs = SharedPrefUtil.getInstance(app);
		prefs.setLogined(true);
		prefs.setLoginType(ActivityLogin.LOGIN_FPP_TYPE);
	}

	/** Home → settings → 分享帐号设置, as a logged-in user goes. */
	private ActivitySettingShare open() {
		ActivitySetting setting = Screens.settings(app);
		setting.findViewById(R.id.layout_share_setting).performClick();
		return Screens.next(setting, ActivitySettingShare.class);
	}

	@Test
	public void weiboBoundShowsScreenNameAndUnbinds() throws Exception {
		ActivitySettingShare screen = open();
		screen.findViewById(R.id.layout_weibo).performClick();
		Screens.signInAs("房拍拍微博");
		assertTrue(screen.findViewById(R.id.iv_share_weibo).isSelected());
		TextView name = (TextView) screen.findViewById(R.id.account_sina);
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals("房拍拍微博", name.getText().toString());

		// A fresh screen, not the one that did the binding, so the name must come from stored
		// state rather than the earlier view.
		screen = open();
		name = (TextView) screen.findViewById(R.id.account_sina);
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals("房拍拍微博", name.getText().toString());

		// Binding went through the row and unbinding goes through the icon, so both views are
		// shown to toggle the Weibo binding.
		screen.findViewById(R.id.iv_share_weibo).performClick();
		assertFalse(screen.findViewById(R.id.iv_share_weibo).isSelected());
		// name is the label of the reopened screen, so its hiding must follow the unbind on that
		// same screen.
		assertEquals(View.GONE, name.getVisibility());
		assertFalse(AccessTokenKeeper.readAccessToken(screen).isSessionValid());
	}

	@Test
	public void qqBoundShowsNicknameAndUnbinds() throws Exception {
		ActivitySettingShare screen = open();
		screen.findViewById(R.id.iv_share_qq).performClick();
		Screens.signInAs("12345678");
		assertTrue(screen.findViewById(R.id.iv_share_qq).isSelected());
		TextView bound = (TextView) screen.findViewById(R.id.account_qq);
		// Waits for the nickname instead of asserting it at once, since the QQ label may be filled
		// after sign-in returns.
		Screens.waitFor(() -> "12345678".equals(bound.getText().toString()));
		assertEquals(View.VISIBLE, bound.getVisibility());

		screen = open();
		TextView name = (TextView) screen.findViewById(R.id.account_qq);
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals("12345678", name.getText().toString());

		// Here the order is reversed from Weibo: the icon bound and the row unbinds.
		screen.findViewById(R.id.layout_qq).performClick();
		assertFalse(screen.findViewById(R.id.iv_share_qq).isSelected());
		assertEquals(View.GONE, name.getVisibility());
		assertNull(QqAuthTokenKeeper.getInstance(screen).getAuthToken());
	}
}
