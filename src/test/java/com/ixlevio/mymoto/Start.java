/*
 * Walks the whole app through Screens, starting from the logo screen. It creates an account for
 * device code ELM-0001, logs out and back in, and chooses the adapter in the settings. It then
 * connects, reads live engine speed and records it, reads and clears trouble codes, disconnects
 * and opens the recording. Each step waits on an observable condition before the next one, and
 * every screen reached is printed through show. The accounts server is started first and stopped
 * in finally whatever happens.
 */
package com.ixlevio.mymoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceActivity;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlevio.mymoto.gui.LogoScreen;
import com.ixlevio.mymoto.gui.OBDCardoctorActivity;
import com.ixlevio.mymoto.service.CmdExecuter;
import com.ixlevio.mymoto.host.Plug;
import com.ixlevio.mymoto.host.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.Callable;

import standin.AccountServer;
import standin.Car;
import standin.Elm327;

/**
 * Starts the app from its launcher on Robolectric, with the stand-ins of stubs/ up, and prints
 * what each screen it reaches shows. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Starts the account server that the registration and login screens talk to. It is stopped
		// in the finally block.
		AccountServer accounts = Plug.accounts("ELM-0001");
		try {
			Activity logo = Screens.launch(LogoScreen.class, null);
			show(logo);
			Screens.click(logo, R.id.logo_lounch_live_mode);
			// Screens.follow gives the activity that the previous action started, so each step
			// works on the screen actually shown.
			Activity login = show(Screens.follow(logo));

			// a new user creates an account for the adapter code ELM-0001
			Screens.click(login, R.id.create_new_acc);
			Activity check = show(Screens.follow(login));
			Screens.type(check, R.id.id_device, "ELM-0001");
			Screens.click(check, R.id.button_check_device);
			// The device code is checked first, and only a code the server knows leads to the
			// registration form.
			Activity registration = show(Screens.follow(check));
			Screens.type(registration, R.id.registration_email, "driver@example.com");
			Screens.type(registration, R.id.registration_phone, "+1 555 0100");
			Screens.type(registration, R.id.registration_first_name, "Dana");
			Screens.type(registration, R.id.registration_last_name, "Driver");
			Screens.type(registration, R.id.registration_password, "secret1");
			Screens.type(registration, R.id.registration_re_password, "secret1");
			// The values typed above pass every field check of the form, so the click sends the
			// registration.
			Screens.click(registration, R.id.registration_button_new_user);
			Activity main = show(Screens.follow(registration));

			// log out from the settings, then log in again
			Screens.tapRow(main, R.id.main_list, "Settings");
			Activity settings = show(Screens.follow(main));
			// The logOut preference leads back to the logo screen, where live mode has to be
			// chosen again.
			Screens.clickPreference((PreferenceActivity) settings, "logOut");
			Activity loggedOut = show(Screens.follow(settings));
			Screens.click(loggedOut, R.id.logo_lounch_live_mode);
			login = show(Screens.follow(loggedOut));
			Screens.type(login, R.id.login, "driver@example.com");
			Screens.type(login, R.id.password, "secret1");
			Screens.click(login, R.id.connect);
			main = show(Screens.follow(login));

			// pick the adapter in the settings, then connect to the car through it
			Elm327 adapter = Plug.adapter(new Car());
			Screens.tapRow(main, R.id.main_list, "Settings");
			settings = Screens.follow(main);
			// Opens the device list. The chosen row's result is handed back to the settings by
			// deliverResult, as the system would on return.
			Screens.clickPreference((PreferenceActivity) settings, "btdevice");
			Activity devices = show(Screens.follow(settings));
			Screens.tapRow(devices, R.id.paired_devices, Plug.ADAPTER_NAME);
			Screens.deliverResult(settings, devices);
			show(settings);
			// The main screen is launched again after choosing the adapter, and the connect button
			// is tapped on this new instance.
			main = show(Screens.launch(OBDCardoctorActivity.class, null));
			Plug.tapConnect(main);
			// Waits up to 60 s for the command executer to report stateConnected.
			Plug.waitForState(CmdExecuter.stateConnected, 60000);
			show(main);
			System.out.println("supported PIDs 01-20: " + supported(0x01, 0x20));

			// current data: the list, then the live engine speed
			Screens.tapRow(main, R.id.main_list, "Current data");
			Activity currentData = show(Screens.follow(main));
			Screens.tapRow(currentData, R.id.currentdata_list, "Engine RPM");
			final Activity rpm = Screens.follow(currentData);
			Screens.waitFor("a value", 20000, new Callable<Boolean>() {
				public Boolean call() {
					return ((TextView) rpm.findViewById(R.id.cmdresponce)).getText().length() > 0;
				}
			});
			show(rpm);

			// record it while the car answers several times: a log for the history
			final Elm327 car = adapter;
			// Counts the RPM requests (mode 01 PID 0C) already received, so the wait below needs
			// at least six new ones after recording starts.
			final int asked = Collections.frequency(car.received(), "010C");
			Screens.click(rpm, R.id.recordCheckbox);
			Screens.waitFor("several recorded values", 20000, new Callable<Boolean>() {
				public Boolean call() {
					return Collections.frequency(car.received(), "010C") >= asked + 6;
				}
			});
			// Clicking the checkbox again stops the recording before leaving the screen.
			Screens.click(rpm, R.id.recordCheckbox);
			Screens.back(rpm);

			// the trouble codes with their freeze frame, then clear them
			Screens.tapRow(main, R.id.main_list, "Trouble codes");
			final Activity codes = Screens.follow(main);
			Screens.waitFor("the freeze frame", 20000, new Callable<Boolean>() {
				public Boolean call() {
					ExpandableListView list = (ExpandableListView) codes.findViewById(R.id.troublecodes_list);
					// The freeze frame is taken as ready when the first code group has more than
					// three child rows.
					return list.getExpandableListAdapter().getGroupCount() > 0
							&& list.getExpandableListAdapter().getChildrenCount(0) > 3;
				}
			});
			((ExpandableListView) codes.findViewById(R.id.troublecodes_list)).expandGroup(0);
			show(codes);
			Screens.click(codes, R.id.btn_cleartroublecodes);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Screens.waitFor("the cleared codes", 20000, new Callable<Boolean>() {
				public Boolean call() {
					return ((ExpandableListView) codes.findViewById(R.id.troublecodes_list)).getExpandableListAdapter()
							.getGroupCount() == 0 && !ShadowDialog.getLatestDialog().isShowing();
				}
			});
			show(codes);
			Screens.back(codes);

			// and disconnect
			Plug.tapConnect(main);
			Plug.waitForState(CmdExecuter.dontWork, 10000);
			show(main);
			adapter.stop();

			// the records: the engine speed recorded above, opened in its tabs
			Screens.tapRow(main, R.id.main_list, "Records");
			final Activity records = Screens.follow(main);
			Screens.waitFor("the records", 10000, new Callable<Boolean>() {
				public Boolean call() {
					// An adapter on the file list means the recorded files have been loaded.
					return ((ListView) records.findViewById(R.id.history_data_files_list)).getAdapter() != null;
				}
			});
			show(records);
			Screens.tapRow(records, R.id.history_data_files_list, "Engine RPM");
			final Activity trip = Screens.follow(records);
			Screens.waitFor("the trip", 10000, new Callable<Boolean>() {
				public Boolean call() {
					TextView time = (TextView) trip.findViewById(R.id.gps_time_value);
					// The trip screen is ready once its GPS time field shows text.
					return time != null && time.getText().length() > 0;
				}
			});
			show(trip);
		} finally {
			accounts.stop();
		}
	}

	/**
	 * Lists the PIDs from "from" to "to", inclusive, that OBDCardoctorApplication.pids marks as
	 * supported, as space-led two-digit upper-case hex, so PIDs 0x0C and 0x11 give " 0C 11".
	 */
	private static String supported(int from, int to) {
		StringBuilder sb = new StringBuilder();
		for (int pid = from; pid <= to; pid++) {
			if (OBDCardoctorApplication.pids[pid]) {
				sb.append(String.format(" %02X", pid));
			}
		}
		return sb.toString();
	}

	/**
	 * Prints the screen's description and returns the same activity, so calls can be chained.
	 */
	private static Activity show(Activity activity) {
		System.out.println(Screens.describe(activity));
		return activity;
	}

}
