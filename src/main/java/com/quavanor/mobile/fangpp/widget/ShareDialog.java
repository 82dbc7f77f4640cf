/*
 * Share dialog that chooses one of two layouts by hasWX and wires each share button it finds, plus
 * the cancel button, to a single caller-supplied click listener, which must tell them apart by
 * view. Constructors only store the context, listener and flag, which the layout and view-setup
 * overrides then read. onBackPressed additionally notifies an optional OnBackPressedListener.
 */
package com.quavanor.mobile.fangpp.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.quavanor.mobile.api.util.OnBackPressedListener;
import com.quavanor.mobile.fangpp.R;

public class ShareDialog extends BaseFollowWeixinDialog {
	Context mContext;
	public ShareDialog(Context context) {
		super(context);
		mContext = context;
	}

	public ShareDialog(Context context, View.OnClickListener listener) {
		super(context);
		this.listener = listener;
		this.mContext = context;
	}

	public ShareDialog(Context context, boolean hasWX) {
		super(context);
		this.hasWX = hasWX;
		this.mContext = context;
	}

	public ShareDialog(Context context, boolean hasWX,View.OnClickListener listener) {
		super(context);
		this.listener = listener;
		this.hasWX = hasWX;
		this.mContext = context;
	}

	private View.OnClickListener listener;

	/**
	 * Stays true, selecting the default layout, unless a constructor passes false.
	 */
	private boolean hasWX = true;

	@Override
	protected void afterDialogViews() {

	}

	@Override
	protected int getLayoutId() {

		return hasWX ? R.layout.house_share_dialog_default
				: R.layout.house_share_dialog;
	}

	@Override
	protected void initDialogViews() {
		View message = findViewById(R.id.share_message);
		View wx = findViewById(R.id.share_wx);
		View friends = findViewById(R.id.share_friends);
		View qzone = findViewById(R.id.share_qzone);
		View sina = findViewById(R.id.share_sina);
		Button cancle = (Button) findViewById(R.id.cancle);

		// Without a listener no button is wired. Each share target may be absent from the chosen
		// layout, so it is null-checked; the cancel button is not, so both layouts must contain
		// it.
		if (listener != null) {
			if (message != null) {
				message.setOnClickListener(listener);
			}
			if (wx != null) {
				wx.setOnClickListener(listener);
			}
			if (friends != null) {
				friends.setOnClickListener(listener);
			}
			if (qzone != null) {
				qzone.setOnClickListener(listener);
			}
			if (sina != null) {
				sina.setOnClickListener(listener);
			}
			cancle.setOnClickListener(listener);
		}
	}

	OnBackPressedListener mListener;

	@Override
	public void onBackPressed() {
		// The back listener is told only after the base handling has run.
		super.onBackPressed();
		if (mListener != null) {
			mListener.onBackPressedListener();
		}
	}

	public void setOnBackPressedListener(OnBackPressedListener listener) {
		mListener = listener;
	}

}
