/*
 * Lets the user paint a mosaic over the shown image by touch. The first bitmap given is copied
 * into pixels, and onLayout works out where that image sits in the view and how many bitmap pixels
 * make one view pixel. Each accepted touch samples nine points around the finger. For each point
 * it fills a square of bitmap pixels with the sampled colour and records a small view-space square
 * that onDraw paints as a preview. createMosaic turns the edited array into a new bitmap, and the
 * contrast flag hides the preview so the unedited displayed image shows.
 */
package com.quavanor.mobile.fangpp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.quavanor.mobile.api.util.YLog;

import java.util.ArrayList;
import java.util.List;

public class MosaicImageView extends ImageView {
	Bitmap mBitmap;
	Point mImagePoint;
	int mBitmapW;
	int mBitmapH;
	int mViewLeft = 0;
	int mViewTop = 0;
	Rect mImageViewRect = new Rect();
	float rate;
	final int BLOCK_SIZE = 4;
	int[] pixels = null;
	Context mContext = null;

	public MosaicImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public MosaicImageView(Context context) {
		this(context, null, 0);
	}

	public MosaicImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Only the first non-null bitmap fills the buffer. Later calls change what is displayed
		// but not pixels or the size fields.
		if (bm != null && pixels == null) {
			mBitmapW = bm.getWidth();
			mBitmapH = bm.getHeight();
			pixels = new int[mBitmapW * mBitmapH];
			bm.getPixels(pixels, 0, mBitmapW, 0, 0, mBitmapW, mBitmapH);
		}
	}

	/**
	 * Parallel lists: entry i of mColor is the colour for rect i of mCoord, and both grow with
	 * every sample.
	 */
	List<Rect> mCoord = new ArrayList<Rect>();
	List<Integer> mColor = new ArrayList<Integer>();

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Touches outside the image area fall to ImageView's default handling.
		if (mImageViewRect.contains(x, y)) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				mLastX = x;
				mLastY = y;
				doMosaic(x, y);
			}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mLastX = 0;
				mLastY = 0;
				break;
			case MotionEvent.ACTION_MOVE: {
				// Moves within BLOCK_SIZE of the last sample on both axes are skipped: after (100,
				// 100), (103, 98) is ignored but (105, 100) is sampled.
				if (!isMosaicBlock(x, y)) {
					mLastX = x;
					mLastY = y;
					doMosaic(x, y);
				}
			}
				break;
			default:
				break;
			}
			ret = true;
		} else {
			ret = super.onTouchEvent(event);
		}
		return ret;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!mIsContrast) {
			Paint paint = new Paint();
			int i = 0;
			for (Rect rect : mCoord) {
				paint.setColor(mColor.get(i));
				canvas.drawRect(rect, paint);
				i++;
			}
		}
	}

	boolean mIsContrast = false;

	/**
	 * Both setContrast variants only change the flag, so the change shows at the next redraw.
	 * isContrast also posts a redraw.
	 */
	public void setContrast(boolean isContrast) {
		mIsContrast = isContrast;
	}

	public void setContrast() {
		mIsContrast = !mIsContrast;
	}

	/**
	 * The nine samples form a 3 by 3 grid spaced BLOCK_SIZE view pixels apart, centred on the
	 * touch.
	 */
	private void doMosaic(int x, int y) {
		doPreMosaic(x - BLOCK_SIZE, y - BLOCK_SIZE);
		doPreMosaic(x, y - BLOCK_SIZE);
		doPreMosaic(x + BLOCK_SIZE, y - BLOCK_SIZE);

		doPreMosaic(x, y);
		doPreMosaic(x - BLOCK_SIZE, y );
		doPreMosaic(x + BLOCK_SIZE, y);
		
		doPreMosaic(x - BLOCK_SIZE, y + BLOCK_SIZE);
		doPreMosaic(x , y + BLOCK_SIZE);
		doPreMosaic(x + BLOCK_SIZE, y + BLOCK_SIZE);
	}

	private void doPreMosaic(int x, int y) {
		// Maps the view point into bitmap pixels. With rate 2 and rect.left 40, touch
		// x 140 becomes 200.
		int viewX = (int) ((x - mImageViewRect.left) * rate);
		int viewY = (int) ((y - mImageViewRect.top) * rate);
		YLog.i(this, "x=" + x + ",y=" + y);
		YLog.i(this, "viewX=" + viewX + ",viewY=" + viewY);
		int color = getColor(viewX, viewY);
		// With rate 2 the block is 8 bitmap pixels, so the loop fills a 17 by 17 square centred on
		// the sampled pixel.
		int imageBlock = (int) (BLOCK_SIZE * rate);
		viewX -= imageBlock;
		viewY -= imageBlock;
		int size = (imageBlock << 1) + 1;
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				setColor(viewX + i, viewY + j, color);
			}
		}
		// The preview square is 9 view pixels wide, cut off at the right and bottom of the image
		// area.
		final int len = 9;
		int r = x + len;
		if (r > mImageViewRect.right) {
			r = mImageViewRect.right;
		}
		int b = y + len;
		if (b > mImageViewRect.bottom) {
			b = mImageViewRect.bottom;
		}
		Rect rect = new Rect(x, y, r, b);
		mCoord.add(rect);
		mColor.add(color);
		postInvalidate();
	}

	/**
	 * A bitmap must have been set first, since pixels stays null until then.
	 */
	public Bitmap createMosaic() {
		return Bitmap.createBitmap(pixels, mBitmapW, mBitmapH,
				Bitmap.Config.ARGB_8888);
	}

	/**
	 * Clamping moves out-of-range writes onto the nearest edge pixel instead of past the array.
	 */
	void setColor(int x, int y, int color) {
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		if (x >= mBitmapW) {
			x = mBitmapW - 1;
		}
		if (y >= mBitmapH) {
			y = mBitmapH - 1;
		}
		int index = mBitmapW * y + x;
		pixels[index] = color;
	}

	int getColor(int x, int y) {
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		if (x >= mBitmapW) {
			x = mBitmapW - 1;
		}
		if (y >= mBitmapH) {
			y = mBitmapH - 1;
		}
		int index = mBitmapW * y + x;
		return pixels[index];
	}

	int mLastX = 0;
	int mLastY = 0;

	private boolean isMosaicBlock(int x, int y) {
		return Math.abs(x - mLastX) <= BLOCK_SIZE
				&& Math.abs(y - mLastY) <= BLOCK_SIZE;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mViewLeft = left;
		mViewTop = top;
		// rate takes the larger of the two ratios so the whole image fits. A 2000 by 1500 bitmap
		// in a 1000 by 1000 view gives rate 2, an image of 1000 by 750 and rect (0, 125, 1000,
		// 875). The rect is in view-local coordinates, like the touch points.
		if (mBitmapW > 0) {
			float rateh = (float) mBitmapH / (bottom - top);
			float ratew = (float) mBitmapW / (right - left);
			rate = (ratew > rateh) ? ratew : rateh;
			int imageW = (int) (mBitmapW / rate);
			int imageH = (int) (mBitmapH / rate);

			int t = (bottom - top - imageH) >> 1;
			int l = (right - left - imageW) >> 1;
			int r = l + imageW;
			int d = t + imageH;
			mImageViewRect = new Rect(l, t, r, d);
		}
	}

	public void isContrast(boolean b) {
		mIsContrast = b;
		postInvalidate();
	}
}
