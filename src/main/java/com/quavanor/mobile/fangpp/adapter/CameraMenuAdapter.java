/*
 * Adapter that shows menu items, each as an image above its text from text_image_vertical. The
 * item list comes from the constructor and is not changed here.
 */
package com.quavanor.mobile.fangpp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.mobile.fangpp.R;

import java.util.List;

/**
 * 相机菜单适配器：每项上图下文
 */
public class CameraMenuAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<CameraMenuItem> mItems;

	public CameraMenuAdapter(Context context, List<CameraMenuItem> items) {
		mInflater = LayoutInflater.from(context);
		mItems = items;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public CameraMenuItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are reused, and their views are looked up again on every call because
			// no holder is kept.
			convertView = mInflater.inflate(R.layout.text_image_vertical, parent, false);
		}
		CameraMenuItem item = getItem(position);
		((ImageView) convertView.findViewById(R.id.image)).setImageResource(item.imageRes);
		((TextView) convertView.findViewById(R.id.text)).setText(item.textRes);
		return convertView;
	}
}
