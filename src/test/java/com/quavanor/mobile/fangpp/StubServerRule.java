package com.quavanor.mobile.fangpp;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.AsyncTask;

import com.quavanor.mobile.fangpp.activity.ActivityHouseDetail;
import com.quavanor.mobile.fangpp.activity.ActivityLogin;
import com.quavanor.mobile.fangpp.activity.ActivitySettingShare;
import com.quavanor.mobile.fangpp.db.DBHelper;
import com.quavanor.mobile.fangpp.manager.FddGrayReleaseManager;
import com.quavanor.mobile.fangpp.net.ServerManager;
import com.quavanor.mobile.fangpp.util.PBFactory;
import com.quavanor.mobile.fangpp.util.StringUtils;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb;
import com.quavanor.stub.StubServer;
import com.sina.weibo.sdk.openapi.AbsOpenAPI;
import com.tencent.QqAuthTokenKeeper;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A fresh app against a fresh stub server for one test: the singletons the app keeps in statics are forgotten, the
 * server starts on a free loopback port and the app is pointed at it (fangpp.server, and the gray-release setup as at
 * the app's start). Users are signed in at the server as the login screens do.
 */
public class StubServerRule extends ExternalResource {

	private StubServer server;

	@Override
	protected void before() throws Throwable {
		forgetStatics();
		server = new StubServer();
		server.start(0);
		System.setProperty("fangpp.server", "127.0.0.1:" + server.getPort());
		FddGrayReleaseManager.getInstance_3(RuntimeEnvironment.getApplication()).initGray();
	}

	@Override
	protected void after() {
		// requests the test's screens and services left queued (AsyncTask's serial executor outlives the test) still
		// reach this server, not the default address, and don't hold up the next test's requests
		CountDownLatch drained = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
		try {
			drained.await(60, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		System.clearProperty("fangpp.server");
		server.stop();
		forgetStatics();
	}

	public StubServer server() {
		return server;
	}

	/**
	 * The database helper and the QQ/Weibo/WeChat clients live in statics and would outlive the test's application:
	 * dropped, so each test has its own database and clients.
	 */
	public static void forgetStatics() {
		ReflectionHelpers.setStaticField(DBHelper.class, "mDBHelper", null);
		ReflectionHelpers.setStaticField(QqAuthTokenKeeper.class, "instance", null);
		ActivitySettingShare.mTencent = null;
		ActivityLogin.mTencent = null;
		ActivityHouseDetail.mTencent = null;
		WXAPIFactory.SHARED.clear();
		AbsOpenAPI.SHARED.clear();
	}

	/** Registers the phone at the server (as the register screen's requests do). */
	public void register(Context context, String phone, String pwd) {
		ServerManager manager = ServerManager.getInstance(context);
		manager.getRegisterAuthCode(phone);
		manager.checkAuthCode(phone, server.authCode(phone));
		manager.commitRegist(phone, pwd);
	}

	/** Registers the phone and keeps its login in the preferences as ActivityLogin does; returns the login reply. */
	public FangpaipaiPb loggedIn(Context context, String phone, String pwd) {
		register(context, phone, pwd);
		return keep(context, ServerManager.getInstance(context).fppLogin(phone, pwd), ActivityLogin.LOGIN_FPP_TYPE, phone);
	}

	/** The agent account logged in and kept in the preferences as the agent login screen does; returns the reply. */
	public FangpaipaiPb agentLoggedIn(Context context, String account, String pwd) {
		FangpaipaiPb login = ServerManager.getInstance(context).fddAgentLogin(account, pwd);
		return keep(context, login, ActivityLogin.LOGIN_FDD_AGENT_TYPE, account);
	}

	private static FangpaipaiPb keep(Context context, FangpaipaiPb login, int loginType, String account) {
		SharedPrefUtil share = SharedPrefUtil.getInstance(context);
		share.setUserId(login.getUseriId());
		share.setSessionKey(login.getSessionKey());
		share.setLogined(true);
		share.setLoginType(loginType);
		share.setLoginAccount(account);
		return login;
	}

	/**
	 * The web version logged in by QR code for the user, stored as the QR confirm page stores it; returns the QR text.
	 */
	public String webVersionLoggedIn(Context context, int userId) throws Exception {
		String qrText = server.newWebSession();
		String url = qrText.replace("#fddqr", "");
		post(PBFactory.QRCodeLogin(userId, url.replace("verify-c", "verify-u")));
		post(PBFactory.QRCodeLoginAffirm(userId, url, 1));
		SharedPrefUtil share = SharedPrefUtil.getInstance(context);
		share.setServerUrl(url);
		share.setServerContent(StringUtils.getTokenFromUrl(url));
		return qrText;
	}

	private void post(FangpaipaiPb request) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/fpp").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(request.toByteArray());
		FangpaipaiPb reply = FangpaipaiPb.parseFrom(c.getInputStream());
		assertEquals(reply.getResponseStatus().getMsg(), "00000", reply.getResponseStatus().getCode());
	}
}
