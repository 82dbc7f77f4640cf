/*
 * Lists property strings and shows the selectIco marker on the row whose string equals the current
 * selection. getConvertViewId names the row layout, and getNewHolder supplies a ViewHolder. Its
 * initHolder looks up the views, and its loadData binds one string and sets the marker. setCurrent
 * replaces the selection, and rows reflect it when they are next bound.
 */
package com.quavanor.mobile.fangpp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.mobile.api.adapter.YunBaseAdapter;
import com.quavanor.mobile.api.adapter.YunViewHolder;
import com.quavanor.mobile.fangpp.R;

public class HousePropertyAdapter extends YunBaseAdapter<String> {
	/**
	 * The selected string. While it is null, loadData leaves the marker visibility untouched.
	 */
	private String current;

	public HousePropertyAdapter(Context context,String select) {
		super(context);
		
		current = select;
	}

	@Override
	public int getConvertViewId(int position) {
		return R.layout.activity_property_item;
	}
	
	class ViewHolder extends YunViewHolder<String>{

		TextView propertyId;
		TextView propertyName;
		ImageView select;
		
		@Override
		public void initHolder(View view, int position) {
			propertyId = (TextView)view.findViewById(R.id.propertyId);
			propertyName = (TextView)view.findViewById(R.id.propertyName);
			select = (ImageView)view.findViewById(R.id.selectIco);
		}

		@Override
		public void loadData(String item, int position) {
			
			propertyName.setText(item);
			// The position is stored as a tag on propertyId; nothing here reads it.
			propertyId.setTag(position);
			
			// With current null, a recycled row keeps whatever marker visibility it last had.
			if(current != null){
				// Uses an exact, case-sensitive match, so "A" does not select "a".
				if(item.equals(current)){
					select.setVisibility(View.VISIBLE);
				}else{
					select.setVisibility(View.GONE);
				}
			}
			
		}
		
	}


	@Override
	public YunViewHolder<String> getNewHolder(int position) {
		return new ViewHolder();
	}
	
	/**
	 * Does not redraw on its own; the new selection appears when rows are next bound.
	 */
	public void setCurrent(String current) {
		this.current = current;
	}
}
