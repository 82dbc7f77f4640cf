/*
 * Opens the system SMS composer with a prefilled body and an optional recipient, using an
 * ACTION_SENDTO intent with an smsto URI.
 */
package com.quavanor.mobile.fangpp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 社会化分享：短信分享
 */
public class SocialShareUtil {

	private Context mContext;

	public SocialShareUtil(Context context) {
		this.mContext = context;
	}

	/**
	 * 打开短信编辑界面
	 * @param phone 收信人，null 时由用户选择
	 * @param content 短信内容
	 */
	public void shareByMessage(String phone, String content) {
		// A null phone yields smsto: with no number, so the user picks the recipient.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone == null ? "" : phone)));
		intent.putExtra("sms_body", content);
		// Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK; without
		// it, startActivity throws.
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(intent);
	}
}
