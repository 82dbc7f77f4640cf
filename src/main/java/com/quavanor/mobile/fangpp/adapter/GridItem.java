/*
 * A grid cell that inflates grid_item_1 and sizes its image area to a square one third of the
 * screen width minus spacing. It shows a bitmap decoded from a file path through the shared LRU
 * cache, and switches a selection overlay between a check icon and a transparent drawable.
 */
package com.quavanor.mobile.fangpp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.util.MemoryCacheUtil;
import com.quavanor.mobile.fangpp.util.PictureUtil;

public class GridItem extends RelativeLayout {

	private ImageView mImgView = null;
	private ImageView mSecletView = null;
	private Context mContext;
	/**
	 * Static and computed once, so every cell shares the width measured by the first instance.
	 */
	private static int imgWidth = 0;
	private static int space = 2;
	private DisplayMetrics dm;
	private boolean mChecked;

	/*
	 * java创建组件调用此方法
	 */
	public GridItem(Context context) {
		this(context, null);
	}
	
	/*
	 * 布局文件加载调用此方法
	 */
	public GridItem(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	public GridItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.mContext = context;
		this.dm = dm;
		MemoryCacheUtil.getInstance();
		try {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.grid_item_1, null);
			addView(view);
			mImgView = (ImageView) view.findViewById(R.id.img_view);
			View imgMain = view.findViewById(R.id.imgMain);
			RelativeLayout.LayoutParams pra = (RelativeLayout.LayoutParams) imgMain.getLayoutParams();
			// Width and height match, so the image area is square.
			pra.width = this.getImgeWidth();
			pra.height = this.getImgeWidth();
			imgMain.setLayoutParams(pra);

			// Looks up the select view across the whole item, not only the inflated child.
			mSecletView = (ImageView) findViewById(R.id.select);

		} catch (OutOfMemoryError e) {
			// When inflation runs out of memory, the caches are cleared. mImgView and mSecletView
			// may then stay null, which is why every setter checks them first.
			Log.e("内存溢出", "内存溢出");
			MemoryCacheUtil.clearAll();
		}

		
	}

	public void setImgResId(int resId) {
		if (mImgView != null) {
			mImgView.setBackgroundResource(resId);
		}
	}

	public void setImgRes(BitmapDrawable d) {
		if (mImgView != null) {
			mImgView.setBackgroundDrawable(d);
		}
	}

	public void setImgUrl(String path) {
		if (mImgView != null) {
			Bitmap bitmap;
			// Decodes only on an LRU miss. A failed decode clears the image.
			if (MemoryCacheUtil.getFromLru(path) != null) {
				bitmap = MemoryCacheUtil.getFromLru(path);
			} else {
				bitmap = PictureUtil.getSmallBitmap(path);
				if (bitmap != null) {
					MemoryCacheUtil.addToLru(path, bitmap);

				}
			}
			mImgView.setImageBitmap(bitmap);
		}
	}

	/*
	 * 只记录选中状态，不更新选中图标
	 */
	public void setChecked1(boolean checked) {
		// Keeps the state only and leaves the icon as it is, unlike setChecked.
		this.mChecked = checked;
	}

	public void setChecked(boolean checked) {
		this.mChecked = checked;
		if (mSecletView == null) {
			return;
		}
		Resources res = getResources();
		Drawable nor = res.getDrawable(R.drawable.transparent);
		Drawable press = res.getDrawable(R.drawable.ico_choosepic);

		// Checked shows ico_choosepic, and unchecked shows a transparent drawable so the image
		// beneath stays visible.
		if (mChecked) {
			mSecletView.setImageDrawable(press);
		} else {
			mSecletView.setImageDrawable(nor);
		}

	}

	public void setPosition(Object position) {
		if (mImgView != null) {
			mImgView.setTag(position);
		}
	}

	public int getImgeWidth() {
		if (imgWidth == 0) {
			dm = mContext.getResources().getDisplayMetrics();
			// Subtracts six gaps of space dp, then splits the rest into three. For example, width
			// 720 and density 2 give 720 - 6 × 4 = 696, which becomes 232 after the cast and the
			// integer division.
			imgWidth = (int) (dm.widthPixels - 6 * (dm.density * space)) / 3;

		}
		return imgWidth;
	}

}
