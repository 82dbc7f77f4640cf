package com.quavanor.mobile.fangpp.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.quavanor.mobile.fangpp.activity.ActivityHouseDetail;
import com.quavanor.mobile.fangpp.activity.ActivityLogin;
import com.quavanor.mobile.fangpp.activity.ActivitySettingShare;
import com.quavanor.mobile.fangpp.activity.MainActivity;
import com.quavanor.mobile.fangpp.service.UploadService;
import com.tencent.QqAuthTokenKeeper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/**
 * Steps the sign-in and share tests share: the home screen as the app opens it, the screen a click
 * started, signing in through the QQ/Weibo stand-ins' dialog, waiting for background work, and
 * forgetting the SDK clients the app keeps in statics (each test has a new application).
 */
final class SocialSteps {

	private SocialSteps() {
	}

	/** The home screen as ActivityWelcome opens it; the host hands it the upload service it binds. */
	static MainActivity home(Application app) {
		Intent bind = new Intent(app, UploadService.class);
		UploadService upload = Robolectric.buildService(UploadService.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), upload.onBind(bind));
		Intent intent = new Intent(app, MainActivity.class).putExtra("is_from_welcome", true);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** The activity the screen started last, created with the intent it was given. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the sign-in dialog, types the account into it and presses 登录. */
	static void signInAs(String account) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof EditText);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(account);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done (the screens' AsyncTasks run on real threads). */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1000; i++) {
			idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	static void forgetStaticClients() {
		ReflectionHelpers.setStaticField(QqAuthTokenKeeper.class, "instance", null);
		ActivitySettingShare.mTencent = null;
		ActivityLogin.mTencent = null;
		ActivityHouseDetail.mTencent = null;
	}
}
