/*
 * Shows the application's plugins in a list, and a tap starts the activity class that is
 * registered for the tapped entry's name.
 */
package com.ixlevio.mymoto.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.util.ObdCardoctorPluginsListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class OBDPluginsActivity extends MyActivity {
	private static final String LOG_TAG = "OBDPluginsActivity";
	
	private HashMap<String, Class<?>> plugins;
	private ArrayList<String> pluginsNames;
	private ObdCardoctorPluginsListAdapter adapter;
	private ListView pluginsList;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.obd_plugins_layout);

		this.plugins = OBDCardoctorApplication.getPlugins();
		this.pluginsNames = OBDCardoctorApplication.getPluginsNames();

		adapter = new ObdCardoctorPluginsListAdapter(this);
		
		pluginsList = (ListView)findViewById(R.id.plugins_list);
		pluginsList.setAdapter(adapter);
		
		pluginsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				onMenuItemClicked(position);
			}
		});
		
	}
	
	/**
	 * Compares the tapped position with the adapter position of each plugin name and starts the
	 * class mapped to every name that matches.
	 */
	private void onMenuItemClicked(int positionInMenu) {

		for (String title : pluginsNames) {
			if (positionInMenu == adapter.getPosition(title)) {
				Intent i = new Intent();
				i.setClass(this, plugins.get(title));
				startActivity(i);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
