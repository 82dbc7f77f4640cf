/*
 * A settings screen that shows or hides sections by login state, opens sub-screens for login,
 * about, password, watermark, sharing, lens correction and photo quality, and checks the server
 * for a newer app version. User choices such as the no-Wi-Fi reminder and picture quality are kept
 * through SharedPrefUtil. On logout it clears stored login data and third-party tokens. onCreate
 * builds the title, binds every view in initViews and only then applies the login state, because
 * the later steps use the fields initViews assigns. onResume reapplies login state and the quality
 * label so changes made on other screens show up on return.
 */
package com.quavanor.mobile.fangpp.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.api.widget.FddDialog;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.service.UpdateService;
import com.quavanor.mobile.fangpp.service.UpdateVo;
import com.quavanor.mobile.fangpp.util.FileUtils;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.mobile.fangpp.widget.UpdateDialog;
import com.quavanor.mobile.manager.gray.GrayReleaseManager;
import com.quavanor.mobile.manager.gray.UpdateRO;
import com.quavanor.mobile.net.BaseAsyncTaskShowException;
import com.quavanor.mobile.util.AndroidUtils;
import com.tencent.AppConstants;
import com.tencent.QqAuthTokenKeeper;
import com.tencent.tauth.Tencent;
import com.weibo.sina.AccessTokenKeeper;

import java.io.File;

public class ActivitySetting extends YunActivity {
	private static final String TAG = "ActivitySetting";
	private LinearLayout layoutLogined;
	private TextView tvAccount;
    private RelativeLayout layoutAccount;
	private Button btnLoginOut;
    private RelativeLayout layoutToLogin;
    private RelativeLayout layoutAboutus;
    private TextView tvStoragePath;
    private RelativeLayout layoutUpdateVersion;
    /**
     * Kept as a field so that each new update check can cancel the one still running before
     * starting.
     */
    private BaseAsyncTaskShowException checkUpdateTask;
    private RelativeLayout layoutChangePwd;
    private RelativeLayout layoutWaterMarkSetting;
    //调整照片清晰度
    private RelativeLayout layoutImgQuality;

    private RelativeLayout layoutShareSetting;
    
    /**
     * Extra key passed with the value true when the camera screen is opened from the lens
     * correction row.
     */
    public static final String CAMERACORRECT = "cameraCorrect";
    /**
     * 镜头矫正
     */
    private RelativeLayout layoutCameraCorrect;
    /**
    * 图片质量的TextView
    */
    private TextView tvImgQuality;

    private LinearLayout layoutShareAndMark;

    /**
     * Built by initImgQualityDialog and closed by its own radio listener once a quality is picked.
     */
    private AlertDialog dialog;

    /**
     * Row for the no-Wi-Fi reminder, shown only while logged in; the icon's selected state mirrors
     * the stored remind flag.
     */
    private RelativeLayout layoutNetSwitch;
    private ImageView ivNetSwitch;

    @Override
	protected int getLayoutId() {
		return R.layout.activity_setting;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle();
		initViews();
        initIsLogin();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again on every return to this screen, so a login or a quality picked on another
        // screen is reflected without recreating the activity.
        initIsLogin();
        initQuality();
    }
	
	protected void toCheckUpdateVersion(View v) {
	    rlUpdate(v);
	}
	   /***
     * 检查升级
     * 
     * @param view
     */
    public void rlUpdate(View view) {
        // Cancelling first keeps at most one check in flight when the row is tapped repeatedly.
        AndroidUtils.cancelTask(checkUpdateTask);

        checkUpdateTask = new BaseAsyncTaskShowException(this) {
            private UpdateRO updateRO;
            private int currentAppVersionCode;
            private int userId;
            // Sent to the gray-release query as they stand: city id 3 and user id at its default
            // 0, since nothing here assigns it.
            private int userCityId = 3;
            
            
            @Override
            protected boolean doInBackground() throws Exception {
                // Runs off the UI thread; currentAppVersionCode was already filled in
                // onPreExecute, which runs before this.
                updateRO = GrayReleaseManager.getInstance_2(getActivity()).updateGrayReleased("fangpp", String.valueOf(currentAppVersionCode), Integer.valueOf(userCityId), Integer.valueOf(userId));
                return true;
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
            protected void onPreExecute() {
                // Read on the UI thread before the background call, so the request and the later
                // comparison use the same number.
                currentAppVersionCode = AndroidUtils.getCurrentAppVersionCode(getActivity());
                toShowProgressMsg("正在检查更新");
            }

            @Override
            protected void onSuccess() {
                // The server code is parsed as an int, so a non-numeric code throws here. Example:
                // server "25" and installed 24 gives 25 > 24 and the dialog opens; an equal or
                // lower code shows nothing.
                int serverVersion = Integer.parseInt(updateRO.getCode());

                if ( serverVersion > currentAppVersionCode) {
                    new UpdateDialog(getActivity(), updateRO, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming hands the download URL and name to UpdateService; the
                            // cancel listener below does nothing beyond closing.
                            startService(UpdateService.getIntent(getActivity(),
                                    new UpdateVo(updateRO.getUrl(), updateRO
                                            .getName())));
                        }
                    },new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            
                        }
                    }).show();
                }
                
            }
        };
        checkUpdateTask.execute();
    }

	/**
	 * Logged in shows the account, logout button, share/watermark block and net switch, then lets
	 * showChangePwd decide on the password row; logged out shows only the login entry.
	 */
	private void initIsLogin() {
		//登陆状况决定部分的显示和隐藏
        SharedPrefUtil sp = SharedPrefUtil.getInstance(this);
        if(sp.getIsLogined()){
        	layoutToLogin.setVisibility(View.GONE);
        	layoutLogined.setVisibility(View.VISIBLE);
            tvAccount.setText(sp.getLoginAccount());
        	btnLoginOut.setVisibility(View.VISIBLE);
        	layoutShareAndMark.setVisibility(View.VISIBLE);
            layoutNetSwitch.setVisibility(View.VISIBLE);
            showChangePwd();
        }else{
        	layoutToLogin.setVisibility(View.VISIBLE);
        	layoutLogined.setVisibility(View.GONE);
        	btnLoginOut.setVisibility(View.GONE);
        	layoutShareAndMark.setVisibility(View.GONE);
        	layoutNetSwitch.setVisibility(View.GONE);
        }
	}

    /**
     * 登录类型不为0时隐藏修改密码入口，否则显示
     */
    private void showChangePwd(){
        SharedPrefUtil sp = SharedPrefUtil.getInstance(this);
        // Any login type other than 0 hides the change-password row and restyles the account row
        // as its own box with 10 dp horizontal padding; at density 2.0 that is 20 px.
        if( sp.getLoginType() != 0){
            layoutAccount.setBackgroundResource(R.drawable.bg_box);
            // 设置padding
            int padding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
            layoutAccount.setPadding(padding, 0, padding, 0);
            layoutChangePwd.setVisibility(View.GONE);
        } else{
            layoutChangePwd.setVisibility(View.VISIBLE);
        }
    }
	private void initViews() {
		tvAccount = (TextView) findViewById(R.id.tv_account);
        layoutShareAndMark = (LinearLayout) findViewById(R.id.layout_share_and_mark);
		layoutLogined = (LinearLayout) findViewById(R.id.layout_logined);
		// Fills the storage path label while views are being bound.
		initPathView();
		layoutAccount = (RelativeLayout) findViewById(R.id.layout_account);
        layoutToLogin = (RelativeLayout) findViewById(R.id.layout_to_login);
        layoutToLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    mobClickEvent("click_login");
				startActivity(ActivityLogin.class);
			}
		});
        layoutAboutus = (RelativeLayout) findViewById(R.id.layout_about_us);
        layoutAboutus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(ActivityAboutus.class);
			}
		});
        layoutChangePwd = (RelativeLayout) findViewById(R.id.layout_change_pwd);
        layoutChangePwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    mobClickEvent("click_change_password");
				startActivity(ActivityChangePwd.class);
			}
		});
        layoutWaterMarkSetting = (RelativeLayout) findViewById(R.id.layout_watermark_setting);
        layoutWaterMarkSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    mobClickEvent("click_watermark");
				startActivity(ActivityWaterMark.class);
			}
		});
        layoutShareSetting = (RelativeLayout) findViewById(R.id.layout_share_setting);
        layoutShareSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(ActivitySettingShare.class);
            }
        });
        //镜头矫正
        layoutCameraCorrect = (RelativeLayout) findViewById(R.id.layout_camera_correct);
        layoutCameraCorrect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mobClickEvent("click_lens_correction");
                startActivity(CAMERACORRECT,true,ActivityCamera.class);
            }
        });
        //调整照片清晰度
        layoutImgQuality = (RelativeLayout) findViewById(R.id.layout_img_quality);
        layoutImgQuality.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mobClickEvent("click_photo_quality");
                startActivity(ActivityPicQualitySeletor.class);
            }
        });
        tvImgQuality = (TextView) findViewById(R.id.tv_img_quality);

        layoutNetSwitch = (RelativeLayout) findViewById(R.id.layout_net_switch);
        layoutNetSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mobClickEvent("click_no_wifi_warn");
                // The stored flag is written as the inverse of the current icon state, then the
                // icon is flipped, so both end up with the same new value.
                SharedPrefUtil.getInstance(ActivitySetting.this).setRemind(!ivNetSwitch.isSelected());
                ivNetSwitch.setSelected(!ivNetSwitch.isSelected());
            }
        });
        ivNetSwitch = (ImageView) findViewById(R.id.iv_net_switch);
        // Initial icon state comes from the stored flag, so the toggle starts in sync with it.
        ivNetSwitch.setSelected(SharedPrefUtil.getInstance(this).getRemind());

        btnLoginOut = (Button) findViewById(R.id.login_out);
        btnLoginOut.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
                // Logout needs confirmation: the right button logs out, the left button only
                // dismisses.
                FddDialog mcDialog = new FddDialog(mContext,true, new FddDialog.NorOnClickListener() {
                    @Override
                    public void leftButtonClick() {

                    }

                    @Override
                    public void rightButtonClick() {
                        mobClickEvent("click_logout");
                        toLogout();
                    }
                });
                mcDialog.setContentText(R.string.exit_content);
                mcDialog.setLeftButtonText(R.string.cancel);
                mcDialog.setRightButtonText(R.string.ok);
                mcDialog.show();
			}
		});
        layoutUpdateVersion = (RelativeLayout) findViewById(R.id.layout_update_version);
        layoutUpdateVersion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toCheckUpdateVersion(v);
            }
        });
		// Hides the logout button right away; initIsLogin, called after this in onCreate, sets it
		// again along with the other login-dependent views.
		if(!SharedPrefUtil.getInstance(this).getIsLogined()){
			btnLoginOut.setVisibility(View.GONE);
		}
	}

	private void initPathView() {
		tvStoragePath = (TextView) findViewById(R.id.tv_storage_path);
	    File imagePath = FileUtils.getImageFolder();
	    // Only the last two path segments are shown, under an "/sdcard/" prefix. Example:
	    // "/storage/emulated/0/Pictures/fpp" is shown as "/sdcard/Pictures/fpp".
	    String[] splitPath = imagePath.getAbsolutePath().split("/");
	    String pic = splitPath[splitPath.length-2];
	    String fpp = splitPath[splitPath.length-1];
	    if(pic != null && fpp != null){
	        tvStoragePath.setText("/sdcard/" + pic + "/" + fpp);
	    }else{
	        tvStoragePath.setText(imagePath.getAbsolutePath());
	    }
	}
	/**
	 * 退出登录
	 */
    protected void toLogout() {
        // Acts only if still logged in; it hides the same views initIsLogin hides when logged out,
        // then wipes the stored login data.
        if(SharedPrefUtil.getInstance(this).getIsLogined()){
             layoutLogined.setVisibility(View.GONE);
             layoutToLogin.setVisibility(View.VISIBLE);
             layoutShareAndMark.setVisibility(View.GONE);
             layoutNetSwitch.setVisibility(View.GONE);
             btnLoginOut.setVisibility(View.GONE);
             clearLoginData();
        }
    }

	 /**
     * 退出登录清理登录数据
     */
	 private void clearLoginData() {
	     SharedPrefUtil share = SharedPrefUtil.getInstance(this);
	     // Type 3 clears the Weibo token and type 2 logs out of Tencent. Every type then has its
	     // server content and URL blanked, the preferences cleared, and both token keepers
	     // cleared.
	     if(share.getLoginType() == 3){
	        AccessTokenKeeper.clear(this);
	     }else if(share.getLoginType() == 2){
	        Tencent mTencent = Tencent.createInstance(AppConstants.APP_ID, this);
	        mTencent.logout(this.getApplicationContext());
	     }
	     share.setServerContent("");
	     share.setServerUrl("");
	     share.clear();
	     AccessTokenKeeper.clear(this);
	     QqAuthTokenKeeper.getInstance(this).clear();
	}

    
	private void initTitle() {
		// The left title button behaves like the system back key.
		View leftBtn = titleLayout.createLeftBtn(R.string.back, null,
				R.color.title_btn_blue_color);
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView title = titleLayout.createTitleTextView("设置");
		title.setTextColor(getResources().getColor(R.color.fdd_title_text_gray));
	}

    private void initImgQualityDialog() {
        initQuality();
        LinearLayout alertView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_img_quality, null);
        RadioGroup rg = (RadioGroup) alertView.findViewById(R.id.group_quality);
        int quality = SharedPrefUtil.getInstance(this).getPicQuality();
        // Preselects a radio child using the stored quality value as the child index.
        rg.check(rg.getChildAt(quality).getId());
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Child order maps to stored values in reverse: child 0 stores 2, child 1 stores
                // 1, and child 2 stores 0. The label is updated together with the stored value.
                if (checkedId == group.getChildAt(0).getId()) {
                    tvImgQuality.setText("超精细");
                    SharedPrefUtil.getInstance(ActivitySetting.this).setPicQuality(2);
                } else if(checkedId == group.getChildAt(1).getId()){
                    tvImgQuality.setText("精细");
                    SharedPrefUtil.getInstance(ActivitySetting.this).setPicQuality(1);
                } else if(checkedId == group.getChildAt(2).getId()){
                    tvImgQuality.setText("普通");
                    SharedPrefUtil.getInstance(ActivitySetting.this).setPicQuality(0);
                }
                // Safe to reference here even though dialog is assigned below, because the
                // listener can only fire after the dialog has been created and shown.
                dialog.cancel();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(alertView);
        dialog = builder.create();
    }

    /**
     * 初始化图片质量
     */
    private void initQuality() {
        // Maps the stored value to its label (0, 1 and 2); any other value is shown with the same
        // label as 1.
        int quality = SharedPrefUtil.getInstance(this).getPicQuality();
        switch (quality){
            case 0:
                tvImgQuality.setText("普通");
                break;
            case 1:
                tvImgQuality.setText("精细");
                break;
            case 2:
                tvImgQuality.setText("超精细");
                break;
            default:
                tvImgQuality.setText("精细");
                break;
        }
    }
}
