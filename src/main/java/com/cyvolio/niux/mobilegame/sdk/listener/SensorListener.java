/*
 * Keeps the latest accelerometer and magnetometer readings and derives the device orientation from
 * them on every sensor event. Once the roll reaches 120 degrees or more, it shows the floating
 * window.
 */
package com.cyvolio.niux.mobilegame.sdk.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.cyvolio.niux.mobilegame.sdk.ui.MyWindowManager;

public class SensorListener implements SensorEventListener {
    private Context context;
    public SensorListener(Context context) {
        super();
        this.context = context;
    }
    
    /**
     * Both arrays are all zeros until their sensor reports for the first time. After that, clone
     * keeps a copy that the next event cannot overwrite.
     */
    float[] gravityValues = new float[3];
    float[] geomagneticValues = new float[3];
    
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			gravityValues = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			geomagneticValues = event.values.clone();
		}
		
		float[] rotationMatrix = new float[9];
        float[] orientation = new float[3];
        // The success flag returned here is not checked, so the orientation is computed even
        // before both sensors have reported.
        SensorManager.getRotationMatrix(rotationMatrix, null, gravityValues, geomagneticValues);
        SensorManager.getOrientation(rotationMatrix, orientation);
        
        // 设备翻转角度达到120度时显示悬浮窗
        if (Math.abs(Math.toDegrees(orientation[2])) >= 120) {
            MyWindowManager.showFloatWindow(context);
        }
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
}
