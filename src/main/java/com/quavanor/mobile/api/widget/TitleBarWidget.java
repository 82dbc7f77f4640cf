/*
 * Title bar that inflates title_bar into itself. It offers fixed left and right text and image
 * buttons, a middle title text and two replaceable containers. Each create method finds its view,
 * applies the content, makes it visible and returns it so callers can attach listeners.
 * createCenterView and createRightView first remove whatever their container held.
 */
package com.quavanor.mobile.api.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavanor.mobile.api.R;

/**
 * 标题栏: 左按钮、中间标题和右按钮, 开始都是隐藏的, 由 createXXX 设置内容并显示.
 */
public class TitleBarWidget extends RelativeLayout {

	private ViewGroup mMiddleLayout;
	private ViewGroup mRightLayout;

	public TitleBarWidget(Context context) {
		super(context);
		init(context);
	}

	public TitleBarWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// attachToRoot true makes the layout's views children of this widget, so findViewById on
		// it finds them.
		LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
		mMiddleLayout = (ViewGroup) findViewById(R.id.middle_layout);
		mRightLayout = (ViewGroup) findViewById(R.id.right_layout);
	}

	/**
	 * 左边的文字按钮
	 * 
	 * @param textId
	 *            文字, null 不设
	 * @param bgId
	 *            背景, null 不设
	 * @param colorId
	 *            文字颜色
	 */
	public Button createLeftBtn(Integer textId, Integer bgId, int colorId) {
		return initTextButton((Button) findViewById(R.id.left_text_button), textId, bgId, colorId);
	}

	/** 右边的文字按钮, 参数同 createLeftBtn */
	public Button createRightBtn(Integer textId, Integer bgId, int colorId) {
		return initTextButton((Button) findViewById(R.id.right_text_button), textId, bgId, colorId);
	}

	private Button initTextButton(Button btn, Integer textId, Integer bgId, int colorId) {
		// Boxed Integer parameters let null keep the layout's text or background; colorId is
		// always applied, as a color or color state list resource.
		if (textId != null) {
			btn.setText(textId);
		}
		if (bgId != null) {
			btn.setBackgroundResource(bgId);
		}
		btn.setTextColor(getResources().getColorStateList(colorId));
		btn.setVisibility(View.VISIBLE);
		return btn;
	}

	/** 左边的图片按钮 */
	public ImageButton createLeftIBtn(int drawableId) {
		return initImageButton((ImageButton) findViewById(R.id.left_image_button), drawableId);
	}

	/** 右边的图片按钮 */
	public ImageButton createRightIBtn(int drawableId) {
		return initImageButton((ImageButton) findViewById(R.id.right_image_button), drawableId);
	}

	private ImageButton initImageButton(ImageButton btn, int drawableId) {
		btn.setImageResource(drawableId);
		btn.setVisibility(View.VISIBLE);
		return btn;
	}

	/**
	 * Repeated calls reuse the same TextView and only change its text.
	 */
	public TextView createTitleTextView(String title) {
		TextView tv = (TextView) findViewById(R.id.middle_title_text);
		tv.setText(title);
		tv.setVisibility(View.VISIBLE);
		return tv;
	}

	public TextView createTitleTextView(int titleId) {
		return createTitleTextView(getResources().getString(titleId));
	}

	/** 标题, color 为文字颜色值 */
	public TextView createTitleTextView(String title, int color) {
		TextView tv = createTitleTextView(title);
		// color is a color value, not a resource id, unlike colorId in the button methods.
		tv.setTextColor(color);
		return tv;
	}

	/** 中间换成自定义的布局 */
	public View createCenterView(int layoutId) {
		// Clearing first means repeated calls replace the custom layout instead of stacking
		// layouts.
		mMiddleLayout.removeAllViews();
		// With attachToRoot true, inflate returns the container mMiddleLayout, not the root of the
		// inflated layout.
		return LayoutInflater.from(getContext()).inflate(layoutId, mMiddleLayout, true);
	}

	/** 右边换成自定义的布局 */
	public View createRightView(int layoutId) {
		mRightLayout.removeAllViews();
		// Same as in createCenterView: the container is cleared, and the returned view is
		// mRightLayout itself.
		return LayoutInflater.from(getContext()).inflate(layoutId, mRightLayout, true);
	}

	public void setTitleBackgroundColor(int color) {
		setBackgroundColor(color);
	}

	/** 左边显示返回按钮, 点击等于按返回键 */
	public void showBackButton(final Activity activity) {
		// Uses the same left text button as createLeftBtn, so whichever of the two is called last
		// sets its text.
		Button btn = (Button) findViewById(R.id.left_text_button);
		btn.setText(R.string.back);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going through onBackPressed applies the activity's own back handling.
				activity.onBackPressed();
			}
		});
	}
}
