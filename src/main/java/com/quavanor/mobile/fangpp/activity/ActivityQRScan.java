/*
 * Scans a QR code with the camera through QRScanCaptureBase and uses it to log in to a web session
 * for the stored user. A decoded string must contain the marker "#fddqr". The marker is stripped,
 * "verify-c" is replaced with "verify-u", and the result is sent as a LOGIN request, while
 * timeoutHandler counts seconds until a reply arrives. A successful login reply opens
 * ActivityQRScanConfirm with the stripped code and forwards its result. onPostExecute routes each
 * reply by request code to the login or confirm handler. isQRCan, hasRespone and time are the
 * state shared between scanning, replies and the timer.
 */
package com.quavanor.mobile.fangpp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.quavanor.mobile.annotation.view.ViewUtils;
import com.quavanor.mobile.annotation.view.event.OnClick;
import com.quavanor.mobile.annotation.view.util.LogUtils;
import com.quavanor.mobile.api.net.NetAsyncTask;
import com.quavanor.mobile.api.net.NetCallback;
import com.quavanor.mobile.api.util.AndroidUtils;
import com.quavanor.mobile.api.widget.FddDialog;
import com.quavanor.mobile.fangpp.CommonConstants;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.util.CameraHelper;
import com.quavanor.mobile.fangpp.util.PBFactory;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto;
import com.google.zxing.Result;
import com.px.zxing.base.QRScanCaptureBase;
import com.px.zxing.view.ViewfinderView;

import java.util.Date;

/*
 * 二维码扫描
 */
public class ActivityQRScan extends QRScanCaptureBase implements SurfaceHolder.Callback ,NetCallback {
	public static final String INTENT_DATA = "intent_data";
	private ViewfinderView viewfinderView;

	public final int LOGIN = 1;
	public final int AFFIRM = 2;

	public final int CONFIRM_1 = 1;
	public final int CONFIRM_2 = 2;
	private String qrCode = "";
	/**
	 * Every occurrence is removed by replaceAll. As a regular expression it matches literally,
	 * since it holds no special characters.
	 */
	private String fag = "#fddqr";
	/**
	 * Overwritten in onCreate with the user id stored in shared preferences.
	 */
	private int userId = 20;
	/**
	 * Stops repeated decodes from starting a second login. It is set in parseQrCode and cleared
	 * when the login fails or the confirm reply arrives.
	 */
	private boolean isQRCan = false;
	private Camera camera;
	private CameraHelper mCameraHelper;
	private FddDialog dialog;
	
	protected boolean hasRespone = false;//是否有响应
	protected int time = 0;//请求时间
	protected int requestData = 0;//请求Handler 标识
	/**
	 * In milliseconds. The timer adds 1000 per tick and closes the screen once time reaches this
	 * value with no reply.
	 */
	private int timeOut = 20*1000;//请求超时时间
	protected boolean requestError = false;//请求是否出错
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_scan);
		ViewUtils.inject(this);
		userId = SharedPrefUtil.getInstance(this).getUserId();
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		initViewFinderViewConfig(viewfinderView);
		// Missing network only shows the error layout; scanning goes on, and startLoginRequest
		// checks the network again.
		if(!AndroidUtils.isNetworkValid(this)){
		showNetError();
		}
	}


	
	public void initViewFinderViewConfig(ViewfinderView view) {
		view.setCornerColorStr("#669EAF");
		view.setLineId(R.drawable.bg_pcline);
		view.setSpeedDistacne(10);//每次刷新的像素值
		view.setScanTip("");
	}



	/**
	 * Handler scan result
	 * @param result
	 * @param barcode
	 */
	@Override
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate(isVibrate(),R.raw.notice);
		String resultString = result.getText();
		if (resultString.equals("")) {
			showMsg(R.string.scan_failed);
		} else {
			Log.e("扫到二维码的值：", resultString);
				parseQrCode(resultString);	
		}
	}

	/**
	 * 解析二维码的值 
	 * @param s
	 */
	public void parseQrCode(String s ) {
		if(!s.equals("")){
			// Resetting the config restores the scan line that showNetError made transparent.
			initViewFinderViewConfig(viewfinderView);
			int index = s.indexOf(fag);
 			if(index<0){
 				showMsg("链接非法");
 			}else{
 				// Example: "x/verify-c?k=1#fddqr" gives qrCode "x/verify-c?k=1" and sends
 				// "x/verify-u?k=1" in the login request.
 				qrCode =  s.replaceAll(fag, "");
 				String temp_qrCode = qrCode.replaceAll("verify-c", "verify-u");
 				// While a login is in flight, isQRCan is true, so later decodes still pass the
 				// marker check but send nothing.
 				if(!qrCode.equals("") && !isQRCan){
 					isQRCan=true;
 					time = 0;//每次扫描二维码请求时间从0开始计算
 					hasRespone = false;//重置响应标记
 					// Pending ticks are removed so only one timer chain runs, then the first tick
 					// is sent at once.
 					timeoutHandler.removeMessages(requestData);
 					Message.obtain(timeoutHandler, requestData).sendToTarget();
 					startLoginRequest(userId, temp_qrCode);
 				}
 		}
	}
	}

	public void showMsg(int rid) {
		showMsg(getResources().getString(rid));
	}
	
	@Override
	public void showMsg(String rid) {
		Toast.makeText(this,rid,Toast.LENGTH_SHORT).show();
	}

	@Override
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
	
	/**
	 * @param userId
	 * @param qrCode
	 */
	public void startLoginRequest(int userId, String qrCode) {
		// isQRCan is cleared so the next decode can retry. The timer started in parseQrCode keeps
		// running, because hasRespone stays false.
		if(!AndroidUtils.isNetworkValid(this)){
			showNetError();
			isQRCan = false;
		}else{
			FangpaipaiPbProto.FangpaipaiPb fandPb = PBFactory.QRCodeLogin(userId,qrCode);
			LogUtils.e("二维码请求登录 "+ fandPb.toString());
			// The LOGIN request code routes the reply to handNetLoginResponse.
			NetAsyncTask task = new NetAsyncTask(this,this,LOGIN);
			task.execute(fandPb);
		}
		
	}

	/**
	 * @param userId
	 * @param qrCode
	 * @param isConfirm
	 */
	public void startConfirmRequest(int userId, String qrCode, int isConfirm) {
		if(!AndroidUtils.isNetworkValid(this)){
			showNetError();
		}else{
			// isConfirm is CONFIRM_1 or CONFIRM_2 from the dialog buttons, and the AFFIRM code
			// routes the reply to handNetConfirmResponse.
			FangpaipaiPbProto.FangpaipaiPb fandPb = PBFactory.QRCodeLoginAffirm(userId,qrCode,isConfirm);
			LogUtils.e("请求登录 "+ fandPb.toString());
			NetAsyncTask task = new NetAsyncTask(this,this,AFFIRM);
			task.execute(fandPb);
		}
		
	}

	/**
	 * @param quavanor
	 */
	private void handNetLoginResponse(FangpaipaiPbProto.FangpaipaiPb quavanor) {
		FangpaipaiPbProto.FangpaipaiPb.ResponseStatus responseStatus = quavanor.getResponseStatus();
		// hasRespone is already set in onPostExecute. An empty code leaves isQRCan true, so later
		// decodes stay ignored.
		if (!responseStatus.getCode().equals("")) {
			LogUtils.e("登录 "+responseStatus.getCode());
			hasRespone = true;
			if (!responseStatus.getCode().equals(CommonConstants.FLAG_REQUEST_SUCCESS)) {
				isQRCan = false;
				showMsg(responseStatus.getMsg());
			} else {
				// Passes the code with the marker removed but without the "verify-c" to "verify-u"
				// replacement.
				toConfirmPage(qrCode);
			}
		}
	}

	/**
	 * Title: toConfirmPage 
	 */
	public void toConfirmPage(String s) {
		Intent intent = new Intent(this, ActivityQRScanConfirm.class);
		intent.putExtra(INTENT_DATA,s);
		// FLAG_ACTIVITY_FORWARD_RESULT makes the result set by the confirm page go to whoever
		// started this scanner.
		intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
	}

	private void handNetConfirmResponse(FangpaipaiPbProto.FangpaipaiPb quavanor) {
		// Cleared before any check, so every confirm reply, whatever its code, allows a new scan.
		isQRCan = false;
		FangpaipaiPbProto.FangpaipaiPb.ResponseStatus responseStatus = quavanor.getResponseStatus();
		if (!responseStatus.getCode().equals("")) {
			if (!responseStatus.getCode().equals(CommonConstants.FLAG_REQUEST_SUCCESS)) {
				showMsg(responseStatus.getMsg());
			}else{
				// Only a success code closes the scanner; a failure code shows the server message
				// and keeps scanning.
				finish();
			}
		}
	}

	@Override
	public void onPostExecute(byte[] data, int requestCode) {
		// Set for every reply, including null or unparseable data, so the timer's next tick sees
		// it and stops rescheduling.
		hasRespone = true;
		if (data == null) {
			Log.i("二维码登录", "二维码网络请求null");
			System.out.println("----------------->return pb value is null, date: " + new Date());
			isQRCan = false;
			showNetError();
		}else {
			try {
				FangpaipaiPbProto.FangpaipaiPb fandPb = FangpaipaiPbProto.FangpaipaiPb.parseFrom(data);
				// Replies with any other request code are parsed and then dropped.
				if(requestCode == LOGIN){
					handNetLoginResponse(fandPb);
				}
				if(requestCode == AFFIRM){
					handNetConfirmResponse(fandPb);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void showNetError(){
		findViewById(R.id.layout_net_error).setVisibility(View.VISIBLE);
		viewfinderView.setLineId(R.drawable.transparent);//隐藏线条
	}
	
	public void confirmLogin(){
		dialog = new FddDialog(this,true, new DialogClicker());
		dialog.show();
		initDialog(dialog);
	}
	public void initDialog(FddDialog dialog){
		dialog.setContentTitle("二维码登录确认");
		dialog.setContentText("确认要登录");
	}
	
	/**
	 * The right button sends CONFIRM_1 and leaves the dialog up, so a success reply finishes the
	 * activity. The left button sends CONFIRM_2 and closes the dialog and the activity at once.
	 */
	public class DialogClicker implements FddDialog.NorOnClickListener{

		@Override
		public void leftButtonClick() {
			startConfirmRequest(userId, qrCode,CONFIRM_2);
			// qrCode is cleared only after startConfirmRequest has built the request from it.
			qrCode ="";
			dialog.dismiss();
			finish();
		}

		@Override
		public void rightButtonClick() {
			startConfirmRequest(userId, qrCode,CONFIRM_1);
		}
		
	}	@OnClick(R.id.header_btn_left)
	public void onclick(View view) {
		finish();
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onProgressUpdate(int percent) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending ticks so the timer cannot show its toast or call finish after the activity
		// is destroyed.
		timeoutHandler.removeCallbacksAndMessages(null);
		if(camera!=null){
			camera.stopPreview();
		}
		qrCode ="";
	}
	
	/**
	 * 请求数据超时处理
	 */
	private Handler timeoutHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        // Messages with any other what value are ignored.
	        int what = msg.what;
	        if (requestData == what) {
	        	if(!hasRespone){
	        		time+=1000;
		    		LogUtils.e("time:" + time);
		    		// Example: the first tick, sent right at the scan, sets time to 1000. With no
		    		// reply, the twentieth tick, about 19 s later, reaches 20000 and closes the
		    		// screen.
		    		if(time>=timeOut){
		    			showMsg(R.string.time_out_to_scan_again);
		    			ActivityQRScan.this.finish();
		    			return;
		    		}else{
		    			sendEmptyMessageDelayed(requestData, 1000);
		    		}
	        	}
	        }
	    }
	};
}
