/*
 * Lets the user browse device photos grouped into labelled sections and tick images to pass on.
 * onCreate configures the shared ImageLoader, builds a title with a radio group that chooses
 * between the DCIM and fangpp sources, and sets up a ListView whose adapter is given titles,
 * imgInfos and checkMap. Handler message 0 starts initData, which shows a progress dialog and
 * loads and groups the images on a background thread. It then hands the result to the UI thread
 * and sends message 1 to refresh the list and dismiss the dialog. Taps toggle checkMap and
 * checkImage, and makeBundle packs both with current_key for the preview and add-house screens.
 */
package com.quavanor.mobile.fangpp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavanor.mobile.annotation.ViewInject;
import com.quavanor.mobile.annotation.view.event.OnClick;
import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.adapter.GridItem;
import com.quavanor.mobile.fangpp.adapter.ImageInfo;
import com.quavanor.mobile.fangpp.adapter.ListViewImageAdapter;
import com.quavanor.mobile.fangpp.model.Bucket;
import com.quavanor.mobile.fangpp.model.Images;
import com.quavanor.mobile.fangpp.photos.ImageManager;
import com.quavanor.mobile.fangpp.util.TimeUtil;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ActivityPhotos extends YunActivity {

	public static HashMap<String, ArrayList<ImageInfo>> staticImageInfo = new HashMap<String, ArrayList<ImageInfo>>();
	public static String INTENT_DATA = "intent_data";
	public static String CHECKED_ENTITY = "check_entity";
	public static String CHECKED_KEY = "checked_key";
	private static String PHOTO_CURRRENT = "photo_current";
	/**
	 * The source last loaded, kept statically and sent along by makeBundle under PHOTO_CURRRENT.
	 */
	private static String current_key = "DCIM";

	private Map<String, List<Images>> imgInfos = new HashMap<String, List<Images>>();
	private List<String> titles = new ArrayList<String>();
	/**
	 * Group labels in display order, six empty strings until the first load; onScroll indexes it
	 * by row position.
	 */
	private String[] timeMap = new String[] { "", "", "", "", "", "" };
	/**
	 * checkMap maps an image id to its checked state; allImage holds every loaded image by id, and
	 * checkImage holds only the checked ones.
	 */
	private HashMap<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>();

	private HashMap<Integer, Images> allImage = new HashMap<Integer, Images>();
	private HashMap<Integer, Images> checkImage = new HashMap<Integer, Images>();

	@ViewInject(R.id.preview)
	private View preview;

	private ListViewImageAdapter adapter;

	private ListView listView;
	private Handler h;

	private TextView tv_head;

	private RadioGroup photos;

	/**
	 * The two source keys passed to ImageManager.loadAllBucketList, picked through the radio
	 * group.
	 */
	private String key_DCIM = "DCIM";
	private String key_FDD = "fangpp";
	private int count = 0;
	private int requestCode = 0;

	ProgressDialog progressDialog = null;

	// 初始化数据
	private void initData(String key) {

		current_key = key;

		progressDialog.show();

		// Runs off the UI thread and groups the images. imgInfos and titles, which the adapter
		// already holds, are replaced on the UI thread; message 1 then refreshes the list and
		// closes the dialog.
		new Thread() {
			@Override
			public void run() {
				long start = System.currentTimeMillis();

				// Images are grouped by time[1] from TimeUtil.getTime, and the first image of a
				// label creates its list; map links each time[0] to its label and, as a TreeMap,
				// keeps the time[0] keys sorted.
				ImageManager.bucketList = ImageManager.loadAllBucketList(
						ActivityPhotos.this, key);

				Map<String, List<Images>> allImages = new HashMap<String, List<Images>>();
				TreeMap<String, String> map = new TreeMap<String, String>();

				for (Bucket bucket : ImageManager.bucketList) {
					List<Images> images = null;
					for (Images img : bucket.getImages()) {
						long dateTaken = img.getDatetaken();
						String[] time = TimeUtil.getTime(dateTaken);
						map.put(time[0], time[1]);

						allImage.put(img.get_id(), img);

						if (allImages.containsKey(time[1])) {
							allImages.get(time[1]).add(img);
						} else {
							images = new ArrayList<Images>();
							images.add(img);
							allImages.put(time[1], images);
						}
					}
				}
				// Labels are written from the end backwards, so titles run against TreeMap order:
				// with three keys, the smallest key's label lands in times[2] and the largest
				// key's in times[0].
				String[] times = new String[map.size()];
				int i = map.size() - 1;
				for (String str : map.keySet()) {
					times[i--] = map.get(str);
				}
				// This Runnable is posted before message 1 on the same handler, so the collections
				// are replaced before the refresh and the dialog dismissal run.
				h.post(new Runnable() {
					@Override
					public void run() {
						// Cleared before each fill, so switching source replaces the groups
						// instead of appending to them.
						imgInfos.clear();
						titles.clear();
						timeMap = times;
						imgInfos.putAll(allImages);
						List<String> temp = Arrays.asList(timeMap);
						titles.addAll(temp);
					}
				});

				Message.obtain(h, 1).sendToTarget();
				Log.e("time_2", System.currentTimeMillis() - start + "");
			}
		}.start();
	}

	// 初始化UI
	public void initUI() {
		titleLayout.createCenterView(R.layout.activity_photo_title);
		titleLayout.showBackButton(this);

		// The dialog is indeterminate and cannot be cancelled; initData shows it again for each
		// load, and message 1 dismisses it.
		progressDialog = ProgressDialog.show(ActivityPhotos.this, "Loading...",
				"Please wait...", true, false);
		tv_head = (TextView) this.findViewById(R.id.head_timeline);
		tv_head.setVisibility(View.GONE);

		photos = (RadioGroup) findViewById(R.id.photos);
		photos.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// sys_photo loads the DCIM source; any other checked button loads the fangpp
				// source.
				if (checkedId == R.id.sys_photo) {
					initData(key_DCIM);
				} else {
					initData(key_FDD);
				}
			}
		});
	}

	// 初始化ListView
	public void initListView() {
		listView = (ListView) this.findViewById(R.id.lv);

		// titles, imgInfos and checkMap are handed over as objects; initData and MyClicker change
		// those objects in place rather than reassigning the fields.
		adapter = new ListViewImageAdapter(this, titles, imgInfos,
				new MyClicker());

		adapter.setmSelectMap(checkMap);

		listView.setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initImageLoaderConfiguration();
		initUI();
		initListView();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// The first visible row's position indexes timeMap; positions past its end leave the
			// header unchanged, and each "#" in a label shows as a space.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 计算应该显示的时间
				if (firstVisibleItem >= timeMap.length) {
					return;
				}
				String tip = timeMap[firstVisibleItem]
						.replaceAll("#", " ");
				tv_head.setVisibility(View.VISIBLE);
				tv_head.setText(tip);
			}
		});

		// Message 0 starts the first load with the DCIM source; any other code, sent when a load
		// finishes, refreshes the list and dismisses the dialog.
		h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				// 初始化
				if (what == 0) {
					initData(key_DCIM);
				} else {
					adapter.notifyDataSetChanged();
					progressDialog.dismiss();
				}
			}
		};
		// The first load is queued rather than run directly, so it starts only after onCreate has
		// returned.
		h.sendEmptyMessage(0);
	}

	@Override
	protected void onDestroy() {
		// A load still running when the screen goes must not leave its dialog on a dead window.
		progressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * The right title button opens ActivityAddHouse directly, without the bundle of checked
	 * images.
	 */
	@OnClick(R.id.right_text_button)
	public void BtnClick(View v) {
		if (v.getId() == R.id.right_text_button) {
			startActivity(ActivityAddHouse.class);
		}
	}

	class MyClicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The image sits in the tag of the row's img_view child, and the clicked view must be
			// a GridItem for the cast below.
			Images image = (Images) v.findViewById(R.id.img_view).getTag();
			System.out.println(image.get_data());
			boolean checkState = false;
			int img_id = image.get_id();

			// An id with no entry counts as unchecked, so the first tap checks it; each later tap
			// flips the state.
			if (checkMap.get(img_id) == null) {
				checkState = false;
			} else {
				checkState = checkMap.get(img_id);
			}
			checkState = checkState ? false : true;
			checkMap.put(img_id, checkState);
			// The checked images themselves go to the next screen through makeBundle.
			if (checkState) {
				checkImage.put(img_id, image);
			} else {
				checkImage.remove(img_id);
			}

			GridItem checkBox = (GridItem) v;
			checkBox.setChecked(checkState);

			// Redraws the item with its new checked state.
			v.postInvalidate();
		}
	}

	/** 全屏预览 */
	public void toPreview() {
		// Both navigation methods send the same bundle with request code 0.
		Intent intent = new Intent(this, ActivityPhotosPreview.class);
		intent.putExtra(INTENT_DATA, makeBundle());
		this.startActivityForResult(intent, requestCode);
	}

	/** 去新建楼盘页面 */
	public void toAddHousPage() {
		Intent intent = new Intent(this, ActivityAddHouse.class);
		intent.putExtra(INTENT_DATA, makeBundle());
		this.startActivityForResult(intent, requestCode);
	}

	public Bundle makeBundle() {
		Bundle bundle = new Bundle();
		// Both maps are HashMaps and so Serializable; they travel under CHECKED_ENTITY and
		// CHECKED_KEY.
		bundle.putSerializable(CHECKED_ENTITY, checkImage);
		bundle.putSerializable(CHECKED_KEY, checkMap);
		bundle.putString(PHOTO_CURRRENT, current_key);
		return bundle;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_photos;
	}

	// imageLoaderHand

	public static DisplayImageOptions.Builder getDefaultDisplayImageOptionsBuilder() {
		// default_bg stands in while an image loads, for an empty URI and on failure; each view is
		// reset before loading, and bitmaps are cached in memory and on disk and decoded with
		// power-of-two downsampling in ARGB_8888.
		DisplayImageOptions.Builder displayImageOptionsBuilder = new DisplayImageOptions.Builder();
		displayImageOptionsBuilder.showStubImage(R.drawable.default_bg);
		displayImageOptionsBuilder.showImageForEmptyUri(R.drawable.default_bg);
		displayImageOptionsBuilder.showImageOnFail(R.drawable.default_bg);
		displayImageOptionsBuilder.resetViewBeforeLoading(true);
		displayImageOptionsBuilder.cacheInMemory(true);
		displayImageOptionsBuilder.cacheOnDisc(true);
		displayImageOptionsBuilder
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
		displayImageOptionsBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
		displayImageOptionsBuilder.displayer(new SimpleBitmapDisplayer());
		return displayImageOptionsBuilder;
	}

	/**
	 * initImageLoader
	 * */
	private void initImageLoaderConfiguration() {

		// The application context keeps the process-wide ImageLoader from referring to this
		// activity.
		Context context = getApplicationContext();
		DisplayImageOptions options = getDefaultDisplayImageOptionsBuilder()
				.build();
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				context);
		// Bitmaps kept in memory are at most 200 by 200; disk copies are at most 800 by 1024,
		// recompressed as JPEG at quality 55.
		builder.memoryCacheExtraOptions(200, 200);
		builder.discCacheExtraOptions(800, 1024, Bitmap.CompressFormat.JPEG, 55, null);
		// Three loader threads run one step below normal priority.
		builder.threadPoolSize(3);
		builder.threadPriority(Thread.NORM_PRIORITY - 1);
		builder.denyCacheImageMultipleSizesInMemory();
		// Cache limits are 25 * 1024 * 1024 = 26,214,400 bytes in memory and 512 * 1024 * 1024 =
		// 536,870,912 bytes on disk, and disk file names come from hash codes.
		builder.memoryCacheSize(25 * 1024 * 1024);
		builder.discCacheSize(512 * 1024 * 1024);
		builder.discCacheFileNameGenerator(new HashCodeFileNameGenerator());
		builder.imageDownloader(new BaseImageDownloader(context));
		builder.imageDecoder(new BaseImageDecoder(true));
		builder.defaultDisplayImageOptions(options);
		builder.writeDebugLogs();
		ImageLoaderConfiguration config = builder.build();
		// Installs the configuration in the shared ImageLoader singleton.
		ImageLoader.getInstance().init(config);
	}
}
