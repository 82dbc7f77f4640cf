/*
 * Holds the screen width, the screen height less the status bar and camera bottom bar, and a line
 * colour, all read from resources once at construction. onDraw adds nothing to the default View
 * drawing.
 */
package com.quavanor.mobile.fangpp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.quavanor.mobile.api.util.AndroidUtils;
import com.quavanor.mobile.fangpp.R;

public class PanoramaView extends View {

    int mWidth = 0;
    int mHeight = 0;
    int mLineColor = Color.WHITE;
    Context mContext;

    public PanoramaView(Context context) {
        this(context,null, 0);
    }
    public PanoramaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public PanoramaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init(){
        int statuesHeight = AndroidUtils.getStatusBarHeight(mContext);
        mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int bottomHeight = mContext.getResources().getDimensionPixelSize(R.dimen.camera_bottom_height);
        // Example: a 1920-pixel screen with a 60-pixel status bar and a 300-pixel bottom bar gives
        // mHeight 1560.
        mHeight = mContext.getResources().getDisplayMetrics().heightPixels - bottomHeight - statuesHeight;
        mLineColor = mContext.getResources().getColor(R.color.camera_sunline_color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
