/*
 * Shows the details of one residential compound whose id arrives as the int extra INTENT_DATA.
 * onCreate reads the id and, unless it is the default -1, starts a NetAsyncTask with this activity
 * as its NetCallback. onPreExecute shows a progress message; onPostExecute closes it, parses the
 * bytes as a FangpaipaiPb and hands that to handNetResponse. That method chooses between a toast
 * and initUI, which fills the text views and shows or hides the traffic and surroundings sections.
 */
package com.quavanor.mobile.fangpp.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavanor.mobile.annotation.ViewInject;
import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.api.net.NetAsyncTask;
import com.quavanor.mobile.api.net.NetCallback;
import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.util.PBFactory;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto;
import com.google.protobuf.GeneratedMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityWebHouse extends YunActivity implements NetCallback {
	@ViewInject(R.id.scrollView1)ScrollView mDataLayout;
	@ViewInject(R.id.cqms)private TextView cqms;
	@ViewInject(R.id.wylx)private TextView wylx;
	@ViewInject(R.id.lhl)private TextView lhl;
	@ViewInject(R.id.rjl)private TextView rjl;
	@ViewInject(R.id.wyf)private TextView wyf;
	@ViewInject(R.id.wygs)private TextView wygs;
	@ViewInject(R.id.dz)private TextView dz;
	@ViewInject(R.id.ssqy)private TextView ssqy;
	@ViewInject(R.id.no_data_layout)private RelativeLayout mNetLayout;
	@ViewInject(R.id.lpm)private TextView lpm;
	@ViewInject(R.id.jg)private TextView jg;
	@ViewInject(R.id.jzlx)private TextView jzlx;
	@ViewInject(R.id.jgxl)private TextView jgxl;
	@ViewInject(R.id.zbxx)private TextView zbxx;
	@ViewInject(R.id.layout_jiaotong)LinearLayout mJiaoLayout;
	@ViewInject(R.id.layout_jiaotong_c)LinearLayout mJiaoLayoutC;
	@ViewInject(R.id.layout_zhoubian)LinearLayout mZhouLayout;
	
	/**
	 * -1 means no id was passed, and initData then sends no request.
	 */
	public int webHouseId = -1;
	public static final String INTENT_DATA = "intent_data";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle();
		initExtras();
		initData();
	}

	private void initTitle() {
		Button btnLeft = (Button) titleLayout.createLeftBtn(R.string.back, null, R.color.title_btn_blue_color);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleLayout.createTitleTextView("小区详情");
	}

	private void initExtras() {
		webHouseId = getIntent().getIntExtra(INTENT_DATA, -1);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_webhouse;
	}

	public void initData() {
		if (webHouseId != -1) {
			// Request id 0 is passed to the task. onPostExecute ignores requestId because this
			// screen sends only this one request.
			new NetAsyncTask(this, this, 0).execute(new GeneratedMessage[] { PBFactory.WebhouseDetail(webHouseId) });
		}
	}

	@Override
	public void onPostExecute(byte[] result, int requestId) {
		toCloseProgressMsg();
		// A null result means no response arrived, so the no-data layout takes the place of the
		// scroll view.
		if (result == null) {
			Log.i("附近楼盘数据", "附近楼盘数据null");
			// 没网络时
			mNetLayout.setVisibility(View.VISIBLE);
			mDataLayout.setVisibility(View.GONE);
		}
		// Any exception from parsing or from filling the views is caught and printed, and the
		// screen stays as it was.
		try {
			FangpaipaiPbProto.FangpaipaiPb fandPb = FangpaipaiPbProto.FangpaipaiPb.parseFrom(result);
			handNetResponse(fandPb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handNetResponse(FangpaipaiPbProto.FangpaipaiPb quavanor) {
		FangpaipaiPbProto.FangpaipaiPb.ResponseStatus responseStatus = quavanor.getResponseStatus();
		// Nothing is shown unless the status code is non-empty. Among those responses, a missing
		// WebHouse or an id of 0 or less gives a toast, and only a positive id reaches initUI.
		if (!responseStatus.getCode().equals("")) {
			FangpaipaiPbProto.FangpaipaiPb.WebHouse webHouse = quavanor.getWebHouse();
			if (webHouse == null) {
				YLog.i(this, "获取楼盘数据Size=O");
				showToastShort("网络不太好，末能取到小区详情，请重试");
			} else if (webHouse.getWebHouseId() <= 0) {
				showToastShort("暂无小区详情");
			} else {
				initUI(webHouse);
			}
		}
	}

	private void initUI(FangpaipaiPbProto.FangpaipaiPb.WebHouse h) {
		lpm.setText(h.getHouseName());
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
		// The build time is treated as epoch milliseconds and formatted as yyyy-MM-dd. A value of
		// 0 or less leaves jg as laid out.
		if (h.getBuildedTime() > 0) {
			jg.setText(ft.format(new Date(h.getBuildedTime())));
		}
		jzlx.setText(h.getJzlb());
		cqms.setText(h.getOwenYear());
		wylx.setText(h.getWuyeleixin());
		lhl.setText(h.getGreenRate());
		rjl.setText(h.getValumeRate());
		wyf.setText(h.getWyf());
		wygs.setText(h.getWygs());
		dz.setText(h.getAddress());
		// Region and business area are joined by two spaces.
		ssqy.setText(h.getRegion() + "  " + h.getShangquan());
		Spanned spanned = Html.fromHtml(h.getJiaotong());

		// Traffic text arrives as HTML. When it renders to nothing, both the traffic header layout
		// and the content layout are hidden rather than showing an empty box.
		if (spanned == null || spanned.length() == 0) {
			mJiaoLayout.setVisibility(View.GONE);
			mJiaoLayoutC.setVisibility(View.GONE);
		} else {
			mJiaoLayout.setVisibility(View.VISIBLE);
			mJiaoLayoutC.setVisibility(View.VISIBLE);
			jgxl.setText(spanned);
		}
		Spanned spanned2 = Html.fromHtml(h.getZhoubian());
		// The surroundings section follows the same rule, with a single layout to hide.
		if (spanned2 == null || spanned2.length() == 0) {
			mZhouLayout.setVisibility(View.GONE);
		} else {
			mZhouLayout.setVisibility(View.VISIBLE);
			zbxx.setText(spanned2);
		}
	}

	@Override
	public void onPreExecute() {
		toShowProgressMsg("数据加载中…");
	}

	@Override
	public void onProgressUpdate(int percent) {
	}

}
