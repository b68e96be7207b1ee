/*
 * A preference whose value is written only through setConnection, never by a dialog. It looks up
 * the device name for a MAC, stores the combined text and rebinds so its widget shows the new
 * value.
 */
package com.ixlevio.mymoto.gui.prefs;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixlevio.mymoto.R;

/**
 * The chosen adapter: persists "name\nMAC" under its key (btdevice), the form BluetoothConnector
 * reads, and shows the name and MAC in its widget.
 */
public class btpreference extends Preference {

	public btpreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.preference_widget_btpreference);
	}

	/**
	 * Stores the device with this MAC address, named as the Bluetooth adapter knows it.
	 */
	public void setConnection(String address) {
		String name = "";
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// checkBluetoothAddress guards getRemoteDevice, which rejects malformed addresses. With no
		// adapter or a bad address the name stays empty, so the stored text is a line break
		// followed by the address.
		if (adapter != null && BluetoothAdapter.checkBluetoothAddress(address)) {
			name = adapter.getRemoteDevice(address).getName();
		}
		// getName() can return null for a device whose name isn't known yet; it is stored as an
		// empty name.
		persistString((name != null ? name : "") + "\n" + address);
		// notifyChanged makes the preference rebind, so onBindView shows the value just persisted.
		notifyChanged();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView tv = (TextView) view.findViewById(R.id.btpreference_widget);
		if (tv != null) {
			// Shows the stored text, or nothing before any device was chosen.
			tv.setText(getPersistedString(""));
		}
	}
}
