/*
 * Lets the user place editable text on an image given by path in the launching intent, then writes
 * the composed image back to that same path. The image is decoded in onStart and shown in a
 * WatermarkView. Tapping the text opens an edit dialog whose result goes back into the view. The
 * two font layouts share one popup whose choices reach the view through fontListener. Saving runs
 * in a background task guarded by isSaving. On success it returns RESULT_OK with the path under
 * "save_path" and finishes.
 */
package com.quavanor.mobile.fangpp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quavanor.mobile.annotation.ViewInject;
import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.api.widget.TitleBarWidget;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.util.FileUtils;
import com.quavanor.mobile.fangpp.util.SaveImageTask;
import com.quavanor.mobile.fangpp.widget.EditDialog;
import com.quavanor.mobile.fangpp.widget.WatermarkPopupWin;
import com.quavanor.mobile.fangpp.widget.WatermarkView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ActivityImageWatermark extends YunActivity {
    /**
     * Intent extra key for the image path; the file at that path is both the source shown and the
     * destination overwritten on save.
     */
    public static final String INTENT_IMAGE = "intent_image";

    private Bitmap mBitmap;
    /**
     * 该Activity的View
     */
    @ViewInject(R.id.image_view)
    private WatermarkView mImageView;
    /**
     * Read once in onCreate; used by onStart to decode the image and by the save task as its
     * output file.
     */
    private String mImagePath;
    @ViewInject(R.id.layout_font_size)
    LinearLayout mFontSizeLayout;
    @ViewInject(R.id.layout_font_color)
    LinearLayout mFontColorLayout;
    @ViewInject(R.id.btn_contrast)
    Button mContrastBtn;
    /**
     * Single popup shared by the colour and size layouts, so at most one of those layouts is
     * marked selected while it shows.
     */
    WatermarkPopupWin mPopupWin;

    /**
     * 正在保存标志变量
     */
    boolean isSaving = false;
    /**
     * Built at the end of onCreate; the text-click listener registered earlier only reads it on a
     * later click, after this assignment has run.
     */
    EditDialog editDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate, since a window feature must be requested before any
        // content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        mImagePath = getIntent().getStringExtra(INTENT_IMAGE); //修改水印图的路径

        LinearLayout title_top = (LinearLayout) findViewById(R.id.title_top);
        // The inherited title bar is hidden and replaced by a new TitleBarWidget placed inside the
        // title_top container of this layout.
        titleLayout.setVisibility(View.GONE);
        titleLayout = new TitleBarWidget(this);
        title_top.addView(titleLayout);

        titleLayout.createTitleTextView("文字", -1);
        View leftBtn = titleLayout.createLeftBtn(R.string.cancel, null, R.color.title_btn_blue_color);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityImageWatermark.this.onBackPressed();
            }
        });
        titleLayout.setTitleBackgroundColor(getResources().getColor(R.color.title_transparent_bg));
        View rightBtn = titleLayout.createRightBtn(R.string.save, null, R.color.title_btn_blue_color);

        // fontListener is a field initialised during construction, so it is already non-null when
        // passed here.
        mPopupWin = new WatermarkPopupWin(mContext, fontListener);
        // 字体颜色
        mFontColorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A second tap on the selected layout deselects it and closes the popup. Otherwise
                // this layout becomes selected, the size layout is cleared, and any open popup is
                // dismissed before the colour popup is shown anchored to layout_watermark.
                if (mFontColorLayout.isSelected()) {
                    mFontColorLayout.setSelected(false);
                    if (mPopupWin != null) {
                        mPopupWin.dismiss();
                    }
                } else {
                    mFontColorLayout.setSelected(true);
                    mFontSizeLayout.setSelected(false);
                    if (mPopupWin.isShowing()) {
                        mPopupWin.dismiss();
                    }
                    mPopupWin.showFontColorPop(ActivityImageWatermark.this, R.id.layout_watermark);
                }
            }
        });

        // 字体大小
        mFontSizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the colour layout with the roles swapped. For example, tapping
                // size while colour is open clears colour, dismisses its popup and shows the size
                // popup.
                if (mFontSizeLayout.isSelected()) {
                    mFontSizeLayout.setSelected(false);
                    if (mPopupWin != null) {
                        mPopupWin.dismiss();
                    }
                } else {
                    mFontSizeLayout.setSelected(true);
                    mFontColorLayout.setSelected(false);
                    if (mPopupWin.isShowing()) {
                        mPopupWin.dismiss();
                    }
                    mPopupWin.showFontSizePop(ActivityImageWatermark.this, R.id.layout_watermark);
                }
            }
        });

        // 保存
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View arg0) {
                /**
                 * 防止重复点击
                 */
                if (!isSaving) {
                    // Set before any work so repeated taps are ignored; every outcome below resets
                    // it: success, failed write, or a null composed bitmap.
                    isSaving = true;
                    toShowProgressMsg(mContext.getResources().getString(R.string.pic_saveing));

                    // Both ImageLoader caches are emptied before composing, so later ImageLoader
                    // requests decode images afresh instead of reusing cached copies.
                    ImageLoader.getInstance().getMemoryCache().clear();
                    ImageLoader.getInstance().getDiscCache().clear();
                    Bitmap mDecoratedBitmap = mImageView.getWatermarkImage();
                    System.gc();
                    if (mDecoratedBitmap != null) {
                        // The task writes the composed bitmap to mImagePath; its callback closes
                        // the progress message, then either returns the path and finishes or shows
                        // a toast and stays open.
                        new SaveImageTask(mDecoratedBitmap, mImagePath, new SaveImageTask.OnPictureSavedListener() {
                            @Override
                            public void onPictureSaved(boolean isSave) {
                                toCloseProgressMsg();
                                if (isSave) {
                                    Intent intent = new Intent();
                                    intent.putExtra("save_path", mImagePath);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    showToastShort(R.string.pic_fail);
                                }
                                isSaving = false;
                            }
                        }).execute();
                    } else {
                        // A null composed bitmap skips the task entirely, so the progress message
                        // must be closed and the flag cleared here.
                        toCloseProgressMsg();
                        showToast(R.string.save_image_failed);
                        isSaving = false;
                    }
                }
            }
        });

        // 对比
        mContrastBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false in every case leaves the touch event unconsumed, so the button's
                // own handling still runs.
                if (isSaving) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                }
                return false;
            }
        });

        //文字
        mImageView.setOnTextClickListener(new WatermarkView.OnTextClickListener() {
            @Override
            public void onTextClick(String text) {
                editDialog.show(text);
            }
        });

        editDialog = new EditDialog(mContext, new EditDialog.EditCallback() {
            @Override
            public void editCallback(String text) {
                // The edited text from the dialog replaces the text drawn by the watermark view.
                mImageView.setmText(text);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so the image is decoded from the path
        // again each time; on a null result the view keeps whatever it showed before.
        mBitmap = FileUtils.getBestImageByPathWithRound(mImagePath, mContext);
        if (mBitmap != null) {
            mImageView.setImageBitmap(mBitmap);
        } else {
            showToast(R.string.load_image_failure);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The posted runnable ends the whole process on a later pass of the main message loop,
        // after onDestroy has returned.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                System.exit(0);
            }

        });
    }

    @Override
    protected int getLayoutId() {
        // Layout resource for this screen; it supplies the views bound through @ViewInject and the
        // title_top and layout_watermark ids used above.
        return R.layout.activity_image_watermark;
    }

    // 字体回调
    private WatermarkPopupWin.OnFontChangerListener fontListener = new WatermarkPopupWin.OnFontChangerListener() {
        @Override
        public void onFontChanger(WatermarkPopupWin.FLAG_DATA flag, int data) {
            // F_COLOR and F_SIZE pass data straight to the view. F_BLOD and F_SHADOW treat only 1
            // as on, so data 0 or 2 turns shadow off. Flags without a case are ignored.
            switch (flag) {
                case  F_COLOR: // 字体颜色
                {
                    mImageView.setmTextColor(data);
                }
                    break;
                case F_BLOD: // 加粗
                {
                    if (data == 1) {
                        mImageView.setTextBlod(true);
                    } else {
                        mImageView.setTextBlod(false);
                    }
                }
                break;
                case F_SIZE:
                    mImageView.setmTextSize(data);
                    break;
                case F_SHADOW: // 阴影
                {
                    if (data == 1) {
                        mImageView.setTextShadow(true);
                    } else {
                        mImageView.setTextShadow(false);
                    }
                }
                    break;
            }

        }
    };

}
