package com.ixlevio.mymoto.host;

import android.content.Context;
import android.os.Environment;

import com.ixlevio.mymoto.OBDCardoctorApplication;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's own Application, on a host whose external storage is mounted before the app starts,
 * as on a phone. Named in robolectric.properties.
 */
public class HostApplication extends OBDCardoctorApplication {
	@Override
	protected void attachBaseContext(Context base) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.attachBaseContext(base);
	}
}
