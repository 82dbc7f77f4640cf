package com.quavanor.mobile.fangpp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavanor.mobile.fangpp.StubServerRule;
import com.quavanor.mobile.fangpp.net.ServerManager;
import com.quavanor.mobile.fangpp.service.UploadService;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * Steps the account and settings tests share: wait for the screens' background tasks, open the
 * screen a click started, type into a view, and a user registered at the stub server.
 */
final class Screens {

	private Screens() {
	}

	/** Runs the main looper until done (the screens' AsyncTasks run on real threads). */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** The activity the screen started last, created with the intent it was given. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Every text the screen shows, one a line. */
	static String texts(Activity screen) {
		StringBuilder all = new StringBuilder();
		addTexts(screen.getWindow().getDecorView(), all);
		return all.toString();
	}

	private static void addTexts(View view, StringBuilder all) {
		if (view instanceof TextView && view.isShown()) {
			all.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				addTexts(((ViewGroup) view).getChildAt(i), all);
			}
		}
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/** The home screen as ActivityWelcome opens it; the host hands it the upload service it binds. */
	static MainActivity home(Application app) {
		Intent bind = new Intent(app, UploadService.class);
		UploadService upload = Robolectric.buildService(UploadService.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), upload.onBind(bind));
		Intent intent = new Intent(app, MainActivity.class).putExtra("is_from_welcome", true);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Registers the phone at the stub server (as the register screen's requests do). */
	static void register(StubServerRule stub, Context context, String phone, String pwd) {
		ServerManager server = ServerManager.getInstance(context);
		server.getRegisterAuthCode(phone);
		server.checkAuthCode(phone, stub.server().authCode(phone));
		server.commitRegist(phone, pwd);
	}

	/** Registers the phone and keeps its login in the preferences as ActivityLogin does; returns the user id. */
	static int loggedIn(StubServerRule stub, Context context, String phone, String pwd) {
		register(stub, context, phone, pwd);
		FangpaipaiPb login = ServerManager.getInstance(context).fppLogin(phone, pwd);
		SharedPrefUtil share = SharedPrefUtil.getInstance(context);
		share.setUserId(login.getUseriId());
		share.setSessionKey(login.getSessionKey());
		share.setLogined(true);
		share.setLoginType(ActivityLogin.LOGIN_FPP_TYPE);
		share.setLoginAccount(phone);
		return login.getUseriId();
	}
}
