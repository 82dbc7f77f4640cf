/*
 * Shows the picture-quality choices from a string array resource in a list, marks the one that
 * matches the value saved in shared preferences, and on a tap saves the matching value and closes.
 * initList and onItemClick each map between list positions and stored values in opposite
 * directions, so the two mappings must be changed together.
 */
package com.quavanor.mobile.fangpp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavanor.mobile.annotation.ViewInject;
import com.quavanor.mobile.annotation.view.event.OnItemClick;
import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.adapter.HousePropertyAdapter;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;

import java.util.Arrays;

public class ActivityPicQualitySeletor extends YunActivity {
	@ViewInject(R.id.proptertyList) private ListView list;
	private HousePropertyAdapter adapter;
	private String[] qualityArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHeader();
		// The array needs at least three entries, because initList reads index 2. It has to be
		// loaded before initList runs.
		qualityArray = getResources().getStringArray(R.array.pic_quality);
		initList();
	}

	private void initHeader() {
		titleLayout.createTitleTextView("照片质量");
		
		View btnLeft = titleLayout.createLeftBtn(R.string.back, null, R.color.title_btn_blue_color);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public void initList() {
		int quality = SharedPrefUtil.getInstance(mContext).getPicQuality();
		// Any stored value other than 0 or 2 selects the middle entry; for example, 1 or an
		// unexpected 5 both give qualityArray[1].
		String current = qualityArray[1];
		switch(quality) {
			case 0:
				current = qualityArray[2];
				break;
			case 2:
				current = qualityArray[0];
				break;
		}
		adapter = new HousePropertyAdapter(this, current);
		list.setAdapter(adapter);
		adapter.setData(Arrays.asList(qualityArray));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_house_property_list_item;
	}
	
	@OnItemClick(R.id.proptertyList)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List order is the reverse of the stored quality value
		int quality = 1;
		if(position == 0) {
			// Position 0 stores 2, position 2 stores 0, and position 1 or any other position
			// stores 1.
			quality = 2;
		} else if (position == 2) {
			quality = 0;
		}
		SharedPrefUtil.getInstance(mContext).setPicQuality(quality);
		finish();
	}
}
