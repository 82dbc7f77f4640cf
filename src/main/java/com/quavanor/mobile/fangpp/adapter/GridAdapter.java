/*
 * Backs a grid of Images with one GridItem per image. The constructor drops entries whose file is
 * missing, shortening the caller's list in place. getView binds the checked state from the shared
 * selection map and the thumbnail path, and stores the Images on the cell.
 */
package com.quavanor.mobile.fangpp.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quavanor.mobile.fangpp.model.Images;
import com.quavanor.mobile.fangpp.model.Thumbnails;
import com.quavanor.mobile.fangpp.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridAdapter extends BaseAdapter {

	private List<Images> images = new ArrayList<Images>();
	private Context mContext;
	private View.OnClickListener clicker;
	/**
	 * Maps an image id to its selected state, and a missing key reads as unselected. The map is
	 * shared by reference with the caller.
	 */
	private Map<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();

	public GridAdapter(Context ctx, List<Images> images,
			Map<Integer, Boolean> mSelectMap, View.OnClickListener clicker) {
		this.mContext = ctx;
		this.images = images;
		this.clicker = clicker;
		this.mSelectMap = mSelectMap;
		filterNullPath();
	}

	/**
	 * Uses the thumbnail path when one exists and the original otherwise, and keeps the same list
	 * object and its order.
	 */
	public void filterNullPath() {
		String path;
		List<Images> tmpImages = new ArrayList<Images>();
		for (Images img : images) {
			Thumbnails thumbnails = img.getThumbnails();
			if (thumbnails == null) {
				path = img.get_data();
			} else {
				path = thumbnails.get_data();
			}
			if (FileUtils.isExists(path)) {
				tmpImages.add(img);
			}
		}
		images.clear();
		images.addAll(tmpImages);
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Integer getItem(int position) {

		// Returns the position, not the Images.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridItem item = null;
		// Every view this adapter returns is a GridItem, so a recycled view can be cast directly.
		if (convertView == null) {
			item = new GridItem(mContext);
			convertView = item;
		} else {
			item = (GridItem) convertView;
		}
		
		Images img = images.get(position);
		int img_id = img.get_id();
		boolean flag = (mSelectMap.get(img_id) == null) ? false : mSelectMap
				.get(img_id);

		item.setChecked(flag);
		// The Images is stored as the tag of the inner image view, not of the GridItem the
		// listener is set on.
		item.setPosition(img);

		Thumbnails thumbnails = img.getThumbnails();
		String path;
		if (thumbnails == null) {
			path = img.get_data();
		} else {
			path = thumbnails.get_data();
		}
		item.setImgUrl(path);
		
		// With a null clicker, no listener is set on the item.
		if (clicker != null) {
			item.setOnClickListener(clicker);
		}

		return convertView;
	}

	public Map<Integer, Boolean> getmSelectMap() {
		return mSelectMap;
	}

	public void setmSelectMap(Map<Integer, Boolean> mSelectMap) {
		this.mSelectMap = mSelectMap;
	}

	/**
	 * Static, so it is computed once for all instances. The first call needs mContext to be an
	 * Activity because of the cast.
	 */
	private static DisplayMetrics dm;

	public DisplayMetrics getWidth() {
		if (dm == null) {
			DisplayMetrics d = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(d);
			dm = d;
		}
		return dm;
	}

}
