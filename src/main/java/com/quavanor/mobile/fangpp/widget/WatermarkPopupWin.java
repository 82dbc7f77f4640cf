/*
 * A popup panel for watermark text settings that holds two prebuilt content views: a size panel
 * with a seek bar and bold and shadow toggles, and a grid of color swatches. Both are inflated in
 * the constructor. showFontSizePop or showFontColorPop picks one as popuView, applies the window
 * settings and places the popup directly above a target view in the activity. Every control
 * reports through OnFontChangerListener as a FLAG_DATA kind plus an int: a size in px, 1 or 0 for
 * bold and shadow, or an ARGB color.
 */
package com.quavanor.mobile.fangpp.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.quavanor.mobile.fangpp.R;

public class WatermarkPopupWin extends PopupWindow {
	
	
	public enum FLAG_DATA {F_COLOR,F_SIZE,F_BLOD,F_SHADOW};
	
	private LinearLayout mFontSizeLayout;
	private LinearLayout mFontColorLayout;
	private View popuView;
	
	Context context;
	LayoutInflater inflater;
	
	OnFontChangerListener mListener;
	
	public WatermarkPopupWin(Context context,OnFontChangerListener listener) {
		super(context);
		this.context =context;
		inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListener = listener;
		createFontSizePop();
		createFontColorPop();
	}
	
	/**
	 * Two rows of seven ARGB swatches. Field initializers run before the constructor body, so this
	 * table and mOnClickListener both exist when createFontColorPop runs.
	 */
	int[][]  color = {
			{0xffffffff,0xffdedede,0xff6a6a6a,0xff292929,0xff000000,0xff790000,0xffb70404},
			{0xfff74545,0xffb36e16,0xfff7a945,0xffffe400,0xff0048ff,0xff49c6d7,0xffb8f3ff}
			};
	
	/**
	 * 
	 * <p>createFontColorPop</p>
	 * <p>绘制字体颜色视图</p>
	 *
	 */
	public void createFontColorPop(){
		mFontColorLayout = (LinearLayout) inflater.inflate(R.layout.watermark_font_color, null);
		int sw = context.getResources().getDisplayMetrics().widthPixels;
		int padding = context.getResources().getDimensionPixelSize(R.dimen.watermark_color_padding);
		// Each box has a padding margin on both sides, so the row reserves two paddings per box
		// plus two more. With a 1080 px screen and 10 px padding this gives (1080 − 16×10) / 7 =
		// 131 px.
		int boxSize = (sw-(color[0].length*2+2)*padding)/color[0].length;
		View view=null;
		for(int i=0;i<color.length;i++){
			LinearLayout layout = new LinearLayout(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only rows above the last get a bottom margin: row 0 gets one padding and row 1 gets
			// none.
			lp.setMargins(0, 0, 0, padding*(color.length-i-1));
			layout.setLayoutParams(lp);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			for(int j=0;j<color[i].length;j++){
				view = new View(context);
				// Gives row 0 the ids 0–6 and row 1 the ids 7–13.
				view.setId(i*(i==0?0:color[i-1].length)+j);
				// The tag carries the color itself, which mOnClickListener reads back as an
				// Integer.
				view.setTag(color[i][j]);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(boxSize,boxSize);
				view.setLayoutParams(params);
				// The margins are set on the same params object after it is attached, and they
				// still take effect at layout.
				params.setMargins(padding, 0, padding, 0);
				view.setBackgroundColor(color[i][j]);
				view.setOnClickListener(mOnClickListener);
				layout.addView(view);
			}
			mFontColorLayout.addView(layout);
		}
		
	}
	
	
	/**
	 * 
	 * <p>createFontSizePop</p>
	 * <p>创建字体调节视图</p>
	 *
	 */
	public void createFontSizePop(){
		mFontSizeLayout = (LinearLayout) inflater.inflate(R.layout.watermark_font_size, null);
		SeekBar fontSize = (SeekBar)mFontSizeLayout.findViewById(R.id.watermark_seekbar);
		fontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(mListener!=null){
					// Progress 0 maps to 20 px, so the reported size is always the bar value plus
					// 20.
					mListener.onFontChanger(FLAG_DATA.F_SIZE,progress+20);
				}
			}
		});
		final ImageView boldFont = (ImageView)mFontSizeLayout.findViewById(R.id.watermark_font_bold);
		boldFont.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(boldFont.isSelected()){
					boldFont.setSelected(false);
				}else{
					boldFont.setSelected(true);
				}
				// Reports the state after the toggle: 1 when the icon is now selected, 0
				// otherwise.
				if(mListener!=null){
					mListener.onFontChanger(FLAG_DATA.F_BLOD,boldFont.isSelected()?1:0);
				}
			}
		});
		final ImageView shadowFont = (ImageView)mFontSizeLayout.findViewById(R.id.watermark_font_shadow);
		// Shadow starts selected, matching WatermarkView, whose init turns the text shadow on.
		shadowFont.setSelected(true);
		shadowFont.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(shadowFont.isSelected()){
					shadowFont.setSelected(false);
				}else{
					shadowFont.setSelected(true);
				}
				if(mListener!=null){
					mListener.onFontChanger(FLAG_DATA.F_SHADOW,shadowFont.isSelected()?1:0);
				}
			}
		});
		
	}
	
	
	/**
	 * <p>initPopuWindowConfig</p>
	 * <p>初始化POPWINDOW</p>
	 *
	 */
	public void initPopuWindowConfig() {
		// popuView must already be set; showFontSizePop and showFontColorPop assign it before
		// calling here.
		setContentView(popuView);
		// 设置弹出窗体的宽
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 弹出窗体不获取焦点
		setFocusable(false);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);
		// With outside touches off, a tap elsewhere does not dismiss the popup.
		setOutsideTouchable(false);
	}
	
	
	/**
	 * <p>showFontSizePop</p>
	 * <p>显示字体调节</p>
	 * 
	 * @param ctx
	 */
	public void showFontSizePop(Activity ctx,int mainLayoutId){
		popuView = mFontSizeLayout;
		initPopuWindowConfig();
		showPopWin(ctx,mainLayoutId);
	}
	
	/**
	 * <p>showFontColorPop</p>
	 * <p>显示字体颜色设置</p>
	 * 
	 * @param ctx
	 */
	public void showFontColorPop(Activity ctx,int mainLayoutId){
		popuView = mFontColorLayout;
		initPopuWindowConfig();
		showPopWin(ctx,mainLayoutId);
	}
	
	public View getPopuView(){
		return popuView;
	}
	
	/**
	 * <p>showPopWin</p>
	 * <p>显示PopuWin</p>
	 *
	 * @param ctx
	 */
	public void showPopWin(Activity ctx, int mainLayoutId){
		int[] location=new int[2];
		View v=ctx.findViewById(mainLayoutId);
		// These are the target view's screen coordinates; with NO_GRAVITY, showAtLocation takes x
		// and y as screen positions.
		v.getLocationOnScreen(location);
		// measure(0, 0) passes UNSPECIFIED specs so the panel reports its natural height before it
		// is shown. The popup's y is the target's top minus that height, so the panel's bottom
		// meets the target's top, e.g. 1500 − 300 = 1200.
		popuView.measure(0, 0);

		// 显示在目标视图的上方
		showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]-popuView.getMeasuredHeight()) ;
	}
	
	public View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mListener!=null){
				// Sends the clicked swatch's ARGB value stored in its tag.
				mListener.onFontChanger(FLAG_DATA.F_COLOR, (Integer)v.getTag());
			}
		}
	};
	
	public interface OnFontChangerListener{
		public void onFontChanger(FLAG_DATA f,int flag);
	}
}
