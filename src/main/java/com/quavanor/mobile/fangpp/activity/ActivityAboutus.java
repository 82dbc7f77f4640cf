/*
 * About-us screen. Its layout id is given to the base activity through getLayoutId, and onCreate
 * adds a back button and a gray title to the inherited title bar.
 */
package com.quavanor.mobile.fangpp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.fangpp.R;

public class ActivityAboutus extends YunActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called only after super.onCreate, so any base-class setup of titleLayout happens first.
		initTitle();
	}

	private void initViews() {
	}

	private void initTitle() {
		View btn = titleLayout.createLeftBtn(R.string.back, null, R.color.title_btn_blue_color);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The back button acts the same as the system back key.
				onBackPressed();
			}
		});
		TextView textView = titleLayout.createTitleTextView("关于我们");
		textView.setTextColor(getResources().getColor(R.color.fdd_title_text_gray));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_about_us_fpp;
	}
}
