/*
 * Runs the login screen: phone-and-password login, QQ and Weibo third-party login, and links to
 * the registration, forgot-password and ActivityLoginFddReator screens. Each third-party route
 * first authorizes through its SDK. It then fetches the user's profile, stores the display name as
 * the login account and runs a background server login with the third-party id. A successful
 * server response writes user id, session key, logged-in flag and login type to SharedPrefUtil,
 * and loginSuccess returns RESULT_OK and finishes. Child screens report back through
 * onActivityResult, which forwards every result to the QQ and Weibo SDK handlers before checking
 * its own request codes.
 */
package com.quavanor.mobile.fangpp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.fangpp.CommonConstants;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.net.ServerManager;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.mobile.net.BaseAsyncTaskShowException;
import com.quavanor.mobile.util.AndroidUtils;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb;
import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.UsersAPI;
import com.tencent.QqAuthTokenKeeper;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sina.AccessTokenKeeper;
import com.weibo.sina.vo.WeiboUserInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends YunActivity {

	private static final String TAG = "ActivityLogin";
	private static final int REQUEST_UPLOAD_PIC = 1000;

	private TextView toRegister;
	private TextView toForgetPwd;

	// 登陆
	public static final int LOGIN_FPP_TYPE = 0;
	/**
	 * Login types written through setLoginType once the server accepts a login: 0 by
	 * saveFppLoginInfo, 2 by saveQqLoginInfo and 3 by saveSinaLoginInfo.
	 */
	public static final int LOGIN_FDD_AGENT_TYPE = 1;
	public static final int LOGIN_QQ_TYPE = 2;
	public static final int LOGIN_WEIBO_TYPE = 3;

	/**
	 * Request codes for the child screens started from initViews; onActivityResult compares the
	 * returned requestCode against these to choose what to do with the result.
	 */
	public static final int REQUEST_TO_FPPREGISTER = 1000;
	public static final int REQUEST_TO_REALTOR_LOGIN = 1001;
	public static final int REQUEST_TO_FORGET_PWD = 1002;
	private static final int REQUEST_SET_AVATAR = 2;

	private EditText etNumber;
	private EditText etPwd;
	private Button btnLogin;

	private ImageView loginQQ;
	private ImageView loginSinaWeibo;
	private ImageView loginRealtor;

	/**
	 * Each task field holds the latest task of one login route; its starter cancels the stored
	 * task before replacing it, so repeated taps leave at most one task per field running, and
	 * onDestroy cancels all five.
	 */
	private BaseAsyncTaskShowException fddLoginTask;
	private BaseAsyncTaskShowException qqLoginTask;
	private AsyncTask<Void, Void, Boolean> toLoginSina;
	private BaseAsyncTaskShowException weiboLoginTask;
	private AsyncTask<Void, Void, FangpaipaiPb> loginQqTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initTitle();
		initViews();
		// 建立qq连接
		Context context = getApplicationContext();
		initQqLogin(context);

		// 建立sina weibo 连接
		initSinaLogin();
	}

	/**
	 * Static, so one Tencent instance is shared by every ActivityLogin and is replaced each time
	 * onCreate runs initQqLogin.
	 */
	public static Tencent mTencent;

	// #####################################################################################
	// qq login
	// #####################################################################################
	private void initQqLogin(Context context) {
		// The keeper is built from this activity and is also used later to save the token, so the
		// session it restores and the session it saves go through the same object.
		mTencent = QqAuthTokenKeeper.getInstance(this).getLocalTencent();
	}

	/**
	 * Toggles the QQ session: without a valid session it starts authorization, and with one it
	 * logs out, so after a logout another tap is needed to log in again.
	 */
	private void onClickQqLogin() {
		if (!mTencent.isSessionValid()) {
			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					// 复写这个方法
					Log.d(TAG, "qq授权成功");
					try {
						QqAuthTokenKeeper.getInstance(ActivityLogin.this).saveTokenInfo(values);
						// The openid from the authorization response becomes the third-party uid
						// sent to the server; a missing key throws JSONException, which is caught
						// here and ends the flow with only a stack trace.
						onClickGetQQUserInfo(values.getString("openid"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			mTencent.login(this, "all", listener);
		} else {
			mTencent.logout(this);
		}
	}

	/**
	 * Second QQ step: loads the simple user profile and, on success, hands the openid on to
	 * toLoginQq; every error callback of BaseApiListener only logs, so a failed request shows the
	 * user nothing.
	 */
	private void onClickGetQQUserInfo(final String uid) {
		// ready shows a toast and returns false unless the session is valid and an openId is
		// known, so the profile request is skipped in that case.
		if (!ready())
			return;

		BaseApiListener listener = new BaseApiListener("get_simple_userinfo", false) {
			@Override
			public void onComplete(JSONObject response, Object state) {
				// Keeps the base behaviour, which logs the raw profile JSON through doComplete,
				// before reading fields from it.
				super.onComplete(response, state);
				Log.d(TAG, "获取qq用户信息成功");
				try {
					String qqNickName = response.getString("nickname");
					Log.d(TAG, "qq nickname:" + qqNickName);
					// The QQ nickname is stored as the login account before the server login runs,
					// so it is written even if that login later fails.
					SharedPrefUtil.getInstance(getActivity()).setLoginAccount(qqNickName);
					toLoginQq(uid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		mTencent.requestAsync("user/get_simple_userinfo", null, "GET", listener, null);
	}

	private boolean ready() {
		boolean ready = mTencent.isSessionValid() && mTencent.getOpenId() != null;
		if (!ready){
 			Toast.makeText(this, "login and get openId first, please!", Toast.LENGTH_SHORT).show();
		}
		return ready;
	}

	/**
	 * QQ server login built on BaseAsyncTaskShowException; doInBackground returns true once
	 * qqLogin and saveQqLoginInfo return without throwing, which leads to onSuccess and
	 * loginSuccess.
	 */
	protected void qqLoginTask(final String thirdUid) {
		AndroidUtils.cancelTask(qqLoginTask);
		qqLoginTask = new BaseAsyncTaskShowException(this) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				toShowProgressMsg("正在登录");
			}

			@Override
			protected void onSuccess() {
				loginSuccess();
			}

			protected void onFinished() {
				super.onFinished();
				toCloseProgressMsg();
			};

			protected void onFailed() {
				super.onFailed();
				toShowToast("登录失败");
			};

			@Override
			protected boolean doInBackground() throws Exception {
				FangpaipaiPb result = ServerManager.getInstance(ActivityLogin.this).qqLogin(thirdUid);
				saveQqLoginInfo(result);
				return true;
			}
		};

		qqLoginTask.execute();
	}

	/**
	 * QQ server login on a plain AsyncTask: the background step returns the server response, or
	 * null when anything throws, and onPostExecute turns that into success, the server's message
	 * or a network toast.
	 */
	private void toLoginQq(final String thirdUid) {
		AndroidUtils.cancelTask(loginQqTask);
		loginQqTask = new AsyncTask<Void, Void, FangpaipaiPb>() {

			protected void onPreExecute() {
				super.onPreExecute();
				toShowProgressMsg("正在登录");
			};

			protected void onPostExecute(FangpaipaiPb result) {
				super.onPostExecute(result);

				toCloseProgressMsg();
				// A null result means an exception was caught in doInBackground, so the progress
				// dialog is already closed and only the network message is shown.
				if (result == null) {
					showToastShort("网络不可用");
					return;
				}

				// Only the success code from CommonConstants counts as a login; any other code
				// shows the server-supplied message from the response status.
				if (result.getResponseStatus().getCode().equals(CommonConstants.FLAG_REQUEST_SUCCESS)) {
					loginSuccess();
				} else {
					String res = result.getResponseStatus().getMsg();
					showToastShort(res);
				}
			};

			@Override
			protected FangpaipaiPb doInBackground(Void... params) {
				FangpaipaiPb pb = null;
				try {
					pb = ServerManager.getInstance(ActivityLogin.this).qqLogin(thirdUid);
					// Runs on the background thread before onPostExecute checks the same code, so
					// the session is already saved by the time loginSuccess finishes the activity.
					saveQqLoginInfo(pb);
				} catch (Exception e) {
					e.printStackTrace();
					pb = null;
				}
				return pb;
			}
		};
		loginQqTask.execute(null, null);
	}

	/**
	 * Shared end of every login route: reports RESULT_OK to whichever activity started this one,
	 * then closes the screen.
	 */
	void loginSuccess() {
		showToastShort("登录成功");
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Writes the session only when the response code is the success flag; any other code leaves
	 * SharedPrefUtil untouched.
	 */
	private void saveQqLoginInfo(FangpaipaiPb result) {
		if (result.getResponseStatus().getCode().equals(CommonConstants.FLAG_REQUEST_SUCCESS)) {
			SharedPrefUtil share = SharedPrefUtil.getInstance(this);
			int userId = result.getUseriId();
			String sessionKey = result.getSessionKey();
			share.setUserId(userId);
			share.setSessionKey(sessionKey);
			share.setLogined(true);
			share.setLoginType(LOGIN_QQ_TYPE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both SDK callbacks are fed every result first; they are guarded for null because
		// mSsoHandler is created only when the Weibo icon is tapped.
		if (mTencent != null)
			mTencent.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResults
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		if (requestCode == REQUEST_TO_FPPREGISTER) {
			// Registration counts as done only when it returns RESULT_OK together with a data
			// intent; a RESULT_OK without data keeps this screen open.
			if (resultCode == RESULT_OK && data != null) {
				setResult(RESULT_OK);
				finish();
			}
		} else if (requestCode == REQUEST_TO_REALTOR_LOGIN) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		} else if (requestCode == REQUEST_TO_FORGET_PWD) {
			if (resultCode == RESULT_OK) {
				// The forgot-password screen returns the credentials under these two keys, and
				// they are passed straight to toFddLogin, which then logs in with them instead of
				// with the text fields.
				String number = data.getStringExtra("login_number");
				String pwd = data.getStringExtra("login_pwd");
				toFddLogin(number, pwd);
			}
		}
	}

	/**
	 * Base QQ authorization listener: onComplete forwards to the doComplete hook, which does
	 * nothing unless overridden, and errors and cancellation are only logged.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(JSONObject response) {
			// the response carries the access token, so it is not logged
			Log.d(getClass().toString(), "BaseUiListener onComplete()");
			doComplete(response);
		}

		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {
			Log.e(getClass().toString(), "onError:" + "code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
		}

		@Override
		public void onCancel() {
			Log.d(TAG, "qq auth onCancel()");
		}

	}

	/**
	 * Base QQ API listener; scope and re-auth flag are stored from the constructor, onComplete
	 * forwards to doComplete, which logs the response, and every failure callback only writes an
	 * error log.
	 */
	private class BaseApiListener implements IRequestListener {

		private String mScope = "all";
		private Boolean mNeedReAuth = false;

		public BaseApiListener(String scope, boolean needReAuth) {
			mScope = scope;
			mNeedReAuth = needReAuth;
		}

		@Override
		public void onComplete(JSONObject response, Object state) {
			doComplete(response, state);
		}

		protected void doComplete(JSONObject response, Object state) {
			Log.d(getClass().toString(), "qq userInfo Json:" + response);
		}

		@Override
		public void onIOException(IOException e, Object state) {
			Log.e(getClass().toString(), "IRequestListener.onIOException:" + e.getMessage());
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			Log.e(getClass().toString(), "IRequestListener.onMalformedURLException:" + e.toString());
		}

		@Override
		public void onJSONException(JSONException e, Object state) {
			Log.e(getClass().toString(), "IRequestListener.onJSONException:" + e.getMessage());
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e, Object state) {
			Log.e(getClass().toString(), "IRequestListener.onConnectTimeoutException:" + e.getMessage());
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e, Object state) {
			Log.e(getClass().toString(), "IRequestListener.SocketTimeoutException:" + e.getMessage());
		}

		@Override
		public void onUnknowException(Exception e, Object state) {
			Log.e(getClass().toString(), "IRequestListener.onUnknowException:" + e.getMessage());
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
			Log.e(getClass().toString(), "IRequestListener.HttpStatusException:" + e.getMessage());
		}

		@Override
		public void onNetworkUnavailableException(NetworkUnavailableException e, Object state) {
			Log.e(getClass().toString(), "IRequestListener.onNetworkUnavailableException:" + e.getMessage());
		}
	}

	// #####################################################################################
	// sina login
	// #####################################################################################
	/** 微博 Web 授权类，提供登陆等功能 */
	private WeiboAuth mWeiboAuth;
	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能 */
	private Oauth2AccessToken mAccessToken;
	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
	private SsoHandler mSsoHandler;
	private TextView mTokenText;

	/**
	 * Builds the Weibo web-auth object from the app key, redirect URL and comma-separated scope
	 * list, then binds the Weibo icon to start SSO authorization.
	 */
	private void initSinaLogin() {
		mWeiboAuth = new WeiboAuth(this, "YOUR_SINA_APP_KEY", "http://www.app-redirect.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		loginSinaWeibo = (ImageView) findViewById(R.id.login_sina_weibo);
		loginSinaWeibo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mobClickEvent("click_weibo_login");
				// A new SsoHandler is made per tap and kept in the field because onActivityResult
				// must pass the SSO result to this same handler.
				mSsoHandler = new SsoHandler(ActivityLogin.this, mWeiboAuth);
				mSsoHandler.authorize(new AuthListener());
			}
		});
	}

	/**
	 * Receives the Weibo authorization result; a valid token continues to the profile lookup, and
	 * anything else ends with a toast.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// The parsed token is kept in mAccessToken because saveSinaLoginInfo writes that field
			// out after the server login succeeds.
			if (mAccessToken != null && mAccessToken.isSessionValid()) {
				onSinaAuthSuccess(mAccessToken);
			} else {
				// On failure the response may still carry a code value; it is appended to the
				// toast only when non-empty.
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(ActivityLogin.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(ActivityLogin.this, "取消授权", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(ActivityLogin.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Second Weibo step: fetches the user profile for the token's uid, stores the screen name as
	 * the login account and starts toLoginSina with the profile id.
	 */
	public void onSinaAuthSuccess(Oauth2AccessToken accessToken) {
		showToastShort("新浪微博授权成功");
		// 调用Weibo API接口
		Log.e(getClass().toString(), "weibo uid:" +accessToken.getUid());
		UsersAPI api = new UsersAPI(accessToken);
		// Long.parseLong throws NumberFormatException when the uid is null or not numeric, and
		// nothing here catches it.
		long uid = Long.parseLong(accessToken.getUid());
		api.show(uid, new RequestListener() {
			@Override
			public void onComplete(String response) {
				Gson gson = new Gson();
				Log.d(getClass().toString(), "weibo userInfo json:\n" + response);
				// Gson maps the JSON response onto WeiboUserInfo; info.id, not the token uid, is
				// what the server login receives.
				WeiboUserInfo info = gson.fromJson(response, WeiboUserInfo.class);
				Log.d(getClass().toString(), "weibo userInfo:\n" + info.toString());
				SharedPrefUtil.getInstance(ActivityLogin.this).setLoginAccount(info.screenName);
				toLoginSina(info.id);
			}

			@Override
			public void onIOException(IOException e) {
				Log.e(getClass().toString(), e.toString());
			}

			@Override
			public void onError(WeiboException e) {
				Log.e(getClass().toString(), e.toString());
			}

			@Override
			public void onComplete4binary(ByteArrayOutputStream responseOS) {
			}

		});
	}

	/**
	 * Weibo server login built on BaseAsyncTaskShowException; like qqLoginTask it reaches
	 * onSuccess whenever sinaWeiboLogin and saveSinaLoginInfo return without throwing.
	 */
	protected void toWeiboLogin(final String thirdUid) {
		AndroidUtils.cancelTask(weiboLoginTask);
		weiboLoginTask = new BaseAsyncTaskShowException(this) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				toShowProgressMsg("正在登录");
			}

			@Override
			protected void onSuccess() {
				loginSuccess();
			}

			protected void onFinished() {
				super.onFinished();
				toCloseProgressMsg();
			};

			protected void onFailed() {
				super.onFailed();
			};

			@Override
			protected boolean doInBackground() throws Exception {
				FangpaipaiPb result = ServerManager.getInstance(ActivityLogin.this).sinaWeiboLogin(thirdUid);
				saveSinaLoginInfo(result);

				return true;
			}
		};

		weiboLoginTask.execute();
	}

	/**
	 * Weibo server login on a plain AsyncTask that reduces the outcome to true or false; false
	 * shows a generic failure toast.
	 */
	private void toLoginSina(final String thirdUid) {
		AndroidUtils.cancelTask(toLoginSina);
		toLoginSina = new AsyncTask<Void, Void, Boolean>() {

			protected void onPreExecute() {
				super.onPreExecute();
				toShowProgressMsg("正在登录");
			};

			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				toCloseProgressMsg();
				if (result) {
					loginSuccess();
				} else {
					Toast.makeText(ActivityLogin.this, "登录失败", Toast.LENGTH_SHORT).show();
				}
			};

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean b = false;
				try {
					FangpaipaiPb result = ServerManager.getInstance(ActivityLogin.this).sinaWeiboLogin(thirdUid);
					saveSinaLoginInfo(result);
					// b stays false when the call throws or the code differs from the success
					// flag; with a success code it becomes true and onPostExecute calls
					// loginSuccess.
					b = result.getResponseStatus().getCode().equals(CommonConstants.FLAG_REQUEST_SUCCESS) ? true : false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return b;
			}
		};
		toLoginSina.execute(null, null);
	}

	/**
	 * Same session write as the QQ route, plus the Weibo token: it stores mAccessToken, so it
	 * depends on AuthListener having set that field earlier in the flow.
	 */
	private void saveSinaLoginInfo(FangpaipaiPb result) {
		if (result.getResponseStatus().getCode().equals(CommonConstants.FLAG_REQUEST_SUCCESS)) {
			SharedPrefUtil share = SharedPrefUtil.getInstance(this);
			int userId = result.getUseriId();
			String sessionKey = result.getSessionKey();
			share.setUserId(userId);
			share.setSessionKey(sessionKey);
			share.setLogined(true);
			share.setLoginType(LOGIN_WEIBO_TYPE);
			AccessTokenKeeper.writeAccessToken(this, mAccessToken);
		}
	}

	// #####################################################################################
	// quavanor agent/normal user login
	// #####################################################################################

	protected void toFddLogin(final String number, final String pwd) {
		// Phone-and-password login: called with null arguments from the login button, or with the
		// credentials returned by the forgot-password screen.
		AndroidUtils.cancelTask(fddLoginTask);
		fddLoginTask = new BaseAsyncTaskShowException(this) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				toShowProgressMsg("正在登录");
			}

			@Override
			protected void onSuccess() {
				loginSuccess();
			}

			protected void onFinished() {
				super.onFinished();
				toCloseProgressMsg();
			};

			protected void onFailed() {
				super.onFailed();
			}

			@Override
			protected boolean doInBackground() throws Exception {

				// Both values must be non-null to use the passed credentials; otherwise the
				// background step reads the text fields and passes null so the save step also uses
				// the typed number.
				if (number != null && pwd != null) {
					FangpaipaiPb result = ServerManager.getInstance(ActivityLogin.this).fppLogin(
							number, pwd);
					saveFppLoginInfo(result, number);
				} else {
					FangpaipaiPb result = ServerManager.getInstance(ActivityLogin.this).fppLogin(getNumber(), getPwd());
					saveFppLoginInfo(result, null);
				}
				return true;
			}
		};

		fddLoginTask.execute();
	}

	/**
	 * Looks up the views and binds each control: register, forgot password and
	 * ActivityLoginFddReator open child screens for a result, the QQ icon starts QQ authorization,
	 * and the login button validates input before logging in.
	 */
	private void initViews() {
		toRegister = (TextView) findViewById(R.id.to_register);
		toRegister.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mobClickEvent("click_signup");
				startActivityForResult(ActivityRegister.class, REQUEST_TO_FPPREGISTER);
			}
		});
		
		toForgetPwd = (TextView) findViewById(R.id.to_forget_pwd);
		toForgetPwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mobClickEvent("click_forget_password");
				startActivityForResult(ActivityForgetPwd.class, REQUEST_TO_FORGET_PWD);
			}
		});
		
		
		loginQQ = (ImageView) findViewById(R.id.login_qq);
		loginQQ.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mobClickEvent("click_QQ_login");
				onClickQqLogin();
			}
		});

		loginRealtor = (ImageView) findViewById(R.id.login_realtor);
		loginRealtor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mobClickEvent("click_fdd_login");
				startActivityForResult(ActivityLoginFddReator.class, REQUEST_TO_REALTOR_LOGIN);
			}
		});

		etNumber = (EditText) findViewById(R.id.et_login_number);
		etPwd = (EditText) findViewById(R.id.et_login_pwd);

		btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// check shows its own toast for the first problem it finds, so the click simply
				// stops when input is missing or malformed.
				if (!check())
					return;
				mobClickEvent("click_normal_login");
				toFddLogin(null, null);
			}
		});
	}

	/**
	 * Saves the session only on the success code, and stores the same number as both login account
	 * and watermark number.
	 */
	private void saveFppLoginInfo(FangpaipaiPb result, String fromResgistNumber) {
		if (result.getResponseStatus().getCode().equals(CommonConstants.FLAG_REQUEST_SUCCESS)) {
			SharedPrefUtil share = SharedPrefUtil.getInstance(this);
			int userId = result.getUseriId();
			String sessionKey = result.getSessionKey();
			share.setUserId(userId);
			share.setSessionKey(sessionKey);
			share.setLogined(true);
			share.setLoginType(LOGIN_FPP_TYPE);

			// A non-null number comes from the forgot-password result; with null the number typed
			// into the field is used, so both fields match whatever was sent to the server.
			if (fromResgistNumber != null) {
				share.setLoginAccount(fromResgistNumber);
				share.setWaterMarkNum(fromResgistNumber);
			} else {
				share.setLoginAccount(getNumber());
				share.setWaterMarkNum(getNumber());
			}
		}
	}

	/**
	 * Builds the title bar: a back button that behaves like the system back key and a gray "登录"
	 * title.
	 */
	private void initTitle() {
		View leftBtn = titleLayout.createLeftBtn(R.string.back, null, R.color.title_btn_blue_color);
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView title = titleLayout.createTitleTextView("登录");
		title.setTextColor(getResources().getColor(R.color.fdd_title_text_gray));
	}

	/**
	 * Validates input in order: number present, number format, then password present; it returns
	 * at the first failure.
	 */
	private boolean check() {
		String number = getNumber();
		if (number == null) {
			showToastShort("请输入手机号码");
			return false;
		}
		// Accepts an optional "+", "8" and "6" prefix, then 11 digits starting with 1 and 3, 4, 5
		// or 8; for example "13812345678" and "+8613812345678" pass, while "12812345678" fails.
		if (!number.matches("^(\\+?86?)?(1[3458]\\d{9})$")) {
			showToastShort("手机号码格式不正确");
			return false;
		}
		if (getPwd() == null) {
			showToastShort("请输入密码");
			return false;
		}

		return true;
	}

	/**
	 * Returns null for empty or whitespace-only input, otherwise the text untrimmed, so "
	 * 13812345678" with a leading space fails the format check.
	 */
	private String getNumber() {
		String number = etNumber.getText().toString();
		if (number != null && number.trim().length() > 0)
			return number;
		return null;
	}

	/**
	 * Same null-for-blank rule as getNumber; a non-blank password is returned with its spaces
	 * kept.
	 */
	private String getPwd() {
		String pwd = etPwd.getText().toString();
		if (pwd != null && pwd.trim().length() > 0)
			return pwd;

		return null;
	}

	@Override
	protected void onDestroy() {
		// Cancels the task in each of the five task fields before the activity goes away.
		AndroidUtils.cancelTask(fddLoginTask);
		AndroidUtils.cancelTask(weiboLoginTask);
		AndroidUtils.cancelTask(qqLoginTask);
		AndroidUtils.cancelTask(loginQqTask);
		AndroidUtils.cancelTask(toLoginSina);
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}
}
