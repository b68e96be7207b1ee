/*
 * Reads, mails, saves and clears trouble codes on the trouble-codes screen, against a Car
 * connected by Plug.connected. groups and children read the ExpandableListView's adapter: each
 * group is one code's label, and the first group's children are the freeze-frame values listed
 * under it. answer presses the clear button and one button of its confirmation. The Car's
 * storedCodes and pendingCodes lists are changed between visits to set what the next read finds,
 * and are checked after a clear.
 */
package com.ixlevio.mymoto.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.host.Plug;
import com.ixlevio.mymoto.host.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Car;

@RunWith(RobolectricTestRunner.class)
public class TroubleCodesTest {

	static List<String> groups(Activity codes) {
		ExpandableListAdapter list = ((ExpandableListView) codes.findViewById(R.id.troublecodes_list)).getExpandableListAdapter();
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < list.getGroupCount(); i++) {
			result.add(list.getGroup(i).toString());
		}
		return result;
	}

	static int children(Activity codes) {
		ExpandableListAdapter list = ((ExpandableListView) codes.findViewById(R.id.troublecodes_list)).getExpandableListAdapter();
		// Counts only the first group's children, and gives 0 when the list has no groups at all.
		return list.getGroupCount() == 0 ? 0 : list.getChildrenCount(0);
	}

	/**
	 * button is one of DialogInterface's button constants, picking the confirmation's answer.
	 */
	private static void answer(Activity codes, int button) {
		Screens.click(codes, R.id.btn_cleartroublecodes);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		Screens.idle();
	}

	@Test
	public void readCodesWithFreezeFrameThenClear() throws Exception {
		Car car = new Car();
		Activity main = Plug.connected(car, "6");
		Screens.tapRow(main, R.id.main_list, "Trouble codes");
		final Activity codes = Screens.follow(main);
		Screens.waitFor("the freeze frame", 20000, new Callable<Boolean>() {
			public Boolean call() {
				// Four or more children under the first code means its freeze frame has been read,
				// not only the list of codes.
				return children(codes) >= 4;
			}
		});
		assertEquals("P0301 - Cylinder 1 misfire detected", groups(codes).get(0));
		// Pending codes carry a "Pending: " prefix and follow the stored ones.
		assertEquals("Pending: P0420 - Catalyst system efficiency below threshold, bank 1", groups(codes).get(1));

		// away and back: the codes are read again, with their freeze frame
		Screens.awayAndBack(codes);
		Screens.waitFor("the freeze frame again", 20000, new Callable<Boolean>() {
			public Boolean call() {
				return groups(codes).size() == 2 && children(codes) >= 4;
			}
		});

		// mail them: the car details are asked for first, continue sends without them
		shadowOf(codes).clickMenuItem(R.id.send_trouble_codes_mail);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		Intent mail = (Intent) shadowOf(codes).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("P0301 - Cylinder 1 misfire detected"));
		// and save them
		shadowOf(codes).clickMenuItem(R.id.menu_save_trouble_codes);
		// The save menu writes into the "#sr#Trouble codes" folder under the log folder; saved[0]
		// needs that folder to hold a file by now.
		File[] saved = new File(OBDCardoctorApplication.getLogDirFullName(codes), "#sr#Trouble codes").listFiles();
		assertTrue(new String(Files.readAllBytes(saved[0].toPath())).contains("Pending: P0420"));

		// Declining the clear leaves both the screen's groups and the Car's stored code in place.
		answer(codes, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, groups(codes).size());
		assertEquals(1, car.storedCodes.size());

		answer(codes, DialogInterface.BUTTON_POSITIVE);
		// Confirming empties the Car's stored and pending lists. The screen is polled until it
		// shows no groups.
		Screens.waitFor("the cleared codes", 20000, new Callable<Boolean>() {
			public Boolean call() {
				return car.storedCodes.isEmpty() && groups(codes).isEmpty();
			}
		});
		assertTrue(car.pendingCodes.isEmpty());
		Screens.back(codes);

		// a new code with no frame stored: the old frame's values are not listed under it
		car.storedCodes.add("P0171");
		Screens.tapRow(main, R.id.main_list, "Trouble codes");
		final Activity again = Screens.follow(main);
		Screens.waitFor("the frame read", 20000, new Callable<Boolean>() {
			public Boolean call() {
				// Waits until every flag in OBDCardoctorApplication.pids_freez is false and the
				// one new code is listed, so the children count below is taken after the frame is
				// read.
				for (boolean pid : OBDCardoctorApplication.pids_freez) {
					if (pid) {
						return false;
					}
				}
				return groups(again).size() == 1;
			}
		});
		assertEquals(0, children(again));
	}

	@Test
	public void olderProtocolsCodesAndNoCodes() throws Exception {
		Car car = new Car();
		// The protocol 3 set on the Car and the "3" passed to Plug.connected must agree.
		car.protocol = 3;
		car.storedCodes.add("C0035");
		car.storedCodes.add("P0171");
		car.storedCodes.add("U0100");
		Activity main = Plug.connected(car, "3");
		Screens.tapRow(main, R.id.main_list, "Trouble codes");
		final Activity codes = Screens.follow(main);
		Screens.waitFor("the codes", 20000, new Callable<Boolean>() {
			public Boolean call() {
				// Five groups: the stored P0301 the Car starts with, the three codes added here,
				// and the pending P0420; index 2 is not checked.
				return groups(codes).size() == 5;
			}
		});
		assertEquals("P0301 - Cylinder 1 misfire detected", groups(codes).get(0));
		assertEquals("C0035 - Left front wheel speed sensor circuit", groups(codes).get(1));
		assertEquals("U0100 - Lost communication with ECM/PCM A", groups(codes).get(3));
		assertEquals("Pending: P0420 - Catalyst system efficiency below threshold, bank 1", groups(codes).get(4));
		Screens.back(codes);

		// Emptying both lists leaves the Car with no codes to report.
		car.storedCodes.clear();
		car.pendingCodes.clear();
		Screens.tapRow(main, R.id.main_list, "Trouble codes");
		final Activity none = Screens.follow(main);
		Screens.waitFor("the answer", 20000, new Callable<Boolean>() {
			public Boolean call() {
				// The latest dialog closing marks the end of the read, after which no groups must
				// be listed.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertTrue(groups(none).isEmpty());
	}
}
