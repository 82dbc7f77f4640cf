/*
 * Registers a new account in steps shown by the base class's view flipper, then logs in straight
 * away with the new credentials. The first step asks the server for an auth code and starts a
 * countdown. The final step commits the registration, stores the returned user id and session key,
 * and chains into toFddLogin. When that login succeeds, the login details are saved and
 * REGISTER_STATUS is returned with RESULT_OK. Each of the three tasks lives in a field, is
 * cancelled before it is replaced, and all are cancelled in onDestroy.
 */
package com.quavanor.mobile.fangpp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.quavanor.mobile.fangpp.CommonConstants;
import com.quavanor.mobile.fangpp.net.ServerManager;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.mobile.net.BaseAsyncTaskShowException;
import com.quavanor.mobile.util.AndroidUtils;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto;

/**
 * 注册
 */
public class ActivityRegister extends ActivityBaseRegister {

	/**
	 * True only while a resend is in flight. In that case a successful auth-code request restarts
	 * the countdown without advancing the flipper. The flag is reset on both success and failure.
	 */
	private boolean isResendCode = false;
	/**
	 * 发送验证码task
	 */
	private BaseAsyncTaskShowException getAuthTask;
	/**
	 * 提交task
	 */
	private BaseAsyncTaskShowException commitTask;
	
	/**
	 * 登录task
	 */
	private BaseAsyncTaskShowException fddLoginTask;

	public static final String LOGIN_PWD = "login_pwd";
	public static final String LOGIN_NUMBER = "login_number";
	public static final String REGISTER_STATUS = "register_status";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onclickPrevious(View view) {
		// Going back from the child at index 2 starts a fresh ActivityRegister carrying the phone
		// number in flag_data and closes this one; other steps use the base behaviour.
		if (mViewFlipper.getDisplayedChild() == 2) {
			Intent intent = new Intent(this, ActivityRegister.class);
			intent.putExtra("flag_data", getPhoneNumber());
			startActivity(intent);
			finish();
		} else {
			super.onclickPrevious(null);
		}
	}

	/**
	 * 设置标题
	 */
	@Override
	protected void initTitleText() {
		super.initTitleText();
		if (displayedChild == 0) {
			titleText.setText("填写手机号");
		}
	}

	/**
	 * 点击下一步
	 */
	@Override
	protected void onclickFirstNext() {
		if (checkPhone()) {
			AndroidUtils.cancelTask(getAuthTask);
			getAuthTask = new BaseAsyncTaskShowException(this) {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					toShowProgressMsg("正在提交");
				}

				@Override
				protected void onSuccess() {
					if (!isResendCode) {
						toShowNext();
					}
					// Records when the code was sent to this phone number, using elapsedRealtime,
					// which keeps counting through wall-clock changes.
					mTimes.put(getPhoneNumber(), SystemClock.elapsedRealtime());
					toStartCountDown();
					isResendCode = false;
				}

				@Override
				protected void onFinished() {
					super.onFinished();
					toCloseProgressMsg();
				}

				@Override
				protected void onFailed() {
					super.onFailed();
					isResendCode = false;
				}

				@Override
				protected boolean doInBackground() throws Exception {
					ServerManager.getInstance(ActivityRegister.this).getRegisterAuthCode(getNumber());
					return true;
				}
			};
			getAuthTask.execute();
		}
	}

	/**
	 * 提交注册界面
	 * 
	 */
	@Override
	protected void onclickThirdNext() {
		if (checkPhone() && checkPwd()) {
			AndroidUtils.cancelTask(commitTask);
			commitTask = new BaseAsyncTaskShowException(this) {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					toShowProgressMsg("正在提交");
				}

				@Override
				protected void onSuccess() {

					showToastShort("注册成功");
					// By this point doInBackground has already stored the new user id and session
					// key; login then runs as a separate task.
					toFddLogin(getNumber(), getPwd());
				}

				@Override
				protected void onFailed() {

				}

				@Override
				protected void onFinished() {
					toCloseProgressMsg();
				}

				@Override
				protected boolean doInBackground() throws Exception {
					FangpaipaiPbProto.FangpaipaiPb result = ServerManager.getInstance(ActivityRegister.this).commitRegist(getNumber(), getPwd());
					toFppLogin(result);
					return true;
				}
			};
			commitTask.execute();
		}
	}
	/**
	 * 保存注册返回的用户信息
	 */
	protected void toFppLogin(FangpaipaiPbProto.FangpaipaiPb result) {
		// Stores the id and session key straight from the registration reply; unlike
		// saveFppLoginInfo, it reads no status code.
		int userId = result.getUseriId(); 
		String sessionKey = result.getSessionKey();
		SharedPrefUtil.getInstance(this).setUserId(userId);
		SharedPrefUtil.getInstance(this).setSessionKey(sessionKey);
	}

	@Override
	protected void resendAuthCode(View v) {
		super.resendAuthCode(v);
		AndroidUtils.cancelTask(getAuthTask);
		// The flag is set before onclickFirstNext so that the new task's onSuccess sees it.
		isResendCode = true;
		onclickFirstNext();
	}

	/**
	 * 成功发送回result
	 */
	private void toMain() {
		Intent result = new Intent();
		result.putExtra(REGISTER_STATUS, true);
		setResult(RESULT_OK, result);
		this.finish();
	}

	@Override
	protected void onDestroy() {
		AndroidUtils.cancelTask(getAuthTask);
		AndroidUtils.cancelTask(commitTask);
		AndroidUtils.cancelTask(fddLoginTask);
		super.onDestroy();
	}
	
	protected void toFddLogin(final String number,final String pwd ) {
		AndroidUtils.cancelTask(fddLoginTask);
		fddLoginTask = new BaseAsyncTaskShowException(this) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				toShowProgressMsg("正在登录");
			}

			@Override
			protected void onSuccess() {
				toMain();
			}

			@Override
			protected void onFinished() {
				super.onFinished();
				toCloseProgressMsg();
			}

			@Override
			protected void onFailed() {
				super.onFailed();
				toShowToast("登录失败");
			}

			@Override
			protected boolean doInBackground() throws Exception {
				// If either credential is null, no login is attempted, yet the task still returns
				// true and onSuccess calls toMain.
				if (number != null && pwd != null) {
					FangpaipaiPbProto.FangpaipaiPb result = ServerManager.getInstance(ActivityRegister.this).fppLogin(number, pwd);
					saveFppLoginInfo(result,number);
					
				}
				return true;
			}
		};
		fddLoginTask.execute();
	}
	
	private void saveFppLoginInfo(FangpaipaiPbProto.FangpaipaiPb result,String number) {
		String code=result.getResponseStatus().getCode();
		// Only a FLAG_REQUEST_SUCCESS reply is stored; any other code leaves the preferences as
		// they were, and the task still counts as succeeded.
		if(code.equals(CommonConstants.FLAG_REQUEST_SUCCESS)){
				SharedPrefUtil share=SharedPrefUtil.getInstance(this);
				int userId=result.getUseriId();
				String sessionKey=result.getSessionKey();
				share.setUserId(userId);
				share.setSessionKey(sessionKey);
				share.setLogined(true);
				// Marks the session as logged in with login type 0. The passed number becomes both
				// the login account and the watermark, falling back to the entered number when
				// none is passed.
				share.setLoginType(0);
				if(number!=null){
					share.setLoginAccount(number);
					share.setWaterMarkNum(number);
				}else{
					share.setLoginAccount(getNumber());
					share.setWaterMarkNum(getNumber());
				}
			}
	}
}
