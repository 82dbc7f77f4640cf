/*
 * Shows the photos chosen on the selection screen in a gallery, taking the selection maps from the
 * intent bundle. onCreate must build the title bar and inject views before init, because init
 * writes to finishCheck. The done button passes the same two maps on to the add-house screen.
 */
package com.quavanor.mobile.fangpp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavanor.mobile.annotation.ViewInject;
import com.quavanor.mobile.annotation.view.ViewUtils;
import com.quavanor.mobile.annotation.view.event.OnClick;
import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.adapter.ImageAdapter;
import com.quavanor.mobile.fangpp.model.Images;
import com.quavanor.mobile.fangpp.widget.TitleGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityPhotosPreview extends YunActivity {
	private HashMap<Integer, Images> checkImages;
	private HashMap<Integer, Boolean> checkMap;
	@ViewInject(R.id.finishCheck)
	private TextView finishCheck;
	@ViewInject(R.id.house_details_gallery)
	private TitleGallery gallery;

    private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHeader();
		getInitData();
		init();
	}
	
	private void initHeader() {
		titleLayout.createTitleTextView("图片预览");
		titleLayout.createRightView(R.layout.activity_photos_preview_title_right);
		ViewUtils.inject(this); // finishCheck只在标题栏右侧，注入后才加上
		titleLayout.showBackButton(this);
	}

	public void getInitData() {
		// The bundle is read with ActivityPhotos key constants, while makeBundle writes with
		// ActivityPhotosChoose constants.
		Bundle b = getIntent().getBundleExtra(ActivityPhotos.INTENT_DATA);
		checkImages = (HashMap<Integer, Images>) b.getSerializable(ActivityPhotos.CHECKED_ENTITY);
		checkMap = (HashMap<Integer, Boolean>) b.getSerializable(ActivityPhotos.CHECKED_KEY);
	}

	public void init() {
		ImageAdapter adapter = new ImageAdapter(this, R.layout.photo_preview_gallery_image);
		adapter.setData(getImageUrls(checkImages));
		gallery.setAdapter(adapter);
		
		gallery.setListener(new TitleGallery.ChangeListener() {
            @Override
            public void change(int index, int count) {
            	// For index 2 of 5 the title reads "2/5" and the button reads "完成(5)"; the button
            	// shows the total, not the position.
            	String tipStr = new StringBuilder().append(index).append("/").append(count).toString();
            	finishCheck.setText("完成(" + count + ")");
                titleLayout.createTitleTextView(tipStr);
            }
        });
	}

	/**
	 * Paths follow the HashMap's key iteration order, not the order in which the photos were
	 * selected.
	 */
	public List<String> getImageUrls(HashMap<Integer, Images> checkImages) {
		List<String> data = new ArrayList<String>();
		for (Integer id : checkImages.keySet()) {
			data.add(checkImages.get(id).get_data());
		}
		return data;
	}

	public void toAddHousPage() {
		Intent t = new Intent(this, ActivityAddHouse.class);
		t.putExtra(ActivityPhotosChoose.INTENT_DATA, makeBundle());
		startActivityForResult(t, 0);
	}

	/**
	 * Unlike the selection screen's bundle, this one carries no album key.
	 */
	public Bundle makeBundle() {
		Bundle b = new Bundle();
		b.putSerializable(ActivityPhotosChoose.CHECKED_ENTITY, checkImages);
		b.putSerializable(ActivityPhotosChoose.CHECKED_KEY, checkMap);
		return b;
	}

	@OnClick({ R.id.finishCheck })
	public void checkFinish(View v) {
		// 完成：带着选中的照片去新建房源
		toAddHousPage();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_photos_preview;
	}

}
