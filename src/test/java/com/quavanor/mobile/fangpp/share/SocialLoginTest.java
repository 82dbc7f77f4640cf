/*
 * Drives QQ and Weibo login from the settings screen against a stub server. Each login test checks
 * the stored login type and account, and that the server maps the saved session key to the
 * provider's id with a "QQ:" or "SINA_WEIBO:" prefix. The Weibo test then logs out through the
 * confirmation dialog and expects the login flag and its token cleared. The last test plants a
 * logged-in Weibo state with an already expired token and expects opening home to clear both.
 */
package com.quavanor.mobile.fangpp.share;

import static com.quavanor.mobile.fangpp.activity.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.widget.TextView;

import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.StubServerRule;
import com.quavanor.mobile.fangpp.activity.ActivityLogin;
import com.quavanor.mobile.fangpp.activity.ActivitySetting;
import com.quavanor.mobile.fangpp.activity.Screens;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.QqAuthTokenKeeper;
import com.weibo.sina.AccessTokenKeeper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** QQ and Weibo login from the settings screen, the start-up check of their tokens, and log out. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

	/**
	 * Gives each test a stub server whose sessionUser lookup the tests use to see who the server
	 * thinks is logged in.
	 */
	@Rule
	public StubServerRule stub = new StubServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	private SharedPrefUtil prefs() {
		return SharedPrefUtil.getInstance(app);
	}

	/** Settings → 登录, as a user who is not logged in goes. */
	private ActivityLogin loginScreen() {
		ActivitySetting setting = Screens.settings(app);
		// Login is reached through this entry in settings, so the tests start from a state where
		// the user is not logged in.
		setting.findViewById(R.id.layout_to_login).performClick();
		return next(setting, ActivityLogin.class);
	}

	@Test
	public void qqLoginEndsLoggedInAtTheServer() throws Exception {
		ActivityLogin login = loginScreen();
		login.findViewById(R.id.login_qq).performClick();
		Screens.signInAs("20160101");
		// Login finishes asynchronously, so the checks wait until the login screen is finishing.
		Screens.waitFor(login::isFinishing);

		assertEquals(ActivityLogin.LOGIN_QQ_TYPE, prefs().getLoginType());
		assertEquals("20160101", prefs().getLoginAccount());
		String openId = QqAuthTokenKeeper.getInstance(app).getOpenId();
		// The server side must hold a session for the key the app saved, owned by the QQ openId
		// the app kept.
		assertEquals("QQ:" + openId, stub.server().sessionUser(prefs().getSessionKey()));
	}

	@Test
	public void weiboLoginEndsLoggedInAtTheServerAndLogOutClearsItsToken() throws Exception {
		ActivityLogin login = loginScreen();
		login.findViewById(R.id.login_sina_weibo).performClick();
		Screens.signInAs("看房的小王");
		Screens.waitFor(login::isFinishing);

		assertEquals(ActivityLogin.LOGIN_WEIBO_TYPE, prefs().getLoginType());
		Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(app);
		assertEquals("SINA_WEIBO:" + token.getUid(), stub.server().sessionUser(prefs().getSessionKey()));
		ActivitySetting setting = Screens.settings(app);
		assertEquals("看房的小王", ((TextView) setting.findViewById(R.id.tv_account)).getText().toString());

		setting.findViewById(R.id.login_out).performClick();
		// Logging out needs the confirming button of the dialog the click opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
		assertFalse(prefs().getIsLogined());
		assertEquals("", AccessTokenKeeper.readAccessToken(app).getToken());
	}

	@Test
	public void expiredWeiboTokenIsClearedAtStart() {
		prefs().setLogined(true);
		prefs().setLoginType(ActivityLogin.LOGIN_WEIBO_TYPE);
		Oauth2AccessToken expired = new Oauth2AccessToken();
		expired.setUid("1000000001");
		expired.setToken("2.00expired");
		// Expiry one second in the past, so the token is already invalid when home starts and
		// checks it.
		expired.setExpiresTime(System.currentTimeMillis() - 1000);
		AccessTokenKeeper.writeAccessToken(app, expired);

		Screens.home(app);
		assertFalse(prefs().getIsLogined());
		assertEquals("", AccessTokenKeeper.readAccessToken(app).getToken());
	}
}
