/*
 * Binds a list of house records to list rows. Each row shows the name, the area, the text from
 * StringUtils.getFtw and a thumbnail chosen from the house's images, plus either a checkbox or an
 * upload button depending on the entity's isShow flag. The constructor runs init, which builds the
 * shared image options and target size and clears the ImageLoader caches. getView stores the
 * current entity on the button and the checkbox as tags, so that the single click handler and the
 * single check handler read the entity back from the view. An upload click hands a one-element
 * list to the export listener. A check change writes isChecked into the entity and then notifies
 * the check listener.
 */
package com.quavanor.mobile.fangpp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.mobile.api.widget.FddDialog;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.activity.ActivityLogin;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.entity.ImageEntity;
import com.quavanor.mobile.fangpp.util.StringUtils;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The adapter itself is the click and check listener for every row, so handlers tell rows apart
 * only through view tags.
 */
public class HouseListAdatperX extends CommonImageAdapter implements
		View.OnClickListener,  CompoundButton.OnCheckedChangeListener{

	private static final String TAG = HouseListAdatperX.class.getSimpleName();
	private final Context mContext;
	private final LayoutInflater mInflater;
	/**
	 * Holds the caller's list itself, not a copy.
	 */
	private final List<HouseEntity> dataList;

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay with a house when the list changes.
		return position;
	}

	public HouseListAdatperX(Context context, List<HouseEntity> data) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if (data == null) {
			dataList = new ArrayList<HouseEntity>(0);
		} else {
			dataList = data;
		}
		// init reads resources through mContext, so it must run after mContext is assigned.
		init();
	}
	
	
	/**
	 * Set once by init and passed to every displayImage call in getView.
	 */
	DisplayImageOptions options;
	int w;
	int h;

	void init() {

		// No memory or disc caching, exact scaling, RGB_565 bitmaps, bg_imgnotexist_1 for failed
		// or empty URIs, and a 300 ms fade-in.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.cacheOnDisc(false)
		.cacheInMemory(false)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnFail(R.drawable.bg_imgnotexist_1)
		.showImageForEmptyUri(R.drawable.bg_imgnotexist_1)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		
		// The target decode size is the full screen width by the my_house_image_h dimension.
		w = mContext.getResources().getDisplayMetrics().widthPixels;
		h = mContext.getResources().getDimensionPixelSize(R.dimen.my_house_image_h);

		// These clear the caches of the ImageLoader singleton each time an adapter is built, which
		// affects every other user of that singleton.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HouseViewHolder holder;

		// When a new row is inflated, the upload button's original text, background and enabled
		// state are captured so they can be restored after a reused row was showing upload state
		// 2.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_house_list, null);

			holder = new HouseViewHolder();

			holder.houseName = (TextView) convertView.findViewById(R.id.item_name);
			holder.houseImg = (ImageView) convertView.findViewById(R.id.item_img);
			holder.houseFtw = (TextView) convertView.findViewById(R.id.item_ftw);
			holder.houseArea = (TextView) convertView.findViewById(R.id.item_area);
			holder.houseUpload = (Button) convertView.findViewById(R.id.item_upload);		
			holder.houseUpload.setOnClickListener(this);
			holder.uploadText = holder.houseUpload.getText();
			holder.uploadBg = holder.houseUpload.getBackground();
			holder.uploadEnabled = holder.houseUpload.isEnabled();
			holder.check = (CheckBox) convertView.findViewById(R.id.checkBox1);
			holder.check.setOnCheckedChangeListener(this);
			convertView.setTag(holder);
		} else {
			holder = (HouseViewHolder) convertView.getTag();
		}

		HouseEntity entity = dataList.get(position);
		
		// onClick reads this untagged slot. The keyed tags set below are separate slots.
		holder.houseUpload.setTag(entity);//绑定上传按钮点击事件绑定数据
		holder.houseName.setText(entity.getHouseName() +"");
		holder.houseArea.setText(entity.getHouseAreaStr());
		holder.houseFtw.setText(StringUtils.getFtw(entity));

		List<ImageEntity> imgList = entity.getImageList();
		
		String path = null;
		
		// pick a non-deleted image, preferring one whose local file exists
		if (!StringUtils.isEmpty(imgList)) {
			// path holds the local URL of the last non-deleted image seen, and the loop stops at
			// the first one whose file exists. For [A deleted, B missing file, C existing] the
			// result is C. For [B missing file, D with null URL] the result is null, so the
			// placeholder is shown.
			for (ImageEntity imageEntity : imgList) {
				if (imageEntity.getImageState() != FangpaipaiPbProto.FangpaipaiPb.SyncType.DELETE) {
					path = imageEntity.getLocalUrl();
					if (path != null) {
						File file = new File(path);
						if (file.exists()) {
							break;
						}
					}
				}
			}
		}

		// These keyed tags hold the local id, the position and the entity; nothing in this class
		// reads them.
		holder.houseUpload.setTag(R.id.tag_upload_btn_localid,entity.getLocalId());
		holder.houseUpload.setTag(R.id.tag_upload_btn_position,position);
		holder.houseUpload.setTag(R.id.tag_upload_btn_entity, entity);

		// The tag must point at the new entity before setChecked, because setChecked can fire
		// onCheckedChanged, which writes into whatever entity the tag holds.
		holder.check.setTag(entity);
		holder.check.setChecked(entity.isChecked);
		
		// isShow swaps between the selection checkbox and the upload button. Exactly one of them
		// is visible.
		if (entity.isShow) {
			holder.check.setVisibility(View.VISIBLE);
			holder.houseUpload.setVisibility(View.GONE);
		} else {
			holder.check.setVisibility(View.GONE);
			holder.houseUpload.setVisibility(View.VISIBLE);
		}
		
		// Resets the scale type on every bind, because a reused view may still carry CENTER from a
		// placeholder or a failed load.
		holder.houseImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// TextUtils.isEmpty treats both null and "" as empty, so the centered bg_no_add image is
		// shown in either case.
		if (TextUtils.isEmpty(path)) {
			holder.houseImg.setScaleType(ImageView.ScaleType.CENTER);
			holder.houseImg.setImageResource(R.drawable.bg_no_add); // 没有上传图片
		} else {
			// A final copy is needed so the anonymous listener can reach the holder.
			final HouseViewHolder itemHolder = holder;
			com.quavanor.mobile.fangpp.util.YunImageLoader.displayImage(StringUtils.getUri(path), holder.houseImg , options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// Every failure type goes to default. It switches to CENTER so the fail
					// placeholder from options is not cropped.
					switch (failReason.getType()) {
					default:
						itemHolder.houseImg.setScaleType(ImageView.ScaleType.CENTER);
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}
			}, w, h);
		}

		// In upload state 2 the button is blanked and disabled. Any other state restores the
		// values captured at inflation, which undoes state 2 on a recycled row.
		if (entity.getUploadState() == 2) {
			holder.houseUpload.setText("");
			holder.houseUpload.setBackgroundDrawable(null);
			holder.houseUpload.setEnabled(false);
		} else {
			holder.houseUpload.setText(holder.uploadText);
			holder.houseUpload.setBackgroundDrawable(holder.uploadBg);
			holder.houseUpload.setEnabled(holder.uploadEnabled);
		}
		return convertView;
	}
	
	/**
	 * Both listeners are optional. While they are null, clicks do nothing and check changes only
	 * update the entity.
	 */
	private OnCheckChangedListener mOnCheckChangedListener;
	private OnExportHouseListener mOnExportHouseListener;
	public void setOnCheckChangedListener(OnCheckChangedListener listener){
		mOnCheckChangedListener = listener;
	}
	public void setOnExportHouseListener(OnExportHouseListener listener){
		mOnExportHouseListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.item_upload: 
			
			// Gets the entity from the most recent bind of this row, set by the untagged setTag in
			// getView.
			HouseEntity entity = (HouseEntity) v.getTag();
			if (mOnExportHouseListener != null) {
				// Wraps the single house in a one-element list to fit the list-based export
				// callback.
				ArrayList<HouseEntity> houses = new ArrayList<HouseEntity>(1);
				houses.add(entity);
				mOnExportHouseListener.onExport(houses);
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		HouseEntity entity = (HouseEntity) buttonView.getTag();
		// Stores the state in the entity, because getView restores the checkbox from
		// entity.isChecked whenever the row is reused.
		entity.isChecked = isChecked;
		if (mOnCheckChangedListener != null) {
			mOnCheckChangedListener.onChanged();
		}
	}
	
	/**
	 * Caches row views along with the upload button's original text, background and enabled state.
	 */
	static class HouseViewHolder{
		
		public CheckBox check;
		public TextView houseName;
		public ImageView houseImg;
		public TextView houseFtw;
		public TextView houseArea;
		public Button houseUpload;
		public CharSequence uploadText;
		public Drawable uploadBg;
		public boolean uploadEnabled;
	}

	/**
	 * These values are returned to the CommonImageAdapter base. getView here passes w and h to the
	 * loader instead.
	 */
	@Override
	protected int getThumbHeight() {
		return 320;
	}

	@Override
	protected int getThumbWidth() {
		return 160;
	}
	/**
	 * listen check changed
	 */
	public interface OnCheckChangedListener {
	  void onChanged();
	}
	
	public interface OnExportHouseListener{
		 void onExport(ArrayList<HouseEntity> houses);
	}
	
	/**
	 * The right button starts ActivityLogin. The left button has no action of its own.
	 */
	private void showLoginDialog() {
		FddDialog fdd = new FddDialog(mContext, true, new FddDialog.NorOnClickListener() {
			@Override
			public void rightButtonClick() {
				Intent intent = new Intent(mContext, ActivityLogin.class);
				mContext.startActivity(intent);
			}

			@Override
			public void leftButtonClick() {
			}
		});
		fdd.setTitle("登录");
		fdd.setContentText("您还未登录，请先登录");
		fdd.show();
	}
}
