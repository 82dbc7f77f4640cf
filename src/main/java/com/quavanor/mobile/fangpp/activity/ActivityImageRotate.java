/*
 * Lets the user rotate the image whose path arrives in the intent, then writes the result back
 * over that same path. onStart decodes the file into mBitmap and shows it in the RotateImageView,
 * and the left and right buttons replace mBitmap with a copy turned by -90 or 90 degrees. The save
 * button in the custom title bar takes the view's rotated bitmap and hands it to SaveImageTask; on
 * success it returns the path under "save_path" with RESULT_OK. The isSaving flag is shared by the
 * save, rotate and compare handlers and blocks all of them while a save runs.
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
import android.widget.TextView;

import com.quavanor.mobile.annotation.ViewInject;
import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.api.util.ImageUtils;
import com.quavanor.mobile.api.widget.TitleBarWidget;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.util.FileUtils;
import com.quavanor.mobile.fangpp.util.SaveImageTask;
import com.quavanor.mobile.fangpp.widget.RotateImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片旋转Activity
 */
public class ActivityImageRotate extends YunActivity {

    /**
     * Intent extra key for the image path; that file is both read on start and overwritten on
     * save.
     */
    public static final String INTENT_IMAGE = "intent_image";// 图片路径
    @ViewInject(R.id.image_view)
    private RotateImageView mImageView;
    @ViewInject(R.id.btn_contrast)
    Button mContrastBtn;
    @ViewInject(R.id.ibtn_left_rotate)
    TextView mLeftRotateBtn;// 左旋转
    @ViewInject(R.id.ibtn_right_rotate)
    TextView mRightRotateBtn;// 右旋转
    /**
     * Bitmap currently shown; each onStart reloads it from mImagePath, replacing any rotated copy.
     */
    private Bitmap mBitmap;
    private String mImagePath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_rotate;
    }

    /**
     * 是否在保存
     */
    boolean isSaving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate because Android requires window features to be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // 获取图片路径
        mImagePath = getIntent().getStringExtra(INTENT_IMAGE);

        LinearLayout titleBottom = (LinearLayout) findViewById(R.id.title_top);
        // The inherited title bar is hidden and titleLayout is pointed at a new TitleBarWidget
        // inside title_top, so later titleLayout calls build the new bar.
        titleLayout.setVisibility(View.GONE);
        titleLayout = new TitleBarWidget(this);
        titleBottom.addView(titleLayout);
        titleLayout.createTitleTextView("旋转", -1);
        titleLayout.setTitleBackgroundColor(getResources().getColor(R.color.title_transparent_bg));
        View cancelLayout = titleLayout.createLeftBtn(R.string.cancel, null, R.color.title_btn_blue_color);
        cancelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        View okLayout = titleLayout.createRightBtn(R.string.save, null, R.color.title_btn_blue_color);
        okLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isSaving makes repeated taps a no-op until the save callback or the null-bitmap
                // branch clears it.
                if (!isSaving) {
                    isSaving = true;
                    toShowProgressMsg(mContext.getResources().getString(R.string.pic_saveing));
                    // Both image loader caches are emptied so a cached copy of the file about to
                    // be overwritten is not shown later.
                    ImageLoader.getInstance().getMemoryCache().clear();
                    ImageLoader.getInstance().getDiscCache().clear();

                    // The bitmap to save comes from the view, not from mBitmap; if it is null, the
                    // save ends at once with an error toast and isSaving reset.
                    Bitmap decBitmap = mImageView.getRotateBitmap();
                    System.gc();
                    if (decBitmap != null) {
                        // On completion the progress is closed; success returns the path and
                        // finishes, failure shows a toast, and both reset isSaving so the user can
                        // retry.
                        new SaveImageTask(decBitmap, mImagePath, new SaveImageTask.OnPictureSavedListener() {

                            @Override
                            public void onPictureSaved(boolean isOK) {
                                // 关闭progress
                                toCloseProgressMsg();

                                if (isOK) { // 表示图片保存成功
                                    Intent intent = new Intent();
                                    intent.putExtra("save_path", mImagePath);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else { // 表示图片保存失败
                                    showToastShort(R.string.pic_fail);
                                }
                                isSaving = false;
                            }
                        }).execute();
                    } else {
                        toCloseProgressMsg();
                        showToast(R.string.save_image_failed);
                        isSaving = false;
                    }

                }

            }
        });

        // 左旋按钮
        mLeftRotateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each click rotates the already rotated mBitmap, so turns add up; if loading
                // failed and mBitmap is null, the click does nothing.
                if (!isSaving && mBitmap != null) {
                    mBitmap = ImageUtils.rotateImageView(-90, mBitmap);
                    mImageView.setImageBitmap(mBitmap);
                }

            }
        });

        // 右旋按钮
        mRightRotateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isSaving && mBitmap != null) {
                    // Mirror of the left button: one left click followed by one right click gives
                    // back the starting orientation.
                    mBitmap = ImageUtils.rotateImageView(90, mBitmap);
                    mImageView.setImageBitmap(mBitmap);
                }
            }
        });

        // 设置对比
        mContrastBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!isSaving) {

                    // Comparison shows while the button is pressed and ends on release or cancel;
                    // returning false lets the button still handle the event itself.
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        mImageView.isContrast(false);
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mImageView.isContrast(true);
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading happens in onStart, so it runs again each time the activity becomes visible.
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
        // The exit is posted to the handler so it runs after onDestroy returns, and it ends the
        // whole process, not just this screen.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                System.exit(0);
            }
        });
    }

}
