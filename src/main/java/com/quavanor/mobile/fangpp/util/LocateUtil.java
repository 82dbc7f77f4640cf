/*
 * Requests the device location with GPS and address lookup enabled and forwards each result to an
 * ILocation listener. The constructor configures the client and registers a single location
 * listener. setILocation should be called before startLocate, because results that arrive while no
 * listener is set are dropped. A GPS or network fix stops the client before the callback runs. Any
 * other result is passed on with isLocated false, and the client keeps running.
 */
package com.quavanor.mobile.fangpp.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quavanor.mobile.api.util.YLog;

/**
 * 定位工具：定位一次，取得城市和地址后交给 ILocation，然后停止定位
 */
public class LocateUtil {

	/**
	 * 定位结果回调
	 */
	public interface ILocation {
		/**
		 * @param isLocated 是否定位成功
		 * @param location 定位结果，失败时也会带上（无坐标）
		 */
		void Located(boolean isLocated, BDLocation location);
	}

	private LocationClient mLocationClient;
	private ILocation iLocation;

	public LocateUtil(Context context) {
		mLocationClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				int type = location.getLocType();
				// Only the GPS and network fix types count as success; every other location type
				// yields false.
				boolean isLocated = type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation;
				YLog.i(LocateUtil.this, "locType=" + type + ", city=" + location.getCity());
				// 定位成功后停止，调用方只要一次结果
				if (isLocated) {
					stopLocate();
				}
				// With no listener set, the result is only logged.
				if (iLocation != null) {
					iLocation.Located(isLocated, location);
				}
			}
		});
	}

	public void setILocation(ILocation iLocation) {
		this.iLocation = iLocation;
	}

	public void startLocate() {
		mLocationClient.start();
	}

	public void stopLocate() {
		mLocationClient.stop();
	}
}
