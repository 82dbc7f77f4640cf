/*
 * Generic list adapter over a list that setData replaces as a whole. getView inflates a row only
 * when no recycled view is passed, pairs a new row with a new holder stored as the view's tag, and
 * on every call has the holder bind the item at that position.
 */
package com.quavanor.mobile.api.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 列表适配器基类: 每行的布局由 getConvertViewId 给出, 由 getNewHolder 的 YunViewHolder 找 view 和填数据.
 */
public abstract class YunBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	/**
	 * Never null: it starts empty, and setData turns null into an empty list; the caller's list
	 * itself is kept, not copied, so later changes to it show after notifyDataSetChanged.
	 */
	private List<T> mData = new ArrayList<T>();

	public YunBaseAdapter(Context context) {
		mContext = context;
	}

	/** 行的布局 */
	public abstract int getConvertViewId(int position);

	public abstract YunViewHolder<T> getNewHolder(int position);

	/** 换成新数据并刷新; null 为清空 */
	public void setData(List<T> data) {
		mData = data == null ? new ArrayList<T>() : data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when the data is replaced.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		YunViewHolder<T> holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(getConvertViewId(position), parent, false);
			holder = getNewHolder(position);
			holder.initHolder(convertView, position);
			convertView.setTag(holder);
		} else {
			// Recycled rows keep the holder they were created with, so positions that can share
			// recycled views must use the same layout from getConvertViewId.
			holder = (YunViewHolder<T>) convertView.getTag();
		}
		holder.loadData(getItem(position), position);
		return convertView;
	}
}
