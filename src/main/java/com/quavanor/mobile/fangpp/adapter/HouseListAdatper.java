/*
 * Lists saved houses from a HouseDb cursor, one row per house with its name, room layout, area,
 * first image and a sync button. bindView reads each row, asks HouseDb and ImageDb whether the
 * house is fully synced, and sets the button's text and enabled state. A tap runs canUpload and
 * then doUpload, which hands the house to FppUploadUtil with this adapter as its listener. When
 * the upload reports back through updateUi, a toast is posted through the handler from setHandler,
 * and runnableUpdateUi swaps in a freshly queried cursor so every row is rebound.
 */
package com.quavanor.mobile.fangpp.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.db.ImageDb;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.entity.ImageEntity;
import com.quavanor.mobile.fangpp.util.FppUploadUtil;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;
import com.quavanor.mobile.util.AndroidUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HouseListAdatper extends CursorAdapter implements FppUploadUtil.IUpdateUiListener {
	private static final String TAG = "HouseListAdapter";
	private Activity mContext;
	private Cursor mCursor;
	private Handler mHandler;
	/**
	 * Posted after each upload result. getCursor runs a new query, and changeCursor swaps it in
	 * and closes the previous cursor, so rows show the new sync state.
	 */
	Runnable runnableUpdateUi = new Runnable() {
		@Override
		public void run() {
			Cursor c = getCursor();
			if (c != null) {
				changeCursor(c);
			}
		}
	};

	public HouseListAdatper(Activity context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		mContext = context;
		mCursor = c;
	}
	
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		final View view = getLayoutInflater(context).inflate(R.layout.item_house_list, null);
		ViewHolder holder = new ViewHolder(view);
		// The holder is stored under tag_holder so bindView can reuse the child views found once
		// when a row is recycled.
		view.setTag(R.id.tag_holder, holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {
		Log.d("bindView", "c.getCount():" + c.getCount());
		final int localHouseId = c.getInt(c.getColumnIndex("local_house_id"));
		view.setTag(R.id.tag_localid, localHouseId);
		
		ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_holder);
		
		final String houseName = c.getString(c.getColumnIndex("house_name"));
		// Shows the name followed directly by the local id, so name A with id 7 reads A7.
		holder.houseName.setText(houseName + c.getString(c.getColumnIndex("local_house_id")));
		
		int huxinShi = c.getInt(c.getColumnIndex("huxin_shi"));
		int huxinTing = c.getInt(c.getColumnIndex("huxin_ting"));
		int huxinWei = c.getInt(c.getColumnIndex("huxin_wei"));
		// Values 3, 2 and 1 give 3室2厅1卫.
		holder.houseFtw.setText(huxinShi + "室" + huxinTing + "厅" + huxinWei + "卫");
		holder.houseArea.setText(c.getInt(c.getColumnIndex("house_area")) + "平米");
		
		// The id goes on the button so the click listener reads the house the button is bound to
		// now, because recycled rows are rebound to other houses.
		holder.houseUpload.setTag(localHouseId);
		
		// checkNeedUpload is true only when the house's upload state is 1 and no image is left
		// unsynced; in that case the button reads as synced and is disabled.
		if (checkNeedUpload(localHouseId)) {
			holder.houseUpload.setText("已同步");
			holder.houseUpload.setEnabled(false);
			
		} else {
			getSyncedCount(localHouseId);
			getNotSyncedCount(localHouseId);
			holder.houseUpload.setText("未同步");
			holder.houseUpload.setEnabled(true);
		}
		
		holder.houseUpload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final int localHouseId = (Integer) v.getTag();
				
				if (canUpload(localHouseId)) {
					
					Toast.makeText(mContext, "正在上传...", Toast.LENGTH_SHORT).show();
					doUpload(localHouseId);
				}
			}
		});
		
		//显示图片
		List<ImageEntity> imgEntityList = new ImageDb(mContext).findNotDeletedByLocalHouseId(localHouseId);
		if (imgEntityList != null && imgEntityList.size() > 0) {
			Log.e("adapter", "imgUrl:" + imgEntityList.size());
			ImageLoader.getInstance().displayImage("file://" + imgEntityList.get(0).getLocalUrl(), holder.houseImg, null, null);
		}
	}

	/**
	 * Each upload gets its own FppUploadUtil for one house, with this adapter registered to
	 * receive the result in updateUi.
	 */
	protected void doUpload(int localHouseId) {
		FppUploadUtil uploadUtil = new FppUploadUtil(mContext, localHouseId);
		uploadUtil.setUpdateUiListener(this);
		uploadUtil.toSyncData();
	}

	private int getNotSyncedCount(int localHouseId) {
		List<ImageEntity> list = new ImageDb(mContext).findNotSyncedByLocalHouseId(localHouseId);
		return (list != null) ? list.size() : 0;
	}
	
	private int getSyncedCount(int locaHouseId) {
		List<ImageEntity> list = new ImageDb(mContext).findSyncedByLocalHouseId(locaHouseId);
		return (list != null) ? list.size() : 0;
	}
	
	/**
	 * Checks run in order. With neither wifi nor another network, a toast is shown. If not logged
	 * in, a toast is shown. With the remind setting on and no wifi, a dialog asks first. Only the
	 * last branch returns true. For example, a logged-in user on mobile data with remind on gets
	 * the dialog and a return of false, and confirming the dialog calls doUpload directly without
	 * the uploading toast.
	 */
	protected boolean canUpload(int localHouseId) {
		boolean canUpload = false;
		
		boolean isWifiValid = AndroidUtils.isWifiValid(mContext);
		boolean isNetworkValid = AndroidUtils.isNetworkValid(mContext);
		boolean isRemind = SharedPrefUtil.getInstance(mContext).getRemind();
		boolean isLogined = SharedPrefUtil.getInstance(mContext).getIsLogined();
		
		if (!isWifiValid && !isNetworkValid) {
			Toast.makeText(mContext, "无网络，请检查您的网络是否打开", Toast.LENGTH_SHORT).show();
		} else if (!isLogined) {
			Toast.makeText(mContext, "您还未登录，请先登录", Toast.LENGTH_SHORT).show();
		}
		else if (isRemind && !isWifiValid) {
			showConfirmDialog(localHouseId);
		} else {
			canUpload = true;
		}
		return canUpload;
	}

	/**
	 * Cancel only closes the dialog; confirm starts the upload without checking the network or
	 * login again.
	 */
	private void showConfirmDialog(final int localHouseId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("上传提醒");
		builder.setMessage("您的wifi没有打开，确定上传？");
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doUpload(localHouseId);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private boolean checkNeedUpload(int localHouseId) {
		HouseEntity he = new HouseDb(mContext).findByLocalHouseId(localHouseId);
		Log.e("HouseListAdapter", "checkNeedUpload() house:" + he);
		List<ImageEntity> list = new ImageDb(mContext).findNotSyncedByLocalHouseId(localHouseId);
		// A null image list counts the same as an empty one.
		return (he.getUploadState() == 1) && ((list == null || list.size() == 0) ? true : false);
	}

	private LayoutInflater getLayoutInflater(Context context) {
		LayoutInflater i = LayoutInflater.from(context);
		return i;
	}

	@Override
	public void updateUi(final int localHouseId, boolean isSuc) {
		Log.d(getClass().toString(), "updateUi()" + isSuc);
		final HouseEntity houseEntity = new HouseDb(mContext).findByLocalHouseId(localHouseId);
		if (isSuc) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, houseEntity.getHouseName() + " 同步成功", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, houseEntity.getHouseName() + " 同步失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		// Posted after the toast, so the list is queried again whether the sync succeeded or
		// failed.
		mHandler.post(runnableUpdateUi);
	}

	class ViewHolder {
		public TextView houseName;
		public ImageView houseImg;
		public TextView houseFtw;
		public TextView houseArea;
		public Button houseUpload;

		public ViewHolder(View view) {
			houseName = (TextView) view.findViewById(R.id.item_name);
			houseImg = (ImageView) view.findViewById(R.id.item_img);
			houseFtw = (TextView) view.findViewById(R.id.item_ftw);
			houseArea = (TextView) view.findViewById(R.id.item_area);
			houseUpload = (Button) view.findViewById(R.id.item_upload);
		}
	}

	@Override
	public Cursor getCursor() {
		Cursor c = new HouseDb(mContext).findAllCursor();
		if (c == null) {
			c = null;
		}
		return c;
	}
}
