/*
 * Lets the user link or unlink Sina Weibo and QQ accounts used for sharing. On create it builds
 * the title and wires each platform's button and row to one shared click listener. It then reads
 * the stored tokens to mark each button selected and show the saved nickname. Clicking a selected
 * entry clears that platform's stored token and refreshes. Clicking an unselected one starts that
 * SDK's login, whose callback saves the token, fetches the nickname, stores it in SharedPrefUtil
 * and posts the UI update through mHandler; onActivityResult forwards results to both SDKs so
 * their login flows can finish.
 */
package com.quavanor.mobile.fangpp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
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

public class ActivitySettingShare extends YunActivity {
	private final static String TAG = "ActivitySettingShare";

	/**
	 * Static, so every instance shares it; authQQ creates it when it is still null, and
	 * onActivityResult null-checks it before forwarding results.
	 */
	public static Tencent mTencent;
	private final static int REQUEST_SET_AVATAR = 2;
	private final static int REQUEST_UPLOAD_PIC = 1000;

	private TextView accountWeibo;
	private TextView accountQq;

	private Button btnWeibo;
	private Button btnQq;
	private RelativeLayout layoutWeibo;
	private RelativeLayout layoutQq;
	/** 微博授权对象 */
	private WeiboAuth mWeiboAuth;
	/** 微博授权TOKEN */
	private Oauth2AccessToken mAccessToken;
	/** 微博SSO授权对象 */
	private SsoHandler mSsoHandler;
	/**
	 * Created in onCreate on the UI thread, so Runnables posted to it from SDK callbacks touch
	 * views on that thread.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();

		// initViews must run before initAccount, because initAccountData uses btnWeibo, btnQq,
		// layoutWeibo and layoutQq, which only initViews looks up; reversing the calls would
		// dereference null fields.
		initTitle();
		initViews();
		initAccount();

	}

	private void initAccount() {
		this.accountWeibo = (TextView) findViewById(R.id.account_sina);
		this.accountQq = (TextView) findViewById(R.id.account_qq);

		initAccountData();

	}

	/**
	 * Rebuilds both rows from persisted state alone, so it is also called after an unlink to make
	 * the screen match storage.
	 */
	private void initAccountData() {

		// 微博
		Oauth2AccessToken accessToken = AccessTokenKeeper
				.readAccessToken(ActivitySettingShare.this);
		// The button's selected state set here is what the click listeners later read to choose
		// between unlinking and starting authorization.
		boolean isSessionValid = accessToken.isSessionValid();
		if (isSessionValid) {
			accountWeibo.setVisibility(View.VISIBLE);
			btnWeibo.setSelected(true);
			accountWeibo.setText(SharedPrefUtil.getInstance(this)
					.getShareSinaAccount());
		} else {
			accountWeibo.setVisibility(View.GONE);
			btnWeibo.setSelected(false);
		}

		// QQ
		QqAuthTokenKeeper keeper = QqAuthTokenKeeper
				.getInstance(ActivitySettingShare.this);
		// This local shadows the static mTencent field, which is left unchanged here.
		Tencent mTencent = keeper.getLocalTencent();
		boolean qqSessionValid = mTencent.isSessionValid();
		if (qqSessionValid) {
			accountQq.setVisibility(View.VISIBLE);
			accountQq.setText(SharedPrefUtil.getInstance(this)
					.getShareQqAccount());
			btnQq.setSelected(true);
		} else {
			accountQq.setVisibility(View.GONE);
			btnQq.setSelected(false);
		}
		// A login type of 3 hides the Weibo row and 2 hides the QQ row; any other value leaves
		// both rows visible.
		SharedPrefUtil account = SharedPrefUtil.getInstance(this);
		if (account.getLoginType() == 3) {

			layoutWeibo.setVisibility(View.GONE);
		}
		if (account.getLoginType() == 2) {

			layoutQq.setVisibility(View.GONE);
		}

	}

	private void initViews() {
		btnWeibo = (Button) findViewById(R.id.iv_share_weibo);
		layoutWeibo = (RelativeLayout) findViewById(R.id.layout_weibo);

		// One listener serves both the button and its row, so tapping either does the same thing.
		android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (btnWeibo.isSelected()) {

					// The token must be cleared before initAccountData runs, since that method
					// re-reads storage; refreshing first would find a still-valid session and
					// reselect the button.
					AccessTokenKeeper.clear(ActivitySettingShare.this);
					// initAccountData on the next line sets the selection from storage anyway, so
					// after clear() the button ends up unselected either way.
					btnWeibo.setSelected(!btnWeibo.isSelected());
					initAccountData();
				} else {
					toAuthSina();
				}

			}
		};
		btnWeibo.setOnClickListener(onClickListener);
		layoutWeibo.setOnClickListener(onClickListener);

		btnQq = (Button) findViewById(R.id.iv_share_qq);
		layoutQq = (RelativeLayout) findViewById(R.id.layout_qq);

		android.view.View.OnClickListener btnQqClickListener = new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (btnQq.isSelected()) {
					QqAuthTokenKeeper.getInstance(ActivitySettingShare.this)
							.clear();
					btnQq.setSelected(!btnQq.isSelected());
					initAccountData();

				} else {
					toAuthQq();
				}

			}

		};
		btnQq.setOnClickListener(btnQqClickListener);
		layoutQq.setOnClickListener(btnQqClickListener);
	}

	protected void toAuthQq() {
		authQQ();

	}

	private void authQQ() {

		// Created once and then reused, so onActivityResult forwards the login result to the same
		// Tencent instance that started it.
		if (mTencent == null) {
			mTencent = QqAuthTokenKeeper.getInstance(this).getLocalTencent();
		}

		IUiListener listener = new BaseUiListener() {
			@Override
			protected void doComplete(JSONObject values) {
				Log.d(getClass().toString(), "qq授权成功");
				ActivitySettingShare.this.showToast("qq授权成功");
				// The token is stored first, then openid is read; if the response lacks "openid",
				// the JSONException is only printed and no nickname request is made.
				QqAuthTokenKeeper.getInstance(ActivitySettingShare.this)
						.saveTokenInfo(values);

				try {
					String openid = values.getString("openid");
					onClickGetQQUserInfo(openid);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};

		// The string "all" is passed as the login scope, and the listener receives the login
		// response through BaseUiListener.onComplete.
		mTencent.login(ActivitySettingShare.this, "all", listener);
	}

	/**
	 * Requests the simple user info asynchronously; on success the nickname is saved and shown,
	 * and every failure callback only logs through BaseApiListener.
	 */
	private void onClickGetQQUserInfo(String uid) {

		IRequestListener userInfoListener = new BaseApiListener(
				"get_simple_userinfo", false) {
			@Override
			public void onComplete(JSONObject response, Object state) {
				super.onComplete(response, state);
				Log.d(TAG,"获取qq用户信息成功");
				try {
					// If "nickname" is missing, the JSONException is printed and nothing is saved,
					// so the QQ row keeps its previous state.
					String qqNickName = response.getString("nickname");
					Log.d(TAG, "qq nickname:" + qqNickName);
					SharedPrefUtil
							.getInstance(ActivitySettingShare.this.getActivity())
							.setShareQqAccount(qqNickName);
					updateQQLayout(qqNickName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		mTencent.requestAsync("user/get_simple_userinfo", null,
				"GET", userInfoListener, null);

	}

	/**
	 * Selects the button and shows the account name.
	 */
	protected void updateQQLayout(final String nickName) {
		// Posting through mHandler makes the view changes run on the UI thread, whichever thread
		// the SDK callback arrives on.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				btnQq.setSelected(true);
				accountQq.setVisibility(View.VISIBLE);
				accountQq.setText(nickName);

			}
		});

	}
	
	/**
	 * Weibo counterpart of updateQQLayout, called from the UsersAPI completion callback and posted
	 * to the UI thread for the same reason.
	 */
	protected void updateSinaLayout(final String weiboNickName) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				btnWeibo.setSelected(true);
				accountWeibo.setVisibility(View.VISIBLE);
				accountWeibo.setText(weiboNickName);

			}
		});

	}

	/**
	 * 为了支持QQ登陆
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to whichever SDK objects exist; mSsoHandler is only non-null once authSina
		// has run.
		if (mTencent != null)
			mTencent.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	protected void toAuthSina() {
		authSina();
	}

	public void authSina() {

		// The third argument is a comma-separated list of requested Weibo permissions.
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
				"http://www.homes.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// A new SsoHandler is made for each attempt and kept in a field so onActivityResult can
		// hand it the result.
		mSsoHandler = new SsoHandler(ActivitySettingShare.this, mWeiboAuth);
		mSsoHandler.authorize(new AuthListener());
	}

	public void onSinaAuthSuccess(Oauth2AccessToken mAccessToken) {
		showToastShort("新浪微博授权成功");

		Log.e(getClass().toString(), "weibo uid:" + mAccessToken.getUid());
		UsersAPI userApi = new UsersAPI(mAccessToken);
		// Long.parseLong throws NumberFormatException if the stored uid is not a decimal number,
		// and in that case no user lookup is made.
		long uid = Long.parseLong(mAccessToken.getUid());
		userApi.show(uid, new RequestListener() {

			@Override
			public void onIOException(IOException exception) {
				Log.e(getClass().toString(), exception.toString());

			}

			@Override
			public void onError(WeiboException exception) {
				Log.e(getClass().toString(), exception.toString());

			}

			@Override
			public void onComplete4binary(ByteArrayOutputStream responseStream) {
			}

			@Override
			public void onComplete(String jsonStr) {
				// Gson maps the response onto WeiboUserInfo; only screenName is used, first
				// persisted and then displayed.
				Gson gson = new Gson();

				Log.d(getClass().toString(), "weibo userInfo json:\n" + jsonStr);
				WeiboUserInfo weiboUserInfo = gson.fromJson(jsonStr,
						WeiboUserInfo.class);
				Log.d(getClass().toString(), "weibo userInfo:\n"
						+ weiboUserInfo.toString());

				SharedPrefUtil.getInstance(ActivitySettingShare.this)
						.setShareSinaAccount(weiboUserInfo.screenName);
				updateSinaLayout(weiboUserInfo.screenName);

			}
		});
	}

	private void initTitle() {
		TextView tvTitle = titleLayout.createTitleTextView("分享帐号设置");
		tvTitle.setTextColor(getResources().getColor(R.color.fdd_title_text_gray));
		titleLayout.showBackButton(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPrefUtil.getInstance(ActivitySettingShare.this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting_share;
	}

	/**
	 * 微博认证授权回调类。 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用
	 * {@link SsoHandler#authorizeCallBack} 后， 该回调才会被执行。 2. 非 SSO
	 * 授权时，当授权结束后，该回调就会被执行。 当授权成功后，请保存该 access_token、expires_in、uid 等信息到
	 * SharedPreferences 中。
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// On an invalid session nothing is stored and only a failure toast is shown.
			if (mAccessToken.isSessionValid()) {
				Log.d(this.getClass().toString(), "sinaweibo授权成功");
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(ActivitySettingShare.this,
						mAccessToken);
				// 授权成功
				showToast("新浪微博授权成功");
				onSinaAuthSuccess(mAccessToken);

			} else {
				// getString may return null here; TextUtils.isEmpty treats null as empty, so the
				// code is appended only when present.
				String code = values.getString("code");
				String msg = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					msg = msg + "\nObtained the code: " + code;
				}
				Toast.makeText(ActivitySettingShare.this, msg,
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(ActivitySettingShare.this, "取消授权",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(ActivitySettingShare.this,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Logs every failure callback and routes success to the overridable doComplete; subclasses
	 * such as the nickname listener override onComplete, call super, then parse the response.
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

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException exception,
				Object state) {
			Log.e(getClass().toString(),
					"IRequestListener.onConnectTimeoutException:"
							+ exception.getMessage());
		}

		protected void doComplete(JSONObject response, Object state) {
			Log.d(getClass().toString(), "qq userInfo Json:" + response);
		}

		@Override
		public void onHttpStatusException(HttpStatusException exception, Object state) {
			Log.e(getClass().toString(),
					"IRequestListener.HttpStatusException:" + exception.getMessage());

		}

		@Override
		public void onIOException(IOException exception, Object state) {
			Log.e(getClass().toString(),
					"IRequestListener.onIOException:" + exception.getMessage());

		}

		@Override
		public void onJSONException(JSONException exception, Object state) {
			Log.e(getClass().toString(),
					"IRequestListener.onJSONException:" + exception.getMessage());
		}

		@Override
		public void onMalformedURLException(MalformedURLException exception,
				Object state) {
			Log.e(getClass().toString(),
					"IRequestListener.onMalformedURLException:"
							+ exception.toString());
		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException exception, Object state) {
			Log.e(getClass().toString(),
					"IRequestListener.onNetworkUnavailableException:"
							+ exception.getMessage());
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException exception,
				Object state) {
			Log.e(getClass().toString(),
					"IRequestListener.SocketTimeoutException:"
							+ exception.getMessage());
		}

		@Override
		public void onUnknowException(Exception exception, Object state) {
			Log.e(getClass().toString(),
					"IRequestListener.onUnknowException:" + exception.getMessage());
		}

	}

	/**
	 * Template for QQ login callbacks: onComplete logs a fixed message and calls doComplete, which
	 * does nothing until authQQ overrides it to save the token and fetch user info.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			// The login response carries the access token, so it is not logged
			Log.d(getClass().toString(), "BaseUiListener onComplete()");
			doComplete(response);

		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {

			Log.e(getClass().toString(),
					"onError:" + "code:" + e.errorCode + ", msg:"
							+ e.errorMessage + ", detail:" + e.errorDetail);

		}

		@Override
		public void onCancel() {
			Log.d(getClass().toString(), "qq quth onCancel()");
		}

	}
}
