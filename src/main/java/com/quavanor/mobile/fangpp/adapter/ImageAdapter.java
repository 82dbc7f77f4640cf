/*
 * Shows images from a list of URL strings, by default in a gallery row that fills its parent. Each
 * holder's initHolder finds the image and spinner views and records the layout's scale type. It
 * then calls the adapter's init, which sets the shared display options and target size and clears
 * the ImageLoader caches. loadData restores the recorded scale type and starts the load. The
 * spinner is shown while loading and hidden on success or failure, and the optional click listener
 * is attached. The constructors choose the layout, the listener and the fill flag; only the
 * one-argument form also clears MemoryCacheUtil.
 */
package com.quavanor.mobile.fangpp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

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
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ImageAdapter extends YunBaseAdapter<String> {

	/**
	 * 0 selects the default house_detail_gallery_image layout.
	 */
	private int layoutId = 0;
	/**
	 * Defaults to true; only the four-argument constructor can turn it off.
	 */
	private boolean isFillPrent = true;
	
	
	public ImageAdapter(Context context){
		super(context);
	    // This is the only constructor that clears MemoryCacheUtil.
	    MemoryCacheUtil.getInstance();  
	    MemoryCacheUtil.clearAll();
	}
	
	/**
	 * This form neither calls MemoryCacheUtil nor sets a listener.
	 */
	public ImageAdapter(Context context, int layouId){
		super(context);
		layoutId = layouId;
	   
	}
	
	private View.OnClickListener listener;
	public ImageAdapter(Context context, int layouId, View.OnClickListener listener){
		super(context);
		this.layoutId = layouId;
		this.listener=listener;
		 MemoryCacheUtil.getInstance(); 
	}

	public ImageAdapter(Context context, int layouId, View.OnClickListener listener,boolean isFillPrent){
		super(context);
		this.layoutId = layouId;
		this.listener=listener;
		this.isFillPrent=isFillPrent;
		 MemoryCacheUtil.getInstance(); 
	}
	
	
	
	@Override
	public int getConvertViewId(int position) {
		// For example, the one-argument constructor leaves layoutId at 0, so
		// house_detail_gallery_image is used.
		return layoutId == 0?R.layout.house_detail_gallery_image:layoutId;
	}
	
	class ViewHolder extends YunViewHolder<String>{
		ImageView imageView;
		ImageView.ScaleType scaleType;
		ProgressBar spinner;
		LinearLayout spinnerLayout;
		@Override
		public void initHolder(View view, int position) {
			imageView = (ImageView)view.findViewById(R.id.image);
			// Records the layout's own scale type so loadData can undo the CENTER that a failed
			// load sets on a reused view.
			scaleType = imageView.getScaleType();
			spinner = (ProgressBar) view.findViewById(R.id.loading_bar);
			spinnerLayout = (LinearLayout)view.findViewById(R.id.loading_layout);
			
			if(isFillPrent){
				// Replaces the inflated view's layout params with FILL_PARENT Gallery params in
				// both directions.
				view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT));
			}
			// Runs for every new holder, not once per adapter. The options are rebuilt and the
			// global caches are cleared each time, and loadData depends on the options, w and h
			// set here.
			init(); //init image loader data
			
		}

		@Override
		public void loadData(String imgUrl, int position) {
		
			 // The position is stored as a tag; nothing here reads it.
			 imageView.setTag(position);
			imageView.setScaleType(scaleType);
			com.quavanor.mobile.fangpp.util.YunImageLoader.displayImage(StringUtils.getUri(imgUrl), imageView, options, new SimpleImageLoadingListener() {
				@Override
	            public void onLoadingStarted(String imageUri, View view) {
	                spinner.setVisibility(View.VISIBLE);   
	            }
	            @Override
	            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	            	// Every failure type takes the default branch. It centers the fail placeholder
	            	// and hides the spinner.
	            	switch (failReason.getType()) {
	                default:
	                	 imageView.setScaleType(ImageView.ScaleType.CENTER);
	                      spinner.setVisibility(View.GONE);
	            	}
	            }
	            @Override
	            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	            	spinner.setVisibility(View.GONE);
	            }
	        },w,h);
			
			// With no listener, any listener already on a reused view is left in place.
			if(listener != null){
				imageView.setOnClickListener(listener);
			}
		}
	}

	/**
	 * These fields are shared by all holders and overwritten by each init call.
	 */
	DisplayImageOptions options;
	int w;
	int h;

	void init() {

		// The same settings as the house list, except for the bg_imgnotexist_2 placeholder.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.cacheOnDisc(false)
		.cacheInMemory(false)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnFail(R.drawable.bg_imgnotexist_2)
		.showImageForEmptyUri(R.drawable.bg_imgnotexist_2)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		
		w = mContext.getResources().getDisplayMetrics().widthPixels;
		// The target size is the full screen width by the housedetail_image_h dimension.
		h = mContext.getResources().getDimensionPixelSize(R.dimen.housedetail_image_h);
		
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
		
	}

	@Override
	public YunViewHolder<String> getNewHolder(int position) {
		return new ViewHolder();
	}
}
