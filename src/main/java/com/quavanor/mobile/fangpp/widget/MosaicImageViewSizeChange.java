/*
 * Lets the user smear a mosaic onto an image with a finger, and keeps the result when the view
 * changes size. setImageBitmap records the source image. onLayout scales that image to fit the
 * view, then builds two bitmaps from it: a block-averaged mosaic copy and an editable result
 * bitmap. The touch handlers grow a path, and on finger up drawPath stamps it into the result,
 * masked to the mosaic. onDraw shows the original, the result, or the result plus a live preview
 * of the current stroke. createMosaic must come last: it frees the working bitmaps and hands back
 * the result, and after that nothing is drawn or stamped.
 */
package com.quavanor.mobile.fangpp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.quavanor.mobile.fangpp.R;

/**
 * 当View的大小会改变的时候用这个
 */
public class MosaicImageViewSizeChange extends ImageView {
    // view左边距
    int mViewLeft = 0;
    // view上边距
    int mViewTop = 0;
    // 当前图片宽高
    int mBitmapW, mBitmapH;
    // 当前的图片显示的位置
    Rect mImageViewRect = new Rect();
    // 像素块大小
    int BLOCK_SIZE = 10;
    int rush_size = 20;

    // 原始图像的像素数组
    int[] pixels = null;
    // 马赛克图像的像素数组
    int[] mosaicPixels = null;
    /**
     * Editable result bitmap, the same size as mBitmap. mCanvas draws into it, and it survives new
     * images and resizes.
     */
    Bitmap mDescBtiamp;
    Bitmap mBitmap;
    // 未缩放的原图, 以及上次布局时的view宽高
    Bitmap mSourceBitmap;
    /**
     * View size used for the last scaling. onLayout skips all rebuilding when this size is
     * unchanged and a result already exists.
     */
    int mLayoutW, mLayoutH;

    Context mContext = null;
    boolean mIsContrast = false; // 是否显示原图

    Path mPath = new Path();
    static final float TOUCH_TOLERANCE = 30;
    /**
     * Last point accepted into mPath. touch_move measures movement from here.
     */
    float mX, mY;
    float touch_x;
    float touch_y;

    /**
     * 当前被手指滑到过的位置组成的图片 要把当前滑过的位置和背后的马赛克图片做一个与操作.
     * 使马赛克呈现,Bitmap必需传参数Bitmap.Config.ARGB_8888!否则最终图片效果出不来.
     */
    Canvas mCanvas;
    Paint mPaint;
    /**
     * True between ACTION_DOWN and ACTION_UP. While true, onDraw draws the live stroke preview.
     */
    boolean isTouchDown = false;

    Bitmap mosaicRush = null;// 马赛克轻扫耙子
    /**
     * Half the brush image size, so drawing at the touch point minus these values centres the
     * image on the finger.
     */
    int rush_w, rush_h;

    float rate;
    Bitmap mMosaicBitmap;
    Point mImagePoint;

    public MosaicImageViewSizeChange(Context context) {
        this(context, null);
    }

    public MosaicImageViewSizeChange(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MosaicImageViewSizeChange(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        float scale = context.getResources().getDisplayMetrics().density;
        // Example: at density 2.0 the 10-pixel block becomes 20 pixels and the 20-pixel stroke
        // becomes 40.
        BLOCK_SIZE = (int) (BLOCK_SIZE * scale);
        rush_size = (int) (rush_size * scale);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(0xFFFF0000);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(rush_size);

        mosaicRush = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.bg_mosaic_rush)).getBitmap();
        if (mosaicRush != null) {
            rush_w = mosaicRush.getWidth() >> 1;
            rush_h = mosaicRush.getHeight() >> 1;
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm == null) return;
        mSourceBitmap = bm;
        // 已经布局过时(回到本页重新读图), 保留画好的马赛克, 尺寸变化时 onLayout 再从原图缩放
        if (mDescBtiamp != null) return;
        // mBitmapW only needs to be positive here so that onLayout goes ahead; onLayout rereads
        // the real size from mSourceBitmap.
        mBitmap = bm;
        mBitmapW = mBitmap.getWidth();
        mBitmapH = mBitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touch_x = event.getX();
        touch_y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(touch_x, touch_y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(touch_x, touch_y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }
        // Every event is consumed so the view keeps receiving the move and up events of the
        // gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // After createMosaic, mBitmap is null, so the view draws nothing.
        if (mBitmap == null) return;
        if (mIsContrast && mBitmap != null) {
            canvas.drawBitmap(mBitmap, mImageViewRect.left, mImageViewRect.top, null);
        } else if (isTouchDown) {
            if (mDescBtiamp != null) {
                canvas.drawBitmap(mDescBtiamp, mImageViewRect.left, mImageViewRect.top, null);
            }
            // 每次图片都是一个画滑动路径的图层和马赛克图层取交集得到.图一和图二取交集..得到最终的马赛克图。
            int sc = canvas.saveLayer(mImageViewRect.left, mImageViewRect.top, mImageViewRect.right,
                    mImageViewRect.bottom, null, Canvas.MATRIX_SAVE_FLAG |
                            Canvas.CLIP_SAVE_FLAG |
                            Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                            Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                            Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            // The layer is bounded by the image rectangle, so the stroke and the mosaic drawn over
            // it are clipped to the image.
            canvas.drawPath(mPath, mPaint);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)); //两个图层都位图不为空,才去交集
            if (mMosaicBitmap != null) {
                canvas.drawBitmap(mMosaicBitmap, mImageViewRect.left, mImageViewRect.top, mPaint);
            }
            mPaint.setXfermode(null);
            // Restoring composites the masked stroke over the result bitmap drawn just above, at
            // the image's offset in the view.
            canvas.restoreToCount(sc);
            if (mosaicRush != null) {
                canvas.save();
                // The brush image follows the finger and is drawn after the layer, so it is not
                // masked.
                canvas.drawBitmap(mosaicRush, touch_x - rush_w, touch_y - rush_h, null);
                canvas.restore();
            }

        } else if (mDescBtiamp != null) {
            canvas.drawBitmap(mDescBtiamp, mImageViewRect.left, mImageViewRect.top, null);
        }
    }

    /**
     * Recycles the scaled original and the mosaic and returns the result bitmap. After this,
     * onDraw and drawPath both return early.
     */
    public Bitmap createMosaic() {
        if (mBitmap != null && mBitmap.isRecycled() == false) {
            mBitmap.recycle();
        }
        mBitmap = null;
        if (mMosaicBitmap != null && mMosaicBitmap.isRecycled() == false) {
            mMosaicBitmap.recycle();
        }
        mMosaicBitmap = null;
        return mDescBtiamp;
    }

    // 布局完成时回调
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mViewLeft = left;
        mViewTop = top;
        if (mBitmapW <= 0) {
            return;
        }
        if (mDescBtiamp != null && right - left == mLayoutW && bottom - top == mLayoutH) {
            return;
        }
        mLayoutW = right - left;
        mLayoutH = bottom - top;
        // Sizes are reread from the unscaled source, so repeated resizes never rescale an already
        // scaled bitmap.
        mBitmapW = mSourceBitmap.getWidth();
        mBitmapH = mSourceBitmap.getHeight();
        float rate1 = (float) mBitmapH / (float) (bottom - top);
        float rate2 = (float) mBitmapW / (float) (right - left);
        // The larger ratio wins so the whole image fits in the view. Example: a 2000x1000 source
        // in a 1000x1000 view gives rate1 1 and rate2 2, so rate is 2 and the image becomes
        // 1000x500.
        float realSize = rate2 > rate1 ? (float) mBitmapW / (right - left) : (float) mBitmapH / (bottom - top);
        rate = realSize;

        // 缩放所有的数值
        Matrix matrix = new Matrix();
        matrix.postScale(1 / rate, 1 / rate);
        mBitmap = Bitmap.createBitmap(mSourceBitmap, 0, 0, mBitmapW, mBitmapH, matrix, true);
        mBitmapW = mBitmap.getWidth();
        mBitmapH = mBitmap.getHeight();

        // 记录相对于view的位置
        int t = (bottom - top - mBitmapH) >> 1;
        // Centres the image: in that example the top offset is (1000 - 500) >> 1 = 250 and the
        // left offset is 0.
        int l = (right - left - mBitmapW) >> 1;
        int r = l + mBitmapW;
        int d = t + mBitmapH;
        mImageViewRect = new Rect(l, t, r, d);

        // 计算original的像素数组
        pixels = new int[mBitmapW * mBitmapH];
        mBitmap.getPixels(pixels, 0, mBitmapW, 0, 0, mBitmapW, mBitmapH);
        // 根据像素块大小打马赛克
        initMosaicPixels();
        mMosaicBitmap = Bitmap.createBitmap(mosaicPixels, 0, mBitmapW, mBitmapW, mBitmapH, Bitmap.Config.ARGB_8888);
        // 会创建一个新的bitmap作画布用,不能使用mMosaicBitmap,因为需要取一个位图均为不透明的bitmap对象,存放正在画的SRC位图对象
        Bitmap oldDesc = mDescBtiamp;
        // The canvas needs a mutable ARGB_8888 bitmap to draw into, hence the fresh copy.
        mDescBtiamp = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        mCanvas = new Canvas(mDescBtiamp);
        // An earlier result is stretched to the new size, so strokes already stamped keep their
        // relative place.
        if (oldDesc != null) {
            // 保留已经画好的马赛克
            mCanvas.drawBitmap(oldDesc, null, new Rect(0, 0, mBitmapW, mBitmapH), null);
        } else {
            mCanvas.drawBitmap(mBitmap, 0, 0, null);
        }

        // 释放
        pixels = null;
        // initMosaicPixels reads pixels and fills mosaicPixels, so it only works inside onLayout
        // before these are cleared.
        mosaicPixels = null;
    }

    // 初始化马赛克像素数组(根据原始像素数组处理得到马赛克像素数组)
    void initMosaicPixels() {
        mosaicPixels = new int[pixels.length];
        // Per-block cache keyed by the index of each block's top-left pixel. A value of 0 means
        // not yet computed; a real average can never be 0 because it is always opaque.
        int[] avgColor = new int[pixels.length];
        for (int y = 0; y < mBitmapH; y++) {
            for (int x = 0; x < mBitmapW; x++) {
                // 计算当前像素属于哪个矩形块
                int dx = BLOCK_SIZE * (x / BLOCK_SIZE);
                // Rounds down to the block's top-left corner. Example: with a block size of 20, x
                // = 47 gives dx = 40.
                int dy = BLOCK_SIZE * (y / BLOCK_SIZE);
                int size = dx + dy * mBitmapW;

                // 计算当前块的平均颜色
                if (avgColor[size] == 0)
                    avgColor[size] = getAvgColor(dx, dy);
                mosaicPixels[x + y * mBitmapW] = avgColor[size];
            }
        }
    }

    // 获取点（sx，sy）所在矩形块中所有像素的平均颜色值
    int getAvgColor(int sx, int sy) {
        int r = 0, g = 0, b = 0, count = 0;
        // Pixels past the right or bottom edge are skipped, so edge blocks average fewer pixels.
        // count is never 0, because the block's corner lies inside the image.
        for (int x = sx; x < sx + BLOCK_SIZE; x++) {
            for (int y = sy; y < sy + BLOCK_SIZE; y++) {
                if (x < mBitmapW && y < mBitmapH) {
                    int size = x + y * mBitmapW;
                    r += (pixels[size] >> 16) & 0xff;
                    g += (pixels[size] >> 8) & 0xff;
                    b += pixels[size] & 0xff;
                    count++;
                }
            }
        }
        r /= count;
        g /= count;
        b /= count;
        // The result is always opaque; source alpha is ignored.
        return (0xff << 24) | ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
    }

    private void touch_start(float x, float y) {
        isTouchDown = true;
        mPath.reset(); //重置
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Moves under 30 pixels on both axes are ignored. Each accepted move curves to the
        // midpoint of the old and new points, using the old point as control, which smooths the
        // stroke.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    private void touch_up() {
        isTouchDown = false;
        // The path ends with a line to the last accepted point, not the point where the finger
        // lifted.
        mPath.lineTo(mX, mY);
        // commit the path to our offscreen
        drawPath();
        // kill this so we don't double draw
        mPath.reset();
    }

    void drawPath() {
        if (mCanvas == null || mMosaicBitmap == null) return;
        // 每次这里要取SRC位图均为不透明的,
        int sc = mCanvas.saveLayer(0, 0, mBitmapW, mBitmapH, null, Canvas.ALL_SAVE_FLAG);
        mCanvas.save();
        // The path is in view coordinates and the result bitmap in image coordinates, so the image
        // offset is subtracted.
        mCanvas.translate(-mImageViewRect.left, -mImageViewRect.top);
        mCanvas.drawPath(mPath, mPaint);
        mCanvas.translate(mImageViewRect.left, mImageViewRect.top);
        mCanvas.restore();
        // SRC_ATOP keeps the mosaic only over stroke pixels in the layer. Restoring the layer
        // merges that into the result permanently.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        mCanvas.drawBitmap(mMosaicBitmap, 0, 0, mPaint);
        mPaint.setXfermode(null);
        mCanvas.restoreToCount(sc);
    }

    /**
     * Toggles showing the unmasked original. postInvalidate lets this be called from any thread.
     */
    public void isContrast(boolean isContrast) {
        this.mIsContrast = isContrast;
        postInvalidate();
    }

}
