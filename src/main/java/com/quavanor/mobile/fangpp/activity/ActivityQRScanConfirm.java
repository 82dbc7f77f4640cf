/*
 * Confirms or refuses a web login from a scanned QR code. The scanned code comes from the
 * launching intent and the user id from SharedPrefUtil. Each button sends a QRCodeLoginAffirm
 * request through NetAsyncTask, with CONFIRM_1 to confirm and CONFIRM_2 to refuse. The reply
 * arrives through the NetCallback methods, is parsed as a FangpaipaiPb and is handled by
 * handNetConfirmResponse. On success that method stores or clears the server url and token, then
 * finishes.
 */
package com.quavanor.mobile.fangpp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavanor.mobile.annotation.ViewInject;
import com.quavanor.mobile.annotation.view.event.OnClick;
import com.quavanor.mobile.annotation.view.util.LogUtils;
import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.api.net.NetAsyncTask;
import com.quavanor.mobile.api.net.NetCallback;
import com.quavanor.mobile.api.util.AndroidUtils;
import com.quavanor.mobile.fangpp.CommonConstants;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.util.PBFactory;
import com.quavanor.mobile.fangpp.util.StringUtils;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.mobile.fangpp.util.xmlutil.SyncRemindUtil;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto;

public class ActivityQRScanConfirm extends YunActivity implements NetCallback {

	@ViewInject(R.id.cancleBtn)
	Button cancle;
	@ViewInject(R.id.upload)
	Button upload;
	@ViewInject(R.id.tip)
	TextView tip;
	@ViewInject(R.id.confirm)
	Button confirm;
	@ViewInject(R.id.uploadTip)
	TextView uploadTip;

	/**
	 * Each value is both the confirm field of the request and the code passed to NetAsyncTask;
	 * handNetConfirmResponse compares the code it receives against these values to tell the two
	 * requests apart.
	 */
	public final int CONFIRM_1 = 1;
	public final int CONFIRM_2 = 2;

	public final int AFFIRM = 2;

	private int userId = 0;
	private String qrCode = "";

	private SyncRemindUtil util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle();
		initData();
	}

	private void initData() {
		userId = SharedPrefUtil.getInstance(this).getUserId();
		Bundle bundle = getIntent().getExtras();
		// Requires the launching intent to carry extras. The scanned code under intent_data is
		// sent as the session key and, on confirm, saved as the server url.
		qrCode = bundle.getString("intent_data");
	}

	private void initTitle() {
		View back = titleLayout.createLeftBtn(R.string.back, null, R.color.title_btn_blue_color);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleLayout.createTitleTextView("");
	}

	/**
	 * 发送登陆请求
	 */
	public void startConfirmRequest(int userId, String sessionKey, int confirm) {
		// Without a valid network nothing is sent and no message is shown.
		if (AndroidUtils.isNetworkValid(this)) {
			FangpaipaiPbProto.FangpaipaiPb quavanor = PBFactory.QRCodeLoginAffirm(userId, sessionKey, confirm);
			LogUtils.e("请求登录");
			new NetAsyncTask(this, this, confirm).execute(quavanor);
		}
	}

	@OnClick({ R.id.cancleBtn, R.id.confirm, R.id.upload })
	public void btnClick(View v) {
		int id = v.getId();
		if (id == R.id.cancleBtn) {
			// Cancel sends the refusal and finishes at once, without waiting for the reply.
			startConfirmRequest(userId, qrCode, CONFIRM_2);
			finish();
		}
		if (id == R.id.confirm) {
			startConfirmRequest(userId, qrCode, CONFIRM_1);
		}
		if (id == R.id.upload) {
			uploadHouse();
		}
	}

	private void uploadHouse() {
		if (!AndroidUtils.isNetworkValid(this)) {
			showToast("请先打开网络");
		} else {
			Intent intent = new Intent(this, ActivityMyHouseX.class);
			intent.putExtra("is_upload_all", true);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 处理二维码登录确认（或退出网页版）的网络响应
	 */
	private void handNetConfirmResponse(FangpaipaiPbProto.FangpaipaiPb quavanor, int responeCode) {
		FangpaipaiPbProto.FangpaipaiPb.ResponseStatus ss = quavanor.getResponseStatus();
		// An empty status code only changes the tip text, worded by which request was sent, and
		// the screen stays open.
		if (ss.getCode().equals("")) {
			if (responeCode == CONFIRM_1) {
				tip.setText("连接电脑失败");
			}
			if (responeCode == CONFIRM_2) {
				tip.setText("退出网页版失败");
			}
		} else {
			// A non-empty code other than FLAG_REQUEST_SUCCESS shows the server message and keeps
			// the screen open.
			if (!ss.getCode().equals(CommonConstants.FLAG_REQUEST_SUCCESS)) {
				showToast(ss.getMsg());
			} else {
				SharedPrefUtil shared=SharedPrefUtil.getInstance(this);
				if(responeCode==CONFIRM_1){
					// On confirm, the full code is saved as the server url and the token taken
					// from it as the server content, and both go back to the caller with
					// RESULT_OK.
					String token =StringUtils.getTokenFromUrl(qrCode);
					shared.setServerUrl(qrCode);
					shared.setServerContent(token);
					
					Intent intent = new Intent();
					intent.putExtra("flag_result", RESULT_OK);
					intent.putExtra("flag_data", token);
					intent.putExtra("flag_url", qrCode);
					Log.i("may","ActivityQRScanConfirm----->token received");
					shared.setConfirmLoginWeb(true);
					setResult(RESULT_OK, intent);
				}else if(responeCode==CONFIRM_2){
					// On refusal the saved server content and url are cleared, and no result is
					// set.
					shared.setServerContent("");
					shared.setServerUrl("");
				}
				finish();
			}
		}
	}

	public void uploadTip() {
		titleLayout.createTitleTextView("立即上传");
		tip.setText("PC链接成功");
		util = new SyncRemindUtil(this);
		int coutn = util.getNotSyncCount();
		// With unsynced houses, the count and the upload button are shown; with none, the button
		// is made unclickable without changing its visibility.
		if (coutn != 0) {
			uploadTip.setVisibility(View.VISIBLE);
			uploadTip.setText("您还有" + coutn + "个房源尚末上传，无法在网页版中查看。请点击下面的按钮，上传成功后刷新PC页面");
			upload.setVisibility(View.VISIBLE);
		} else {
			upload.setClickable(false);
		}
		confirm.setVisibility(View.GONE);
		cancle.setVisibility(View.GONE);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_qrscan_confirm;
	}

	@Override
	public void onPreExecute() {
		
	}

	@Override
	public void onPostExecute(byte[] result, int resultCode) {
		// A null result is only logged, and parse failures are printed and dropped, so the screen
		// shows no change in either case.
		if (result == null) {
			Log.i("二维码登录", "二维码网络请求null");
			return;
		} else {
			try {
				FangpaipaiPbProto.FangpaipaiPb fandPb = FangpaipaiPbProto.FangpaipaiPb.parseFrom(result);
				handNetConfirmResponse(fandPb, resultCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onProgressUpdate(int progress) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		toCloseProgressMsg();
	}

}
