/*
 * Runs a camera screen that previews through GPUImage with a brightness filter, takes JPEG
 * pictures, hands each one to SaveTakePicExecutor and collects the saved paths in mImagePathList.
 * When the user goes on, the list is either returned to the caller or saved as house data. The
 * inner CameraLoader owns the android.hardware.Camera: it opens it in onResume, releases it in
 * onPause and reopens it after a camera error. A capture runs from the camera button through
 * autoFocesAndTakePic, takePicture (parameters, then doTakePic or autoTakePic), picCallback and
 * the main-thread handler. isTakeingPic blocks all touch dispatch until the preview restarts. With
 * the "cameraCorrect" extra, the same flow instead lets the user pick a rotation that is stored in
 * preferences.
 */
package com.quavanor.mobile.fangpp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.CameraProfile;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.quavanor.mobile.annotation.ViewInject;
import com.quavanor.mobile.api.YunApplication;
import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.api.camera.GPUImage;
import com.quavanor.mobile.api.camera.GPUImageBrightnessFilter;
import com.quavanor.mobile.api.camera.GPUImageFilter;
import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.api.widget.FddDialog;
import com.quavanor.mobile.api.widget.VerticalSeekBar;
import com.quavanor.mobile.fangpp.CommonConstants;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.adapter.CameraMenuItem;
import com.quavanor.mobile.fangpp.compass.CompassActivity;
import com.quavanor.mobile.fangpp.db.BitmapWithFilterAppliedDb;
import com.quavanor.mobile.fangpp.util.CameraHelper;
import com.quavanor.mobile.fangpp.util.FileUtils;
import com.quavanor.mobile.fangpp.util.GPUImageFilterTools;
import com.quavanor.mobile.fangpp.util.HardwareUtils;
import com.quavanor.mobile.fangpp.util.HouseUtils;
import com.quavanor.mobile.fangpp.util.SaveTakePicExecutor;
import com.quavanor.mobile.fangpp.util.StringUtils;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.mobile.fangpp.widget.FocusView;
import com.quavanor.mobile.fangpp.widget.GuidePopupWin;
import com.quavanor.mobile.fangpp.widget.PopupMenu;
import com.quavanor.mobile.fangpp.widget.SublineDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 摄像组件
 */
@SuppressWarnings("deprecation")
public class ActivityCamera extends YunActivity implements
		OnSeekBarChangeListener, OnClickListener {
	/**
	 * Flash toggle container; CameraLoader.onResume makes it visible when isSupportedFlashMode
	 * reports that auto, on and off are all available.
	 */
	private LinearLayout lightLayout;
	private ImageView lightIcon;
	/**
	 * Current flash mode as one of the FLASH_MODE_* values, starting at auto. Each flash click
	 * cycles it 2 → 0 → 1 → 2, and both reSetCameraParameters and CameraLoader.setFlashMode read
	 * it.
	 */
	private int indexLight = 2;
	/** 闪光灯模式：关 */
	private static final int FLASH_MODE_OFF = 0;
	/** 闪光灯模式：开 */
	private static final int FLASH_MODE_ON = 1;
	/** 闪光灯模式：自动 */
	private static final int FLASH_MODE_AUTO = 2;
	/**
	 * Message code on mAnimHandler that slides the brightness bar out once it has been idle for 5
	 * seconds.
	 */
	private final static int FLAG_PROGRESS_MODE = 16;
	/** 界面左侧手动调节亮度条 */
	VerticalSeekBar mBrightnessSeekBar;
	/** 拍照黑屏 */
	@ViewInject(R.id.layout_black)
	LinearLayout mBlackLayout;
	/** 亮度条进出动画 */
	Animation mBrightnessBarInAnim, mBrightnessBarOutAnim;
	/** 亮度条当前是否显示 */
	boolean mIsBrightnessBarShow = false;
	/*** 重力感应器感应获得变化数据 */
	private Sensor mAccel;
	/**
	 * Obtained in initSensor on each resume and unregistered in onPause, so accelerometer events
	 * only arrive while the screen is in front.
	 */
	private SensorManager mSensorManager;
	private float[] mOrientationValues = new float[3];
	byte[] data_temp;
	/** 专辑图片数量 */
	private TextView mAlbumNums;
	/**
	 * Absolute paths of the pictures saved in this session. It stays null until the first save
	 * finishes, is kept across recreation under PATH_KEY, is pruned by onActivityResult and can be
	 * cleared from the continue dialog.
	 */
	private ArrayList<String> mImagePathList = null;
	/** 当前拍照是否可用 */
	private boolean mCanTakePic = true;
	/**
	 * True after a pause or after being rebuilt from saved state; onResume uses it to refresh the
	 * album thumbnail and to decide whether to offer the continue dialog.
	 */
	boolean isPause = false;
	boolean jumpSettingParameters = false;// 是否是跳过设置参数的选项
	/**
	 * Brightness value handed to the filter adjuster and passed with every picture to the saver;
	 * onProgressChanged sets it to (int)(progress*0.4)+30, and it starts at 50.
	 */
	int pBright = 50;// 当前亮度
	Drawable mAlbumThumb = null;
	/**
	 * Picture size applied by reSetCameraParameters unless camera_jump_parameters is set; filled
	 * by initPicSize from preferences or from getFloorSize.
	 */
	int curPicWidth = 0;// 当前拍照宽度
	int curPicHeight = 0;// 当前拍照高度
	int curPreviewWidth = 0;// 当前预览宽度
	int curPreviewHeight = 0;// 当前预览高度
	/**
	 * Set true on every resume in normal mode and cleared just before the compass or album screen
	 * is opened. On the next resume it is therefore true only when the pause came from somewhere
	 * else, and only then is the continue dialog offered.
	 */
	boolean isHomeOrPowerKey = false;// home or power键控制监听
	SharedPreferences preferences;
	private static final String PATH_KEY = "path_key";
	private Dialog mDialog;

	/**
	 * Comes from the "cameraCorrect" intent extra. When true, the album, grid and next buttons are
	 * hidden, and each capture opens the rotation dialog instead of updating the album.
	 */
	boolean iCameraCorrect = false;// 摄像头是否是校正功能

	/**
	 * Rotation picked in the correction dialog, always one of 0, 90, 180 or 270; the confirm
	 * button stores it in preferences.
	 */
	int degree = 0;

	/**
	 * Request codes for startActivityForResult; onActivityResult treats any code other than
	 * SUBLINE_CODE as a return from the album.
	 */
	private final int SUBLINE_CODE = 2;
	private final int IMAGETOOL_CODE = 1;

	/**
	 * Screen size in pixels, read in onCreate; getPreviewSize uses it for the aspect ratio and
	 * focusOnTouch uses it to scale touch x into focus coordinates.
	 */
	int screenW = 0;
	int screenH = 0;

	/**
	 * Selected overlay: 0 means none, and any other value n shows mSubline[n-1]. It is kept across
	 * recreation under "subline" and reset to 0 by the first back press.
	 */
	private int mSublineIndex = 0;
	/**
	 * Overlay images picked by the grid dialog; there are 17 entries, so valid non-zero indices
	 * run from 1 to 17.
	 */
	private Integer[] mSubline = new Integer[] {
				R.drawable.t_1,// 平行于门
				R.drawable.t_2,// 倾泻效果
				R.drawable.t_3,// 远距离线
				R.drawable.t_4,// 中距离线
				R.drawable.t_5,// 近距离线
				R.drawable.b_1,// 天际线
				R.drawable.b_2,// 屋顶/泳池
				R.drawable.b_3,// 电梯/楼梯/大堂/胡同
				R.drawable.b_4,// 铺面/平层/1/分层(函和复式)
				R.drawable.k_1,// 地上车库
				R.drawable.k_2,// 地下车库
				R.drawable.k_3, R.drawable.k_4,// 中学/校园
				R.drawable.w_1, R.drawable.w_2, R.drawable.w_3,
				R.drawable.y_1 };

	/**
	 * Click sound pool; initSound stores the loaded sound id under key 1, and onDestroy releases
	 * the pool.
	 */
	SoundPool soundPool = null;
	HashMap<Integer, Integer> soundPoolMap = null;
	AudioManager mAudioManager = null;
	/**
	 * Number of paths the caller passed in "intent_data"; it lowers how many more pictures
	 * autoFocesAndTakePic allows.
	 */
	int mHasPicCount = 0;

	/**
	 * Snaps raw sensor angles into mOrientation with hysteresis, so the value handed to the
	 * picture saver only changes after a clear turn of the device.
	 */
	private class PhoneOrientationEventListener extends OrientationEventListener {

		public PhoneOrientationEventListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// The listener reports ORIENTATION_UNKNOWN when the device lies flat; the last snapped
			// value is kept in that case.
			if (orientation == ORIENTATION_UNKNOWN) {
				return;
			}
			int newOrientation = roundOrientation(orientation, mOrientation);
			if (mOrientation != newOrientation) {
				mOrientation = newOrientation;
				YLog.d(this, "-------------------->orientation: " + mOrientation);
			}
		}
	}

	/**
	 * Snapped device rotation in degrees (0, 90, 180 or 270), passed to SaveTakePicExecutor with
	 * each capture; it starts at 0 until the listener reports.
	 */
	private int mOrientation = 0;
	private PhoneOrientationEventListener mOrientationEventListener;

	public ActivityCamera() {
		super();
	}

	/**
	 * Keeps the previous value until the reading is at least 50 degrees away from it, measured
	 * around the circle, then rounds to the nearest multiple of 90. With history 0: a reading of
	 * 40 keeps 0; 60 gives (60+45)/90*90 = 90; 330 is 30 away and keeps 0; 300 is 60 away and
	 * gives 345/90*90 = 270. With an unknown history, a reading of 359 gives 404/90*90 % 360 = 0.
	 */
	public static int roundOrientation(int orientation, int orientationHistory) {
		boolean changeOrientation = false;
		if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
			changeOrientation = true;
		} else {
			int dist = Math.abs(orientation - orientationHistory);
			dist = Math.min(dist, 360 - dist);
			changeOrientation = (dist >= 50);
		}
		if (changeOrientation) {
			return ((orientation + 45) / 90 * 90) % 360;
		}
		return orientationHistory;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YLog.i(this, "onCreate");
		chechMI3Phone();
		screenW = getResources().getDisplayMetrics().widthPixels;
		screenH = getResources().getDisplayMetrics().heightPixels;
		// Overwrites the static default with the screen pixel count; the field is static, so the
		// value is shared by every instance of this class.
		PREVIEW_SIZE = screenW * screenH;
		ArrayList<String> hasPicList = getIntent().getStringArrayListExtra(
				"intent_data");
		if (hasPicList != null) {
			mHasPicCount = hasPicList.size();
		} else {
			mHasPicCount = 0;
		}
		titleLayout.setVisibility(View.GONE);
		// Rebuilt after being killed: isPause makes onResume refresh the thumbnail, and the
		// restored path list is read before initView so the badge shows its count.
		if (savedInstanceState != null) {
			isPause = true;
			mImagePathList = savedInstanceState.getStringArrayList(PATH_KEY);
			mSublineIndex = savedInstanceState.getInt("subline");
		}

		// finish() only schedules the close, so the rest of onCreate still runs even when no
		// writable external storage is found.
		String path = getExternalStoragePath();
		if (path == null) {
			showToastLong("外部存储卡不可用！");
			finish();
		} else {
			getAvailableStore(path);
		}

		initView();
		lightLayout.setOnClickListener(this);

		mGPUImage = new GPUImage(this);
		mGPUImage.setGLSurfaceView(mCameraSurface);
		mCameraHelper = new CameraHelper(this);
		mCamera = new CameraLoader();
		// The filter is created at 1.5 and then set through the adjuster to pBright, so the
		// preview starts at the adjuster's value for 50, the same value the seek bar's mapping
		// gives for progress 50.
		GPUImageBrightnessFilter filter = new GPUImageBrightnessFilter(1.5f);
		mGPUImage.setFilter(filter);
		mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(filter);
		mFilterAdjuster.adjust(pBright);
		initViewValue();
		initPop();

		dbHelper = new BitmapWithFilterAppliedDb(this);
		preferences = SharedPrefUtil.getInstance(this).getSp();
		// Shows the overlay restored from saved state, or hides it when the index is 0.
		showSubline(getResources().getConfiguration().orientation);
		initSound();

		initSubline();

	}

	private boolean isMI3Phone = false;

	/**
	 * 判断当前设备是否是MI3
	 */
	public void chechMI3Phone() {
		// Sets isMI3Phone when the model contains "MI" and has a "3" somewhere after its first
		// character. For example, "MI 3W" matches, while "MI 2S" does not. The flag makes capture
		// autofocus first and makes the preview restart go through a full camera restart.
		String type = Build.MODEL;
		if(type!=null)
		{
			if(type.indexOf("MI")>=0&&type.indexOf("3")>0)
			{
				isMI3Phone=true;
			}
			else
			{
				isMI3Phone=false;
			}
		}
	}

	SublineDialog mSublineDialog;

	/**
	 * The dialog reports the chosen 1-based overlay index, which is stored and drawn at once.
	 */
	void initSubline() {
		mSublineDialog = new SublineDialog(mContext);
		mSublineDialog.setCallback(new SublineDialog.SublineCallback() {
			@Override
			public void postSubline(int index) {
				mSublineIndex = index;
				showSubline(mContext.getResources().getConfiguration().orientation);
			}

		});
	}

	/**
	 * Pool of at most 2 streams on the music stream; the click sound is loaded under key 1.
	 */
	void initSound() {
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(1, soundPool.load(this, R.raw.camera_click, 1));
	}

	/**
	 * Plays at the ratio of current to maximum music volume: c=5, max=15 gives about 0.33 on both
	 * channels, and a muted stream gives 0 and plays nothing. sound must be a key in soundPoolMap,
	 * and 1 is the only one loaded.
	 */
	void palySound(int sound, int loop) {
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		// 当前媒体音量和最大音量
		float c = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float max = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 按当前音量比例播放
		float v = c / max;
		YLog.i(this, "sound c=" + c + " max=" + max + " v=" + v);
		// 第一个参数为SoundPool对象的id 值,第二个是音量，第三个参数也是音量，第四个是优先级，0位最低，第五个是重复播放音乐(-1为无限循环)。第六个播放音乐速率，最低为0.5,最高为2,1代表正常速度。
		if (v > 0) {
			soundPool.play(soundPoolMap.get(sound), v, v, 1, loop, 1);
		}
	}

	/**
	 * In correction mode, the intro dialog is shown and the album, grid and next controls are made
	 * invisible, leaving only capture and exit in the bottom bar.
	 */
	private void initViewValue() {

		iCameraCorrect = getIntent().getBooleanExtra("cameraCorrect", false);

		if (!iCameraCorrect) {
			mAlbumThumb = FileUtils.getNewestImageThumb(mContext);
			if (mAlbumThumb != null) {
				mToAlbum.setImageDrawable(mAlbumThumb);
			}
		} else {
			setDialogFirst();
			mToAlbum.setVisibility(View.INVISIBLE);
			findViewById(R.id.icon_subline).setVisibility(View.INVISIBLE);
			findViewById(R.id.icon_next).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Intro dialog for correction mode with no title and a transparent background; its OK button
	 * only dismisses it.
	 */
	private void setDialogFirst() {
		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.camera_correct_turn_dialog, null);
		mDialog.setContentView(contentView);
		Button btn_know = (Button) mDialog.findViewById(R.id.btnOK);
		btn_know.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	/**
	 * Opened by the handler after each capture in correction mode. It relies on pictureFile, which
	 * onPostExecute sets before posting that message. Back, close and confirm all delete the test
	 * picture, and only confirm stores degree and closes the screen.
	 */
	private void setDialogType() {
		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mDialog.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The repeat-count check makes a held back key act once.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					mDialog.dismiss();
					FileUtils.deleteFile(mContext,
							pictureFile.getAbsolutePath());
					return true;
				}
				return false;
			}
		});
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.camera_correct_tips_dialog, null);
		Button btn_sure = (Button) contentView.findViewById(R.id.btnOK);
		Button btn_change = (Button) contentView.findViewById(R.id.btn_change);
		final ImageView img_show_pic = (ImageView) contentView
				.findViewById(R.id.img_show_pic);
		ImageButton img_close = (ImageButton) contentView
				.findViewById(R.id.img_cancel);

		if (!TextUtils.isEmpty(pictureFile.getAbsolutePath())) {
			// The preview starts unrotated (0); the change button redraws it at the current
			// degree.
			Bitmap mBtp = FileUtils.getBitmapTurnByImageUrl(
					pictureFile.getAbsolutePath(), this, 0);
			if (mBtp != null) {
				img_show_pic.setImageBitmap(mBtp);
			}
		}

		img_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				FileUtils.deleteFile(mContext, pictureFile.getAbsolutePath());
			}
		});

		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Saves the chosen rotation; the test picture is then deleted and the screen
				// finishes.
				SharedPrefUtil.getInstance(ActivityCamera.this).setCameraCorrect(degree);
				mDialog.dismiss();
				FileUtils.deleteFile(mContext, pictureFile.getAbsolutePath());
				showToast("镜头校正成功!");
				ActivityCamera.this.finish();
			}
		});
		btn_change.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cycles 0, 90, 180, 270 and back to 0. The value saved on confirm turns every
				// later shot in FileUtils: setBrightAndCompress as it is saved, getNewestImageThumb
				// for its thumbnail.
				degree += 90;
				degree = degree >= 360 ? degree - 360 : degree;
				Bitmap bmp = FileUtils.getBitmapTurnByImageUrl(
						pictureFile.getAbsolutePath(), ActivityCamera.this,
						degree);
				if (bmp != null) {
					img_show_pic.setImageBitmap(bmp);
				}
			}
		});
		mDialog.setContentView(contentView);
		mDialog.show();
	}

	/** 指南，网格线选择菜单 */
	private PopupMenu mPopMenu;

	/**
	 * Five grid choices for the popup; the shown code dismisses it on touch-down over the main
	 * layout and recycles it in onDestroy.
	 */
	private void initPop() {
		ArrayList<CameraMenuItem> cmds = new ArrayList<CameraMenuItem>(5);
		cmds.add(initMenuItem(R.drawable.ic_logo, R.string.grid_subline));
		cmds.add(initMenuItem(R.drawable.ic_logo, R.string.left_subline));
		cmds.add(initMenuItem(R.drawable.ic_logo, R.string.right_subline));
		cmds.add(initMenuItem(R.drawable.ic_logo, R.string.middle_subline));
		cmds.add(initMenuItem(R.drawable.ic_logo, R.string.none_subline));
		mPopMenu = new PopupMenu(this, cmds);
	}

	private CameraMenuItem initMenuItem(int imageRes, int textRes) {
		CameraMenuItem item = new CameraMenuItem();
		item.imageRes = imageRes;
		item.textRes = textRes;
		return item;
	}

	/** 继续拍摄提示框 */
	public void showContinuDialog() {
		if (!isDialogShowing()) {
			FddDialog mcDialog = new FddDialog(mContext, true,
					new FddDialog.NorOnClickListener() {
						public void leftButtonClick() {
							if (mImagePathList != null) {
								mImagePathList.clear();
								showAlbumNums(0);
							}
							mDialog.dismiss();
						}

						public void rightButtonClick() {
							mDialog.dismiss();
						}

					});
			mcDialog.setTitle(R.string.camera_continu_title);
			mcDialog.setContentText(R.string.camera_continu_content);
			mcDialog.setRightButtonText(R.string.camera_continu_right_btn);
			mcDialog.setLeftButtonText(R.string.camera_continu_left_btn);
			mcDialog.show();
			mDialog = mcDialog;
		}
	}

	/**
	 * mDialog holds whichever dialog was opened last: intro, correction or continue.
	 */
	private boolean isDialogShowing() {
		return mDialog != null && mDialog.isShowing();
	}

	/** 设置当前专辑照片数量显示 */
	void showAlbumNums(int nums) {
		if (mAlbumNums != null) {
			if (nums > 0) {
				mAlbumNums.setVisibility(View.VISIBLE);
				mAlbumNums.setText(String.valueOf(nums));
			} else {
				mAlbumNums.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * mDialog is cleared only when it was showing; a dialog that was already dismissed stays
	 * referenced.
	 */
	private void dismissDialog() {
		if (isDialogShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * 拍照时不可用
	 */
	void diabledButton() {
		isTakeingPic = true;
	}

	void enabledButton() {
		isTakeingPic = false;
	}

	/**
	 * Wires every button to onClick, loads the brightness bar animations and computes bottom, the
	 * lower edge of the preview area.
	 */
	private void initView() {

		findViewById(R.id.icon_camera).setOnClickListener(this);
		lightLayout = (LinearLayout) findViewById(R.id.layout_light);
		lightIcon = (ImageView) findViewById(R.id.icon_light);
		findViewById(R.id.icon_next).setOnClickListener(this);
		findViewById(R.id.layout_exit).setOnClickListener(this);

		// 拍照状态处理，一般拍照和全景拍照
		View cemeraStateGeneralView = findViewById(R.id.camera_general);
		cemeraStateGeneralView.setOnClickListener(this);
		// Goes through onClick, so the general button is disabled and recorded as the current
		// state before any user input; takePictureState then makes the two state buttons behave as
		// one choice.
		cemeraStateGeneralView.performClick();
		findViewById(R.id.camera_full_view).setOnClickListener(this);

		mAlbumNums = (TextView) findViewById(R.id.pic_nums);
		showAlbumNums(StringUtils.isEmpty(mImagePathList) ? 0 : mImagePathList
				.size());

		mToAlbum.setOnClickListener(this);
		final View view = findViewById(R.id.icon_subline);
		mBottomView = findViewById(R.id.layout_bottom);

		mGolableView = findViewById(R.id.layout_carema_main);
		// Dismisses the grid popup on touch-down. The rectangle is only computed for the log, and
		// the return value of false leaves the event unconsumed.
		mGolableView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("may", "---------->onTouch. flag: " + event.getAction());
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					mPopMenu.dismiss();
					break;

				default:
					break;
				}
				int x = (int) event.getX();
				int y = (int) event.getY();
				int[] loc = new int[2];
				view.getLocationInWindow(loc);
				Rect rect = new Rect(loc[0], loc[1], loc[0] + view.getWidth(),
						loc[1] + view.getHeight());
				mBottomView.getHeight();
				Log.d("may", "rect: " + rect + ", x: " + x + ", y: " + y);
				return false;
			}
		});

		findViewById(R.id.icon_compass).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mobClickEvent("click_compass");
						// Cleared so that returning from the compass does not count as a home or
						// power-key pause and does not open the continue dialog.
						isHomeOrPowerKey = false;
						if (HardwareUtils.isCompassUse(mContext)) {
							startActivity(CompassActivity.class);
						} else {
							showToastLong("指南针不可用！");
						}
					}
				});

		findViewById(R.id.icon_subline).setOnClickListener(this);

		mBrightnessSeekBar = (VerticalSeekBar) findViewById(R.id.vsb_brightness);
		mBrightnessSeekBar.setOnSeekBarChangeListener(this);
		mBrightnessBarInAnim = AnimationUtils.loadAnimation(this,
				R.anim.brightness_seekbar_in);
		mBrightnessBarOutAnim = AnimationUtils.loadAnimation(this,
				R.anim.brightness_seekbar_out);
		// Fill-after keeps the bar in the end position of the slide-out until the listener sets it
		// to GONE.
		mBrightnessBarOutAnim.setFillEnabled(true);
		mBrightnessBarOutAnim.setFillAfter(true);
		mBrightnessBarOutAnim.setFillBefore(false);
		mBrightnessBarInAnim.setAnimationListener(mAnimListenerIn);
		mBrightnessBarOutAnim.setAnimationListener(mAnimListenerOut);
		// Y limit of the preview area, taken as the screen height minus the bottom bar height; for
		// example, 1920 − 300 = 1620. onTouchEvent ignores touches at or below it, and
		// focusOnTouch scales touch y by it.
		bottom = mContext.getResources().getDisplayMetrics().heightPixels
				- mContext.getResources().getDimensionPixelSize(
						R.dimen.camera_bottom_height);
	}

	/**
	 * When the slide-in ends, the bar is marked shown and enabled, and the 5-second hide timer is
	 * started.
	 */
	private Animation.AnimationListener mAnimListenerIn = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			YLog.i(this, "---mAnimListenerIn end");
			mIsBrightnessBarShow = true;
			mBrightnessSeekBar.setEnabled(true);
			animTimer();
		}

	};

	/**
	 * When the slide-out ends, the bar is hidden and disabled, so the next touch in the preview
	 * slides it back in.
	 */
	private Animation.AnimationListener mAnimListenerOut = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			YLog.i(this, "---out onAnimationEnd");
			mBrightnessSeekBar.setVisibility(View.GONE);
			mBrightnessSeekBar.setEnabled(false);
			mIsBrightnessBarShow = false;
		}

	};

	/**
	 * Runs on the main thread; it slides the bar out only if it is still marked shown.
	 */
	private Handler mAnimHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLAG_PROGRESS_MODE:
				if (mIsBrightnessBarShow) {
					mBrightnessSeekBar.clearAnimation();
					mBrightnessSeekBar.startAnimation(mBrightnessBarOutAnim);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Removing any pending message first restarts the countdown, so the bar hides 5 seconds after
	 * the last call rather than the first.
	 */
	private void animTimer() {
		mAnimHandler.removeMessages(FLAG_PROGRESS_MODE);
		mAnimHandler.sendEmptyMessageDelayed(FLAG_PROGRESS_MODE, 5000);
	}

	@SuppressWarnings("deprecation")
	public int getFrontCameraId() {
		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			int numberOfCameras;
			numberOfCameras = Camera.getNumberOfCameras();

			for (int i = 0; i < numberOfCameras; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
					return i;
			}
		}
		return -1; // No front-facing camera found
	}

	/**
	 * True only when auto, on and off are all supported, because the flash button cycles through
	 * all three. A null or empty mode list, or no open camera, gives false.
	 */
	public boolean isSupportedFlashMode() {
		if (mCamera == null || mCamera.getCamera() == null) {
			return false;
		}
		Camera.Parameters parameters = mCamera.getCamera().getParameters();
		List<String> modes = parameters.getSupportedFlashModes();
		if (modes == null || modes.size() == 0) {
			return false;
		}
		boolean autoSupported = modes.contains("auto");
		boolean onSupported = modes.contains("on");
		boolean offSupported = modes.contains("off");
		if (autoSupported && onSupported && offSupported) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isTakeingPic) {
			return false;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	int bottom;

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int y = (int) event.getRawY();
		int x = (int) event.getRawX();

		if (y < bottom) {
			lasttx = x;
			lastty = y;
			if (!mIsBrightnessBarShow) {
				YLog.i(this, "test animation in touch");
				mBrightnessSeekBar.clearAnimation();
				mBrightnessSeekBar.startAnimation(mBrightnessBarInAnim);

				mBrightnessSeekBar.setVisibility(View.VISIBLE);
			}
		}

		return super.onTouchEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mOrientationEventListener = new PhoneOrientationEventListener(this);
		mOrientationEventListener.enable();
		mBrightnessSeekBar.setVisibility(View.VISIBLE);
		mBrightnessSeekBar.setEnabled(true);
		mBrightnessSeekBar.startAnimation(mBrightnessBarInAnim);
		initSensor();
		mCamera.onResume();
		if (!iCameraCorrect) {
			int gride = SharedPrefUtil.getInstance(mContext).getCameraGuide();
			// Guide step saved by mCloseCallback; 0 means the first guide was never closed, so it
			// is shown one second after resume.
			if (gride == 0) {
				final GuidePopupWin popwin = new GuidePopupWin(this,
						mCloseCallback);
				popwin.initGuideOne();
				new Handler() {
					public void handleMessage(android.os.Message msg) {
						popwin.showPopWinCenter(ActivityCamera.this,
								R.id.layout_carema_main);
					};

				}.sendEmptyMessageDelayed(1, 1000L);
			}
			// The continue dialog appears only after a pause not caused by the compass or album,
			// and only when pictures were already taken.
			if (isPause) {
				if (isHomeOrPowerKey) {
					if (mImagePathList != null && mImagePathList.size() > 0) {
						showContinuDialog();
					}
				}
			}
			isHomeOrPowerKey = true;
			if (isPause) {
				mAlbumThumb = FileUtils.getNewestImageThumb(mContext);
				if (mAlbumThumb != null) {
					mToAlbum.setImageDrawable(mAlbumThumb);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		mOrientationEventListener.disable();
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(mSensorListener);
		}
		isPause = true;
		mCamera.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		dismissDialog();
		if (mPopMenu != null) {
			mPopMenu.recycle();
		}
		if (soundPool != null) {
			soundPool.release();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putStringArrayList(PATH_KEY, mImagePathList);
		outState.putInt("subline", mSublineIndex);
		super.onSaveInstanceState(outState);
	}

	/** 到专辑 */
	@ViewInject(R.id.icon_photo)
	ImageView mToAlbum;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_exit:
			finish();
			break;
		case R.id.icon_photo:// 打开专辑
			mobClickEvent("click_album");
			isHomeOrPowerKey = false;
			// Clears isHomeOrPowerKey so returning from the album does not open the continue
			// dialog; the result lands in onActivityResult.
			startActivityForResult(ActivityImageTool.class, IMAGETOOL_CODE);
			break;
		case R.id.icon_camera:// 拍照
			// Ignored while a capture is in progress.
			if (!isTakeingPic) {
				mobClickEvent("take_photos");
				autoFocesAndTakePic();
			}
			break;
		case R.id.icon_subline:// 网格线（指南，上中下结构）
			mobClickEvent("click_lines");
			if (!mSublineDialog.isShowing()) {
				mSublineDialog.show();
			}
			break;
		case R.id.icon_next:// 下一步操作
			mobClickEvent("click_finish");
			if (mImagePathList == null || mImagePathList.size() == 0) {
				showToast(R.string.to_next_error);
			} else {
				// A caller that passed "local_id" gets the paths back as "images_list". Otherwise
				// the paths are saved as house data, the refresh flag is raised and the house list
				// is opened.
				int localId = getIntent().getIntExtra("local_id", -1);
				if (localId != -1) {
					Intent t = new Intent();
					t.putExtra("images_list", mImagePathList);
					setResult(RESULT_OK, t);
					finish();
				} else {
					HouseUtils.saveHouseData(mImagePathList, mContext);
					YunApplication.isNeedRefresh = true;
					startActivity(ActivityMyHouseX.class);
					finish();
				}
			}
			break;
		case R.id.camera_general:// 一般拍照
			v.setEnabled(false);
			takePictureState(v, false);
			break;
		case R.id.camera_full_view:// 全景拍照
			v.setEnabled(false);
			takePictureState(v, true);
			break;
		case R.id.layout_light:// 闪光灯
			mobClickEvent("select_flash_mode");
			// Cycles auto → off → on → auto, then pushes the mode to the camera and reapplies
			// continuous focus.
			indexLight++;
			if (indexLight == 3) {
				indexLight = 0;
			}
			switch (indexLight) {
			case FLASH_MODE_OFF:
				lightIcon.setImageResource(R.drawable.ico_flash_off);
				break;
			case FLASH_MODE_ON:
				lightIcon.setImageResource(R.drawable.ico_flash_on);
				break;
			case FLASH_MODE_AUTO:
				lightIcon.setImageResource(R.drawable.ico_flash_auto);
				break;
			}
			if (mCamera != null) {
				mCamera.setFlashMode();
				focusAgain();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (mSublineIndex != 0) {
			mSublineIndex = 0;
			showSubline(getResources().getConfiguration().orientation);
		} else {
			super.onBackPressed();
		}
	}

	private void setCameraClickByTakeStatus() {
		takePicture();
	}

	/** 当前拍照状态的按钮对象 */
	private View mCameraStateBtn;

	/**
	 * Re-enables the previously chosen state button and records the new one. Since onClick
	 * disables the clicked button, exactly one state button is disabled at a time.
	 */
	private void takePictureState(View v, boolean fullView) {
		if (mCameraStateBtn != null) {
			mCameraStateBtn.setEnabled(true);
		}
		mCameraStateBtn = v;
	}

	/**
	 * Variant capture path that shows the black layer before setting parameters. On failure it
	 * hides the layer and re-enables input without restarting the preview.
	 */
	private void takePicture(Camera camera) {
		diabledButton();
		mBlackLayout.setVisibility(View.VISIBLE);
		Camera.Parameters params = reSetCameraParameters();
		try {
			mCamera.getCamera().setParameters(params);
		} catch (final RuntimeException e) {
			// A RuntimeException from setParameters is taken to mean the picture size was
			// rejected. The flag stored here makes every later reSetCameraParameters skip
			// setPictureSize, and the parameters are built again without it.
			SharedPreferences.Editor edit = SharedPrefUtil.getInstance(ActivityCamera.this)
					.getEdit();
			edit.putBoolean("camera_jump_parameters", true);
			edit.commit();
			params = reSetCameraParameters();
			mCamera.getCamera().setParameters(params);
		} catch (final Exception excp) {
			Log.d("excp", "setParameters", excp);
		}
		// Re-reads the parameters the camera accepted and adds the JPEG quality that CameraProfile
		// gives for the preferred quality level.
		params = mCamera.getCamera().getParameters();
		int jpegQuality = CameraProfile.getJpegEncodingQualityParameter(
				mCamera.mCurrentCameraId, SharedPrefUtil
						.getInstance(ActivityCamera.this).getPicQuality());
		params.setJpegQuality(jpegQuality);
		try {
			mCamera.getCamera().setParameters(params);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			mCamera.getCamera().takePicture(mShutterCallback, null, picCallback);
		} catch (RuntimeException e) {
			showToastShort("拍照失败");
			mBlackLayout.setVisibility(View.GONE);
			enabledButton();
		}
	}

	private void doTakePic() {
		// A failed takePicture hides the black layer, restarts the preview and re-enables input,
		// so the screen stays usable.
		try {
			mCamera.getCamera().takePicture(mShutterCallback, null, picCallback);
		} catch (RuntimeException e) {
			showToastShort("拍照失败");
			mBlackLayout.setVisibility(View.GONE);
			mCamera.startPreview();
			enabledButton();
		}
	}

	/**
	 * Main capture path: it blocks input, applies size, rotation, flash and JPEG quality, then
	 * fires the shutter.
	 */
	private void takePicture() {
		diabledButton();
		Camera.Parameters params = reSetCameraParameters();
		try {
			mCamera.getCamera().setParameters(params);
		} catch (final RuntimeException e) {
			// Same fallback as in the other takePicture, but the retry is wrapped, so a second
			// rejection is logged and the capture still goes ahead.
			SharedPreferences.Editor edit = SharedPrefUtil.getInstance(ActivityCamera.this)
					.getEdit();
			edit.putBoolean("camera_jump_parameters", true);
			edit.commit();
			params = reSetCameraParameters();
			try {
				mCamera.getCamera().setParameters(params);
			} catch (final RuntimeException e2) {
				Log.d("excp", "setParameters", e2);
			}
		} catch (final Exception excp) {
			Log.d("excp", "setParameters", excp);
		}
		params = mCamera.getCamera().getParameters();
		int jpegQuality = CameraProfile.getJpegEncodingQualityParameter(
				mCamera.mCurrentCameraId, SharedPrefUtil
						.getInstance(ActivityCamera.this).getPicQuality());
		params.setJpegQuality(jpegQuality);
		try {
			mCamera.getCamera().setParameters(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// MI3 devices focus first and shoot from the focus callback; other devices shoot at once.
		if (isMI3Phone) {
			autoTakePic();
		} else {
			doTakePic();
		}
	}

	private Camera.Parameters reSetCameraParameters() {
		// The skip flag is read from preferences on every call, so a failure saved during one
		// capture affects all later ones, even after restart.
		jumpSettingParameters = preferences.getBoolean(
				"camera_jump_parameters", false);
		Camera.Parameters params = mCamera.getCamera().getParameters();
		Log.d("params", params.toString());
		if (!jumpSettingParameters) {
			params.setPictureSize(curPicWidth, curPicHeight);
		}

		// Picture rotation is (90 − display rotation + 360) % 360: natural orientation gives 90,
		// 90 gives 0, 180 gives 270 and 270 gives 180.
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 90;
			break;
		case Surface.ROTATION_90:
			degrees = 0;
			break;
		case Surface.ROTATION_180:
			degrees = 270;
			break;
		case Surface.ROTATION_270:
			degrees = 180;
			break;
		}
		params.setRotation(degrees);
		// Flash mode is re-sent with every capture, so the shot uses the mode chosen on the button
		// even if earlier parameter calls failed.
		if (indexLight == FLASH_MODE_OFF) {
			params.setFlashMode("off");
		} else if (indexLight == FLASH_MODE_ON) {
			params.setFlashMode("on");
		} else if (indexLight == FLASH_MODE_AUTO) {
			params.setFlashMode("auto");
		}
		return params;
	}

	/**
	 * Last saved picture; set in onPostExecute before the handler message that reads it.
	 */
	private File pictureFile;
	private CameraLoader mCamera;
	Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
			// 按下快门瞬间会调用这里的程序
			mBlackLayout.setVisibility(View.VISIBLE);
		}
	};
	/**
	 * Capture-in-progress flag; diabledButton sets it, and enabledButton clears it after a failure
	 * or after the preview restarts.
	 */
	boolean isTakeingPic = false;

	// 完成拍照时调用，data为拍摄的照片数据
	Camera.PictureCallback picCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			YLog.i(this, "take pic over ,start to save pic !");
			// 镜头校正角度不加在这里：照片记入BitmapWithFilterAppliedDb后，FileUtils处理时
			// (getNewestImageThumb、setBrightAndCompress)再按校正角度旋转，这里再加就转了两次
			// Saving happens in the executor; the preview is restarted right after this call,
			// without waiting for the file. pBright is the current brightness filter value, passed
			// along with the data.
			SaveTakePicExecutor.getInstance().saveData(data, mOrientation,
					pBright, mContext, new SaveTakePicExecutor.SaveCallback() {
						@Override
						public void onPreExecute() {
						}

						@Override
						public void onPostExecute(File fileName) {
							YLog.i(this, "take pic over ,save pic is over !");
							pictureFile = fileName;
							if (mImagePathList == null) {
								mImagePathList = new ArrayList<String>();
							}
							mImagePathList.add(pictureFile.getAbsolutePath());
							Message msg = Message.obtain();
							handler.sendMessage(msg);
							System.gc();
						}
					});
			mCamera.startPreview();

		}

	};

	Handler errorCameraHandler = new Handler();
	/**
	 * If a capture is still flagged as running, it is cancelled: the user is told, the preview
	 * restarts and input is enabled again.
	 */
	Runnable errorRun = new Runnable() {

		@Override
		public void run() {
			if (isTakeingPic) {
				showToastShort("相机异常，正在重启");
				mBlackLayout.setVisibility(View.GONE);
				mCamera.startPreview();
				enabledButton();
			}
		}
	};

	/**
	 * Any message re-enables input after 800 ms; restartCamera and switchCamera send one once the
	 * camera is set up.
	 */
	Handler enableCameraHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			postDelayed(new Runnable() {

				@Override
				public void run() {
					enabledButton();

				}
			}, 800);
		};
	};
	Handler handler = new Handler() {
		// Runs after each save. In normal mode it refreshes the thumbnail and badge and shows the
		// third guide until the user has closed it; in correction mode it opens the rotation
		// dialog.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			YLog.mark();
			if (!iCameraCorrect) {
				if (!TextUtils.isEmpty(pictureFile.getAbsolutePath())) {
					mAlbumThumb = FileUtils.getNewestImageThumb(
							pictureFile.getAbsolutePath(), mContext);
					if (mAlbumThumb != null) {
						mToAlbum.setImageDrawable(mAlbumThumb);
					}
				}
				showAlbumNums(StringUtils.isEmpty(mImagePathList) ? 0
						: mImagePathList.size());
				int gride = SharedPrefUtil.getInstance(mContext)
						.getCameraGuide();
				// Steps below 3 mean the third guide has not been closed yet.
				if (gride < 3) {
					if (mGuideLayout != null) {
						mGuideLayout.setVisibility(View.VISIBLE);
					}
					GuidePopupWin popwin = new GuidePopupWin(
							ActivityCamera.this, mCloseCallback);
					popwin.initGuideThree();
					popwin.showPopWinThree(ActivityCamera.this,
							R.id.icon_next_text);
				}
			} else {
				setDialogType();
			}

		};

	};

	/** 位图处理 */
	BitmapWithFilterAppliedDb dbHelper;

	/**
	 * Stores the closed step so each guide is seen once. Closing step 1 chains to guide two at the
	 * grid icon, and steps 2 and 3 hide the dim background.
	 */
	public GuidePopupWin.CloseCallback mCloseCallback = new GuidePopupWin.CloseCallback() {

		@Override
		public void onClose(int step) {
			SharedPrefUtil.getInstance(mContext).setCameraGuide(step);
			switch (step) {
			case 1:
				if (mGuideLayout != null) {
					mGuideLayout.setVisibility(View.VISIBLE);
				}
				GuidePopupWin popwin = new GuidePopupWin(ActivityCamera.this,
						mCloseCallback);
				popwin.initGuideTwo();
				popwin.showPopWinTwo(ActivityCamera.this, R.id.icon_subline);
				break;
			case 2:
				if (mGuideLayout != null) {
					mGuideLayout.setVisibility(View.GONE);
				}
				break;
			case 3:
				if (mGuideLayout != null) {
					mGuideLayout.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};
	/** 引导 */
	@ViewInject(R.id.guide_bg)
	LinearLayout mGuideLayout;

	/**
	 * Replaces the GPU filter only when none is set, or when the new one is of a different class.
	 * Passing a filter of the same class, even with other settings, does nothing.
	 */
	private void switchFilterTo(final GPUImageFilter filter) {
		if (mFilter == null
				|| (filter != null && !mFilter.getClass().equals(
						filter.getClass()))) {
			mFilter = filter;
			mGPUImage.setFilter(mFilter);
		}
	}

	/**
	 * Latest accelerometer reading, in m/s² per axis.
	 */
	float curX, curY, curZ;
	/**
	 * Reading at the last accepted movement; a change of more than 10 on any axis since then
	 * counts as a move.
	 */
	float lastX = 0, lastY = 0, lastZ = 0;

	/**
	 * Reading at the last refocus; autoFocusRun compares against it.
	 */
	float focusX, focusY, focusZ;

	/**
	 * 注册重力感应：手机移动后由mSensorListener重新对焦
	 */
	private void initSensor() {
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (mAccel != null) {
			mSensorManager.registerListener(mSensorListener, mAccel,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	boolean isNeedFocus = false;

	/**
	 * Each accepted move cancels any pending refocus and schedules a new one 500 ms later, so a
	 * burst of motion gives one refocus after it settles.
	 */
	private SensorEventListener mSensorListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			curX = event.values[0];
			curY = event.values[1];
			curZ = event.values[2];
			boolean goHandler = false;
			if (Math.abs(curX - lastX) > 10) {
				YLog.i(this, "onSensorChanged x=" + curX);
				lastX = curX;
				goHandler = true;
			}
			if (Math.abs(curY - lastY) > 10) {
				YLog.i(this, "onSensorChanged y=" + curY);
				lastY = curY;
				goHandler = true;
			}
			if (Math.abs(curZ - lastZ) > 10) {
				YLog.i(this, "onSensorChanged z=" + curZ);
				lastZ = curZ;
				goHandler = true;
			}
			if (goHandler) {
				YLog.i(this, "onSensorChanged =");
				focusHandler.removeCallbacks(autoFocusRun);
				focusHandler.postDelayed(autoFocusRun, 500);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

	};

	/**
	 * Refocuses on the centre only if the device still differs by more than 10 on some axis from
	 * where it last focused. For example, focusX 0 and curX 11 gives a refocus, while curX 9 does
	 * not.
	 */
	Runnable autoFocusRun = new Runnable() {

		@Override
		public void run() {
			if (Math.abs(focusX - curX) > 10 || Math.abs(focusY - curY) > 10
					|| Math.abs(focusZ - curZ) > 10) {
				YLog.i(this, "autoFocusRun =");
				focusX = curX;
				focusY = curY;
				focusZ = curZ;
				focusOnTouch(null, true);
			}

		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (mFilterAdjuster != null) {
			int delta = (int) (progress * 0.4f) + 30;
			mFilterAdjuster.adjust(delta);
			pBright = delta;

		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the hide timer while the user drags, so the bar cannot slide away under the
		// finger.
		mAnimHandler.removeMessages(FLAG_PROGRESS_MODE);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Restarts the 5-second hide timer once the drag ends.
		mobClickEvent("change_luminance");
		animTimer();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_camera;
	}

	/**
	 * SD卡是否已挂载
	 */
	private boolean checkSDCard() {
		// Compares the storage state with MEDIA_MOUNTED; read-only mounts count as not mounted.
		String flag = Environment.getExternalStorageState();
		if (flag.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * @return 可写的sd卡路径，不可用时为null
	 */
	public static String getExternalStoragePath() {
		// 判断sd卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			if (Environment.getExternalStorageDirectory().canWrite()) {
				return Environment.getExternalStorageDirectory().getPath();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * @return 可用空间，单位MB
	 */
	public static long getAvailableStore(String filePath) {
		// 取得sdcard文件路径
		StatFs statFs = new StatFs(filePath);
		// 获取block的SIZE
		long blocSize = statFs.getBlockSize();
		// 可使用的Block的数量
		long availaBlock = statFs.getAvailableBlocks();
		// 可使用的存储空间
		long availableSpare = (availaBlock * blocSize) >> 20;
		return availableSpare;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data != null) {
			if (requestCode == SUBLINE_CODE) {
				mSublineIndex = data.getIntExtra(ActivitySubline.INTENT_DATA,
						mSublineIndex);
				showSubline(getResources().getConfiguration().orientation);
			} else {
				/* 在专辑中删除图片 */
				List<String> removePath = data
						.getStringArrayListExtra("intent_image_remove");
				boolean albumIsEmpty = data.getBooleanExtra(
						"intent_is_album_empty", false);
				Log.w("ActivityCamera", "onActivityResult--->mImagePathList: "
						+ mImagePathList);
				// Drops paths the album deleted; the badge is then recomputed from what remains.
				if (!StringUtils.isEmpty(removePath) && mImagePathList != null) {
					for (String path : removePath) {
						mImagePathList.remove(path);
					}
				}
				if (albumIsEmpty) {
					mToAlbum.setBackgroundColor(Color.BLACK);
					mToAlbum.setImageDrawable(new ColorDrawable(Color.BLACK));
				}
				showAlbumNums(StringUtils.isEmpty(mImagePathList) ? 0
						: mImagePathList.size());
			}
		}

	}

	/**
	 * Reuses the picture size saved in preferences. On first run it picks the largest supported
	 * size whose pixel count does not exceed the preferred size and saves it.
	 */
	private void initPicSize() {
		Camera.Parameters params = mCamera.getCamera().getParameters();
		Log.d("params", params.toString());
		curPicWidth = SharedPrefUtil.getInstance(this).getCameraPicWidth();
		curPicHeight = SharedPrefUtil.getInstance(this).getCameraPicHeight();
		if (curPicWidth < 1 || curPicHeight < 1) {
			List<Camera.Size> sizeList = params.getSupportedPictureSizes();
			Camera.Size size = getFloorSize(sizeList, SharedPrefUtil.getInstance(
					mContext).getCameraPicSize());
			if (size != null) {
				curPicWidth = size.width;
				curPicHeight = size.height;
				SharedPrefUtil.getInstance(this).setCameraPicWidth(curPicWidth);
				SharedPrefUtil.getInstance(this).setCameraPicHeight(
						curPicHeight);
			}

		}
		YLog.i(this, "cur pic width=" + curPicWidth + " height=" + curPicHeight);
	}

	/**
	 * Reuses the saved preview size. On first run it picks the supported size whose aspect ratio
	 * is closest to the screen's and saves it.
	 */
	private void initPreviewSize() {
		Camera.Parameters params = mCamera.getCamera().getParameters();
		Log.d("params", params.toString());
		curPreviewWidth = SharedPrefUtil.getInstance(this)
				.getCameraPreViewWidth();
		curPreviewHeight = SharedPrefUtil.getInstance(this)
				.getCameraPreViewHeight();
		params.getSupportedPreviewSizes();
		if (curPreviewWidth < 1 || curPreviewHeight < 1) {
			List<Camera.Size> sizeList = params.getSupportedPreviewSizes();
			Camera.Size size = getPreviewSize(sizeList);
			if (size != null) {
				curPreviewWidth = size.width;
				curPreviewHeight = size.height;
				SharedPrefUtil.getInstance(this).setCameraPreViewWidth(
						curPreviewWidth);
				SharedPrefUtil.getInstance(this).setCameraPreViewHeight(
						curPreviewHeight);
			}

		}

	}

	public void initPreviewWidth() {

	}

	/** 选取宽高比最接近屏幕宽高比的预览尺寸 */
	public Camera.Size getPreviewSize(List<Camera.Size> paramList) {
		if ((paramList != null) && (paramList.size() > 0)) {
			int i = 0;
			int index = 0;
			float d0 = 0;
			float tmpSize = 0;
			float size = 0;
			if (screenW > screenH) {
				size = (float) screenW / (float) screenH;
			} else {
				size = (float) screenH / (float) screenW;
			}
			for (Camera.Size s : paramList) {
				if (s.width > s.height) {
					d0 = (float) s.width / (float) s.height;
				} else {
					d0 = (float) s.height / (float) s.width;
				}
				if (Math.abs(d0 - size) < Math.abs(tmpSize - size)) {
					tmpSize = d0;
					index = i;
				}
				i++;
			}
			return paramList.get(index);
		} else {
			return null;
		}
	}

	/** 选取像素数不超过size且最接近size的尺寸 */
	private Camera.Size getFloorSize(List<Camera.Size> paramList, int size) {
		if ((paramList != null) && (paramList.size() > 0)) {
			int i = 0;
			int index = 0;
			int j = 0;
			int tmpSize = 0;
			for (Camera.Size s : paramList) {
				j = s.width * s.height;
				if (j <= size) {
					if ((Math.abs(j - size) < Math.abs(tmpSize - size))) {
						tmpSize = j;
						index = i;
					}
				}
				i++;
			}
			return paramList.get(index);
		} else {
			return null;
		}
	}

	public void showSubline(int type) {
		// Index 0 hides the overlay and detaches the drawable's callback from the view.
		if (mSublineIndex == 0) {
			mSublineView.setVisibility(View.GONE);
			BitmapDrawable bitDrawable = (BitmapDrawable) mSublineView
					.getDrawable();
			if (bitDrawable != null) {
				bitDrawable.setCallback(null);
			}
		} else {
			mSublineView.setVisibility(View.VISIBLE);
			mSublineView.setImageResource(mSubline[mSublineIndex - 1]);
			// Some overlays also show a centred hint toast when chosen.
			switch (mSublineIndex) {
			case 1: // 平行于门
			case 3: // 远
			case 4: // 中
			case 5: // 近
			case 7: // 屋顶\泳池
			case 9: // 铺面\平层\1\分层(函和复式)
			case 12: // 幼儿园
				showToastInCenter(R.string.subline_toast);
				break;

			default:
				break;
			}
		}
	}

	@ViewInject(R.id.sub_line_view)
	ImageView mSublineView;
	private View mBottomView;
	private View mGolableView;
	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
	int lasttx = 0;
	int lastty = 0;
	private GPUImageFilter mFilter;
	private GPUImage mGPUImage;
	private CameraHelper mCameraHelper;
	@ViewInject(R.id.surfaceView)
	private GLSurfaceView mCameraSurface;

	/**
	 * Redraws the overlay and realigns the camera display with the new window rotation.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		YLog.i(this, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		showSubline(newConfig.orientation);
		setCameraDisplayOrientation();
	}

	public void setCameraDisplayOrientation() {

		// Uses the same mapping as the picture rotation: natural orientation gives 90 and 270
		// gives 180. Failures are only logged.
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		YLog.i(this, "config rotation=" + rotation);
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 90;
			break;
		case Surface.ROTATION_90:
			degrees = 0;
			break;
		case Surface.ROTATION_180:
			degrees = 270;
			break;
		case Surface.ROTATION_270:
			degrees = 180;
			break;
		}
		try {
			mCamera.getCamera().setDisplayOrientation(degrees);
		} catch (Exception e) {
			YLog.i(this, "camera not supporst setDisplayOrientation"+degrees);
		}

	}

	private boolean canTouchFocus = true;
	Handler focusHandler = new Handler();

	/**
	 * Reapplies continuous focus; it is used after a flash change and before the preview restarts.
	 */
	private void focusAgain() {
		if (mCamera != null) {
			mCamera.setFocusMode();
		}
	}

	public void cancelAutoFocus() {
		mCamera.getCamera().cancelAutoFocus();
	}

	/**
	 * Cancels any running focus, then focuses in auto mode on an 80 dp square weighted 800, either
	 * around the touch point or, when isDefault is set, the centre. Touch coordinates map to the
	 * camera's −1000..1000 range: with screenW 1080, x 810 gives 500; with bottom 1620, y 405
	 * gives −500.
	 */
	protected void focusOnTouch(MotionEvent event, boolean isDefault) {
		if (mCamera.getCamera() == null) {
			return;
		} else {
			cancelAutoFocus();
			Camera.Parameters parameters = mCamera.getCamera().getParameters();
			// The mode is switched to auto before autoFocus is triggered in setCameraFocus. An
			// unsupported mode only surfaces later, when setParameters is called, and that failure
			// is swallowed.
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			int mm = 0;
			try {
				// Older platforms lack this method, and the method returns without focusing.
				mm = parameters.getMaxNumFocusAreas();
			} catch (NoSuchMethodError e) {
				YLog.i(this, "no suppost focus area");
				return;
			}

			Log.d("getMaxNumFocusAreas", mm + "");
			if (mm > 0) {
				List<Camera.Area> al = new ArrayList<Camera.Area>();
				// 默认对焦在中心
				float x1 = 0, y1 = 0;
				if (!isDefault && event != null) {
					x1 = event.getX();
					y1 = event.getY();
					x1 = x1 / screenW * (1000 * 2) - 1000;
					y1 = y1 / bottom * (1000 * 2) - 1000;
				}
				mFocusView.setFocusArea(x1, y1);
				float d1 = mContext.getResources().getDisplayMetrics().density;
				// At density 3 the half-size is 240, so a touch at (500, −500) gives the area
				// (260, −740, 740, −260).
				int size = (int) (80 * d1);
				Camera.Area a = new Camera.Area(new Rect((int) x1 - size, (int) y1 - size,
						(int) x1 + size, (int) y1 + size), 800);
				al.add(a);
				// Any Throwable from setFocusAreas is ignored, and the parameters and autofocus
				// are still applied.
				try {
					parameters.setFocusAreas(al);
				} catch (Throwable e) {
				}
			}
			try {
				mCamera.getCamera().setParameters(parameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mCamera.setCameraFocus(this.focusCallback);
		}

	}

	/** 对焦控件 */
	@ViewInject(R.id.focus_view)
	FocusView mFocusView;
	/**
	 * False while an autofocus started by setCameraFocus is running; set true again by the result
	 * or the hide runnable.
	 */
	private boolean mAutoFocus = true;
	Handler mFocusHandler = new Handler();
	/**
	 * Hides the focus marker and clears the busy state; focusCallback posts it one second after
	 * each result.
	 */
	Runnable mFocusRunnable = new Runnable() {

		@Override
		public void run() {
			mFocusView.setFoucsStatus(FocusView.STATE.GONE);
			mAutoFocus = true;
		}
	};

	Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean flag, Camera camera) {
			YLog.i(this, "onAutoFocus focus=" + flag);
			mAutoFocus = true;
			if (flag) {
				mFocusView.setFoucsStatus(FocusView.STATE.SUCCESS);
			} else {
				mFocusView.setFoucsStatus(FocusView.STATE.FAILURE);
			}
			mFocusHandler.removeCallbacks(mFocusRunnable);
			mFocusHandler.postDelayed(mFocusRunnable, 1000);
		}

	};
	private static int PIC_SIZE = 3200000;
	private static int PREVIEW_SIZE = 1500000;
	public static final boolean IS_AUTO_FOCUS = false;

	/**
	 * Holds the open camera and the steps to open, configure, restart and release it.
	 * mCurrentCameraId stays 0, so it always opens camera 0.
	 */
	private class CameraLoader {

		private int mCurrentCameraId = 0;
		private Camera mCameraInstance;

		public CameraLoader() {
		}

		/**
		 * The loader's own pause flag, separate from the activity's isPause.
		 */
		private boolean isPause = false;

		/**
		 * Opens and configures the camera; the flash button is shown only when all three flash
		 * modes are supported.
		 */
		public void onResume() {
			isPause = false;
			setUpCamera(mCurrentCameraId);
			if (isSupportedFlashMode()) {
				lightLayout.setVisibility(View.VISIBLE);
			}
		}

		public Camera getCamera() {
			return mCameraInstance;
		}

		/**
		 * 拍照完后重新开始预览
		 */
		public void startPreview() {
			if (mCameraInstance != null) {
				if (isMI3Phone) {
					mCameraInstance.cancelAutoFocus();
					mCameraInstance.stopPreview();
					restartCamera();
				} else {
					focusAgain();
					try {
						mCameraInstance.startPreview();
					} catch (Exception g) {
						YLog.i(this, g.toString());
					}
					enabledButton();
				}
			}
			mBlackLayout.setVisibility(View.GONE);
		}

		/**
		 * 触发自动对焦，不支持时改为连续对焦
		 */
		public void setCameraFocus(Camera.AutoFocusCallback autoFocus) {
			try {
				mAutoFocus = false;
				mFocusView.setVisibility(View.VISIBLE);
				YLog.i(this, "to auto foces =" + mAutoFocus);
				mFocusView.setFoucsStatus(FocusView.STATE.NORMAL);
				getCamera().autoFocus(autoFocus);
			} catch (Exception e) {
				YLog.i(this, "no support auto focus");
				mFocusView.setVisibility(View.GONE);
				if (getCamera() != null) {
					Camera.Parameters parameters = getCamera().getParameters();
					parameters
							.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					try {
						getCamera().cancelAutoFocus();
						getCamera().setParameters(parameters);
					} catch (Exception e1) {
						YLog.i(this,
								"camera is not supported focus continuous-picture  param");
						return;
					}
				}
			}
		}

		/**
		 * Picks or reloads the preview size and applies it; a rejected size is only logged.
		 */
		public void setPreviewSize() {
			initPreviewSize();
			initPreviewWidth();
			Camera.Parameters parameters = getCamera().getParameters();
			parameters.setPreviewSize(curPreviewWidth, curPreviewHeight);
			try {
				YLog.i(this, "camera preview param w=" + curPreviewWidth
						+ "h=" + curPreviewHeight);
				getCamera().setParameters(parameters);
			} catch (Exception e) {
				YLog.i(this, "camera is not supported preivew param");
			}
		}

		/**
		 * Sends the mode from indexLight to an open camera; unsupported modes are logged.
		 */
		public void setFlashMode() {
			if (getCamera() != null) {
				Camera.Parameters parameters = getCamera().getParameters();
				if (indexLight == FLASH_MODE_OFF) {
					parameters.setFlashMode("off");
				} else if (indexLight == FLASH_MODE_ON) {
					parameters.setFlashMode("on");
				} else if (indexLight == FLASH_MODE_AUTO) {
					parameters.setFlashMode("auto");
				}
				try {
					getCamera().setParameters(parameters);
				} catch (Exception e) {
					YLog.i(this, "camera is not supported Flash mode");
				}
			}
		}

		/**
		 * Releases the camera so it can be opened again in onResume.
		 */
		public void onPause() {
			isPause = true;
			releaseCamera();
		}

		/**
		 * 释放并重新打开当前相机
		 */
		public void switchCamera() {
			releaseCamera();
			setUpCamera(mCurrentCameraId);
			enableCameraHandler.sendEmptyMessage(0);
		}

		/**
		 * 设置连续对焦模式
		 */
		private void setFocusMode() {
			if (mCameraInstance != null) {
				Camera.Parameters parameters = getCamera().getParameters();

				try {
					parameters
							.setFocusMode(
									Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					mCameraInstance.setParameters(parameters);
				} catch (Exception e) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
					try {
						mCameraInstance.setParameters(parameters);
					} catch (Exception e1) {
						YLog.i(this, "camera is not supported FOCUS_MODE_INFINITY");
					}
				}
			}
		}
		/**
		 * Reconfigures the already open camera and hands it back to GPUImage. It does not reload
		 * the picture size or mirror the image, and input is re-enabled 800 ms later.
		 */
		private void restartCamera() {
			mCameraInstance.setErrorCallback(errorCallback);
			setPreviewSize();
			setFocusMode();
			setFlashMode();
			int orientation = mCameraHelper.getCameraDisplayOrientation(
					ActivityCamera.this, mCurrentCameraId);
			CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
			mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
			mGPUImage.setUpCamera(mCameraInstance, orientation, false, false);
			enableCameraHandler.sendEmptyMessage(0);
		}

		/**
		 * Order matters: initPicSize fills the size fields later read by reSetCameraParameters,
		 * and the preview, focus and flash are set before GPUImage starts drawing. Front cameras
		 * are mirrored horizontally. If the open fails, nothing is configured.
		 */
		private void setUpCamera(final int id) {
			mCameraInstance = getCameraInstance(id);
			if (mCameraInstance != null) {
				mCameraInstance.setErrorCallback(errorCallback);
				initPicSize();
				setPreviewSize();
				setFocusMode();
				setFlashMode();
				int orientation = mCameraHelper.getCameraDisplayOrientation(
						ActivityCamera.this, mCurrentCameraId);
				CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
				mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
				boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
				mGPUImage.setUpCamera(mCameraInstance, orientation,
						flipHorizontal, false);
			}
		}

		/**
		 * A safe way to get an instance of the Camera object.
		 */
		private Camera getCameraInstance(final int id) {
			// If the open fails, a dialog with only its OK button is shown; OK closes the screen.
			// Null is returned, so setUpCamera skips configuration.
			Camera c = null;
			try {
				c = mCameraHelper.openCamera(id);
			} catch (Exception e) {
				e.printStackTrace();
				FddDialog mcDialog = new FddDialog(mContext, true,
						new FddDialog.NorOnClickListener() {
							public void leftButtonClick() {
							}

							public void rightButtonClick() {
								finish();
							}

						});
				mcDialog.setContentText(R.string.camera_open_exception);
				mcDialog.setRightButtonText(R.string.ok);
				Button lBtn = (Button) mcDialog.getView().findViewById(
						R.id.leftBtn);
				if (lBtn != null) {
					lBtn.setVisibility(View.GONE);
				}
				mcDialog.show();
			}
			return c;
		}

		private void releaseCamera() {
			YLog.i(this, "releaseCamera");
			if (mCameraInstance != null) {
				// Clears the preview callback before release, then drops the reference so
				// getCamera() returns null until the next open.
				mCameraInstance.setPreviewCallback(null);
				mCameraInstance.release();
			}
			mCameraInstance = null;
		}

		Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {

			@Override
			public void onError(int error, Camera camera) {
				YLog.i(this, "carema is error !!!!!!!");
				switchCamera();
			}
		};

	}
	/**
	 * Shoots from the focus callback whatever the focus result, so an unfocused attempt still
	 * takes the picture.
	 */
	public void autoTakePic() {
		if (mCamera != null) {
			mCamera.mCameraInstance.autoFocus(new Camera.AutoFocusCallback() {
				public void onAutoFocus(boolean flag, Camera camera) {
					YLog.i(this, "#####onAutoFocus" + flag);
					doTakePic();
				}
			});
		}
	}

	public void autoFocesAndTakePic() {
		// Refuses a capture once the session list reaches MAX_IMAGE_COUNT minus the caller's
		// count. For example, with a limit of 10 and 4 pictures passed in, the seventh capture is
		// refused. A null list always allows a capture.
		if (mImagePathList != null
				&& mImagePathList.size() >= CommonConstants.MAX_IMAGE_COUNT - mHasPicCount) {
			showToast(R.string.above_max_pic);
		} else {
			takePicture();
		}
	}
}
