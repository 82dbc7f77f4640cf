/*
 * Shows a bitmap scaled to fit inside the view's padded area and lets the user drag a crop frame
 * over it, then cuts that frame out of the bitmap. setImageBitmap records the bitmap size.
 * onLayout then derives the scale factor and the on-screen image box (mStartCoord) and places a
 * first frame (mCropCoord) inside it. onDraw dims the area outside the frame, draws a thirds grid,
 * corner dots and the frame size in bitmap pixels, and rebuilds nine touch rectangles.
 * onTouchEvent picks one of these rectangles on press and feeds each move delta to the matching
 * edge move or whole-frame move, which clamp the frame and redraw.
 */
package com.quavanor.mobile.fangpp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.fangpp.R;

/**
 * 自由调节大小的剪切图处理
 *
 */
public class CropImageView extends ImageView {
	
	/**
	 * Indexes into mCropCoord and mStartCoord.
	 */
	private final int UP=0,LEFT=1,RIGHT=2,DOWN=3;
	//四个边界的值，按顺序是UP，LEFT，RIGHT，DOWN
	private int []mCropCoord=new int[4];
	/**
	 * Screen box of the scaled image in view coordinates, indexed like mCropCoord; the crop frame
	 * is clamped to it.
	 */
	private int []mStartCoord=new int[4];
	private int mWidth=0,mHeight=0;
	private Context mContext;

	/**正方形大小**/
	private final int COR_SIZE=40;
	public final static int line_size=2;
	/**
	 * Bitmap pixels per screen pixel, set in onLayout; it stays 0 until a bitmap is set and laid
	 * out.
	 */
	private float rate=0;
	/**
	 * Touch targets filled in by onDraw: eight handles at the indexes below, and index 8 for the
	 * frame interior.
	 */
	Rect[] mCropRect=new Rect[9];
	
	private final int L_U=0,U_M=1,R_U=2,R_M=3,R_D=4,D_M=5,L_D=6,L_M=7,M_M=8;
	private int marginLeft=0,marginTop=0;

	
	public CropImageView(Context context) {
		this(context,null,0);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	
	int paddingV=0,paddingH=0,textSize=0;
	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		
		paddingV=context.getResources().getDimensionPixelSize(R.dimen.image_tool_padding_v);
		paddingH=context.getResources().getDimensionPixelSize(R.dimen.image_tool_padding_h);
		
		textSize=context.getResources().getDimensionPixelSize(R.dimen.crop_text_size);
	}

	
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Nothing is drawn over the image until setImageBitmap has run.
		if (srcBitmap==null) {
			return;
		}
		
		Paint paint=new Paint();
		paint.setAntiAlias(true);
		
		
		paint.setColor(0xFFFFFFFF);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(line_size);
		// These helpers draw nothing. Each only stores the touch rectangle of one handle around
		// the current frame, so the targets follow the frame on every redraw.
		drawLeftUp(canvas, paint);
        drawUpMiddle(canvas, paint);
        drawRightUp(canvas, paint);
        drawRightMiddle(canvas, paint);
        drawRightDown(canvas, paint);
        drawDownMiddle(canvas, paint);
        drawLeftDown(canvas, paint);
        drawLeftMiddle(canvas, paint);
        
        
		canvas.save();
		// Clip to the image box, with its edges included through the +1. Then subtract the frame,
		// so the translucent black fill darkens only the image outside the frame.
		canvas.clipRect(mStartCoord[LEFT],mStartCoord[UP], mStartCoord[RIGHT]+1, mStartCoord[DOWN]+1);
		
		canvas.clipRect(mCropCoord[LEFT],mCropCoord[UP], mCropCoord[RIGHT], mCropCoord[DOWN],Region.Op.DIFFERENCE);
		
		//设置阴影
	    canvas.drawColor(0x80000000);
		canvas.restore();
		mCropRect[8]=new Rect(mCropCoord[LEFT],mCropCoord[UP], mCropCoord[RIGHT], mCropCoord[DOWN]);

		canvas.drawRect(mCropRect[8], paint);

		
		// Thirds grid: lw and lh are a third of the frame's width and height.
		int lw=(mCropCoord[RIGHT]-mCropCoord[LEFT])/3;
		int lh=(mCropCoord[DOWN]-mCropCoord[UP])/3;
		paint.setColor(0xFFFFFFFF);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(line_size);
		canvas.drawLine(mCropCoord[LEFT]+lw, mCropCoord[UP], mCropCoord[LEFT]+lw, mCropCoord[DOWN], paint);
		canvas.drawLine(mCropCoord[LEFT]+(lw<<1), mCropCoord[UP], mCropCoord[LEFT]+(lw<<1), mCropCoord[DOWN], paint);
		canvas.drawLine(mCropCoord[LEFT], mCropCoord[UP]+lh, mCropCoord[RIGHT], mCropCoord[UP]+lh, paint);
		canvas.drawLine(mCropCoord[LEFT], mCropCoord[UP]+(lh<<1), mCropCoord[RIGHT], mCropCoord[UP]+(lh<<1), paint);

		//corner points
		drawCircle(canvas,paint,mCropCoord[LEFT],mCropCoord[UP]);
		drawCircle(canvas,paint,mCropCoord[RIGHT],mCropCoord[UP]);
		drawCircle(canvas,paint,mCropCoord[LEFT],mCropCoord[DOWN]);
		drawCircle(canvas,paint,mCropCoord[RIGHT],mCropCoord[DOWN]);
		
		// Reused for the frame size in bitmap pixels; for example, a 400-pixel-wide frame at rate
		// 2.5 reads 1000.
		lw=(int) ((mCropCoord[RIGHT]-mCropCoord[LEFT])*rate);
		lh=(int) ((mCropCoord[DOWN]-mCropCoord[UP])*rate);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStrokeWidth(0);

		paint.setTextSize(textSize);
		paint.setColor(0xFFFFFFFF);
		// Shift binds looser than addition, so these are the frame centre, (RIGHT+LEFT)/2 and
		// (DOWN+UP)/2.
		canvas.drawText(""+lw+" x "+lh, mCropCoord[RIGHT]+mCropCoord[LEFT]>>1, mCropCoord[DOWN]+mCropCoord[UP]>>1, paint);
	}

	
	private void drawCircle(Canvas canvas,Paint paint,int mid_x,int mid_y){
		paint.setColor(0xFF49C6D7);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(mid_x,mid_y, 14, paint);
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(mid_x,mid_y, 10, paint);
	}
	private void drawLeftUp(Canvas canvas,Paint paint) {
		int mid_x=mCropCoord[LEFT];
		int mid_y=mCropCoord[UP];
		mCropRect[L_U]=new Rect(mid_x-COR_SIZE,mid_y-COR_SIZE,mid_x+COR_SIZE,mid_y+COR_SIZE);
	}
	private void drawUpMiddle(Canvas canvas,Paint paint) {
		// The (width - COR_SIZE)/2 offset, with a target from mid_x-40 to mid_x+80, centres the
		// 120-wide target on the top edge's midpoint. With LEFT 100 and RIGHT 500, mid_x is 280
		// and the span is 240..360, around 300.
		int mid_x=mCropCoord[LEFT]+(mCropCoord[RIGHT]-mCropCoord[LEFT]-COR_SIZE>>1);
		int mid_y=mCropCoord[UP];
		mCropRect[U_M]=new Rect(mid_x-COR_SIZE,mid_y-COR_SIZE,mid_x+COR_SIZE*2,mid_y+COR_SIZE);
	}
	private void drawRightUp(Canvas canvas,Paint paint) {
		int mid_x=mCropCoord[RIGHT];
		int mid_y=mCropCoord[UP];
		mCropRect[R_U]=new Rect(mid_x-COR_SIZE,mid_y-COR_SIZE,mid_x+COR_SIZE,mid_y+COR_SIZE);
	}
	private void drawRightMiddle(Canvas canvas,Paint paint) {
		// Same centring, done vertically on the right edge's midpoint.
		int mid_y=mCropCoord[UP]+(mCropCoord[DOWN]-mCropCoord[UP]-COR_SIZE>>1);
		int mid_x=mCropCoord[RIGHT];
		mCropRect[R_M]=new Rect(mid_x-COR_SIZE,mid_y-COR_SIZE,mid_x+COR_SIZE,mid_y+COR_SIZE*2);
	}
	private void drawRightDown(Canvas canvas,Paint paint) {
		int mid_x=mCropCoord[RIGHT];
		int mid_y=mCropCoord[DOWN];
		mCropRect[R_D]=new Rect(mid_x-COR_SIZE,mid_y-COR_SIZE,mid_x+COR_SIZE,mid_y+COR_SIZE);
	}
	private void drawDownMiddle(Canvas canvas,Paint paint) {
		int mid_x=mCropCoord[LEFT]+(mCropCoord[RIGHT]-mCropCoord[LEFT]-COR_SIZE>>1);
		int mid_y=mCropCoord[DOWN];
		mCropRect[D_M]=new Rect(mid_x-COR_SIZE,mid_y-COR_SIZE,mid_x+COR_SIZE*2,mid_y+COR_SIZE);
	}
	private void drawLeftDown(Canvas canvas,Paint paint) {
		int mid_x=mCropCoord[LEFT];
		int mid_y=mCropCoord[DOWN];
		mCropRect[L_D]=new Rect(mid_x-COR_SIZE,mid_y-COR_SIZE,mid_x+COR_SIZE,mid_y+COR_SIZE);
	}
	private void drawLeftMiddle(Canvas canvas,Paint paint) {
		int mid_x=mCropCoord[LEFT];
		int mid_y=mCropCoord[UP]+(mCropCoord[DOWN]-mCropCoord[UP]-COR_SIZE>>1);
		mCropRect[L_M]=new Rect(mid_x-COR_SIZE,mid_y-COR_SIZE,mid_x+COR_SIZE,mid_y+COR_SIZE*2);
	}


	Bitmap srcBitmap;
	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
		srcBitmap=bm;
		// Stores the size that onLayout scales from; the bitmap's size is read directly, so a null
		// bitmap throws here.
		mWidth=bm.getWidth();
		mHeight=bm.getHeight();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		
		marginLeft=left;
		marginTop=top;
	
		// A layout before any bitmap is set leaves both boxes at zero.
		if(mWidth!=0){
			float rateh=(float)mHeight/(bottom-top-(paddingV<<1));
			float ratew=(float)mWidth/(right-left-(paddingH<<1));
			// The larger ratio makes the whole image fit. A 2000x1000 bitmap in a 1080x1200 view
			// with 20-pixel paddings gives ratew 2000/1040≈1.92 and rateh 1000/1160≈0.86, so rate
			// is 1.92 and the image shows as 1040x520.
			rate=(ratew>rateh)?ratew:rateh;
			int image_w=(int) (mWidth/rate);
			int image_h=(int) (mHeight/rate);
			
			
			// Centres the scaled image in the view; in the example above it starts at left 20, top
			// 340.
			mStartCoord[UP]=(bottom-top-image_h)>>1;
			mStartCoord[LEFT]=(right-left-image_w)>>1;
			mStartCoord[RIGHT]=mStartCoord[LEFT]+image_w;
			mStartCoord[DOWN]=mStartCoord[UP]+image_h;
			

			//10 percent
			int gap=(int) (image_w*0.1);
			// a wide picture keeps at least half its height
			int gapV=Math.min(gap, image_h/4);
			// In the example both gap and gapV are 104, so the frame starts 104 pixels inside each
			// side.
			mCropCoord[UP]=mStartCoord[UP]+gapV;
			mCropCoord[LEFT]=mStartCoord[LEFT]+gap;
			mCropCoord[RIGHT]=mStartCoord[RIGHT]-gap;
			mCropCoord[DOWN]=mStartCoord[DOWN]-gapV;
		}
	}
	
	
	int mTouchRectIndex=-1;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dx=(int) event.getX();
			dy=(int) event.getY();
			
			// A press outside every target leaves -1, and later moves in that gesture are ignored.
			mTouchRectIndex=getTouchRect(dx,dy);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchRectIndex=-1;
			dx=-1;
			dy=-1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Each move applies the delta since the previous event, then makes the current point
			// the new reference.
			if(mTouchRectIndex>=0){
				int moveToX=(int) event.getX();
				int moveToY=(int) event.getY();
				dealTouchRect(mTouchRectIndex, moveToX-dx, moveToY-dy);
				dx=moveToX;
				dy=moveToY;
			}
			
			break;

		default:
			break;
		}
		
		
		// Always consumes the event, so the view keeps receiving the move and up events of the
		// gesture.
		return true;
	}
	
	//获取第一个坐标落在的位置
	private int getTouchRect(int x,int y) {
		int i=-1;
		int rec=-1;
		// Targets are checked in index order, so an edge or corner handle that overlaps the frame
		// interior (index 8) wins over a whole-frame move.
		for(i=0;i<mCropRect.length;i++){
			if((mCropRect[i]!=null)&&mCropRect[i].contains(x, y)){
				return i;
			}
		}
		YLog.i(this, "getTouchRect="+rec);
		return rec;
	}
	int dx=-1,dy=-1;
	
	/**
	 * Here dx and dy are the move deltas and shadow the fields holding the last touch point.
	 */
	private void dealTouchRect(int rect_index,int dx,int dy) {
		switch (rect_index) {
		case L_U:
			moveLeft(dx);
			moveUp(dy);
			break;
		case U_M:
			moveUp(dy);
			break;
		case R_U:
			moveRight(dx);
			moveUp(dy);
			break;
		case R_M:
			moveRight(dx);
			break;
		case R_D:
			moveRight(dx);
			moveDown(dy);
			break;
		case D_M:
			moveDown(dy);
			break;
		case L_D:
			moveLeft(dx);
			moveDown(dy);
			break;
		case L_M:
			moveLeft(dx);
			break;
		case M_M:
			moveRect(dx, dy);
			break;

		default:
			break;
		}
		
		// The redraw also rebuilds the touch rectangles for the new frame.
		postInvalidate();
	}
	
	/**
	 * Keeps the left edge inside the image and at least COR_SIZE*4 (160) pixels left of the right
	 * edge. With RIGHT at 500, a drag to 400 stops at 340.
	 */
	void moveLeft(int dx){
		int l=mCropCoord[LEFT]+dx;
		//left
		if(l<mStartCoord[LEFT]){
			l=mStartCoord[LEFT];
		}
		if(l>mCropCoord[RIGHT]-COR_SIZE*4){
			l=mCropCoord[RIGHT]-COR_SIZE*4;
		}
		mCropCoord[LEFT]=l;
	}
	
	/**
	 * Same rule for the top edge, measured against the bottom edge.
	 */
	void moveUp(int dy){
		int t=mCropCoord[UP]+dy;
		//top
		if(t<mStartCoord[UP]){
			t=mStartCoord[UP];
		}
		if(t>mCropCoord[DOWN]-COR_SIZE*4){
			t=mCropCoord[DOWN]-COR_SIZE*4;
		}
		mCropCoord[UP]=t;
	}
	
	/**
	 * Mirror of moveLeft: the right edge stays at least 160 pixels right of the left edge and no
	 * further right than the image.
	 */
	void moveRight(int dx){
		int r=mCropCoord[RIGHT]+dx;
		if(r<mCropCoord[LEFT]+COR_SIZE*4){
			r=mCropCoord[LEFT]+COR_SIZE*4;
		}
		if(r>mStartCoord[RIGHT]){
			r=mStartCoord[RIGHT];
		}
		mCropCoord[RIGHT]=r;
	}
	
	/**
	 * Mirror of moveUp for the bottom edge.
	 */
	void moveDown(int dy){
		int d=mCropCoord[DOWN]+dy;
		if(d>mStartCoord[DOWN]){
			d=mStartCoord[DOWN];
		}
		if(d<mCropCoord[UP]+COR_SIZE*4){
			d=mCropCoord[UP]+COR_SIZE*4;
		}
		mCropCoord[DOWN]=d;
	}
	
	/**
	 * Moves the frame only if all four edges stay strictly inside the image box. Otherwise the
	 * whole step is dropped rather than clamped, so a fast drag can stop short of the edge.
	 */
	void moveRect(int dx,int dy){
		int l=mCropCoord[LEFT]+dx;
		int r=mCropCoord[RIGHT]+dx;
		int t=mCropCoord[UP]+dy;
		int d=mCropCoord[DOWN]+dy;
		
		if(!((l>mStartCoord[LEFT])&&
			(r<mStartCoord[RIGHT])&&
			(t>mStartCoord[UP])&&
			(d<mStartCoord[DOWN]))){
			return;
		}
		mCropCoord[LEFT]=l;
		mCropCoord[RIGHT]=r;
		mCropCoord[UP]=t;
		mCropCoord[DOWN]=d;
	}
	
	/**
	 * Maps the frame to bitmap pixels by scaling its offsets from the image box origin by rate. w
	 * and h are the scaled far edges minus l and t. With rate 2, image left 20 and frame 120..620,
	 * l is 200 and w is 600*2-200 = 1000.
	 */
	public Bitmap getCropImage() {
		int t=(int) ((mCropCoord[UP]-mStartCoord[UP])*rate);
		int l=(int) ((mCropCoord[LEFT]-mStartCoord[LEFT])*rate);
		
		int w=(int) ((mCropCoord[RIGHT]-mStartCoord[LEFT])*rate-l);
		int h=(int) ((mCropCoord[DOWN]-mStartCoord[UP])*rate-t);
		
		if(t<0)t=0;
		if(l<0)l=0;
		
		if(w>mWidth)w=mWidth;
		if(h>mHeight)h=mHeight;
		
		Bitmap bim=Bitmap.createBitmap(srcBitmap,l, t, w, h);
		return bim;
	}
	
}
