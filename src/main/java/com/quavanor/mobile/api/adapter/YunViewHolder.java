package com.quavanor.mobile.api.adapter;

import android.view.View;

/**
 * 一行的 view: initHolder 在行创建时找 view, loadData 每次显示时填数据.
 */
public abstract class YunViewHolder<T> {

	public abstract void initHolder(View view, int position);

	public abstract void loadData(T item, int position);
}
