package com.ixlevio.mymoto.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ImageView;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.gui.prefs.Preferences;
import com.ixlevio.mymoto.host.Plug;
import com.ixlevio.mymoto.host.Screens;
import com.ixlevio.mymoto.io.MessengerIO;
import com.ixlevio.mymoto.service.CmdExecuter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Car;
import standin.Elm327;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
	private SharedPreferences prefs;
	/**
	 * Records every command sent to it, so the tests count setup commands to tell how many
	 * connections were made.
	 */
	private Elm327 adapter;

	@Before
	public void up() throws Exception {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Stores a login so the screens start as for a user who is already logged in.
		prefs.edit().putString("mymotoLogin", "driver@example.com").commit();
		adapter = Plug.adapter(new Car());
	}

	@After
	public void down() {
		adapter.stop();
	}

	private void chooseAdapter() {
		// The preference holds the name and the address joined by a newline, the same form the
		// device picker saves.
		prefs.edit().putString("btdevice", Plug.ADAPTER_NAME + "\n" + Plug.ADAPTER_MAC).commit();
	}

	private static int shownIcon(Activity main, int id) {
		// Reads which drawable resource the icon was built from, to tell the on and off icons
		// apart.
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pickTheAdapterFromThePairedDevices() {
		PreferenceActivity settings = Screens.launch(Preferences.class, null);
		Screens.clickPreference(settings, "btdevice");
		Activity devices = Screens.follow(settings);
		Screens.tapRow(devices, R.id.paired_devices, Plug.ADAPTER_MAC);
		// Hands the picker's result back to the settings screen, which stores the chosen device.
		Screens.deliverResult(settings, devices);
		assertEquals(Plug.ADAPTER_NAME + "\n" + Plug.ADAPTER_MAC, prefs.getString("btdevice", ""));
	}

	@Test
	public void connectThenDisconnect() {
		chooseAdapter();
		Activity main = Screens.launch(OBDCardoctorActivity.class, null);
		Screens.click(main, R.id.btn_connect);
		Plug.waitForState(CmdExecuter.stateConnected, 60000);
		// ATE0 sent once means one connection setup; after the reconnect below it is counted
		// twice.
		assertEquals(1, Collections.frequency(adapter.received(), "ATE0"));
		// Connecting also records whether the car supports error codes and which PIDs it supports,
		// in OBDCardoctorApplication.pids.
		assertTrue(prefs.getBoolean("supportErrorCodes", true));
		assertTrue(adapter.received().contains("ATSP6"));
		assertTrue(OBDCardoctorApplication.pids[0x0C]);
		assertTrue(OBDCardoctorApplication.pids[0x46]);
		assertFalse(OBDCardoctorApplication.pids[0x15]);
		assertEquals(R.drawable.icon_bt_on, shownIcon(main, R.id.ibt));
		assertEquals(R.drawable.icon_ecu_on, shownIcon(main, R.id.iecu));
		assertEquals("Disconnect", ((Button) main.findViewById(R.id.btn_connect)).getText().toString());

		// disconnect, then connect again: the car's live values come through the new connection
		Plug.tapConnect(main);
		Plug.waitForState(CmdExecuter.dontWork, 10000);
		Plug.tapConnect(main);
		Plug.waitForState(CmdExecuter.stateConnected, 60000);
		assertEquals(2, Collections.frequency(adapter.received(), "ATE0"));
		// Opening a live value on the new connection shows that data flows through it.
		Screens.back(LiveDataTest.open(main, "Engine RPM"));

		// the menu's exit disconnects too
		shadowOf(main).clickMenuItem(R.id.menu_exit);
		Plug.waitForState(CmdExecuter.dontWork, 10000);
		assertEquals(R.drawable.icon_bt, shownIcon(main, R.id.ibt));
		assertTrue(main.isFinishing());
	}

	@Test
	public void autoConnectOnStart() {
		chooseAdapter();
		// With auto-connect and protocol 6 stored, launching the main screen connects by itself,
		// and the protocol command follows right after echo is turned off.
		prefs.edit().putBoolean("btautoconnect", true).putString("protocols", "6").commit();
		Screens.launch(OBDCardoctorActivity.class, null);
		Plug.waitForState(CmdExecuter.stateConnected, 30000);
		assertEquals("ATSP6", adapter.received().get(adapter.received().indexOf("ATE0") + 1));
	}

	@Test
	public void withoutAdapterTheButtonOpensSettings() {
		// No btdevice is stored, so connect leads to the settings and the executer stays idle.
		Activity main = Screens.launch(OBDCardoctorActivity.class, null);
		Screens.click(main, R.id.btn_connect);
		assertTrue(Screens.follow(main) instanceof Preferences);
		assertEquals(CmdExecuter.dontWork, CmdExecuter.typeState);
	}

	@Test
	public void aDeviceThatNeverAnswersEndsTheConnection() {
		chooseAdapter();
		// A muted adapter takes commands but never answers.
		adapter.mute = true;
		Context app = RuntimeEnvironment.getApplication();
		final List<Object> got = new ArrayList<Object>();
		final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Status changes are stored by their text and any other message by its code, so
				// the list keeps the order of both.
				got.add(msg.what == CmdExecuter.EXECUTER_STATUS_CHANGE ? msg.obj : msg.what);
			}
		});
		// a client of the executer, as the main screen is: bind, then ask for a connection
		app.bindService(new Intent(app, CmdExecuter.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Sets the state a press on connect would set, since no main screen takes part
				// here.
				CmdExecuter.typeState = CmdExecuter.statePressConnect;
				Messenger executer = new Messenger(service);
				MessengerIO.sendMsg(RuntimeEnvironment.getApplication(), executer, client, CmdExecuter.BIND_SERVICE);
				MessengerIO.sendMsg(RuntimeEnvironment.getApplication(), executer, client,
						CmdExecuter.EXECUTER_START_CONNECTION, 100, 0);
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		Screens.waitFor("the stop", 30000, new Callable<Boolean>() {
			public Boolean call() {
				return got.contains(CmdExecuter.STOP);
			}
		});
		assertTrue(got.contains("Connecting to the adapter"));
		// The executer resets eleven times, then closes the protocol with ATPC and stops; the
		// status just before STOP is the message shown for this failure.
		assertEquals(11, Collections.frequency(adapter.received(), "ATZ"));
		assertTrue(adapter.received().contains("ATPC"));
		assertEquals("The adapter is in use by another connection", got.get(got.indexOf(CmdExecuter.STOP) - 1));
		assertEquals(CmdExecuter.dontWork, CmdExecuter.typeState);
	}
}
