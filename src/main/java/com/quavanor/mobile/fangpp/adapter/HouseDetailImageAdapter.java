/*
 * Shows a gallery of house images from a list of strings. The base adapter inflates
 * house_detail_img_item for each position and pairs it with a MyViewHoler: initHolder sizes the
 * ImageView, and loadData hands the image to the Universal Image Loader with the options built
 * once in initOption. The width given to setWidth must be set before holders are created, because
 * initHolder reads it when sizing each cell.
 */
package com.quavanor.mobile.fangpp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.quavanor.mobile.api.adapter.YunBaseAdapter;
import com.quavanor.mobile.api.adapter.YunViewHolder;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.util.MemoryCacheUtil;
import com.quavanor.mobile.fangpp.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class HouseDetailImageAdapter extends YunBaseAdapter<String> {
	private Context ctx;
	private float width;
	private float height;
	DisplayImageOptions options;
	
	public HouseDetailImageAdapter(Context context) {
		super(context);
		ctx = context;
		MemoryCacheUtil.getInstance();
		initOption();
	}

	@Override
	public int getConvertViewId(int pos) {
		return R.layout.house_detail_img_item;
	}

	@Override
	public YunViewHolder<String> getNewHolder(int pos) {
		return new MyViewHoler();
	}
	
	/**
	 * Builds the shared display options. Each image fades in over 300 ms, is kept in neither the
	 * memory nor the disc cache, is scaled to fit the view exactly and is decoded as RGB_565 at
	 * two bytes per pixel. A failed load or an empty URI shows bg_imgnotexist_2 instead.
	 */
	public void initOption(){
		BitmapDisplayer bitmapDisplayer = new FadeInBitmapDisplayer(300);

		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheOnDisc(false)
				.cacheInMemory(false)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.bg_imgnotexist_2)
				.showImageForEmptyUri(R.drawable.bg_imgnotexist_2)
				.displayer(bitmapDisplayer).build();
	}

	class MyViewHoler extends YunViewHolder<String> {
		ImageView img;
		@Override
		public void initHolder(View view, int i) {
			img = (ImageView) view.findViewById(R.id.img);
			// The cell takes the width given to setWidth, truncated to whole pixels, and a fixed
			// height of 500 pixels.
			img.setLayoutParams(new Gallery.LayoutParams((int) width, 500));
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiscCache();
		}

		@Override
		public void loadData(String bean, int i) {
			// The item string is turned into a loadable URI by StringUtils.getUri before it is
			// passed to the loader.
			String imgUrl = StringUtils.getUri(bean);
			
			ImageLoader.getInstance().displayImage(imgUrl, img, options, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// CENTER draws the fail placeholder at its own size instead of scaling it to
					// fill the cell.
					img.setScaleType(ImageView.ScaleType.CENTER);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}
			});
		}
	}

	public void setWidth(float f) {
		width = f;
	}

	public void setHeight(float f){
		height = f;
	}
}
