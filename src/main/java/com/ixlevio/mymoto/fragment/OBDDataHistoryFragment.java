/*
 * Base fragment for history screens. It pins the screen to its current orientation, shows a dialog
 * from onCreate until onPause, and stores the history file name from its arguments so that
 * subclasses can read it through getHistoryFileName. The file name and the dialog list are static,
 * so every instance shares them and the most recent onCreateView sets the name.
 */
package com.ixlevio.mymoto.fragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class OBDDataHistoryFragment extends Fragment {

	/**
	 * Static, so one value serves all instances. It is set in onCreateView and read by subclass
	 * reader threads.
	 */
	private static String historyFileName;

	protected String getHistoryFileName() {
		return historyFileName;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Locks the activity to whichever of landscape or portrait it is in now, so rotating
			// the device does not switch it; any exception is ignored.
			getActivity().setRequestedOrientation(
					getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
							? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (Exception e) {

		}
	}

	
	static ArrayList<myDialog> dialoglist = new ArrayList<myDialog>();
	static String tagDialog = "";
	myDialog df;
	FragmentManager fm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		df = new myDialog();
		// The dialog receives the hosting activity's intent extras as its arguments.
		df.setArguments(getActivity().getIntent().getExtras());
		tagDialog = df.getTag();		
		fm = getFragmentManager();		
		
				df.isAlive = true;				
				df.show(fm, "dialog");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();		
		int i;

		// The bound is size()-1, so every listed dialog except the last is dismissed.
		for (i=0;i<dialoglist.size()-1;i++){
			myDialog  md = dialoglist.get(i);
			if (md!=null){				
				md.dismiss();
			}
		}
		
		// Keeps only the non-null entries whose isAlive flag is set, and replaces the static list
		// with them.
		ArrayList<myDialog> aliveDialogs = new ArrayList<myDialog>();
		
		for (i=0;i<dialoglist.size();i++){
			myDialog  md = dialoglist.get(i);
			if (md!=null && md.isAlive){						
				aliveDialogs.add(md);
			}
		}
		
		dialoglist = aliveDialogs;
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requires arguments containing "fileName"; if getArguments() returns null, this throws.
		historyFileName = getArguments().getString("fileName");

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	

	@Override
	public void onPause() {
		Log.e("111", "onPause");		
		// Closes the dialog shown in onCreate whenever the fragment pauses.
		df.dismiss();
		super.onPause();
		}

}
