/*
 * Fills a list from the Bluetooth adapter's bonded devices and turns a tap into the activity
 * result. The tapped row's text is split at its line break, and the part after it is returned as
 * the address.
 */
package com.ixlevio.mymoto.gui.prefs;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixlevio.mymoto.R;

/**
 * Lists the paired Bluetooth devices as "name\nMAC"; the one tapped is returned with RESULT_OK
 * and its MAC under EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		// Set before anything else, so leaving with Back, or any way other than tapping a device
		// row, reports RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);

		final ArrayAdapter<String> pairedDevices = new ArrayAdapter<String>(this, R.layout.device_name);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// With no Bluetooth adapter, or none bonded, the list holds only the none_paired row.
		if (adapter != null) {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				pairedDevices.add(device.getName() + "\n" + device.getAddress());
			}
		}
		if (pairedDevices.getCount() == 0) {
			pairedDevices.add(getString(R.string.none_paired));
		}

		ListView list = (ListView) findViewById(R.id.paired_devices);
		list.setAdapter(pairedDevices);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String[] row = pairedDevices.getItem(position).split("\n");
				// A row without a line break gives a single part, and the tap is ignored so the
				// result stays cancelled. This applies to the none_paired text whenever that text
				// has no line break.
				if (row.length < 2) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra(EXTRA_DEVICE_ADDRESS, row[1]);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
}
