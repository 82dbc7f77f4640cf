/*
 * Keeps a broadcast receiver alive for the two gray-release actions. The first start registers it
 * with the filter from FddYunGrayReleaseService.addAction. A success action stops the service, and
 * an environment-change action shows a toast asking the user to log in again. Destroying the
 * service unregisters the receiver.
 */
package com.quavanor.mobile.fangpp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.quavanor.mobile.service.BaseService;

public class FppGrayReceiverService extends BaseService {
	
	private GrayBroadcastReceiver grayBroadcastReceiver=new GrayBroadcastReceiver();
	
	/**
	 * Counts onStart calls over the service's life, so only the first call registers the receiver
	 * and later starts only log.
	 */
	private int startCount;
	
	public static Intent getIntent(Context context){
		Intent intent=new Intent();
		intent.setClass(context, FppGrayReceiverService.class);
		return intent;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(grayBroadcastReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		debug("启动灰度发布接收器服务="+startId);
		
		startCount++;
		
		debug("启动次数="+startCount);
		
		if(startCount==1){
			//开始接收消息
			debug("第一次启动，注册接收器");
			registerReceiver(grayBroadcastReceiver,FddYunGrayReleaseService.addAction(new IntentFilter()));	
		}
		
	}
	
	private final class GrayBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(FddYunGrayReleaseService.ACTION_GET_IP_SUCCESS.equals(action)){
				debug("ACTION_GET_IP_SUCCESS");
				debug("成功灰度，停止监听");
				// stopSelf leads to onDestroy, which unregisters this receiver.
				stopSelf();
			}else if(FddYunGrayReleaseService.ACTION_CHANGE_ENVIRONMENT.equals(action)){
				debug("ACTION_CHANGE_ENVIRONMENT");
				toShowToast("环境切换需要重新登录");
			}
		}
	}

	
	
}
