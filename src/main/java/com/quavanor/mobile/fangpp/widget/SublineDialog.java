/*
 * Dialog with a title bar built in code and a grid of choices from SublineAdapter. Tapping a cell
 * passes its grid position to the optional SublineCallback and closes the dialog; the title bar's
 * back button closes it without a callback.
 */
package com.quavanor.mobile.fangpp.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.quavanor.mobile.api.widget.TitleBarWidget;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.adapter.SublineAdapter;

/**
 * 室内构图
 *
 */
public class SublineDialog extends BaseFollowWeixinDialog{

	int mIndex;
	SublineCallback callback;
	Context context;
	
	/**
	 * 结果返回给点击按钮
	 *
	 */
	public interface SublineCallback {
		void postSubline(int mIndex);
	}
	
	GridView mGridView;
	
	public SublineDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void afterDialogViews() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_subline;
	}
	
	public void setCallback(SublineCallback callback) {
		this.callback = callback;
	}
	

	@Override
	protected void initDialogViews() {
		// The title bar is created in code and added into the title_top container from the layout.
		LinearLayout layout = (LinearLayout) findViewById(R.id.title_top);

		TitleBarWidget titleLayout = new TitleBarWidget(context);
		layout.addView(titleLayout);
		/**
		 * 标题：TextView
		 */
		titleLayout.createTitleTextView("室内构图", -1);
		
		/**
		 * 左侧返回按钮
		 */
		View leftBtn = titleLayout.createLeftBtn(R.string.back, null, R.color.title_btn_blue_color);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SublineDialog.this.dismiss();
			}
		});
		titleLayout.setTitleBackgroundColor(context.getResources().getColor(R.color.title_transparent_bg));

		
		SublineAdapter mAdapter = new SublineAdapter(context);
		mGridView = (GridView) findViewById(R.id.gridview_subline);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The value handed over is the grid position. Without a callback the tap only
				// closes the dialog.
				if(callback != null) callback.postSubline(position);
				SublineDialog.this.dismiss();
			}
		});
		
	}
	
	@Override
	public void dismiss() {
		// The grid reference is dropped before the base dismiss runs.
		mGridView = null;
		super.dismiss();
	}

	
}
