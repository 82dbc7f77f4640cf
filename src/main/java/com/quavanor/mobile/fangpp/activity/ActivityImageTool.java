/*
 * Shows a pageable set of images and lets the user open one of six editing screens for the current
 * page, or remove that page. The launching intent picks one of three sources: a plain path list
 * (bottom toolbar hidden, no remove button), a serialized list of ImageEntity records (removal
 * only flags an entry DELETE), or, when neither is given, every image FileUtils.getAllImage
 * returns, where removal deletes the file. mImagePath holds what the pager shows and is kept in
 * step with imageEntityList and mHasDeletedPath, and all three are saved across recreation. The
 * adapter is attached only after AsyncImageLoaderExecutor calls back, and finish() always returns
 * RESULT_OK with the removals and whether any image is left.
 */
package com.quavanor.mobile.fangpp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavanor.mobile.annotation.ViewInject;
import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.api.util.AndroidUtils;
import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.api.widget.FddDialog;
import com.quavanor.mobile.api.widget.TitleBarWidget;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.adapter.ImagePagerAdapter;
import com.quavanor.mobile.fangpp.entity.ImageEntity;
import com.quavanor.mobile.fangpp.util.AsyncImageLoaderExecutor;
import com.quavanor.mobile.fangpp.util.FileUtils;
import com.quavanor.mobile.fangpp.util.StringUtils;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/** 查看图片 **/
public class ActivityImageTool extends YunActivity {

	@ViewInject(R.id.layout_bottom_btn)
	LinearLayout mLayoutBottomBtn;
	@ViewInject(R.id.layout_crop)
	LinearLayout mCropTv;
	@ViewInject(R.id.layout_rotate)
	LinearLayout mRotateTv;
	@ViewInject(R.id.tv_beautify)
	TextView mBeautifyTv;
	@ViewInject(R.id.layout_hue)
	LinearLayout mHueTv;
	@ViewInject(R.id.layout_mosaic)
	LinearLayout mMosaicTv;
	@ViewInject(R.id.layout_watermark)
	LinearLayout mWatermarkTv;

	@ViewInject(R.id.image_pager)
	ViewPager mViewPager;
	/**
	 * Paths in pager order, so a pager position is also an index into this list.
	 */
	public ArrayList<String> mImagePath = new ArrayList<String>();
	ImagePagerAdapter mAdapter = null;

	/**
	 * Entries are never removed here; removal and editing only change their state and sync flag,
	 * so the caller gets the whole list back.
	 */
	ArrayList<ImageEntity> imageEntityList;

	public final static String HAS_SAVE_PATH = "save_path";
	public final static String INTENT_DATA = "intent_image_path";

	public final static String INTENT_DATA_DETAIL = "intent_image_path_detail";
	public final static String INTENT_INDEX = "intent_image_index";
	public final static String INTENT_IS_ALBUM_EMPTY = "intent_is_album_empty";
	/**
	 * Carries a list of removed path strings in album mode and the full entity list otherwise.
	 */
	public final static String INTENT_REMOVE = "intent_image_remove";

	/**
	 * True only when neither intent list was supplied. It picks both the delete behaviour and the
	 * result layout in finish().
	 */
	boolean isShowAlbumPic = false;
	Button mDeleteIBtn;
	int mPagePosition = 0;


	@Override
	protected int getLayoutId() {
		return R.layout.activity_image_tool;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YLog.i(this, "onCreate in");

		// The inherited title bar is hidden and a new one is added inside title_top, which later
		// gets the transparent background.
		titleLayout.setVisibility(View.GONE);
		titleLayout = new TitleBarWidget(this);
		LinearLayout lay = (LinearLayout) findViewById(R.id.title_top);
		lay.addView(titleLayout);

		// Holds a string resource id. The default -1 keeps the built-in title.
		int resTitle = getIntent().getIntExtra("flag_title", -1);
		String title = "编辑照片";
		if (resTitle != -1) {
			title = getResources().getString(resTitle);
		}
		titleLayout.createTitleTextView(title, -1);
		View btnLeft = titleLayout.createLeftBtn(R.string.back, null, R.color.title_btn_blue_color);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleLayout.setTitleBackgroundColor(getResources().getColor(R.color.title_transparent_bg));

		mCropTv.setOnClickListener(mClickListener);
		mRotateTv.setOnClickListener(mClickListener);
		mBeautifyTv.setOnClickListener(mClickListener);
		mHueTv.setOnClickListener(mClickListener);
		mMosaicTv.setOnClickListener(mClickListener);
		mWatermarkTv.setOnClickListener(mClickListener);
		mViewPager = (ViewPager) findViewById(R.id.image_pager);

		mPagePosition = getIntent().getIntExtra(INTENT_INDEX, 0);
		imageEntityList = (ArrayList<ImageEntity>) getIntent().getSerializableExtra(INTENT_DATA);
		List<String> detailPath = getIntent().getStringArrayListExtra(INTENT_DATA_DETAIL);
		// The detail path list takes priority. The entity list is used only when it is absent, and
		// album mode only when both are absent.
		if (detailPath != null) {
			isFromDetail = true;
			if (savedInstanceState != null) {
				mImagePath = savedInstanceState.getStringArrayList("path_array");
			} else {
				mImagePath.addAll(detailPath);
			}
			mLayoutBottomBtn.setVisibility(View.GONE);
		} else if (imageEntityList != null) {
			// The saved entity list replaces the intent copy, so DELETE or EDIT flags set before
			// recreation survive. Paths are then rebuilt without DELETE entries. For example,
			// three entities with the middle one flagged give two paths.
			if (savedInstanceState != null && savedInstanceState.getSerializable("entity_array") != null) {
				imageEntityList = (ArrayList<ImageEntity>) savedInstanceState.getSerializable("entity_array");
			}
			mImagePath = new ArrayList<String>();
			for (ImageEntity d : imageEntityList) {
				if (d.getImageState() != FangpaipaiPb.SyncType.DELETE) {
					mImagePath.add(d.getLocalUrl());
				}
			}
			isShowAlbumPic = false;
			mDeleteIBtn = titleLayout.createRightBtn(R.string.remove, null, R.color.title_btn_blue_color);
		} else {
			isShowAlbumPic = true;
			if (savedInstanceState != null) {
				mImagePath = savedInstanceState.getStringArrayList("path_array");
				mHasDeletedPath = savedInstanceState.getStringArrayList("deleted_array");
			} else {
				initAlbumPath();
			}
			mDeleteIBtn = titleLayout.createRightBtn(R.string.delete, null, R.color.title_btn_blue_color);
		}

		// With nothing to show, no adapter is created and mAdapter stays null. Only the tip view
		// remains visible.
		if (StringUtils.isEmpty(mImagePath)) {
			if (mDeleteIBtn != null) {
				mDeleteIBtn.setVisibility(View.INVISIBLE);
			}
			findViewById(R.id.no_image_tip).setVisibility(View.VISIBLE);
			findViewById(R.id.mainView).setVisibility(View.GONE);
		} else {
			if (mDeleteIBtn != null) {
				mDeleteIBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// isDelOver blocks further taps until the current removal ends, either
						// through delHandler or through a dialog button.
						if (isDelOver) {
							isDelOver = false;
							mPagePosition = mViewPager.getCurrentItem();
							mDelPath = mImagePath.get(mPagePosition);
							if (!TextUtils.isEmpty(mDelPath)) {
								// Entity mode: the first entity whose local URL matches is flagged
								// DELETE and marked unsynced, and the path leaves the pager at
								// once. The progress message and the tap guard are cleared by
								// delHandler 500 ms later.
								if (!isShowAlbumPic) {
									int i = -1;
									for (ImageEntity entity : imageEntityList) {
										i++;
										if (mDelPath.equals(entity.getLocalUrl())) {
											entity.setImageState(FangpaipaiPb.SyncType.DELETE);
											entity.setIsSynced(0);
											imageEntityList.set(i, entity);
											break;
										}
									}
									mImagePath.remove(mPagePosition);
									updateListAfterDelete();
									toShowProgressMsg("图片移除中");
									delHandler.sendEmptyMessageDelayed(1, 500);
								} else {
									// The dialog is built once and reused. Its callbacks read
									// mDelPath and mPagePosition when clicked, so they act on the
									// page most recently tapped.
									if (deleteDialog == null) {
										deleteDialog = new FddDialog(mContext, true, new FddDialog.NorOnClickListener() {
											@Override
											public void leftButtonClick() {
												isDelOver = true;
											}

											@Override
											public void rightButtonClick() {
												mobClickEvent("click_delete");
												// The path is dropped from the pager and recorded
												// for the result only if the file deletion succeeds.
												// On failure a toast is shown and the list is
												// unchanged.
												if (FileUtils.deleteFile(
														mContext,
														mDelPath)) {
													AndroidUtils.folderScan(
															ActivityImageTool.this,
															mDelPath);
													mHasDeletedPath
															.add(mDelPath);
													mImagePath
															.remove(mPagePosition);
													updateListAfterDelete();
												} else {
													showToastLong("删除失败");
												}
												isDelOver = true;
											}
										});
										deleteDialog.setContentText(R.string.delete_image_message);
										deleteDialog.setLeftButtonText(R.string.cancel);
										deleteDialog.setRightButtonText(R.string.ok);
									}
									if (!deleteDialog.isShowing()) {
										deleteDialog.show();
									}
								}
							}
						}
					}
				});
			}

			mAdapter = new ImagePagerAdapter(this);
			mAdapter.setData(mImagePath);

			// ViewPager treats a limit below 1 as 1, so neighbouring pages are still kept.
			mViewPager.setOffscreenPageLimit(0);
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					// Stored so that re-attaching the adapter after loading or editing returns to
					// the same page.
					mPagePosition = position;
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			setDealBitmapStep();
		}
	}

	/**
	 * Shared by both delete paths. It clears all of ImageLoader's memory and disc caches, not only
	 * the removed image, then rebinds the list. Removing the last image closes the screen, which
	 * returns the result.
	 */
	public void updateListAfterDelete() {
		ImageLoader.getInstance().getMemoryCache().clear();
		ImageLoader.getInstance().getDiscCache().clear();

		mAdapter.setData(mImagePath);
		if (mImagePath.isEmpty()) {
			finish();
		}
	}

	/**
	 * Appends to the existing list. A null result leaves it empty, which leads to the no-image
	 * tip.
	 */
	public void initAlbumPath() {
		YLog.i(this, "initAlbumPath in");
		ArrayList<String> paths = FileUtils.getAllImage();
		if (paths != null) {
			mImagePath.addAll(paths);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * All three lists are saved in every mode. On restore, each branch of onCreate reads only the
	 * keys it uses.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		YLog.i(this, "onSaveInstanceState in");
		outState.putStringArrayList("path_array", mImagePath);
		outState.putSerializable("entity_array", imageEntityList);
		outState.putStringArrayList("deleted_array", mHasDeletedPath);
	}

	/**
	 * isSuccess is ignored. The adapter is attached and the progress message closed either way.
	 */
	private void setDealBitmapStep() {
		AsyncImageLoaderExecutor.getInstance().dealAllImage(new AsyncImageLoaderExecutor.AllImageCallback() {
			@Override
			public void onPreExecute() {
				YLog.i(this, "onPreExecute!");
				toShowProgressMsg("图片处理中……");
			}

			@Override
			public void onPostExecute(boolean isSuccess) {
				YLog.i(this, "onPostExecute!");
				mViewPager.setAdapter(mAdapter);
				mViewPager.setCurrentItem(mPagePosition);
				toCloseProgressMsg();
			}
		}, mContext);
	}

	/**
	 * requestCode is not checked, so a result from any of the editors started with code 1 is
	 * handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		YLog.i(this, "onActivityResult in");
		if (resultCode == RESULT_OK) {
			if (!isShowAlbumPic) {
				String editPath = data.getStringExtra("save_path");
				if (!TextUtils.isEmpty(editPath)) {
					// Only the first match by local URL is updated. An ADD entry stays ADD so a
					// new image is not reported as edited. Any other state becomes EDIT, and the
					// entry is marked unsynced.
					int i = 0;
					for (ImageEntity entity : imageEntityList) {
						if (editPath.equals(entity.getLocalUrl())) {
							if (entity.getImageState() != FangpaipaiPb.SyncType.ADD) {
								entity.setImageState(FangpaipaiPb.SyncType.EDIT);
							}
							entity.setIsSynced(0);
							imageEntityList.set(i, entity);
							break;
						}
						i++;
					}
				}
			}
			// The paths are unchanged, but re-attaching the adapter makes the pager reload the
			// edited file at the saved position.
			mAdapter.setData(mImagePath);
			mViewPager.setAdapter(mAdapter);
			mViewPager.setCurrentItem(mPagePosition);
		}
	}

	/**
	 * Filled only in album mode, with files that were actually deleted.
	 */
	ArrayList<String> mHasDeletedPath = new ArrayList<String>();
	String mDelPath = "";
	boolean isFromDetail = false;
	FddDialog deleteDialog;
	boolean isDelOver = true;

	/**
	 * The message code is not checked. Any message re-enables deletion and closes the progress
	 * message.
	 */
	Handler delHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isDelOver = true;
			toCloseProgressMsg();
		}
	};

	/**
	 * Routed through finish() so a result is set even on back.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		if (isShowAlbumPic) {
			intent.putStringArrayListExtra(INTENT_REMOVE, mHasDeletedPath);
			// Reports true when no image is left, for example after every album image was deleted.
			intent.putExtra(INTENT_IS_ALBUM_EMPTY, StringUtils.isEmpty(mImagePath));
		} else {
			intent.putExtra(INTENT_REMOVE, imageEntityList);
			intent.putExtra(INTENT_IS_ALBUM_EMPTY, StringUtils.isEmpty(mImagePath));
		}
		setResult(RESULT_OK, intent);
		super.finish();
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A status of 1 ignores the tap silently, and 0 shows a load-failure toast. Any other
			// value opens the editor.
			int position = mViewPager.getCurrentItem();
			byte rec = mAdapter.getPositionStatus(position);
			if (rec == 1) {
				return;
			} else if (rec == 0) {
				showToastShort("图片加载失败！");
				return;
			}
			String path = mAdapter.getItem(mViewPager.getCurrentItem());
			// Each button logs its own analytics event, then opens its editor with the current
			// path under "intent_image" and request code 1, which onActivityResult handles.
			switch (v.getId()) {
				case R.id.layout_crop:
					mobClickEvent("click_cut");
					startActivityForResult("intent_image", path, ActivityImageCrop.class, 1);
					break;
				case R.id.layout_rotate:
					mobClickEvent("click_revolve");
					startActivityForResult("intent_image", path, ActivityImageRotate.class, 1);
					break;
				case R.id.tv_beautify:
					mobClickEvent("click_album");
					startActivityForResult("intent_image", path, ActivityImageBeautify.class, 1);
					break;
				case R.id.layout_hue:
					mobClickEvent("click_performance");
					startActivityForResult("intent_image", path, ActivityImageHue.class, 1);
					break;
				case R.id.layout_mosaic:
					mobClickEvent("click_mosaic");
					startActivityForResult("intent_image", path, ActivityImageMosaic.class, 1);
					break;
				case R.id.layout_watermark:
					mobClickEvent("click_watermark");
					startActivityForResult("intent_image", path, ActivityImageWatermark.class, 1);
					break;
			}
		}
	};
}
