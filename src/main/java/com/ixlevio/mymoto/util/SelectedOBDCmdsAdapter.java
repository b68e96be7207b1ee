/*
 * Shows each chosen command as one row with its getDesc text. ArrayAdapter keeps the list given to
 * the constructor as its own, so changes to that list appear after notifyDataSetChanged.
 */
package com.ixlevio.mymoto.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.command.BaseCMDInt;

import java.util.ArrayList;

/** Adapter listing the commands chosen for a combination */

public class SelectedOBDCmdsAdapter extends ArrayAdapter<BaseCMDInt> {
	private Activity activity;

	public SelectedOBDCmdsAdapter(Activity activity, ArrayList<BaseCMDInt> items) {
		super(activity, R.layout.selected_item_adapter_item, items);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when there is one and inflates selected_item_adapter_item
		// otherwise. That layout must contain item_title.
		View view = convertView;
		if (view == null)
			view = activity.getLayoutInflater().inflate(R.layout.selected_item_adapter_item, parent, false);
		((TextView) view.findViewById(R.id.item_title)).setText(getItem(position).getDesc());
		return view;
	}
}
