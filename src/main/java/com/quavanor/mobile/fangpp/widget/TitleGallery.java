/*
 * A Gallery that pages by exactly one item per fling and reports its position to a listener.
 * onFling turns the gesture into a left or right D-pad key press so the Gallery moves a single
 * item, and it tracks selectIndex clamped to the adapter's range. After every draw pass, the
 * ChangeListener receives the 1-based selected position and the item count, e.g. for a page
 * indicator.
 */
package com.quavanor.mobile.fangpp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

public class TitleGallery extends Gallery {

	private Context mContext;
	private Bitmap pointNormal = null;
	private Bitmap pointSelect = null;
	private int space = 10;
	private int selectIndex = 0;

	public TitleGallery(Context context) {
		super(context);
		init(context);
	}

	public TitleGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TitleGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
	}

	/**
	 * 滑动的方向往左
	 */
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		// True when the finger moved rightwards (e2 lies right of e1), which onFling maps to the
		// left D-pad key, that is, back to the previous item.
		return e2.getX() > e1.getX();// 滑动的方向往左
	}

	/**
	 * 设置当前选中的页面
	 */
	public void setSelection(int position) {
		super.setSelection(position);
		selectIndex = position;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int kEvent;
		if (isScrollingLeft(e1, e2)) {// 滑动的方向往左
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
			selectIndex--;
			if (selectIndex < 0) {
				selectIndex = 0;
			}
		} else {
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
			selectIndex++;
			// With an empty adapter getCount() is 0, so this clamp leaves selectIndex at -1.
			if (selectIndex >= getCount()) {
				selectIndex = getCount() - 1;
			}
		}
		// 执行手动滑动画面的方法
		onKeyDown(kEvent, null);
		// Returning true without calling super skips the Gallery's own fling animation; movement
		// comes only from the synthetic key press.
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// This runs on every draw pass, so the listener can be called many times with the same
		// values.
		notifyDataSetChanged();
	}

	@Override
	public void setEmptyView(View emptyView) {
		super.setEmptyView(emptyView);
	}

	public interface ChangeListener {
		public void change(int selectPos, int count);
	}

	public ChangeListener changeListener;

	public void setListener(ChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	public void notifyDataSetChanged() {
		if (changeListener != null) {
			// The position is 1-based, so the first item reports 1; with no selection,
			// INVALID_POSITION (-1) reports 0.
			changeListener.change(getSelectedItemPosition() + 1, getCount());
		}
	}
}
