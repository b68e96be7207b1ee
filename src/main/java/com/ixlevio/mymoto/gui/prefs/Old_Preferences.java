/*
 * Shows the app's settings screen from the R.xml.config resource, attaches click handlers that
 * open other activities or dialogs, and keeps each list and text preference's summary showing its
 * current value. onCreate fills the summaries once by walking the top-level screen and three
 * nested screens. After that, onSharedPreferenceChanged refreshes the changed entry's summary and
 * copies some values into static fields of OBDCardoctorApplication; it is registered only between
 * onResume and onPause. Sending the log checks isCarDetailsFilled, then either calls sendMessage
 * directly or shows a dialog whose choices also lead to sendMessage. A rightward swipe, tracked in
 * dispatchTouchEvent, closes the screen.
 */
package com.ixlevio.mymoto.gui.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Toast;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.dialog.servicedialog;
import com.ixlevio.mymoto.exeption.SdCardNotAccessibleExeption;
import com.ixlevio.mymoto.share.SupportSendHTTPMess;
import com.ixlevio.mymoto.share.SupportSenderMail;
import com.ixlevio.mymoto.util.Logger;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;

public class Old_Preferences extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Device preference; its click starts DeviceListActivity with request code 5, and
	 * onActivityResult passes the chosen address back through setConnection.
	 */
	private btpreference bt;
	private ListPreference bt_mode;

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	/**
	 * Start of the current gesture, recorded on ACTION_DOWN; checkStartScroll measures every later
	 * move against it.
	 */
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * Set to TOUCH_STATE_SCROLLING only by checkStartScroll and reset on DOWN, UP or CANCEL; any
	 * value other than REST makes dispatchTouchEvent finish the activity.
	 */
	private int mTouchState = TOUCH_STATE_REST;
	private static String LOG_TAG = "configuration";
	private Preference layoutEditor;
	private Preference clearLogPreference;

	private Preference service_online;

	private PreferenceScreen carParams;
	private PreferenceScreen gpsParams;
	private PreferenceScreen srsParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.config);
		layoutEditor = getPreferenceScreen().findPreference("layoutEditor");
		layoutEditor
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						startActivity(new Intent(Old_Preferences.this,
								LayoutEditor.class));
						return false;
					}
				});
		// Below API 14 the list keeps only entries 0, 1 and 3 and drops index 2. Entries and
		// values are trimmed the same way so they stay paired by position, which requires the XML
		// list to have at least four items.
		if (Build.VERSION.SDK_INT < 14) {
			bt_mode = (ListPreference) getPreferenceScreen().findPreference(
					"bt_mode");
			CharSequence[] entries = { bt_mode.getEntries()[0],
					bt_mode.getEntries()[1], bt_mode.getEntries()[3] };
			bt_mode.setEntries(entries);
			CharSequence[] entryValues = { bt_mode.getEntryValues()[0],
					bt_mode.getEntryValues()[1], bt_mode.getEntryValues()[3] };
			bt_mode.setEntryValues(entryValues);

		}
		bt = (btpreference) getPreferenceScreen().findPreference("btdevice");
		Preference send_message = findPreference("send_message");

		service_online = findPreference("service_online");
		service_online
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						servicedialog serviceDialog = new servicedialog(preference.getContext(),service_online);
						serviceDialog.show();
						return false;
					}
				});
		// The summary shows the "login" value from the default shared preferences, for example " :
		// <>" when no login has been stored.
		service_online
				.setSummary(" : <"
						+ PreferenceManager.getDefaultSharedPreferences(
								getApplicationContext()).getString("login", "")
						+ ">");
		clearLogPreference = findPreference("clear_log_preference");
		clearLogPreference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						startActivity(new Intent(getApplicationContext(),
								ClearLogPref.class));
						return false;
					}
				});

		// initSummary descends only into PreferenceCategory children, so nested PreferenceScreens
		// are skipped here; the three loops that follow handle them explicitly.
		for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
			initSummary(getPreferenceScreen().getPreference(i));
		}

		carParams = (PreferenceScreen) findPreference("car_params_preferences");
		for (int i = 0; i < carParams.getPreferenceCount(); i++) {
			initSummary(carParams.getPreference(i));
		}
		gpsParams = (PreferenceScreen) findPreference("gps_params_preferences");
		// Only the children at positions 1 and 2 of the GPS screen get their summary filled; other
		// children there are left unchanged.
		initSummary(gpsParams.getPreference(1));
		initSummary(gpsParams.getPreference(2));

		srsParams = (PreferenceScreen) findPreference("srs_params_preferences");
		for (int i = 0; i < srsParams.getPreferenceCount(); i++) {
			initSummary(srsParams.getPreference(i));
		}


        final EditText yearPreferenceEdittext = ((EditTextPreference)findPreference("year")).getEditText();
        // Rejects a year later than the current one and resets the field to the current year
        InputFilter filter = new InputFilter() {
        	// Builds the text the field would hold after the edit by joining the part before
        	// dstart, the new input and the part after dend, then parses it. Example: dest "202",
        	// cursor at 3, typed "9" gives 2029; if that is later than the calendar year, the
        	// field is reset to the current year and the keystroke is dropped.
        	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, 
        			int dstart, int dend) { 
        		int cur_Year;
        		try {
        			cur_Year = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.toString() + dest.subSequence(dend, dest.length()).toString());
        			} catch (Exception ex) {return source;} 
        		int curyear=Calendar.getInstance().get(Calendar.YEAR);
        			if (cur_Year > curyear) { 
        			yearPreferenceEdittext.setText(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        			return "";
        		}
        		return source;
        	}
        };

        yearPreferenceEdittext.setFilters(new InputFilter[]{filter});

		send_message
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						try {
							File logFile = Logger
									.getLogFile(getApplicationContext());
							// When no log file exists the user only sees a toast. When brand or
							// model is missing, a dialog offers to fill them in or to send anyway.
							if (logFile.exists()) {
								if (!isCarDetailsFilled(getApplicationContext())) {
									getCarParamsDialog(logFile).show();
								} else {
									sendMessage(logFile);
								}
							} else {
								Toast.makeText(getApplicationContext(),
										R.string.err_log_file_not_exists,
										Toast.LENGTH_LONG).show();
							}
						} catch (SdCardNotAccessibleExeption e) {
							Logger.error(getApplicationContext(), LOG_TAG,
									"Failed to append log file to mail", e);
							Toast.makeText(getApplicationContext(),
									R.string.err_bad_sd_state,
									Toast.LENGTH_LONG).show();
						}
						return false;
					}

				});
		bt.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent serverIntent = new Intent(getApplicationContext(),
						DeviceListActivity.class);
				startActivityForResult(serverIntent, 5);
				// Returning true marks the click as handled; the result arrives in
				// onActivityResult under the same code 5.
				return true;
			}
		});

	}

	/**
	 * Adds up the sizes of all files under the app's root directory and formats the total in units
	 * of 1048576 bytes with at most two decimals, for example 3670016 bytes gives "3.5". If the
	 * storage cannot be reached, it logs the error, shows a toast and returns an empty string.
	 */
	private String getDebugLogFilesSize() {
		String ss = "";
		try {
			long size = 0;
			DecimalFormat myFormatter = new DecimalFormat("#.##");
			size = getFolderSize(new File(OBDCardoctorApplication
					.getRootDirFullName(getApplicationContext())));
			ss = String.valueOf(myFormatter.format(size / 1048576.0));
		} catch (SdCardNotAccessibleExeption ex) {
			Logger.error(getApplicationContext(), LOG_TAG,
					"Failed to calculate log directory size", ex);
			Toast.makeText(getApplicationContext(),
					R.string.err_bad_sd_state, Toast.LENGTH_LONG).show();

		}
		return ss;
	}

	/**
	 * Recursive sum of file lengths. Files are added directly and subdirectories are descended
	 * into. A path whose listFiles returns null, such as a plain file or an unreadable folder,
	 * counts as 0.
	 */
	private long getFolderSize(File dir) {
		long size = 0;
		if (dir.listFiles() != null) {
			for (File file : dir.listFiles()) {

				if (file.isFile()) {
					System.out.println(file.getName() + " " + file.length());
					size += file.length();
				} else
					size += getFolderSize(file);
			}
			return size;
		}
		return size;
	}

	private AlertDialog.Builder getCarParamsDialog(final File logFile) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.dlg_header_send_debug_no_car_params);
		alert.setMessage(R.string.dlg_body_send_debug_no_car_params);

		alert.setIcon(android.R.drawable.ic_dialog_alert);

		// "Fill params" opens a new instance of this same settings activity on top of the current
		// one; the log is not sent on this path.
		alert.setPositiveButton(R.string.fill_params,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(getApplicationContext(),
								Old_Preferences.class);
						startActivity(intent);
					}
				});

		// Choosing Continue sends the log without car details. Dismissing the dialog through
		// onCancel does the same, so only the positive button leaves the log unsent.
		alert.setNegativeButton(R.string.continue_btn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							sendMessage(logFile);
						} catch (SdCardNotAccessibleExeption e) {
							Logger.error(getApplicationContext(), LOG_TAG,
									"Failed to append log file to mail", e);
							Toast.makeText(getApplicationContext(),
									R.string.err_bad_sd_state,
									Toast.LENGTH_LONG).show();
						}
					}

				});

		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				try {
					sendMessage(logFile);
				} catch (SdCardNotAccessibleExeption e) {
					Logger.error(getApplicationContext(), LOG_TAG,
							"Failed to append log file to mail", e);
					Toast.makeText(getApplicationContext(),
							R.string.err_bad_sd_state, Toast.LENGTH_LONG)
							.show();
				}

			}
		});

		return alert;
	}

	private AlertDialog.Builder getClearLogDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.dlg_clear_debug_log_title);
		alert.setMessage(R.string.dlg_clear_debug_log_body);

		alert.setIcon(android.R.drawable.ic_dialog_alert);

		alert.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						clearDebugLog();
					}
				});

		alert.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}

				});
		return alert;
	}

	/**
	 * Deletes only the direct entries of the log directory and ignores each delete result. It then
	 * recomputes the size shown in the clear-log summary and confirms with a toast. A storage
	 * failure skips all of this and shows the error toast instead.
	 */
	private void clearDebugLog() {
		try {
			File debugLogDirectory = OBDCardoctorApplication
					.getOBDCarDoctorLogDirectory(getApplicationContext());
			if (debugLogDirectory.listFiles() != null) {
				for (File file : debugLogDirectory.listFiles()) {
					file.delete();
				}
			}
			clearLogPreference.setSummary(getString(R.string.debug_log_size_summary)
					+ " " + getDebugLogFilesSize() + " КB");
			Toast.makeText(getApplicationContext(),
					R.string.dlg_clear_debug_log_completed, Toast.LENGTH_LONG)
					.show();
		} catch (SdCardNotAccessibleExeption ex) {
			Logger.error(getApplicationContext(), LOG_TAG,
					"Failed to clear debug log", ex);
			Toast.makeText(getApplicationContext(),
					R.string.err_bad_sd_state, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * True only when both "brand" and "model" are non-empty strings; a missing key counts as empty
	 * through the "" default.
	 */
	public static boolean isCarDetailsFilled(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getString("brand", "").length() > 0
				&& prefs.getString("model", "").length() > 0;
	}

	/**
	 * Builds an email with the car info string as the body, plain text type, two fixed recipients,
	 * a fixed subject and the log file's URI as the attachment. The send is handed to
	 * SupportSenderMail under the chooser title.
	 */
	private void sendMessage(File logFile) throws SdCardNotAccessibleExeption {
		SupportSenderMail.sendEmail(this, OBDCardoctorApplication
				.getCarInfoString(getApplicationContext()), "text/plain",
				getString(R.string.chooser_title), new String[] {
						"log-support@mail.example", "dev-support@mail.example" },
				"OBD Car Doctor Log", Logger.getLogUri(logFile));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 5:
			// On anything other than RESULT_OK, such as the user backing out, the device
			// preference is left unchanged.
			if (resultCode == RESULT_OK) {
				// Get the device MAC address
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				bt.setConnection(address);
			}
			break;
		default:
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set up a listener whenever a key changes
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregister the listener
		SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Every change first refreshes the summary; a key with no matching preference is ignored
	 * because updatePrefSummary does nothing for null. Both service_pass and service_repass store
	 * their hash into the same hashPass field, so the most recently changed one wins. All three
	 * service entries have their summary cleared so the typed text is not shown.
	 */
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		Log.d("configuration_old", "onSharedPreferenceChanged");
		updatePrefSummary(findPreference(key));
		if (key.equals("debuglog")) {
			changeLogger(sharedPreferences, key);
		}
		if (key.equals("unSleep")) {
			OBDCardoctorApplication.unSleep = sharedPreferences.getBoolean(
					"unSleep", true);
		}
		
		if (key.equals("service_pass")) {
			String serv_pass=sharedPreferences.getString("service_pass", "");
			findPreference(key).setSummary("");
			OBDCardoctorApplication.hashPass = SupportSendHTTPMess.md5(serv_pass); 
		}
		
		if (key.equals("service_repass")) {
			String serv_repass=sharedPreferences.getString("service_repass", "");
			findPreference(key).setSummary("");
			OBDCardoctorApplication.hashPass = SupportSendHTTPMess.md5(serv_repass); 
		}
		if (key.equals("service_login")) {
			String serv_login=sharedPreferences.getString("service_login", "");
			Log.e("111",serv_login);
			findPreference(key).setSummary("");
			OBDCardoctorApplication.service_login = serv_login; 
		}

		// A change to either key recomputes the unit setting; updateMetric gets true only when
		// "units" equals "Metric", which is also the default.
		if (key.equals("units") || key.equals("uk_gallon")) {
			OBDCardoctorApplication.updateMetric(sharedPreferences.getString(
					"units", "Metric").equals("Metric"), getApplicationContext());
		}
	}

	/**
	 * The single "debuglog" switch sets the debug, error and info flags to the same value, false
	 * when the key is absent.
	 */
	private void changeLogger(
			SharedPreferences sharedPreferences, final String key) {
		if (key.equals("debuglog")) {
			OBDCardoctorApplication.is_log_debug = sharedPreferences.getBoolean(
					key, false);
			OBDCardoctorApplication.is_log_err = sharedPreferences.getBoolean(
					key, false);
			OBDCardoctorApplication.is_log_info = sharedPreferences.getBoolean(
					key, false);
		}
	}

	private void initSummary(Preference p) {
		if (p instanceof PreferenceCategory) {
			PreferenceCategory pCat = (PreferenceCategory) p;
			for (int i = 0; i < pCat.getPreferenceCount(); i++) {
				initSummary(pCat.getPreference(i));
			}
		} else {
			updatePrefSummary(p);
		}
	}

	/**
	 * Only list and text preferences get a summary; other types are left alone. A list whose value
	 * matches no entry keeps its old summary, while a text preference always takes its current
	 * text, even when that text is null.
	 */
	private void updatePrefSummary(Preference p) {
		if (p instanceof ListPreference) {
			ListPreference listPref = (ListPreference) p;
			if (listPref.getEntry() != null)
				p.setSummary(listPref.getEntry());
		}
		if (p instanceof EditTextPreference) {
			EditTextPreference editTextPref = (EditTextPreference) p;
			p.setSummary(editTextPref.getText());
		}
	}

	// A horizontal swipe to the right closes the activity
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Once a swipe has been recognised, later MOVE events are consumed without further checks
		// until the activity closes.
		final int action = ev.getAction();
		if ((action == MotionEvent.ACTION_MOVE)
				&& (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}

		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			mTouchState = TOUCH_STATE_REST;
			break;

		case MotionEvent.ACTION_MOVE:
			if (mTouchState == TOUCH_STATE_REST) {
				checkStartScroll(x, y);
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		default:
		}

		// When this event completes a swipe, the activity finishes and the event is consumed
		// rather than passed on to the preference list.
		if (mTouchState != TOUCH_STATE_REST) {
			finish();
			return mTouchState != TOUCH_STATE_REST;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	private void checkStartScroll(float x, float y) {

		// xDiff keeps its sign, so only rightward motion counts. Example: down at (100, 50), move
		// to (140, 58) gives xDiff 40 > 30 and yDiff 8 < 20, so it is a swipe; a move to (60, 58)
		// gives -40 and is ignored.
		final int xDiff = (int) (x - mLastMotionX);
		final int yDiff = (int) Math.abs(y - mLastMotionY);
		if (xDiff > 30 && yDiff < 20) {
			mTouchState = TOUCH_STATE_SCROLLING;
		}
	}
}
