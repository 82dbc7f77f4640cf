/*
 * Shows houses near a location and returns the one the user taps to the calling screen. The
 * location comes from the intent or, when absent, from LocateUtil. It is sent with the search key
 * as a protobuf request through NetAsyncTask, and onPostExecute parses the reply so
 * handNetResponse can fill the adapter. A main-thread Handler runs the flow as messages:
 * startLocate begins locating, locating polls for a fix, startDataRequest sends the request and
 * starts a requestData timeout tick, and locateError hides the list and shows the message view.
 * The ticks and the callbacks share count, time, hasRespone, loadError and locateSucss to decide
 * when the polls end.
 */
package com.quavanor.mobile.fangpp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.quavanor.mobile.annotation.ViewInject;
import com.quavanor.mobile.annotation.view.event.OnItemClick;
import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.api.net.NetAsyncTask;
import com.quavanor.mobile.api.net.NetCallback;
import com.quavanor.mobile.api.util.AndroidUtils;
import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.adapter.SearchHouseNameAdapter;
import com.quavanor.mobile.fangpp.util.LocateUtil;
import com.quavanor.mobile.fangpp.util.PBFactory;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.ResponseStatus;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.WebHouse;

import java.util.List;

/**
 * 附近楼盘信息
 * 
 */
public class ActivityNearbyHouse extends YunActivity implements NetCallback {
	/**
	 * Extras key under which a caller may pass a known BDLocation; when it is present, uiHand
	 * skips locating and requests data at once.
	 */
	public static String INTENT_DATA = "intent_data";
	@ViewInject(R.id.nearbyHouesList)
	private ListView listView;

	private SearchHouseNameAdapter adapter;

	@ViewInject(R.id.loading)
	private View bar;
	@ViewInject(R.id.msg)
	private View msgText;
	@ViewInject(R.id.result)
	private TextView result;

	private String searchKey = "";
	private BDLocation location;

	/**
	 * locateSucss stops the locating poll once a fix is known; the five ints after it are the what
	 * codes the handler dispatches on.
	 */
	private static boolean locateSucss = false;
	private static int startLocate = 1;
	private static int startDataRequest = 2;
	private static int locateError = 3;
	private static int locating = 4;
	private static int requestData = 5;

	private Handler handler;

	private LocateUtil locateUtil = null;
	/**
	 * Locating ticks so far, starting at 1; the poll gives up when it reaches 40, which is after
	 * 38 rescheduled ticks 1500 ms apart, about 57 seconds.
	 */
	private int count = 1;
	/**
	 * 120000 ms; time grows by 1000 per requestData tick, so the request counts as failed on the
	 * 120th tick without a reply.
	 */
	private int timeOut = 1000 * 120;
	private int time = 0;
	/**
	 * hasRespone ends the requestData timer; loadError ends it too and makes handNetResponse drop
	 * any later reply.
	 */
	private boolean hasRespone = false;
	private boolean loadError = false;
	private String net_error = "哎呀，网络不给力，稍候再试试吧 ";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHeader();
		uiHand();
	}

	private void uiHand() {
		location = (BDLocation) getIntent().getExtras().get(INTENT_DATA);
		searchKey = getIntent().getStringExtra(ActivityAddHouse.SEARCH_KEY);
		adapter = new SearchHouseNameAdapter(this);
		listView.setAdapter(adapter);

		// Created during onCreate, so it dispatches on the main thread; every view change and
		// every timer below goes through it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				if (what == startLocate) {
					toShowProgressMsg("正在定位");
					startLoc();
				} else if (what == locateError) {
					toCloseProgressMsg();
					listView.setVisibility(View.GONE);
					bar.setVisibility(View.GONE);
					msgText.setVisibility(View.VISIBLE);
				} else if (what == locating) {
					// A locating tick with no network ends the poll with the error view;
					// otherwise, while no fix is known, it bumps count and re-posts itself every
					// 1500 ms until count hits 40.
					if (!AndroidUtils.isNetworkValid(mContext)) {
						Message.obtain(handler, locateError, net_error)
								.sendToTarget();
						return;
					}
					if (!locateSucss) {
						count = count + 1;
						if (count >= 40) {
							Message.obtain(handler, locateError, net_error)
									.sendToTarget();
						} else {
							handler.sendEmptyMessageDelayed(what, 1500);
						}
					}
				}
				// The location arrives in msg.obj; after the request is sent, a requestData tick
				// starts the timeout timer.
				if (what == startDataRequest) {
					bar.setVisibility(View.GONE);
					toCloseProgressMsg();
					toShowProgressMsg("正在定位");
					BDLocation location = (BDLocation) msg.obj;
					startDataRequest(location, searchKey);
					this.sendEmptyMessage(requestData);
				}

				// Trace: tick 120 sets time to 120000 and re-posts once more, then sets loadError
				// and posts the error; the extra tick does nothing because loadError is now true.
				if (what == requestData) {
					if (!hasRespone && !loadError) {
						time = time + 1000;
						this.sendEmptyMessageDelayed(requestData, 1000);
					}
					if (!loadError && time >= timeOut) {
						loadError = true;
						Message.obtain(handler, locateError, net_error)
								.sendToTarget();
					}
				}

			}
		};
		// 如果地址记录过
		if (location == null) {
			// No location was passed in, so locate first; LocationListener later posts
			// startDataRequest with the fix.
			locateSucss = false;
			Message.obtain(handler, startLocate).sendToTarget();
		} else {
			locateSucss = true;
			Message.obtain(handler, startDataRequest, location).sendToTarget();
		}
	}

	private void initHeader() {
		titleLayout.createTitleTextView("附近楼盘");
		View leftBtn = titleLayout.createLeftBtn(R.string.back, null,
				R.color.title_btn_blue_color);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public void startLoc() {
		// Without network the screen shows a toast and closes instead of locating.
		if (!AndroidUtils.isNetworkValid(this)) {
			this.showToast(net_error);
			this.finish();
			return;
		}
		locateUtil = new LocateUtil(this);
		locateUtil.setILocation(new LocationListener());
		locateUtil.startLocate();
	}

	/**
	 * 发起网络获取楼盘
	 * 
	 * @param location
	 * @param searchKey
	 */
	public void startDataRequest(BDLocation location, String searchKey) {
		// Coordinates go out as decimal strings built by concatenation; this activity is both the
		// context and the callback, and request code 0 comes back in onPostExecute.
		if (!AndroidUtils.isNetworkValid(this)) {
			Message.obtain(handler, locateError, net_error).sendToTarget();
		} else {
			String lat = location.getLatitude() + "";
			String lng = location.getLongitude() + "";
			FangpaipaiPbProto.FangpaipaiPb pb = PBFactory.NearbyHouseRequest(
					lat, lng, searchKey);
			new NetAsyncTask(this, this, 0).execute(pb);
		}
	}

	/**
	 * Bound to the list through the annotation; the row's WebHouse is read from the adapter at the
	 * same position.
	 */
	@OnItemClick(R.id.nearbyHouesList)
	public void nearbyListItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		WebHouse house = adapter.getItem(position);
		toAddHousePage(house);
	}

	/**
	 * 转向添加楼盘页面
	 * 
	 * @param house
	 */
	public void toAddHousePage(WebHouse house) {
		// Hands the chosen house back under ActivityAddHouse.INTENT_DATA with RESULT_OK and closes
		// this screen.
		Intent intent = new Intent();
		intent.putExtra(ActivityAddHouse.INTENT_DATA, house);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 定位监听
	 * 
	 */
	public class LocationListener implements LocateUtil.ILocation {

		/**
		 * Every callback posts a locating tick; on success, locateSucss stops the poll from
		 * rescheduling, the address goes into result, and the fix is posted for the data request.
		 */
		@Override
		public void Located(boolean isLocated, BDLocation location) {
			Message.obtain(handler, locating, location).sendToTarget();
			if (isLocated) {
				locateSucss = true;
				showToastLong("定位成功");
				if (location.getAddrStr()!=null) {
					Log.e("lob", location.getAddrStr());
				}
				result.setText(location.getAddrStr());
				Message.obtain(handler, startDataRequest, location)
						.sendToTarget();
			}
		}
	}

	/**
	 * 处理后台相应
	 * 
	 * @param quavanor
	 */
	private void handNetResponse(FangpaipaiPb quavanor) {
		// Replies after a timeout or parse failure are dropped; otherwise hasRespone ends the
		// timer. Houses are shown only when the status code is not empty; an empty or missing list
		// swaps the list view for the message view, and the adapter still receives the list.
		toCloseProgressMsg();
		if (!loadError) {
			hasRespone = true;
			ResponseStatus responseStatus = quavanor.getResponseStatus(); // 获取返回码
			if (!responseStatus.getCode().equals("")) {
				List<WebHouse> houses = quavanor.getWebHousesList();
				if (houses == null || houses.size() == 0) {
					YLog.i(this, "获取城市信息为Size");
					listView.setVisibility(View.GONE);
					msgText.setVisibility(View.VISIBLE);
				}
				adapter.setData(houses);
			}
		}
	}

	@Override
	public void onPostExecute(byte[] data, int requestCode) {
		FangpaipaiPb fandPb = null;
		// Null data is only logged and the parse still runs; any exception from parsing or
		// handling sets loadError and shows the error view.
		if (data == null) {
			Log.i("附近楼盘数据", "附近楼盘数据null");
		}
		try {
			fandPb = FangpaipaiPb.parseFrom(data);
			handNetResponse(fandPb);
		} catch (Exception e) {
			e.printStackTrace();
			loadError = true;
			Message.obtain(handler, locateError, net_error).sendToTarget();
		}
	}

	@Override
	public void onProgressUpdate(int percent) {

	}

	@Override
	public void onPreExecute() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_nearby_house;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops locating and drops every pending handler message, so neither poll runs after the
		// screen is gone; count and time return to their start values.
		if (locateUtil != null) {
			locateUtil.stopLocate();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		time = 0;
		count = 1;
		adapter.setData(null);
	}
}
