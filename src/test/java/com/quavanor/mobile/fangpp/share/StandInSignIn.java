package com.quavanor.mobile.fangpp.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.quavanor.mobile.fangpp.activity.ActivitySettingShare;
import com.tencent.QqAuthTokenKeeper;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: signs in through the QQ/Weibo stand-ins' dialog the way a user does, and forgets the
 * clients the app keeps in statics (each test has a new application).
 */
final class StandInSignIn {

	private StandInSignIn() {
	}

	/** Types the account into the showing sign-in dialog and presses 登录. */
	static void as(String account) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(account);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void forgetStaticClients() {
		ReflectionHelpers.setStaticField(QqAuthTokenKeeper.class, "instance", null);
		ActivitySettingShare.mTencent = null;
	}
}
