/*
 * Opens the tab fragment for one history file. The name in the
 * "com.ixlevio.mymoto.histortyFileName" extra is split on HISTORY_FILE_NAME_SEPARATOR into a
 * subdirectory and a file under the log directory. That full path is then handed to the fragment
 * with id tabs_fragment.
 */
package com.ixlevio.mymoto.gui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.exeption.SdCardNotAccessibleExeption;
import com.ixlevio.mymoto.fragment.OBDDataHistoryTabsFragment;

public class OBDDataHistoryTabManagerActivity extends FragmentActivity {

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.obd_data_history_tabs);
		String historyFileName = getIntent().getStringExtra("com.ixlevio.mymoto.histortyFileName");
		String fName;
		try {
			// A null name, or a name without the separator, throws here. On a storage exception
			// the fragment gets no file name.
			fName = OBDCardoctorApplication.getLogDirFullName(getApplicationContext()) 
							+ '/' + historyFileName.split(OBDCardoctorApplication.HISTORY_FILE_NAME_SEPARATOR)[0] + '/' + historyFileName.split(OBDCardoctorApplication.HISTORY_FILE_NAME_SEPARATOR)[1];
			
			OBDDataHistoryTabsFragment f = (OBDDataHistoryTabsFragment) getSupportFragmentManager().findFragmentById(R.id.tabs_fragment);
			f.setFileName(fName);
		
		} catch (SdCardNotAccessibleExeption e) {
			e.printStackTrace();
		}
			
	}
}
