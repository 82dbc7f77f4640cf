/*
 * Shows a bitmap fitted and centred in the view, lets the user turn it by dragging around the view
 * centre or in 90-degree steps, and keeps a crop box that is the largest upright box, with the
 * bitmap's proportions, that fits inside the turned image. setImageBitmap resets the angle and
 * requests layout. onLayout then derives the scale factor, the image rectangle, the down-scaled
 * display bitmap and the first crop box. Touch handling and the rotate buttons change the angle
 * and call calculateCrop, and onDraw paints from that shared state. getRotateBitmap applies the
 * same angle and crop to the full-size source and, on success, recycles both bitmaps it held.
 */
package com.quavanor.mobile.fangpp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.fangpp.R;

public class RotateImageView extends ImageView {
	
	private float mStartX = 0;//开始手指滑动的X坐标
	private float mStartY = 0;//开始手指滑动的Y坐标
	private float mEndX = 0;//结束手指滑动的X坐标
	private float mEndY = 0;//结束手指滑动的Y坐标
	private float mCenterX = 0;//控件的中心点
	private float mCenterY = 0;//控件的中心点
	Bitmap srcBitmap;//原始的图片
	Bitmap decBitmap;//缩放后用于显示的图片
	/**
	 * Committed rotation in degrees, changed by drags and by the 90-degree buttons. It is never
	 * wrapped, so it can pass 360 or go negative, and only the label in onDraw normalises it.
	 */
	private float degree = 0;//旋转到的角度
	private float sdegree = 0;//开始点击到中心的角度
	private float edegree = 0;//结束点击到中心的角度
	Matrix matrix = new Matrix();
	
	
	
	/**
	 * Crop Box Coord
	 * 0 - top
	 * 1 - left
	 * 2 - right
	 * 3 - down
	 */
	private int[] mStartCoord = new int[4];//图片在控件里的显示边框
	/**
	 * Crop box in view coordinates, always centred on (mCenterX, mCenterY) and rebuilt by
	 * calculateCrop. mStartCoord is the fitted image rectangle, set in onLayout.
	 */
	private int[] mCropCoord = new int[4];//裁图框的边框
	
	private final int UP = 0;
	private final int LEFT = 1;
	private final int RIGHT = 2;
	private final int DOWN = 3;
	
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * Source pixels per displayed pixel, set in onLayout. getRotateBitmap multiplies the crop size
	 * by it to get back to source size.
	 */
	private float rate = 0;
	
	//裁图框的宽高
	private int cropW = 0;
	private int cropH = 0;
	//线宽
	private int cropLW = 0;
	/**
	 * A third of the crop width and height, the spacing of the grid lines drawn inside the crop
	 * box.
	 */
	private int cropLH = 0;
	
	public static final int line_size = 2;
	
	/**
	 * 临时旋转角度，加这个角度是为了区别手移动和手抬起的状态，手抬起计算出来的这个角度为0
	 */
	float degreeRate = 0;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. While true, onDraw shows the
	 * unscaled rotated image with the dimmed crop box; otherwise the crop area is zoomed to fill
	 * the image rectangle.
	 */
	boolean isTouchMove = false;
	
	//裁框上的字体大小
	int textSize = 0;
	
	public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textSize = context.getResources().getDimensionPixelSize(R.dimen.crop_text_size);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateImageView(Context context) {
        this(context, null, 0);
    }
    
    /**
     * 该字段用来控制裁图框的显示以及对比度按钮的显示
     */
    boolean mIsContrast = false;
    
    
    @Override
	protected void onDraw(Canvas canvas) {
		Paint Paint = new Paint();
		Paint.setAntiAlias(true);
		
		// Nothing is drawn before onLayout has built the display bitmap, or after getRotateBitmap
		// has recycled and cleared it.
		if(decBitmap == null){
			return;
		}
		
		/**************************************************************
		 *  如果选择对比度，那么就不显示裁图框，并且将图片画在裁图框上边
		 *********************************************************/
		if(mIsContrast) {
			
			YLog.i(RotateImageView.this, decBitmap.getWidth()+"dfdffdfd"+decBitmap.getHeight());
			canvas.save();
		    // 设置绘图区域
			canvas.clipRect(mStartCoord[LEFT], mStartCoord[UP], mStartCoord[RIGHT], mStartCoord[DOWN]);
		    canvas.translate(mStartCoord[LEFT],mStartCoord[UP]);
		    canvas.drawBitmap(decBitmap, 0, 0, Paint);
		    
		    // 恢复画布大小
		    canvas.translate(-mStartCoord[LEFT], -mStartCoord[UP]);
	        canvas.restore();
			
		} else {
			
			// Rebuilt every frame so rotations never pile up. The angle is the committed degree
			// plus the live drag delta, pivoting on the display bitmap's centre.
			matrix = new Matrix();
			// 根据原图的中心位置旋转
			matrix.preRotate((degree + degreeRate), decBitmap.getWidth() >> 1,
					decBitmap.getHeight() >> 1);
			
			//手指按下时显示裁图框
			if(isTouchMove)
			{
		        canvas.save();
			    // 设置绘图区域
		        canvas.clipRect(mStartCoord[LEFT], mStartCoord[UP], mStartCoord[RIGHT], mStartCoord[DOWN]);
			    // Shifts the origin so the bitmap's (0,0) lands on the image rectangle's top-left
			    // corner.
			    canvas.translate(mStartCoord[LEFT],mStartCoord[UP]);
			    
			    canvas.drawBitmap(decBitmap, matrix, Paint);
			    
			    // 恢复画布大小
			    canvas.translate(-mStartCoord[LEFT], -mStartCoord[UP]);
		        canvas.restore();
			    
		        // Second pass: inside the image rectangle, everything except the crop box is
		        // covered with semi-transparent black.
		        canvas.save();
			    // 设置绘图区域
		        canvas.clipRect(mStartCoord[LEFT], mStartCoord[UP], mStartCoord[RIGHT], mStartCoord[DOWN]);
			    // 遮罩一部分
			    canvas.clipRect(mCropCoord[LEFT], mCropCoord[UP], 
			    		mCropCoord[RIGHT], mCropCoord[DOWN], Region.Op.DIFFERENCE);
			    // 也可以理解成，先覆盖所有，然后减去一小块
			    canvas.clipRect(mStartCoord[LEFT], mStartCoord[UP], mStartCoord[RIGHT], mStartCoord[DOWN]);
	        	canvas.drawColor(0x80000000);
	        	// 恢复
		        canvas.restore();
		        
		        Paint.setColor(Color.WHITE);
		        Paint.setStyle(Style.STROKE);
		        Paint.setStrokeWidth(2f);
		        canvas.drawRect(mCropCoord[LEFT],mCropCoord[UP], mCropCoord[RIGHT],mCropCoord[DOWN], Paint);
		        
		        
		        // The two vertical lines sit at one and two thirds of the crop width; the two
		        // horizontal ones below sit at one and two thirds of its height.
		        int sx = mCropCoord[LEFT] + cropLW;
		        int sy = mCropCoord[UP];
		        int ex = mCropCoord[LEFT] + cropLW;
		        int ey = mCropCoord[DOWN];
		        
		        canvas.drawLine(sx,
		        		sy, ex,
		        		ey, Paint);
				sx = mCropCoord[LEFT] + (cropLW << 1);
		        sy = mCropCoord[UP];
		        ex = mCropCoord[LEFT] + (cropLW << 1);
		        ey = mCropCoord[DOWN];
		        canvas.drawLine(sx,
		        		sy, ex,
		        		ey, Paint);
		        
		        sx = mCropCoord[LEFT];
		        sy = mCropCoord[UP] + cropLH;
		        ex = mCropCoord[RIGHT];
		        ey = mCropCoord[UP] + cropLH;
		        
		        canvas.drawLine(sx,
		        		sy, ex,
		        		ey, Paint);
				sx = mCropCoord[LEFT];
		        sy = mCropCoord[UP] + (cropLH << 1) ;
		        ex = mCropCoord[RIGHT];
		        ey = mCropCoord[UP] + (cropLH << 1);
		        canvas.drawLine(sx,
		        		sy, ex,
		        		ey, Paint);
		        
		        /**
		         * 开始画文字
		         */
		        Paint.setTextAlign(Align.CENTER);
		        Paint.setStrokeWidth(0f);
		        Paint.setTextSize(textSize);
		        Paint.setColor(Color.WHITE);
		        
		        // Label angle folded into 0..359: -90 % 360 is -90, and adding 360 gives 270.
		        int d = (int) ((degree + degreeRate) % 360);
	        	if(d < 0) d += 360;
		        canvas.drawText(d + " ° ", (mCropCoord[RIGHT] + mCropCoord[LEFT] ) >> 1, (mCropCoord[DOWN] + mCropCoord[UP] ) >> 1, Paint);
		        
		        
			} else {
				canvas.save();
				// Zoom factor that makes the crop box fill the image rectangle's width. For
				// example, a 1000-pixel rectangle and a 500-pixel crop box give 2; postScale
				// applies it after the rotation, about the bitmap centre.
				float rateCrop = (float)(mStartCoord[RIGHT] - mStartCoord[LEFT]) / (mCropCoord[RIGHT] - mCropCoord[LEFT]);
				// 设置绘图区域
		        canvas.clipRect(mStartCoord[LEFT], mStartCoord[UP], mStartCoord[RIGHT], mStartCoord[DOWN]);
			    canvas.translate(mStartCoord[LEFT],mStartCoord[UP]);
			    matrix.postScale(rateCrop, rateCrop, decBitmap.getWidth() >> 1,
					decBitmap.getHeight() >> 1);
			    canvas.drawBitmap(decBitmap, matrix, Paint);
			    
			    // 恢复画布大小
			    canvas.translate(-mStartCoord[LEFT], -mStartCoord[UP]);
		        
		        canvas.restore();
		        
			}
			
		}
		
		
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// A new image starts unrotated. bm must not be null, because its size is read right away.
		degreeRate = 0;
		degree = 0;
		matrix = new Matrix();
		srcBitmap = bm;
		// The source size is cached for onLayout and getRotateBitmap. The display bitmap and crop
		// box are built in onLayout after the layout request, not here.
		mWidth = srcBitmap.getWidth();
		mHeight = srcBitmap.getHeight();
		
		//重新布局，在onLayout中重新计算显示区域
		requestLayout();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The raw action is not masked, so secondary-pointer events match no case but still
		// trigger a redraw.
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:// 按下
			isTouchMove = true;
			mStartX = event.getX();
			mStartY = event.getY();
			degreeRate = 0;
			break;
		case MotionEvent.ACTION_MOVE:// 移动
			mEndX = event.getX();
			mEndY = event.getY();
			// The start point stays fixed for the whole gesture, so degreeRate is the total turn
			// since ACTION_DOWN, not a per-move step.
			sdegree = getDegree(mStartX, mStartY,mCenterX, mCenterY);
			edegree = getDegree(mEndX, mEndY,mCenterX, mCenterY);
			degreeRate = edegree - sdegree;
			// The null check covers touches that arrive before onLayout has built the display
			// bitmap.
			if(decBitmap != null) calculateCrop(degree + degreeRate);
			break;
		case MotionEvent.ACTION_UP:// 抬起
		case MotionEvent.ACTION_CANCEL:// 事件被拦截了
			isTouchMove = false;
			// The drag delta is folded into the committed angle and cleared, so the sum onDraw
			// uses is unchanged by the release.
			degree += degreeRate;
			degreeRate = 0;
			break;
		}
		// Returning true from ACTION_DOWN is what keeps the gesture's MOVE and UP events coming to
		// this view.
		invalidate();
		// 这里要返回ture
		return true;
	}

	/**
	 * Takes a ray from the centre along the box diagonal and finds where it meets the rotated
	 * bitmap's short edge, at dShort / sin(deg + duijiao). Dividing that by the half-diagonal
	 * gives the shrink factor. For a 200x200 bitmap at 45 degrees: 100 / sin(90) = 100, and 100 /
	 * 141.4 gives 0.707, a 141x141 box.
	 */
	private void calculateCrop(float tDegree){
		
		int decW = decBitmap.getWidth();
		int decH = decBitmap.getHeight();
		
		//先计算出以宽度为长边还是高度为边
		boolean isWidthLong = false;
		if(decW > decH) isWidthLong = true; 
		double dLong = isWidthLong ? (decW >> 1) : (decH >> 1);
		//短边
		double dShort = isWidthLong ? (decH >> 1) : (decW >> 1);
		// Only the angle within a quarter turn affects the size, so every 90-degree step gives deg
		// 0.
		float deg = Math.abs(tDegree)% 90;
		double diagonal = Math.sqrt(Math.pow(decW, 2)+Math.pow(decH, 2)) / 2;
		//原图的对角线和长边所在的夹角
		double duijiao = Math.toDegrees(Math.atan(dShort/dLong));
		double dd = Math.abs(tDegree)% 180;
		// Between 90 and 180 degrees (mod 180) the long and short sides swap on screen, so the
		// complementary angle is used. For example, a 400x200 bitmap at 90 degrees gives duijiao
		// 63.43; 100 / sin(63.43) = 111.8, divided by 223.6 is a rate of 0.5, a 200x100 box.
		if(dd >= 90 && dd < 180) duijiao = 90 - duijiao;
		
		//过中心的线求与最大外框的线长
		double cropDiagonal = dShort / Math.sin(Math.toRadians(deg+duijiao));
		//最大外框切图框的比例关系
		double rate = cropDiagonal / diagonal;
		//不大于控件宽度
		cropW = (int) (decW * rate);
		cropH = (int) (decH * rate);

		cropLW = cropW / 3;
		cropLH = cropH / 3;

		int tw = (cropW >> 1);
		int th = (cropH >> 1);
		// Centred on the view centre, which matches the image rectangle's centre up to rounding.
		mCropCoord[LEFT] = (int) (mCenterX - tw);
		mCropCoord[RIGHT] = (int) (mCenterX + tw);
		mCropCoord[UP] = (int) (mCenterY - th);
		mCropCoord[DOWN] = (int) (mCenterY + th);
		
	}
	
	/**
	 * 获取滑动的角度
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return
	 */
	public float getDegree(float x1, float y1, float x2, float y2) {
		// 计算出角度，这里的角度是是弧度类型
		// 由于我们想要的不是弧形数据，而是角度数据，所以需要转化为角度
		double radian = 0.0;
		// Bit 0 marks a point left of (x2, y2), and bit 1 a point below it, since screen y grows
		// downward.
		int state = 0;
		if (x1 < x2)
			state = state | (01);
		if (y1 > y2)
			state = state | (01 << 1);
		// atan of the slope gives -90..90. A point straight above or below gives an infinite slope
		// and so ±90.
		radian = (Math.atan((y1 - y2) / (x1 - x2)));
		float degree = (float) Math.toDegrees(radian);
		// Points left of centre are moved into the other half-turn by subtracting 180. A point
		// directly left gives 0 - 180 = -180, while one directly right gives 0.
		if ((state & 01) == 01) {
			degree -= 180;
			if ((state & 0x10) == 0x10) {
				degree -= 180;
			}
		}
		return degree;
	}
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
    		int bottom) {
    	super.onLayout(changed, left, top, right, bottom);

    	//中心点确定
    	mCenterX = (right - left)>>1;
		mCenterY = (bottom - top)>>1;
    	
    	if(srcBitmap != null) {
	    	float ratew = 0;
	    	float rateh = 0;
	    	
	    	//由于加了rate后，onlayout可能调用多次，所以改函数里动态变化的数据不能增加
	    	rateh = (float)mHeight / (bottom - top);
	    	ratew = (float)mWidth / (right - left);

	    	if(ratew > rateh) rateh = ratew;
	    	rate = rateh;
	    	int imageW = (int) (mWidth / rate);
	    	int imageH = (int) (mHeight / rate);
	   
	    	// 图片在控件中居中显示
	    	mStartCoord[UP] = (bottom - top - imageH) >> 1;
	    	mStartCoord[LEFT] = (right - left - imageW) >> 1;
	    	mStartCoord[RIGHT] = mStartCoord[LEFT] + imageW;
	    	mStartCoord[DOWN] = mStartCoord[UP] + imageH;

	    	// 按显示比例缩放原图
	    	Matrix m = new Matrix();
	    	m.postScale(1 / rate, 1 / rate);
	    	// The display bitmap is rebuilt on every layout pass from the full-size source, so
	    	// repeated layouts do not compound the scaling.
	    	decBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, mWidth, mHeight, m, true);	
			
			//先计算裁图的位置
			calculateCrop(degree + degreeRate);
	    	
	    	YLog.i(this, mStartCoord[LEFT]+","+mStartCoord[UP]);
    	}
    	YLog.i(this, mStartCoord[LEFT]+","+mStartCoord[UP]);
    }
    
    /**
     * 點擊按鈕向左旋轉90度
     */
	public void setLeftRotate() {
		if(decBitmap == null) return;
		degreeRate = 0;
		// A button step clears any drag delta and moves the committed angle by exactly a quarter
		// turn. postInvalidate lets this be called off the UI thread.
		degree -= 90;
		matrix = new Matrix();
		// 根据原图的中心位置旋转
		matrix.preRotate(degree, decBitmap.getWidth() >> 1, decBitmap.getHeight() >> 1);
		calculateCrop(degree);
		postInvalidate();
	}
    
    /**
     * 點擊按鈕向右旋轉90度
     */
	public void setRightRotate() {
		if(decBitmap == null) return;
		degreeRate = 0;
		degree += 90;
		matrix = new Matrix();
		// 根据原图的中心位置旋转
		matrix.preRotate(degree, decBitmap.getWidth() >> 1, decBitmap.getHeight() >> 1);
		calculateCrop(degree);
		postInvalidate();
	}

	/**
	 * 获取旋转后的Bitmap
	 * @return
	 */
	public Bitmap getRotateBitmap() {
		Bitmap returnBitmap;
		// Any multiple of 360, including negatives, returns the source bitmap itself, with nothing
		// copied or recycled.
		if(degree % 360 == 0) {
			returnBitmap = srcBitmap;
		} else {
			//旋转框内所有和裁图后的矩形的偏移量
			Matrix m = new Matrix();
			// 根据原图的中心位置旋转，因为是点击的按钮，所以这个地方只把原点移动到原图的中心位置就可以了
			m.preRotate(degree, mWidth >> 1, mHeight >> 1);
			
			Bitmap rotateBitmap = null;
			try {
				rotateBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, mWidth, mHeight, m, true);
				//裁切框在原图中的高度和宽度
				int w1 = (int) (cropW * rate);
				int h1 = (int) (cropH * rate);
				//在比例后的裁图框上下左右离中心点的比例
				int top1 = (rotateBitmap.getHeight()-h1)>>1;
				int left1 = (rotateBitmap.getWidth()-w1)>>1;
				
				// Clamped so the source rectangle starts inside the rotated bitmap and is no
				// larger than the original image.
				if(top1 < 0) top1 = 0;
				if(left1 < 0) left1 = 0;
				if(w1 > mWidth) w1 = mWidth;
				if(h1 > mHeight) h1 = mHeight;
				Canvas canvas = new Canvas();
			    returnBitmap = Bitmap.createBitmap(w1,h1, Bitmap.Config.ARGB_8888);
				canvas.setBitmap(returnBitmap);
				// 源图片的区域大小
				Rect srcR = new Rect(left1,top1,(left1
						+ w1), (top1 + h1));
				//经比例重新换算到控件高宽后需要显示的大小
				//注意带F的Rect和不带F的Rect
				RectF dstR = new RectF(0, 0, w1, h1);
				// Source and destination rectangles have the same size, so the crop is copied 1:1.
				canvas.drawBitmap(rotateBitmap, srcR, dstR, null);
				// After this the view holds no bitmaps, and onDraw draws nothing until
				// setImageBitmap is called again.
				rotateBitmap.recycle();
				/**
				 *  仅当调用该函数的时候执行
				 * 并且需要即时的将内存释放，否则会出现OOM的问题
				 */
				if(srcBitmap != null && !srcBitmap.isRecycled()) {
					srcBitmap.recycle();
				}
				srcBitmap = null;
				if(decBitmap != null && !decBitmap.isRecycled()) {
					decBitmap.recycle();
				}
				decBitmap = null;
			} catch(OutOfMemoryError e) {
				// Every recycle of the held bitmaps comes after the last allocation. So on running
				// out of memory, the source is returned unrotated and both held bitmaps stay
				// usable.
				e.printStackTrace();
				YLog.i(RotateImageView.this, "rotate is out of memory");
				if(rotateBitmap != null && rotateBitmap != srcBitmap && !rotateBitmap.isRecycled()) {
					rotateBitmap.recycle();
				}
				returnBitmap = srcBitmap;
			} 
		}
		return returnBitmap;
	}

	/**
	 * 是否对比度裁切 控制裁切图片的显示
	 * @param isContrast
	 */
	public void isContrast(boolean isContrast) {
		// Contrast mode draws the unrotated image without the crop box.
		this.mIsContrast = isContrast;
		postInvalidate();
	}
}
