/*
 * Lets a real-estate agent sign in with an account and password, then stores the resulting session
 * so the rest of the app treats the user as logged in. Clicking the login button runs check(),
 * which requires both fields to be non-blank, before toRealtorLogin() starts a background task
 * that calls ServerManager.fddAgentLogin. Inside that task, saveRealtorLoginInfo writes the user
 * id, session key, login flag, account and login type to SharedPrefUtil when the response status
 * matches the success code. On completion the screen returns RESULT_OK and finishes. The task is
 * kept in a field so a new click or onDestroy cancels any earlier one.
 */
package com.quavanor.mobile.fangpp.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.fangpp.CommonConstants;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.net.ServerManager;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.mobile.net.BaseAsyncTaskShowException;
import com.quavanor.mobile.util.AndroidUtils;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto;

public class ActivityLoginFddReator extends YunActivity{

	private Button btnLogin;
	private EditText etAccount;
	private EditText etPwd;
	
	/**
	 * The most recent login task, or null before the first click; toRealtorLogin and onDestroy
	 * pass it to AndroidUtils.cancelTask.
	 */
	private BaseAsyncTaskShowException realtorLoginTask;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login_fddreator;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle();
		initViews();
	}

	private void initViews() {
		etAccount = (EditText) findViewById(R.id.et_realtor_account);
		etPwd = (EditText) findViewById(R.id.et_realtor_pwd);
		btnLogin = (Button) findViewById(R.id.btn_realtor_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The login only starts once both fields are non-blank, so getAccount() and
				// getPwd() return non-null values at click time.
				if(check()){
					toRealtorLogin();
				}
			}
		});
	}

	protected void toRealtorLogin() {
		// An earlier login from a repeated click is cancelled before its replacement is created
		// and stored in the same field.
		AndroidUtils.cancelTask(realtorLoginTask);
		realtorLoginTask = new BaseAsyncTaskShowException(ActivityLoginFddReator.this){
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				toShowProgressMsg("正在登录");
			}
			
			@Override
			protected void onSuccess() {
				toShowToast("登录成功");
				setResult(RESULT_OK);
				finish();
			}
			
			@Override
			protected void onFinished() {
				super.onFinished();
				toCloseProgressMsg();
			}
			
			@Override
			protected boolean doInBackground() throws Exception {
				// Runs off the UI thread. The response goes straight to saveRealtorLoginInfo, and
				// the true return is the task's success result, which leads to onSuccess closing
				// the screen with RESULT_OK.
				FangpaipaiPbProto.FangpaipaiPb result = ServerManager.getInstance(ActivityLoginFddReator.this)
						.fddAgentLogin(getAccount(), getPwd());
				saveRealtorLoginInfo(result);
				return true;
			}
		};
		realtorLoginTask.execute();
	}

	private void initTitle() {
		TextView title = titleLayout.createTitleTextView("房多多经纪人登录");
		title.setTextColor(getResources().getColor(R.color.fdd_title_text_gray));
		
		View leftBtn = titleLayout.createLeftBtn(R.string.cancel, null, R.color.title_btn_blue_color);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	 /**
	  * A blank or whitespace-only field becomes null rather than an empty string, e.g. "  " gives
	  * null. check() relies on that null.
	  */
	 private String getAccount(){
			String account = etAccount.getText().toString();
			if(account == null || account.trim().length() <= 0){
				account = null;
			}
			return account;
	 }
	 
	 private String getPwd(){
		 String pwd =etPwd.getText().toString();
			if(pwd == null || pwd.trim().length() <= 0){
				pwd = null;
			}
		 return pwd;
	 }
	 
	/**
	 * The account is checked first, so with both fields blank only the account prompt is shown.
	 * The result is true only when both fields are non-blank.
	 */
	private boolean check() {
		boolean isValid = true;
		Log.e("ActivityLoginFddReator", String.valueOf(getAccount()));
		if(getAccount() == null){
			isValid = false;
			showToastShort("请输入经纪人帐号");
		}else if(getPwd() == null){
			isValid = false;
			showToastShort("请输入密码");
		}
		return isValid;
	}

	private void saveRealtorLoginInfo(FangpaipaiPbProto.FangpaipaiPb result) {
		// Preferences are written only when the response code equals
		// CommonConstants.FLAG_REQUEST_SUCCESS; any other code leaves them unchanged.
		if(result.getResponseStatus().getCode().equals(CommonConstants.FLAG_REQUEST_SUCCESS)){
			SharedPrefUtil share = SharedPrefUtil.getInstance(this);
			int userId = result.getUseriId();
			String sessionKey = result.getSessionKey();
			share.setUserId(userId);
			share.setSessionKey(sessionKey);
			share.setLogined(true);
			share.setLoginAccount(getAccount());
			//保存经纪人登录的类型
			share.setLoginType(1);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops a login still in flight when the screen is destroyed, before the base class tears
		// down.
		AndroidUtils.cancelTask(realtorLoginTask);
		super.onDestroy();
	}
	
}
