/*
 * Shows a small translucent progress window that ignores touches, applies an edit to the image at
 * the intent's "path", saves it, and reports the outcome. The "type" extra picks the work.
 * TYPE_FILTER reads "position": 1 runs a native smoothing pass, and the other values pick a preset
 * filter. TYPE_HUE chains contrast, brightness, saturation and sharpen filters set from intent
 * values. Every route passes the work to AsyncImageLoaderExecutor with the shared callback, which
 * sets RESULT_OK with an "ok" boolean and finishes. The process exits after destroy.
 */
package com.quavanor.mobile.fangpp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.joint.Joint;
import com.quavanor.mobile.api.camera.GPUImageFilterGroup;
import com.quavanor.mobile.api.util.ImageUtils;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.util.AsyncImageLoaderExecutor;
import com.quavanor.mobile.fangpp.util.GPUImageFilterTools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ActivityImageSave extends Activity {

	ProgressBar pbLoading;
	TextView tvMessage;

	Context mContext;

	/**
	 * Filter picked by switchFilterTo for the preset route; it stays null if creating the preset
	 * throws.
	 */
	public GPUImageFilter mFilter = null;
	public String path = null;

	/**
	 * Key of the int extra selecting the save route; any other value, including the default 0,
	 * starts no save and leaves the window open.
	 */
	public final static String TYPE = "type";
	public final static int TYPE_FILTER = 1;
	public final static int TYPE_HUE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Image caches are emptied and a collection is requested before the full-size image is
		// decoded for saving.
		ImageLoader.getInstance().getMemoryCache().clear();
		ImageLoader.getInstance().getDiscCache().clear();

		System.gc();

		mContext = this;

		path = getIntent().getStringExtra("path");

		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fdd_progress_dialog);
		pbLoading = (ProgressBar) findViewById(android.R.id.progress);
		tvMessage = (TextView) findViewById(android.R.id.message);

		// 窗口宽高均为屏幕宽度的一半
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.alpha = 0.7f;
		// Square window half the screen width at 70% opacity; for example, a screen 1080 px wide
		// gives a 540 x 540 window.
		p.width = (int) (displayMetrics.widthPixels / 2);
		p.height = p.width;

		dialogWindow.setAttributes(p);
		int saveType = getIntent().getIntExtra(TYPE, 0);
		switch (saveType) {
		case TYPE_FILTER:
			saveFilterImage();
			break;
		case TYPE_HUE:
			saveHueImage();
			break;
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false for every touch means no touch ever reaches the views, so the progress
		// window cannot be tapped while saving.
		return false;// 不执行父类点击事件
	}

	public void saveFilterImage() {
		// A missing position defaults to 3, which switchFilterTo maps to IFRise; position 1 takes
		// the smoothing route and never reaches switchFilterTo.
		int position = getIntent().getIntExtra("position", 3);
		if (position == 1) {
			saveSmoothImage();
		} else {
			switchFilterTo(position);
			AsyncImageLoaderExecutor.getInstance().saveFilterImage(path, mFilter, this, callback);
		}

	}

	private void saveSmoothImage() {
		Bitmap mBitmap = ImageUtils.getLoacalBitmap(path);
		// The whole decoded bitmap is smoothed natively at its full width and height, and the
		// smoothed copy, not the decoded one, is saved to the same path.
		Bitmap smoothBitmap = Joint.smooth(mBitmap, mBitmap.getWidth(), mBitmap.getHeight(), 50, 10);
		AsyncImageLoaderExecutor.getInstance().saveBitmap(path, smoothBitmap, this, callback);
	}

	private void saveHueImage() {
		// 对比度
		com.quavanor.mobile.api.camera.GPUImageFilter filterContrast = GPUImageFilterTools.createFilterForType(this,
				GPUImageFilterTools.FilterType.CONTRAST);
		// 亮度
		com.quavanor.mobile.api.camera.GPUImageFilter filterBright = GPUImageFilterTools.createFilterForType(this,
				GPUImageFilterTools.FilterType.BRIGHTNESS);
		// 饱合度
		com.quavanor.mobile.api.camera.GPUImageFilter filterSaturation = GPUImageFilterTools.createFilterForType(this,
				GPUImageFilterTools.FilterType.SATURATION);
		// 锐化
		com.quavanor.mobile.api.camera.GPUImageFilter filterShapen = GPUImageFilterTools.createFilterForType(this,
				GPUImageFilterTools.FilterType.SHARPEN);

		// Filters are added to the group in the order contrast, brightness, saturation, sharpen.
		List<com.quavanor.mobile.api.camera.GPUImageFilter> filters = new LinkedList<com.quavanor.mobile.api.camera.GPUImageFilter>();
		filters.add(filterContrast);
		filters.add(filterBright);
		filters.add(filterSaturation);
		filters.add(filterShapen);

		GPUImageFilterGroup filterGroup = new GPUImageFilterGroup(filters);

		// 亮度
		int mBrightness = getIntent().getIntExtra("brightness", 50);
		// 对比度
		int mContrast = getIntent().getIntExtra("contrast", 50);
		// 饱合度
		int mSaturation = getIntent().getIntExtra("saturation", 50);
		// 锐化
		int mSharpness = getIntent().getIntExtra("sharpness", 50);

		// Each adjuster wraps one of the filter instances already in the group and sets it from
		// the matching extra, which defaults to 50 when absent, so the group saves with these
		// values.
		GPUImageFilterTools.FilterAdjuster mBrightnessFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(
				filterBright);
		mBrightnessFilterAdjuster.adjust(mBrightness);

		GPUImageFilterTools.FilterAdjuster mContrastFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(
				filterContrast);
		mContrastFilterAdjuster.adjust(mContrast);

		// 饱合度
		GPUImageFilterTools.FilterAdjuster mSaturationFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(
				filterSaturation);
		mSaturationFilterAdjuster.adjust(mSaturation);

		// 锐化
		GPUImageFilterTools.FilterAdjuster mSharpnessFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(
				filterShapen);
		mSharpnessFilterAdjuster.adjust(mSharpness);

		AsyncImageLoaderExecutor.getInstance().saveFilterImage(path, filterGroup, this, callback);
	}

	/**
	 * Positions 0 and 1, like any value above 10, leave type null and give a plain GPUImageFilter;
	 * 2 to 10 select presets, for example 5 gives IFValencia.
	 */
	private void switchFilterTo(int position) {
		com.quavanor.mobile.fangpp.filter.GPUImageFilterTools.FilterType type = null;

		switch (position) {
		case 0:
			type = null;
			break;
		case 1:
			type = null;
			break;
		case 2:
			type = com.quavanor.mobile.fangpp.filter.GPUImageFilterTools.FilterType.IFNashville;
			break;
		case 3:
			type = com.quavanor.mobile.fangpp.filter.GPUImageFilterTools.FilterType.IFRise;
			break;
		case 4:
			type = com.quavanor.mobile.fangpp.filter.GPUImageFilterTools.FilterType.IFSierra;
			break;
		case 5:
			type = com.quavanor.mobile.fangpp.filter.GPUImageFilterTools.FilterType.IFValencia;
			break;
		case 6:
			type = com.quavanor.mobile.fangpp.filter.GPUImageFilterTools.FilterType.IFAmaro;
			break;
		case 7:
			type = com.quavanor.mobile.fangpp.filter.GPUImageFilterTools.FilterType.IFLomofit;
			break;
		case 8:
			type = com.quavanor.mobile.fangpp.filter.GPUImageFilterTools.FilterType.IFBrannan;
			break;
		case 9:
			type = com.quavanor.mobile.fangpp.filter.GPUImageFilterTools.FilterType.IFHudson;
			break;
		case 10:
			type = com.quavanor.mobile.fangpp.filter.GPUImageFilterTools.FilterType.IFLordKelvin;
			break;
		}

		if (type != null)
			try {
				// If creating the preset throws, the exception is swallowed and mFilter keeps its
				// previous value, null on the first call.
				mFilter = com.quavanor.mobile.fangpp.filter.GPUImageFilterTools.createFilterForType(mContext, type);
			} catch (Exception e) {
			}
		else {
			mFilter = new GPUImageFilter();
		}

	}

	public void setMessage(CharSequence message) {
		tvMessage.setText(message);
	}

	public void setMessage(int id) {
		tvMessage.setText(id);
	}

	/**
	 * Callback shared by every save route: RESULT_OK is always sent, so callers must read the "ok"
	 * extra to learn whether saving worked.
	 */
	AsyncImageLoaderExecutor.AllImageCallback callback = new AsyncImageLoaderExecutor.AllImageCallback() {

		@Override
		public void onPreExecute() {
			tvMessage.setText(mContext.getResources().getString(R.string.pic_saveing));
		}

		@Override
		public void onPostExecute(boolean isSuccess) {
			Intent intent = new Intent();
			intent.putExtra("ok", isSuccess);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Posted so the process exit runs after onDestroy returns, ending the whole app process
		// rather than only this screen.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				System.exit(0);
			}
		});
	}
}
