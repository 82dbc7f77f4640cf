/*
 * Lets the user preview preset photo filters on an image whose path comes in the "intent_image"
 * extra, then hands it to a save screen. onCreate builds one labelled, icon-topped TextView per
 * filter into a horizontal layout. A tap goes through setSelectPosition to switchFilterTo, which
 * decodes the source bitmap if needed. It either shows that bitmap unchanged (position 0) or asks
 * AsyncImageLoaderExecutor for a filtered copy, which is delivered to mCallBack. isProgressing
 * blocks new selections until a result arrives, and holding the contrast button swaps in the
 * unfiltered bitmap. Saving launches ActivityImageSave for a result, and success returns the path
 * to the caller.
 */
package com.quavanor.mobile.fangpp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavanor.mobile.annotation.ViewInject;
import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.api.widget.TitleBarWidget;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.filter.GPUImageFilterTools;
import com.quavanor.mobile.fangpp.util.AsyncImageLoaderExecutor;
import com.quavanor.mobile.fangpp.util.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class ActivityImageBeautify extends YunActivity {

    /**
     * Intent extra key holding the file path of the image to edit.
     */
    public static final String INTENT_IMAGE = "intent_image";

    /**
     * Bitmap currently shown as the result: the source itself for position 0 or the filtered copy
     * delivered to mCallBack.
     */
    Bitmap downBitmap;

    @ViewInject(value = R.id.image_view)
    private GPUImageView mImageView;
    @ViewInject(R.id.btn_contrast)
    Button mContrastBtn;
    @ViewInject(R.id.gallery)
    Gallery mGallery;
    @ViewInject(value = R.id.layout_gallery)
    LinearLayout mLayoutGallery;
    @ViewInject(value = R.id.ibtn_right_rotate)
    ImageButton mRightRotateBtn;
    @ViewInject(value = R.id.ibtn_left_rotate)
    ImageButton mLeftRotateBtn;
    private GPUImageFilter mFilter;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    /**
     * Source image decoded from mImagePath by checkSrcBitmap, re-read whenever it is null or
     * recycled.
     */
    private Bitmap mBitmap;
    @ViewInject(value = R.id.src_image_view)
    private ImageView srcImageView;

    private String mImagePath;

    boolean isProcessed = false;
    boolean isrunning = false;
    boolean isSaving = false;
    private Thread mThread;
    /**
     * Index of the last filter picked by tap; the contrast button reapplies it when no result
     * bitmap exists yet.
     */
    private int mFilterIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires requestWindowFeature before the content view is added, so it precedes
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mImagePath = getIntent().getStringExtra(INTENT_IMAGE);
        initTitleBar();
        mContrastBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the button is held the view shows the unfiltered source; on release or
                // cancel it shows the result again, or reruns the selected filter if there is
                // none.
                if (!isSaving) {
                    if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (downBitmap != null) {
                            srcImageView.setImageBitmap(downBitmap);
                        }else{
                        	setSelectPosition(mFilterIndex);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        checkSrcBitmap();
                        srcImageView.setImageBitmap(mBitmap);
                    }
                }
                // Returning false leaves the event unconsumed, so the button still gets its normal
                // press handling.
                return false;
            }
        });

        Filter mFilter = new Filter(mContext);
        // 5 dp converted to pixels, e.g. 10 px at density 2.0.
        int pad = (int) (5 * mContext.getResources().getDisplayMetrics().density);
        for (int i = 0; i < mFilter.ico_nor.length; i++) {
            TextView textView = new TextView(mContext);
            // The view id equals the filter index, which clickListener and setSelectPosition rely
            // on to map a tap to a filter.
            textView.setId(i);
            textView.setLayoutParams(new Gallery.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // textStr must hold at least as many labels as ico_nor has icons, or this index goes
            // out of bounds.
            textView.setText(mFilter.textStr[i]);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setPadding(pad, pad, pad, pad);
            // setCompoundDrawables uses the drawable's existing bounds, which the Filter
            // constructor sets to the intrinsic size.
            textView.setCompoundDrawables(null, mFilter.icoDrawable[i], null,
                    null);
            textView.setCompoundDrawablePadding(pad);
            textView.setTextSize(12);
            ColorStateList csl = mContext.getResources().getColorStateList(
                    R.color.white_to_blue);
            if (csl != null)
                textView.setTextColor(csl);
            else
                textView.setTextColor(Color.WHITE);
            textView.setOnClickListener(clickListener);
            mLayoutGallery.addView(textView);
        }
        // Starts on the original image.
        setSelectPosition(0);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            YLog.logTime(this, "onclick " + v.getId() + "=");
            // Ignores taps on the current filter and taps made while a filter result is still
            // pending.
            if (isSaving || v.getId() == mPosition || isProgressing) {
                return;
            } else {
                // Set before switching so repeated taps are dropped; cleared in switchFilterTo for
                // position 0 or in mCallBack when a result arrives.
                isProgressing = true;
                setSelectPosition(v.getId());
                mFilterIndex = v.getId();
            }

        }
    };

    /**
     * Currently selected position, written by switchFilterTo and sent to the save screen.
     */
    int mPosition = 0;
    boolean isProgressing = false;

    void setSelectPosition(int position) {
        YLog.i(this, "setSelectPosition =" + position);
        // Selects exactly the child whose index matches position and runs its filter; a position
        // outside the child range selects nothing and runs no filter.
        int len = mLayoutGallery.getChildCount();
        for (int i = 0; i < len; i++) {
            View view = mLayoutGallery.getChildAt(i);
            ((TextView) view).setSelected(position == i);
            if (position == i) {
                switchFilterTo(i);
            }
        }
        mLayoutGallery.invalidate();
    }

    public void checkSrcBitmap() {
        if (mBitmap == null || mBitmap.isRecycled()) {
            mBitmap = FileUtils.readBitmap(mImagePath, 2);
        }
        // If decoding fails, a toast is shown and the screen is closed through onBackPressed.
        if (mBitmap == null) {
            showToastShort("图片加载失败！");
            onBackPressed();
        }
    }

    /**
     * Wraps the filter job: it shows progress before the job, then hides it, shows the result (or
     * falls back to position 0 on a null bitmap) and re-enables filter taps.
     */
    AsyncImageLoaderExecutor.BitmapCallback mCallBack = new AsyncImageLoaderExecutor.BitmapCallback() {
        @Override
        public void onPreExecute() {
            toShowProgressMsg("图片处理中");
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            toCloseProgressMsg();
            if (bitmap == null) {
                setSelectPosition(0);
            } else {
                downBitmap = bitmap;
                srcImageView.setImageBitmap(downBitmap);
            }
            isProgressing = false;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts the worker thread only if one exists and has not already finished.
        if (mThread != null
                && mThread.getState() != Thread.State.TERMINATED) {
            mThread.interrupt();
        }
        recycleBitmap(mBitmap);
        recycleBitmap(downBitmap);
        mThread = null;
        // Posts System.exit(0) to a Handler on the current thread's looper, so the process ends
        // after the current message has been handled.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_beautify;
    }

    private void initTitleBar() {
        LinearLayout titlellayout = (LinearLayout) findViewById(R.id.title_top);
        // Hides the inherited title bar and builds a replacement inside R.id.title_top, which then
        // gets the transparent background set below.
        this.titleLayout.setVisibility(View.GONE);
        this.titleLayout = new TitleBarWidget(this);
        titlellayout.addView(this.titleLayout);
        this.titleLayout.createTitleTextView("美化", -1);
        View leftBtn = this.titleLayout.createLeftBtn(R.string.cancel, null, R.color.title_btn_blue_color);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityImageBeautify.this.onBackPressed();
            }
        });
        View rightBtn = this.titleLayout.createRightBtn(R.string.save, null, R.color.title_btn_blue_color);
        titleLayout.setTitleBackgroundColor(getResources().getColor(R.color.title_transparent_bg));
        rightBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //保存图片
                initIntent(ActivityImageSave.class);
                putExtra("type", 1);
                putExtra("path", mImagePath);
                putExtra("position", mPosition);
                startActivityForResult(1);
            }
        });

    }

    private void switchFilterTo(int position) {
        GPUImageFilterTools.FilterType type = null;
        this.mPosition = position;
        // Ensures mBitmap is decoded before any filter reads it.
        checkSrcBitmap();
        switch (position) {
            // Position 0 shows the source directly with no background work, so isProgressing is
            // cleared here.
            case 0:
                downBitmap = mBitmap;
                srcImageView.setImageBitmap(downBitmap);
                isProgressing = false;
                return;
            case 1:
                // Position 1 sends a null filter to createFilterImage through the else branch
                // below.
                type = null;
                break;
            case 2:
                type = GPUImageFilterTools.FilterType.IFNashville;
                break;
            case 3:
                type = GPUImageFilterTools.FilterType.IFRise;
                break;
            case 4:
                type = GPUImageFilterTools.FilterType.IFSierra;
                break;
            case 5:
                type = GPUImageFilterTools.FilterType.IFValencia;
                break;
            case 6:
                type = GPUImageFilterTools.FilterType.IFAmaro;
                break;
            case 7:
                type = GPUImageFilterTools.FilterType.IFLomofit;
                break;
            case 8:
                type = GPUImageFilterTools.FilterType.IFBrannan;
                break;
            case 9:
                type = GPUImageFilterTools.FilterType.IFHudson;
                break;
            case 10:
                type = GPUImageFilterTools.FilterType.IFLordKelvin;
                break;
        }
        // Results arrive later in mCallBack.
        if (type != null) {
            try {
                mFilter = GPUImageFilterTools.createFilterForType(mContext, type);
                AsyncImageLoaderExecutor.getInstance().createFilterImage(mBitmap, mFilter, this, mCallBack);
            } catch (Exception e) {
                showToastShort(type.name() + "filter is faitrue");
                // Falls back to position 0, the original image, which also clears isProgressing.
                setSelectPosition(0);
            }
        } else {
            AsyncImageLoaderExecutor.getInstance().createFilterImage(mBitmap, null, this, mCallBack);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only logs the pointer count; the event is dispatched as usual.
        int count = ev.getPointerCount();
        YLog.i(this, " dispatchTouchEvent pCount=" + count + " a="
                + ev.getAction());
        return super.dispatchTouchEvent(ev);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an Intent is ignored and the screen stays open.
        if (data == null) {
            return;
        }
        // A missing "ok" extra counts as success because the default is true.
        boolean isSuccess = data.getBooleanExtra("ok", true);
        if (!isSuccess) {
            Toast.makeText(mContext, R.string.pic_fail, Toast.LENGTH_SHORT).show();
        } else {
            // Both ImageLoader caches are cleared before returning, so images are loaded from
            // their source the next time they are requested.
            ImageLoader.getInstance().getMemoryCache().clear();
            ImageLoader.getInstance().getDiscCache().clear();
            System.gc();
            Intent intent = new Intent();
            intent.putExtra("save_path", mImagePath);
            // -1 is Activity.RESULT_OK; the caller reads the path from "save_path".
            setResult(-1, intent);
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pCount = event.getPointerCount();
        YLog.i(this, "pCount=" + pCount);
        // Returning true consumes any touch that no child view handled.
        return true;
    }

    /**
     * Builds the icon and label resources for the filter strip; every array is indexed by filter
     * position.
     */
    public class Filter {

        /**
         * Eleven unselected icons, one per switchFilterTo case from 0 to 10.
         */
        public final int ico_nor[] = {R.drawable.f_yuantu_nor,
                R.drawable.f_liangbai_nor, R.drawable.f_suya_nor,
                R.drawable.f_zaochen_nor, R.drawable.f_wuhou_nor,
                R.drawable.f_wenxin_nor, R.drawable.f_tianmi_nor,
                R.drawable.f_yanli_nor, R.drawable.f_fugu_nor,
                R.drawable.f_qingxin_nor, R.drawable.f_fuli_nor,};
        final int ico_pre[] = {R.drawable.f_yuantu_press,
                R.drawable.f_liangbai_press, R.drawable.f_suya_press,
                R.drawable.f_zaochen_press, R.drawable.f_wuhou_press,
                R.drawable.f_wenxin_press, R.drawable.f_tianmi_press,
                R.drawable.f_yanli_press, R.drawable.f_fugu_press,
                R.drawable.f_qingxin_press, R.drawable.f_fuli_press,};
        public TextView textTv;
        public String[] textStr;
        public StateListDrawable[] icoDrawable;

        public Filter(Context context) {

            int len = this.ico_nor.length;
            this.icoDrawable = new StateListDrawable[len];
            Resources resources = context.getResources();
            this.textStr = resources.getStringArray(R.array.filter_text);
            for (int i = 0; i < len; i++) {
                this.icoDrawable[i] = new StateListDrawable();
                // The selected state is added before the empty state set because StateListDrawable
                // uses the first matching entry, and an empty set matches every state.
                this.icoDrawable[i].addState(
                        new int[]{android.R.attr.state_selected},
                        resources.getDrawable(ico_pre[i]));
                this.icoDrawable[i].addState(new int[]{},
                        resources.getDrawable(ico_nor[i]));
                // Bounds must be set here because setCompoundDrawables does not size the drawable
                // itself.
                this.icoDrawable[i].setBounds(0, 0,
                        this.icoDrawable[i].getIntrinsicWidth(),
                        this.icoDrawable[i].getIntrinsicHeight());
            }
        }
    }


}
