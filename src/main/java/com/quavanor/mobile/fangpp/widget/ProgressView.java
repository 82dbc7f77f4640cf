/*
 * Draws a circular progress ring with a centred percentage, sized to a drawable's intrinsic size.
 * init lays out the ring and text once, using screen density. setLength sets the total, and
 * setProgress turns a count into a fraction of it and redraws. onDraw paints a gray full circle, a
 * coloured arc from the top, and the zero-padded percentage.
 */
package com.quavanor.mobile.fangpp.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.quavanor.mobile.fangpp.R;

public class ProgressView extends View{
    private static final int ROUND = 360;
    private static final float START_ARC = 270;
    private static final String ZERO = "0";

    private Paint mProgressPaint;
    private Paint mUnProgressPaint;
    private Paint mTxtPaint;

    private RectF mOval;
    private Drawable mTopDrawable;
    private Rect mTxtPos;

    private long mLength = 100;
    private float mProgress = 0;
    private int mCenterX ;
    private int mCenterY ;
    private int mWidth ;
    private int mHeight ;

    private int mProgressColor;
    private int mTxtColor = Color.WHITE;
    private int mStrokeWidth;

    private StringBuilder mCache = new StringBuilder(3);

    public ProgressView(Context context) {
        super(context);
        init();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        final Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        final float density = dm.density;

        mStrokeWidth = Math.round(2.6f * density);

        // Example at density 2: the stroke is round(5.2) = 5 and the radius round(53.2) = 53, so
        // the ring's square box is 48 pixels wide.
        final int radius = Math.round(26.6f * density) ;
        final int span = radius - mStrokeWidth;

        mTopDrawable = res.getDrawable(R.drawable.ico_tryagain_press);

        mWidth = mTopDrawable.getIntrinsicWidth();
        mHeight = mTopDrawable.getIntrinsicHeight();

        // The box is centred horizontally. Its bottom works out to mHeight - mStrokeWidth / 2, so
        // the stroke's outer edge just meets the drawable's bottom.
        int left = (mWidth - span) >> 1;
        int top = mHeight - radius + mStrokeWidth / 2;
        mOval = new RectF(left,top, left + span,top + span);
        mCenterX = mWidth >> 1;
        mCenterY = (radius >> 1) + top;

        mTxtPaint = new Paint();
        Rect r = new Rect();
        mTxtPaint.setColor(Color.WHITE);
        mTxtPaint.setTextSize(14.0f);
        // Text is measured for two digits and centred on that width. y is the drawText baseline,
        // placed so the text box sits vertically centred in the ring's box.
        mTxtPaint.getTextBounds(ZERO+ZERO,0,2,r);
        int x = (mWidth - r.width()) >> 1;
        int y = ((span - r.height()) >> 1) + r.height() + top;
        mTxtPos = new Rect(x,y,x + r.width(), y + r.height());

        mUnProgressPaint = initPaint(res.getColor(R.color.gray_A3));
        mProgressColor = res.getColor(R.color.app_color_blue);
        mProgressPaint = initPaint(mProgressColor);
    }

    private Paint initPaint(int color){
        Paint p = new Paint();
        p.setStrokeWidth(mStrokeWidth);
        p.setColor(color);
        p.setAntiAlias(true);

        p.setStyle(Paint.Style.STROKE);
        return p;
    }

    public void setLength(long length){
        // Zero or negative lengths are ignored, so setProgress never divides by zero.
        if(length > 0){
            mLength = length;
        }
    }

    public void setProgress(long progress){
        mProgress = progress * 1.0f / mLength;
        // While the text colour is left at white, it switches to the progress colour once progress
        // is non-zero. Setting any other colour through setTextColor stops this switching.
        if(mTxtColor == Color.WHITE){
            if(progress == 0){
                mTxtPaint.setColor(Color.WHITE);
            }else{
                mTxtPaint.setColor(mProgressColor);
            }
        }
        invalidate();
    }

    public void setTextColor(int color){
        mTxtColor = color;
        mTxtPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the view always takes the drawable's intrinsic size.
        setMeasuredDimension(mWidth,mHeight );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画底色
        canvas.drawArc(mOval, 0, ROUND, false, mUnProgressPaint);

        //画进度
        final float arc = ROUND * mProgress;
        // 270 degrees is the top of the circle, so the arc grows clockwise from twelve o'clock; a
        // fraction of 0.25 sweeps 90 degrees.
        canvas.drawArc(mOval, START_ARC, arc, false, mProgressPaint);

        //画提示文字
        mCache.delete(0,mCache.length());
        final int progress = Math.round(mProgress * 100);
        // Example: a fraction of 0.05 becomes 5 and is shown as 05, and 1.0 is shown as 100.
        if(progress < 10){
            mCache.append(ZERO);
        }
        mCache.append(progress);
        canvas.drawText(mCache.toString(), mTxtPos.left, mTxtPos.top, mTxtPaint);
    }

}
