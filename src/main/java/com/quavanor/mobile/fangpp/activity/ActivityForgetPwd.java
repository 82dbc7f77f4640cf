/*
 * Drives password recovery through the pages of the inherited register flow: the first page sends
 * the entered phone number to request an auth code, and the third page submits the new password. A
 * successful commit stores the returned user id. A second task then logs in with the same number
 * and password, saves session data to shared preferences and opens MainActivity. Each step runs in
 * its own BaseAsyncTaskShowException held in a field, so a resend or onDestroy can cancel it. The
 * isResendCode flag is shared between resendAuthCode and the auth-code task's callbacks.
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
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb;

/**
 * 忘记密码
 */
public class ActivityForgetPwd extends ActivityBaseRegister {

	/**
	 * Commit task for the new password; cancelled before each new submit and in onDestroy.
	 */
	private BaseAsyncTaskShowException commitTask;
	private BaseAsyncTaskShowException fddLoginTask;
	private BaseAsyncTaskShowException getAuthTask;
	/**
	 * Set by resendAuthCode so a successful request keeps the current page instead of advancing;
	 * cleared after every success or failure.
	 */
	private boolean isResendCode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		number.setHint("请输入您的注册手机号");
		pwd.setHint("请设置新的帐号密码");
	}

	@Override
	protected void initTitleText() {
		super.initTitleText();
		// Only the first page's title is changed; the other pages keep whatever
		// super.initTitleText set.
		if (displayedChild == 0) {
			titleText.setText("忘记密码");
		}
	}

	@Override
	protected void onclickPrevious(View v) {
		// From the third page, back restarts a fresh ActivityForgetPwd and finishes this one
		// instead of stepping back one page through super.
		if (mViewFlipper.getDisplayedChild() == 2) {
			startActivity(ActivityForgetPwd.class);
			finish();
		} else
			super.onclickPrevious(null);
	}

	@Override
	protected void onclickFirstNext() {
		if (checkPhone()) {
			getAuthTask = new BaseAsyncTaskShowException(this) {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					toShowProgressMsg("正在提交");
				}

				@Override
				protected void onSuccess() {
					// A resend stays on the current page; a first request advances to the next
					// page.
					if (!isResendCode)
						toShowNext();
					// Records when the code was sent for this phone number using elapsedRealtime,
					// which counts from boot and ignores wall-clock changes, so the countdown
					// measures the real wait.
					mTimes.put(getPhoneNumber(), SystemClock.elapsedRealtime());
					toStartCountDown();
					// Cleared after handling so the next tap of the first-page button advances
					// again.
					isResendCode = false;
				}

				@Override
				protected void onFailed() {
					super.onFailed();
					isResendCode = false;
				}

				@Override
				protected void onFinished() {
					toCloseProgressMsg();
				}

				@Override
				protected boolean doInBackground() throws Exception {
					ServerManager.getInstance(ActivityForgetPwd.this).getAuthCode(getNumber());
					return true;
				}
			};
			getAuthTask.execute();
		}
	}

	@Override
	protected void onclickThirdNext() {
		if (checkPhone() && checkPwd()) {
			// Cancels any previous commit so a repeated tap does not leave two submits running.
			AndroidUtils.cancelTask(commitTask);
			commitTask = new BaseAsyncTaskShowException(this) {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					toShowProgressMsg("正在提交");
				}

				@Override
				protected void onSuccess() {
					// Chains straight into the login task with the same number and the new
					// password.
					toFddLogin(getNumber(), getPwd());
				}

				@Override
				protected void onFailed() {
					super.onFailed();
				}

				@Override
				protected void onFinished() {
					toCloseProgressMsg();
				}

				@Override
				protected boolean doInBackground() throws Exception {
					FangpaipaiPb user = ServerManager.getInstance(ActivityForgetPwd.this).commitForgetPwd(getNumber(), getPwd());
					// Stores the returned user id before onSuccess starts the login.
					toLogin(user);
					return true;
				}
			};
			commitTask.execute();
		}
	}

    /**
     * Only the user id is saved here; the session key and login flags are written later by
     * saveFppLoginInfo.
     */
    protected void toLogin(FangpaipaiPb user) {
        int userId = user.getUseriId();

        SharedPrefUtil.getInstance(this).setUserId(userId);
    }

    private void toMain() {
        Intent intent = new Intent();
        // CLEAR_TOP closes any activities above an existing MainActivity in the task, so back does
        // not return to the recovery screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(ActivityForgetPwd.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    protected void toFddLogin(final String number, final String pwd) {
        AndroidUtils.cancelTask(fddLoginTask);
        fddLoginTask = new BaseAsyncTaskShowException(this) {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                toShowProgressMsg("正在登录");
            }

            @Override
            protected void onSuccess() {
                showToastShort("登录成功");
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
                // With a null number or password no login is sent, yet true is still returned, so
                // onSuccess runs whenever no exception is thrown.
                if (number != null && pwd != null) {
                    FangpaipaiPb fppUser = ServerManager.getInstance(ActivityForgetPwd.this).fppLogin(number, pwd);
                    saveFppLoginInfo(fppUser, number);
                }
                return true;
            }
        };
        fddLoginTask.execute();
    }

    /**
     * 保存登录信息
     *
     * @param fppUser
     */
    private void saveFppLoginInfo(FangpaipaiPb fppUser, String fromResgistNumber) {
        // Preferences are written only when the server reports success; any other code leaves them
        // unchanged without throwing.
        if (fppUser.getResponseStatus().getCode().equals(CommonConstants.FLAG_REQUEST_SUCCESS)) {
            SharedPrefUtil share = SharedPrefUtil.getInstance(this);
            int userId = fppUser.getUseriId();
            String sessionKey = fppUser.getSessionKey();
            share.setUserId(userId);
            share.setSessionKey(sessionKey);
            share.setLogined(true);
            share.setLoginType(0);
            // The number passed in wins; getNumber() is read only when it is null.
            if (fromResgistNumber != null) {
                share.setLoginAccount(fromResgistNumber);
            } else {
                share.setLoginAccount(getNumber());
            }
        }
    }

	@Override
	protected void resendAuthCode(View v) {
		super.resendAuthCode(v);
		// Cancels the pending auth-code request first, then sets the flag that onSuccess reads,
		// before rerunning the first-page request.
		AndroidUtils.cancelTask(getAuthTask);
		isResendCode = true;
		onclickFirstNext();
	}

	@Override
	protected void onDestroy() {
		// All three tasks are cancelled before super.onDestroy so none outlives the activity.
		AndroidUtils.cancelTask(getAuthTask);
		AndroidUtils.cancelTask(commitTask);
		AndroidUtils.cancelTask(fddLoginTask);
		super.onDestroy();
	}
}
