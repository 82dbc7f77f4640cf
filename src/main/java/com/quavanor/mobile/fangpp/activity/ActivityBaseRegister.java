/*
 * Runs a three-page phone registration flow inside a ViewFlipper: page 0 takes the phone number,
 * page 1 a six-digit verification code, page 2 a password. The title bar's left button and the
 * back key step backwards, and the next buttons step forwards through overridable hooks; in this
 * base class onclickFirstNext and onclickThirdNext only provide empty or toast behaviour, so
 * sending a code and saving belong to subclasses. A static map from phone number to an
 * elapsed-realtime timestamp is shared by every instance: when a number was stamped less than
 * TWO_MINUTES ago, the first next button skips sending and resumes the countdown with the time
 * that remains. A successful code check removes that number's entry.
 */
package com.quavanor.mobile.fangpp.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.net.ServerManager;
import com.quavanor.mobile.net.BaseAsyncTaskShowException;
import com.quavanor.mobile.util.AndroidUtils;
import com.quavanor.mobile.util.RegexUtils;

import java.util.HashMap;

public class ActivityBaseRegister extends YunActivity {
    /**
     * Two minutes plus half a second (120500 ms), so that integer division gives 120 for the first
     * displayed second count instead of 119.
     */
    private static final long TWO_MINUTES = 2 * 60 * 1000 + 500;
    protected CountDownTimer countDownTimer;
    /**
     * Remaining countdown in milliseconds; toStartCountDown resets it to TWO_MINUTES and then
     * subtracts the time already elapsed.
     */
    private long mLeftTime = TWO_MINUTES;

    private BaseAsyncTaskShowException verifyAuthTask;
    /**
     * Cached flipper index, refreshed by initTitleText.
     */
    protected int displayedChild = 0;
    protected Button btnFirstNext, btnPrevious, btnSecondNext, btnThirdNext;
    protected EditText number/* 手机号码 */, authCode/* 验证 */, pwd/* 密码 */;
    protected Button btnGetCode;
    protected TextView titleText;
    protected ViewFlipper mViewFlipper;
    protected LinearLayout step1, step2, step3;
    protected TextView tvShowPwd;
    /**
     * Number as typed on page 0 when the first next button was pressed; it is written back into
     * the field whenever the user steps back.
     */
    private String mPhoneNumber;// 记住填写的手机号码
    /**
     * Static, so its entries outlive this activity and are seen by any later instance in the same
     * process; keys are the raw field text, and values are compared against
     * SystemClock.elapsedRealtime().
     */
    static final HashMap<String, Long> mTimes = new HashMap<String, Long>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initTitleButton creates btnPrevious, which initFliperView attaches a
        // listener to, and initTitleText needs the flipper and title view that initFliperView
        // creates.
        initTitleButton();
        initViews();
        initFliperView();
        initTitleText();
    }

    private void initViews() {
        number = (EditText) findViewById(R.id.register_number);

        // Prefills the number from the "flag_data" extra; the cursor is moved to the end only when
        // that text is non-empty.
        String fromType = getIntent().getStringExtra("flag_data");
        number.setText(fromType);
        if (fromType != null && fromType.length() > 0) {
            number.setSelection(fromType.length());
        }

        authCode = (EditText) findViewById(R.id.register_authcode);
        pwd = (EditText) findViewById(R.id.register_pwd);
        btnGetCode = (Button) findViewById(R.id.register_resend_authcode);
        btnGetCode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mobClickEvent("click_get_verification_code");
                resendAuthCode(v);
            }
        });
        tvShowPwd = (TextView) findViewById(R.id.register_show_pwd);
        tvShowPwd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flip the selected state first, because showPwd reads it to pick the input type.
                tvShowPwd.setSelected(!tvShowPwd.isSelected());
                showPwd();
            }
        });
    }

    /**
     * Selected means the password is shown as plain text; the cursor is put back at the end after
     * the input type changes.
     */
    protected void showPwd() {
        if (!tvShowPwd.isSelected()) {
            pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        pwd.setSelection(pwd.getText().length());

    }

    /**
     * Hook for subclasses; the base version only logs.
     */
    protected void resendAuthCode(View v) {
        YLog.d(this, "onclick 重新获取验证码");
    }

    private void initFliperView() {
        titleText = titleLayout.createTitleTextView("");
        titleText.setTextColor(getResources().getColor(R.color.fdd_title_text_gray));
        step1 = (LinearLayout) findViewById(R.id.register_step1);
        step2 = (LinearLayout) findViewById(R.id.register_step2);
        step3 = (LinearLayout) findViewById(R.id.register_step3);

        mViewFlipper = (ViewFlipper) findViewById(R.id.view_fliper);
        // Restores the last submitted number before going back; onclickPrevious restores it again
        // and also moves the cursor.
        btnPrevious.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 把最近一次填写的手机号码 显示出来
                number.setText(mPhoneNumber);
                onclickPrevious(v);
            }
        });
        // 当前页面选择了电话号码后，下一页就是验证码，输入验证码后，再下一页是设置密码
        btnFirstNext = (Button) findViewById(R.id.btn_first_next);
        btnFirstNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                initTitleText();
                mPhoneNumber = number.getText().toString();

                // A missing entry means no recent send, so onclickFirstNext runs. Example: stamped
                // 30 s ago, 30000 < 120500, so the code page opens and the countdown resumes at
                // 90.5 s.
                Long phoneTime = mTimes.get(mPhoneNumber);

                if (phoneTime == null) {
                    onclickFirstNext();
                } else {

                    long time = phoneTime;
                    // 时间相减
                    if (SystemClock.elapsedRealtime() - time >= TWO_MINUTES) {
                        // 重新发验证码
                        onclickFirstNext();
                    } else {
                        toShowNext();
                        toStartCountDown();
                    }

                }

            }
        });
        btnSecondNext = (Button) findViewById(R.id.btn_second_next);
        btnSecondNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Code checking is asynchronous, so this title refresh still sees page 1;
                // toShowNext refreshes the title again once verification succeeds.
                onclickSecondNext();
                initTitleText();
            }
        });
        btnThirdNext = (Button) findViewById(R.id.btn_third_next);
        btnThirdNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onclickThirdNext();

            }
        });

    }

    /**
     * Only pages 1 and 2 set a title, so on page 0 the title keeps whatever text it last had.
     */
    protected void initTitleText() {
        displayedChild = mViewFlipper.getDisplayedChild();
        if (displayedChild == 1) {
            titleText.setText("填写验证码");
        } else if (displayedChild == 2) {
            titleText.setText("设置密码");
        }
    }

    protected void initTitleButton() {
        btnPrevious = titleLayout.createLeftBtn(R.string.cancel, null, R.color.title_btn_blue_color);
    }

    /**
     * On page 0 this leaves through onBackPressed, which calls the superclass there rather than
     * coming back here; on later pages it steps back one page and restores the number.
     */
    protected void onclickPrevious(View v) {
        int displayedChild = mViewFlipper.getDisplayedChild();
        if (displayedChild == 0) {
            onBackPressed();
        } else {
            showNextBtn();
            toShowPrevious();
            System.out.println("------------->onclickPrevious--->number: " + mPhoneNumber);
            number.setText(mPhoneNumber);
            if (mPhoneNumber != null) {
                number.setSelection(mPhoneNumber.length());
            }
        }
        initTitleText();
    }

    /**
     * Dispatches by current page to the same hooks the individual next buttons call.
     */
    protected void onclickNext(View v) {
        int displayedChild = mViewFlipper.getDisplayedChild();
        if (displayedChild == 0) {
            onclickFirstNext();
        } else if (displayedChild == 1) {
            onclickSecondNext();
        } else if (displayedChild == 2) {
            onclickThirdNext();
        }
        initTitleText();
    }

    protected void onclickFirstNext() {

    }

    /**
     * The showSaveBtn hook runs before validation, so it fires even when the code is rejected.
     */
    protected void onclickSecondNext() {
        showSaveBtn();
        if (checkAuthCode()) {
            // Cancels any earlier verification so that only one request is in flight.
            AndroidUtils.cancelTask(verifyAuthTask);
            verifyAuthTask = new BaseAsyncTaskShowException(this) {

                @Override
                protected void onSuccess() {

                    // 校验验证码成功则 清楚手机号对应的传输时间
                    mTimes.remove(mPhoneNumber);
                    toShowNext();

                }

                @Override
                protected void onFinished() {
                    toCloseProgressMsg();
                }

                @Override
                protected void onFailed() {
                    super.onFailed();
                }

                @Override
                protected boolean doInBackground() throws Exception {
                    ServerManager serverManager = ServerManager.getInstance(ActivityBaseRegister.this);
                    serverManager.checkAuthCode(getNumber(), getAuthCode());
                    return true;
                }
            };
            verifyAuthTask.execute();
            // The progress message is closed in onFinished.
            toShowProgressMsg("正在提交");
        }
    }

    protected String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * Whitespace-only input is already null from getAuthCode; otherwise the trimmed length must be
     * exactly 6, so "12345" is refused with a toast.
     */
    protected boolean checkAuthCode() {
        if (getAuthCode() == null) {
            showToastShort("请输入验证码");
            return false;
        }
        if (getAuthCode().trim().length() != 6) {
            showToastShort("请输入六位数的验证码");
            return false;
        }
        return true;
    }

    protected boolean checkPhone() {
        if (getNumber() == null || !RegexUtils.isCellPhone(getNumber())) {
            showToastShort("请输入正确的手机号码");
            return false;
        }
        return true;
    }

    /**
     * Checks run in order: empty, any space anywhere, then fewer than six characters; "abc12"
     * fails the last check.
     */
    protected boolean checkPwd() {
        if (getPwd() == null) {
            showToastShort("密码不能为空");
            return false;
        }
        if (getPwd().contains(" ")) {
            showToastShort("密码不能包含空格");
            return false;
        }
        if (getPwd().trim().length() < 6) {
            showToastShort("密码不能小于6位数");
            return false;
        }
        return true;
    }

    /**
     * Base behaviour only shows a toast; subclasses override it to save.
     */
    protected void onclickThirdNext() {
        Toast.makeText(this, "保存 成功", Toast.LENGTH_SHORT).show();

    }

    protected void showSaveBtn() {

    }

    protected void showNextBtn() {
    }

    /**
     * Forward animation, followed by a title refresh; toShowPrevious does not refresh the title,
     * so its callers do.
     */
    protected void toShowNext() {
        mViewFlipper.setInAnimation(this, R.anim.activity_open_enter);
        mViewFlipper.setOutAnimation(this, R.anim.activity_open_exit);
        mViewFlipper.showNext();
        initTitleText();
    }

    protected void toShowPrevious() {
        mViewFlipper.setInAnimation(this, R.anim.activity_close_enter);
        mViewFlipper.setOutAnimation(this, R.anim.activity_close_exit);
        mViewFlipper.showPrevious();

    }

    /**
     * Ids outside 0 to 2 are ignored.
     */
    protected void toDisplayedChild(int id) {
        switch (id) {
        case 0:
            toShowPageOne();
            break;
        case 1:
            toShowPageTwo();
            break;
        case 2:
            toShowPageThree();
            break;
        default:
            break;
        }

    }

    /**
     * Jumps straight to a page with no animation set here, and makes the previous button visible.
     */
    protected void toShowPageOne() {
        btnPrevious.setVisibility(View.VISIBLE);
        mViewFlipper.setDisplayedChild(0);
    }

    protected void toShowPageTwo() {
        btnPrevious.setVisibility(View.VISIBLE);
        mViewFlipper.setDisplayedChild(1);
    }

    protected void toShowPageThree() {
        btnPrevious.setVisibility(View.VISIBLE);
        mViewFlipper.setDisplayedChild(2);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void onBackPressed() {
        System.out.println("------------->onBackPressed--->number: " + mPhoneNumber);
        int displayedChild = mViewFlipper.getDisplayedChild();
        if (displayedChild == 0) {
            super.onBackPressed();
        } else {
            onclickPrevious(null);
        }
    }

    /**
     * Blank or whitespace-only text becomes null; any other text is returned untrimmed.
     */
    protected String getNumber() {
        String userName = number.getText().toString();
        if (userName == null || userName.trim().length() <= 0) {
            userName = null;
        }
        return userName;
    }

    protected String getAuthCode() {
        String authC = authCode.getText().toString();
        if (authC == null || authC.trim().length() <= 0) {
            authC = null;
        }
        return authC;
    }

    protected String getPwd() {
        String pwdStr = pwd.getText().toString();
        if (pwdStr == null || pwdStr.trim().length() <= 0) {
            pwdStr = null;
        }
        return pwdStr;
    }

    /**
     * Any running timer is cancelled first so two timers never update the button at once. Example:
     * stamped 45 s ago, 120500 minus 45000 gives 75500 ms, so the button shows 75. A missing,
     * non-positive or expired elapsed time keeps the full 120500.
     */
    protected void toStartCountDown() {
        cancelCountDownTimer();
        btnGetCode.setEnabled(false);
        Long phoneTime = mTimes.get(mPhoneNumber);
        mLeftTime = TWO_MINUTES;

        if (phoneTime != null) {
            long time = phoneTime;
            // 时间相减
            long mSecond = SystemClock.elapsedRealtime() - time;
            if (mSecond > 0 && mSecond < TWO_MINUTES) {
                mLeftTime -= mSecond;
            }
        }
        long totalTime = mLeftTime;
        long totalSecond = totalTime / 1000;
        btnGetCode.setText(getString(R.string.tpl_second, totalSecond));
        // Ticks once per second: each tick greys the button label, and onFinish re-enables the
        // button so a new code can be requested.
        countDownTimer = new CountDownTimer(totalTime, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                YLog.d(this, "millisUntilFinished=" + millisUntilFinished);
                long second = millisUntilFinished / 1000;
                YLog.d(this, "second=" + second);
                btnGetCode.setTextColor(getResources().getColor(R.color.gray_C2));
                btnGetCode.setText(getString(R.string.tpl_second, second) + "后可重获验证码");
            }

            @Override
            public void onFinish() {
                btnGetCode.setEnabled(true);
                btnGetCode.setTextColor(getResources().getColor(R.color.fdd_text_black));
                btnGetCode.setText("重获验证码");
            }
        };
        countDownTimer.start();
    }

    protected long getLeftTime() {
        return mLeftTime;
    }

    /**
     * Set to null after cancelling, so repeated calls do nothing.
     */
    protected void cancelCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer and the verification task so their callbacks do not update views after
        // the activity is destroyed.
        cancelCountDownTimer();
        AndroidUtils.cancelTask(verifyAuthTask);
        super.onDestroy();
    }
}
