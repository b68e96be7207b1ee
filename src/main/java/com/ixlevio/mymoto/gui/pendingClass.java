/*
 * Starts the main activity only when this activity is alone in the current task, then finishes, so
 * the user lands on an existing screen or on a fresh main screen.
 */
package com.ixlevio.mymoto.gui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

public class pendingClass extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//check main activity if it's not active, start it then exit
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		// The top task holds this activity, so a count under two means nothing else is behind it.
		int numActivities = tasks.get(0).numActivities;

		if (numActivities < 2) {            
			Intent baseActivity = new Intent(this, OBDCardoctorActivity.class);
			startActivity(baseActivity);
		}
		finish();
	}
	}
