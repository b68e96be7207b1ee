/*
 * Builds its rows from the log directory that OBDCardoctorApplication names. Each sub-directory
 * becomes one string with its name and file count, and loadData can be called again to rebuild the
 * list.
 */
package com.ixlevio.mymoto.util;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.exeption.SdCardNotAccessibleExeption;

import java.io.File;

/**
 * Rows of ClearLogPref: one TextView per recorded-log folder, its first line the folder relative
 * to the root directory (logs/name), its second line how many files it holds.
 */
public class ClearLogAdapter extends ArrayAdapter<String> {
	private static final String LOG_TAG = "ClearLogAdapter";

	public ClearLogAdapter(Activity activity) {
		super(activity, android.R.layout.simple_list_item_1);
		loadData(activity);
	}

	public void loadData(Activity activity) {
		// Cleared first, so a reload replaces the rows instead of adding to them.
		clear();
		try {
			File[] dirs = new File(OBDCardoctorApplication.getLogDirFullName(activity)).listFiles();
			// listFiles returns null when the log directory is missing or unreadable, and also for
			// entries that are plain files, so those are skipped. For example, a folder "a"
			// holding 3 files gives FOLDER_LOGS + "/a\n3". If the SD card can't be read, the list
			// stays empty and the error is logged.
			if (dirs != null) {
				for (File dir : dirs) {
					File[] files = dir.listFiles();
					if (files != null) {
						add(OBDCardoctorApplication.FOLDER_LOGS + "/" + dir.getName() + "\n" + files.length);
					}
				}
			}
		} catch (SdCardNotAccessibleExeption e) {
			Logger.error(activity, LOG_TAG, "Log folders not readable", e);
		}
		notifyDataSetChanged();
	}
}
