/*
 * Shows a single-choice list of either house orientations or decoration types, chosen by the
 * "property" int (0 or 1) in the launching intent's "intent_data" bundle. initData fills the list
 * from string arrays that init caches in static fields. It also turns the incoming
 * "house_pro_current" index into the label the adapter marks as selected. Tapping a row sends the
 * label and position back to the caller with the property type as the result code and closes the
 * screen.
 */
package com.quavanor.mobile.fangpp.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavanor.mobile.annotation.ResInject;
import com.quavanor.mobile.annotation.ViewInject;
import com.quavanor.mobile.annotation.view.event.OnClick;
import com.quavanor.mobile.annotation.view.event.OnItemClick;
import com.quavanor.mobile.annotation.view.listener.ResType;
import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.adapter.HousePropertyAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityHousePropertyItem extends YunActivity {

	@ViewInject(value = R.id.proptertyList)
	private ListView	list;
	private List<String> properties = new ArrayList<String>(); //要排列的list
	
	//静态资源数组
	private static String[] house_face_pro = null; //朝向
	/**
	 * Static caches, loaded on first use and kept across instances of this activity.
	 */
	private static String[] house_decoration_pro = null; //装修
	@ResInject(id = R.array.houseFace, type = ResType.StringArray)
	private String[] houseFace;
	@ResInject(id = R.array.houseDecoration, type = ResType.StringArray)
	private String[] houseDecoration;
    private String[] titles = new String[] { "朝向", "装修" };
	
	private HousePropertyAdapter adapter;
	/**
	 * Holds the selected label after initData; being static, it is shared by every instance.
	 */
	public static String current = "";
	private int type = 0; 
	private Map<Integer, String> faceMap = new HashMap<Integer, String>(); //朝向的map;
	private Map<Integer, String> decorationMap = new HashMap<Integer, String>(); //装修的map;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run before initData, which reads the static arrays it loads; initList needs
		// the properties that initData fills.
		init();
		initData();
		initHeader();
		initList();
	}
	
	private void initHeader() {
		// type picks the title, so initData must have run first; titles only covers 0 and 1.
		titleLayout.createTitleTextView(titles[type]);
		View leftBtn = titleLayout.createLeftBtn(R.string.back, null, R.color.title_btn_blue_color);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}


	public void initList(){
		adapter = new HousePropertyAdapter(this,current);
		list.setAdapter(adapter);
		adapter.setData(properties);
	}
	public void initData(){
		Bundle bundle = getIntent().getExtras().getBundle("intent_data");
		current = bundle.getString("house_pro_current");
		type = bundle.getInt("property");
		// Defaults to the first entry when no current value is passed.
		int index = 0;
		
		if(!current.equals("")){
			// current arrives as a decimal index, e.g. "2" selects the third entry;
			// Integer.valueOf throws NumberFormatException for a non-numeric string.
			index = Integer.valueOf(current);
		}
		// For any type other than 0 or 1 the list stays empty and current keeps the raw incoming
		// string.
		if(type == 0){
			// 代表是朝向
			for(int i =0; i < house_face_pro.length; i++){
				properties.add(house_face_pro[i]);
				faceMap.put(i	, house_face_pro[i]);
			}
			// Replaces the incoming index with its label, e.g. index 2 becomes houseFace[2], so
			// the adapter can match rows by text.
			current = houseFace[index];
		}else if(type == 1){
			// 代表是装修
			for(int i =0; i < house_decoration_pro.length; i++){
				properties.add(house_decoration_pro[i]);
				decorationMap.put(i, house_decoration_pro[i]);
			}
			current = houseDecoration[index];
		}
	}
	
	public void init(){
		Resources res = getResources();
		// Each array is read from resources only once per process because the fields are static.
		if(house_face_pro == null){
			house_face_pro = res.getStringArray(R.array.houseFace);
		}
		if(house_decoration_pro == null){
			house_decoration_pro = res.getStringArray(R.array.houseDecoration);
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_house_property_list_item;
	}
	@OnClick(value={R.id.right_text_button})
	public void saveClick(View v){
		if(v.getId() == R.id.right_text_button){
			//已保存 
			showToastLong("保存成功");
		}
	}
	
	//setOnItem Click
	@OnItemClick(R.id.proptertyList)
	public void onItemClick(AdapterView<?> parent,View view,int position,long id){
		TextView name = (TextView) view.findViewById(R.id.propertyName);
		// Marks the tapped row's text as selected before leaving.
		adapter.setCurrent(name.getText().toString());//标记当前选中
		backHouseEditPage(name.getText().toString(),position);
	}
	
	/**
	 * 返回原编辑页，并传递参数
	 *
	 * @param current
	 * @param position
	 */
	public void backHouseEditPage(String current,int position){
		Intent intent = new Intent(this,ActivityHouseEdit.class);
		intent.putExtra("property", current);
		intent.putExtra("property_val", position);
		// Uses type (0 or 1) as the result code so the caller can tell which property came back;
		// the extras carry the label and its list position.
		setResult(type, intent);
		finish();
	}
}
