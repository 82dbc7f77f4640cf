/*
 * Shows a compass screen: while the activity is resumed it listens to the orientation sensor, and
 * each reading's azimuth turns the pointer image the opposite way and fills in a direction name
 * and a degree text. onCreate must run first to find the views and the sensor. onResume registers
 * the listener and onPause unregisters it, so readings only arrive between them. getDirection is
 * static and maps any integer degree, negative ones included, onto one of eight names.
 */
package com.quavanor.mobile.fangpp.compass;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.mobile.fangpp.R;

/**
 * 指南针：按方向传感器的方位角转动指针，显示方向和角度
 */
@SuppressWarnings("deprecation")
public class CompassActivity extends Activity implements SensorEventListener {

	/** 从正北起每45度一个方向 */
	private static final String[] DIRECTIONS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };

	private SensorManager mSensorManager;
	private Sensor mOrientationSensor;
	private ImageView mPointer;
	private TextView mDirection;
	private TextView mAngle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compass);
		mPointer = (ImageView) findViewById(R.id.compass_pointer);
		mDirection = (TextView) findViewById(R.id.direction);
		mAngle = (TextView) findViewById(R.id.angle);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// May be null on a device without this sensor; onResume then registers nothing and the
		// pointer stays still.
		mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mOrientationSensor != null) {
			mSensorManager.registerListener(this, mOrientationSensor,
					SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float azimuth = event.values[0];
		showAzimuth(azimuth);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 指针反向转动方位角，使其始终指向正北
	 */
	void showAzimuth(float azimuth) {
		// Rounds before the modulo, so 359.6 becomes 360 and then 0, and the text never shows
		// 360°.
		int degree = Math.round(azimuth) % 360;
		mPointer.setRotation(-degree);
		mDirection.setText(getDirection(degree));
		mAngle.setText(degree + "°");
	}

	/**
	 * 方位角所在的方向：北为337.5到22.5度，其余每45度依次为东北、东……
	 */
	public static String getDirection(int degree) {
		// Normalises into 0..359, shifts by half a sector and divides by 45. For 350: (350 + 22.5)
		// / 45 = 8.27, int 8, % 8 = 0, north. For -30: normalised 330, 352.5 / 45 = 7.83, int 7,
		// northwest. The final % 8 folds 337.5..359 back to north.
		int index = (int) (((degree % 360 + 360) % 360 + 22.5f) / 45) % 8;
		return DIRECTIONS[index];
	}
}
