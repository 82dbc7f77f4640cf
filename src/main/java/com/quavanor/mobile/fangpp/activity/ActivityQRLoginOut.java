/*
 * Lets a user log out of the web session started by QR code login, from inside the app. onCreate
 * copies the user id, the saved server URL (used as the QR code value) and the session key from
 * shared preferences into fields, and the logout button passes them to requestLoginOut. If the
 * network is down, a toast is shown. If the stored code is empty, the activity reports success at
 * once. Otherwise a progress message is shown and a protobuf request goes out through
 * NetAsyncTask, whose reply comes back through onPostExecute into handNetResponse. On success, the
 * stored URL and content are cleared and RESULT_OK is returned to the caller.
 */
package com.quavanor.mobile.fangpp.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.quavanor.mobile.annotation.ViewInject;
import com.quavanor.mobile.annotation.view.event.OnClick;
import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.api.net.NetAsyncTask;
import com.quavanor.mobile.api.net.NetCallback;
import com.quavanor.mobile.api.util.AndroidUtils;
import com.quavanor.mobile.fangpp.CommonConstants;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.util.PBFactory;
import com.quavanor.mobile.fangpp.util.StringUtils;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto;

/**
 * Pc 页面和app登录成功后点击退出
 * 
 */
public class ActivityQRLoginOut extends YunActivity implements NetCallback {
	@ViewInject(R.id.loginOut) Button exit;
	private int userId = 0;
	private String qrCode = "";
	private String sessionKey = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle();
		initData();
	}

	private void initData() {
		userId = SharedPrefUtil.getInstance(this).getUserId();
		// The stored server URL is sent as the QR code value; when it is empty, requestLoginOut
		// finishes without any request.
		qrCode = SharedPrefUtil.getInstance(this).getServerUrl();
		sessionKey = SharedPrefUtil.getInstance(this).getSessionKey();
	}

	private void initTitle() {
		View btnLeft = titleLayout.createLeftBtn(R.string.back, null,
				R.color.title_btn_blue_color);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleLayout.createTitleTextView("");
	}

	/**
	 * 请求Pc网页版的退出登录的接口
	 * 
	 * @param userId
	 *            :用户id
	 * @param qrCode
	 *            :解码后的二维码的值
	 * @param sessionKey
	 *            :用户登录到app上时候返回的钥匙
	 */
	public void requestLoginOut(int userId, String qrCode, String sessionKey) {
		if (!AndroidUtils.isNetworkValid(this)) {
			showToastShort("请打开网络");
		} else if(StringUtils.isEmpty(qrCode)){
			showToastShort("退出成功");
			setResult(RESULT_OK);
			ActivityQRLoginOut.this.finish();
		} else {
			toShowProgressMsg("正在退出");
			FangpaipaiPbProto.FangpaipaiPb fandPb = PBFactory.QRCodeLoginOut(userId, sessionKey, qrCode);
			// Request code 0 is never checked in onPostExecute, since this activity sends only one
			// kind of request.
			NetAsyncTask task = new NetAsyncTask(this, this, 0);
			task.execute(fandPb);
		}

	}

	@OnClick(R.id.loginOut)
	public void onClickMy(View v) {
		switch (v.getId()) {
		case R.id.loginOut:
			requestLoginOut(userId, qrCode, sessionKey);
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_qr_loginout;
	}

	@Override
	public void onPostExecute(byte[] data, int requestCode) {
		// A null reply only closes the progress message, and the activity stays open for another
		// tap. If parsing throws, the exception is printed and the progress message stays until
		// onDestroy.
		if (data == null) {
			Log.i("Pc链接退出", "Pc链接退出请求null");
			toCloseProgressMsg();
		} else {
			try {
				FangpaipaiPbProto.FangpaipaiPb fandPb = FangpaipaiPbProto.FangpaipaiPb.parseFrom(data);
				handNetResponse(fandPb);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onProgressUpdate(int percent) {
	}

	private void handNetResponse(FangpaipaiPbProto.FangpaipaiPb quavanor) {
		FangpaipaiPbProto.FangpaipaiPb.ResponseStatus responseStatus = quavanor.getResponseStatus();
		// The progress message is closed before the code check, so it goes away on both failure
		// and success.
		toCloseProgressMsg();
		// An empty code shows a toast. Any other code except "00000" is logged and shows a toast.
		if (responseStatus.getCode().equals("")) {
			Log.e("PC链接退出失败", responseStatus.getMsg());
			showToastShort("退出网页版失败");
		}else if (!responseStatus.getCode().equals(CommonConstants.FLAG_REQUEST_SUCCESS)) {
			Log.e("PC链接退出失败", responseStatus.getMsg());
			showToastShort("退出网页版失败");
		} else {
			SharedPrefUtil sharedPrefUtil = SharedPrefUtil.getInstance(this);
			// Once both values are cleared, a later requestLoginOut finds an empty code and
			// finishes without a network call.
			sharedPrefUtil.setServerUrl("");//清除网址
			sharedPrefUtil.setServerContent("");//清除内容
			setResult(RESULT_OK);
			ActivityQRLoginOut.this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the progress message in case the activity is destroyed while a request is still
		// pending.
		toCloseProgressMsg();
	}
}
