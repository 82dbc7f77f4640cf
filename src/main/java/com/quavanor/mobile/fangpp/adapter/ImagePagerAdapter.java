/*
 * Feeds a ViewPager with one full-screen image page per URI string. setData copies the URIs and
 * sizes a per-position status array. instantiateItem inflates a page and hands it to
 * getImagePagerByPiclist, which starts an asynchronous load through YunImageLoader and adds the
 * page to the pager. The load listener toggles the page's spinner and writes DIS_START,
 * DIS_SUCCESS or DIS_ERROR into the status array, which getPositionStatus reads. setDealBitmapStep
 * can apply a stored brightness value through AsyncImageLoaderExecutor and delete its database
 * record before taking the same display path.
 */
package com.quavanor.mobile.fangpp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.db.BitmapWithFilterAppliedDb;
import com.quavanor.mobile.fangpp.entity.LocalImageDealEntity;
import com.quavanor.mobile.fangpp.util.AsyncImageLoaderExecutor;
import com.quavanor.mobile.fangpp.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
	private static final String TAG = ImagePagerAdapter.class.getSimpleName();
	/**
	 * Per-position load states. DIS_ERROR is 0, so every entry of a freshly allocated status array
	 * reads as DIS_ERROR until a load for that position begins.
	 */
	public static final byte DIS_START = 1;
	public static final byte DIS_ERROR = 0;
	public static final byte DIS_SUCCESS = 2;
	List<String> imageListUri = new ArrayList<String>();

	List<LocalImageDealEntity> dealEntityList = null;

	/**
	 * Position of the most recently instantiated page. instantiateItem sets it and getCurItem
	 * reads it.
	 */
	int mPosition = 0;
	/**
	 * One status byte per URI. setData reallocates it only when a non-empty list arrives.
	 */
	byte[] mImageStatus = null;

	Context mContext;

	private LayoutInflater inflater;

	DisplayImageOptions options;
	/**
	 * Screen width and height in pixels, passed to every image load as the target size.
	 */
	int w;
	int h;

	BitmapWithFilterAppliedDb dbHelper;

	public void setPrimaryItem(View container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	public ImagePagerAdapter(Context mContext) {
		this.mContext = mContext;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// No disc or memory caching; images are scaled exactly to the target and decoded as
		// RGB_565 (2 bytes per pixel). A failed load or an empty URI shows the placeholder
		// drawable, and successful loads fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheOnDisc(false)
				.cacheInMemory(false)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.bg_imgnotexist_2)
				.showImageForEmptyUri(R.drawable.bg_imgnotexist_2)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		w = mContext.getResources().getDisplayMetrics().widthPixels;
		h = mContext.getResources().getDisplayMetrics().heightPixels;

		dbHelper = new BitmapWithFilterAppliedDb(this.mContext);
		// The records are read once at construction; setDealBitmapStep queries per path only when
		// this snapshot was non-empty.
		dealEntityList = dbHelper.getBitmapWithFilterApplied();
	}

	public void setData(List<String> dataimglist) {
		// A null or empty list only clears the URIs; the earlier status array stays in place, and
		// the refresh below still runs.
		if (dataimglist != null && dataimglist.size() > 0) {
			imageListUri.clear();

			imageListUri.addAll(dataimglist);
			mImageStatus = new byte[dataimglist.size()];
		} else {
			imageListUri.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * Positions at or beyond the array length, or any position before setData has received data,
	 * read as DIS_ERROR.
	 */
	public byte getPositionStatus(int position) {
		if (mImageStatus != null && mImageStatus.length > position) {
			return mImageStatus[position];
		}

		return DIS_ERROR;
	}

	public String getCurItem() {
		return imageListUri.get(mPosition);
	}

	public String getItem(int position) {
		return imageListUri.get(position);
	}

	/**
	 * Removes the page view itself, which is also the key object that instantiateItem returned.
	 */
	@Override public void destroyItem(ViewGroup container, int position,
			Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override public void finishUpdate(View arg0) {
	}

	@Override public int getCount() {
		return imageListUri.size();
	}

	/**
	 * inflate is called with attach set to false, so the page is not added here;
	 * getImagePagerByPiclist adds it to the pager, and the same view is returned as the page key.
	 */
	@Override public Object instantiateItem(ViewGroup view, final int position) {
		View imageLayout = inflater.inflate(R.layout.item_pager_image, view,
				false);
		final ImageView imageView = (ImageView) imageLayout
				.findViewById(R.id.image);
		final ProgressBar spinner = (ProgressBar) imageLayout
				.findViewById(R.id.loading);
		Log.d(TAG, position + "&&&&page_adapter");
		mPosition = position;
		spinner.setVisibility(View.VISIBLE);
		getImagePagerByPiclist(view, position, imageLayout, imageView, spinner);

		return imageLayout;
	}

	private void setDealBitmapStep(final ViewGroup view, final int position,
			final View imageLayout, final ImageView imageView,
			final ProgressBar spinner) {
		// When stored records exist and one matches this page's path, its brightness value is
		// applied asynchronously first. The callback deletes that record by its local path and
		// then displays the page. In every other case the page is displayed straight away.
		if (dealEntityList != null && dealEntityList.size() > 0) {
			final LocalImageDealEntity dataEntity = dbHelper
					.getBitmapWithFilterAppliedByPath(imageListUri
							.get(position));
			if (dataEntity != null) {
				AsyncImageLoaderExecutor.getInstance().loadDrawable(
						imageListUri.get(position), new AsyncImageLoaderExecutor.ImageCallback() {
					@Override public void imageLoaded(Boolean task) {
						Boolean bb = dbHelper
								.clearDataByPath(dataEntity.local_image_path);
						if (bb) {
							Log.d("delete", "ok");
						} else {
							Log.d("delete", "no");
						}
						getImagePagerByPiclist(view, position, imageLayout,
								imageView, spinner);
					}
				}, null, mContext, dataEntity.local_imge_bright);
			} else {
				getImagePagerByPiclist(view, position, imageLayout, imageView,
						spinner);
			}
		} else {
			getImagePagerByPiclist(view, position, imageLayout, imageView,
					spinner);
		}

	}

	private void getImagePagerByPiclist(ViewGroup view, final int position,
			View imageLayout, final ImageView imageView,
			final ProgressBar spinner) {
		final byte[] status = mImageStatus;
		com.quavanor.mobile.fangpp.util.YunImageLoader.displayImage(
				StringUtils.getUri(imageListUri.get(position)),
				imageView,
				options,
				new SimpleImageLoadingListener() {
					@Override public void onLoadingStarted(String imageUri,
							View view) {
						spinner.setVisibility(View.VISIBLE);
						// Position indexes the status array taken when this load began, which
						// setData sized to cover this position.
						status[position] = DIS_START;

					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						String message = null;
						// Each handled FailReason type maps to a log prefix, and the logged line
						// ends with the failing URI.
						switch (failReason.getType()) {

						case IO_ERROR:
							message = "Input/Output error,";
							break;
						case DECODING_ERROR:
							message = "Image can't be decoded,";
							break;
						case NETWORK_DENIED:
							message = "Downloads are denied,";
							break;
						case OUT_OF_MEMORY:
							message = "Out Of Memory error,";
							break;
						case UNKNOWN:
							message = "Unknown error,";
							break;
						}
						Log.w(TAG, "errorMessage: " + message + imageUri);

						// CENTER shows the placeholder drawable at its own size instead of
						// stretching it to the page.
						imageView.setScaleType(ImageView.ScaleType.CENTER);

						spinner.setVisibility(View.GONE);
						status[position] = DIS_ERROR;

					}
					@Override public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						spinner.setVisibility(View.GONE);
						status[position] = DIS_SUCCESS;
					}
				}, w, h);

		((ViewPager) view).addView(imageLayout, 0);
		imageLayout.setTag(imageListUri.get(position));
	}

	/**
	 * Returning POSITION_NONE makes the pager drop and re-instantiate every page on
	 * notifyDataSetChanged, which is how a new list from setData replaces the old pages.
	 */
	@Override
	public int getItemPosition(Object object) {

		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view as its own key, so a view matches its key only
		// when they are the same object.
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * No pager state is saved, and restoreState ignores whatever it receives.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}

}
