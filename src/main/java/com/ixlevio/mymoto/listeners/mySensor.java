/*
 * Background service that, once started, listens to the default accelerometer at the normal delay
 * and logs each reading's first value and every accuracy change; listening starts in onCreate and
 * ends in onDestroy.
 */
package com.ixlevio.mymoto.listeners;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.util.Log;

public class mySensor extends Service implements SensorEventListener {

	private SensorManager mSensorManager;
	private Sensor mAccelerometer;

	@Override
	public void onCreate() {
		// system services are only reachable once the service has its context
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		
		// Removes this listener from every sensor it was registered on, so no callbacks arrive
		// after the service is gone.
		mSensorManager.unregisterListener(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so the service can only be started, not bound.
		return null;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
		
		Log.e("111", sensor.getName()+":"+accuracy);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Log.e("111", "event "+event.values[0]);

	}

}
