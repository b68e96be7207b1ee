/*
 * Fills the main menu with localized labels and draws each row. A row is greyed out when the
 * application's isActiveMainList flag is off, unless its label is in enableItems. Each row's icon
 * is chosen by comparing its text with known label strings. updateList clears the adapter's items
 * and reloads them.
 */
package com.ixlevio.mymoto.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;

import java.util.ArrayList;

public class MainListAdapter extends ArrayAdapter<String> {

	Activity context;
	/**
	 * Labels whose rows stay enabled whatever isActiveMainList says; getView matches them by exact
	 * text.
	 */
	public ArrayList<String> enableItems;

	public MainListAdapter(Activity context) {
		super(context, R.layout.main_data_list_item);
		enableItems = new ArrayList<String>();
		this.context = context;
		loadData(context);
	}

	public void updateList(Context c) {
		clear();
		loadData(c);
	}

	void loadData(Context c) {
		if (!"mymoto".equals("mymoto"))
			add(c.getString(R.string.general_information));

		add(c.getString(R.string.current_data));
		add(c.getString(R.string.diagnostic_trouble_codes));
		add(c.getString(R.string.cmd_combins));
		enableItems.add(c.getString(R.string.obd_records));
		add(c.getString(R.string.obd_records));

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(c);
		// The console entry appears only when the "testingConsole" preference is true; it defaults
		// to false.
		if (prefs.getBoolean("testingConsole", false))
			add(c.getString(R.string.cmd_console));

		if ("mymoto".equals("mymoto")) {
			enableItems.add(c.getString(R.string.setting_screen));
			add(c.getString(R.string.setting_screen));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = context.getLayoutInflater().inflate(
					R.layout.main_data_list_item, parent, false);

		TextView tv = (TextView) view.findViewById(R.id.item_title);
		tv.setText(getItem(position));

		// Enabled follows the global flag, and clickable is set to the opposite value.
		view.setEnabled(OBDCardoctorApplication.isActiveMainList);
		view.setClickable(!OBDCardoctorApplication.isActiveMainList);
		// Labels listed in enableItems override the flag and are always enabled and not clickable.
		for (String enableItem : enableItems) {
			if (enableItem.equals(tv.getText())) {
				view.setEnabled(true);
				view.setClickable(false);
			}
		}

		// The text colour follows the final enabled state: grey when disabled, white otherwise.
		if (!view.isEnabled())
			tv.setTextColor(Color.GRAY);
		else
			tv.setTextColor(Color.WHITE);

		ImageView pIndicator = (ImageView) view
				.findViewById(R.id.item_pindicator);
		// The icon is hidden first because recycled views would otherwise keep the icon of an
		// earlier row.
		pIndicator.setVisibility(View.GONE);
		if (tv.getText().toString()
				.equals(context.getString(R.string.current_data))) {
			pIndicator.setVisibility(View.VISIBLE);
			pIndicator.setImageResource(R.drawable.performance);
		}

		if (tv.getText()
				.toString()
				.equals(context.getString(R.string.diagnostic_trouble_codes))) {
			pIndicator.setVisibility(View.VISIBLE);
			pIndicator.setImageResource(R.drawable.erros);
		}

		if (tv.getText().toString()
				.equals(context.getString(R.string.setting_screen))) {
			pIndicator.setVisibility(View.VISIBLE);
			pIndicator.setImageResource(R.drawable.settings);
		}

		if (tv.getText().toString()
				.equals(context.getString(R.string.cmd_combins))) {
			pIndicator.setVisibility(View.VISIBLE);
			pIndicator.setImageResource(R.drawable.icon_connect_head);
		}

		if (tv.getText().toString()
				.equals(context.getString(R.string.obd_records))) {
			pIndicator.setVisibility(View.VISIBLE);
			pIndicator.setImageResource(R.drawable.icon_menu);
		}

		return view;
	}
}
