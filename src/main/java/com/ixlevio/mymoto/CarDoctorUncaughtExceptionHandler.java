/*
 * Turns an uncaught exception into a stored report and then ends the process. The stack trace is
 * printed into a string, flagged in OBDCardoctorApplication's static fields, written to the
 * default preferences and logged, and only then is the process killed.
 */
package com.ixlevio.mymoto;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.ixlevio.mymoto.util.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stores the stack trace of an uncaught exception as the preference "report", which the main
 * screen offers to mail on its next start, logs it and ends the process.
 */
public class CarDoctorUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String tag = "CarDoctorUncaughtExceptionHandler";
	private final Activity activity;

	public CarDoctorUncaughtExceptionHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		OBDCardoctorApplication.isUncaughtException = true;
		OBDCardoctorApplication.uncaughtExceptionString = trace.toString();
		// commit() writes synchronously, which matters because the process is killed right after.
		// With apply() the disk write could still be pending when the process dies, and the report
		// would be lost.
		PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
				.putString("report", trace.toString()).commit();
		Logger.error(activity.getApplicationContext(), tag, "Uncaught exception in " + thread.getName(), ex);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
