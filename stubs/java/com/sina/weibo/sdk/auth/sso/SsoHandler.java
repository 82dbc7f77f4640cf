// Stand-in for the Sina Weibo SDK, which can't be had on a JVM (see README, "Stand-ins").
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.sina.weibo.sdk.auth.StandInAccounts;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Weibo SDK's SsoHandler: signs in through a plain dialog where the user types a
 * Weibo account, and answers with uid, access_token and expires_in.
 */
public class SsoHandler {
	private final Activity activity;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.activity = activity;
	}

	public void authorize(final WeiboAuthListener listener) {
		final EditText account = new EditText(activity);
		account.setHint("微博帐号");
		new AlertDialog.Builder(activity).setTitle("微博登录").setView(account)
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = account.getText().toString().trim();
						if (name.length() == 0) {
							listener.onWeiboException(new WeiboException("请输入微博帐号"));
						} else {
							listener.onComplete(StandInAccounts.signIn(name));
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onCancel();
					}
				}).show();
	}

	/** The sign-in is a dialog, not another activity, so no result comes back here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
