/*
 * Runs the splash screen and the first-launch guide. The welcome image fades in over two seconds,
 * then afterFadeAnimation either opens MainActivity or, on the first launch, clears the first-time
 * flag and reveals a five-page ViewPager with matching dots; the last page carries the button to
 * MainActivity. Before that, onCreate starts the gray-release services and calls bindService, and
 * onDestroy later unbinds and cancels the update check. rlUpdate asks GrayReleaseManager for an
 * update script and, when its code is a higher version than the installed one, shows an
 * UpdateDialog that can start UpdateService.
 */
package com.quavanor.mobile.fangpp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.adapter.ViewPagerAdapter;
import com.quavanor.mobile.fangpp.manager.FddGrayReleaseManager;
import com.quavanor.mobile.fangpp.service.FddYunGrayReleaseService;
import com.quavanor.mobile.fangpp.service.FppGrayReceiverService;
import com.quavanor.mobile.fangpp.service.UpdateService;
import com.quavanor.mobile.fangpp.service.UpdateVo;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.mobile.fangpp.widget.UpdateDialog;
import com.quavanor.mobile.manager.gray.GrayReleaseManager;
import com.quavanor.mobile.manager.gray.UpdateRO;
import com.quavanor.mobile.net.BaseAsyncTask;
import com.quavanor.mobile.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityWelcome extends UploadHouseSourceActivity implements ViewPager.OnPageChangeListener {

	private Handler			mHandler		= new Handler();
	private ViewPager		viewPager;
	private ViewPagerAdapter	vpAdapter;
	private List<View>		views;
	private Button			btnToMain;

	// 引导页布局资源
	private static final int[] pageLayouts = { R.layout.welcome_page0, R.layout.welcome_page1, R.layout.welcome_page2,
			R.layout.welcome_page3, R.layout.welcome_page4 };

	// 底部小点图片
	private ImageView[]		dots;

	// 记录当前选中位置
	private int				currentIndex	= 0;
	private LinearLayout		layoutDots;
	private LinearLayout		imgWelcome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The gray-release services start before any view work, so they run even when the splash
		// goes straight to MainActivity.
		initNetGray();
		initViews();
		initBtn();
		initDots();
		initTitle();
		imgWelcome.setVisibility(View.VISIBLE);
		// Passing isFirst as true makes the end of this fade call afterFadeAnimation, which drives
		// the rest of the flow.
		imgWelcome.startAnimation(getAlphaInAnimation(2000, true));
		bindService();
	}

	@Override
	protected void hasBinded() {
		// Overrides the hasBinded hook of UploadHouseSourceActivity; here it only sends the
		// broadcast whose action names the upload service's stop request.
		sendBroadcast(new Intent("com.quavanor.mobile.fangpp.service.UploadService.StopService"));
	}

	private void initBtn() {
		// The button lives in the last inflated guide page, so initViews must run first to fill
		// views.
		btnToMain = (Button) views.get(views.size() - 1).findViewById(R.id.btn_to_main);
		btnToMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toMainActivity();
			}
		});
	}

	private void initDots() {
		layoutDots = (LinearLayout) findViewById(R.id.layout_dots);
		// The array is sized from pageLayouts but filled from five fixed ids. Adding a page layout
		// needs a matching dot id, or setCurrentPage will meet a null entry.
		dots = new ImageView[pageLayouts.length];
		dots[0] = (ImageView) findViewById(R.id.iv_page1);
		dots[1] = (ImageView) findViewById(R.id.iv_page2);
		dots[2] = (ImageView) findViewById(R.id.iv_page3);
		dots[3] = (ImageView) findViewById(R.id.iv_page4);
		dots[4] = (ImageView) findViewById(R.id.iv_page5);
		dots[0].setSelected(true);
	}

	private void afterFadeAnimation() {
		boolean isFirstTime = SharedPrefUtil.getInstance(this).getIsFirstTime();
		// The first-time flag is cleared in both branches, so the guide pages appear on one launch
		// only.
		if (isFirstTime) {
			SharedPrefUtil.getInstance(this).setIsFirstTime(false);
			AnimationUtils.loadAnimation(this, R.anim.activity_open_enter);
			viewPager.setVisibility(View.VISIBLE);
			layoutDots.setVisibility(View.VISIBLE);
			imgWelcome.startAnimation(getAlphaOutAnimation());
		} else {
			toMainActivity();
			SharedPrefUtil.getInstance(this).setIsFirstTime(false);
		}
	}

	private Animation getAlphaInAnimation(int time, final boolean isFirst) {
		// Fades from 10% to full opacity over the given time in milliseconds; onCreate passes
		// 2000.
		AlphaAnimation ani = new AlphaAnimation(0.1f, 1.0f);
		ani.setDuration(time);
		ani.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (isFirst) {
					afterFadeAnimation();
				}
			}
		});
		return ani;
	}

	private Animation getAlphaOutAnimation() {
		imgWelcome.setVisibility(View.VISIBLE);
		// An alpha change from 1.0 to 1.0 changes nothing visible. The animation works as a
		// three-second timer that holds the splash over the revealed pager, and its end hides
		// imgWelcome.
		AlphaAnimation ani = new AlphaAnimation(1.0f, 1.0f);
		ani.setDuration(3000);
		ani.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imgWelcome.setVisibility(View.GONE);
			}
		});
		return ani;
	}

	private void initTitle() {
		titleLayout.setVisibility(View.GONE);
	}

	private void initStates() {
		if (!AndroidUtils.isWifiNetworkValid(this) && !AndroidUtils.isNetworkValid(this)) {
			toMainActivity();
		} else {
			rlUpdate();
		}
	}

	/**
	 * @Description:初始化viewpager
	 */
	private void initViews() {
		imgWelcome = (LinearLayout) findViewById(R.id.img_welcome);
		views = new ArrayList<View>();
		viewPager = (ViewPager) findViewById(R.id.guide_vier_pager);

		LayoutInflater inflator = getLayoutInflater();
		for (int i = 0; i < pageLayouts.length; i++) {
			// Each page is inflated without a parent and cast to RelativeLayout, so the root of
			// every guide layout must be a RelativeLayout.
			RelativeLayout layout = (RelativeLayout) inflator.inflate(pageLayouts[i], null);
			views.add(layout);
		}
		vpAdapter = new ViewPagerAdapter(views);
		viewPager.setAdapter(vpAdapter);
		viewPager.setOnPageChangeListener(this);
	}

	private void toMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		// Sets the is_from_welcome extra to true; finishing after the start keeps the welcome
		// screen out of the back stack.
		intent.putExtra("is_from_welcome", true);
		startActivity(intent);
		finish();
	}

	private BaseAsyncTask	checkUpdateTask;

	public void rlUpdate() {
		AndroidUtils.cancelTask(checkUpdateTask);
		checkUpdateTask = new BaseAsyncTask() {
			// userId keeps the int default 0 and userCityId is fixed at 3. Only the version code
			// is filled in, by onPreExecute before the background call.
			private int	currentAppVersionCode, userCityId = 3, userId;
			private UpdateRO updateRO;

			@Override
			protected boolean doInBackground() throws Exception {
				updateRO = GrayReleaseManager.getInstance_2(getActivity()).updateGrayReleased("fangpp", String.valueOf(currentAppVersionCode), userCityId, userId);
				return true;
			}

			@Override
			protected void onFailed() {
				// A failed check does not block startup: the user goes on to MainActivity.
				toMainActivity();
			}

			@Override
			protected void onFinished() {
				toCloseProgressMsg();
			}

			@Override
			protected void onPreExecute() {
				currentAppVersionCode = AndroidUtils.getCurrentAppVersionCode(getActivity());
			}

			@Override
			protected void onSuccess() {
				// 该方法取得的是根据灰度策略返回的升级脚本，若版本不高于当前版本则说明无需升级，否则提示升级
				int serverVersion = Integer.parseInt(updateRO.getCode());
				// With installed version 12, a returned code of "13" opens the dialog, while a
				// code of "12" or lower shows nothing.
				if (serverVersion > currentAppVersionCode) {
					new UpdateDialog(getActivity(), updateRO, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The confirm button hands the script's url and name to UpdateService
							// as an UpdateVo.
							startService(UpdateService.getIntent(getActivity(), new UpdateVo(updateRO.getUrl(), updateRO
									.getName())));
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Dismissing a forced update closes this screen instead of letting the
							// user go on to MainActivity.
							if (updateRO.isForce()) {
								finish();
							} else {
								toMainActivity();
							}
						}
					}).show();
				}
			}
		};
		checkUpdateTask.execute();
	}

	@Override
	protected void onDestroy() {
		AndroidUtils.cancelTask(checkUpdateTask);
		// Pairs with the bindService call in onCreate.
		unbindService();
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_welcome;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentPage(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private void setCurrentPage(int position) {
		// Selects the new dot before clearing the old one, then records the position. Moving from
		// page 0 to page 2 lights dot 2, clears dot 0 and sets currentIndex to 2.
		dots[position].setSelected(true);
		dots[currentIndex].setSelected(false);
		currentIndex = position;
	}
	
	/*************************************   GRAY RELEASE   *****************************************/
	
	private void initNetGray() {
		initGray();
		toGray();
	}
	
	private FddGrayReleaseManager getFddGrayReleaseManager() {
		return FddGrayReleaseManager.getInstance_3(getActivity());
	}
	
	private void initGray() {
		getFddGrayReleaseManager().initGray();
	}
	
	private void toGray() {
		final int currentAppVersionCode = AndroidUtils.getCurrentAppVersionCode(getActivity());
		// 先启动接收器服务, 它等灰度服务的广播
		startService(FppGrayReceiverService.getIntent(getActivity()));
		startService(FddYunGrayReleaseService.getIntent(getActivity(), "fangpp", String.valueOf(currentAppVersionCode)));
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
