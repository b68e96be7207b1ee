package com.ixlevio.mymoto.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.command.BaseCMDInt;
import com.ixlevio.mymoto.host.Plug;
import com.ixlevio.mymoto.host.Screens;
import com.ixlevio.mymoto.service.CmdExecuter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import java.util.concurrent.Callable;

import standin.Car;

@RunWith(RobolectricTestRunner.class)
public class LiveDataTest {

	@After
	public void down() {
		CmdExecuter.typeState = CmdExecuter.dontWork;
	}

	/** Opens a command of the current-data list and waits for its first value. */
	static Activity open(Activity main, String command) {
		Screens.tapRow(main, R.id.main_list, "Current data");
		Activity list = Screens.follow(main);
		Screens.tapRow(list, R.id.currentdata_list, command);
		final Activity shown = Screens.follow(list);
		Screens.waitFor("a value of " + command, 20000, new Callable<Boolean>() {
			public Boolean call() {
				return text(shown, R.id.cmdresponce).length() > 0;
			}
		});
		return shown;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void liveValuesInMetricAndImperial() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("units", "Metric").commit();
		Activity main = Plug.connected(new Car(), "6");
		Activity speed = open(main, "Vehicle speed");
		assertEquals("36", text(speed, R.id.cmdresponce));
		assertEquals("km/h", text(speed, R.id.cmdmeasure_units));
		Screens.back(speed);
		Activity rpm = open(main, "Engine RPM");
		assertEquals("1726", text(rpm, R.id.cmdresponce));
		assertEquals("rpm", text(rpm, R.id.cmdmeasure_units));
		assertTrue(Integer.parseInt(text(rpm, R.id.time)) >= 0);
		Screens.back(rpm);

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("units", "Imperial").commit();
		OBDCardoctorApplication.updateMetric(false, main);
		speed = open(main, "Vehicle speed");
		assertEquals("22", text(speed, R.id.cmdresponce));
		assertEquals("mph", text(speed, R.id.cmdmeasure_units));
	}

	/** Ticks the commands of the chooser whose descriptions are given, then confirms. */
	private static void choose(final Activity chooser, String... descriptions) {
		Screens.waitFor("the command list", 20000, new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) chooser.findViewById(R.id.cmds_list)).getAdapter() instanceof WrapperListAdapter;
			}
		});
		ListView list = (ListView) chooser.findViewById(R.id.cmds_list);
		ListAdapter commands = ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter();
		for (String description : descriptions) {
			for (int i = 0; i < commands.getCount(); i++) {
				if (description.equals(((BaseCMDInt) commands.getItem(i)).getDesc())) {
					CheckBox check = (CheckBox) commands.getView(i, null, list).findViewById(R.id.item_check);
					check.performClick();
					break;
				}
			}
		}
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
		assertEquals("A combination with this name already exists", ShadowToast.getTextOfLatestToast());
		Screens.back(again);

		// run it: one line per command
		combinations = Screens.launch(ConfOBDCombinsAct.class, null);
		Screens.waitFor("the combinations", 20000, listed(combinations, R.id.configured_cmds_list, 1));
		Screens.tapRow(combinations, R.id.configured_cmds_list, "Trip");
		final Activity run = Screens.follow(combinations);
		Screens.waitFor("a value", 20000, new Callable<Boolean>() {
			public Boolean call() {
				return text(run, R.id.cmdresponce).length() > 0;
			}
		});
		String first = text(run, R.id.cmdname);
		Screens.click(run, R.id.cmd_details);
		String second = text(run, R.id.cmdname);
		Screens.click(run, R.id.cmd_details);
		assertEquals(first, text(run, R.id.cmdname));
		assertEquals(new HashSet<String>(Arrays.asList("Vehicle speed", "Engine RPM")),
				new HashSet<String>(Arrays.asList(first, second)));
		Screens.back(run);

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

	static Callable<Boolean> listed(final Activity activity, final int listId, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) activity.findViewById(listId);
				return list.getAdapter() != null && list.getAdapter().getCount() >= count;
			}
		};
	}
}
