/*
 * Downloads an update APK from the URL in the UpdateVo extra, shows a progress notification during
 * the download, and launches the installer when it finishes. onStart checks the network, cancels
 * any running DownloadTask and starts a new one. The task posts the notification, writes the
 * stream to getDownloadFile while publishing whole-percent progress, then closes the notification
 * and either starts the install intent or shows a failure toast. onDestroy cancels the task.
 */
package com.quavanor.mobile.fangpp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.service.BaseService;
import com.quavanor.mobile.util.AndroidUtils;
import com.quavanor.mobile.util.LinuxUtils;
import com.quavanor.mobile.util.StreamUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdateService extends BaseService {

	/**
	 * 更新描述模版
	 */
	public final static String TPL_UPDATE_DESC = "房拍拍更新%1$s%%";
	
	/**
	 * Key under which getIntent stores the UpdateVo; onStart reads the same literal.
	 */
	public final static String EXTRA_UPDATE_VO="updateVo";
	
	public static Intent getIntent(Context context,UpdateVo updateVo){
		Intent intent=new Intent();
		intent.putExtra(EXTRA_UPDATE_VO, updateVo);
		intent.setClass(context, UpdateService.class);
		return intent;
	}
	
	protected NotificationManager manager;
	
	private DownloadTask downloadTask;
	private Notification notification = null;
	protected Handler handler = new Handler();

	private static final String DOWNLOAD_FILE_NAME = "fangpaipai.apk";

	private static final int NOTIFICATION_ID = 274;
	
	private UpdateVo updateVo;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void chmod(String filePath,String mode){
		LinuxUtils.chmod(filePath, mode);
	}
	
	
	/**
	 * 取下载文件
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public File getDownloadFile() {
		// Uses the public Downloads directory when external storage is writable. Otherwise it
		// opens the file in app storage with MODE_WORLD_READABLE, which creates the file; the
		// stream is closed at once because only the path is returned.
		File apkFile = null;
		FileOutputStream fos = null;
		try {
			// 如果sd卡可用，则优先存放在sd卡
			if (AndroidUtils.isExternalStorageWritable()) {
				File sdFile = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				apkFile = new File(sdFile, DOWNLOAD_FILE_NAME);
			} else {
				fos = openFileOutput(DOWNLOAD_FILE_NAME,
						Context.MODE_WORLD_READABLE);
				apkFile = getFileStreamPath(DOWNLOAD_FILE_NAME);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Rethrown unchecked; doInBackground catches it and returns null, which ends in the
			// failure toast.
			throw new RuntimeException("文件读取异常，请检查SD卡是否安装好或者手机存储空间已满");
		} finally {
			StreamUtils.close(fos);
		}
		return apkFile;
	}
	
	private void initNotification() {
		// The bar starts at 0 of 100, and the text renders the template with 0 followed by a
		// literal percent sign.
		notification = new Notification(R.drawable.icon_range_download,
				"房拍拍更新", System.currentTimeMillis());

		notification.contentView = new RemoteViews(
				getApplicationContext().getPackageName(),
				R.layout.updata_loading);
		notification.contentView.setProgressBar(R.id.updata_progressbar, 100,
				0, false);
		notification.contentView.setTextViewText(R.id.updata_text,
				String.format(TPL_UPDATE_DESC, 0));

		// Tapping the notification sends this broadcast action rather than opening an activity.
		Intent installApk = new Intent();
		installApk.setAction("com.quavanor.yun.floorcircle.updata");

		notification.contentIntent = PendingIntent.getBroadcast(
				getApplicationContext(), 1, installApk,
				PendingIntent.FLAG_CANCEL_CURRENT);
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, notification);
	}

	/**
	 * 下载安装包
	 */
	private class DownloadTask extends AsyncTask<String, Integer, File> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			toShowDownloadNotification();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			try {
				int persent = values[0];
				// Only values below 100 redraw the notification, since it is cancelled once the
				// download ends.
				if (persent < 100) {
					notification.contentView.setProgressBar(
							R.id.updata_progressbar, 100, persent, false);
					notification.contentView.setTextViewText(R.id.updata_text,
							String.format(TPL_UPDATE_DESC, persent));
					manager.notify(NOTIFICATION_ID, notification);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected File doInBackground(String... params) {
			URL apkUrl;
			InputStream is = null;
			FileOutputStream fileOutputStream = null;
			File apkFile = null;
			try {
				String downloadUrl = params[0];
				Log.d("UpdateService", "update version downloadUrl:" + downloadUrl);
				apkUrl = new URL(downloadUrl);
				URLConnection conn = apkUrl.openConnection();
				conn.connect();
				is = conn.getInputStream();
				int fileSize = conn.getContentLength();
				int downloadedSize = 0;
				if (is == null)
					throw new RuntimeException("stream is null");
				// 取下载文件
				apkFile = getDownloadFile();
				// 授权644
				chmod(apkFile.getAbsolutePath(), "644");
				debug("apkFile=" + apkFile);
				fileOutputStream = new FileOutputStream(apkFile);
				byte[] buf = new byte[1024];
				int numread = 0;
				int percent = 0, oPercent;
				while ((numread = is.read(buf)) > 0) {
					fileOutputStream.write(buf, 0, numread);
					downloadedSize += numread;
					// The product is taken in long because 30,000,000 bytes times 100 exceeds int
					// range. Example: with fileSize 2,000 and 1,024 bytes read, 102,400 / 2,000 =
					// 51. An unknown length (-1) keeps the value at 0, so only the final 100 is
					// published.
					oPercent = fileSize > 0 ? (int) ((long) downloadedSize * 100 / fileSize) : 0;
					// Publishing only on increase limits updates to at most one per percent.
					if (oPercent > percent) {
						percent = oPercent;
						publishProgress(percent);
					}
				}
				publishProgress(100);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				StreamUtils.close(fileOutputStream);
				StreamUtils.close(is);
			}

			return apkFile;
		}

		@Override
		protected void onPostExecute(File result) {
			try {
				toCloseDownloadNotification();
				if (result != null) {
					startActivity(AndroidUtils.getInstallIntent(result));
				} else {
					toShowToast("下载失败，原因未知");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// stopSelf runs on success, failure and exception alike.
				stopSelf();
			}

		}

	}
	
	public void toCloseDownloadNotification() {
		postSafety(new Runnable() {

			@Override
			public void run() {
				manager.cancel(NOTIFICATION_ID);
			}
		});
	}

	public void toShowDownloadNotification() {
		postSafety(new Runnable() {

			@Override
			public void run() {
				initNotification();
			}
		});
	}
	
	@Override
	public void onDestroy() {
		AndroidUtils.cancelTask(downloadTask);
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			// A missing extras bundle or an object of the wrong type throws here, and the catch
			// then stops the service.
			updateVo=(UpdateVo)intent.getExtras().get("updateVo");
			if(AndroidUtils.isNetworkValid(getService())){
				// A repeated start cancels a download that is still running, so only the latest
				// URL is fetched.
				AndroidUtils.cancelTask(downloadTask);
				downloadTask=new DownloadTask();
				downloadTask.execute(updateVo.getUrl());
			}else{
				AndroidUtils.showMsg(getService(), "当前网络不可用");
				stopSelf();
			}
		} catch (Exception e) {
			e.printStackTrace();
			stopSelf();
		}
	}
	
}
