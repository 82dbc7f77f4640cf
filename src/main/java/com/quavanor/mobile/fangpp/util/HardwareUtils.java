/*
 * Reports whether the device has a default orientation sensor, which isCompassUse treats as a
 * usable compass.
 */
package com.quavanor.mobile.fangpp.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class HardwareUtils {
	
	/**
	 * 指南针是否可用
	 * @param context
	 * @return
	 */
	public static boolean isCompassUse(Context context){
		SensorManager manager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		Sensor mOrientationSensor = manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if(mOrientationSensor !=null){
			return true;
		}else{
			return false;
		}
	}

}
