/*
 * Wires the test objects into the app. adapter pairs an Elm327 built on a Car as the only bonded
 * Bluetooth device. connected adds a stored login and the chosen device, then drives the main
 * screen until CmdExecuter reports connected. accounts points the app's base URLs at an
 * AccountServer. Connection state is observed only through the static CmdExecuter.typeState, which
 * HostApplication resets for each test. The order needed is adapter, launching the main screen,
 * tapConnect, then waitForState; connected does all of these in one call.
 */
package com.ixlevio.mymoto.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.preference.PreferenceManager;

import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.gui.OBDCardoctorActivity;
import com.ixlevio.mymoto.service.CmdExecuter;
import com.ixlevio.mymoto.share.SupportSendHTTPMess;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Callable;

import standin.AccountServer;
import standin.Car;
import standin.Elm327;

/**
 * Plugs the stand-ins of stubs/ into the app on Robolectric.
 */
public class Plug {
	public static final String ADAPTER_NAME = "OBDII";
	public static final String ADAPTER_MAC = "00:1D:A5:68:98:8B";

	/**
	 * Turns Bluetooth on with the ELM327 stand-in paired; it serves each socket the app is handed.
	 * The app's bt_mode preference is set to the socket creation the host serves
	 * (createRfcommSocketToServiceRecord), as a user would choose it.
	 */
	public static Elm327 adapter(Car car) {
		Application app = RuntimeEnvironment.getApplication();
		// Both Bluetooth runtime permissions are granted, so the app is not stopped by a missing
		// permission.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bluetooth).setEnabled(true);
		// The device is looked up by ADAPTER_MAC and named ADAPTER_NAME, matching the btdevice
		// preference that connected writes.
		BluetoothDevice device = bluetooth.getRemoteDevice(ADAPTER_MAC);
		shadowOf(device).setName(ADAPTER_NAME);
		shadowOf(bluetooth).setBondedDevices(Collections.singleton(device));
		Elm327 elm = new Elm327(car);
		// ShadowRealBluetoothDevice serves sockets from this static field; it stays set until
		// HostApplication clears it for the next test.
		ShadowRealBluetoothDevice.adapter = elm;
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("bt_mode", "0").commit();
		return elm;
	}

	/**
	 * A logged-in user with the stand-in adapter chosen taps connect on the main screen; returns
	 * the main screen once the car is connected.
	 */
	public static OBDCardoctorActivity connected(Car car, String protocol) {
		adapter(car);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("mymotoLogin", "driver@example.com")
				.putString("btdevice", ADAPTER_NAME + "\n" + ADAPTER_MAC).putString("protocols", protocol).commit();
		OBDCardoctorActivity main = Screens.launch(OBDCardoctorActivity.class, null);
		tapConnect(main);
		// Waits up to 60 seconds; a connection that never reaches stateConnected fails the test
		// through Screens.waitFor.
		waitForState(CmdExecuter.stateConnected, 60000);
		return main;
	}

	/** Taps the main screen's connect button once it takes taps again: it ignores them for a moment after each. */
	public static void tapConnect(final Activity main) {
		// Allows up to 5 seconds for the button to become enabled again.
		Screens.waitFor("the connect button", 5000, new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.btn_connect).isEnabled();
			}
		});
		Screens.click(main, R.id.btn_connect);
	}

	/** Lets the app run until the executer reaches the given state, or fails. */
	public static void waitForState(final int state, long millis) {
		Screens.waitFor("state " + state, millis, new Callable<Boolean>() {
			public Boolean call() {
				// Polls the static field, so a state reached by any connection running in the
				// process counts.
				return CmdExecuter.typeState == state;
			}
		});
	}

	/** Starts the account and upload server stand-in and points the app's base URLs at it. */
	public static AccountServer accounts(String... validDevices) throws IOException {
		AccountServer server = new AccountServer(validDevices).start();
		// Both URLs are static fields, so they stay pointed at this server for the rest of the
		// test.
		SupportSendHTTPMess.mymotoGeneralUrl = server.webserviceUrl();
		SupportSendHTTPMess.incardocGeneralUrl = server.uploadServiceUrl();
		return server;
	}
}
