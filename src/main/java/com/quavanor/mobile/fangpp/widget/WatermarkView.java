/*
 * Shows a photo and lets the user place a block of text on it, rendering the text both on screen
 * and into an editable copy of the photo. Text and style setters re-wrap the text into lines that
 * fit the image width and then call the overridden invalidate, which re-clamps the box, rebuilds
 * its rectangle and repaints the copy. The first onLayout after setImageBitmap scales the bitmap
 * to fit, centres it, creates the copy and its canvas, and centres the text. Touches inside the
 * box drag it or, if it barely moves, report a tap through OnTextClickListener, and
 * getWatermarkImage hands out the copy.
 */
package com.quavanor.mobile.fangpp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.fangpp.R;

import java.util.ArrayList;

/**
 * <p>
 * WatermarkView
 * </p>
 * <p>
 * 水印
 * </p>
 * 
 */
public class WatermarkView extends ImageView {

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A null bitmap leaves the previous mBitmap and sizes untouched. The sizes stored here are
        // what the first onLayout scales from, so a bitmap must arrive before that layout.
        if (null != bm) {
            this.mBitmap = bm;
            mBitmapW = bm.getWidth();
            mBitmapH = bm.getHeight();
        }
    }

    Context mContext;

    /**
     * <p>
     * ImageView相对父容器的左边界
     * </p>
     */
    int mViewLeft = 0;

    /**
     * <p>
     * ImageView相对父容器的上边界
     * </p>
     */
    int mViewTop = 0;

    /**
     * <p>
     * ImageView相对父容器的右边界
     * </p>
     */
    int mViewRight = 0;

    /**
     * <p>
     * ImageView相对父容器的下边界
     * </p>
     */
    int mViewBottom = 0;

    /**
     * <p>
     * 图片描点区域
     * </p>
     */
    Rect mImageViewRect = new Rect();

    /**
     * <p>
     * 文本域
     * </p>
     */
    Rect mTextAear;

    /**
     * <p>
     * 重绘位图
     * </p>
     */
    Bitmap mBitmap;

    /**
     * <p>
     * 重绘后的描点图
     * </p>
     */
    Bitmap mDescBtiamp;
    /**
     * <p>
     * 画布
     * </p>
     */
    Canvas mCanvas;

    public WatermarkView(Context context) {
        this(context, null);
    }

    public WatermarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public void setOnTextClickListener(OnTextClickListener listener) {
        mTextClickListener = listener;
    }

    OnTextClickListener mTextClickListener;

    Bitmap zoomBitmap;
    Rect leftZoomRect;// 左侧拖拉按钮矩形
    Rect rightZoomRect;// 右侧拖拉按钮矩形
    Rect leftTouchZoomRect;// 左侧拖拉按钮触摸范围矩形
    Rect rightTouchZoomRect;// 右侧拖拉按钮触摸范围矩形

    public void init() {
        zoomBitmap = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.ico_dragleftright)).getBitmap();
        if (zoomBitmap != null) {
            // zoomSize takes the width of the drag icon.
            zoomSize = zoomBitmap.getWidth();
        }
        mPaint = new Paint();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.LEFT);
        // Each of these setters re-wraps the text and calls invalidate, whose override builds
        // mTextAear, so the text area exists once the constructor returns; onDraw and onTouchEvent
        // rely on it. Before layout mImageViewRect is empty, and the wrap is redone in onLayout
        // once the image width is known.
        setTextShadow(true);
        setmTextSize(mTextSize);
        setmTextColor(mTextColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        YLog.i(this, "text_x=" + text_x + " text_y=" + text_y);
        int y = text_y;
        // text_x is the horizontal centre of the box and text_y the first baseline. x is the box's
        // left edge plus spaceV, and each line moves down one font height plus spaceV.
        int x = text_x - (mTextAear.width() >> 1) + spaceV;
        for (String str : mTextList) {
            canvas.drawText(str, x, y, mPaint);
            y += mFontH + spaceV;
        }
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        // The 6 px white frame is drawn only on screen; onTextDraw does not put it into the saved
        // image.
        canvas.drawRect(mTextAear, paint);
    }

    /**
     * 文本域
     */
    void flashTextAear() {
        edges();
        // + binds tighter than >>, so hw = (box_w + 10) / 2. A box_w of 300 gives 155, a 310 px
        // wide area centred on text_x. Its top sits one font height and one spaceV above the first
        // baseline, and its height is box_h.
        int hw = box_w + (spaceV << 1) >> 1;
        int left = text_x - hw;
        int top = text_y - mFontH - spaceV;
        mTextAear = new Rect(left, top, text_x + hw, top + box_h);
    }

    private void onTextDraw() {
        if (mCanvas != null && mCanvas != null) {
            // Repainting the scaled source first erases the text drawn by the previous call, so
            // the copy holds only the current text block.
            mCanvas.drawBitmap(mBitmap, 0, 0, null);
            mCanvas.save();
            // Text positions are in view coordinates, while the copy starts at the image's
            // top-left. With the image at top 80, a baseline at view y 500 lands at bitmap y 420.
            mCanvas.translate(-mImageViewRect.left, -mImageViewRect.top);
            int y = text_y;
            int x = text_x - (mTextAear.width() >> 1) + spaceV;
            for (String str : mTextList) {
                mCanvas.drawText(str, x, y, mPaint);
                y += mFontH + spaceV;
            }
            mCanvas.translate(mImageViewRect.left, mImageViewRect.top);
            mCanvas.restore();
        }
    }

    /**
     * 移动边际控制
     */
    public void edges() {
        // text_x is clamped to the layout bounds stored by onLayout.
        if (this.text_x < mViewLeft) {
            this.text_x = mViewLeft;
        }
        if (this.text_x > mViewRight) {
            this.text_x = mViewRight;
        }
        int tmpY = mFontH;
        int top = text_y - tmpY - spaceV;
        // Up to half the box may extend past the top or bottom bound. If the box top lies above
        // mViewTop − box_h/2, text_y is moved so the top sits exactly there; the second check
        // likewise caps the box bottom at mViewBottom + box_h/2.
        if ((top) < (mViewTop - (this.box_h >> 1))) {
            this.text_y = mViewTop - (this.box_h >> 1) + tmpY + spaceV;
        }
        if ((top + this.box_h) > (mViewBottom + (this.box_h >> 1))) {
            this.text_y = mViewBottom - (this.box_h >> 1) + tmpY + spaceV;
        }
    }

    /**
     * mText
     */
    private final String defaultText = "点击输入文字";
    private String mText = null;

    /**
     * @return the mText
     */
    public String getmText() {
        return mText;
    }

    /**
     * @param mText
     *            the mText to set
     */
    public void setmText(String mText) {
        this.mText = mText;
        // Re-wraps the new text; invalidate then rebuilds the area and repaints the saved image.
        calculateBox();
        invalidate();
    }

    /**
     * Text菜单：字体大小
     */
    private int mTextSize = 62;
    private int mTextColor = 0xff000000;
    private Paint mPaint = null;

    /** 是否加粗 */
    boolean isTextBlod;

    /** 是否阴影 */
    boolean isTextShadow;

    /**
     * @return the mTextSize
     */
    public int getmTextSize() {
        return mTextSize;
    }

    public void setTextBlod(boolean isTextBlod) {
        this.isTextBlod = isTextBlod;
        mPaint.setFakeBoldText(isTextBlod);
        // Fake bold changes the paint used for measuring, so the wrap and box are recomputed.
        calculateBox();
        invalidate();
    }

    public void setTextShadow(boolean isTextShadow) {
        this.isTextShadow = isTextShadow;
        if (isTextShadow) {
            // Shadow with a 5 px radius, offset 2 px right and down, in white.
            mPaint.setShadowLayer(5, 2, 2, Color.WHITE);
        } else {
            mPaint.clearShadowLayer();
        }
        calculateBox();
        invalidate();
    }

    /**
     * <p>
     * setmTextSize
     * </p>
     * <p>
     * mTextSize
     * </p>
     * 
     * @param mTextSize
     *            the mTextSize to set
     */
    public void setmTextSize(int mTextSize) {
        this.mTextSize = mTextSize;
        mPaint.setTextSize(mTextSize);
        // The font height is refreshed before calculateBox because box_h is built from it.
        mFontH = getFontHeight();
        calculateBox();
        invalidate();
    }

    /**
     * @return the mTextColor
     */
    public int getmTextColor() {
        return mTextColor;
    }

    /**
     * <p>
     * setmTextColor
     * </p>
     * <p>
     * mTextColor
     * </p>
     * 
     * @param mTextColor
     *            the mTextColor to set
     */
    public void setmTextColor(int mTextColor) {
        this.mTextColor = mTextColor;
        mPaint.setColor(mTextColor);
        // Color leaves the text metrics unchanged, so the wrap is kept and only a redraw is
        // requested.
        invalidate();
    }

    /**
     * <p>
     * 文本展示
     * </p>
     */
    ArrayList<String> mTextList = new ArrayList<String>();

    /**
     * 文本框
     */
    int box_w = 350;

    /**
     * Set by calculateBox: each line adds font height plus spaceV, and the box adds 2×spaceV and
     * 20 px more.
     */
    int box_h;

    /**
     * 字间距
     */
    int spaceV = 5;

    /**
     * 字体高度
     */
    int mFontH = 0;

    /**
     * 移动按钮大小
     */
    int zoomSize = 0;

    public Bitmap getWatermarkImage() {
        // Null until the first onLayout with a bitmap creates the copy; after that it holds the
        // scaled image with the current text.
        return mDescBtiamp;
    }

    int last_x;
    int last_y;

    final static int TOUCH_DIS = 5;
    boolean isFirstInit = true;
    /**
     * True from a press inside the text area until the finger moves more than TOUCH_DIS px; an UP
     * while it is still set counts as a tap.
     */
    boolean isPressed = false;

    /**
     * Horizontal centre of the text box and baseline of its first line, in view coordinates.
     */
    int text_x;
    int text_y;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Events outside the text area are ignored but still consumed, since the method always
        // returns true; a drag stops following the finger once it leaves the area.
        if (mTextAear.contains(x, y)) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    last_x = x;
                    last_y = y;
                    isPressed = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = x - last_x;
                    int dy = y - last_y;
                    // Moves of up to 5 px on both axes right after the press count as jitter. The
                    // first larger move ends tap mode, and from then on every move shifts the text
                    // by the delta.
                    if (!(isPressed && Math.abs(dx) <= TOUCH_DIS && Math.abs(dy) <= TOUCH_DIS)) {
                        isPressed = false;
                        text_x += dx;
                        text_y += dy;
                        last_x = x;
                        last_y = y;
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (isPressed && mTextClickListener != null) {
                        // mText is null here while the default prompt is shown.
                        mTextClickListener.onTextClick(mText);
                    }
                    isPressed = false;
                    break;
            }
        }
        return true;
    }

    private void calculateBox() {
        // Null or empty text is laid out as the default prompt, so the prompt is what onDraw and
        // the saved image show until text is set.
        String tmpText = ((TextUtils.isEmpty(mText)) ? defaultText : mText);
        char[] textCharArray = tmpText.toCharArray();
        int count = textCharArray.length;
        mTextList.clear();
        float strWidth = 0;
        int sIndex = 0;
        box_w = 0;
        for (int i = 0; i < count; i++) {
            // Each character is measured on its own, and the running sum stands for the line
            // width.
            float charWidth = mPaint.measureText(textCharArray, i, 1);
            // A newline ends the current line without being drawn, and it widens box_w when that
            // line is the widest so far.
            if (textCharArray[i] == '\n') {
                mTextList.add(tmpText.substring(sIndex, i));
                if (box_w < strWidth) {
                    box_w = (int) (strWidth + (spaceV << 1));
                }
                sIndex = i + 1;
                strWidth = 0;
                continue;
            }
            // A character that would overflow the image width minus 2×spaceV starts a new line,
            // and box_w becomes the full image width. If it is the last character, it is added
            // here as its own line, because the else branch does not run for it.
            if ((strWidth + charWidth) > (mImageViewRect.width() - (spaceV << 1))) {
                box_w = mImageViewRect.width();
                mTextList.add(tmpText.substring(sIndex, i));
                if (i == count - 1) {
                    mTextList.add(tmpText.substring(i));
                }
                sIndex = i;
                strWidth = charWidth;
            } else {
                strWidth += charWidth;
                if (i == count - 1) {
                    if (box_w < strWidth) {
                        box_w = (int) (strWidth + (spaceV << 1));
                    }
                    mTextList.add(tmpText.substring(sIndex));
                }
            }
        }
        // Two lines with mFontH 77 and spaceV 5 give 2×82 + 10 + 20 = 194 px.
        box_h = mTextList.size() * (mFontH + spaceV) + (spaceV << 1) + 20;
    }

    @Override
    public void invalidate() {
        // Each redraw first re-clamps and rebuilds the text area and then repaints the saved
        // image, so the copy follows every drag and style change.
        flashTextAear();
        onTextDraw();
        super.invalidate();
    }

    private int getStringWidth() {
        return (int) (mPaint.measureText(mText));
    }

    private int getFontHeight() {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // fm.top is negative, so descent − top is the full height: a top of −60 and a descent of
        // 15 give 75 + 2 = 77.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    int mBitmapH = 0;

    int mBitmapW = 0;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.mViewLeft = left;
        this.mViewTop = top;
        this.mViewRight = right;
        this.mViewBottom = bottom;
        // Runs once, on the first layout after a bitmap is set; later layouts update the bounds
        // but neither rescale the bitmap nor move the text.
        if (mBitmapW > 0 && isFirstInit) {
            isFirstInit = false;
            /** 图片不能超过拍照范围 */
            float rateh = ((float) mBitmapH) / (bottom - top);
            float ratew = ((float) mBitmapW) / (right - left);
            float rw;
            // The larger ratio wins so both sides fit. A 3000×4000 bitmap in a 1080×1600 view
            // gives ratios 2.78 and 2.5, so it is scaled by 1/2.78 to about 1080×1440; smaller
            // bitmaps are scaled up the same way.
            if (ratew > rateh) {
                rw = ratew;
            } else {
                rw = rateh;
            }

            /** 重新缩放位图尺寸 */
            Matrix m = new Matrix();
            m.postScale((1 / rw), (1 / rw));
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmapW, mBitmapH, m, true);
            mBitmapW = mBitmap.getWidth();
            mBitmapH = mBitmap.getHeight();

            // The scaled image is centred: in the example t = (1600 − 1440)/2 = 80 and l = 0, so
            // mImageViewRect is (0, 80, 1080, 1520).
            int t = ((bottom - top) - mBitmapH) >> 1;
            int l = ((right - left) - mBitmapW) >> 1;
            int r = l + mBitmapW;
            int d = t + mBitmapH;
            mImageViewRect = new Rect(l, t, r, d);

            // 描点图，可编辑的副本
            mDescBtiamp = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // onTextDraw paints the text into the mutable ARGB_8888 copy through this canvas.
            mCanvas = new Canvas(mDescBtiamp);
            // Re-wraps now that mImageViewRect has the image's real width.
            calculateBox();

            /** 文字居中 */
            text_x = (right - left) >> 1;
            text_y = (bottom - top) >> 1;
            invalidate();
        }
    }

    public interface OnTextClickListener {
        public void onTextClick(String text);
    }

}
