/*
 * Calls the handler directly with a made-up exception and checks the stored "report" preference
 * and the static flag. The assertions run after the handler returns, so under Robolectric its
 * killProcess call doesn't end the test.
 */
package com.ixlevio.mymoto;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarDoctorUncaughtExceptionHandlerTest {

	@Test
	public void crashIsStoredAsReport() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new CarDoctorUncaughtExceptionHandler(activity).uncaughtException(Thread.currentThread(),
				new IllegalStateException("boom"));
		String report = PreferenceManager.getDefaultSharedPreferences(activity).getString("report", "");
		assertTrue(report.contains("IllegalStateException: boom"));
		assertTrue(OBDCardoctorApplication.isUncaughtException);
		// Reset so that later tests in the same JVM don't see the flag set.
		OBDCardoctorApplication.isUncaughtException = false;
	}
}
