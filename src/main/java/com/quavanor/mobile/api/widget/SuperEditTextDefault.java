package com.quavanor.mobile.api.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavanor.mobile.api.R;

/**
 * 带左边搜索图标和右边清除按钮的输入框. 内容每次改变都通知 Listerner.
 */
public class SuperEditTextDefault extends LinearLayout {

	/** 左右按钮的点击和内容的改变 */
	public interface Listerner {
		void rClick();

		void lClick();

		void contentChange(String content);
	}

	private EditText mEditText;
	private Listerner mListener;

	public SuperEditTextDefault(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		ImageView left = new ImageView(context);
		left.setImageResource(R.drawable.ico_search);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.lClick();
				}
			}
		});
		addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mEditText = new EditText(context);
		mEditText.setSingleLine(true);
		mEditText.addTextChangedListener(new TextWatcher() {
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
		addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		// 右边的按钮清空输入
		Button right = new Button(context);
		right.setText("×");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditText.setText("");
				if (mListener != null) {
					mListener.rClick();
				}
			}
		});
		addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setChangeListener(Listerner listener) {
		mListener = listener;
	}

	public void setText(String text) {
		mEditText.setText(text);
	}

	public void setSelection(int index) {
		mEditText.setSelection(index);
	}
}
