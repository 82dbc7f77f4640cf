/*
 * Single-line EditText with a search icon put on the left, keeping the top, right and bottom
 * drawables set in the layout. A touch released over the right or left drawable is handled here
 * and reported to the listener. Every text change, including the clearing done by a right-icon
 * tap, reports the new content.
 */
package com.quavanor.mobile.api.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.quavanor.mobile.api.R;

/**
 * 搜索输入框: 本身是 EditText (语音识别等把文字直接写进来), 左边搜索图标, 布局可给右边图标
 * (drawableRight). 点左/右图标通知 lClick/rClick, 点右图标先清空; 内容每次改变都通知 Listerner.
 */
public class SuperEditTextDefault extends EditText {

	/** 左右图标的点击和内容的改变 */
	public interface Listerner {
		void rClick();

		void lClick();

		void contentChange(String content);
	}

	private Listerner mListener;

	public SuperEditTextDefault(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		Drawable[] d = getCompoundDrawables();
		// Only the left drawable is replaced; the other three come from the XML attributes read by
		// the super constructor.
		setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ico_search), d[1], d[2], d[3]);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mListener != null) {
					mListener.contentChange(s.toString());
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Drawable[] d = getCompoundDrawables();
			// Right-icon hit test: for width 600, right padding 20 and a 48 px icon, releases at x
			// 532 or more count; the right icon is checked before the left.
			if (d[2] != null && event.getX() >= getWidth() - getPaddingRight() - d[2].getBounds().width()) {
				// Clearing fires afterTextChanged, so the listener gets contentChange("") before
				// rClick.
				setText("");
				if (mListener != null) {
					mListener.rClick();
				}
				// Returning true keeps EditText's own handling of this release from running.
				return true;
			}
			if (d[0] != null && event.getX() <= getPaddingLeft() + d[0].getBounds().width()) {
				if (mListener != null) {
					mListener.lClick();
				}
				return true;
			}
		}
		// Releases elsewhere, and all other touch actions, go through normal editing.
		return super.onTouchEvent(event);
	}

	public void setChangeListener(Listerner listener) {
		mListener = listener;
	}
}
