/*
 * Base service that holds a partial wake lock from creation to destruction, which keeps the CPU
 * running while the service exists. Subclasses that override onCreate or onDestroy must call
 * super, or the lock is never taken or never released.
 */
package com.ixlevio.mymoto.service;

import android.app.Service;
import android.content.Context;
import android.os.PowerManager;

public abstract class MyService extends Service {
	private PowerManager mPowerManager = null;
	private PowerManager.WakeLock mWakeLock = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"OBD service wakelock");
		mWakeLock.acquire();
	}
	
	@Override
	public void onDestroy() {
		// Release comes before super.onDestroy. It relies on onCreate having created and acquired
		// the lock.
		mWakeLock.release();
		mWakeLock = null;
		mPowerManager = null;
		super.onDestroy();
	}	
}
