/*
 * Checks the history screens that list saved records, open a trip in its info, chart and map tabs,
 * and mail, upload or delete records. The helpers trip and snapshot write log files straight into
 * the app's log directory in the formats the screens read. history opens the list once its adapter
 * is set, and figures waits until the info tab shows a distance. Files are named by their start
 * time and, for trips, their length, both in milliseconds. The list refers to a record as folder,
 * two underscores, then file name. Readers run on threads of their own, so tests join them or wait
 * before checking views.
 */
package com.ixlevio.mymoto.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galtania.chartbuilder.gui.Drawer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.dialog.servicedialog;
import com.ixlevio.mymoto.host.Plug;
import com.ixlevio.mymoto.host.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

import standin.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/** A trip as CmdScheduler records it: engine speed and speed, three seconds, GPS at 10 m/s. */
	static File trip(int seconds) throws Exception {
		File dir = new File(OBDCardoctorApplication.getLogDirFullName(RuntimeEnvironment.getApplication()), "Trip");
		dir.mkdirs();
		// The name is the start time and the length in milliseconds; for 40 seconds that gives
		// "1700000000000 40000".
		File log = new File(dir, "1700000000000 " + seconds * 1000);
		FileWriter w = new FileWriter(log);
		// The header between the ***** lines declares the GPS fields and the two commands whose
		// samples follow.
		w.write("*****\nmeta-info header:travel file\nfile version:2\napp version:1.0\ntime:1700000000000\ntype:1\n"
				+ "name:Trip\ngps:true;id=latitude,type=0;id=longitude,type=0;id=speed,type=0;id=time,type=0;"
				+ "id=altitude,type=0;id=accuracy,type=0\ncmdDesc:010C=Engine RPM;UnitType=rpm;Unit=1\n"
				+ "cmdDesc:010D=Vehicle speed;UnitType=km/h;Unit=1\n*****\n");
		for (int i = 1; i <= seconds; i++) {
			long t = 1700000000000L + i * 1000;
			// Second i writes RPM 1000+500i and speed 20+10i, so 40 seconds run RPM from 1500 to
			// 21000 with an average of 11250.
			w.write(t + ";010C;" + (1000 + 500 * i) + "\n" + t + ";010D;" + (20 + 10 * i) + "\n");
			// GPS fields follow the header's order: latitude 50.i, longitude 30.i, speed 10.0,
			// time, altitude and accuracy.
			w.write(t + ";gps;50." + i + ":30." + i + ":10.0:" + t + ":120.0:5.0\n");
		}
		w.write("*****\nmeta-info footer\n*****\n");
		w.close();
		return log;
	}

	static File snapshot() throws Exception {
		// Saved screens go to folders starting with "#sr#"; this record sorts first in the list,
		// as row 0.
		File dir = new File(OBDCardoctorApplication.getLogDirFullName(RuntimeEnvironment.getApplication()), "#sr#Trouble codes");
		dir.mkdirs();
		File file = new File(dir, "1700000100000");
		FileWriter w = new FileWriter(file);
		w.write("P0301 - Cylinder 1 misfire detected\n");
		w.close();
		return file;
	}

	static Activity history() {
		final Activity files = Screens.launch(OBDDataHistoryFilesActivity.class, null);
		Screens.waitFor("the records", 10000, new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is set once the records have been read.
				return ((ListView) files.findViewById(R.id.history_data_files_list)).getAdapter() != null;
			}
		});
		return files;
	}

	static SupportMapFragment map(Activity tabs) {
		// Null until the map tab has created its fragment, so callers check it.
		return (SupportMapFragment) ((FragmentActivity) tabs).getSupportFragmentManager().findFragmentById(R.id.map);
	}

	/** Opens the trip of the history list in its tabs, once its info is read. */
	static Activity openTrip(Activity files) {
		Screens.tapRow(files, R.id.history_data_files_list, "Trip");
		return figures(Screens.follow(files));
	}

	static Activity figures(final Activity tabs) {
		Screens.waitFor("the trip's figures", 10000, new Callable<Boolean>() {
			public Boolean call() {
				TextView way = (TextView) tabs.findViewById(R.id.gps_way_value);
				// The distance view may not exist yet while the tab is still being built, hence
				// the null check.
				return way != null && way.getText().length() > 0;
			}
		});
		return tabs;
	}

	@Test
	public void listAndOpenATripInItsThreeTabs() throws Exception {
		trip(40);
		snapshot();
		Activity files = history();
		ListView list = (ListView) files.findViewById(R.id.history_data_files_list);
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is the snapshot, named as folder, two underscores and file name.
		assertEquals("#sr#Trouble codes__1700000100000", list.getAdapter().getItem(0));

		Screens.tapRow(files, R.id.history_data_files_list, "Trouble codes");
		Activity reader = Screens.follow(files);
		assertTrue(reader instanceof SimpleFileReader);
		assertTrue(Screens.text(reader, R.id.text_reader).contains("P0301 - Cylinder 1 misfire detected"));

		// the trip's row, drawn in the recycled view of the snapshot's, opens the trip
		View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		list.performItemClick(recycled, 1, 1);
		final Activity tabs = figures(Screens.follow(files));
		assertTrue(tabs instanceof OBDDataHistoryTabManagerActivity);
		// 39 GPS intervals of a second at 10 m/s: 0.39 km in 40 s
		assertEquals("0.3900", Screens.text(tabs, R.id.gps_way_value));
		// The maximum speed of 36.0 is the GPS speed of 10 m/s in km/h.
		assertEquals("40s", Screens.text(tabs, R.id.gps_time_value));
		assertEquals("36.0", Screens.text(tabs, R.id.gps_speed_max_value));
		String info = Screens.describe(tabs);
		assertTrue(info.contains("Engine RPM | Average | 11250.0 | Maximum | 21000.0 | Minimum | 1500.0"));

		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		host.setCurrentTab(1);
		// the chart's reader ends and leaves its loading dialog to the UI thread to dismiss
		Fragment graphTab;
		// The shown tab's fragment is added through the main looper, so queued tasks are run one
		// at a time until the graph fragment exists.
		while ((graphTab = ((FragmentActivity) tabs).getSupportFragmentManager().findFragmentByTag("graph")) == null) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		((Thread) ReflectionHelpers.getField(graphTab, "readerThread")).join();
		DialogFragment loading = ReflectionHelpers.getField(graphTab, "df");
		assertTrue(loading.getDialog().isShowing());
		Screens.idle();
		assertNull(loading.getDialog());
		Drawer graph = (Drawer) tabs.findViewById(R.id.drawer_data_history);
		assertTrue(graph.isShown());
		Screens.waitFor("the chart", 10000, new Callable<Boolean>() {
			public Boolean call() {
				// numberChart reaching 2 means both commands of the log are charted.
				return Integer.valueOf(2).equals(ReflectionHelpers.getField(tabs.findViewById(R.id.drawer_data_history), "numberChart"));
			}
		});

		host.setCurrentTab(2);
		Screens.waitFor("the track", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return map(tabs) != null && map(tabs).getMap().getPolylines().size() >= 3;
			}
		});
		// The first polyline begins at 50.3, 30.3.
		PolylineOptions first = map(tabs).getMap().getPolylines().get(0);
		assertEquals(50.3, first.getPoints().get(0).latitude, 0.001);
		assertEquals(30.3, first.getPoints().get(0).longitude, 0.001);
	}

	@Test
	public void aTripTooShortToChartOrMap() throws Exception {
		trip(3);
		final Activity tabs = openTrip(history());
		// Three seconds give two intervals at 10 m/s, 0.02 km, shown with two decimals where the
		// 40-second trip showed four.
		assertEquals("0.02", Screens.text(tabs, R.id.gps_way_value));
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		host.setCurrentTab(1);
		Screens.idle();
		// Too few points to chart shows a warning in the chart tab; the map tab shows a message
		// instead of a track.
		assertTrue(tabs.findViewById(R.id.warning_message_history_graph).isShown());
		host.setCurrentTab(2);
		Screens.idle();
		assertEquals("Not enough data to show", Screens.text(tabs, R.id.text_map));
	}

	static Intent tabsOf(String dirAndFile) {
		// The extra holds folder, two underscores and file name, the same form the history list
		// uses.
		return new Intent(RuntimeEnvironment.getApplication(), OBDDataHistoryTabManagerActivity.class)
				.putExtra("com.ixlevio.mymoto.histortyFileName", dirAndFile);
	}

	@Test
	public void theInfoTabWhateverTheLogAndThePause() throws Exception {
		// a log whose first line does not parse opens with no figures
		File dir = new File(OBDCardoctorApplication.getLogDirFullName(RuntimeEnvironment.getApplication()), "Economy");
		dir.mkdirs();
		FileWriter w = new FileWriter(new File(dir, "1700000000000 1000"));
		// The first line is empty, so no header is read and the distance shows "-".
		w.write("\n1700000001000;010C;1500\n");
		w.close();
		assertEquals("-", Screens.text(figures(Screens.launch(OBDDataHistoryTabManagerActivity.class,
				tabsOf("Economy__1700000000000 1000"))), R.id.gps_way_value));

		// a long log, read while its screen is paused, shows its figures when it comes back
		w = new FileWriter(new File(dir, "1700000000000 50000000"));
		// The header declares RPM and the virtual command 0#01, and 50000 seconds of samples make
		// the read long enough to still run during the pause.
		w.write("*****\ntime:1700000000000\ncmdDesc:010C=Engine RPM;UnitType=rpm;Unit=1\n"
				+ "cmdDesc:0#01=Fuel economy;UnitType=l/100km;Unit=1\n*****\n");
		for (int i = 1; i <= 50000; i++) {
			w.write((1700000000000L + i * 1000) + ";010C;1500\n" + (1700000000000L + i * 1000) + ";0#01;7.5\n");
		}
		w.close();
		// Built by hand so the screen pauses right after resuming, while its reader is still at
		// work.
		ActivityController<OBDDataHistoryTabManagerActivity> paused = Robolectric.buildActivity(
				OBDDataHistoryTabManagerActivity.class, tabsOf("Economy__1700000000000 50000000")).create().start()
				.postCreate(null).resume().pause();
		Fragment info = paused.get().getSupportFragmentManager().findFragmentByTag("baseInfo");
		((Thread) ReflectionHelpers.getField(info, "readerThread")).join();
		Screens.idle();
		Activity tabs = figures(paused.resume().get());

		// the average that a virtual command's row hides comes back on the row drawn in its view
		ListView list = (ListView) tabs.findViewById(R.id.log_file_list);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// If row 0 shows its average it is the plain command and the virtual row is 1; the plain
		// row is then drawn into the virtual row's view, where the average must show again.
		int virtual = rows.getView(0, null, list).findViewById(R.id.log_list_item_aprox).getVisibility() == View.VISIBLE ? 1 : 0;
		View recycled = rows.getView(1 - virtual, rows.getView(virtual, null, list), list);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.log_list_item_aprox).getVisibility());
		assertEquals("1500.0", ((TextView) recycled.findViewById(R.id.log_list_item_aprox_values)).getText().toString());
	}

	private static void recordAction(Activity files, int action) {
		// Long-pressing the trip row opens its action list; the index picks the action, as used
		// below: 0 mail, 1 service upload, 2 delete.
		Screens.longPressRow(files, R.id.history_data_files_list, "Trip");
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(action);
		Screens.idle();
	}

	@Test
	public void mailSendToTheServiceAndDelete() throws Exception {
		final File log = trip(40);
		// Started with no device numbers; it is only used here to receive the upload.
		final AccountServer server = Plug.accounts();
		try {
			Activity files = history();
			recordAction(files, 0);
			// The started intent wraps the mail intent in EXTRA_INTENT, and the mail carries the
			// log file as its stream.
			Intent mail = shadowOf(files).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Uri.fromFile(log), mail.getParcelableExtra(Intent.EXTRA_STREAM));

			// not logged in to the service: its login comes first
			recordAction(files, 1);
			Dialog login = ShadowDialog.getLatestDialog();
			assertTrue(login instanceof servicedialog);
			login.findViewById(R.id.service_registr).performClick();
			((EditText) login.findViewById(R.id.service_email)).setText("up@example.com");
			((EditText) login.findViewById(R.id.service_nick)).setText("up");
			((EditText) login.findViewById(R.id.service_pass)).setText("long enough");
			((EditText) login.findViewById(R.id.service_pass2)).setText("long enough");
			login.findViewById(R.id.service_registr).performClick();
			// After the service registration the same action uploads the file.
			recordAction(files, 1);
			Screens.waitFor("the upload", 10000, new Callable<Boolean>() {
				public Boolean call() {
					return server.uploads().size() == 1;
				}
			});
			assertEquals(log.getName(), server.uploads().get(0).fileName);
			// The upload must carry the whole file, with the same name and byte length.
			assertEquals(log.length(), server.uploads().get(0).content.length);
			Screens.waitFor("the answer", 10000, new Callable<Boolean>() {
				public Boolean call() {
					return "The file was sent".equals(ShadowToast.getTextOfLatestToast());
				}
			});

			recordAction(files, 2);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Screens.idle();
			assertFalse(log.exists());

			// and all at once from the menu
			trip(3);
			File other = snapshot();
			files = history();
			// Deleting all removes records of every folder, snapshot and trip alike.
			shadowOf(files).clickMenuItem(R.id.delete_all_records);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Screens.idle();
			assertFalse(other.exists());
			assertFalse(new File(log.getParentFile(), "1700000000000 3000").exists());
		} finally {
			// Stopped even when a check fails, so the server never outlives the test.
			server.stop();
		}
	}
}
