package com.ixlevio.mymoto.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

import standin.Elm327;

/**
 * Bluetooth devices as Android serves them: each createRfcommSocketToServiceRecord call gives a new
 * socket, served by the paired stand-in adapter that Plug sets. Robolectric's own hands every call
 * the same socket, dead once the app has closed it. Named in robolectric.properties.
 */
@Implements(BluetoothDevice.class)
public class ShadowRealBluetoothDevice extends ShadowBluetoothDevice {
	static Elm327 adapter;

	@Implementation
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		if (adapter != null) {
			adapter.start(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
		}
		return socket;
	}
}
