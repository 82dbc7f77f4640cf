/*
 * Reads the extras on the calling thread and does the network request on a new thread. It compares
 * the cached app server before and after requestIpAndCache to pick the broadcasts. It relies on a
 * GrayReleaseManager having been constructed and given its server elsewhere, since it only fetches
 * the registered instance.
 */
package com.quavanor.mobile.service.gray;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.manager.gray.GrayReleaseManager;

/**
 * 灰度发布服务: 按 intent 的 appKey、versionCode 向灰度服务器取应用服务器地址并缓存,
 * 成功后广播 (运行类名).get_ip_success (地址与上次缓存的不同时先广播 .change_environment), 然后停止。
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
					SharedPreferences pref = getSharedPreferences(GrayReleaseManager.PREF_NAME, MODE_PRIVATE);
					// Read before the request so the comparison sees the previous value; null
					// means nothing was cached yet, and then no change broadcast is sent.
					String last = pref.getString(GrayReleaseManager.KEY_APP_SERVER, null);
					GrayReleaseManager.getInstance_2(GrayReleaseService.this).requestIpAndCache(appKey, versionCode);
					String name = GrayReleaseService.this.getClass().getName();
					// 应用服务器换了(环境切换)
					if (last != null && !last.equals(pref.getString(GrayReleaseManager.KEY_APP_SERVER, null))) {
						sendBroadcast(new Intent(name + ".change_environment"));
					}
					sendBroadcast(new Intent(name + ".get_ip_success"));
				} catch (Exception e) {
					YLog.d(GrayReleaseService.this, "灰度失败: " + e);
				} finally {
					// Stops only if no later start has arrived, so overlapping starts each finish
					// their own request.
					stopSelf(startId);
				}
			}
		}).start();
		return START_NOT_STICKY;
	}
}
