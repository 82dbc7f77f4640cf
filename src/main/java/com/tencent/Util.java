package com.tencent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

/**
 * QQ/微信分享用到的小工具：提示、进度框、图片转字节。
 */
public class Util {

	/** The one progress dialog showProgressDialog opened; dismissDialog closes it. */
	private static ProgressDialog mProgressDialog;

	/** Shows the message on the activity's UI thread, so listeners on other threads can call it. */
	public static void toastMessage(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** A null message shows "请稍候...". */
	public static void showProgressDialog(Context context, String title, String message) {
		dismissDialog();
		mProgressDialog = ProgressDialog.show(context, title, message == null ? "请稍候..." : message);
	}

	public static void dismissDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}
	}

	/** PNG bytes of the bitmap; needRecycle recycles it afterwards. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
