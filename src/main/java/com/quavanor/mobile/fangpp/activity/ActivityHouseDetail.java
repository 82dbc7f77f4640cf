/*
 * Shows one locally stored house record with its photos, lets the user add, edit and share them,
 * and uploads the house first when sharing needs it. onResume reads the local id from the intent,
 * reloads the house and its images from HouseDb and ImageDb, fills the text views through initUI,
 * and binds the path list urls to the gallery. Camera, album and image-editor results come back
 * through onActivityResult, which merges them into imageList with getImageAdd and stores them with
 * saveDiff. A share click whose house is not in upload state 1 starts an upload instead, and
 * updateProgress runs the remembered share (mShareViewId) once a matching progress update reports
 * state 1.
 */
package com.quavanor.mobile.fangpp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavanor.mobile.annotation.ViewInject;
import com.quavanor.mobile.annotation.view.event.OnClick;
import com.quavanor.mobile.api.net.NetCallback;
import com.quavanor.mobile.api.util.OnBackPressedListener;
import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.api.widget.FddDialog;
import com.quavanor.mobile.fangpp.CommonConstants;
import com.quavanor.mobile.fangpp.UploadConstants;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.adapter.GalleryAdapter2;
import com.quavanor.mobile.fangpp.adapter.ImageAdapter;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.db.ImageDb;
import com.quavanor.mobile.fangpp.db.UploadHistoryDBManager;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.entity.ImageEntity;
import com.quavanor.mobile.fangpp.util.FileUtils;
import com.quavanor.mobile.fangpp.util.FppUploadUtil2;
import com.quavanor.mobile.fangpp.util.SocialShareUtil;
import com.quavanor.mobile.fangpp.util.StringUtils;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.mobile.fangpp.widget.CreateHouseDialog;
import com.quavanor.mobile.fangpp.widget.Gallery3D;
import com.quavanor.mobile.fangpp.widget.PopupWin;
import com.quavanor.mobile.fangpp.widget.ShareDialog;
import com.quavanor.mobile.fangpp.widget.TitleGallery;
import com.quavanor.mobile.util.AndroidUtils;
import com.quavanor.mobile.util.DigestUtils;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.SyncType;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.BlogApiListener;
import com.tencent.QqAuthTokenKeeper;
import com.tencent.Util;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sina.AccessTokenKeeper;
import com.weibo.sina.SinaShareAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Besides its own screen, the activity receives upload progress from its superclass, sync results
 * from FppUploadUtil2, Weibo share responses and WeChat responses, all on the same instance
 * fields.
 */
public class ActivityHouseDetail extends UploadHouseSourceActivity implements
		NetCallback, FppUploadUtil2.IUpdateUiListener2,
		IWeiboHandler.Response,IWXAPIEventHandler {

	/**
	 * Carries the current path list to the photo pickers and, for the houseMore button, the web
	 * house id to ActivityWebHouse.
	 */
	public static final String INTENT_DATA = "intent_data";
	public static final int CODE_FROM_CAMERA = 2;
	public static final int CODE_FROM_ALBUM = 3;
	public static final int CODE_EDIT_PIC = 4;
	/**
	 * Extra key under which the camera and album screens return their lists of image paths.
	 */
	public static final String Pro_IAMGE_LIST = "images_list";
	static final String TAG = "ActivityHouseDetail";
	public static final String LOCAL_ID = "local_id";
	/**
	 * The key begins with a tab character, so senders must use this constant rather than typing
	 * the key by hand.
	 */
	public static final String INTENT_LOCAL_ID = "\tintent_local_id";

	@ViewInject(R.id.right_image_button)
	private ImageButton rightBtn;
	@ViewInject(R.id.house_details_no_image)
	ImageView noImageView;

	@ViewInject(R.id.houseTitle)
	private TextView houseTitle;
	@ViewInject(R.id.houseType)
	private TextView houseType;
	@ViewInject(R.id.houseArea)
	private TextView houseArea;
	@ViewInject(R.id.houseNum)
	private TextView houseNum;
	@ViewInject(R.id.houseFloor)
	private TextView houseFloor;
	@ViewInject(R.id.housePrice)
	private TextView housePrice;
	@ViewInject(R.id.houseFace)
	private TextView houseFace;
	@ViewInject(R.id.houseEditTime)
	private TextView houseEdtiTime;
	@ViewInject(R.id.houseDecoration)
	private TextView houseDecoration;
	@ViewInject(R.id.houseName)
	private TextView houseName;
	@ViewInject(R.id.addPhoto)
	private Button addPhoto;
	@ViewInject(R.id.house_details_gallery)
	private TitleGallery gallery;
	@ViewInject(R.id.Gallery01)
	private Gallery3D gallery3D;
	@ViewInject(R.id.tip)
	private TextView tip;

	@ViewInject(R.id.houseMore)
	private View houseMore;

	/**
	 * Loaded through findNotDeletedByLocalHouseIdDesc, but after the image editor returns it can
	 * hold entries in SyncType.DELETE, which is why readers still filter on that state.
	 */
	private ArrayList<ImageEntity> imageList;

	private ImageAdapter mAdapter;
	private GalleryAdapter2 mAdapter2;



	/**
	 * Local paths shown by the gallery; the add-photo paths keep it at no more than
	 * CommonConstants.MAX_IMAGE_COUNT entries.
	 */
	private ArrayList<String> urls = new ArrayList<String>();

	private Map<String, Integer> faceMap = new HashMap<String, Integer>();
	private Map<String, Integer> decorationMap = new HashMap<String, Integer>();
	
	/**
	 * Stays -1 when the intent lacks the extra; initExtras then loads nothing, and addIntentParams
	 * adds no extras.
	 */
	private int localId ;
	private HouseEntity  houseEntity;
	private ShareDialog dialog = null;
	private FddDialog tipDialog = null;
	private WeiboAuth mWeiboAuth;
    private SsoHandler mSsoHandler;
    private static final int REQUEST_UPLOAD_PIC = 1000;

	private static final int REQUEST_SET_AVATAR = 2;
	static final String IMAGE_URL = "https://upload.api.weibo.com/2/statuses/upload.json";
	private Oauth2AccessToken mAccessToken;
	private IWeiboShareAPI  mWeiboShareAPI = null;
	
	public static Tencent mTencent;

	
	/**
	 * The five share fields are filled by initShareMsg just before each share call and keep
	 * earlier values when nothing newer is found.
	 */
	String mShareImagePath = null;
	String mShareImageUrl = null;
	String mShareTitle = null;
	String mShareContent = null;
	String mShareMUrl = null;
	
	private IWXAPI wxApi;
	/**
	 * Refreshed on every onResume and passed to ShareDialog when it is built.
	 */
	private boolean hasWX = true;
	/**
	 * Stops a second share dialog from opening; the dismiss listener, a share-target click and the
	 * back handlers clear it.
	 */
	private boolean dialogShow = false;
	final static int WX_PIC_SIZE = 35000;
	/**
	 * True while an upload started for sharing shows its progress message; a back press then sends
	 * a cancel for that upload history id.
	 */
	private boolean mHasShowSharedUploadDialog = false;
	
    CreateHouseDialog addPicDialog;
	
	ShareDialogClicker mShareClicker = new ShareDialogClicker();
	
	/**
	 * Remembered because the share may run later, from updateProgress, after the upload it
	 * triggered finishes.
	 */
	int mShareViewId = 0;

	/**
	 * Cleared when the image editor is opened so a quick second tap does not open it twice;
	 * onResume and a refused edit set it back.
	 */
	private boolean clickEventEnable = true;
	
	private PopupWin win;
	
	/**
	 * Runs on every onResume, so changes made in ActivityHouseEdit or elsewhere show up when the
	 * user returns; with no local id the views keep their previous contents.
	 */
	private void initExtras(){
		localId =  getIntent().getIntExtra(INTENT_LOCAL_ID,-1);
		if (localId!=-1) {
			HouseDb db = new HouseDb(this);
			houseEntity = db.findByLocalHouseId2(localId);
			
			ImageDb imageDb = new ImageDb(this);
			
			imageList = imageDb.findNotDeletedByLocalHouseIdDesc(localId);

			Log.e("HouseDetail",houseEntity==null?"houseEntity==null":"houseEntityName = "+houseEntity.getHouseName());
			Log.e("HouseDetail",imageList==null?"imageList==null":"imageListSize = "+imageList.size());
			initUI(houseEntity, imageList);
		}
	}

	
	/**
	 * Callbacks such as FppUploadUtil2 and BlogApiListener post here; each message must carry a
	 * String in obj, which is shown as a toast.
	 */
	private Handler mHandler = new  Handler(){

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			String tip = (String)msg.obj;
			showToast(tip);
		}
		
	};
	
    /**
     * Called from CreateHouseDialog; at the image limit it shows one reused toast instead of
     * opening a picker, so repeated taps do not stack toasts.
     */
    public OnAddPicClickListener mAddPicClickListener = new OnAddPicClickListener() {

        @Override
        public void onClickListener(boolean isFromCamera) {
        	if (urls.size() >= CommonConstants.MAX_IMAGE_COUNT) {
        		if (maxToast==null) {
        			maxToast = Toast.makeText(mContext, "最多只能选择30照片", Toast.LENGTH_SHORT);
				}
        		maxToast.show();
        	}else if (isFromCamera) {
                   // Between initIntent and startActivityForResult, addIntentParams adds the
                   // current paths and local id to the picker intent.
                   initIntent(ActivityCamera.class);
                   addIntentParams();
                   startActivityForResult(CODE_FROM_CAMERA);
               }else			{
                   initIntent(ActivityPhotosChoose.class);
                   addIntentParams();
                   startActivityForResult(CODE_FROM_ALBUM);
               }
        }
    };

	/**
	 * A null house means the record could not be loaded, so the screen shows an error toast and
	 * closes instead of drawing empty fields.
	 */
	public void initUI(HouseEntity houseEntity, List<ImageEntity> imageList) {
		YLog.i(this, "initUI");
		if (houseEntity == null ) {
			showToast("取得信息错误");
			finish();
			return;
		}
		// The fallback text starts as the missing-title text and is replaced by the unknown-value
		// text used by all later fields.
		String defaultStr = "暂无标题";
		Resources res = this.getResources();
		String[] houseFacePro = res.getStringArray(R.array.houseFace);
		String[] houseDecorationPro = res.getStringArray(R.array.houseDecoration);
		
		//房源标题
		if (houseEntity.getHouseTitle() != null
				&& (!houseEntity.getHouseTitle().equals(""))) {
			houseTitle.setText(houseEntity.getHouseTitle());
		}else {
			houseTitle.setText(defaultStr);
		}
		
		
		//户型＝＝＝
		defaultStr = "未知";
		// Only non-zero parts are appended: 3 rooms, 2 halls and 0 bathrooms give "3室2厅"; all zero
		// leaves the string empty, which shows the fallback.
		String huxin = "";
		if (houseEntity.getHuxinShi() != 0) {
			huxin = huxin + houseEntity.getHuxinShi()
					+ "室";
		}
		if (houseEntity.getHuxinTing() != 0) {
			huxin = huxin + houseEntity.getHuxinTing()
					+ "厅";
		}
		if (houseEntity.getHuxinWei() != 0) {
			huxin = huxin + houseEntity.getHuxinWei()
					+ "卫";
		}
		if (huxin.equals("")) {
			houseType.setText(defaultStr);
		} else {
			houseType.setText(huxin);
		}
		
		//面积
		if (houseEntity.getHouseArea() == 0) {
			houseArea.setText(defaultStr);
		} else {
			houseArea.setText(houseEntity.getHouseArea()
					+ "平米");
		}
		
		//楼层数／总楼层数
		String allStr = houseEntity.getLouceng()+"/"+houseEntity.getZlouceng();
		houseNum.setText(allStr);
		
		//房号
		if (houseEntity.getFanghao() != null && !houseEntity.getFanghao().equals("")) {
			houseFloor.setText(houseEntity.getFanghao()+"");
		}else {
			houseFloor.setText(defaultStr);
		}
		
		//价格
		if (houseEntity.getPrice()>=0) {
			String tempPrice = houseEntity.getPrice()+"";
			housePrice.setText(Html.fromHtml(StringUtils.HighLight(tempPrice+"万", tempPrice, "red")));
		}else {
			housePrice.setText(defaultStr);
		}
		
		//朝向
		houseFace.setText(houseFacePro[houseEntity.getChaoxiangType()]);
		
		//装修情况
		houseDecoration.setText(houseDecorationPro[houseEntity.getZhuangxiuType()]);
		
		//更新时间
		if (houseEntity.getUpdateTime() > 0) {
			SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = ft.format(new Date(houseEntity.getUpdateTime()));
			houseEdtiTime.setText(time);
		}
		
		
		//房屋名称
		houseName.setText(houseEntity.getHouseName()+"");
		
		// The link to the online listing is shown only when the house has a positive web id.
		if (houseEntity.getWebHouseId().intValue()<=0) {
			houseMore.setVisibility(View.GONE);
		}else {
			houseMore.setVisibility(View.VISIBLE);
		}
		
		// Replaces urls with the database view, so paths added before the next resume are dropped
		// unless saveDiff already stored them.
		urls = getImageUrls(imageList);
	}
	
	/**
	 * Skips entries in SyncType.DELETE; a null or empty list yields an empty list, never null.
	 */
	public ArrayList<String> getImageUrls(List<ImageEntity> imageList){
		ArrayList<String> data = new ArrayList<String>();
		if (imageList!=null&&imageList.size()!=0) {
			for (ImageEntity entity : imageList) {
				if (entity.getImageState() != SyncType.DELETE) {
					data.add(entity.getLocalUrl());
				}
			}
		}
		return data;
	}


	public List<String> getImageUrls() {
		List<String> data = new ArrayList<String>();

		data.add("http://cdn.duitang.com/uploads/item/201210/03/20121003002649_KcamA.thumb.600_0.jpeg");
		data.add("http://a.hiphotos.bdimg.com/album/s%3D740%3Bq%3D90/sign=9fd48b6a71cf3bc7ec00cfe8e13bcb9c/6c224f4a20a44623f12ad2059922720e0df3d7f1.jpg");
		data.add("http://g.hiphotos.bdimg.com/album/s%3D680%3Bq%3D90/sign=05764811f31fbe09185ec01c5b5b7d0e/c83d70cf3bc79f3d86619357bba1cd11738b29d0.jpg");
		data.add("http://h.hiphotos.bdimg.com/album/s%3D1000%3Bq%3D90/sign=fc94eef82fdda3cc0fe4bc2031d90270/f636afc379310a5504bba993b64543a98226103d.jpg");
		data.add("http://img4.duitang.com/uploads/item/201206/14/20120614181232_3kw5k.thumb.600_0.jpeg");
		data.add("http://cdn.duitang.com/uploads/item/201210/03/20121003002634_CGHyk.thumb.600_0.jpeg");
		data.add("http://e.hiphotos.bdimg.com/album/s%3D900%3Bq%3D90/sign=94be03e1baa1cd1101b67e208929b9c1/472309f7905298221e6cde12d7ca7bcb0b46d480.jpg");
		return data;
	}

	
	public void initProValues() {
	}

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHeader();
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(this.getIntent(), this);
		}
		// The same backListener is given to the share dialog, so back presses in either place
		// cancel a pending share upload.
		setOnBackPressedListener(backListener);
		// Paired with unbindService in onDestroy.
		bindService();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mWeiboShareAPI.handleWeiboResponse(intent, this);
		if (wxApi!=null) {
			wxApi.handleIntent(intent, this);
		}
	}

	/**
	 * With no paths the gallery is hidden behind the placeholder and the counter shows "0/0";
	 * otherwise the adapter is built once and fed the current urls on every call.
	 */
	public void initAdapter() {
		if (urls == null || urls.size() == 0) {
			gallery.setVisibility(View.GONE);
			noImageView.setVisibility(View.VISIBLE);
			tip.setText("0/0");
		} else {
			gallery.setVisibility(View.VISIBLE);
			noImageView.setVisibility(View.GONE);
			if (mAdapter == null) {
				mAdapter = new ImageAdapter(this);

				
				gallery.setAdapter(mAdapter);
				gallery.setListener(new TitleGallery.ChangeListener() {

					@Override
					public void change(int selected, int size) {
						// Updates the counter as the user swipes, for example "2/5" on the second
						// of five photos.
						tip.setText(selected+"/"+size);
					}
				});
			}

			// Re-set on every call; the clickEventEnable check lets only the first tap through
			// until the flag is set back.
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					mobClickEvent("click_photos");
					if (clickEventEnable) {
						clickEventEnable = false;
						toEditImagePage(position);
					}

				}
			});

			mAdapter.setData(urls);
			gallery.notifyDataSetChanged();
		}

	}
	
	/**
	 * Sends the whole imageList and the tapped index; the editor's result returns under
	 * "intent_image_remove" and is handled in onActivityResult under CODE_EDIT_PIC.
	 */
	public void toEditImagePage(int index){
		if (!isUploadingEntity()) {
			Intent t = new Intent(ActivityHouseDetail.this,
					ActivityImageTool.class);
			t.putExtra("intent_image_path", imageList);
			t.putExtra("intent_image_index", index);
			startActivityForResult(t, CODE_EDIT_PIC);
		}else {
			clickEventEnable = true;
			showToast(R.string.uploading_and_not_edit);
		}
	}



	public void init2() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		

		gallery3D.setFadingEdgeLength(0);
		gallery3D.setSpacing(-110);

		if (mAdapter2 == null) {
			mAdapter2 = new GalleryAdapter2(this, urls);
			gallery3D.setAdapter(mAdapter2);
		}
		gallery3D.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String tipStr = "<font color='red'>" + (id + 1) + "</font>" + "/"
						+ mAdapter2.getCount();
				tip.setText(Html.fromHtml(tipStr));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		gallery3D.setSelection(mAdapter2.getCount() / 2);

		if (urls.size() == 0) {
			String tipStr = "<font color='red'>" + 0 + "</font>" + "/"
					+ 0;
			tip.setText(Html.fromHtml(tipStr));
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_house_detail;
	}

	/**
	 * The left button routes through onBackPressed so a pending share upload is cancelled as on a
	 * hardware back press.
	 */
	private void initHeader() {
		titleLayout.createTitleTextView("查看房源");

		titleLayout.createLeftBtn(Integer.valueOf(R.string.back), null,
				Integer.valueOf(R.color.title_btn_blue_color))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		rightBtn.setVisibility(View.GONE);
	}

	@OnClick({ R.id.addPhoto, R.id.houseEdit, R.id.houseShare,R.id.houseMore })
	public void saveClick(View v) {
		switch (v.getId()) {
		case R.id.addPhoto:
			showAddPicPop();
			break;
		case R.id.houseEdit:
			if (clickEventEnable) {
				mobClickEvent("click_edit");
				
				if (!isUploadingEntity()) {
					toHouseEditPage();
				}else {
					showToast(R.string.uploading_and_not_edit);
				}
				
			}
			break;
		case R.id.houseShare:
			if (clickEventEnable) {
				showChoosePic(this);
			}
			break;
		case R.id.houseMore:
			if (!AndroidUtils.isNetworkValid(ActivityHouseDetail.this)) {
				showToastShort("请先打开网络");
			} else {
				mobClickEvent("click_building_details");
				startActivity(INTENT_DATA, houseEntity.getWebHouseId(), ActivityWebHouse.class);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * First-time share guide: the left button continues to the share dialog, the right one opens
	 * the watermark settings screen instead.
	 */
	void showShareGuide() {
		FddDialog mcDialog = new FddDialog(mContext, true,
				new FddDialog.NorOnClickListener() {
					@Override
					public void leftButtonClick() {
						showShareDialog();
					}

					@Override
					public void rightButtonClick() {
						startActivity(ActivityWaterMark.class);
					}
				});

		mcDialog.setContentText(R.string.share_guide);
		mcDialog.setRightButtonText(R.string.share_guide_to_setting);
		mcDialog.setLeftButtonText(R.string.share_guide_cancel);
		mcDialog.show();
	}

	/**
	 * ActivityHouseEdit gets the id under LOCAL_ID; the changes show up through initExtras when
	 * this screen resumes.
	 */
	public void toHouseEditPage() {
		
		Intent intent = new Intent(ActivityHouseDetail.this,
				ActivityHouseEdit.class);
		intent.putExtra(LOCAL_ID, localId);
		startActivity(intent);
	}
	
	/**
	 * Reads the record fresh from the database on each call instead of using houseEntity, so it
	 * sees changes made outside this activity; a missing record counts as not uploading.
	 */
	private boolean isUploadingEntity(){
		HouseEntity entity = new HouseDb(ActivityHouseDetail.this).findByLocalHouseId(localId);
		if (entity!=null&&entity.getUploadState()==5) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * 分享时，弹出选择分享方式对话框
	 */
	public void showChoosePic(Context ctx) {
		
		if (!SharedPrefUtil.getInstance(this).getIsLogined()) {
			showToastShort("请先登录");
			startActivity(ActivityLogin.class);
		}
		else if (!SharedPrefUtil.getInstance(mContext).getShareWaterGuide()) {
			SharedPrefUtil.getInstance(mContext).setShareWaterGuide();
			showShareGuide();
		}else {
			showShareDialog();
		}
		
	}

	/**
	 * A new ShareDialog is built on every opening; the dismiss listener clears dialogShow so the
	 * next request can open one again.
	 */
	private void showShareDialog(){
		if (!dialogShow) {
			dialogShow = true;
			dialog = new ShareDialog(this, hasWX,mShareClicker);
			dialog.setOnBackPressedListener(backListener);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialogShow = false;
				}
			});
			dialog.show();
		}
		
	}
	
	/**
	 * The dialog text is set by initDialog just after show.
	 */
	public void showConfirmDialog() {
		tipDialog = new FddDialog(this, true, new DialogClicker());
		tipDialog.show();
		initDialog(tipDialog);
	}

	// 确认分享点击事件
	public class DialogClicker implements FddDialog.NorOnClickListener {

		// 左键点击事件
		@Override
		public void leftButtonClick() {

			if (tipDialog != null) {
				tipDialog.dismiss();
			}
		}

		// 右键点击事件
		@Override
		public void rightButtonClick() {
			Context context = ActivityHouseDetail.this;
			toShowProgressMsg("正在上传");
			mHasShowSharedUploadDialog = true;
			houseEntity.setUploadState(4);
			houseEntity.exportType = 1;
			houseEntity.setGroupId(ActivityUploadHistory.getNextId());
			UploadHistoryDBManager db = new UploadHistoryDBManager(ActivityHouseDetail.this);
			long id = db.insert(houseEntity);
			houseEntity.setUploadHistoryId((int)id);
			updateProgress(houseEntity);
			Intent intent = new Intent("com.quavanor.mobile.fangpp.service.UploadService.StartUpload");
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 初始化Dialog所显示的字
	 * 
	 * @param dialog
	 */
	public void initDialog(FddDialog dialog) {
		dialog.setContentTitle("");
		dialog.setContentText("分享需先将房源上传到房拍拍网页版");
	}
	
    /**
     * 分享时，选择分享方式对话框的点击事件
     */
    private class ShareDialogClicker implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        	if (dialog != null) {
                dialog.cancel();
            }
            
            mShareViewId = v.getId();
            if (mShareViewId != R.id.cancle) {
            	dialogShow = false;
				houseEntity = new HouseDb(ActivityHouseDetail.this.mContext)
						.findByLocalHouseId(localId);
				if (houseEntity.getUploadState() != 1) {
					if (!isUploadingEntity()) {
						startUpload();
					}else {
						showToast(R.string.uploading_and_not_share);
					}
				} else {
					onShareClick();
				}
			}
        }

    }
    
	/**
	 * Picks the first non-deleted image whose local file exists; if no file exists the fields hold
	 * the last non-deleted entry seen, and an empty list leaves earlier values.
	 */
	void initShareMsg() {
		if (imageList != null && imageList.size() > 0) {
			for (ImageEntity entity : imageList) {
				if (entity.getImageState() == SyncType.DELETE) {
					continue;
				}
				mShareImagePath = entity.getLocalUrl();
				mShareImageUrl = entity.getSyncedUrl();
				File f = new File(mShareImagePath);
				if (f.exists()) {
					break;
				}
			}

			YLog.i(this, "mShareImageUrl=" + mShareImageUrl);
		}

		// With title "A", 2 rooms, 1 hall, 1 bathroom and price 150 the content becomes "A
		// 2室1厅1卫,150万"; an empty title falls back to the house name.
		if (houseEntity != null) {
			String title = houseEntity.getHouseTitle();
			if (TextUtils.isEmpty(title)) {
				title = houseEntity.getHouseName();
			}
			mShareTitle = title;
			mShareContent = title + " ";
			if (houseEntity.getHuxinShi() > 0) {
				mShareContent += houseEntity.getHuxinShi() + "室";
			}
			if (houseEntity.getHuxinTing() > 0) {
				mShareContent += houseEntity.getHuxinTing() + "厅";
			}
			if (houseEntity.getHuxinWei() > 0) {
				mShareContent += houseEntity.getHuxinWei() + "卫";
			}
			if (houseEntity.getPrice() > 0) {
				mShareContent += ","+houseEntity.getPrice() + "万";
			}

			mShareMUrl = houseEntity.getHouseMWeb();
		}
	}
	

	public  interface ShareListener {
        public void onSuccess();
        public void onFailure();
    }
	
	/**
	 * Share fields are rebuilt from the current houseEntity and imageList before dispatching on
	 * the remembered view id.
	 */
	void onShareClick(){
		
        if (mShareViewId != R.id.cancle) {
        	initShareMsg();
		}

		switch (mShareViewId) {
		case R.id.share_message:
			mobClickEvent("click_share");
			share2Msg();
			break;
		case R.id.share_sina:
			mobClickEvent("click_share");
			share2Sina();
			break;
		case R.id.share_qzone:
			mobClickEvent("click_share");
			share2QQZone();
			break;

		case R.id.share_wx:
			mobClickEvent("click_share");
			share2WX();
			break;
		case R.id.share_friends:
			mobClickEvent("click_share");
			share2WXFriends();
			break;
		case R.id.cancle:
			if (dialog != null) {
				dialog.cancel();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPreExecute() {

	}

	@Override
	public void onPostExecute(byte[] bytes, int flag) {

	}

	@Override
	public void onProgressUpdate(int progress) {

	}
	
	/**
	 * Order matters: isInstallWX also creates wxApi for onNewIntent, and initExtras must load urls
	 * before initAdapter binds them.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		clickEventEnable = true;
		hasWX = isInstallWX();
		initExtras();
		initAdapter();
	}

	@Override
	protected void addHouseSourceToList(List<HouseEntity> uploadList) {
		Log.d("dev", "addHouseSourceToList: " + uploadList);
		if (!StringUtils.isEmpty(uploadList)) {
			for (HouseEntity entity:uploadList) {
				updateProgress(entity);
			}
		}
	}
	
	@Override
	protected void updateProgress(HouseEntity uploadObject) {
		Log.d("dev", "addHouseSourceToList: " + uploadObject);
		int state = uploadObject.getUploadState();
		if (uploadObject.getUploadHistoryId() == houseEntity.getUploadHistoryId()) {
			if (houseEntity.getUploadHistoryId() == -1) {
				state = 3;
			}
			if (state == 3) {
				mHasShowSharedUploadDialog = false;
				toCloseProgressMsg();
				showToast(getResources().getString(R.string.upload_failure, houseEntity.getHouseName()));
				
			}else if (state == 1) {
				toCloseProgressMsg();
				houseEntity=new HouseDb(mContext).findByLocalHouseId(localId);
				imageList = new ImageDb(mContext).findNotDeletedByLocalHouseIdDesc(localId);
				if (!cancelUploadFlag) {
					onShareClick();
				}
				mHasShowSharedUploadDialog = false;
			}
		}
	}
	
	/**
	 * Marks the stored house with upload state 4, broadcasts the start-upload action, and runs an
	 * FppUploadUtil2 sync whose result comes back through updateUi.
	 */
	public void toSyncHouse() {
		HouseEntity he = new HouseDb(mContext).findByLocalHouseId(localId);
		he.setUploadState(4);
		HouseDb db = new HouseDb(this);
		db.updateByLocalHouseId(he, localId);
		Intent intent = new Intent("com.quavanor.mobile.fangpp.service.UploadService.StartUpload");
		sendBroadcast(intent);
		toShowProgressMsg("正在同步房源");
		FppUploadUtil2 uploadUtil = new FppUploadUtil2(this,localId,-1);
		uploadUtil.setHouseEntity(houseEntity);
		uploadUtil.setHandler(mHandler);
		uploadUtil.setUpdateUiListener(this);
		uploadUtil.toSyncData();
	}
	
	private boolean checkNeedUpload(int localHouseId){
		HouseEntity he = new HouseDb(mContext).findByLocalHouseId(localHouseId);
		List<ImageEntity> list =  new ImageDb(mContext).findNotSyncedByLocalHouseId(localHouseId);
		return he.getUploadState()==1&&(list==null||list.size()==0);
	}
	
	/**
	 * Cancels by upload history id, so houseEntity must hold the id assigned in startUpload.
	 */
	public void cancleSyncHouse(HouseEntity entity) {
		sendMessage(UploadConstants.FLAG_UPLOAD_CANCEL_ITEM, Integer.valueOf(entity.getUploadHistoryId()));
	}


	@Override
	public void updateUi(int localHouseId, int position, Integer rate,
			boolean uploadState) {
		toCloseProgressMsg();
		if (uploadState&&rate==100) {
			Message.obtain(mHandler, 0, "同步成功").sendToTarget();
			if (houseEntity!=null) {
				houseEntity.setUploadState(1);
			}
			houseEntity = ActivityMyHouse2.getHouseDetail(this,  localId);
		}else {
			Message.obtain(mHandler, 1, "同步失败").sendToTarget();
		}
	}

	public void showMag(String msg) {
		showToast(msg);
	}

	/**
	 * The WeChat thumbnail is scaled to this square size whatever the photo's aspect ratio.
	 */
	private static final int THUMB_SIZE = 100;
	
	//分享到微信朋友圈
	public void share2WXFriends(){
		shareWeb2WX(mShareTitle, mShareContent, mShareMUrl, mShareImagePath, true);
	}
	
	/**
	 * Builds a new wxApi on each call; true only when WeChat is installed and supports the API.
	 */
	public boolean isInstallWX(){
		String appID = "YOUR_WX_APP_ID";
		wxApi = WXAPIFactory.createWXAPI(getApplicationContext(),appID);
		return wxApi.isWXAppInstalled()&&wxApi.isWXAppSupportAPI();
	}

	public void share2WX() {
		shareWeb2WX(mShareTitle, mShareContent, mShareMUrl, mShareImagePath, false);
	}
	
    /**
     * Appends the current milliseconds to the type, for example "share" plus the time, so requests
     * made in different milliseconds get different transaction ids.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
	
	/**
	 * Title is the given title when the house has its own title, else the description; the local
	 * image, if readable, becomes the thumbnail and the full bitmap is recycled after conversion.
	 */
	public void shareWeb2WX(String title, String desc, String webUrl, String path,boolean send2Friends){
		String appId = "YOUR_WX_APP_ID";
		wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), appId);
		wxApi.registerApp(appId);
		
		if (!isInstallWX()) {
			showToastLong("微信分享赞不支持！");
			return ;
		}
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		if (houseEntity != null && !TextUtils.isEmpty(houseEntity.getHouseTitle())) {
			msg.title = title;
		}else {
			msg.title = desc;
		}
		
		if(path!=null){
			File file  = new File(path);
			if(file.exists()){
				Bitmap bmp = FileUtils.readBitmap(path, 8);
				if (bmp != null) {
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
					YLog.i(this, "image w=="+thumbBmp.getWidth()+",height="+thumbBmp.getHeight());
					byte[] pic = Util.bmpToByteArray(thumbBmp, true);
					msg.thumbData = pic;
					YLog.i(this, "thumb="+pic.length);
					if (!bmp.isRecycled()) {
						bmp.recycle();
					}
				}
			}
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("share");
		req.message = msg;
		req.scene = send2Friends?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}

	/**
	 * The URL is appended directly after the content with no separator.
	 */
	public void share2Msg() {
		new SocialShareUtil(this).shareByMessage(null, mShareContent+mShareMUrl);
	}

	/**
	 * With a valid saved token the SDK multi-message is sent when the Weibo app is ready,
	 * otherwise SinaShareAPI posts using the remote image URL; without a token authSina runs and
	 * its listener calls this method again.
	 */
	public void share2Sina() {
		Oauth2AccessToken oauth2AccessToken = AccessTokenKeeper.readAccessToken(this);
		if (oauth2AccessToken != null && oauth2AccessToken.isSessionValid()) {
			if (mWeiboShareAPI.isWeiboAppInstalled()
					&& mWeiboShareAPI.checkEnvironment(false)) {
				YLog.i(this, "sina environment is ok");
				mWeiboShareAPI.registerApp();
				// 发送多媒体信息
				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.multiMessage = getWebpageObj();
				mWeiboShareAPI.sendRequest(request);
			}else {
				YLog.i(this, "sina environment is fail");
				SinaShareAPI shareApi = new SinaShareAPI(mContext, oauth2AccessToken);
				shareApi.sendImageUrl( mShareContent, mShareMUrl, mShareImageUrl,new RequestListener() {

					@Override
					public void onIOException(IOException e) {
						showToastLong("分享失败="+e.getMessage());
					}
					
					@Override
					public void onError(WeiboException e) {
						showToastLong("分享失败="+e.getMessage());
					}
					
					@Override
					public void onComplete4binary(
							ByteArrayOutputStream responseOS) {
						showToastLong("分享成功");
					}
					
					@Override
					public void onComplete(String response) {
						showToastLong("分享成功");
					}
				});
			}
			
		} else {
			authSina();
		}
	}
	
	/**
     * 构建分享到微博的图文消息
     */
	private WeiboMultiMessage getWebpageObj() {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = new TextObject();
		weiboMessage.textObject.text = mShareContent + " "+ mShareMUrl;
		
		weiboMessage.imageObject = new ImageObject();
		Bitmap b = FileUtils.readBitmap(mShareImagePath, 8);
		if (b!=null) {
			weiboMessage.imageObject.setImageObject(b);
		}
		
		return weiboMessage;
	}

	/**
	 * On a valid token the token is stored and share2Sina is retried, so the user's original share
	 * completes without another click.
	 */
	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(ActivityHouseDetail.this, mAccessToken);
				showToastLong("授权成功");
				share2Sina();
			} else {
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(ActivityHouseDetail.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(ActivityHouseDetail.this, "取消授权", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(ActivityHouseDetail.this,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The SSO result returns through onActivityResult, which forwards it to authorizeCallBack.
	 */
	public void authSina(){
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
				"http://www.redirect.example", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(this, mWeiboAuth);
		mSsoHandler.authorize(new AuthListener());
	}
	
	/**
	 * 分享到QQ空间
	 */
	public void share2QQZone() {
		if (mTencent == null) {
			mTencent = QqAuthTokenKeeper.getInstance(this).getLocalTencent();
		}
		if (ready()) {
			Bundle parmas = new Bundle();
			parmas.putString("title", mShareTitle);// 标题
			parmas.putString("url", mShareMUrl);// 跳转链接
			parmas.putString("summary", mShareContent);// 副标题
			parmas.putString("images", mShareImageUrl);// 图片地址
			parmas.putString("type", "5");// 分享类型：网页链接
			mTencent.requestAsync("share/add_share", parmas,
					"POST", new BlogApiListener("add_share", false, this,mHandler,mTencent), null);
			Util.showProgressDialog(this, null, null);
		} else {
			authQQ();
		}
	}
	
	/**
	 * After a successful login the token is saved and the share retried; a failure while saving is
	 * only printed.
	 */
	private void authQQ(){
		if (mTencent == null) {
			mTencent = QqAuthTokenKeeper.getInstance(this).getLocalTencent();
		}
		IUiListener listener = new BaseUiListener() {
			@Override
			protected void doComplete(JSONObject values) {
				Log.d(TAG, "qq授权成功");
				try {
					QqAuthTokenKeeper.getInstance(ActivityHouseDetail.this).saveTokenInfo(values);
					share2QQZone();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mTencent.login(this, "all", listener);
	}
	
	/**
	 * onComplete logs and hands the JSON to doComplete, which does nothing unless a subclass
	 * overrides it.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			Log.d(getClass().toString(), "BaseUiListener onComplete():"
					+ response.toString());
			doComplete(response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			Log.e(getClass().toString(), "onError:" + "code:"
					+ e.errorCode + ", msg:" + e.errorMessage + ", detail:"
					+ e.errorDetail);
		}

		@Override
		public void onCancel() {
			Log.d(TAG, "qq quth onCancel()");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		YLog.i(this, "onActivityResult");
		if (requestCode == CODE_FROM_CAMERA&& data!= null) { // 来源于照相
			ArrayList<String> tmpUrls = (ArrayList<String>) data
					.getSerializableExtra(Pro_IAMGE_LIST);
			for (String url : tmpUrls) {
				if (urls.size()==CommonConstants.MAX_IMAGE_COUNT) {
					break;
				}
				urls.add(url);
			}
			imageList = getImageAdd(imageList, urls);
			saveDiff(imageList,localId);
			initAdapter();
			toEndSelectImage();
			return;
		} else if (requestCode == CODE_FROM_ALBUM&& data != null ) {
			// The album screen received the current paths through addIntentParams, so its result
			// replaces urls; filterSamePath then rebuilds urls from the merged imageList.
			urls = (ArrayList<String>) data.getSerializableExtra(Pro_IAMGE_LIST);
			imageList = getImageAdd(imageList, urls);
			saveDiff(imageList,localId);
			filterSamePath();
			initAdapter();
			toEndSelectImage();
			return;
		} else if (requestCode == CODE_EDIT_PIC && data != null) {
			// The editor returns the whole list, including entries marked deleted; those are left
			// out of urls but still saved, so their state reaches the database.
			imageList = (ArrayList<ImageEntity>)data.getExtras().get("intent_image_remove");
			urls.clear();
			for (ImageEntity entity:imageList) {
				if (entity.getImageState()!=SyncType.DELETE) {
					urls.add(entity.getLocalUrl());
				}
			}
			saveDiff(imageList,localId);
			initAdapter();
		}
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
	}
	
	@Override
	public void onReq(BaseReq arg0) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		String result;
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "分享成功";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "分享取消";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "分享拒绝";
			break;
		default:
			result = "未知错误";
			break;
		}
		
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}
	
	Toast maxToast;
	/**
	 * Moves the gallery to the last photo so newly added ones are visible.
	 */
	public void toEndSelectImage(){
		if (urls!=null&&urls.size()>0) {
			gallery.setSelection(urls.size()-1);
		}
	}
	
	/**
	 * qq分享认证
	 * @return
	 */
	private boolean ready() {
		boolean ready = mTencent.isSessionValid()
				&& mTencent.getOpenId() != null;
		if (!ready)
			Toast.makeText(this, "login and get openId first, please!",
					Toast.LENGTH_SHORT).show();
		return ready;
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService();
	}
	
	@Override
	public void onBackPressed() {
		toCloseProgressMsg();
		if (dialog == null || dialogShow) {
			dialogShow = false;
		}
		if (mHasShowSharedUploadDialog) {
			cancleSyncHouse(houseEntity);
		}
		mHasShowSharedUploadDialog = false;
		super.onBackPressed();
	}
    
	/**
	 * Setting cancelUploadFlag keeps a later state-1 update from starting the share the user
	 * backed out of.
	 */
	OnBackPressedListener backListener = new OnBackPressedListener() {
		
		@Override
		public void onBackPressedListener() {
			cancelUploadFlag = true;
			toCloseProgressMsg();
			if (dialog == null || dialogShow) {
				dialogShow = false;
			}
			if (mHasShowSharedUploadDialog) {
				cancleSyncHouse(houseEntity);
			}
		}
	};
	boolean cancelUploadFlag = false;
	
	public interface OnAddPicClickListener {
	    
	    void onClickListener(boolean isFromCamera);
	}
	
	/**
	 * The dialog is built once and reused; it cannot be dismissed by back or an outside touch, so
	 * the user must choose in it.
	 */
	private void showAddPicPop() {
		if (!isUploadingEntity()) {
			if (addPicDialog == null) {
				addPicDialog = new CreateHouseDialog(this, mAddPicClickListener);
				addPicDialog.setCancelable(false);
				addPicDialog.setCanceledOnTouchOutside(false);
			}
			addPicDialog.show();
		} else {
			showToast(R.string.uploading_and_not_edit);
		}
	}
	
	/**
	 * Adds the current paths, the local id and the FROM_PAGE flag to the picker intent; nothing is
	 * added without a valid local id.
	 */
	public void addIntentParams() {
		if (localId != -1) {
			putExtra(INTENT_DATA, urls);
			putExtra(LOCAL_ID, localId);
			putExtra(ActivityPhotosChoose.FROM_PAGE, true);
		}
	}
	
	/**
	 * Matches paths by their MD5 hex. New entries get fpp house id -1, which saveDiff treats as
	 * unsaved. With existing [a (DELETE), b] and new [a, c], a is set back to ADD and c is
	 * appended, giving [a, b, c].
	 */
	public ArrayList<ImageEntity> getImageAdd(ArrayList<ImageEntity> entities,ArrayList<String> newUrls){
		ImageDb db = new ImageDb(this);
		Map<String,Integer> oldUrls = new HashMap<String, Integer>();
		Map<String,Integer> added = new HashMap<String, Integer>();
		int index = 0;
		if (entities==null||entities.size() == 0) {
			if (entities == null) {
				entities = new ArrayList<ImageEntity>();
			}
		    // With no existing entries, duplicate paths in newUrls are added only once.
		    for (String path:newUrls) {
                if (!oldUrls.containsKey(DigestUtils.md5Hex(path))) {
					oldUrls.put(DigestUtils.md5Hex(path), index++);
					ImageEntity entity = new ImageEntity();
					entity.setFppHouseId(-1);
					entity.setLocalUrl(path);
					entities.add(entity);
                }
            }
		    return entities;
		}
		
		for (ImageEntity entity : entities) {
			String path = entity.getLocalUrl();
			oldUrls.put(DigestUtils.md5Hex(path), index++);
		}
		
		for (String path : newUrls) {
			if(oldUrls.containsKey(DigestUtils.md5Hex(path))){
				int tIndex = oldUrls.get(DigestUtils.md5Hex(path));
				ImageEntity entity = entities.get(tIndex);
				if (entity.getImageState() == SyncType.DELETE) {
					entity.setImageState(SyncType.ADD);
				}
			}else {
				ImageEntity entity = new ImageEntity();
				entity.setLocalUrl(path);
				entity.setFppHouseId(-1);
				entities.add(entity);
			}
		}
		return entities;
	}
	
	/**
	 * Rebuilds urls from every entry of imageList so the gallery follows the merged list.
	 */
	public void filterSamePath(){
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		urls.clear();
		for (ImageEntity entity:imageList) {
			urls.add(entity.getLocalUrl());
		}
	}
	
	/**
	 * Marks the house edited (unless it is still new), stamps the time and sets upload state 0, so
	 * the next share uploads again. Entries with fpp house id -1 and local image id 0 are
	 * inserted; all others are updated by image id.
	 */
	public void saveDiff(List<ImageEntity> imageList,int localHouseId){
		houseEntity.setUpdateTime(System.currentTimeMillis());
		if (houseEntity.getHouseState()!=SyncType.ADD) {
			houseEntity.setHouseState(SyncType.EDIT);
		}
		houseEntity.setUploadState(0);
		houseEntity.setUploadState(0);
		HouseDb hdb = new HouseDb(this);
		hdb.updateByLocalHouseId(houseEntity, localId);
		
		ImageDb db = new ImageDb(this);
		for (ImageEntity imageEntity : imageList) {
			if ( imageEntity.getFppHouseId() == -1 && imageEntity.getLocalImageId() == 0){
				saveImage(db, imageEntity.getLocalUrl());
			}else {
				db.updateByImageId(imageEntity,imageEntity.getLocalImageId());
			}
		}
	}

	/**
	 * 保存image
	 * @param db 数据库对象
	 * @param path 保存的路径
	 */
	public void saveImage(ImageDb db, String path) {
		ImageEntity imgEntity = new ImageEntity();
		try {
			ExifInterface exif = new ExifInterface(path);
			String lat = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			String lng = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			imgEntity.setLat(getDoubleString(lat));
			imgEntity.setLng(getDoubleString(lng));
		} catch (IOException e) {
			e.printStackTrace();
			imgEntity.setLat("0");
			imgEntity.setLng("0");
		}
		imgEntity.setLocalUrl(path);
		imgEntity.setLocalHouseId(localId);
		db.insert(imgEntity);
	}

	/**
	 * 取EXIF经纬度字符串（如10/1,13/1,1232/200）第一段分数的值，
	 * 无法解析时返回"0"
	 */
	public static String getDoubleString(String strExif) {
		try{
			if (strExif != null && strExif.length() > 0) {
				int index1 = strExif.indexOf("/");
				int index2 = strExif.indexOf(",");
				String fenzi = strExif.substring(0, index1);
				String fenmu = "0";
				if (index2 > index1) {
					fenmu = strExif.substring(index1 + 1, index2);
				}
				if (fenmu != null && !fenmu.equals("0") && fenzi != null
						&& !fenzi.equals("0")) {
					Double doubleNum = Double.parseDouble(fenzi)
							/ Double.parseDouble(fenmu);

					Log.e("exif", doubleNum + "");

					return doubleNum + "";
				} else {
					return "0";
				}
			} else {
				return "0";
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}
	
	/**
	 * Inserts an upload history row and keeps its id on houseEntity; updateProgress is called once
	 * at once, so an id of -1 reports failure straight away. cancelUploadFlag is reset here so an
	 * earlier back press does not block this share.
	 */
	void startUpload() {
		toShowProgressMsg("正在上传");
		
		mHasShowSharedUploadDialog = true;
		
		cancelUploadFlag = false;
		
		houseEntity.setUploadState(4);
		houseEntity.exportType = 1;
		houseEntity.setGroupId(ActivityUploadHistory.getNextId());
		UploadHistoryDBManager db = new UploadHistoryDBManager(this);
		long id = db.insert(houseEntity);
		houseEntity.setUploadHistoryId((int)id);
		
		updateProgress(houseEntity);
		Intent intent = new Intent("com.quavanor.mobile.fangpp.service.UploadService.StartUpload");
		sendBroadcast(intent);
	}

}
