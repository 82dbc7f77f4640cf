/*
 * Shows the houses stored in the local HouseDb in a list, and lets the user open a house, delete
 * it by long-pressing it, create a new one, or batch-upload pending houses. dataList is loaded
 * from the database and passed to HouseListAdatper2. initData, uploadAll, updateDataList and the
 * delete dialog all change dataList. Upload progress arrives through updateUi, which sends a
 * success message through mHandler and copies fresh database fields into the matching entry before
 * redrawing on the handler's thread. onResume reloads the list when YunApplication.isNeedRefresh
 * is set and shows the one-time guide. It also starts an upload when the launching intent carries
 * "is_upload_all", then clears the intent so the upload is not repeated.
 */
package com.quavanor.mobile.fangpp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavanor.mobile.api.YunApplication;
import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.api.widget.FddDialog;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.adapter.HouseListAdatper2;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.db.ImageDb;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.entity.ImageEntity;
import com.quavanor.mobile.fangpp.util.FppUploadUtil2;
import com.quavanor.mobile.fangpp.util.MemoryCacheUtil;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.mobile.fangpp.widget.CreateHouseDialog;
import com.quavanor.mobile.util.AndroidUtils;

import java.util.List;

public class ActivityMyHouse2 extends YunActivity implements FppUploadUtil2.IUpdateUiListener2 {

	private static final String TAG = "ActivityMyHouse";
	public static final int WHAT_SHOW_PROGRESS_DIALOG = 10;
	public static final int WHAT_CLOSE_PROGRESS_DIALOG = 11;
	public static final int UPLOAD_SUCCESS = 12;
	public static final String LOCAL_ID = "local_id";
	
	public static final int DOWNLOAD_ATTACH_ERROR = 50;
	public static final int DOWNLOAD_RATE_ERROR = 0;
	public static final int DOWNLOAD_RATE_COMPLETE = 100;
	public static final int DOWNLOAD_NET_ERROR = -100;

	private ListView mListView;
	private HouseListAdatper2 adapter;
	/**
	 * Created in onCreate on the main thread with the no-argument constructor, so its messages and
	 * posted runnables run on the main thread.
	 */
	private Handler mHandler;
	private Cursor mCursor;
	/**
	 * The list rows, long-click and click positions, and the position passed to updateUi are all
	 * indices into this list, so it has to stay in step with what the adapter shows.
	 */
	private List<HouseEntity> dataList;
	private PopupWindow pop;
	private LinearLayout uploadAllLayout;
	private ImageView btnRight;
	private FrameLayout guideLayout;

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initHandler comes first because initData hands mHandler to the adapter. initViews must
		// precede initData because initData uses mListView and uploadAllLayout.
		initHandler();
		initTitle();
		initViews();
		initData();
		MemoryCacheUtil.getInstance();
	}
	
	
	private void initGuide() {
		guideLayout = (FrameLayout) findViewById(R.id.layout_guide_house);
		ImageView img = (ImageView) findViewById(R.id.img_guide_house);
		img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				guideLayout.setVisibility(View.GONE);
			}
		});
		// The guide appears at most once: only while the preference flag is still set and at least
		// one house is listed. The flag is cleared as soon as the guide is shown.
		if(SharedPrefUtil.getInstance(this).getIsHouseGuide() && dataList!=null && dataList.size()>0){
			guideLayout.setVisibility(View.VISIBLE);
			SharedPrefUtil.getInstance(this).setIsHouseGuide(false);
		}else {
			guideLayout.setVisibility(View.GONE);
		}
		isListEmpty();
	}


	private void isListEmpty() {
		// A null or empty list shows the no-data placeholder and hides the upload-all bar;
		// otherwise the reverse.
		if(dataList==null||dataList.size()==0){
			((RelativeLayout) findViewById(R.id.no_data_layout)).setVisibility(View.VISIBLE);
			uploadAllLayout.setVisibility(View.GONE);
		}else {
			((RelativeLayout) findViewById(R.id.no_data_layout)).setVisibility(View.GONE);
			uploadAllLayout.setVisibility(View.VISIBLE);
		}
		
	}


	private void initExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			// Another screen can request an immediate batch upload with this extra. updateIntent
			// then nulls the intent in onResume, so coming back to this screen does not upload
			// again.
			boolean isUploadAll = intent.getBooleanExtra(
					"is_upload_all", false);
			if (isUploadAll) {
				clickUploadAll();
			}
		}
	}


	private void initData() {
		// A non-empty result gets a new adapter wired to mHandler. A null or empty one detaches
		// the list's adapter and hides the upload bar, but leaves the adapter field holding any
		// earlier instance.
		dataList = new HouseDb(this).findAll2();
		if (dataList != null && dataList.size() > 0) {
			adapter = new HouseListAdatper2(this, dataList,mListView);
			adapter.setHandler(mHandler);
			mListView.setAdapter(adapter);
			uploadAllLayout.setVisibility(View.VISIBLE);
		} else {
			mListView.setAdapter(null);
			uploadAllLayout.setVisibility(View.GONE);
		}
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				Log.e(TAG, "handleMessage() msg:" + msg.toString());
				if (msg.what == WHAT_SHOW_PROGRESS_DIALOG) {
					toShowProgressMsg("正在同步");
				} else if (msg.what == WHAT_CLOSE_PROGRESS_DIALOG) {
					toCloseProgressMsg();
				} else if (msg.what == UPLOAD_SUCCESS) {
					// arg1 is the position that updateUi put into the message. The house name is
					// read from dataList when the message is handled, not when it is sent.
					int position = msg.arg1;
					Toast.makeText(
							mContext,
							dataList.get(position).getHouseName() + " 上传成功",
							Toast.LENGTH_SHORT).show();
				}
			};
		};
	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.house_list_view);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				HouseEntity entity = dataList.get(position);
				int localHouseId = entity.getLocalId();
				showConfirmDialog(localHouseId, position);
				return true;
			}

		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HouseEntity entity = dataList.get(position);
				int localHouseId = entity.getLocalId();
				Intent intent = new Intent(ActivityMyHouse2.this,
						ActivityHouseDetail.class);
				intent.putExtra(ActivityHouseDetail.INTENT_LOCAL_ID, localHouseId);
				startActivity(intent);
			}
		});

		uploadAllLayout = (LinearLayout) findViewById(R.id.house_list_bottom_layout);
		uploadAllLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickUploadAll();
			}

		});
	}


	protected void clickUploadAll() {
		// canUpload may open a dialog and return false instead, in which case neither the toast
		// nor the upload happens here.
		if (canUpload()) {
			Toast.makeText(this, "正在上传,请稍后...", Toast.LENGTH_SHORT).show();
			uploadAll();
		}
	}


	private View getHeaderView() {
		View headerView = getLayoutInflater().inflate(R.layout.house_list_header, null);
		return headerView;
	}


	private void initTitle() {
		ImageButton btnHome = titleLayout
				.createLeftIBtn(R.drawable.btn_back_home);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toMain();
			}
		});
		TextView title = titleLayout.createTitleTextView("房源本");
		title.setTextColor(getResources().getColor(R.color.fdd_title_text_gray));
		
		btnRight = titleLayout.createRightIBtn(R.drawable.btn_add);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnRight.setEnabled(false);
				showPop();
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_house;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			HouseListAdatper2.ServiceAllMessageReceiver serviceReceive = adapter.serviceReceive;
		}
	}

	@Override
	public void updateUi(final int localHouseId, final int position,
			final Integer rate, boolean syncSuccess) {
		Log.e(TAG, "localHouseId:" + localHouseId + ",  position:" + position);

		if (syncSuccess && dataList.get(position) != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = UPLOAD_SUCCESS;
			msg.arg1 = position;
			msg.sendToTarget();
		}
		updateDataList(position, localHouseId, rate);

	}

	private void updateDataList(final int position, final int localHouseId,
			final int rate) {
		// The house is re-read from HouseDb and located by local id rather than by position,
		// because uploadAll may have reloaded dataList. If the house is no longer in the database
		// or the list, nothing changes.
		HouseEntity updatedEntity = new HouseDb(ActivityMyHouse2.this)
				.findByLocalHouseId2(localHouseId);
		int index = indexOfLocalId(localHouseId);
		if (updatedEntity == null || index < 0) {
			return;
		}
		dataList.get(index).setImageList(updatedEntity.getImageList());// 更新列表
		dataList.get(index).setUploadState(updatedEntity.getUploadState());
		dataList.get(index).setHuxinShi(updatedEntity.getHuxinShi());
		dataList.get(index).setHuxinTing(updatedEntity.getHuxinTing());
		dataList.get(index).setHuxinWei(updatedEntity.getHuxinWei());
		dataList.get(index).setHouseArea(updatedEntity.getHouseArea());
		dataList.get(index).setUploadRate(rate);

		// The redraw is posted to mHandler so notifyDataSetChanged runs on the main thread
		// whichever thread calls updateUi.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Linear search by local id; returns -1 when dataList is null or no entry matches.
	 */
	private int indexOfLocalId(int localHouseId) {
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				if (dataList.get(i).getLocalId() == localHouseId) {
					return i;
				}
			}
		}
		return -1;
	}

	private void uploadAll() {
		if (dataList != null && dataList.size() > 0) {
			// The adapter can veto a new batch, in which case nothing is reloaded or queued.
			boolean can = adapter.canUpload();
			if (!can) {
				return;
			}
			adapter.intList.clear();
			// 更新dataList
			List<HouseEntity> freshList = new HouseDb(ActivityMyHouse2.this).findAll2();
			// dataList is cleared and refilled in place, so the same list object is kept. A null
			// reload leaves it empty.
			dataList.clear();
			if (freshList != null) {
				dataList.addAll(freshList);
			}

			boolean isHappen = false;
			for (int i = 0; i < dataList.size(); i++) {
				HouseEntity entity = dataList.get(i);
				int state = entity.getUploadState();
				// A house qualifies when its upload state is 0 or it has unsynced images. For
				// example, state 1 with 3 unsynced images qualifies, while state 1 with 0 does
				// not.
				if (entity.getUploadState() == 0 || entity.getUnSyncedImageCount()>0
						||(state == 1 && entity.getUnSyncedImageCount() > 0)) {

					// Each qualifying house is set to state 2 both in memory and in HouseDb before
					// doUpload passes it to the adapter. Its index i in the reloaded list serves
					// as its position.
					entity.setUploadState(2);
					isHappen = true;
					new HouseDb(ActivityMyHouse2.this).updateSynceByLocalHouseId(2, entity.getLocalId());
					doUpload(entity.getLocalId(), i,entity);
				}
			}
			// The adapter's list was reloaded, so it is redrawn; when no house qualified, the user
			// also gets a toast.
			adapter.notifyDataSetChanged();
			if (!isHappen) {
				Toast.makeText(this, "没有需要上传的房源", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Hands one house to the adapter with 1 as the operation value. It does nothing when no
	 * adapter exists, which happens when the list was empty at the first initData.
	 */
	protected void doUpload(int localHouseId, int position) {
		if(adapter!=null){
			adapter.setOperateFromDownloadManager(position, localHouseId, 1);
		}
	}
	
	//存入housEntity, 判断编辑房源后该房源也在上传队列中
	protected void doUpload(int localHouseId, int position, HouseEntity houseEntity) {
		if(adapter!=null){
			adapter.setOperateFromDownloadManager(position, localHouseId, 1,houseEntity);
		}
	}

	/**
	 * Checks run in order: with neither Wi-Fi nor a network, a toast is shown; if not logged in,
	 * the login dialog opens; on mobile data with the reminder preference on, a confirmation
	 * dialog opens. For example, Wi-Fi off, mobile data on, logged in and reminder on returns
	 * false and shows the dialog. The same case with the reminder off returns true.
	 */
	protected boolean canUpload() {
		boolean isConn = true;
		boolean isWifi = AndroidUtils.isWifiValid(mContext);
		boolean isNetworkValid = AndroidUtils.isNetworkValid(mContext);
		boolean isLogined = SharedPrefUtil.getInstance(mContext).getIsLogined();
		boolean isRemind = SharedPrefUtil.getInstance(mContext).getRemind();
		if (!isWifi && !isNetworkValid) {
			isConn = false;
			Toast.makeText(mContext, "无网络，请检查您的网络是否打开",
					Toast.LENGTH_SHORT).show();
		} else if (!isLogined) {
			showLoginDialog();
			isConn = false;
		} else if (isNetworkValid && !isWifi && isRemind) { // 用的是2g或3g网络
			showConfirmDialog();
			isConn = false;
		}
		return isConn;
	}
	
	private void showLoginDialog(){
		FddDialog dialog = new FddDialog(mContext, true, new FddDialog.NorOnClickListener() {
			
			@Override
			public void rightButtonClick() {
				startActivity(ActivityLogin.class);
			}
			
			@Override
			public void leftButtonClick() {
			}
		});
		dialog.setTitle("登录");
		dialog.setContentText("您还未登录，请先登录");
		dialog.show();
	}

	private void showConfirmDialog() {
		FddDialog dialog = new FddDialog(mContext, true, new FddDialog.NorOnClickListener() {
			
			@Override
			public void rightButtonClick() {
				// Confirming calls uploadAll directly, bypassing canUpload, so the network and
				// login checks are not rerun.
				uploadAll();
			}
			
			@Override
			public void leftButtonClick() {
			}
		});
		dialog.setTitle("上传提醒");
		dialog.setContentText("2G/3G网络会消耗较大流量，确定继续上传吗?");
		dialog.show();
	}
	
	private void showPop(){
		CreateHouseDialog createDialog = new CreateHouseDialog(this);
		createDialog.setCancelable(false);
		createDialog.setCanceledOnTouchOutside(false);
		createDialog.show();
		// show() does not block, so the add button is re-enabled almost at once. Disabling it only
		// guards the tap that opened the dialog.
		btnRight.setEnabled(true);
	}

	/**
	 * position comes from the long-press. The entry leaves dataList only if the database delete
	 * succeeds, and then the empty-state views are refreshed.
	 */
	private void showConfirmDialog(final int localHouseId, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("删除本条房源记录？");
		builder.setCancelable(false);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int btnId) {
				dialog.dismiss();
				if (deleteHouse(localHouseId)) {
					dataList.remove(position);
					adapter.notifyDataSetChanged();
					isListEmpty();
				}
			}
		});
		builder.create().show();
	}

	protected boolean deleteHouse(int localHouseId) {
		boolean success = false;
		HouseDb db = new HouseDb(this);
		if ((db.deleteByLocalHouseId(localHouseId))) {
			showToastShort("成功删除");
			success = true;
		} else {
			showToastShort("删除失败");
		}
		return success;
	}

	private Cursor getCursor() {
		Cursor c = null;
		c = new HouseDb(this).findAllCursor();
		return c == null ? null : c;
	}
	
	private Cursor getNotSyncedCursor() {
		Cursor c = null;
		c = new HouseDb(this).findNotSyncedAllCursor();
		return c == null ? null : c;
	}

	/**
	 * Returns null when the house table has no rows or no cursor is returned, closing the cursor
	 * first. Otherwise it returns the house with this local id, which may itself be null.
	 */
	public static HouseEntity getHouseDetail(Context context, int localHouseId) {
		Cursor cursor = new HouseDb(context).findAllCursor();
		boolean empty = cursor == null || cursor.getCount() == 0;
		if (cursor != null) {
			cursor.close();
		}
		if (empty) {
			return null;
		}
		HouseEntity entity = new HouseDb(context)
				.findByLocalHouseId(localHouseId);
		return entity == null ? null : entity;
	}

	/**
	 * Returns null both when the house table is empty and when the house has no non-deleted
	 * images, so callers only need a null check.
	 */
	public static List<ImageEntity> getImageListByLocalId(Context context,
			int localHouseId) {
		Cursor cursor = new HouseDb(context).findAllCursor();
		boolean empty = cursor == null || cursor.getCount() == 0;
		if (cursor != null) {
			cursor.close();
		}
		if (empty) {
			return null;
		}
		List<ImageEntity> list = new ImageDb(context)
				.findNotDeletedByLocalHouseId(localHouseId);
		if (list == null || list.size() == 0) {
			return null;
		}
		return list;
	}
	
	@Override
	public void onBackPressed() {
		toMain();
	}

	private void toMain() {
		Intent intent = new Intent();
		// With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing MainActivity are removed.
		// This screen then finishes itself.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		this.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// When the application-wide flag is set, the list is reloaded once and the flag is reset.
		if(YunApplication.isNeedRefresh){
			initData();
			YunApplication.isNeedRefresh = false;
		}
		// initGuide runs after any reload so it sees the current dataList. initExtras reads the
		// extra before updateIntent clears the intent.
		initGuide();
		initExtras();
		updateIntent();
	}
	
	private void updateIntent(){
		Intent intent = null;
		setIntent(intent);
	}
	
}
