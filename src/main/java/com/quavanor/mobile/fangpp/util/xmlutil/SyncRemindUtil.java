/*
 * Reminds a logged-in user that local house records are not yet uploaded, shows a cancel/confirm
 * dialog, and on confirm starts an upload for each record that needs one. The constructor
 * snapshots the unsynced count, last reminder time and wifi state; showRemindDialog tests these
 * snapshots while checking login and general network live. Showing the dialog stamps the current
 * time into SharedPrefUtil, so the date check allows at most one reminder per day.
 */
package com.quavanor.mobile.fangpp.util.xmlutil;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.quavanor.mobile.api.widget.FddDialog;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.util.FppUploadUtil2;
import com.quavanor.mobile.util.AndroidUtils;
import com.quavanor.mobile.util.DateUtils;

import java.util.Date;
import java.util.List;

public class SyncRemindUtil {
	private Context mContext;
	private FddDialog dialog;
	private int notSyncedCount;
	private long lastRemindTime;
	private boolean isWifiValid;
	private boolean isRemind;
	private boolean isLogined;

	public SyncRemindUtil(Context context) {
		mContext = context;
		notSyncedCount = getNotSyncCount();
		lastRemindTime = SharedPrefUtil.getInstance(mContext)
				.getLastRemindTime();
		isWifiValid = AndroidUtils.isWifiValid(mContext);
		isRemind = SharedPrefUtil.getInstance(mContext).getRemind();
		isLogined = SharedPrefUtil.getInstance(mContext).getIsLogined();
		Log.e("SyncRemindUtil", "lastRemindTime:" + lastRemindTime
				+ "\nisWifiValid:" + isWifiValid + "\nisRemind:" + isRemind
				+ "\nisLogined:" + isLogined);

	}

	/**
	 * Example: last reminder yesterday, wifi snapshot false but network up, logged in, 3 unsynced
	 * records: every condition holds, the dialog shows and now is saved. A count of -1 fails the
	 * last test.
	 */
	public void showRemindDialog() {
		if ((lastRemindTime == 0 || isMoreThanYesterday())
				&& (isWifiValid || AndroidUtils.isNetworkValid(mContext))
				&& SharedPrefUtil.getInstance(mContext).getIsLogined()
				&& notSyncedCount > 0) {
			showConfirmDialog();
			// Stamped once the dialog is shown, not on the user's answer, so pressing cancel still
			// suppresses reminders for the rest of the day.
			long thisTime = new Date().getTime();
			SharedPrefUtil.getInstance(mContext).setLastRemindTime(thisTime);
		}
	}

	private boolean isMoreThanYesterday() {
		Date now = new Date();
		return !DateUtils.isSameDay(now.getTime(), lastRemindTime);
	}

	/**
	 * 提醒有未同步的房源: 确定就全部上传(uploadAll), 取消就先不管
	 */
	private void showConfirmDialog() {
		dialog = new FddDialog(mContext, true, new FddDialog.NorOnClickListener() {
			@Override
			public void leftButtonClick() {
			}

			@Override
			public void rightButtonClick() {
				uploadAll();
			}
		});
		dialog.setContentText("您还有" + notSyncedCount + "个房源尚未上传，是否现在上传？");
		dialog.setLeftButtonText(R.string.cancel);
		dialog.setRightButtonText(R.string.ok);
		dialog.show();
	}

	public int getNotSyncCount() {
		Cursor c = getNotSyncedCursor();
		// Yields -1, not 0, when the database returns no cursor; the cursor is closed right after
		// counting.
		int count = c != null ? c.getCount() : -1;
		if (c != null) {
			c.close();
		}
		return count;
	}

	public void uploadAll() {
		// Checked again because the dialog can be confirmed after the network state captured at
		// construction has changed.
		if (!AndroidUtils.isWifiNetworkValid(mContext)
				&& !AndroidUtils.isNetworkValid(mContext)) {
			Toast.makeText(mContext, "无网络，请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}
		List<HouseEntity> dataList = new HouseDb(mContext).findAll2();
		if (dataList != null && dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				HouseEntity entity = dataList.get(i);
				// An upload starts for a record never uploaded (state 0) or one with images still
				// pending; each gets its own FppUploadUtil2.
				if (entity.getUploadState() == 0
						|| entity.getUnSyncedImageCount() > 0) { // 有未上传图片
					FppUploadUtil2 upload = new FppUploadUtil2(mContext,
							entity.getLocalId(), -1);
					upload.setHouseEntity(entity);
					upload.toSyncData();
				}
			}
		}
	}

	private Cursor getNotSyncedCursor() {
		Cursor c = new HouseDb(mContext).findNotSyncedAllCursor();
		if (c == null) {
			c = null;
		}
		return c;
	}
}
