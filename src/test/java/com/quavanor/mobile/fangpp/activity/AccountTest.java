/*
 * Drives the account screens end to end under Robolectric against the per-test stub server from
 * StubServerRule. Each test seeds the server through the rule (register or loggedIn), builds a
 * screen, types and clicks through the Screens helpers, then waits until the screen finishes or a
 * toast appears. Outcomes are checked in three places: the activity's result code and intent, the
 * login state kept in SharedPrefUtil, and, after a password change, a direct fppLogin with the new
 * password. Child screens started for result are built from the recorded intent, and their result
 * is handed back to the login screen with receiveResult.
 */
package com.quavanor.mobile.fangpp.activity;

import static com.quavanor.mobile.fangpp.activity.Screens.click;
import static com.quavanor.mobile.fangpp.activity.Screens.next;
import static com.quavanor.mobile.fangpp.activity.Screens.nextIntent;
import static com.quavanor.mobile.fangpp.activity.Screens.type;
import static com.quavanor.mobile.fangpp.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.StubServerRule;
import com.quavanor.mobile.fangpp.net.ServerManager;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Log in, agent log in, register, forgotten password and change password through the screens,
 * against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Before each test the rule drops the app's static singletons, starts an empty stub server and
	 * points the app at it, so accounts registered in one test do not carry over to the next.
	 */
	@Rule
	public StubServerRule stub = new StubServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Login state written by the screens and by the rule's keep; it is read fresh in each
	 * assertion.
	 */
	private SharedPrefUtil prefs() {
		return SharedPrefUtil.getInstance(app);
	}

	/**
	 * setup() takes the activity through create, start and resume, so its views and click
	 * listeners exist before the test types into them.
	 */
	private ActivityLogin loginScreen() {
		return Robolectric.buildActivity(ActivityLogin.class).setup().get();
	}

	@Test
	public void phoneLoginStoresTheSessionAndReturnsOk() throws Exception {
		// The account is created at the server beforehand, so only the screen's login request is
		// under test.
		stub.register(app, "13800001001", "secret1");
		ActivityLogin login = loginScreen();
		type(login, R.id.et_login_number, "13800001001");
		type(login, R.id.et_login_pwd, "secret1");
		click(login, R.id.btn_login);
		// Login runs off the main thread; the test blocks until the screen finishes on the reply.
		waitFor(login::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(prefs().getIsLogined());
		assertEquals(ActivityLogin.LOGIN_FPP_TYPE, prefs().getLoginType());
		assertEquals("13800001001", prefs().getLoginAccount());
		// A positive user id and a non-empty session key show that the server's reply was stored,
		// not just the logged-in flag.
		assertTrue(prefs().getUserId() > 0);
		assertFalse(prefs().getSessionKey().isEmpty());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		stub.register(app, "13800001002", "secret2");
		ActivityLogin login = loginScreen();
		type(login, R.id.et_login_number, "13800001002");
		type(login, R.id.et_login_pwd, "wrong1");
		click(login, R.id.btn_login);
		// A failed login shows up as a toast with the server's message, so the test waits for any
		// toast and then compares its text.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// On refusal the screen stays open and nothing is marked as logged in.
		assertFalse(login.isFinishing());
		assertFalse(prefs().getIsLogined());
	}

	@Test
	public void agentLoginFinishesTheLoginScreen() throws Exception {
		ActivityLogin login = loginScreen();
		click(login, R.id.login_realtor);
		// The agent screen is opened for result; the request code is how the login screen
		// recognises its reply.
		IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(ActivityLogin.REQUEST_TO_REALTOR_LOGIN, started.requestCode);
		// Built from the recorded intent, so it receives the same extras the login screen sent.
		ActivityLoginFddReator agent = Robolectric.buildActivity(ActivityLoginFddReator.class, started.intent).setup().get();
		type(agent, R.id.et_realtor_account, "agent001");
		type(agent, R.id.et_realtor_pwd, "agent001pw");
		click(agent, R.id.btn_realtor_login);
		waitFor(agent::isFinishing);

		assertEquals(ActivityLogin.LOGIN_FDD_AGENT_TYPE, prefs().getLoginType());
		assertEquals("agent001", prefs().getLoginAccount());
		// Robolectric does not pass results between activities, so the agent screen's result goes
		// back by hand; the login screen must then finish with RESULT_OK too.
		shadowOf(login).receiveResult(started.intent, shadowOf(agent).getResultCode(), shadowOf(agent).getResultIntent());
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	/** Opens ActivityRegister from the login screen and sends the auth code for the phone. */
	private ActivityRegister registerScreenWithCodeSent(ActivityLogin login, String phone) throws Exception {
		click(login, R.id.to_register);
		IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(ActivityLogin.REQUEST_TO_FPPREGISTER, started.requestCode);
		ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class, started.intent).setup().get();
		type(register, R.id.register_number, phone);
		click(register, R.id.btn_first_next);
		ViewFlipper flipper = (ViewFlipper) register.findViewById(R.id.view_fliper);
		// Child 1 of the flipper is the code page; the screen moves there only after the phone is
		// accepted and a code is sent.
		waitFor(() -> flipper.getDisplayedChild() == 1);
		return register;
	}

	@Test
	public void registerWithResentCodeLogsInAndReturnsRegisterStatus() throws Exception {
		ActivityLogin login = loginScreen();
		ActivityRegister register = registerScreenWithCodeSent(login, "13800001003");
		Button resend = (Button) register.findViewById(R.id.register_resend_authcode);
		// Right after sending, the resend button is disabled and shows the 120-second countdown
		// label.
		assertFalse(resend.isEnabled());
		assertEquals("120秒后可重获验证码", resend.getText().toString());

		// the countdown runs out, the code is sent again and the page stays
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		// The main looper was idled one second past the 120-second countdown, so the button is
		// enabled again without any real waiting.
		assertTrue(resend.isEnabled());
		resend.performClick();
		// Clicking resend disables the button again once the new code has been requested.
		waitFor(() -> !resend.isEnabled());
		ViewFlipper flipper = (ViewFlipper) register.findViewById(R.id.view_fliper);
		assertEquals(1, flipper.getDisplayedChild());

		// Read after the resend, so this is the code the server holds last for the phone.
		type(register, R.id.register_authcode, stub.server().authCode("13800001003"));
		click(register, R.id.btn_second_next);
		waitFor(() -> flipper.getDisplayedChild() == 2);
		type(register, R.id.register_pwd, "secret3");
		click(register, R.id.btn_third_next);
		waitFor(register::isFinishing);

		Intent result = shadowOf(register).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		// REGISTER_STATUS true tells the login screen that the new user is registered and already
		// logged in.
		assertTrue(result.getBooleanExtra(ActivityRegister.REGISTER_STATUS, false));
		assertTrue(prefs().getIsLogined());
		assertEquals("13800001003", prefs().getLoginAccount());
		// The result goes back with the intent the register screen was started with; the login
		// screen then finishes.
		shadowOf(login).receiveResult(register.getIntent(), Activity.RESULT_OK, result);
		assertTrue(login.isFinishing());
	}

	@Test
	public void registeredPhoneIsRefused() throws Exception {
		stub.register(app, "13800001004", "secret4");
		ActivityLogin login = loginScreen();
		click(login, R.id.to_register);
		ActivityRegister register = next(login, ActivityRegister.class);
		type(register, R.id.register_number, "13800001004");
		click(register, R.id.btn_first_next);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		// The refusal keeps the flipper on the phone page (child 0).
		assertEquals(0, ((ViewFlipper) register.findViewById(R.id.view_fliper)).getDisplayedChild());
	}

	@Test
	public void wrongAuthCodeStaysOnTheCodePage() throws Exception {
		ActivityRegister register = registerScreenWithCodeSent(loginScreen(), "13800001005");
		String code = stub.server().authCode("13800001005");
		// Always differs from the real code: 111111 when the server's code is 000000, otherwise
		// 000000.
		type(register, R.id.register_authcode, code.equals("000000") ? "111111" : "000000");
		click(register, R.id.btn_second_next);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// A wrong code keeps the flipper on the code page.
		assertEquals(1, ((ViewFlipper) register.findViewById(R.id.view_fliper)).getDisplayedChild());
	}

	@Test
	public void forgottenPasswordIsResetAndLogsInToMain() throws Exception {
		stub.register(app, "13800001006", "oldpwd6");
		ActivityLogin login = loginScreen();
		click(login, R.id.to_forget_pwd);
		IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(ActivityLogin.REQUEST_TO_FORGET_PWD, started.requestCode);
		ActivityForgetPwd forget = Robolectric.buildActivity(ActivityForgetPwd.class, started.intent).setup().get();
		ViewFlipper flipper = (ViewFlipper) forget.findViewById(R.id.view_fliper);
		type(forget, R.id.register_number, "13800001006");
		click(forget, R.id.btn_first_next);
		waitFor(() -> flipper.getDisplayedChild() == 1);
		type(forget, R.id.register_authcode, stub.server().authCode("13800001006"));
		click(forget, R.id.btn_second_next);
		waitFor(() -> flipper.getDisplayedChild() == 2);
		type(forget, R.id.register_pwd, "newpwd6");
		click(forget, R.id.btn_third_next);
		waitFor(forget::isFinishing);

		// After a reset the user is logged in and sent on to MainActivity instead of back to the
		// login screen.
		nextIntent(forget, MainActivity.class);
		assertTrue(prefs().getIsLogined());
		// The new password is proven at the server with a direct login; 00000 is the success code
		// the rule's own post also expects.
		assertEquals("00000", ServerManager.getInstance(app).fppLogin("13800001006", "newpwd6").getResponseStatus().getCode());
	}

	/** Settings' change-password row (shown for login type 0) opens ActivityChangePwd. */
	private ActivityChangePwd changePwdScreen() {
		// Settings shows this row only for a logged-in phone user, so callers log in with
		// stub.loggedIn first.
		ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
		click(setting, R.id.layout_change_pwd);
		return next(setting, ActivityChangePwd.class);
	}

	@Test
	public void changePasswordFromSettings() throws Exception {
		// loggedIn registers the phone and also writes the login into preferences, which settings
		// reads.
		stub.loggedIn(app, "13800001007", "oldpwd7");
		ActivityChangePwd change = changePwdScreen();
		type(change, R.id.changepwd_origen_pwd, "oldpwd7");
		type(change, R.id.changepwd_new_pwd, "newpwd7");
		click(change, R.id.btn_commit);
		waitFor(change::isFinishing);

		// The success toast is shown while the screen finishes.
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("00000", ServerManager.getInstance(app).fppLogin("13800001007", "newpwd7").getResponseStatus().getCode());
	}

	@Test
	public void wrongOldPasswordShowsTheServersMessage() throws Exception {
		stub.loggedIn(app, "13800001008", "oldpwd8");
		ActivityChangePwd change = changePwdScreen();
		type(change, R.id.changepwd_origen_pwd, "notmine8");
		type(change, R.id.changepwd_new_pwd, "newpwd8");
		click(change, R.id.btn_commit);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		// A refused change keeps the screen open.
		assertFalse(change.isFinishing());
	}
}
