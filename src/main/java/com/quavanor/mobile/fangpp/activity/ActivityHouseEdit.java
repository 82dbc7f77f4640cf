/*
 * Edits one house record and its list of images, either as a new record built from image paths
 * passed in the intent (LOCAL_ID is -1) or as an existing record loaded by its local id from
 * HouseDb-backed helpers and ImageDb. onCreate creates the handler, title bar and index-to-text
 * maps, then reads the extras and attaches text watchers. initExtras fills imageList and urls and
 * posts refreshImage, whose handler redraws the thumbnail strip from urls. Sub-screens are started
 * for a result with the Pro_* constants as request codes, and onActivityResult routes on them to
 * update houseEntity, imageList and urls. saveHouseData reads the views back via getUpdate, writes
 * the house row and then the image rows, and finishes.
 */
package com.quavanor.mobile.fangpp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavanor.mobile.annotation.ResInject;
import com.quavanor.mobile.annotation.ViewInject;
import com.quavanor.mobile.annotation.view.event.OnClick;
import com.quavanor.mobile.annotation.view.listener.ResType;
import com.quavanor.mobile.annotation.view.util.LogUtils;
import com.quavanor.mobile.api.YunApplication;
import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.api.net.NetCallback;
import com.quavanor.mobile.api.util.AndroidUtils;
import com.quavanor.mobile.api.widget.FddDialog;
import com.quavanor.mobile.fangpp.CommonConstants;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.adapter.ImageAdapter;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.db.ImageDb;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.entity.ImageEntity;
import com.quavanor.mobile.fangpp.util.FileUtils;
import com.quavanor.mobile.fangpp.util.MemoryCacheUtil;
import com.quavanor.mobile.fangpp.widget.PopupWin;
import com.quavanor.mobile.util.DigestUtils;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.SyncType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * The NetCallback methods at the end have empty bodies, so any callback delivered to this screen
 * has no effect.
 */
public class ActivityHouseEdit extends YunActivity implements NetCallback {
	static final String TAG = "ActivityHouseEdit";
	private Handler handler;
	private Button mLeftBtnView;

	/**
	 * The Pro_* ints double as request codes for startActivityForResult and as the property type
	 * sent to ActivityHousePropertyItem, so each must stay distinct for onActivityResult to route
	 * correctly.
	 */
	public static final String Pro_TYPE = "property";
	public static final int Pro_FACE = 0;
	public static final int Pro_DECORATION = 1;
	public static final int Pro_HOUSE_NAME = 2;
	public static final int Pro_IMG = 3;
	public static final int Pro_EDIT_IMG = 4;

	public static final String Pro_TYPE_VALUE = "property_val";
	public static final String Pro_CURRRENT = "house_pro_current";
	public static final String Pro_IAMGE_LIST = "images_list";
	public static String currentValue = "";
	public static int img_width = 180;

	public static final String HOUSE_ENTITY = "house_entity";
	public static final String LOCAL_ID = "local_id";
	public static final String INTENT_DATA = "intent_data";
	/**
	 * Message what-code handled in initHanlder; every change to urls is followed by posting this
	 * code so the strip is redrawn.
	 */
	public static final int refreshImage = 1;

	@ViewInject(R.id.houseTitle)
	private TextView houseTitle;
	@ViewInject(R.id.jg)
	private TextView houseName;
	@ViewInject(R.id.houseShi)
	private TextView houseShi;
	@ViewInject(R.id.houseTing)
	private TextView houseTing;
	@ViewInject(R.id.houseWei)
	private TextView houseWei;
	@ViewInject(R.id.houseArea)
	private TextView houseArea;
	@ViewInject(R.id.houseFloor)
	private TextView houseFloor;
	@ViewInject(R.id.houseNum)
	private TextView houseNum;
	@ViewInject(R.id.houseNumCount)
	private TextView houseNumCount;
	
	@ViewInject(R.id.housePrice)
	private TextView housePrice;
	@ViewInject(R.id.houseFace)
	private TextView houseFace;
	@ViewInject(R.id.houseDecoration)
	private TextView houseDecoration;
	@ViewInject(R.id.right_text_button)
	private Button rightBtn;
	private PopupWin win;
	private HouseEntity houseEntity = new HouseEntity();
	/**
	 * imageList holds the full image state, including entries marked DELETE; urls holds the paths
	 * actually drawn, and the tag on each thumbnail is its position in urls.
	 */
	private ArrayList<ImageEntity> imageList = new ArrayList<ImageEntity>();
	private ArrayList<String> urls = new ArrayList<String>();
	/**
	 * Position in the houseFace or houseDecoration string array mapped to its text; filled by
	 * initArraySource and read with the type code returned by the property chooser.
	 */
	private Map<Integer, String> faceMap = new HashMap<Integer, String>();
	private Map<Integer, String> decorationMap = new HashMap<Integer, String>();

	/**
	 * -1 means a new house; any other value is the local id used to load and update an existing
	 * row.
	 */
	private int localId = -1;
	private int maxCount = CommonConstants.MAX_IMAGE_COUNT;
	/**
	 * Set on the first successful save of a new house so a second tap cannot insert the row twice.
	 */
	private boolean isClick = false;
	/**
	 * How many incoming paths were dropped because they exceeded maxCount; a positive value shows
	 * exceedView.
	 */
	private int exceed = 0;
	@ViewInject(R.id.exceedView)
	private View exceedView;
	private FddDialog dialog;
	@ViewInject(R.id.myscrollview)
	private HorizontalScrollView scrollView;
	@ViewInject(R.id.imageList)
	private HorizontalScrollView test;
	private ImageAdapter adapter;

	/**
	 * Same arrays as faceMap and decorationMap; initUI indexes them directly with the stored type
	 * code.
	 */
	@ResInject(id = R.array.houseFace, type = ResType.StringArray)
	private String[] houseFacePro;
	@ResInject(id = R.array.houseDecoration, type = ResType.StringArray)
	private String[] houseDecorationPro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler must exist before initExtras posts refreshImage, and the watchers are
		// attached last so the text that initUI fills in does not call changeSaveBtnState.
		initHanlder();
		initHeader();
		initArraySource();
		initExtras();
		initTextListener();
	}

	private void initHeader() {
		titleLayout.createTitleTextView("编辑房源");
		titleLayout.createRightIBtn(R.drawable.btn_save_title);
		mLeftBtnView = titleLayout.createLeftBtn(R.string.cancel, null,
				R.color.title_btn_blue_color);
		mLeftBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
					finish();
			}
		});

		// rightBtn now refers to the button built by the title layout, and every later visibility
		// change or performClick uses this reference.
		rightBtn = titleLayout.createRightBtn(R.string.save, null,
				R.color.title_btn_blue_color);

	}

	/**
	 * A new dialog is built only when none is showing; its right button saves through the same
	 * click path as the save button, and its left button finishes without saving.
	 */
	public void saveConfirm() {
		if (dialog == null || !dialog.isShowing()) {
			dialog = new FddDialog(this, true,new FddDialog.NorOnClickListener() {

				@Override
				public void rightButtonClick() {
					rightBtn.performClick();
				}

				@Override
				public void leftButtonClick() {
					finish();
				}
			});
			dialog.show();
			dialog.setContentText("房源信息有变更，需要保存吗?");
		}
	}

	/**
	 * For a new house the paths come only from the intent; for an existing one the record and
	 * images are read from storage and initUI fills the views.
	 */
	private void initExtras() {
		adapter = new ImageAdapter(this, R.layout.house_edit_gallery_image,
				new ImageClicker(), false);
		Intent intent = getIntent();
		localId = intent.getIntExtra(LOCAL_ID, -1);
		urls = (ArrayList<String>) intent.getSerializableExtra(Pro_IAMGE_LIST);
		if (localId == -1) {
			if (urls == null || urls.size() == 0) {
			} else {
				// Drop the images beyond the allowed maximum
				if (urls.size() > maxCount) {
					// With 12 paths and a maxCount of 9, exceed is 3 and the loop removes indices
					// 11, 10 and 9; removing from the highest index down keeps the lower indices
					// valid, so the first 9 paths survive.
					exceed = urls.size() - maxCount;
					if (exceed > 0)
						exceedView.setVisibility(View.VISIBLE);
					for (int index = exceed - 1; index >= 0; index--) {
						urls.remove(maxCount + index);
					}
				}

				for (String path : urls) {
					ImageEntity entity = new ImageEntity();
					entity.setLocalUrl(path);
					// Images of a new house start as ADD so they count as additions for syncing.
					entity.setImageState(SyncType.ADD);
					imageList.add(entity);
				}
				Message.obtain(handler, refreshImage).sendToTarget();
				// Returning here skips initUI, so the text fields stay empty for a new house.
				return;
			}
		} else {
			ImageDb db = new ImageDb(this);
			// Images not marked deleted are loaded in descending order and replace any list built
			// earlier.
			houseEntity = ActivityMyHouse2.getHouseDetail(this, localId);
			List<ImageEntity> temp = db.findNotDeletedByLocalHouseIdDesc(localId);
			imageList = new ArrayList<ImageEntity>();
			if (temp == null || temp.size() == 0) {
			} else {
				imageList.addAll(temp);
			}
			initUI(houseEntity, imageList);
		}
	}

	public void initUI(HouseEntity houseEntity, List<ImageEntity> imageList) {
		// A missing record ends the screen after a toast, so no later method sees a null
		// houseEntity from this path.
		if (houseEntity == null) {
			showToast("取得信息错误");
			finish();
			return;
		}
		String defaultStr = "";
		if (houseEntity.getHouseTitle() == null
				|| houseEntity.getHouseTitle().equals("")) {
			houseTitle.setHint(R.string.house_title_hint);
		} else {
			houseTitle.setText(houseEntity.getHouseTitle());
		}

		// Zero is treated as unset for the numeric fields, so such a field stays blank and
		// getUpdate reads it back as 0.
		if (houseEntity.getHuxinShi() != 0)
			houseShi.setText(houseEntity.getHuxinShi() + "");

		if (houseEntity.getHuxinTing() != 0)
			houseTing.setText(houseEntity.getHuxinTing() + "");

		if (houseEntity.getHuxinWei() != 0)
			houseWei.setText(houseEntity.getHuxinWei() + "");

		if (houseEntity.getHouseArea() != 0)
			houseArea.setText(houseEntity.getHouseArea() + "");
		else {
			houseArea.setHint(defaultStr);
		}

		if (houseEntity.getLouceng() == 0) {
			houseNum.setHint(defaultStr);
		} else
			houseNum.setText(houseEntity.getLouceng() + "");

		if (houseEntity.getZlouceng() == 0)
			houseNumCount.setHint(defaultStr);
		else
			houseNumCount.setText(houseEntity.getZlouceng() + "");
			
		
		if (houseEntity.getPrice() > 0){
			housePrice.setText(houseEntity.getPrice() + "");
		} else
			housePrice.setHint("");

		if (houseEntity.getFanghao() == null
				|| houseEntity.getFanghao().equals(""))
			houseFloor.setHint(R.string.lou_dong_hint);
		else
			houseFloor.setText(houseEntity.getFanghao());

		// Type 0 is left blank, so entry 0 of each string array is never shown here; any other
		// type is used as the array index.
		if (houseEntity.getChaoxiangType() != 0)
			houseFace.setText(houseFacePro[houseEntity.getChaoxiangType()]);

		if (houseEntity.getZhuangxiuType() != 0)
			houseDecoration.setText(houseDecorationPro[houseEntity
					.getZhuangxiuType()]);

		houseName.setText(houseEntity.getHouseName() + "");
		// urls is rebuilt from the loaded images so the strip and the photo picker see the same
		// paths.
		urls = getImageUrls(imageList);
		Message.obtain(handler, refreshImage).sendToTarget();
	}

	/**
	 * Drops entries whose local file no longer exists; they are gathered first and removed
	 * afterwards so the list is not changed during iteration. The passed list itself is changed
	 * and returned.
	 */
	public List<ImageEntity> getImageList(List<ImageEntity> imageList) {
		List<ImageEntity> imageListTemp = new ArrayList<ImageEntity>();
		for (ImageEntity imageEntity : imageList) {
			String path = imageEntity.getLocalUrl();
			File f = new File(path);
			if (!f.exists()) {
				imageListTemp.add(imageEntity);
			}
		}
		if (imageListTemp.size() != 0) {
			imageList.removeAll(imageListTemp);
		}
		return imageList;
	}

	/**
	 * Clears the image container and inflates one view per path, tagged with its position; a null
	 * or empty list leaves the container empty.
	 */
	public void refreshTitle(ArrayList<String> urls) {

		int w = mContext.getResources().getDimensionPixelSize(
				R.dimen.grid_view_icon_w);
		int h = mContext.getResources().getDimensionPixelSize(
				R.dimen.grid_view_icon_h);
		ViewGroup v = (ViewGroup) this.findViewById(R.id.imageList);
		v.removeAllViews();
		if (urls == null || urls.size() == 0) {
		} else {
			int i = 0;
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (String path : urls) {
				View view = getImageView(path, i, inflater);
				i++;
				v.addView(view);
			}
		}

	}

	public View getImageView(String path, int i, LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.house_edit_image, null);
		ImageView iview = (ImageView) view.findViewById(R.id.edit_image);
        // The drawable is set only when the file exists, so a missing file keeps the layout's
        // default image.
        BitmapDrawable d = (BitmapDrawable) FileUtils.getNewestImageThumb(path, mContext);
		File f = new File(path);
		if(f.exists()) {
			iview.setImageDrawable(d);
		}
		
		// ImageClicker reads this tag as the index passed to the image editor.
		view.setTag(i);
		view.setOnClickListener(new ImageClicker());
		return view;
	}

	public void initHanlder() {
		// The handler belongs to this instance, so messages reach this instance's
		// views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == refreshImage) {
					refreshTitle(urls);
				}
			}
		};
	}

	/**
	 * Visibility follows the field houseEntity rather than the argument: hidden when its house
	 * name is null or empty, shown otherwise.
	 */
	public void initSaveBtnbg(HouseEntity entity) {
		if (houseEntity == null || houseEntity.getHouseName() == null
				|| houseEntity.getHouseName().equals("")) {
			rightBtn.setVisibility(View.GONE);
		} else
			rightBtn.setVisibility(View.VISIBLE);

	}

	/**
	 * Sizes the grid to one row with one column per item: with 4 items and w of 100, the width is
	 * (100 + 2) * 4 = 408 pixels.
	 */
	public void refreshGridView(int w, List<String> itemList, GridView gridView) {
		int space = 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(w + space) * itemList.size(), LinearLayout.LayoutParams.FILL_PARENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(w);
		gridView.setHorizontalSpacing(space);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(itemList.size());
	}

	/**
	 * Returns the local paths in list order; a null or empty list gives an empty, non-null list.
	 */
	public ArrayList<String> getImageUrls(List<ImageEntity> imageList) {
		ArrayList<String> data = new ArrayList<String>();
		if (imageList == null || imageList.size() == 0) {
			return data;
		} else {
			for (ImageEntity entity : imageList) {
				data.add(entity.getLocalUrl());
			}
			return data;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Keys are the array positions, which are the type codes stored in the house record and
	 * returned by the property chooser.
	 */
	public void initArraySource() {
		Resources res = getResources();
		String[] house_face_pro = res.getStringArray(R.array.houseFace);
		String[] house_decoration_pro = res
				.getStringArray(R.array.houseDecoration);
		for (int i = 0; i < house_face_pro.length; i++) {
			faceMap.put(i, house_face_pro[i]);
		}
		for (int i = 0; i < house_decoration_pro.length; i++) {
			decorationMap.put(i, house_decoration_pro[i]);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_house_edit;
	}

	/**
	 * Face and decoration clicks hide the keyboard first and open the chooser 100 ms later with
	 * the current type code as a string; the close button only hides the notice about dropped
	 * images.
	 */
	@OnClick({ R.id.right_text_button,
			R.id.houseFaceView, R.id.houseDecorationView, R.id.houseNameView,
			R.id.addPhoto, R.id.close })
	public void saveClick(View v) {
		int id = v.getId();
		if (id == R.id.right_text_button) {
			saveHouseData(houseEntity);
		} else if (id == R.id.houseFaceView) {
			AndroidUtils.hideInputMethod(houseTitle, this);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					toChoseProperty(Pro_FACE, houseEntity.getChaoxiangType()
							+ "");
				}
			}, 100);
		} else if (id == R.id.houseDecorationView) {
			AndroidUtils.hideInputMethod(houseTitle, this);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					toChoseProperty(Pro_DECORATION,
							houseEntity.getZhuangxiuType() + "");
				}
			}, 100);
		} else if (id == R.id.houseNameView) {
			toChoseHouseName(Pro_HOUSE_NAME, houseEntity);
		} else if (id == R.id.addPhoto) {
			toChoosePhotos(Pro_IMG,urls);
		} else if (id == R.id.close) {
			exceedView.setVisibility(View.GONE);
		}
	}

	/**
	 * The entity goes inside a Bundle under HOUSE_ENTITY, itself under INTENT_DATA; the chosen
	 * record returns under INTENT_DATA with request code Pro_HOUSE_NAME.
	 */
	public void toChoseHouseName(int type, HouseEntity entity) {
		Intent t = new Intent(this, ActivityAddHouse.class);
		Bundle b = new Bundle();
		b.putSerializable(HOUSE_ENTITY, entity);
		t.putExtra(INTENT_DATA, b);
		startActivityForResult(t, type);
	}

	/**
	 * Nothing happens when urls is null; at or above maxCount a toast replaces the picker.
	 * Otherwise the current paths and localId are sent, and the selection returns under
	 * Pro_IAMGE_LIST with code Pro_IMG.
	 */
	public void toChoosePhotos(int type, ArrayList<String> urls) {
		if (urls != null) {
			if (urls.size() >= maxCount) {
				showToast("最多只能选择" + maxCount + "照片");
			} else {
				Intent t = new Intent(this, ActivityPhotosChoose.class);
				t.putExtra(INTENT_DATA, urls);
				t.putExtra(LOCAL_ID, localId);
				t.putExtra(ActivityPhotosChoose.FROM_PAGE, true);
				startActivityForResult(t, type);
			}
		}
	}

	/**
	 * getUpdate writes the view values into the passed entity, which is the field houseEntity when
	 * called from saveClick.
	 */
	public void saveHouseData(HouseEntity houseEntity) {
		HouseDb db = new HouseDb(this);
		HouseEntity update = getUpdate(houseEntity);
		// A missing house name shows a toast and returns without finishing, as do the floor checks
		// below; only a successful save reaches finish.
		if (update.getHouseName() == null || update.getHouseName().equals("")) {
			showToast("楼盘名称为必填项");
		} else {
			if (localId == -1) {
				if (checkHouseNum(update)) {
					showToast("楼层不能大于总楼层高度");
					return;
				} else {
					// isClick is set only after validation passes, so a save that fails validation
					// can be retried.
					if (isClick)
						return;
					else
						isClick = true;
					update.setHouseState(SyncType.ADD);
					update.setUpdateTime(System.currentTimeMillis());
					update.setUploadState(0);
					// This local variable shadows the field; an id of 0 writes no image rows,
					// otherwise every path in urls is stored under the new id.
					int localId = db.insert(update);
					if (localId == 0) {
					} else {
						saveImage(urls, localId);
					}
					YunApplication.isNeedRefresh = true;
					startActivity(ActivityMyHouseX.class);
				}
			} else {
				if (checkHouseNum(update)) {
					showToast("楼层不能大于总楼层高度");
					return;
				} else {
					update.setUpdateTime(System.currentTimeMillis());
					// A record never uploaded keeps ADD; any other record becomes EDIT, and the
					// upload state is reset to 0 so it is sent again.
					if (update.getHouseState() != SyncType.ADD) {
						update.setHouseState(SyncType.EDIT);
					}
					update.setUploadState(0);
					update.setUploadState(0);
					db.updateByLocalHouseId(update, localId);
					// Image changes are written after the house row, using the field localId of
					// the existing record.
					saveDiff(imageList, localId);
					YunApplication.isNeedRefresh = true;
					Intent intent = new Intent();
					intent.putExtra("\tintent_local_id", localId);
					setResult(RESULT_OK, intent);
				}
			}
			finish();
		}
	}

	/**
	 * Returns true when the values conflict: with getZlouceng 0 any getLouceng passes; getLouceng
	 * 12 with getZlouceng 10 returns true, while 10 with 10 returns false.
	 */
	public boolean checkHouseNum(HouseEntity houseEntity) {
		if (houseEntity.getZlouceng() == 0) {
			return false;
		} else {
			if (houseEntity.getLouceng() > houseEntity.getZlouceng()) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Merges picker paths into the entity list, keying on the MD5 of each path; new paths are
	 * inserted at the front with FppHouseId -1, so saveDiff treats them as rows to insert.
	 */
	public ArrayList<ImageEntity> getImageAdd(ArrayList<ImageEntity> entities,
			ArrayList<String> urls) {
		ImageDb db = new ImageDb(this);
		Map<String, Integer> oldUrls = new HashMap<String, Integer>();
		Map<String, Integer> updateUrls = new HashMap<String, Integer>();
		int index = 0;
		if (entities == null || entities.size() == 0) {
			// Paths repeated in urls are skipped by the map check; inserting at index 0 leaves the
			// result in reverse order of urls.
			for (String path : urls) {
			if(!oldUrls.containsKey(DigestUtils.md5Hex(path))) {
					oldUrls.put(DigestUtils.md5Hex(path), index);
					index++;
					ImageEntity entity = new ImageEntity();
					entity.setFppHouseId(-1);
					entity.setLocalUrl(path);
					entities.add(0, entity);
				}
			}
			return entities;
		} else {
			// index ends up as the count of entities before any insertion.
			for (ImageEntity entity : entities) {
				String path = entity.getLocalUrl();
				oldUrls.put(DigestUtils.md5Hex(path), index);
				index++;
			}
			for (String path : urls) {
				if (!oldUrls.containsKey(DigestUtils.md5Hex(path))) {
					ImageEntity entity = new ImageEntity();
					entity.setLocalUrl(path);
					entity.setFppHouseId(-1);
					entities.add(0, entity);
				} else {
					// Re-selected image that was marked deleted becomes an addition again
					int tIndex = oldUrls.get(DigestUtils.md5Hex(path));
					// Each front insertion shifts the original entries by one, and entities.size()
					// - index is the number inserted so far: with 3 originals and 2 new paths
					// added, an original at position 1 is now at 1 + 5 - 3 = 3.
					ImageEntity entity = entities.get(tIndex + entities.size() - index);
					if(entity.getImageState() == SyncType.DELETE) {
						entity.setImageState(SyncType.ADD);
					}
				}
			}
			return entities;
		}
	}

	public void saveDiff(List<ImageEntity> entities, int localHouseId) {
		ImageDb db = new ImageDb(this);
		for (ImageEntity imageEntity : entities) {
			// FppHouseId -1 together with LocalImageId 0 marks an image that has no row yet, so it
			// is inserted unless marked DELETE. Every other entity is written back by its local
			// image id, which also stores a DELETE state set in the image editor.
			if (imageEntity.getFppHouseId() == -1
					&& imageEntity.getLocalImageId() == 0) {
				if (imageEntity.getImageState() != SyncType.DELETE)
					saveImage(db, imageEntity.getLocalUrl());
			} else {
				db.updateByImageId(imageEntity, imageEntity.getLocalImageId());
			}
		}
	}

	/**
	 * Stores one image with its EXIF GPS position under the field localId. If the EXIF data cannot
	 * be read, it is stored at position 0.
	 */
	public void saveImage(ImageDb db, String path) {
		ImageEntity imgEntity = new ImageEntity();
		try {
			ExifInterface exif = new ExifInterface(path);
			String lat = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			String lng = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			// getDoubleString keeps only the first component of each value, and a null attribute
			// becomes "0".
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
	 * Stores each path with its EXIF GPS position under localHouseId. A path whose EXIF data
	 * cannot be read is stored at position 0.
	 */
	public void saveImage(ArrayList<String> images, int localHouseId) {
		// The guard tests the field urls while the loop walks the argument images; saveHouseData
		// passes urls, so both are the same list there.
		if (urls != null) {
			ImageDb imageDb = new ImageDb(ActivityHouseEdit.this);
			for (String url : images) {
				ImageEntity entityImg = new ImageEntity();
				try {
					ExifInterface exif = new ExifInterface(url);
					String lat = exif
							.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
					String lng = exif
							.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
					entityImg.setLat(getDoubleString(lat));
					entityImg.setLng(getDoubleString(lng));
				} catch (IOException e) {
					e.printStackTrace();
					entityImg.setLat("0");
					entityImg.setLng("0");
				}
				entityImg.setLocalHouseId(localHouseId);
				entityImg.setLocalUrl(url);
				imageDb.insert(entityImg);
			}
		}
	}

	/**
	 * Each numeric view holding an empty string becomes 0, otherwise its text is parsed with
	 * Integer.valueOf; the two text fields are stored as typed, empty included. The passed entity
	 * is changed in place and returned.
	 */
	public HouseEntity getUpdate(HouseEntity houseEntity) {
		if (!houseArea.getText().toString().equals(""))
			houseEntity.setHouseArea(Integer.valueOf(houseArea.getText()
					.toString()));
		else
			houseEntity.setHouseArea(0);

		if (!housePrice.getText().toString().equals(""))
			houseEntity.setPrice(Integer.valueOf(housePrice.getText()
					.toString()));
		else
			houseEntity.setPrice(0);

		if (!houseNum.getText().toString().equals(""))
			houseEntity.setLouceng(Integer.valueOf(houseNum.getText()
					.toString()));
		else
			houseEntity.setLouceng(0);

		if (!houseNumCount.getText().toString().equals(""))
			houseEntity.setZlouceng(Integer.valueOf(houseNumCount.getText()
					.toString()));
		else
			houseEntity.setZlouceng(0);
		

		houseEntity.setFanghao(houseFloor.getText().toString());
		houseEntity.setHouseTitle(houseTitle.getText().toString());
		
		if (!houseShi.getText().toString().equals(""))
			houseEntity.setHuxinShi(Integer.valueOf(houseShi.getText().toString()));
		else
			houseEntity.setHuxinShi(0);

		if (!houseTing.getText().toString().equals(""))
			houseEntity.setHuxinTing(Integer.valueOf(houseTing.getText().toString()));
		else
			houseEntity.setHuxinTing(0);

		if (!houseWei.getText().toString().equals(""))
			houseEntity.setHuxinWei(Integer.valueOf(houseWei.getText().toString()));
		else
			houseEntity.setHuxinWei(0);

		return houseEntity;
	}

	/**
	 * Rebuilds urls from imageList in the same order, leaving out entries marked DELETE; repeated
	 * paths are skipped earlier in getImageAdd.
	 */
	public void filterSamePath() {
		// A null urls is replaced so clear and add always have a list to work on.
		if (urls == null)
			urls = new ArrayList<String>();
		urls.clear();
		for (ImageEntity entity : imageList) {
			if (entity.getImageState() != SyncType.DELETE)
				urls.add(entity.getLocalUrl());
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String crrent = "";
		// A result without data changes nothing; a missing type extra reads as 0.
		if (data != null) {
			int type = data.getIntExtra(Pro_TYPE_VALUE, 0);

			if (requestCode == Pro_FACE) {
				houseFace.setText(faceMap.get(type));
				houseEntity.setChaoxiangType(type);
			} else {
				if (requestCode == Pro_DECORATION) {
					houseDecoration.setText(decorationMap.get(type));
					houseEntity.setZhuangxiuType(type);
					// Choosing a decoration also shows the save button, which the face branch does
					// not do.
					rightBtn.setVisibility(View.VISIBLE);
				}

				if (requestCode == Pro_HOUSE_NAME) {
					// The returned record replaces houseEntity entirely, so every later read and
					// save uses this object.
					houseEntity = (HouseEntity) data
							.getSerializableExtra(INTENT_DATA);
					int webHouseId = houseEntity.getWebHouseId();
					houseEntity.setFppHouseId(houseEntity.getFppHouseId());
					houseEntity.setWebHouseId(webHouseId);
					houseName.setText(houseEntity.getHouseName());
					changeSaveBtnState();
				}
				if (requestCode == Pro_IMG) {
					// urls first holds the picker's full selection, then filterSamePath rebuilds
					// it from the merged imageList without DELETE entries.
					urls = (ArrayList<String>) data
							.getSerializableExtra(Pro_IAMGE_LIST);
					imageList = getImageAdd(imageList, urls);

					filterSamePath();
					changeSaveBtnState();

					Message.obtain(handler, refreshImage).sendToTarget();
					LogUtils.e("onActivityResult " + crrent);
				}
				if (requestCode == Pro_EDIT_IMG) {
					// The editor returns the whole list, with removed images marked DELETE; they
					// stay in imageList so saveDiff can write their state, but they leave urls and
					// the strip.
					imageList = (ArrayList<ImageEntity>) data.getExtras().get(
							"intent_image_remove");
					urls.clear();
					for(ImageEntity entity :imageList) {
						if(entity.getImageState() != SyncType.DELETE)
							urls.add(entity.getLocalUrl());
					}
					changeSaveBtnState();
					MemoryCacheUtil.clearAll(urls);
					Message.obtain(handler, refreshImage).sendToTarget();
				}

				LogUtils.e("onActivityResult " + crrent);
			}
		}
	}

	/**
	 * With an empty list, each path becomes one entity appended in order; otherwise a new list is
	 * returned that starts with all the original entities.
	 */
	public List<ImageEntity> handADDImage(List<ImageEntity> entities,
			List<String> urls) {
		if (entities.size() == 0) {
			for (String path : urls) {
				ImageEntity entity = new ImageEntity();
				entity.setLocalUrl(path);
				entities.add(entity);
			}
			return entities;
		} else {
			List<ImageEntity> temp = new ArrayList<ImageEntity>();
			temp.addAll(entities);
			for (ImageEntity entity : entities) {
				for (String path : urls) {
					if (!entity.getLocalUrl().equals(path)) {
						temp.add(new ImageEntity(-1, path));
					}
				}
			}
			entities = temp;
			return entities;
		}
	}

	/**
	 * Only acts for an existing house: each path becomes an entity marked DELETE and not synced,
	 * written through updateByImageId with the given localId.
	 */
	public void handleDelImage(int localId, ArrayList<String> urls) {
		if (localId != -1) {
			ImageDb db = new ImageDb(this);
			for (String path : urls) {
				ImageEntity entity = new ImageEntity(localId, path);
				entity.setImageState(SyncType.DELETE);
				entity.setIsSynced(0);
				db.updateByImageId(entity, localId);
			}
		}

	}

	@Override
	public void onProgressUpdate(int percent) {

	}

	@Override
	public void onPreExecute() {

	}

	/**
	 * The request code equals type, so the result comes back to the face or decoration branch; the
	 * current type code travels as a string under Pro_CURRRENT.
	 */
	public void toChoseProperty(int type, String current) {
		try {
			AndroidUtils.hideInputMethod(houseTitle, this);
			Intent t = new Intent(this, ActivityHousePropertyItem.class);
			Bundle b = new Bundle();
			b.putInt(Pro_TYPE, type);
			b.putString(Pro_CURRRENT, current);
			t.putExtra(INTENT_DATA, b);
			// Blocks the calling thread 100 ms before starting the chooser, in addition to the
			// delay already posted by saveClick.
			Thread.sleep(100);
			startActivityForResult(t, type);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The full imageList, DELETE entries included, goes to the editor along with the tapped index;
	 * its result comes back with code Pro_EDIT_IMG.
	 */
	public void toEditImagePage(int index) {
		Intent t = new Intent(this, ActivityImageTool.class);
		t.putExtra("intent_image_path", imageList);
		t.putExtra("intent_image_index", index);
		startActivityForResult(t, Pro_EDIT_IMG);
	}

	@Override
	public void onPostExecute(byte[] data, int requestCode) {

	}

	private class ImageClicker implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag is the position set in getImageView.
			int index = (Integer) v.getTag();
			toEditImagePage(index);
		}
	}

	/**
	 * One shared watcher, so a change in any of these views shows the save button.
	 */
	public void initTextListener() {
		TextListener listener = new TextListener();
		houseName.addTextChangedListener(listener);
		houseShi.addTextChangedListener(listener);
		houseTing.addTextChangedListener(listener);
		houseWei.addTextChangedListener(listener);
		houseArea.addTextChangedListener(listener);
		houseFloor.addTextChangedListener(listener);
		houseNum.addTextChangedListener(listener);
		houseNumCount.addTextChangedListener(listener);
		housePrice.addTextChangedListener(listener);
		houseFloor.addTextChangedListener(listener);
		houseFace.addTextChangedListener(listener);
		houseDecoration.addTextChangedListener(listener);
		houseTitle.addTextChangedListener(listener);
	}

	/**
	 * Only onTextChanged acts; the other two callbacks are empty.
	 */
	class TextListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			changeSaveBtnState();
		}

	}
	
	/**
	 * Only ever shows the button; nothing in this method hides it again.
	 */
	public void changeSaveBtnState() {
		rightBtn.setVisibility(View.VISIBLE);
	}
	
	// Converts the first rational ("num/den,...") of an EXIF GPS value to a decimal string
	public static String getDoubleString(String strExif) {
		try {
			// "30/1,15/1,0/1" gives index1 2 and index2 4, so 30 / 1 returns "30.0";
			// "4000/100,..." returns "40.0". Null or empty input returns "0".
			if (strExif != null && strExif.length() > 0) {
				int index1 = strExif.indexOf("/");
				int index2 = strExif.indexOf(",");
				String fenzi = strExif.substring(0, index1);
				String fenmu;
				// With no comma after the slash the denominator is taken as "0", so the method
				// returns "0".
				if (index2 > index1)
					fenmu = strExif.substring(index1 + 1, index2);
				else
					fenmu = "0";

				// A numerator or denominator written exactly as "0" returns "0" before any
				// division.
				if (fenmu == null || fenmu.equals("0") || fenzi == null
						|| fenzi.equals("0")) {
					return "0";
				}
				Double doubleNum = Double.parseDouble(fenzi)
						/ Double.parseDouble(fenmu);
				Log.e("fdd", doubleNum + "");
				return doubleNum + "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}
}
