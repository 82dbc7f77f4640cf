/*
 * Lets the user tune contrast, brightness, saturation and sharpness of the image named by
 * INTENT_IMAGE on a GPUImageView, then hands the chosen values to ActivityImageSave. onStart
 * decodes the bitmap and builds a four-filter group through loadFilter. Only then does it attach
 * the shared seek bar listener, which feeds each slider into its FilterAdjuster, records the value
 * in a field and re-renders. Save passes the path and the four recorded values on, and
 * onActivityResult ends this screen with the saved path or shows a failure toast. Holding the
 * contrast button swaps in a plain GPUImageFilter to show the unadjusted image.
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.quavanor.mobile.annotation.ViewInject;
import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.api.camera.GPUImageFilter;
import com.quavanor.mobile.api.camera.GPUImageFilterGroup;
import com.quavanor.mobile.api.widget.GPUImageView;
import com.quavanor.mobile.api.widget.TitleBarWidget;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.util.FileUtils;
import com.quavanor.mobile.fangpp.util.GPUImageFilterTools;
import com.quavanor.mobile.fangpp.util.GPUImageFilterTools.FilterAdjuster;
import com.quavanor.mobile.fangpp.util.GPUImageFilterTools.FilterType;
import com.quavanor.mobile.fangpp.widget.SeekBarPop;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

/**
 * 色调调整
 */
public class ActivityImageHue extends YunActivity {
    /** 图片 */
    public static final String     INTENT_IMAGE   = "intent_image";
    /** 显示图片 */
    @ViewInject(value = R.id.image_view)
    private GPUImageView           mGPUImageView;
    /** 对比度拖动条 */
    @ViewInject(value = R.id.sb_contrast)
    SeekBar                        mContrastSB;
    /** 亮度拖动条 */
    @ViewInject(value = R.id.sb_brightness)
    SeekBar                        mBrightnessSB;
    /** 饱和度拖动条 */
    @ViewInject(value = R.id.sb_saturation)
    SeekBar                        mSaturationSB;
    /** 锐度拖动条 */
    @ViewInject(value = R.id.sb_sharpness)
    SeekBar                        mSharpnessSB;
    /** 亮度文字 */
    @ViewInject(value = R.id.text_brightness)
    TextView                       mBrightText;
    /** 对比度文字 */
    @ViewInject(value = R.id.text_contrast)
    TextView                       mContrastText;
    /** 饱和度文字 */
    @ViewInject(value = R.id.text_saturation)
    TextView                       mSaturationText;
    /** 锐度文字 */
    @ViewInject(value = R.id.text_sharpness)
    TextView                       mSharpnessText;
    /** bitmap */
    private Bitmap                 mBitmap;
    /** 图片来源 */
    private String                 mImagePath;
    /** 图片是否处在保存状态 */
    boolean                        isSaving       = false;
    /** 线程 */
    private Thread                 mThread;
    /** seek bar显示popupwindow视图 */
    private SeekBarPop             mSeekBarPop;
    /** seek bar拖动监听 */
    private OnSeekBarChangeListener mSeekBarListener;
    /**
     * All four values start at 50 and are applied to the filters in loadFilter. They are what the
     * save screen receives, not the raw slider positions.
     */
    int                            mBrightness    = 50;
    int                            mContrast      = 50;
    int                            mSaturation    = 50;
    int                            mSharpness     = 50;
    /** 色调调整参调滤镜 */
    private FilterAdjuster mBrightnessFilterAdjuster;
    /**
     * Each adjuster wraps one filter of the latest filterGroup; loadFilter replaces all four
     * together with the group.
     */
    private FilterAdjuster mContrastFilterAdjuster;
    private FilterAdjuster mSaturationFilterAdjuster;
    private FilterAdjuster mSharpnessFilterAdjuster;
    /** 滤镜 */
    GPUImageFilterGroup            filterGroup;
    /** 恢复到原图 */
    @ViewInject(value = R.id.btn_contrast)
    Button                         mContrastBtn;
    /** 原图 */
    GPUImageFilter                 mNoneFilter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_hue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        mImagePath = getIntent().getStringExtra(ActivityImageHue.INTENT_IMAGE);

        LinearLayout layout = (LinearLayout) findViewById(R.id.title_top);

        titleLayout.setVisibility(View.GONE);
        titleLayout = new TitleBarWidget(this);
        layout.addView(titleLayout);
        titleLayout.createTitleTextView("色调", -1);
        View leftBtn = titleLayout.createLeftBtn(R.string.cancel, null, R.color.title_btn_blue_color);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View v = titleLayout.createRightBtn(R.string.save, null, R.color.title_btn_blue_color);
        titleLayout.setTitleBackgroundColor(getResources().getColor(R.color.title_transparent_bg));

        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the path and the four recorded values are sent, not the rendered bitmap;
                // the outcome comes back through onActivityResult.
                initIntent(ActivityImageSave.class);
                putExtra("type", 2);
                putExtra("path", mImagePath);
                putExtra("brightness", mBrightness);
                putExtra("contrast", mContrast);
                putExtra("saturation", mSaturation);
                putExtra("sharpness", mSharpness);
                startActivityForResult(1);
            }
        });

        // 显示seek bar处于拖动状态时使用的弹出视图
        mSeekBarPop = new SeekBarPop(this);

        /**
         * seek bar视图拖动监听 用于功能模块的数值改变
         */
        mSeekBarListener = new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                switch (seekBar.getId()) {
                case R.id.sb_brightness:
                    // Brightness is remapped as 0.4 × progress, truncated, plus 30: progress 0
                    // gives 30, 33 gives 13.2 → 13 → 43, 50 gives 50 and 100 gives 70. The other
                    // three sliders pass progress through unchanged.
                    final float fProgress = progress * 0.4f;
                    int nProgress = (int)fProgress + 30;
                    if (mBrightnessFilterAdjuster != null) {
                        mBrightnessFilterAdjuster.adjust(nProgress);
                    }
                    // The mapped value, not the raw slider position, is what is stored, reused by
                    // loadFilter and sent to the save screen.
                    mBrightness = nProgress;

                    break;
                case R.id.sb_contrast:
                    // If an adjuster does not exist yet, only the field is updated; loadFilter
                    // later applies it.
                    if (mContrastFilterAdjuster != null) {
                        mContrastFilterAdjuster.adjust(progress);
                    }
                    mContrast = progress;
                    break;
                case R.id.sb_saturation:
                    if (mSaturationFilterAdjuster != null) {
                        mSaturationFilterAdjuster.adjust(progress);
                    }
                    mSaturation = progress;
                    break;
                case R.id.sb_sharpness:
                    if (mSharpnessFilterAdjuster != null) {
                        mSharpnessFilterAdjuster.adjust(progress);
                    }
                    mSharpness = progress;
                    break;
                }
                // Re-render after every change so the preview follows the slider while it is
                // dragged.
                mGPUImageView.requestRender();
                // 移动弹出视图跟随图标
                mSeekBarPop.move(seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The popup appears when a drag starts, follows the thumb through move in
                // onProgressChanged and is hidden on release.
                mSeekBarPop.show(seekBar);

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mSeekBarPop.hide();
            }
        };
        mContrastBtn.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // While isSaving is true, compare touches are ignored and the current filter
                // stays.
                if (isSaving) {
                    return false;
                }
                // Returning false in every case leaves the event to the button's own touch
                // handling, so its pressed state still works.
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    // Release or cancel restores the adjusted group, whose filters still hold the
                    // slider values.
                    mGPUImageView.setFilter(filterGroup);
                    mGPUImageView.requestRender();

                    break;

                case MotionEvent.ACTION_DOWN:
                    // The plain GPUImageFilter is created on the first press and reused; while the
                    // button is held it shows the image without adjustments.
                    if (mNoneFilter == null) {
                        mNoneFilter = new GPUImageFilter();
                    }
                    mGPUImageView.setFilter(mNoneFilter);
                    mGPUImageView.requestRender();
                    break;
                }
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Decoded again on every start because onStop recycles the previous bitmap.
        mBitmap = FileUtils.readBitmap(mImagePath, 2);
        mGPUImageView.setImage(mBitmap);
        // 读取
        loadFilter();
        // 进度条初始化
        mBrightnessSB.setOnSeekBarChangeListener(mSeekBarListener);
        // These listeners, like the brightness one above, are set only after loadFilter has
        // created the adjusters they drive.
        mContrastSB.setOnSeekBarChangeListener(mSeekBarListener);
        mSaturationSB.setOnSeekBarChangeListener(mSeekBarListener);
        mSharpnessSB.setOnSeekBarChangeListener(mSeekBarListener);
    }

    /**
     * 读取滤镜，并且设置默认值
     * 
     */
    private void loadFilter() {
        // The group is built from a list in contrast, brightness, saturation, sharpen order. Each
        // adjuster below is bound to its own filter object, so reordering the list does not change
        // which slider drives which filter.
        GPUImageFilter filterContrast = GPUImageFilterTools.createFilterForType(this, FilterType.CONTRAST);
        GPUImageFilter filterBright = GPUImageFilterTools.createFilterForType(this, FilterType.BRIGHTNESS);
        GPUImageFilter filterSaturation = GPUImageFilterTools.createFilterForType(this, FilterType.SATURATION);
        GPUImageFilter filterShapen = GPUImageFilterTools.createFilterForType(this, FilterType.SHARPEN);
        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
        filters.add(filterContrast);
        filters.add(filterBright);
        filters.add(filterSaturation);
        filters.add(filterShapen);
        filterGroup = new GPUImageFilterGroup(filters);

        // loadFilter runs on every onStart, so seeding from the fields restores the last chosen
        // values after the screen is stopped and started again.
        mBrightnessFilterAdjuster = new FilterAdjuster(filterBright);
        // Each adjuster takes the current value of its field, which starts at 50.
        mBrightnessFilterAdjuster.adjust(mBrightness);
        mContrastFilterAdjuster = new FilterAdjuster(filterContrast);
        mContrastFilterAdjuster.adjust(mContrast);
        mSaturationFilterAdjuster = new FilterAdjuster(filterSaturation);
        mSaturationFilterAdjuster.adjust(mSaturation);
        mSharpnessFilterAdjuster = new FilterAdjuster(filterShapen);
        mSharpnessFilterAdjuster.adjust(mSharpness);

        // The view gets the whole group and is drawn once, so the starting values show before any
        // slider moves.
        mGPUImageView.setFilter(filterGroup);
        mGPUImageView.requestRender();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The isRecycled check prevents recycling twice; mBrightness and the other fields survive,
        // so onStart can rebuild the same look.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
        if (mThread != null && mThread.getState() != Thread.State.TERMINATED) {
            mThread.interrupt();
        }
        mThread = null;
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode and resultCode are not checked; a result without an intent is ignored and
        // this screen stays open.
        if (data != null) {
            // A missing "ok" extra counts as success because the default is true.
            boolean isSuccess = data.getBooleanExtra("ok", true);
            if (!isSuccess) {
                Toast.makeText(mContext, R.string.pic_fail, Toast.LENGTH_SHORT).show();
            }
            else {
                // On success both ImageLoader caches are emptied so the edited file is not shown
                // from cache, then the original path is returned as "save_path".
                ImageLoader.getInstance().getMemoryCache().clear();
                ImageLoader.getInstance().getDiscCache().clear();
                System.gc();
                Intent intent = new Intent();
                intent.putExtra("save_path", mImagePath);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

}
