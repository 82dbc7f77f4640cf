/*
 * Shows a grid of interior composition guide thumbnails and returns the one the user taps. The
 * starting index arrives in the INTENT_DATA extra, and that grid item is checked, which dims it. A
 * tap sends the tapped position back under the same key with RESULT_OK and closes the screen. Each
 * cell is a CheckableLayout, so the grid's checked state drives its appearance.
 */
package com.quavanor.mobile.fangpp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavanor.mobile.annotation.ViewInject;
import com.quavanor.mobile.api.activity.YunActivity;
import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.api.widget.TitleBarWidget;
import com.quavanor.mobile.fangpp.R;

public class ActivitySubline extends YunActivity {

	public static String INTENT_DATA = "image_index";

	@ViewInject(R.id.gridview_subline)
	GridView mGridView;

	private int mIndex = 0;
	private int mTouchPosition = 0;
	private float alpha = 0.7f;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_subline;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获得数据
		Intent intent = getIntent();
		// Defaults to 0, the first thumbnail, when the extra is absent.
		mTouchPosition = mIndex = intent.getIntExtra(INTENT_DATA, 0);

		// 标题栏
		LinearLayout titleTop = (LinearLayout) findViewById(R.id.title_top);
		// The inherited title bar is hidden and replaced by a new one placed inside title_top.
		titleLayout.setVisibility(View.GONE);
		titleLayout = new TitleBarWidget(this);
		titleTop.addView(titleLayout);
		titleLayout.createTitleTextView("室内构图", Color.BLACK);
		View leftBtn = titleLayout.createLeftBtn(R.string.back, null,
				R.color.title_btn_blue_color);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		// 初始化界面
		ImageAdapter mAdapter = new ImageAdapter(this);
		mGridView.setAdapter(mAdapter);

		// Marks the incoming index as checked; the grid then calls setChecked on that cell's
		// CheckableLayout.
		mGridView.setItemChecked(mIndex, true);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.putExtra(INTENT_DATA, position);
				// The result is set before onBackPressed so the caller receives it when the
				// activity finishes.
				setResult(RESULT_OK, intent);
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finishWithDownAnim();
		super.onBackPressed();
	}

	public class CheckableLayout extends FrameLayout implements Checkable {
		private boolean mChecked;

		public CheckableLayout(Context context) {
			super(context);
		}

		@Override
		public void setChecked(boolean checked) {
			YLog.i(this, "setChecked=" + checked + getId());
			this.mChecked = checked;
			if (mChecked) {
				// The view id is the grid position assigned in getView, so mIndex tracks the
				// checked cell.
				mIndex = getId();
			}
			// A checked cell is drawn at 0.7 alpha; for example, an index of 3 shows livingroom_3
			// at 70% opacity.
			setAlpha(checked ? alpha : 1f);
		}

		public boolean isChecked() {
			return mChecked;
		}

		public void toggle() {
			YLog.i(this, "toggle=" + mChecked + getId());
			setChecked(!mChecked);
		}

	}

	public class ImageAdapter extends BaseAdapter {
		/**
		 * Grid positions map one-to-one onto this array, and position 0 is no_subline.
		 */
		private Integer[] mThumbIds = { R.drawable.no_subline,
				R.drawable.livingroom_1, R.drawable.livingroom_2,
				R.drawable.livingroom_3, R.drawable.livingroom_4,
				R.drawable.livingroom_5, R.drawable.bedroom_1,
				R.drawable.bedroom_2, R.drawable.bedroom_3 };

		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return mThumbIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			CheckableLayout c;
			// New cells get their position as id and wrap a fresh ImageView; recycled cells reuse
			// child 0, and only the image resource changes.
			if (convertView == null) {
				imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				c = new CheckableLayout(mContext);
				c.setId(position);
				c.setLayoutParams(new GridView.LayoutParams(
						GridView.LayoutParams.WRAP_CONTENT,
						GridView.LayoutParams.WRAP_CONTENT));
				c.addView(imageView);
			} else {
				c = (CheckableLayout) convertView;
				imageView = (ImageView) c.getChildAt(0);
			}
			imageView.setImageResource(mThumbIds[position]);
			return c;
		}
	}
}
