/*
 * Two-button confirmation dialog whose confirm and cancel buttons run the click listeners the
 * caller supplied; the dialog adds no dismissal of its own to either button.
 */
package com.quavanor.mobile.fangpp.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.quavanor.mobile.fangpp.R;

public class DeleteUploadHistoryDialog extends BaseFollowWeixinDialog
{
	private Context mContext;
	
	private View.OnClickListener mCertainClickListener;
	private View.OnClickListener mCancelClickListener;
	
	public DeleteUploadHistoryDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		mContext = context;
	}
		
	public DeleteUploadHistoryDialog(Context context)
	{
		super(context);
		mContext = context;
	}
		
	/**
	 * Listeners are attached only in initDialogViews, so they must be set before the views are
	 * initialised. A listener set later is not picked up, and a null one leaves its button without
	 * action.
	 */
	public void setOnCertainClickListener(View.OnClickListener certainListener)
	{
		mCertainClickListener = certainListener;
	}
	
	public void setOnCancelClickListener(View.OnClickListener cancelListener)
	{
		mCancelClickListener = cancelListener;
	}
		
	@Override
	protected void initDialogViews()
	{
		Button certain = (Button)findViewById(R.id.certain);
		Button cancel = (Button)findViewById(R.id.cancel);
		
		certain.setOnClickListener(mCertainClickListener);
		cancel.setOnClickListener(mCancelClickListener);
	}

	@Override
	protected void afterDialogViews()
	{
		
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.delete_history_dialog;
	}
	
}
