/*
 * Extends the gray-release service with two broadcast action names, each built from this class's
 * name, and a helper that adds both actions to an IntentFilter. It also has an intent factory that
 * targets this service with appKey and versionCode extras. FppGrayReceiverService uses that filter
 * to listen for the two actions.
 */
package com.quavanor.mobile.fangpp.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quavanor.mobile.service.gray.GrayReleaseService;

public class FddYunGrayReleaseService extends GrayReleaseService {
	
	public final static String ACTION_GET_IP_SUCCESS=FddYunGrayReleaseService.class.getName()+".get_ip_success";
	/**
	 * 环境切换
	 */
	public final static String ACTION_CHANGE_ENVIRONMENT=FddYunGrayReleaseService.class.getName()+".change_environment";
	
	/**
	 * Mutates and returns the same filter, so callers can pass a new IntentFilter inline.
	 */
	public static IntentFilter addAction(IntentFilter intentFilter){
		intentFilter.addAction(ACTION_GET_IP_SUCCESS);
		intentFilter.addAction(ACTION_CHANGE_ENVIRONMENT);
		return intentFilter;
	}
	
	public static Intent getIntent(Context context,String appKey,String versionCode){
		Intent intent=new Intent();
		intent.setClass(context, FddYunGrayReleaseService.class);
		intent.putExtra("appKey", appKey);
		intent.putExtra("versionCode", versionCode);
		return intent;
	}
	
	protected static String getServiceName(){
		return "FddYunGrayReleaseService";
	}
	
}
