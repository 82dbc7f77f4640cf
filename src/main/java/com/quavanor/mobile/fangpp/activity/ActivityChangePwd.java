/*
 * Changes the signed-in user's password: an old and a new password field, one toggle that reveals
 * both, and a commit button. A click validates with check, and commit validates again, then reads
 * the user id and session key from SharedPrefUtil and sends both passwords to ServerManager on a
 * background task. Success shows a toast and finishes the activity; failure closes the progress
 * message and falls back to the base task's handling. Nothing is sent when the stored user id is
 * not positive.
 */
package com.quavanor.mobile.fangpp.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.net.ServerManager;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.mobile.net.BaseAsyncTaskShowException;
import com.quavanor.mobile.util.AndroidUtils;

public class ActivityChangePwd extends YunActivity {
    private EditText etOldPwd/* 原密码 */, etNewPwd;
    private TextView tvShow;
    private Button btnCommit;
    private BaseAsyncTaskShowException modifyPwdTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        initViews();

    }

    private void initViews() {
        etOldPwd = (EditText) findViewById(R.id.changepwd_origen_pwd);
        etNewPwd = (EditText) findViewById(R.id.changepwd_new_pwd);
        tvShow = (TextView) findViewById(R.id.changepwd_show_pwd);
        // Flips the selected state first, because showPwd reads it.
        tvShow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tvShow.setSelected(!tvShow.isSelected());
                showPwd();
            }
        });
        btnCommit = (Button) findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (check()) {
                    commit();
                }
            }
        });
    }

    /**
     * Both fields switch together, and unlike the registration screen the cursor position is left
     * as it is.
     */
    protected void showPwd() {
        if (!tvShow.isSelected()) {
            etNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etOldPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            etNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            etOldPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_pwd;
    }

    private void initTitle() {
        View left = titleLayout.createLeftBtn(R.string.back, null, R.color.title_btn_blue_color);
        left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView tvTitle = titleLayout.createTitleTextView("修改密码");
        tvTitle.setTextColor(getResources().getColor(R.color.fdd_title_text_gray));
    }

    protected void commit() {
        if (check()) {
            // A missing or non-positive user id makes the commit return silently, with no toast.
            if (getUserId_2() != null) {
                AndroidUtils.cancelTask(modifyPwdTask);
                modifyPwdTask = new BaseAsyncTaskShowException(getActivity()) {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        toShowProgressMsg("正在提交");
                    }

                    @Override
                    protected void onSuccess() {
                        toCloseProgressMsg();
                        showToastShort("修改成功");
                        finish();
                    }

                    @Override
                    protected void onFailed() {
                        toCloseProgressMsg();
                        super.onFailed();
                    }

                    @Override
                    protected boolean doInBackground() throws Exception {
                        ServerManager.getInstance(ActivityChangePwd.this).commitModifyPwd(getOldPwd(), getNewPwd(), getUserId_2(),
                                getSessionKey());
                        return true;
                    }

                };
                modifyPwdTask.execute();

            }
        }

    }

    protected String getSessionKey() {
        String sessionKey = SharedPrefUtil.getInstance(this).getSessionKey();
        return sessionKey;
    }

    /**
     * Ids of zero or below are treated as "not signed in" and returned as null.
     */
    protected Integer getUserId_2() {
        Integer userId = SharedPrefUtil.getInstance(this).getUserId();
        YLog.d(this, "UserId:" + userId);
        if (userId <= 0) {
            userId = null;
        }
        return userId;
    }

    /**
     * Checks run in order: new password empty, old password empty, new password shorter than 6,
     * then equal passwords. Both values are trimmed, so " abc123" and "abc123" count as the same
     * password.
     */
    protected boolean check() {

        if (getNewPwd() == null) {
            showToastShort("新密码不能为空");
            return false;
        }
        if (getOldPwd() == null) {
            showToastShort("原始密码不能为空");
            return false;
        }
        if (getNewPwd() == null) {
            showToastShort("密码不能为空");
            return false;
        }
        if (getNewPwd().length() < 6) {
            showToastShort("密码长度最少为6位");
            return false;
        }
        if (getNewPwd().equals(getOldPwd())) {
            showToastShort("新旧密码不能相同");
            return false;
        }

        return true;
    }

    /**
     * Trims surrounding spaces, so whitespace-only input becomes null.
     */
    private String getOldPwd() {

        String oldPwd = etOldPwd.getText().toString().trim();
        if (oldPwd == null || oldPwd.length() == 0) {
            oldPwd = null;
        } else {
            oldPwd = oldPwd.trim();
        }
        return oldPwd;
    }

    private String getNewPwd() {
        String newPwd = etNewPwd.getText().toString().trim();
        if (newPwd == null || newPwd.length() == 0) {
            newPwd = null;
        } else {
            newPwd = newPwd.trim();
        }
        return newPwd;
    }

    @Override
    protected void onDestroy() {
        AndroidUtils.cancelTask(modifyPwdTask);
        super.onDestroy();
    }

}
