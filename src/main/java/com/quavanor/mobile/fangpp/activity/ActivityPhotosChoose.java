/*
 * Lets the user pick photos from two albums, the app's own folder and the system DCIM folder,
 * shown as two ViewPager pages that each hold a grouped ListView. Selecting a page rebinds the
 * list and clicks that page's radio button. The radio listener loads an album once on a background
 * thread, or reuses loaded data by messaging refreshHandle directly. Loaded images are grouped by
 * taken-time, copied into the shared album lists on the main thread, then refreshHandle refreshes
 * the adapter and the empty view. Taps toggle entries in checkMap and checkImage up to maxCount,
 * and the count button hands the chosen paths on. finish releases album data, so later callbacks
 * check for null.
 */
package com.quavanor.mobile.fangpp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quavanor.mobile.annotation.ViewInject;
import com.quavanor.mobile.annotation.view.event.OnClick;
import com.quavanor.mobile.annotation.view.util.LogUtils;
import com.quavanor.mobile.api.YunApplication;
import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.api.util.AndroidUtils;
import com.quavanor.mobile.fangpp.CommonConstants;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.adapter.AlbumAdapter;
import com.quavanor.mobile.fangpp.adapter.GridItem;
import com.quavanor.mobile.fangpp.adapter.ViewPagerAdapter;
import com.quavanor.mobile.fangpp.model.Bucket;
import com.quavanor.mobile.fangpp.model.Images;
import com.quavanor.mobile.fangpp.photos.ImageManager;
import com.quavanor.mobile.fangpp.util.HouseUtils;
import com.quavanor.mobile.fangpp.util.MemoryCacheUtil;
import com.quavanor.mobile.fangpp.util.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 选择照片
 */
public class ActivityPhotosChoose extends YunActivity {

	public static String INTENT_DATA = "intent_data";
	public static String CHECKED_ENTITY = "check_entity";
	public static String CHECKED_KEY = "checked_key";
	public static String PHOTO_CURRRENT = "photo_current";
	public static String FROM_PAGE = "from_page";// 从哪个页面跳转过来
	private static String current_key = "fangpp"; // 当前点击相册
	private ListView listView;
	private AlbumAdapter adapter;

	private ViewPager mvp;
	private ViewPagerAdapter pa;

	private Button checkCount;
	private ArrayList<String> srcUrls;// 预览编辑前选中的图片

	/**
	 * 数据 imgInfos记录按拍摄时间分组的图片 titles记录分组标题 timeMap记录时间分组标题
	 */
	private Map<String, List<Images>> imgInfos = new HashMap<String, List<Images>>();
	private List<String> titles = new ArrayList<String>();

	/**
	 * 应用相册
	 */
	private Map<String, List<Images>> fddImgInfos = new HashMap<String, List<Images>>();
	private List<String> fddTitles = new ArrayList<String>();

	/**
	 * Six empty placeholders; initData replaces the whole array with the group titles of the last
	 * loaded album.
	 */
	private String[] timeMap = new String[] { "", "", "", "", "", "" };

	private Handler refreshHandle;
	private HashMap<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>();// 选中状态

	private HashMap<Integer, Images> allImage = new HashMap<Integer, Images>(); // 所有的图片

	private HashMap<Integer, Images> checkImage = new HashMap<Integer, Images>();// 选中的照片

	private RadioButton dcim_radio;
	private RadioButton fdd_radio;
	private String key_DCIM = "DCIM";
	private String key_FDD = "fangpp";
	@ViewInject(R.id.photos)
	private RadioGroup photos;
	/**
	 * 选中图片数量
	 */
	private int count = 0;
	/**
	 * 最大能选图片
	 */
	private int maxCount = CommonConstants.MAX_IMAGE_COUNT;

	private View noPhotos;// 无照片时显示

	private View mainView;

	private int requestCode = 0;

	/**
	 * viewpager相关数据
	 */
	private ArrayList<View> views = new ArrayList<View>();
	private View currentView = null;

	private int tempCount = 0;
	/**
	 * 当前房源
	 */
	private int local_id = -1;

	private View preview;

	private List<Bucket> bucketListFpp = null;
	private List<Bucket> bucketListDcim = null;

	private final int FDD_ALBUM = 1;
	private final int SYSTEM_ALBUM = 2;

	public Handler test = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			GridItem item = (GridItem) msg.obj;
			// what 0 marks the item checked and any other value unchecks it; the label count is
			// always taken from checkImage, not from the item.
			item.setChecked(msg.what == 0);
			count = checkImage.keySet().size();
			checkCount.setText("完成(" + count + ")");
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_photos_choose_viewpager;
	}

	private boolean fromEditPage = true; // 来自编辑页面

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		initExtras();

		// Handles every album refresh: the message's what picks which album's lists go to the
		// adapter (see updataAdapter), and then the progress dialog is closed.
		refreshHandle = new Handler() {
			public void handleMessage(Message msg) {
				// Album data is null once finish has released it.
				if (titles == null || fddTitles == null) {
					return;
				}
				int what = msg.what;
				updataAdapter(what);
				adapter.notifyDataSetChanged();
				toCloseProgressMsg();

				// With no rows the empty-state view replaces mainView; both are the views of the
				// page bound last in initCurrentView.
				if (adapter.getCount() == 0) {
					noPhotos.setVisibility(View.VISIBLE);
					mainView.setVisibility(View.GONE);
				} else {
					noPhotos.setVisibility(View.GONE);
					mainView.setVisibility(View.VISIBLE);
				}
			};
		};

		initViewPager();
	}

	/*
	 * 刷新选中数量
	 */
	public void getMyChecked(Map<Integer, Boolean> checkMap) {
		Log.e("checkMap", checkMap.toString());
		count = checkImage.keySet().size();
		checkCount.setText("完成(" + count + ")");
	}

	/**
	 * 刷新
	 * @param flag 0无数据, 1刷新fddImgInfos, 2刷新imgInfos
	 */
	private void updataAdapter(int flag) {
		// Only 1 selects the app album; 0 and 2 both fall to the system album lists, so a failed
		// load shows whatever titles/imgInfos hold.
		if (adapter == null) {
			if (flag == 1) {
				adapter = new AlbumAdapter(this, fddTitles, fddImgInfos, onItemClick);
			}else{ 
				adapter = new AlbumAdapter(this, titles, imgInfos, onItemClick);
			}
		}else{
			if (flag == 1) {
				adapter.setData(fddTitles, fddImgInfos);
			}else{
				adapter.setData(titles, imgInfos);
			}
		}
	}

	/*
	 * 接收上一页面传递过来的数据
	 */
	private void initExtras() {
		Intent intent = getIntent();
		srcUrls = (ArrayList<String>) intent.getSerializableExtra(INTENT_DATA);
		fromEditPage = intent.getBooleanExtra(FROM_PAGE, false);
		local_id = intent.getIntExtra("local_id", -1);
		if (srcUrls != null && srcUrls.size() != 0) {

			// Photos already passed in use up slots; for example with a limit of 9 and 3 incoming
			// paths, 6 more can be picked. A size of 0 or a null list leaves the limit unchanged.
			maxCount = maxCount - srcUrls.size();
		}
	}

	public void initUI() {
		titleLayout.createCenterView(R.layout.activity_photo_title);
		titleLayout.createLeftBtn(R.string.back, null, R.color.title_btn_blue_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
		photos = (RadioGroup) findViewById(R.id.photos);
		fdd_radio = (RadioButton) findViewById(R.id.fdd_photo);
		dcim_radio = (RadioButton) findViewById(R.id.sys_photo);
		photos.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each album is loaded at most once while its map is non-empty; later switches
				// just resend the refresh message. The SD card check applies only to the app
				// album.
				if (checkedId == R.id.sys_photo) {
					if (imgInfos.size() <= 0) {
						initData(key_DCIM);
					} else {
						Message.obtain(refreshHandle, 2).sendToTarget();
					}
				} else {
					if (AndroidUtils.checkSDCard()) {
						if (fddImgInfos.size() <= 0) {
							initData(key_FDD);
						} else {
							Message.obtain(refreshHandle, 1).sendToTarget();
						}
					} else {
						showToast("无SD卡");
					}
				}
			}
		});
	}

	public void initListView(View v) {
		listView = (ListView) v.findViewById(R.id.lv);
		// A fresh adapter is built each time a page is bound, but it shares checkMap, so
		// selections made on one page stay highlighted on the other.
		adapter = new AlbumAdapter(this, titles, imgInfos, new MyClicker());
		adapter.setmSelectMap(checkMap);
		listView.setAdapter(adapter);

	}

	private MyClicker onItemClick = new MyClicker();

	public void initViewPager() {
		LayoutInflater lf = LayoutInflater.from(this);
		View firstView = lf.inflate(R.layout.activity_photos_choose, null);
		View secondView = lf.inflate(R.layout.activity_photos_choose, null);
		views.add(firstView);
		views.add(secondView);
		mvp = (ViewPager) findViewById(R.id.view_pager);
		pa = new ViewPagerAdapter(views);
		mvp.setAdapter(pa);
		mvp.setOnPageChangeListener(new MyOnPageChangeListener());

		// Page 0 is bound first, so the app album is the one loaded on start.
		getPhotosByType(views, 0);

	}

	public void getPhotosByType(List<View> views, int currentPage) {
		if (currentPage == 1) {
			currentView = views.get(currentPage);
			initListView(currentView);
			// Page 1 maps to the system album and page 0 to the app album; binding the list before
			// clicking the radio makes the adapter exist before any refresh message arrives.
			dcim_radio.performClick();
		}
		if (currentPage == 0) {
			currentView = views.get(currentPage);
			initListView(currentView);
			fdd_radio.performClick();
		}
		initCurrentView(currentView);

	}

	public void initCurrentView(View v) {

		// These fields are rebound to the selected page's views, so refreshHandle and the item
		// clicks update the page currently shown. The count label is rewritten only when something
		// is already selected.
		mainView = currentView.findViewById(R.id.mainView);
		noPhotos = currentView.findViewById(R.id.noPhotos);
		noPhotos.setVisibility(View.GONE);
		checkCount = (Button) currentView.findViewById(R.id.checkCount);
		checkCount.setOnClickListener(new BtnClicker());
		if (checkImage.size() > 0) {

			checkCount.setText("完成(" + checkImage.size()  + ")");
		}

	}

	/**
	 * 图片点击：切换选中状态
	 */
	class MyClicker implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Images image = (Images) v.getTag();

			// The limit blocks only adding a new photo; unchecking an already selected one always
			// passes.
			if (!checkImage.containsKey(image.get_id()) && count >= maxCount) {
				showToast("最多只能选择" + maxCount + "张图片");
			} else {
				int img_id = image.get_id();
				// A missing entry counts as unchecked. checkMap only ever holds true values,
				// because unchecking removes the key.
				boolean flag = checkMap.get(img_id) == null ? false : checkMap.get(img_id);
				flag = flag ? false : true;
				v.setSelected(flag);
				if (flag) {
					checkMap.put(img_id, flag);
					checkImage.put(img_id, image);
				} else {
					checkImage.remove(img_id);
					checkMap.remove(img_id);
				}
				// The count is always recomputed from checkImage rather than adjusted by one, so
				// it cannot drift from the map.
				count = checkImage.keySet().size();
				checkCount.setText("完成(" + count + ")");
			}
		}
	}

	/**
	 * 点击按钮事件
	 * 
	 * @param v
	 */
	@OnClick({ R.id.right_text_button, R.id.preview })
	public void BtnClick(View v) {

		int id = v.getId();
		if (id == R.id.right_text_button) {
			startActivity(ActivityAddHouse.class);
		}else if (id == R.id.preview) {
			// Preview needs at least one selected photo.
			if (count == 0) {
				showToast("请先选择图片！");
			} else {
				toPreview();
			}
		}
	}

	/**
	 * 进入预览页面
	 */
	public void toPreview() {
		Intent t = new Intent(this, ActivityPhotosPreview.class);
		t.putExtra(INTENT_DATA, makeBundle());
		// requestCode stays 0.
		startActivityForResult(t, requestCode);
	}

	/**
	 * 返回房源编辑页面
	 * 
	 * @param urls
	 */
	public void toHouseEditPage(ArrayList<String> urls) {
		Intent t = new Intent(this, ActivityHouseEdit.class);

		// Selected paths are appended to the caller's list, skipping paths it already holds; urls
		// must be non-null here.
		for (Integer id : checkImage.keySet()) {
			String path = checkImage.get(id).get_data();
			boolean flag = urls.contains(path);
			if (!flag) {
				urls.add(path);
			}
		}
		t.putExtra("images_list", urls);

		setResult(RESULT_OK, t);
		finish();
	}

	

	/**
	 * Nulling the album data is why refreshHandle and the posted load runnable return early after
	 * finish. Both the disc and memory caches of the image loader are cleared.
	 */
	public void releaseMemory() {
		imgInfos = null;
		titles = null;
		fddImgInfos = null;
		fddTitles = null;
		// 释放所有缓存图片
		ImageLoader.getInstance().clearDiscCache();
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	}

	/**
	 * 进入房源详情页面
	 */
	public void toHouseDetailPage(ArrayList<String> urls) {
		Intent t = new Intent(this, ActivityHouseDetail.class);

		// Same merge as the edit page. It is reached from BtnClicker with srcUrls when a house id
		// was passed in.
		for (Integer id : checkImage.keySet()) {
			String path = checkImage.get(id).get_data();
			boolean flag = urls.contains(path);
			if (!flag) {
				urls.add(path);
			}
		}
		t.putExtra("images_list", urls);

		setResult(RESULT_OK, t);
		finish();
	}

	/**
	 * 结束选择，跳转到新增房源页面
	 * 
	 * @param urls
	 *            onCreate从上一个页面传递过来的数据
	 * 
	 */
	public void toAddHousPage(ArrayList<String> urls, boolean whereToPage) {
		// A null or empty list is replaced. A non-empty srcUrls is appended to in place, skipping
		// paths already in it.
		if (urls == null || urls.size() == 0) {
			urls = new ArrayList<String>();
		}
		for (Integer id : checkImage.keySet()) {
			String path = checkImage.get(id).get_data();
			if (!urls.contains(path)) {
				urls.add(path);
			}
		}
		// When opened from the edit page the merged list is returned as the result. Otherwise the
		// list is saved, a refresh flag is set and the house list opens.
		if (whereToPage) {
			Intent t = new Intent();
			t.putExtra("images_list", urls);
			setResult(RESULT_OK, t);
		} else {

			// urls is never null at this point, so only the empty case applies. It returns without
			// calling finish, so the user stays on this screen.
			if (urls == null || urls.size() <= 0) {
				showToast("请选择图片");
				return;
			}
			HouseUtils.saveHouseData(urls, mContext);
			YunApplication.isNeedRefresh = true;

			startActivity(ActivityMyHouseX.class);
		}
		finish();
	}

	/**
	 * 结束预览，跳转到新增房源页面
	 */
	public void toAddHousPage2() {
		Intent t = new Intent(this, ActivityAddHouse.class);
		ArrayList<String> urls = new ArrayList<String>();
		for (Integer id : checkImage.keySet()) {
			String path = checkImage.get(id).get_data();
			urls.add(path);
		}
		// The receiving screen gets the selection maps in the bundle; the urls list built above is
		// not attached.
		t.putExtra(INTENT_DATA, makeBundle());
		startActivity(t);
		finish();
	}

	/**
	 * Serializes the selection maps and the last album key. The preview screen reads the two maps
	 * back from this bundle layout.
	 */
	public Bundle makeBundle() {
		Bundle b = new Bundle();
		b.putSerializable(CHECKED_ENTITY, checkImage);
		b.putSerializable(CHECKED_KEY, checkMap);
		b.putString(PHOTO_CURRRENT, current_key);
		return b;
	}

	/**
	 * 当页面发生切换的时候，系统会调用这个方法
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int currentIndex) {

			LogUtils.e(currentIndex + "");
			// Every page switch rebinds that page's list and views and clicks its radio button.
			getPhotosByType(views, currentIndex);
		}
	}

	public class BtnClicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.checkCount) {
				// A local_id of -1 means no house id came with the intent.
				if (local_id == -1) {
					toAddHousPage(srcUrls, fromEditPage);
				} else {
					// 跳转到详情页面
					toHouseDetailPage(srcUrls);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		MemoryCacheUtil.clearAll();
		
		// The exit runs as a later message on the main looper, so the process ends after the
		// current destroy handling has returned.
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				System.exit(0);
			}
		});
	}
	
	@Override
	public void finish() {
	    // Every finish path, including the result-returning ones, releases the album data and the
	    // image caches first.
	    releaseMemory();
	    super.finish();
	}

	/**
	 * 获取照片
	 */
	private void initData(final String key) {
		// current_key is static, so the last chosen album outlives this instance and is what
		// makeBundle reports.
		current_key = key;
		LogUtils.e("当前点击相册：" + current_key);
		toShowProgressMsg("正在加载照片");
		new Thread() {
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				List<Bucket> tempBucketList = null;
				// Bucket lists are cached per album in fields, so a repeat load for the same album
				// skips the ImageManager query.
				if (key.equals(key_DCIM)) { // 查系统相册图片
					if (bucketListDcim == null) {
						bucketListDcim = ImageManager.loadAllBucketList(ActivityPhotosChoose.this, key);
					}
					tempBucketList = bucketListDcim;
				} else if (key.equals(key_FDD)) { // 查应用目录下图片
					if (bucketListFpp == null) {
						bucketListFpp = ImageManager.loadAllBucketList(ActivityPhotosChoose.this, key);
					}
					tempBucketList = bucketListFpp;
				}
			
				if (tempBucketList != null) {
					Map<String, List<Images>> allImages = new HashMap<String, List<Images>>();
					TreeMap<String, String> map = new TreeMap<String, String>();
					for (Bucket bucket : tempBucketList) {
						// 获取每个Bucket下面Images
						for (Images img : bucket.getImages()) {
							long d = img.getDatetaken();
							// 根据照片的拍摄时间来归类
							String[] time = TimeUtil.getTime(d);
							// time[0] is the TreeMap's sort key and time[1] is the group title.
							// Images are grouped by title, and allImage is filled here on the
							// background thread.
							map.put(time[0], time[1]);
							allImage.put(img.get_id(), img);
							if (allImages.containsKey(time[1])) {
								allImages.get(time[1]).add(img);
							} else {
								List<Images> images = new ArrayList<Images>();
								images.add(img);
								allImages.put(time[1], images);
							}
						}
					}

					final String[] groups = new String[map.size()];
					// The TreeMap iterates keys in ascending order and the array is filled from
					// its end, so titles come out in descending key order; keys k1<k2<k3 give
					// groups [t3, t2, t1].
					int i = map.size() - 1;

					for (String timeKey : map.keySet()) {
						groups[i--] = map.get(timeKey);
					}
					timeMap = groups;
					final List<String> temp = Arrays.asList(groups);
					final Map<String, List<Images>> loaded = allImages;
					// Contents are replaced in place on the main thread, keeping the same map and
					// list objects that updataAdapter hands to the adapter.
					refreshHandle.post(new Runnable() {
						@Override
						public void run() {
							// Album data is null once finish has released it.
							if (imgInfos == null || fddImgInfos == null) {
								return;
							}
							if (key.equals(key_DCIM)) {
								imgInfos.clear();
								titles.clear();
								imgInfos.putAll(loaded);
								titles.addAll(temp);
						
								Message.obtain(refreshHandle, 2).sendToTarget();
							} else {
								fddImgInfos.clear();
								fddTitles.clear();
								fddImgInfos.putAll(loaded);
								fddTitles.addAll(temp);
								Message.obtain(refreshHandle, 1).sendToTarget();
							}
						}
					});
					// Measures only the background query and grouping, not the main-thread copy.
					Log.e("time_2", System.currentTimeMillis() - start + "");
				} else {
					// A key matching neither album leaves no bucket list, and what 0 then shows
					// the system album lists.
					Message.obtain(refreshHandle, 0).sendToTarget();
				}
			};
		}.start();
	}

}
