/*
 * Singleton that shows a floating window for a logged-in user and feeds magnetic-field and
 * accelerometer readings to a SensorListener while it is shown. createFloat does nothing unless
 * the SDK reports a login. destroyFloat hides the float window and the cancel launcher and
 * unregisters the listener. The SensorManager and listener fields are shared between the two
 * calls, so destroyFloat unregisters whatever the last createFloat registered.
 */
package com.cyvolio.niux.mobilegame.sdk.services;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.cyvolio.niux.mobilegame.sdk.listener.SensorListener;
import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.ui.MyWindowManager;

public class FloatWindowService {
	private SensorManager sensorManager;
	private SensorEventListener sensorListener;

	private static FloatWindowService instance = new FloatWindowService();

	public static FloatWindowService getInstance() {
		return instance;
	}

	public void createFloat(Context context) {
		Log.d("FloatWindowService", "FloatWindowService createFloat");
		if (!NiuxMobileGame.getInstance().isLogin()) {
			return;
		}
		// Switches to the application context, so the singleton and the sensor listener keep the
		// application context rather than the caller's.
		context = context.getApplicationContext();
		MyWindowManager.showFloatWindow(context);
		registerSensors(context);
	}

	public void destroyFloat(Context context) {
		Log.d("FloatWindowService", "FloatWindowService destoryFloat");
		try {
			MyWindowManager.hideFloatWindow(context);
			MyWindowManager.hideCancelLauncher(context);
			if (sensorManager != null) {
				sensorManager.unregisterListener(sensorListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册磁场和加速度传感器
	 */
	private void registerSensors(Context context) {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Drops the listener from an earlier createFloat first, so repeated calls do not leave
		// several listeners receiving the same sensors.
		if (sensorListener != null) {
			sensorManager.unregisterListener(sensorListener);
		}
		// One listener receives both sensors at game rate and tells them apart by event.
		sensorListener = new SensorListener(context);
		sensorManager.registerListener(sensorListener, magneticSensor,
				SensorManager.SENSOR_DELAY_GAME);
		sensorManager.registerListener(sensorListener, accelerometer,
				SensorManager.SENSOR_DELAY_GAME);
	}
}
