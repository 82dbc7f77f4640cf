package com.quavanor.mobile.service.gray;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.manager.gray.GrayReleaseManager;

/**
 * 灰度发布服务: 按 intent 的 appKey、versionCode 向灰度服务器取应用服务器地址并缓存,
 * 成功后广播 (运行类名).get_ip_success, 然后停止。
 */
public class GrayReleaseService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String appKey = intent.getStringExtra("appKey");
		final String versionCode = intent.getStringExtra("versionCode");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					GrayReleaseManager.getInstance_2(GrayReleaseService.this).requestIpAndCache(appKey, versionCode);
					sendBroadcast(new Intent(GrayReleaseService.this.getClass().getName() + ".get_ip_success"));
				} catch (Exception e) {
					YLog.d(GrayReleaseService.this, "灰度失败: " + e);
				} finally {
					stopSelf(startId);
				}
			}
		}).start();
		return START_NOT_STICKY;
	}
}
