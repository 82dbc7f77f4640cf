/*
 * Wraps the legacy Camera API: opening a camera by id, copying its facing and mount orientation
 * into CameraInfo2, and working out the preview rotation. getCameraDisplayOrientation reads the
 * current display rotation, fetches the camera's info through getCameraInfo, and combines the two
 * angles.
 */
package com.quavanor.mobile.fangpp.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

/**
 * 相机辅助：打开相机、读取相机信息、计算预览画面应转的角度
 */
@SuppressWarnings("deprecation")
public class CameraHelper {

	/**
	 * The context is not kept; the constructor does nothing.
	 */
	public CameraHelper(Context context) {
	}

	/**
	 * 打开指定id的相机；相机不可用时抛出RuntimeException，由调用方提示
	 */
	public Camera openCamera(int id) {
		return Camera.open(id);
	}

	/**
	 * 读取相机朝向和传感器安装角度
	 */
	public void getCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		cameraInfo.facing = info.facing;
		cameraInfo.orientation = info.orientation;
	}

	/**
	 * 预览画面需要顺时针旋转的角度，使其与屏幕方向一致；前置摄像头按镜像计算
	 */
	public int getCameraDisplayOrientation(Activity activity, int cameraId) {
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		CameraInfo2 info = new CameraInfo2();
		getCameraInfo(cameraId, info);
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front camera adds the display rotation, for example mount 270 with display 90 gives
			// (270 + 90) % 360 = 0.
			result = (info.orientation + degrees) % 360;
		} else {
			// Back camera subtracts it, adding 360 first so the result stays non-negative: mount
			// 90 with display 270 gives (90 - 270 + 360) % 360 = 180.
			result = (info.orientation - degrees + 360) % 360;
		}
		// 前置摄像头的画面由GPUImage按flipHorizontal镜像，这里不再补偿
		return result;
	}

	/**
	 * 相机信息：facing为Camera.CameraInfo的朝向常量，orientation为传感器安装角度
	 */
	public static class CameraInfo2 {
		public int facing;
		public int orientation;
	}
}
