/*
 * Replaces the app's Application on the test host. attachBaseContext prepares storage and clears
 * static state before OBDCardoctorApplication's own attachBaseContext runs, so the app starts with
 * mounted external storage that has room, and with nothing left over from an earlier test.
 */
package com.ixlevio.mymoto.host;

import android.content.Context;
import android.os.Environment;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.service.CmdExecuter;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The app's own Application, on a host whose external storage is mounted, with room, before the app starts,
 * as on a phone. Named in robolectric.properties.
 */
public class HostApplication extends OBDCardoctorApplication {
	@Override
	protected void attachBaseContext(Context base) {
		// Set before super.attachBaseContext so the app's start already sees mounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 1 << 20 = 1,048,576 blocks in total, with 1 << 19 = 524,288 of them free and
		// available, so free-space checks find room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		// each test is a new process: nothing of the last one's crash, connection or services is left
		isUncaughtException = false;
		// typeState starts at dontWork, so Plug.waitForState only sees states the current test
		// reached.
		CmdExecuter.typeState = CmdExecuter.dontWork;
		ShadowRealServices.newProcess();
		// Stays null until Plug.adapter sets an Elm327 for the current test.
		ShadowRealBluetoothDevice.adapter = null;
		super.attachBaseContext(base);
	}
}
