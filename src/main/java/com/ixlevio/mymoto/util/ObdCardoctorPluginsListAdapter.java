/*
 * Lists the plugin names from the application class in simple single-line rows, and forces each
 * row to be enabled and not clickable.
 */
package com.ixlevio.mymoto.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlevio.mymoto.OBDCardoctorApplication;

import java.util.ArrayList;

public class ObdCardoctorPluginsListAdapter extends ArrayAdapter<String> 
{
	public ObdCardoctorPluginsListAdapter(Context context) 
	{
		super(context, android.R.layout.simple_list_item_1 );
		loadData(context);
	}
	
	private void loadData(Context c) 
	{
		ArrayList<String> pluginsNames = OBDCardoctorApplication.getPluginsNames();
		for (String pluginName : pluginsNames) 
		{
			add(pluginName);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass builds the default TextView row, whose state is then overridden.
		TextView tv = (TextView) super.getView(position, convertView, parent);
		tv.setEnabled(true);
		tv.setClickable(false);
		return tv;
	}
}
