package com.ixlevio.mymoto.host;

import android.content.Context;
import android.os.Environment;

import com.ixlevio.mymoto.OBDCardoctorApplication;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's own Application, on a host whose external storage is mounted before the app starts,
 * as on a phone, and whose services bind for real. Named in robolectric.properties.
 */
public class HostApplication extends OBDCardoctorApplication {
	@Override
	protected void attachBaseContext(Context base) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the app's own services are created and bound for real, as on a phone
		System.setProperty("robolectric.bindRealServices", "true");
		super.attachBaseContext(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// unbinding does not call onServiceDisconnected on Android
		Shadows.shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false);
	}
}
