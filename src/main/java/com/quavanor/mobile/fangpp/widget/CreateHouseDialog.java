/*
 * Shows three buttons: take a photo, pick existing pictures, or cancel. When an add-picture
 * listener is held, the photo and picture buttons report the choice to it (true for camera, false
 * for pictures) and the title row is hidden. With no listener, those buttons start the camera or
 * photo-picker activity from the stored context instead. Every button dismisses the dialog after
 * acting, and the buttons are wired in initDialogViews.
 */
package com.quavanor.mobile.fangpp.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.activity.ActivityCamera;
import com.quavanor.mobile.fangpp.activity.ActivityHouseDetail;
import com.quavanor.mobile.fangpp.activity.ActivityPhotosChoose;

/**
 * 
 * 上传图片dialog
 * 
 */
public class CreateHouseDialog extends BaseFollowWeixinDialog
{
    ActivityHouseDetail.OnAddPicClickListener mListener;
	
	private Context mContext;
	
	public CreateHouseDialog(Context context,
			ActivityHouseDetail.OnAddPicClickListener listener)
	{
		super(context);
		mContext = context;
		mListener = listener;
	}

	public CreateHouseDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		mContext = context;
	}
	
	public CreateHouseDialog(Context context)
	{
		super(context);
		mContext = context;
	}
		
	@Override
	protected void initDialogViews()
	{
		Button btnCamera = (Button)findViewById(R.id.create_camera);
		Button btnPic = (Button)findViewById(R.id.create_pic);
		Button btnCancel = (Button)findViewById(R.id.create_cancel);
		
        // Title visibility is decided once, when the views are set up, so a listener passed later
        // through setListener changes what the buttons do but not the title.
        if (mListener != null)
        {
            View view = findViewById(R.id.layout_title);
            view.setVisibility(View.GONE);
        }

		btnCamera.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// mListener is read at click time, so setListener takes effect even after the
				// views have been built.
				if (mListener != null) 
				{
					mListener.onClickListener(true);
				} else {
					Intent intent = new Intent(mContext, ActivityCamera.class);
					mContext.startActivity(intent);
				}
				dismiss();
			}
		});
		
		btnPic.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mListener != null)
				{
					mListener.onClickListener(false);
				} else {
					Intent intent = new Intent(mContext, ActivityPhotosChoose.class);
					mContext.startActivity(intent);
				}
				dismiss();
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.create_house_dialog;
	}

	@Override
	protected void afterDialogViews()
	{
		
	}

    public void setListener(ActivityHouseDetail.OnAddPicClickListener l)
    {
        mListener = l;
    }
}
