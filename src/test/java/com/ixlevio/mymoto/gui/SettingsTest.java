/*
 * Exercises the settings screens and the app-wide actions reached from them: preference sections
 * and their side effects, clearing a log folder, mailing the debug log or a crash report, the
 * about and help dialogs, the layout editor and the app switcher. Tests share the default
 * SharedPreferences through the prefs field and write values before launching the screen that
 * reads them. Mail actions are checked through the chooser intent Robolectric records as the next
 * started activity, whose EXTRA_INTENT holds the mail.
 */
package com.ixlevio.mymoto.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.gui.prefs.ClearLogPref;
import com.ixlevio.mymoto.gui.prefs.LayoutEditor;
import com.ixlevio.mymoto.gui.prefs.Preferences;
import com.ixlevio.mymoto.host.Plug;
import com.ixlevio.mymoto.host.Screens;
import com.ixlevio.mymoto.util.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Calendar;

import standin.Car;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Initialised per test instance, after Robolectric has set up the application.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Test
	public void preferenceSectionsAndTheirEffects() {
		PreferenceActivity settings = Screens.launch(Preferences.class, null);
		// describe flattens the screen into text, in which each section title appears with a
		// leading "* ".
		String shown = Screens.describe(settings);
		for (String section : new String[] {"Connection", "GPS", "Car", "Localization", "Logging", "Log out"}) {
			assertTrue(section, shown.contains("* " + section));
		}

		// the units as the list's dialog sets them
		ListPreference units = (ListPreference) settings.findPreference("units");
		// Calls the listener as the list's dialog would and stores the value only if the listener
		// accepts it. The listener is what updates isMetric and unit_distance.
		if (units.getOnPreferenceChangeListener().onPreferenceChange(units, "Metric")) {
			units.setValue("Metric");
		}
		assertTrue(OBDCardoctorApplication.isMetric);
		assertEquals(OBDCardoctorApplication.unit_distanceKm, OBDCardoctorApplication.unit_distance);

		// a year after this one is refused: the field falls back to this year
		EditText year = ((EditTextPreference) settings.findPreference("year")).getEditText();
		// Typing "209" and then "9" makes 2099, a year after the current one, so the field is
		// reset to the current year taken from Calendar.
		year.setText("209");
		year.append("9");
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), year.getText().toString());
	}

	@Test
	public void clearALogFolderAfterTheConfirmation() throws Exception {
		File folder = new File(OBDCardoctorApplication.getLogDirFullName(RuntimeEnvironment.getApplication()), "Trip");
		folder.mkdirs();
		// An empty file named in the two-numbers form that a closed log gets.
		File log = new File(folder, "1700000000000 3000");
		new FileWriter(log).close();
		PreferenceActivity settings = Screens.launch(Preferences.class, null);
		Screens.clickPreference(settings, "clear_log_preference");
		Activity clear = Screens.follow(settings);
		assertTrue(clear instanceof ClearLogPref);

		Screens.tapRow(clear, R.id.clear_log_list, "logs/Trip");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		assertTrue(log.exists());

		Screens.tapRow(clear, R.id.clear_log_list, "logs/Trip");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertFalse(log.exists());
		// Once its file is deleted, the folder's row shows 0.
		assertTrue(Screens.describe(clear).contains("logs/Trip | 0"));
	}

	@Test
	public void mailTheDebugLog() throws Exception {
		prefs.edit().putBoolean("debuglog", true).putString("brand", "Volvo").putString("model", "V70").commit();
		// ticked in the settings: leaving them turns the app's logging on
		Screens.back(Screens.launch(Preferences.class, null));
		Plug.connected(new Car(), "6");
		// Connecting with protocol "6" makes the app send ATSP6 to the Elm327. The test polls
		// Logger's log file for up to 10 seconds for that exchange.
		Screens.waitFor("the adapter's init in the log", 10000, new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() throws Exception {
				File f = Logger.getLogFile(RuntimeEnvironment.getApplication());
				return f.exists() && new String(Files.readAllBytes(f.toPath())).contains("ATSP6->OK");
			}
		});

		PreferenceActivity settings = Screens.launch(Preferences.class, null);
		Screens.clickPreference(settings, "send_message");
		// The settings start a chooser whose EXTRA_INTENT is the mail; it must attach
		// mymoto_log/mymoto.txt under the root folder as EXTRA_STREAM.
		Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(new File(OBDCardoctorApplication.getRootDirFullName(settings), "mymoto_log/mymoto.txt")),
				mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aCrashIsOfferedByMailOnTheNextStart() {
		// The report preference holds the crash text; with a login stored, opening the main screen
		// shows the offer at once.
		prefs.edit().putString("mymotoLogin", "driver@example.com").putString("report", "java.lang.IllegalStateException: boom").commit();
		Activity main = Screens.launch(OBDCardoctorActivity.class, null);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("The application stopped", shadowOf(offer).getTitle().toString());
		// The report is removed as soon as the offer is shown, before any button is pressed.
		assertFalse(prefs.contains("report"));
		assertEquals("Send", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The chooser's mail carries the report text in EXTRA_TEXT.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("java.lang.IllegalStateException: boom"));
	}

	@Test
	public void aboutAndTheTitleBarsHelp() {
		prefs.edit().putString("mymotoLogin", "driver@example.com").commit();
		Activity main = Screens.launch(OBDCardoctorActivity.class, null);
		shadowOf(main).clickMenuItem(R.id.menu_about);
		Dialog about = ShadowDialog.getLatestDialog();
		// The about dialog's content is read from the WebView shadow's last loaded data.
		String page = shadowOf((WebView) about.findViewById(R.id.aboutdialog_webview)).getLastLoadData().data;
		assertTrue(page.contains("MyMoto 1.0"));
		about.dismiss();

		// Tapping the title message opens the help dialog and hides the message view itself.
		main.findViewById(R.id.title_message).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertFalse(main.findViewById(R.id.title_message).isShown());
	}

	@Test
	public void layoutEditorSavesItsBoxes() throws Exception {
		Activity editor = Screens.launch(LayoutEditor.class, null);
		// Each new_men click adds one box, so two clicks and a save write two lines, each of four
		// colon-separated numbers.
		shadowOf(editor).clickMenuItem(R.id.new_men);
		shadowOf(editor).clickMenuItem(R.id.new_men);
		shadowOf(editor).clickMenuItem(R.id.save);
		File saved = new File(OBDCardoctorApplication.getRootDirFullName(editor), "layoutPref");
		assertEquals(2, Files.readAllLines(saved.toPath()).size());
		assertTrue(Files.readAllLines(saved.toPath()).get(0).matches("\\d+:\\d+:\\d+:\\d+"));
	}

	@Test
	public void appSwitcherOpensTheAppTapped() {
		Activity switcher = Screens.launch(testActivity.class, null);
		GridView grid = (GridView) switcher.findViewById(R.id.switcher_list);
		// The switcher's first item is the app's own package name, and tapping it must start
		// LogoScreen.
		assertEquals("com.ixlevio.mymoto", grid.getAdapter().getItem(0));
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent opened = shadowOf(switcher).getNextStartedActivity();
		assertEquals(LogoScreen.class.getName(), opened.getComponent().getClassName());
	}
}
