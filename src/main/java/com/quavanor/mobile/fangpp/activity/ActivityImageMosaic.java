/*
 * Shows the image named by INTENT_IMAGE in a MosaicImageViewSizeChange and lets the user save the
 * view's createMosaic result. The Save button sets isSaving and clears the ImageLoader caches. It
 * then takes the bitmap from the view and runs SaveImageTask with the source path, whose callback
 * ends the screen with RESULT_OK and "save_path" or shows a failure toast. Holding the compare
 * button calls isContrast(true) on the view and releasing calls isContrast(false). onStart reloads
 * the source image each time the screen starts.
 */
package com.quavanor.mobile.fangpp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.quavanor.mobile.annotation.ViewInject;
import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.api.widget.TitleBarWidget;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.util.FileUtils;
import com.quavanor.mobile.fangpp.util.SaveImageTask;
import com.quavanor.mobile.fangpp.widget.MosaicImageViewSizeChange;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 马赛克
 */
public class ActivityImageMosaic extends YunActivity {
	/** 图片 */
	public static final String   INTENT_IMAGE = "intent_image";
	/** 显示图片 */
	@ViewInject(value = R.id.image_view)
	private MosaicImageViewSizeChange mImageView;
	/** bitmap */
	private Bitmap               mBitmap;
	/** 图片来源 */
	private String               mImagePath;
	/** 向左旋转 */
	@ViewInject(value = R.id.ibtn_left_rotate)
	ImageButton                  mLeftRotateBtn;
	/** 向右旋转 */
	@ViewInject(value = R.id.ibtn_right_rotate)
	ImageButton                  mRightRotateBtn;
	/** 恢复到原图 */
	@ViewInject(value = R.id.btn_contrast)
	Button                       mContrastBtn;

	/** 图片是否处在保存状态 */
	boolean                      isSaving     = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_image_mosaic;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		mImagePath = getIntent().getStringExtra(ActivityImageMosaic.INTENT_IMAGE);

		LinearLayout layout = (LinearLayout) findViewById(R.id.title_top);
		titleLayout.setVisibility(View.GONE);
		titleLayout = new TitleBarWidget(this);
		layout.addView(titleLayout);
		titleLayout.createTitleTextView("马赛克", -1);
		titleLayout.setTitleBackgroundColor(getResources().getColor(R.color.title_transparent_bg));
		View leftBtn = titleLayout.createLeftBtn(R.string.cancel, null,
				R.color.title_btn_blue_color);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		View rightBtn = titleLayout.createRightBtn(R.string.save, null,
				R.color.title_btn_blue_color);
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isSaving blocks repeat taps; both ways out below, the null-bitmap return and the
				// task callback, set it back to false.
				if (!isSaving) {
					isSaving = true;
					toShowProgressMsg(mContext.getResources().getString(
							R.string.pic_saveing));
					ImageLoader.getInstance().getMemoryCache().clear();
					ImageLoader.getInstance().getDiscCache().clear();
					Bitmap bm = mImageView.createMosaic();
					System.gc();
					// createMosaic can yield null; the progress dialog must be closed here because
					// no task will run to close it.
					if (bm == null) {
						toCloseProgressMsg();
						showToast(R.string.save_image_failed);
						isSaving = false;
						return;
					}
					new SaveImageTask(bm, mImagePath,
							new SaveImageTask.OnPictureSavedListener() {
						@Override
						public void onPictureSaved(boolean isOK) {
							toCloseProgressMsg();
							if (isOK) {
								Intent intent = new Intent();
								intent.putExtra("save_path", mImagePath);
								setResult(RESULT_OK, intent);
								finish();
							}
							else {
								showToastShort(R.string.pic_fail);
							}
							isSaving = false;
						}
					}).execute();

				}
			}
		});
		mContrastBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// During a save, compare touches are ignored.
				if (isSaving) {
					return false;
				}
				// Press turns the compare view on, release or cancel turns it off; false is
				// returned so the button still handles the touch itself.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:

					mImageView.isContrast(false);
					break;

				case MotionEvent.ACTION_DOWN:
					mImageView.isContrast(true);
				}
				return false;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloaded on every onStart; a null result only shows a toast and sets no image on the
		// view.
		mBitmap = FileUtils.getBestImageByPathWithRound(mImagePath, mContext);
		if (mBitmap == null) {
			showToast(R.string.load_image_failure);
		}
		else {
			mImageView.setImageBitmap(mBitmap);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Posted so onDestroy returns first; when it runs, the whole process ends, not just this
		// screen.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				System.exit(0);
			}
		});
	}

}
