/*
 * Drives the live-data screens end to end on Robolectric. Each test connects a Car through
 * Plug.connected on protocol "6", walks the main list into a command's screen, and reads the value
 * and units shown there. open and choose are the shared navigation steps, and listed builds the
 * polling condition that Screens.waitFor uses for asynchronous steps. Values written to the
 * default SharedPreferences before connecting (units, pids, testingCapabilities) decide what the
 * app shows. File checks read the combination and log folders that OBDCardoctorApplication names.
 */
package com.ixlevio.mymoto.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.command.BaseCMDInt;
import com.ixlevio.mymoto.gui.prefs.Preferences;
import com.ixlevio.mymoto.host.Plug;
import com.ixlevio.mymoto.host.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import java.util.concurrent.Callable;

import standin.Car;

@RunWith(RobolectricTestRunner.class)
public class LiveDataTest {

	/** Opens a command of the current-data list and waits for its first value. */
	static Activity open(Activity main, String command) {
		// main must be the main screen of a connected app. Each step is reached with
		// Screens.follow from the one before: the main list, then the current-data list, then the
		// command's own screen.
		Screens.tapRow(main, R.id.main_list, "Current data");
		Activity list = Screens.follow(main);
		Screens.tapRow(list, R.id.currentdata_list, command);
		final Activity shown = Screens.follow(list);
		// The value arrives asynchronously, so the screen is polled for up to 20 seconds until the
		// response view holds any text; if it is still empty at the limit, the calling test fails.
		Screens.waitFor("a value of " + command, 20000, new Callable<Boolean>() {
			public Boolean call() {
				return Screens.text(shown, R.id.cmdresponce).length() > 0;
			}
		});
		return shown;
	}

	@Test
	public void liveValuesInMetricAndImperial() throws Exception {
		// The units are written before connecting, so the first value screen reads metric.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("units", "Metric").commit();
		Activity main = Plug.connected(new Car(), "6");
		// a command's row drawn in the recycled view of a separator's is a command's row again
		Screens.tapRow(main, R.id.main_list, "Current data");
		Activity list = Screens.follow(main);
		ListView rows = (ListView) list.findViewById(R.id.currentdata_list);
		// Scans from the top for the first row whose command is null, which marks a separator; a
		// list with no such row would run off the adapter's end.
		int separator = 0;
		while (((BaseCMDInt) rows.getAdapter().getItem(separator)).getCmd() != null) {
			separator++;
		}
		// The separator's own view is passed as convertView for the next row, so the adapter must
		// rebuild a command row from it rather than keep it as a separator.
		View recycled = rows.getAdapter().getView(separator + 1, rows.getAdapter().getView(separator, null, rows), rows);
		assertTrue(recycled.isEnabled());
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.item_pindicator).getVisibility());
		Screens.back(list);

		Activity speed = open(main, "Vehicle speed");
		// The Car's speed shows as 36 in km/h here; the same reading becomes 22 in mph at the end
		// of the test.
		assertEquals("36", Screens.text(speed, R.id.cmdresponce));
		assertEquals("km/h", Screens.text(speed, R.id.cmdmeasure_units));
		// With the default settings, the value screen sets FLAG_KEEP_SCREEN_ON on its window.
		assertTrue(keepsScreenOn(speed));
		Screens.back(speed);

		// "Keep the screen on" unticked: the next value screen lets it sleep
		PreferenceActivity settings = Screens.launch(Preferences.class, null);
		// Clicking the unSleep preference flips it from its default, and the next screen opened
		// must honour the new value.
		Screens.clickPreference(settings, "unSleep");
		Screens.back(settings);
		Activity rpm = open(main, "Engine RPM");
		assertFalse(keepsScreenOn(rpm));
		assertEquals("1726", Screens.text(rpm, R.id.cmdresponce));
		assertEquals("rpm", Screens.text(rpm, R.id.cmdmeasure_units));
		// The time view must hold a non-negative whole number; parseInt throws on anything else,
		// which also fails the test.
		assertTrue(Integer.parseInt(Screens.text(rpm, R.id.time)) >= 0);
		Screens.back(rpm);

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("units", "Imperial").commit();
		// Writing the preference alone is not enough: updateMetric is called so the application's
		// unit state changes before the next screen opens.
		OBDCardoctorApplication.updateMetric(false, main);
		speed = open(main, "Vehicle speed");
		// 36 km/h divided by about 1.609 is 22.37 mph, shown as 22.
		assertEquals("22", Screens.text(speed, R.id.cmdresponce));
		assertEquals("mph", Screens.text(speed, R.id.cmdmeasure_units));
	}

	private static boolean keepsScreenOn(Activity activity) {
		// Tests a single bit of the window's flags, so any other flags set on the window do not
		// matter.
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	/**
	 * Ticks the commands of the chooser whose descriptions are given, then confirms; tapping each
	 * one's title shows its details.
	 */
	private static void choose(final Activity chooser, String... descriptions) {
		// The list counts as loaded once its adapter is a WrapperListAdapter; until then the cast
		// below would fail.
		Screens.waitFor("the command list", 20000, new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) chooser.findViewById(R.id.cmds_list)).getAdapter() instanceof WrapperListAdapter;
			}
		});
		ListView list = (ListView) chooser.findViewById(R.id.cmds_list);
		// Positions in the wrapped adapter index the commands directly, so i matches the command
		// being ticked.
		ListAdapter commands = ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter();
		for (String description : descriptions) {
			// Each description is matched against getDesc; a description with no match is skipped
			// silently, and only the first match is ticked.
			for (int i = 0; i < commands.getCount(); i++) {
				if (description.equals(((BaseCMDInt) commands.getItem(i)).getDesc())) {
					View row = commands.getView(i, null, list);
					((CheckBox) row.findViewById(R.id.item_check)).performClick();
					// Tapping the title opens a details dialog whose message must name the
					// command's code; its neutral button closes it before the next description is
					// handled.
					row.findViewById(R.id.item_title).performClick();
					AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
					assertTrue(shadowOf(details).getMessage().toString().contains("Code: " + ((BaseCMDInt) commands.getItem(i)).getCmd()));
					details.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
					Screens.idle();
					break;
				}
			}
		}
		// Confirming hands the ticked commands back, and the caller delivers them to the editor
		// with Screens.deliverResult.
		Screens.click(chooser, R.id.set_selected);
	}

	@Test
	public void createRunAndDeleteACombination() throws Exception {
		Activity main = Plug.connected(new Car(), "6");
		Screens.tapRow(main, R.id.main_list, "Command combinations");
		Activity combinations = Screens.follow(main);
		Screens.click(combinations, R.id.btn_add_combin);
		final Activity edit = Screens.follow(combinations);
		((EditText) edit.findViewById(R.id.scheduled_combin_name)).setText("Trip");
		Screens.click(edit, R.id.add_selected);
		Activity chooser = Screens.follow(edit);
		choose(chooser, "Vehicle speed", "Engine RPM");
		Screens.deliverResult(edit, chooser);
		Screens.waitFor("the chosen commands", 20000, listed(edit, R.id.selected_cmds_list, 2));
		Screens.click(edit, R.id.save_selected);
		File saved = new File(OBDCardoctorApplication.getCmdCombinsDirFullName(main), "Trip");
		// The saved file is compared line by line: a leading "0", then the codes with 010C before
		// 010D, although Vehicle speed was ticked first.
		assertEquals(Arrays.asList("0", "010C", "010D"), Files.readAllLines(saved.toPath()));

		// a second new combination under the same name is refused
		Screens.click(combinations, R.id.btn_add_combin);
		Activity again = Screens.follow(combinations);
		((EditText) again.findViewById(R.id.scheduled_combin_name)).setText("Trip");
		Screens.click(again, R.id.add_selected);
		Activity chooser2 = Screens.follow(again);
		choose(chooser2, "Vehicle speed");
		Screens.deliverResult(again, chooser2);
		Screens.waitFor("the chosen command", 20000, listed(again, R.id.selected_cmds_list, 1));
		Screens.click(again, R.id.save_selected);
		// The refusal is shown as a toast, and the Trip file saved earlier is left untouched.
		assertEquals("A combination with this name already exists", ShadowToast.getTextOfLatestToast());
		Screens.back(again);

		// run it: one line per command
		combinations = Screens.launch(ConfOBDCombinsAct.class, null);
		Screens.waitFor("the combinations", 20000, listed(combinations, R.id.configured_cmds_list, 1));
		Screens.tapRow(combinations, R.id.configured_cmds_list, "Trip");
		final Activity run = Screens.follow(combinations);
		Screens.waitFor("a value", 20000, new Callable<Boolean>() {
			public Boolean call() {
				return Screens.text(run, R.id.cmdresponce).length() > 0;
			}
		});
		// The run screen shows one command at a time, and each cmd_details click moves to the
		// next. With two commands, two clicks come back to the first.
		String first = Screens.text(run, R.id.cmdname);
		Screens.click(run, R.id.cmd_details);
		String second = Screens.text(run, R.id.cmdname);
		Screens.click(run, R.id.cmd_details);
		assertEquals(first, Screens.text(run, R.id.cmdname));
		// Compared as sets because the test does not fix which command the run starts with.
		assertEquals(new HashSet<String>(Arrays.asList("Vehicle speed", "Engine RPM")),
				new HashSet<String>(Arrays.asList(first, second)));
		Screens.back(run);

		// a move to a folder that does not exist keeps the original and the editor open
		Screens.longPressRow(combinations, R.id.configured_cmds_list, "Trip");
		// Item 0 of the long-press menu opens the combination in the editor; item 1, used below,
		// deletes it.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Screens.idle();
		Activity rename = Screens.follow(combinations);
		Screens.waitFor("the saved commands", 20000, listed(rename, R.id.selected_cmds_list, 2));
		((EditText) rename.findViewById(R.id.scheduled_combin_name)).setText("none/Trip");
		Screens.click(rename, R.id.save_selected);
		assertEquals("The combination could not be saved", ShadowToast.getTextOfLatestToast());
		// The failed save leaves the editor open, and the saved file keeps its three lines.
		assertFalse(rename.isFinishing());
		assertEquals(Arrays.asList("0", "010C", "010D"), Files.readAllLines(saved.toPath()));
		Screens.back(rename);

		// delete it after the confirmation
		Screens.longPressRow(combinations, R.id.configured_cmds_list, "Trip");
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Screens.idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor("the deletion", 10000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !new File(OBDCardoctorApplication.getCmdCombinsDirFullName(RuntimeEnvironment.getApplication()), "Trip").exists();
			}
		});
	}

	/**
	 * Builds a polling condition for Screens.waitFor that is true once the list has an adapter
	 * with at least count rows, so a list with more rows also passes.
	 */
	static Callable<Boolean> listed(final Activity activity, final int listId, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) activity.findViewById(listId);
				return list.getAdapter() != null && list.getAdapter().getCount() >= count;
			}
		};
	}

	@Test
	public void recordALiveSession() throws Exception {
		// with the overlays switched off, a laid out overlay is kept but never shown
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("testingCapabilities", false).commit();
		// The root folder is created if absent; layoutPref inside it is the same file the layout
		// editor saves.
		File root = new File(OBDCardoctorApplication.getRootDirFullName(RuntimeEnvironment.getApplication()));
		root.mkdirs();
		FileWriter layout = new FileWriter(new File(root, "layoutPref"));
		// One box, written in the four colon-separated numbers form that the layout editor writes.
		layout.write("40:200:10:10\n");
		layout.close();
		// the app's own screen is the phone's top task, over which overlays hide
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), CommandActivity.class);
		// Robolectric's ActivityManager shadow then reports CommandActivity as the running top
		// task.
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(top));
		Activity main = Plug.connected(new Car(), "6");
		Activity speed = open(main, "Vehicle speed");
		// Ticking the record box starts a log. The test waits for exactly one folder holding
		// exactly one file of over 400 bytes.
		Screens.click(speed, R.id.recordCheckbox);
		final File logs = new File(OBDCardoctorApplication.getLogDirFullName(main));
		Screens.waitFor("the recording", 20000, new Callable<Boolean>() {
			public Boolean call() {
				File[] dirs = logs.listFiles();
				return dirs != null && dirs.length == 1 && dirs[0].listFiles().length == 1
						&& dirs[0].listFiles()[0].length() > 400;
			}
		});
		// Unticking closes the log, after which the file's name becomes two numbers separated by a
		// space; the lines are read only after that.
		Screens.click(speed, R.id.recordCheckbox);
		Screens.waitFor("the closed log", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return logs.listFiles()[0].listFiles()[0].getName().matches("\\d+ \\d+");
			}
		});
		List<String> lines = Files.readAllLines(logs.listFiles()[0].listFiles()[0].toPath());
		assertEquals("meta-info header:travel file", lines.get(1));
		assertTrue(lines.contains("name:010D"));
		// No units preference is set in this test, so the log records the speed in mph.
		assertTrue(lines.contains("cmdDesc:010D=Vehicle speed;UnitType=mph;Unit=1"));
		// indexOf runs on the list from index 1, so the position it finds is one less than in the
		// full list, and adding 2 lands on the line right after the first "*****". For example, a
		// marker at full index 5 gives 4 in the sublist, and 4 + 2 = 6. That line must be a
		// number, then 010D, then 22.
		assertTrue(lines.get(lines.subList(1, lines.size()).indexOf("*****") + 2).matches("\\d+;010D;22"));
		// The footer must be the second-to-last line.
		assertEquals("meta-info footer", lines.get(lines.size() - 2));
	}

	@Test
	public void virtualAndGpsValues() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("units", "Metric").commit();
		Activity main = Plug.connected(new Car(), "6");
		// 36 km/h on 6.25 g/s of air: 2.10 L/h of petrol, 5.82 L/100km
		Activity economy = open(main, "Fuel economy");
		// The delta of 0.01 absorbs rounding in the derived value.
		assertEquals(5.82, Double.parseDouble(Screens.text(economy, R.id.cmdresponce)), 0.01);
		assertEquals("L/100km", Screens.text(economy, R.id.cmdmeasure_units));
		Screens.back(economy);
		Activity battery = open(main, "Battery voltage");
		assertEquals(12.6, Double.parseDouble(Screens.text(battery, R.id.cmdresponce)), 0.01);
		Screens.back(battery);
		Activity o2 = open(main, "O2 sensor B1S1 voltage");
		assertEquals(0.45, Double.parseDouble(Screens.text(o2, R.id.cmdresponce)), 0.01);
		Screens.back(o2);

		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled on the LocationManager shadow before the GPSspeed screen is
		// opened.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Screens.tapRow(main, R.id.main_list, "Current data");
		Activity list = Screens.follow(main);
		Screens.tapRow(list, R.id.currentdata_list, "GPSspeed");
		final Activity gps = Screens.follow(list);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// Location speed is in metres per second: 12.5 m/s times 3.6 is 45 km/h, which the metric
		// screen must show.
		fix.setSpeed(12.5f);
		fix.setTime(System.currentTimeMillis());
		// The fix is sent again on each round until the screen shows any text. Each round waits
		// about 200 ms, so the loop gives up after 50 rounds, roughly 10 seconds.
		for (int i = 0; i < 50 && Screens.text(gps, R.id.cmdresponce).length() == 0; i++) {
			shadowOf(lm).simulateLocation(fix);
			// The condition is always true; the Thread.sleep after it provides the time between
			// fixes.
			Screens.waitFor("", 100, new Callable<Boolean>() { public Boolean call() { return true; } });
			Thread.sleep(100);
		}
		assertEquals(45, Double.parseDouble(Screens.text(gps, R.id.cmdresponce)), 0.01);
	}

	@Test
	public void aScreenWithoutACommandSaysSo() {
		// The intent carries only a pActivity extra and no command, so the screen answers with a
		// toast instead of a value.
		Screens.launch(CommandActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommandActivity.class)
				.putExtra("pActivity", "Menu"));
		Screens.waitFor("the answer", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return "No commands".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void aPidTheCarLacksIsNotSupported() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pids", false).commit();
		Activity main = Plug.connected(new Car(), "6");
		Activity pressure = open(main, "Fuel pressure");
		assertTrue(Screens.text(pressure, R.id.cmdresponce).startsWith("NOTSUPPORTED"));
	}
}
