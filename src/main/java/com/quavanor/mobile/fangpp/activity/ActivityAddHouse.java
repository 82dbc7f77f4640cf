/*
 * Screen for entering a property name, offering server search suggestions and then saving the
 * name. Typing updates the protobuf houseX, and each change can start a fuzzy search built from
 * the located city and that name. The reply comes back through onPostExecute, is parsed, and fills
 * the suggestion list in handNetResponse. Picking a suggestion or returning from the nearby page
 * sets houseX and tempId, with isLock or fromOtherPage stopping the next text change from
 * searching again. Saving either returns the edited HouseEntity to the edit screen or inserts a
 * new house plus the checked images into the local databases.
 */
package com.quavanor.mobile.fangpp.activity;

import android.content.Intent;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.quavanor.mobile.annotation.ViewInject;
import com.quavanor.mobile.annotation.view.event.OnClick;
import com.quavanor.mobile.annotation.view.event.OnItemClick;
import com.quavanor.mobile.annotation.view.util.LogUtils;
import com.quavanor.mobile.api.YunApplication;
import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.api.net.NetAsyncTask;
import com.quavanor.mobile.api.net.NetCallback;
import com.quavanor.mobile.api.util.AndroidUtils;
import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.api.widget.SuperEditTextDefault;
import com.quavanor.mobile.api.widget.SuperEditTextDefault.Listerner;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.adapter.SearchHouseNameAdapter;
import com.quavanor.mobile.fangpp.db.CityDb;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.db.ImageDb;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.entity.ImageEntity;
import com.quavanor.mobile.fangpp.model.Images;
import com.quavanor.mobile.fangpp.util.LocateUtil;
import com.quavanor.mobile.fangpp.util.LocateUtil.ILocation;
import com.quavanor.mobile.fangpp.util.PBFactory;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.WebHouse;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.WebHouse.Builder;
import com.prinonia.voicetotext.VoiceToText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/** 添加楼盘 */
public class ActivityAddHouse extends YunActivity implements NetCallback {


    /**
     * Message code for h; handling it passes the current houseX to initSaveBtnbg.
     */
    public static final int initSaveBtnBg = 0x00000;

    public static final int toLocalPage = 0x00001;

    /**
     * Extra key under which onActivityResult reads the WebHouse returned by the nearby page.
     */
    public static String INTENT_DATA = "intent_data";

    /**
     * Extra key carrying the current house name to the nearby page.
     */
    public static String SEARCH_KEY = "search_key";

    @ViewInject(R.id.search)
    private SuperEditTextDefault search;

    @ViewInject(R.id.right_text_button)
    private Button rightBtn;

    @ViewInject(R.id.voice)
    private Button voice;

	@ViewInject(R.id.image_loc)
	ImageView mLocImage;

    private SearchHouseNameAdapter adapter;

    @ViewInject(R.id.suggestList)
    private ListView listView;

    private String searchKey = "";

    private ArrayList<String> usrls = new ArrayList<String>();

    /**
     * Stays 0 and is passed to startActivityForResult, which matches the requestCode == 0 check in
     * onActivityResult.
     */
    private int requestCode = 0;

    /**
     * Starts at 3 and is replaced by getCityId once a location arrives; -1 there makes
     * startDataRequest skip the request.
     */
    private int cityId = 3; // 城市ID

    /**
     * Current name and web id being edited. As an immutable protobuf, every change rebuilds it
     * with toBuilder. Its name is both the search keyword and what saveHouse stores.
     */
    private FangpaipaiPbProto.FangpaipaiPb.WebHouse houseX = FangpaipaiPbProto.FangpaipaiPb.WebHouse.newBuilder()
            .build();

    /**
     * The list bound to the adapter in init.
     */
    private List<FangpaipaiPbProto.FangpaipaiPb.WebHouse> houses = new ArrayList<FangpaipaiPbProto.FangpaipaiPb.WebHouse>();

    private LocateUtil locateUtil = null;

	private BDLocation location;

    /**
     * Photos checked on the previous screen, read from its bundle; saveImage walks its keys.
     */
    private HashMap<Integer, Images> checkImages;

    private HashMap<Integer, Boolean> checkMap;

    /**
     * True when the name was set by code (edit entry or nearby result). The next contentChange
     * consumes it, hiding the list instead of searching.
     */
    private boolean fromOtherPage = false;

    private boolean hasClick = false;
    
    public boolean clickToLocatePage = false;

    // 当前楼盘的名字
    private String currenName = "";
    /**
     * Web id the entity arrived with; saveHouse falls back to it when the name is unchanged and
     * tempId is not positive.
     */
    private int currentWebHouseID = 0;

    // 当前的楼盘,如果从编辑页面进入的话
    private HouseEntity entity;
    
    /**
     * Never assigned here, so it stays 0; handNetResponse copies it into tempId when a search
     * finds nothing.
     */
    private int webhouseId = 0;
    
    // 第一次请求下来的wehousid这里接受一下(修改后WEbhouseID会被重置)
    private int tempId = 0;

    private Handler h;

	private Button mLeftBtn;

	/**
	 * Set by a list pick so the resulting text change keeps the picked id and skips a new search.
	 */
	private boolean isLock = false;

	@Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // h belongs to this instance, so messages go to this instance's
        // handler.
        initHanlder();

        init();

        // Must run after initHanlder, because it posts to h, and after init registers the change
        // listener, so the edit name set here uses up fromOtherPage: it hides the list without a
        // search, and the user's first edit searches.
        getInitData();

		// rightBtn is reassigned here to the title bar button, so the clickable toggling in
		// saveClick and saveHouse acts on that button.
		initHeader();
    }

	public void getInitData(){
		// intent data
        Bundle data = this.getIntent().getBundleExtra(ActivityPhotosChoose.INTENT_DATA);
        Bundle houseBundle = this.getIntent().getBundleExtra("intent_data");

        // checkImages and checkMap stay null unless the photo chooser's bundle is present.
        if (data != null) {
            checkImages = (HashMap<Integer, Images>) data.getSerializable(ActivityPhotosChoose.CHECKED_ENTITY);
            checkMap = (HashMap<Integer, Boolean>) data.getSerializable(ActivityPhotosChoose.CHECKED_KEY);
        }



        if (houseBundle != null) {

            entity = (HouseEntity) houseBundle.getSerializable("house_entity");

            if(entity != null && entity.getWebHouseId() != null){
            	currentWebHouseID = entity.getWebHouseId();
            }

            // Only a non-empty name puts the screen into the programmatic-text path; setText below
            // goes through contentChange with fromOtherPage already true.
            if (entity != null && entity.getHouseName() != null && !entity.getHouseName().equals("")) {

                fromOtherPage = true;

                currenName = entity.getHouseName();

                Builder buidlerX = houseX.toBuilder();

                buidlerX.setHouseName(entity.getHouseName());

                houseX = buidlerX.build();

                search.setText(currenName);
                if (!TextUtils.isEmpty(currenName)) {
					search.setSelection(currenName.length());
				}
            }
        }

        // 触发保存按钮背景初始化
        Message.obtain(h, initSaveBtnBg).sendToTarget();
	}

	private void initHeader() {
		titleLayout.createTitleTextView("楼盘名称");
		mLeftBtn = titleLayout.createLeftBtn(R.string.cancel, null, R.color.title_btn_blue_color);
		mLeftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightBtn = titleLayout.createRightBtn(R.string.save, null, R.color.title_btn_blue_color);
		rightBtn.setClickable(true);
	}

    public void initHanlder() {

        // Built in onCreate on the main thread, so the default constructor binds it to that looper
        // and handleMessage runs on the UI thread.
        h = new Handler() {
            public void handleMessage(android.os.Message msg) {
                int resultCode = msg.what;
                switch (resultCode) {

                    case initSaveBtnBg:
                        initSaveBtnbg(houseX);
                        break;

                }
            }
        };
    }

    public void initSaveBtnbg(WebHouse x) {
    }

    public void init() {

        // 定位
        startLoc();

        adapter = new SearchHouseNameAdapter(this);
        adapter.setData(houses);
        listView.setAdapter(adapter);


        search.setChangeListener(new Listerner() {

            @Override
            public void rClick() {

            }

            @Override
            public void lClick() {

            }

            @Override
            public void contentChange(String content) {

                // Starting from the current houseX keeps its web id unless a branch below clears
                // it.
                Builder builder = houseX.toBuilder();
                // Blank or whitespace-only input clears the name and hides the list without any
                // request.
                if (content.trim().equals("")) {
                    adapter.setData(null);
                    builder.setHouseName("");
                    houseX = builder.build();
                    listView.setVisibility(View.GONE);
                } else {

                	// Every "。" is stripped, and the cleaned text is written back with the cursor
                	// at its end.
                	if(content.contains("。")){
                		content = content.replace("。", "");
                		search.setText(content);
                		search.setSelection(content.length());
                	}
                    // The name is stored trimmed, so "  abc " becomes "abc".
                    builder.setHouseName(content.trim());
                    houseX = builder.build();

                    // 当是第一个点击编辑进来的时候
                    if (fromOtherPage) {
                        listView.setVisibility(View.GONE);
                        Message.obtain(h, initSaveBtnBg).sendToTarget();
                        fromOtherPage = false;
                    } else {

                    	listView.setVisibility(View.VISIBLE);

                    	// 点击列表选项后设置文字时不再触发搜索
                    	if(isLock){

                    		isLock = false;
                    	}else{

                            // Typed text no longer matches a picked estate, so its web id and
                            // tempId are dropped before searching with the new name.
                            houseX = houseX.toBuilder().clearWebHouseId().build();
                            tempId = 0;
                            startDataRequest(cityId);
                            Message.obtain(h, initSaveBtnBg).sendToTarget();
                    	}
                    }
                }
            }
        });

		// 跳往附近楼盘
		mLocImage.setOnClickListener(new OnClickListener() {

			@Override public void onClick(View v) {

                mobClickEvent("click_location");

				// The nearby page is only opened when a network connection is reported.
				if (!AndroidUtils.isNetConnect(ActivityAddHouse.this)) {
					showToastShort("请先打开网络");
                } else {
                    toLocatePage();
                }
            }
        });


	}

    public void startLoc() {

        // Results arrive in LocationListener.Located; onDestroy stops locating.
        locateUtil = new LocateUtil(this);
        locateUtil.setILocation(new LocationListener());
        locateUtil.startLocate();
    }

    /** 查询楼盘 */
    public void startDataRequest(int cityId) {

        // 没有城市ID不请求
        if (cityId == -1) {
            return;
        }

        // 网络校验
        if (!AndroidUtils.isNetworkValid(this)) {
            return;
        }

        String houseName = houseX.getHouseName();

        // 服务器关键字如果为空不传值
        if (houseName.equals("")) {
            return;
        }

        FangpaipaiPbProto.FangpaipaiPb pb = PBFactory.SearchHouseRequest(cityId, houseName);
        LogUtils.e("模糊搜索" + pb.toString());

        // 传数据(跟KEY)去请求
        NetAsyncTask task = new NetAsyncTask(this, this, 0);
        task.execute(pb);
    }

    /** 处理网络返回数据 */
    private void handNetResponse(FangpaipaiPbProto.FangpaipaiPb quavanor) {

        FangpaipaiPbProto.FangpaipaiPb.ResponseStatus status = quavanor.getResponseStatus();
        LogUtils.e("模糊搜索结果" + quavanor.toString());

		// An empty status code hides the list and leaves the adapter data untouched.
		if (status.getCode().equals("")) {
			listView.setVisibility(View.GONE);
        } else {
            List<WebHouse> houses = quavanor.getWebHousesList();
            // 楼盘列表为空 listview消失
            if (houses == null) {
                YLog.i(this, "获取楼盘数据Size=O");
                tempId = webhouseId;
                listView.setVisibility(View.GONE);
            } else {
            	
            	// An empty result sets tempId to webhouseId, i.e. 0.
            	if(houses.size() == 0) {
            		tempId = webhouseId;
            	}
            	
                // If the name was cleared while the request was in flight, the list is hidden
                // instead of showing results for old text.
                if (TextUtils.isEmpty(houseX.getHouseName())) {
                    listView.setVisibility(View.GONE);
                } else {
                    adapter.setSearch_key(houseX.getHouseName());
                    adapter.setData(houses);
                }
            }
        }
    }

    @Override public void onPreExecute() {

    }

    @Override public void onPostExecute(byte[] result, int requestCode) {
        // A null result is only logged; parseFrom below then throws, and the catch just prints it,
        // so the list is left unchanged.
        if (result == null) {
            Log.i("附近楼盘数据", "附近楼盘数据null");
        }

        try {
            FangpaipaiPbProto.FangpaipaiPb fandPb = FangpaipaiPbProto.FangpaipaiPb.parseFrom(result);
            handNetResponse(fandPb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void onProgressUpdate(int current) {

    }

    @OnClick({ R.id.right_text_button, R.id.voice })
    public void saveClick(View view) {

        switch (view.getId()) {
            case R.id.right_text_button:
                // Disabled first so repeated taps do not save twice; saveHouse re-enables it only
                // when the name is empty, and its other paths finish the activity.
                rightBtn.setClickable(false);
                saveHouse(houseX);
                break;
            case R.id.voice:
                mobClickEvent("click_speech_input");
                openVoice();
                break;
            default:
                break;
        }
    }

    /** 获取城市ID */
    public int getCityId(BDLocation location) {

        int cityId = -1;

        if (location.getCity() != null) {

            String locCityName = location.getCity();

            if (!locCityName.equals("")) {

                locCityName = locCityName.replaceAll("市", "");
                CityDb cityDb = new CityDb(this);
                cityId = cityDb.findCityIdByCityName(locCityName);

            }
        }
        return cityId;
    }

    /** 获取搜索建议数据 */
    public void getSuggestData() {

        NetAsyncTask task = new NetAsyncTask(this, this, 0);
        task.execute(PBFactory.SearchHouseRequest(cityId, searchKey));

        // 下面是模拟数据代码
        Random random = new Random();

        for (int i = 0; i < 10; i++) {
            WebHouse.Builder builder = WebHouse.newBuilder();
            builder.setWebHouseId(i + 1);
            builder.setHouseName("宝安新秀" + random.nextInt(20));
            String[] names = { "宝安", "罗湖", "南山", "光明", "光明", "坪山" };
            builder.setRegion(names[random.nextInt(names.length - 2)]);
            houses.add(builder.build());
        }
        adapter.setData(houses);
    }

    // 本地保存房源
    public void saveHouse(WebHouse house) {

        if (house.getHouseName().equals("")) {
            showToast("请输入楼盘名称");
            rightBtn.setClickable(true);
            return;
        }

        // 从编辑页面过来的
        if (entity != null) {

            WebHouse.Builder newBuilder = house.toBuilder();

            if(currenName.equals(house.getHouseName())) {
            	
            	if(tempId > 0) {
            		newBuilder.setWebHouseId(tempId);
            	} else {
            		newBuilder.setWebHouseId(currentWebHouseID);
            	}
            } else {
            	
            	newBuilder.setWebHouseId(tempId);
            }
            
            WebHouse webHouse = newBuilder.build();
            
            entity.setHouseName(webHouse.getHouseName());
            entity.setWebHouseId(webHouse.getWebHouseId());
            backHouseEditPage(entity);
            return;
        }

        HouseDb db = new HouseDb(this);

        // 地址传空，不传houseID.UPLOADSTATE默认传0

        HouseEntity entity = new HouseEntity();
        entity.setUpdateTime(System.currentTimeMillis());
        entity.setHouseName(house.getHouseName());
        entity.setUploadState(0);
        entity.setWebHouseId(house.getWebHouseId());

        int houseId = db.insert(entity);

        // 房源id保存在 image表的field--localHouseId
        if (houseId != 0) {
            saveImage(checkImages, houseId, location);
        }

        startActivity(ActivityMyHouseX.class);
        // Set before finishing so the house list opened above knows to reload.
        YunApplication.isNeedRefresh = true;
        finish();
    }

    /** 回到编辑页面,并传值 */
    public void backHouseEditPage(HouseEntity entity) {

        // The edit screen receives result code 2 with the updated entity under "intent_data".
        Intent intent = new Intent(this, ActivityHouseEdit.class);
        intent.putExtra("intent_data", entity);
        setResult(2, intent);
        finish();
    }

    /** 本地保存图片 */
    public void saveImage(HashMap<Integer, Images> checkImages, int houseId, BDLocation location) {
        // Each checked image becomes one row linked to the local house through houseId, with the
        // last fix's latitude and longitude as strings when a location is known.
        ImageDb imageDb = new ImageDb(this);

        for (Integer id : checkImages.keySet()) {

            ImageEntity entityImg = new ImageEntity();

            if (location != null) {
                entityImg.setLat(location.getLatitude() + "");
                entityImg.setLng(location.getLongitude() + "");
            }

            try {
				ExifInterface exif = new ExifInterface("url");
				String GPSLatitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);

            } catch (IOException e) {
                e.printStackTrace();
            }

            entityImg.setLocalHouseId(houseId);
            entityImg.setLocalUrl(checkImages.get(id).get_data());
            imageDb.insert(entityImg);

            File f = new File("");
            long time = f.lastModified();

        }
    }

	/** 列表item点击事件 */
	@OnItemClick(R.id.suggestList) public void suggestListItemClick(AdapterView<?> parent, View view, int position,
            long id) {

		// Must be set before setText below so contentChange skips the search. tempId keeps the
		// picked id for saveHouse, and clearing the adapter empties the suggestions.
		isLock = true;
        houseX = adapter.getItem(position);
        tempId = houseX.getWebHouseId();
        search.setText(houseX.getHouseName());
        adapter.setData(null);
    }

    public void openVoice() {
        // Opens a speech dialog that writes recognized text into search, which then goes through
        // contentChange like typing.
        VoiceToText speak = new VoiceToText(this, "YOUR_APP_ID", search);
        speak.show();
    }

    /** 跳往附近楼盘 */
    public void toLocatePage() {
        // Sends the current name and last known location; the chosen house comes back in
        // onActivityResult.
        Intent intent = new Intent(this, ActivityNearbyHouse.class);
		intent.putExtra(SEARCH_KEY, houseX.getHouseName()).putExtra(ActivityNearbyHouse.INTENT_DATA, location);
		startActivityForResult(intent, requestCode);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 来自附近楼盘页面
		if (requestCode == 0 && data != null) {
			WebHouse house = (WebHouse) data.getExtras().get(INTENT_DATA);
			houseX = house;
			tempId = houseX.getWebHouseId();
			fromOtherPage = true;
			search.setText(houseX.getHouseName());
		}
	}

	@Override protected int getLayoutId() {
        return R.layout.activity_add_house;
    }

    public class LocationListener implements ILocation {

        @Override public void Located(boolean isLocated, BDLocation bdlocation) {
            // A failed fix leaves cityId and location untouched. A successful one sets both and
            // searches with the current name, which returns early while the name is empty.
            if (isLocated) {

				cityId = getCityId(bdlocation);

				location = bdlocation;

                startDataRequest(cityId);
            }
        }
    }

	@Override protected void onDestroy() {
		super.onDestroy();

        // 关闭定位
        if (locateUtil != null) {
            locateUtil.stopLocate();
        }
    }

    @Override protected void onResume() {
        super.onResume();
        clickToLocatePage = false;
    }
}
