/*
 * Lists the houses stored in HouseDb, keeps each row's upload state in step with UploadService
 * through a pair of Messengers, and runs an export flow for one house or several checked houses.
 * onCreate starts the service and builds the title and list. Each onResume binds, reloads rows and
 * asks the service for new data and progress, and onPause unbinds. IncommingHandler copies the
 * service's entities onto rows with the same local id. Export fills mNeedToExport, checks network
 * and login, makes sure a server token exists (saved, checked by a task, or scanned), and then
 * opens ActivityUploadHistory.
 */
package com.quavanor.mobile.fangpp.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavanor.mobile.api.YunApplication;
import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.api.widget.FddDialog;
import com.quavanor.mobile.fangpp.CommonConstants;
import com.quavanor.mobile.fangpp.UploadConstants;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.adapter.HouseListAdatperX;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.db.ImageDb;
import com.quavanor.mobile.fangpp.db.UploadHistoryDBManager;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.entity.ImageEntity;
import com.quavanor.mobile.fangpp.net.ServerManager;
import com.quavanor.mobile.fangpp.service.UploadService;
import com.quavanor.mobile.fangpp.util.MemoryCacheUtil;
import com.quavanor.mobile.fangpp.util.StringUtils;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.mobile.fangpp.widget.CreateHouseDialog;
import com.quavanor.mobile.fangpp.widget.HouseListPop;
import com.quavanor.mobile.net.BaseAsyncTaskShowException;
import com.quavanor.mobile.util.AndroidUtils;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ActivityMyHouseX extends YunActivity
                                implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
                                    PopupWindow.OnDismissListener, HouseListAdatperX.OnCheckChangedListener,
                                    HouseListAdatperX.OnExportHouseListener, AbsListView.OnScrollListener {
	/**
	 * Tag values on a menu view, read by mAddHouseClick to choose between the album and the camera
	 * screen.
	 */
	public static final int FLAG_MENU_ITEM_ALBUM = 0X1;
	public static final int FLAG_MENU_ITEM_CAMERA = 0X2;

    public static final int DOWNLOAD_RATE_COMPLETE = 100;
    public static final int DOWNLOAD_RATE_ERROR = 0;
    public static final int DOWNLOAD_NET_ERROR = -100;
    public static final int DOWNLOAD_ATTACH_ERROR = 50;

    public static final int UPLOAD_SUCCESS = 12;
    public static final int WHAT_SHOW_PROGRESS_DIALOG = 10;
    public static final int WHAT_CLOSE_PROGRESS_DIALOG = 11;

    /**
     * Request codes for startActivityForResult, told apart in onActivityResult, so the two must
     * differ.
     */
    private static final int FLAG_LOGIN = Integer.MAX_VALUE;
    private static final int FLAG_SCANNER = 0x3fffffff;//QR code scanner request
	private static final String TAG = "ActivityMyHouse";
	
	/**
	 * Receives the service's notices on the thread that built the activity; mIncomingMessenger
	 * wraps it and goes out as replyTo in the register message.
	 */
	private IncommingHandler mIncomingHandler = new IncommingHandler();
	/**
	 * Set only in onServiceConnected. While it is null, sendMessage drops outgoing messages
	 * without an error.
	 */
	Messenger mOutcomeMessenger;
	final Messenger mIncomingMessenger = new Messenger(mIncomingHandler);
	
	private Intent mServiceIntent;
	
	private ListView mListView;
	private HouseListAdatperX mAdapter;
	
	private TextView mUploadAllTextView;
	
	private HouseListPop mPop;
	private Button mLeftHomeBtnView;
	private Button mRightAddHouseBtnView;
	private boolean mIsExport;
	private boolean mIsSingeExport;

	/**
	 * Bottom padding in pixels that lets the last row scroll clear of the bottom bar, for example
	 * 60 dp at density 2.0 gives 120 px.
	 */
	private int mPaddingBottom;

    private View uploadAllLayout;
    private Animation mAnimIn, mAnimOut;
    private boolean mCanShowPadding;
    private FrameLayout guideLayout;

    /**
     * Backs the list adapter. initData refills this same object with clear and addAll, and the
     * handler, the export code and the delete dialog all read or change it by position or local
     * id.
     */
    private List<HouseEntity> mAllData = new ArrayList<HouseEntity>();

    /**
     * Kept so that onDestroy can cancel a check that is still running.
     */
    private BaseAsyncTaskShowException mCheckQRCodeTask;
    private ServiceConnection mConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) { }
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Registering with replyTo is what lets the service send notices back to
			// mIncomingHandler; nothing is sent to the service before this point.
			mOutcomeMessenger = new Messenger(service);
			Message msg = Message.obtain(null, UploadConstants.FLAG_UPLOAD_REGISTER);
			msg.replyTo = mIncomingMessenger;

		    try{
		    	mOutcomeMessenger.send(msg);
		    	hasBinded();
		    }catch (RemoteException e) { e.printStackTrace(); }
		}
	};

	View.OnClickListener mAddHouseClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag must be an Integer equal to one of the FLAG_MENU_ITEM values. Any other tag
			// just closes the popup.
			Object tag = v.getTag();
			if(tag instanceof Integer) {
				int flag = (Integer) tag;
				switch(flag) {
				case FLAG_MENU_ITEM_ALBUM:
					startActivity(ActivityPhotosChoose.class);
					break;
				case FLAG_MENU_ITEM_CAMERA:
					startActivity(ActivityCamera.class);
					break;
				default:
					break;
				}
			}
			dismissPop();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Log.d("may", "----------->width: " + dm.widthPixels + ", height: " + dm.heightPixels + ", density: " + dm.density);

		// The service is started as well as bound, so unbinding in onPause does not by itself end
		// it.
		mServiceIntent = new Intent(this, UploadService.class);
		startService(mServiceIntent);
		mPop = new HouseListPop();
		MemoryCacheUtil.getInstance();
		// initTitle and initViews must run before initData, which uses mListView and
		// uploadAllLayout.
		initTitle();
        initViews();
		initData();
        initExtras();
    }

    private void initExtras() {
        Intent intent = getIntent();
        if(null == intent) return;
        intent.getBooleanExtra("is_upload_all", false);
    }

    protected void onResume() {
		super.onResume();
        // Both image caches are cleared each time the screen comes back, so thumbnails load again.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiscCache();

		if(YunApplication.isNeedRefresh){
			YunApplication.isNeedRefresh = false;
		}
		// Paired with unbindService in onPause, so every resume makes a new binding.
		bindService(mServiceIntent, mConnection, BIND_AUTO_CREATE);

		// Rows are matched by local id and the first match copies the history entity's fields.
		// Rows without a history entry keep their values.
		List<HouseEntity> entities = new UploadHistoryDBManager(this).queryAll();
		if(!StringUtils.isEmpty(entities)) {
			for (HouseEntity entity : mAllData) {
				for(HouseEntity he : entities) {
					if(entity.getLocalId() == he.getLocalId()) {
						entity.copyOf(he);
						break;
					}
				}
			}
		}
		initGuide();
        // The replies to these queries arrive later through mIncomingHandler, so they land on the
        // rows reloaded by initData in between.
        sendMessage(UploadConstants.FLAG_UPLOAD_QUERY_NEW_DATA, null);
		initData();
		sendMessage(UploadConstants.FLAG_UPLOAD_QUERY_ALL_PROGRESS, null);
	}
	
	protected void onPause() {
		super.onPause();
		unbindService(mConnection);
	}
	
	protected int getLayoutId() {
		return R.layout.activity_my_house;
	}
	
	@Override
	public void onDismiss() {
		// Called when the popup closes, to undo the disabling done on the add button's click.
		mRightAddHouseBtnView.setEnabled(true);
	}

	/**
	 * 取消新建房源弹层
	 */
	void dismissPop() {
		if(mPop != null) {
			mPop.dismiss();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("may", "onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode
                + ", data: " + data + ", result: " + (null == data ? "null" : data.getIntExtra("flag_result", 0))
                + ", login web: " + SharedPrefUtil.getInstance(this).getConfirmLoginWeb());
        switch (requestCode) {
        // The export goes on to resolveSize if any one of these holds: result OK, the saved
        // web-login confirmation, or flag_result equal to RESULT_OK. For example, RESULT_CANCELED
        // with the confirmation set still continues. Export mode is left only when all three fail.
        case FLAG_SCANNER:
            if(resultCode != RESULT_OK &&
                    !SharedPrefUtil.getInstance(this).getConfirmLoginWeb() &&
                        !(null != data && data.getIntExtra("flag_result", 0) == RESULT_OK)) {
                cancelExport();
                break;
            }
            resolveSize();
            break;
        // A successful login always leaves export mode, so the user starts the export again. A
        // failed login leaves it only if export mode was on.
        case FLAG_LOGIN:
            if(resultCode == RESULT_OK) {
                cancelExport();
            } else {
                if(mIsExport) {
                    cancelExport();
                }
            }
                 break;
		}
    }

	/**
	 * Reloads every house from the database. The adapter is built on the first non-empty load and
	 * only notified after that. The bottom bar shows only with two or more houses: with 1 or 0
	 * houses it is hidden. In onResume this runs after initGuide, so this rule has the last word
	 * there.
	 */
	private void initData() {
		HouseDb db = new HouseDb(this);
		mAllData.clear();
		List<HouseEntity> entity = db.findAll2();
		if(entity != null) {
			mAllData.addAll(entity);
		}
		if(!StringUtils.isEmpty(mAllData)) {
			if(mAdapter == null) {
				mAdapter = new HouseListAdatperX(this, mAllData);
				mAdapter.setOnCheckChangedListener(this);
				mAdapter.setOnExportHouseListener(this);
				mListView.setAdapter(mAdapter);
			} else {
				notifyDataSetChanged();
			}
            if(mAllData.size() == 1) {
                uploadAllLayout.setVisibility(View.GONE);
            } else {
                uploadAllLayout.setVisibility(View.VISIBLE);
            }
		} else {
            uploadAllLayout.setVisibility(View.GONE);
        }
	}

    private void initViews() {
        mListView = (ListView) findViewById(R.id.house_list_view);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // 60 dp converted to pixels with the screen density.
        mPaddingBottom = (int) (60 * getResources().getDisplayMetrics().density);
        mListView.setPadding(0, 0, 0, mPaddingBottom);

        uploadAllLayout = findViewById(R.id.house_list_bottom_layout);
        uploadAllLayout.setOnClickListener(this);
        mUploadAllTextView = (TextView) findViewById(R.id.upload_all_msg);
    }
	
	void hasBinded() { Log.d("may", "ActivityMyHouseX--->hasBinded."); }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// The first tap enters export mode with checkboxes. A tap while in export mode exports the
		// checked houses. mIsSingeExport is cleared because this is the multi-house path.
		case R.id.house_list_bottom_layout:
			mobClickEvent("click_export_muti_housing");
			mIsSingeExport = false;
			if(mIsExport) {
				startExport();
			} else {
				entryExportMode();
			}
			break;
		default:
			if(v == mRightAddHouseBtnView) {//add
				mobClickEvent("click_new_housing");
				// Disabled before the dialog appears so that a quick second tap cannot open
				// another one. showPop enables it again.
				v.setEnabled(false);
				showPop();
				break;
			} else if(v == mLeftHomeBtnView) {//home
				if(mIsExport) {
					cancelExport();
				} else {
					launchMain();
				}
			}
			break;
		}
	}

	@Override
	public void onChanged() {
		if(mIsExport) {
			// Keeps the count on the bottom bar equal to the number of checked rows, only while in
			// export mode.
			mUploadAllTextView.setText(getResources().getString(R.string.certain_export_nums, getExportNums()));
		}
	}

	/**
	 * Houses of the current export, filled by onExport for a single row or by startExport for the
	 * checked rows. isSecondTransfer, resolveSize and launchUploadHistory read it.
	 */
	private ArrayList<HouseEntity> mNeedToExport = new ArrayList<HouseEntity>();
	@Override
	public void onExport(ArrayList<HouseEntity> entities) {
		mobClickEvent("click_export_housing");
		mNeedToExport.clear();
		mNeedToExport.addAll(entities);
		mIsExport = true;
		mIsSingeExport = true;
		checkExport();
	}
	
	/**
	 * showListItemCheck(true) also sets mIsExport and unchecks every row, so the count starts at
	 * 0.
	 */
	private void entryExportMode() {
		mLeftHomeBtnView.setText(R.string.cancel);
		mRightAddHouseBtnView.setVisibility(View.INVISIBLE);
		mUploadAllTextView.setText(getResources().getString(R.string.certain_export_nums, 0));
		showListItemCheck(true);
	}
	
	private void startExport() {
		int nums = getExportNums();
		// With nothing checked the user only gets a toast and stays in export mode.
		if(nums > 0) {
			mNeedToExport.clear();
			for(HouseEntity entity : mAllData) {
				if(entity.isChecked)
					mNeedToExport.add(entity);
			}
			checkExport();
		} else {
			showToast(R.string.none_export_nums_tip);
		}
	}
	
	/**
	 * When checkNet returns false it may already have opened the login screen or the
	 * mobile-network dialog. The export then goes on from those paths, not from here.
	 */
	private void checkExport() {
		if(checkNet()) {
			export();
		}
	}
	
	/**
	 * 文件已下载完毕
	 */
	private boolean isSecondTransfer() {
		ArrayList<HouseEntity> tmp = mNeedToExport;
		if(tmp.size() == 1) {
			HouseEntity entity = tmp.get(0);
			return isHouseEntitySecondTransfer(entity);
		} else {
			for (HouseEntity houseEntity : tmp) {
				if(!isHouseEntitySecondTransfer(houseEntity)) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean isHouseEntitySecondTransfer(HouseEntity entity) {
		// A null server id counts as 0, which never counts as transferred. For example, id 57 with
		// state 1 is true, and id 57 with state 3 is false.
		int fid = (int) (entity.getFppHouseId() == null ? 0L : entity.getFppHouseId());
		if(fid > 0 && entity.getUploadState() == 1) {
			return true;
		}
		return false;
	}
	
	void export() {
		// Without saved server content the QR scanner is needed first. With saved content, it is
		// checked against the server.
		String content = SharedPrefUtil.getInstance(this).getServerContent();
		if(StringUtils.isEmpty(content)) {
			launchScanner();
		} else {
			checkQRCode();
		}
	}

	private void checkQRCode() {
		// mToken is set only when the response code equals FLAG_REQUEST_SUCCESS and a QrLogin is
		// present. Otherwise it stays null and is passed to checkContentFromServer as it is.
		mCheckQRCodeTask = new BaseAsyncTaskShowException(this) {
			private String mToken = null;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				toShowProgressMsg("");
			}
			
			@Override
			protected void onFailed() {
				// The progress message is closed before either outcome, since both can lead on to
				// another screen.
				toCloseProgressMsg();
				checkContentFromServer("");
				showToast("身份验证失败");
			}
			
			@Override
			protected void onSuccess() {
				toCloseProgressMsg();
				checkContentFromServer(mToken);
			}
			
			@Override
			protected boolean doInBackground() throws Exception {
				Context context = ActivityMyHouseX.this;
				SharedPrefUtil shared = SharedPrefUtil.getInstance(context);
				FangpaipaiPbProto.FangpaipaiPb fpp = 
						ServerManager.getInstance(context).checkQRCode(shared.getUserId(), 
																shared.getSessionKey(), 
																shared.getServerUrl());
				if(fpp != null && CommonConstants.FLAG_REQUEST_SUCCESS.equals(fpp.getResponseStatus().getCode())) {
					FangpaipaiPbProto.FangpaipaiPb.QrLogin login = fpp.getQrLogin();
					if(login != null) {
						mToken = login.getContent();
					}
				}
				
				return true;
			}
		};
		mCheckQRCodeTask.execute();
	}
	
	/**
	 * A token the check accepts is saved, so later exports skip the scanner, and the export goes
	 * on. Otherwise the user must scan again.
	 */
	void checkContentFromServer(String content) {
		Log.i("may", "token from server: " + content);
		if(!StringUtils.isEmpty(content)) {
			SharedPrefUtil.getInstance(this).setServerContent(content);
			resolveSize();
		} else {
			launchScanner();
		}
	}

	/**
	 * In export mode the history screen opens at once as finished. Otherwise a single queued house
	 * asks the service whether its upload is done. The reply comes back as
	 * FLAG_UPLOAD_NOTICE_STATE and reaches queryUploadItemStateResult.
	 */
	private void resolveSize() {
		int size = mNeedToExport.size();
		if(mIsExport) {
			launchUploadHistory(true);
		} else if(size == 1 && mIncomingHandler != null) {
			HouseEntity entity = mNeedToExport.get(0);
			queryUploadState(entity.getLocalId());
		}
	}

	protected void queryUploadItemStateResult(int id, boolean hasFinish) {
		Log.i("may", "queryUploadItemStateResult--->id: " + id + ", finish: " + hasFinish);
		if(mIsExport) {
			launchUploadHistory(hasFinish);
		}
	}
	
	/**
	 * Marks each queued house with exportType 2, and with house status 2 if it is already on the
	 * server or 1 if not. When finished, it gathers every house's images and passes both lists to
	 * the history screen, then leaves export mode. When not finished, it only shows a toast.
	 */
	void launchUploadHistory(boolean hasFinish) {
		for (HouseEntity entity : mNeedToExport) {
			entity.exportType = 2;
			boolean flag = isHouseEntitySecondTransfer(entity);
			entity.setHouseStatus(flag ? 2 : 1);
		}
		if(hasFinish) {
			ArrayList<ImageEntity> imgs = new ArrayList<ImageEntity>();
			for (HouseEntity entity : mNeedToExport) {
				List<ImageEntity> imgList = entity.getImageList();
				if(imgList != null) {
					imgs.addAll(imgList);
				}
			}
			Intent intent = new Intent(this, ActivityUploadHistory.class);
			intent.putExtra("flag_data", mNeedToExport);
			intent.putExtra("flag_result", imgs);
			startActivity(intent);
			cancelExport();
		} else {
			showToast(R.string.exporting_house_source);
		}
	}
	
	private void cancelExport() {
		mLeftHomeBtnView.setText(R.string.home);
		mRightAddHouseBtnView.setVisibility(View.VISIBLE);
		mUploadAllTextView.setText(R.string.package_export_to_pc);
		showListItemCheck(false);
	}
	
	/**
	 * Sets mIsExport to the flag and shows or hides the checkbox on every row, unchecking all of
	 * them. Entering or leaving export mode therefore always starts from zero checked.
	 */
	private void showListItemCheck(boolean flag) {
		Log.i("may", "---------->showListItemCheck, is export: " + flag);
		if(mAllData == null) return;
		mIsExport = flag;
		for (HouseEntity entity : mAllData) {
			entity.isShow = flag;
			entity.isChecked = false;
		}
		notifyDataSetChanged();
	}
	
	private int getExportNums() {
		int count = 0;
		for(HouseEntity entity : mAllData) {
			if(entity.isChecked) {
				count++;
			}
		}
		return count;
	}
	
	private void showPop() {
		CreateHouseDialog dialog = new CreateHouseDialog(this);
		// The dialog can't be dismissed by back or by an outside touch. The add button is enabled
		// again right after show returns.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		mRightAddHouseBtnView.setEnabled(true);
	}
	
	@SuppressLint("HandlerLeak") final class IncommingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Entities are matched to rows by local id, and entities with no matching row are
			// ignored. The loop runs from the end, so if two entities share an id, the one with
			// the lower index is copied last and wins. One refresh follows all the copies.
			case UploadConstants.FLAG_UPLOAD_NOTICE_INSERT_OR_PROGRESS_UPLOADING:
                List<HouseEntity> entities = (List<HouseEntity>) msg.obj;
				if(!StringUtils.isEmpty(entities)) {
					for (int i = entities.size() - 1; i >= 0; i--) {
						HouseEntity entity = entities.get(i);
						for (HouseEntity he : mAllData) {
							if(entity.getLocalId() == he.getLocalId()) {
								Log.d("may", "Activity--->handleMessage--->for state: " + entity.getUploadState());
								he.copyOf(entity);
								break;
							}
						}
					}
				}
				notifyDataSetChanged();
				break;
			case UploadConstants.FLAG_UPLOAD_NOTICE_PROGRESS://upload
				updateProgress((HouseEntity) msg.obj);
				break;
            // arg1 carries the house id and the Bundle's flag_result says whether its upload has
            // finished.
            case UploadConstants.FLAG_UPLOAD_NOTICE_STATE:
                Bundle bundle = (Bundle) msg.obj;
                ActivityMyHouseX.this.queryUploadItemStateResult(msg.arg1, bundle.getBoolean("flag_result"));
                break;
			}
		}
		
	}
	
	void notifyDataSetChanged() {
		if(mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	void updateProgress(HouseEntity entity) {
		// Only the first row with the same local id is updated, and the list refreshes only when a
		// match is found.
		if(mAllData == null) return;
		// The service's entity carries the state and progress of one house: copied into its row.
		for (HouseEntity he : mAllData) {
			if(he.getLocalId() == entity.getLocalId()) {
				he.copyOf(entity);
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	private void initTitle() {
		// Both title buttons send clicks to onClick, which tells them apart by identity and not by
		// id.
		mLeftHomeBtnView = titleLayout.createLeftBtn(R.string.home, null, R.color.title_btn_blue_color);
		mLeftHomeBtnView.setOnClickListener(this);

		TextView title = titleLayout.createTitleTextView(R.string.home_menu_house);
		title.setTextColor(getResources().getColor(R.color.fdd_title_text_gray));
		
		mRightAddHouseBtnView = titleLayout.createRightBtn(R.string.add_new, null, R.color.title_btn_blue_color);
		mRightAddHouseBtnView.setOnClickListener(this);
	}
	
	/**
     * 网络是否可用，并且是否登录
     */
    protected boolean checkNet() {
        boolean isNetValid = false;
        if (AndroidUtils.isWifiValid(mContext)) {
            isNetValid = true;
        } else if (AndroidUtils.isNetworkValid(mContext)) {
            isNetValid = true;
        } else {
            // 网络不可用
            Toast.makeText(mContext, "无网络，请检查您的网络是否打开", Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean isLogin = SharedPrefUtil.getInstance(mContext).getIsLogined();
        boolean isRemind = SharedPrefUtil.getInstance(mContext).getRemind();
        if(!isLogin) {
        	startActivityForResult(ActivityLogin.class, FLAG_LOGIN);
        } else {
			if (isSecondTransfer()) {
				return true;
			} else {
				if (isNetValid && !AndroidUtils.isWifiValid(mContext)
						&& isRemind) {// 非wifi状态
												// 并且要提醒
					showConfirmDialog();
				} else {
					return true;
				}
			}
        }
        return false;
    }
    
    private void showConfirmDialog() {
        // Cancel on a single export only clears the flags. On a multi-house export it also leaves
        // export mode. Confirm calls export directly, skipping checkNet, so the same dialog does
        // not come back.
        final FddDialog dialog = new FddDialog(mContext, true, new FddDialog.NorOnClickListener() {
            @Override
            public void leftButtonClick() {
            	if(mIsSingeExport) {
            		mIsSingeExport = false;
					mIsExport = false;
				}else {
					mIsExport = false;
					cancelExport();
				}
            }

            @Override
            public void rightButtonClick() {
            	mIsSingeExport = false;
                export();
            }
        });
        dialog.setTitle("上传提醒");
        dialog.setContentText("2G/3G网络会消耗较大流量，确定继续上传吗?");
        dialog.show();
    }
	
    /**
     * position is the long-pressed index into mAllData. The row is removed only after the database
     * delete succeeds, and then the guide and empty state are worked out again.
     */
    private void showConfirmDialog(final int localHouseId, final int position) {
    	mobClickEvent("click_delete_housing");
        final FddDialog dialog = new FddDialog(mContext, true, new FddDialog.NorOnClickListener() {
            @Override
            public void leftButtonClick() {}

            @Override
            public void rightButtonClick() {
                if (deleteHouse(localHouseId)) {
                    mAllData.remove(position);
                    notifyDataSetChanged();
                    initGuide();
                }
            }
        });
        dialog.setTitle("删除");
        dialog.setContentText("确定删除房源?");
        dialog.show();
    }
	
    /**
     * Returns the database result and tells the user either way with a short toast.
     */
    protected boolean deleteHouse(int localHouseId) {
        HouseDb db = new HouseDb(this);
        if (db.deleteByLocalHouseId(localHouseId)) {
            showToastShort("成功删除");
            return true; 
        } else {
            showToastShort("删除失败");
            return false;
        }
    }
    
    /**
     * The cursor only tests whether the house table has any row and is closed at once. An empty
     * table or an unknown id gives null.
     */
    public static HouseEntity getHouseDetail(Context context, int localHouseId) {
        Cursor cursor = new HouseDb(context).findAllCursor();
        boolean empty = cursor == null || cursor.getCount() == 0;
        if(cursor != null) cursor.close();
        if(empty) return null;

        HouseEntity entity = new HouseDb(context).findByLocalHouseId(localHouseId);
        if(entity == null) return null;
        return entity;
    }

    /**
     * Gives null for an empty house table or when the house has no images that aren't deleted, so
     * callers never get an empty list.
     */
    public static List<ImageEntity> getImageListByLocalId(Context context, int localHouseId) {
        Cursor cursor = new HouseDb(context).findAllCursor();
        boolean empty = cursor == null || cursor.getCount() == 0;
        if(cursor != null) cursor.close();
        if(empty) return null;

        List<ImageEntity> list = new ImageDb(context).findNotDeletedByLocalHouseId(localHouseId);
        if(list == null || list.size() == 0) return null;
        return list;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mobClickEvent("click_housing_details");
		HouseEntity entity = mAllData.get(position);
		int localHouseId = entity.getLocalId();
		Intent intent = new Intent(this, ActivityHouseDetail.class);
		// The extra key is used exactly as written, leading tab included, so the detail screen
		// must read the same key.
		intent.putExtra("\tintent_local_id", localHouseId);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		boolean isFlagState = false;
		HouseEntity entity = mAllData.get(position);
		// Houses in upload state 4 or 5 cannot be deleted; any other state opens the delete dialog.
		// Either way the long press is consumed, so the item click does not also open the detail.
		if (entity.getUploadState() == 4 || entity.getUploadState() == 5) {// houses in these upload states cannot be deleted
			isFlagState = true;
		} else {
			int localHouseId = entity.getLocalId();
			showConfirmDialog(localHouseId, position);
			isFlagState = true;
		}
		return isFlagState;
	}
	
	@Override
	public void showToast(int resId) {
		((YunApplication)getApplication()).showToast(resId);
	}
	
	/**
	 * While the service is not connected the message is dropped, and a RemoteException is only
	 * printed.
	 */
	private void sendMessage(Message msg) {
		if(mOutcomeMessenger != null) {
			try {
				mOutcomeMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void sendMessage(int flag, Object obj) {
		if(mIncomingHandler != null) {
			// The handler is used here only to build the Message with flag and obj. The message
			// itself goes to the service.
			sendMessage(mIncomingHandler.obtainMessage(flag, obj));
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back leaves export mode first. Only a second press goes to the main screen.
		if(mIsExport) {
			cancelExport();
		} else {
			launchMain();
		}
	}
	
	private void launchMain() {
		Intent intent = new Intent();
		// CLEAR_TOP reuses a MainActivity already in the task and removes the activities above it,
		// and finish closes this screen as well.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(ActivityMyHouseX.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void queryUploadState(int uploadId) {
		Log.i("may", "queryUploadState--->id: " + uploadId);
		if(mIncomingHandler != null) {
			// The house id travels in arg1. The service's answer comes back as
			// FLAG_UPLOAD_NOTICE_STATE.
			Message msg = mIncomingHandler.obtainMessage(UploadConstants.FLAG_UPLOAD_QUEYR_FINISH, uploadId, 0,
                    null);
            sendMessage(msg);
		}
	}
	
	private void launchScanner() {
		// The web-login confirmation is reset before scanning, so onActivityResult only sees a
		// value set during this scan. NO_HISTORY keeps the scanner out of the back stack.
		SharedPrefUtil.getInstance(this)
						.setConfirmLoginWeb(false);
		Intent intent = new Intent(this, ActivityQRScan.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivityForResult(intent, FLAG_SCANNER);
	}

    private void initGuide() {
        guideLayout = (FrameLayout) findViewById(R.id.layout_guide_house);
        final ImageView guideImage = (ImageView) findViewById(R.id.img_guide_house);
        // The first tap swaps in the upload guide image and clears the saved guide flag. A later
        // tap hides the guide. The listener is set again on every call.
        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPrefUtil.getInstance(ActivityMyHouseX.this).getIsHouseGuide()) {
                    guideImage.setImageResource(R.drawable.bg_newguide_upload);

                    SharedPrefUtil.getInstance(ActivityMyHouseX.this).setIsHouseGuide(false);
                } else {
                    guideLayout.setVisibility(View.GONE);
                }
            }
        });
        // The guide appears only while the saved flag is set and at least one house exists.
        if (SharedPrefUtil.getInstance(this).getIsHouseGuide() && mAllData != null && mAllData.size() > 0) {
            guideLayout.setVisibility(View.VISIBLE);
        } else {
            guideLayout.setVisibility(View.GONE);
        }
        isListEmpty();
    }
    // Shows the empty placeholder and hides the bottom bar when there is no house
    private void isListEmpty() {
        if (mAllData == null || mAllData.size() == 0) {
            RelativeLayout noDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
            noDataLayout.setVisibility(View.VISIBLE);
            uploadAllLayout.setVisibility(View.GONE);
        } else {
            RelativeLayout noDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
            noDataLayout.setVisibility(View.GONE);
            uploadAllLayout.setVisibility(View.VISIBLE);
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes the popup and releases the adapter's data and any QR check that is still running,
		// so nothing runs against this destroyed screen.
		dismissPop();
		mPop = null;
		if(mAdapter != null) {
			mAdapter.clear();
			mAdapter = null;
		}
		if(mCheckQRCodeTask != null) 
			mCheckQRCodeTask.cancel(true);
	}

    private void initAnim() {
    // Overwrites the bottom padding with 65 dp for the animated bar.
    mPaddingBottom = (int) (65 * getResources().getDisplayMetrics().density);
	    Animation anim = AnimationUtils.loadAnimation(this, R.anim.dialog_exit);
	    anim.setFillAfter(true);
	    anim.setFillEnabled(true);
	    anim.setAnimationListener(new Animation.AnimationListener() {
		    @Override
		    public void onAnimationStart(Animation animation) {
			    Log.i("may", "anim out start.");
			    // The padding is removed as the bar slides out, unless the list already shows its
			    // last row.
			    if(!isListViewEnd())
			    mListView.setPadding(0, 0, 0, 0);
		    }

		    @Override
		    public void onAnimationRepeat(Animation animation) { }

		    @Override
		    public void onAnimationEnd(Animation animation) {
			    uploadAllLayout.setVisibility(View.GONE);
		    }
	    });
	    mAnimOut = anim;
	    anim = AnimationUtils.loadAnimation(this, R.anim.dialog_enter);
	    anim.setFillAfter(true);
	    anim.setFillEnabled(true);
	    anim.setAnimationListener(new Animation.AnimationListener() {
		    @Override
		    public void onAnimationStart(Animation animation) {
			    uploadAllLayout.setVisibility(View.VISIBLE);
		    }

		    @Override
		    public void onAnimationRepeat(Animation animation) { }

		    @Override
		    public void onAnimationEnd(Animation animation) {
			    Log.w("may", "animation in end: " + mCanShowPadding);
			    // Padding comes back, and the list jumps to its last row, only if the scroll
			    // stopped at the end.
			    if(mCanShowPadding) {
				    mListView.setPadding(0, 0, 0, mPaddingBottom);
				    mListView.setSelection(mListView.getCount() - 1);
			    }
		    }
	    });
	    mAnimIn = anim;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // When the scroll stops, it records whether the list is at its end and slides the bar
            // back in if it is hidden. Touch scrolling clears that record and slides the bar out.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mCanShowPadding = isListViewEnd();
	            if(uploadAllLayout.getVisibility() == View.GONE)
                uploadAllLayout.startAnimation(mAnimIn);
                Log.w("may", "----->touch idle.");
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mCanShowPadding = false;
                uploadAllLayout.startAnimation(mAnimOut);
                isListViewEnd();
                Log.i("may", "----->touch scroll.");
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                Log.e("may", "----->fling.");
                break;
        }
        Log.i("may", "----->can show padding: " + mCanShowPadding);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

    private boolean isListViewEnd() {
       // True when the last visible position is the last index, meaning the final row is on
       // screen.
       return mListView.getLastVisiblePosition() == mListView.getCount() - 1;
    }

    private void startBottomAnim(int animId) {
        Animation anim = AnimationUtils.loadAnimation(this, animId);
        // fillAfter keeps the bar in the animation's final position after it ends.
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        uploadAllLayout.startAnimation(anim);
    }

}
