/*
 * Builds the app's settings screen from several XML preference resources and wires their click and
 * change behaviour. On small screens or before Honeycomb, setupSimplePreferencesScreen stacks
 * every section into one list; otherwise onBuildHeaders loads headers and the nested fragments
 * build one section each. Both paths call the same static helpers: addPreferences inflates a
 * section and binds summaries for its listed keys, then a setUp method attaches listeners. Those
 * helpers reach the running screen through static fields that onCreate fills, and the shared
 * change listener copies logging, wake and unit choices into static OBDCardoctorApplication flags.
 * A rightward horizontal swipe closes the activity.
 */
package com.ixlevio.mymoto.gui.prefs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import com.ixlevio.mymoto.gui.LogoScreen;
import com.ixlevio.mymoto.share.SupportSenderMail;
import com.ixlevio.mymoto.util.Logger;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * Implementing MyPreference lets the static setup helpers accept either this activity or a
 * MyPreferenceFragment.
 */
public class Preferences extends PreferenceActivity implements MyPreference {

	private static final boolean ALWAYS_SIMPLE_PREFS = false;
	/**
	 * Set by setUpCar and setUpGps; stays null when the inflated XML has no screen with the
	 * expected key, and that case is only logged.
	 */
	private static PreferenceScreen carParams;
	private static PreferenceScreen gpsParams;
	private static final String tag = "NewSettings";
	/**
	 * Both are assigned in onCreate; click listeners use them later to start activities, and the
	 * units branch of the change listener passes context on.
	 */
	private static Preferences activityInstance;
	private static Context context;
	/**
	 * Receives the device address chosen in DeviceListActivity, through onActivityResult with
	 * request code 5.
	 */
	private static btpreference bt;
	private static Preference clearLogPreference;
	/**
	 * Assigned only on API levels below 14, where its choice lists are trimmed.
	 */
	private static ListPreference bt_mode;

	/**
	 * Holds whichever screen or fragment last ran setUpConnection.
	 */
	private static MyPreference preferenceInstance;
	
	/**
	 * Keys whose summaries are bound to their stored values. Each must exist in the paired XML,
	 * because the lookup result is used without a null check.
	 */
	private static String[] connectionKeys = {"btdevice", "bt_mode", "protocols"};
	private static int connectionPrefId = R.xml.pref_connection;

	private static String[] userKeys = {"defEmail", "service_online"};
	private static int userPrefId = R.xml.pref_user;
	
	private static String[] gpsKeys = {"update_time", "update_distance"};
	private static int gpsPrefId = R.xml.pref_gps;
	
	private static String[] carKeys = {"brand", "model", "year", "volumetricEfficiency", "displacement", "comments"};
	private static int carPrefId = R.xml.pref_car;
	
	private static String[] localizationKeys = {"units"};
	private static int localizationPrefId = R.xml.pref_localization;
	
	/**
	 * The logging and developer sections have no key arrays, so addPreferences binds no summaries
	 * for them.
	 */
	private static int loggingPrefId = R.xml.pref_logging;
	
	private static int developerPrefId = R.xml.pref_developer;
	
	private static int MymotoPrefId = R.xml.pref_mymoto;
	
	private static Preference service_online;
	private static Preference layoutEditor;
	private static Preference logOut;

	/**
	 * A gesture stays at rest until checkStartScroll sees a swipe, then switches to scrolling
	 * until the next down, up or cancel.
	 */
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	
	/**
	 * Start point of the current gesture, recorded on ACTION_DOWN.
	 */
	private float mLastMotionX;
	private float mLastMotionY;
	private int mTouchState = TOUCH_STATE_REST;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, which may recreate fragments whose setup needs context,
		// for example to update the metric flag when the units summary is bound.
		context = getApplicationContext();
		activityInstance = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// In two-pane mode nothing is added here; the header fragments build the sections instead.
		if (isSimplePreferences(this)) {
			setupSimplePreferencesScreen();
		}
	}

	@SuppressWarnings("deprecation")
	private void setupSimplePreferencesScreen() {
		
		// Inflates the root screen; each later section is appended below it in call order.
		addPreferencesFromResource(R.xml.pref_general);

		// A category with only a title acts as a section heading in the single list.
		PreferenceCategory fakeHeader = new PreferenceCategory(this);
		fakeHeader.setTitle(R.string.title_connection);
		getPreferenceScreen().addPreference(fakeHeader);
		
		// Inflation must come first, because setUpConnection looks up preferences that this call
		// adds.
		addPreferences(this, connectionPrefId, connectionKeys);
		setUpConnection(this);

		if (!"mymoto".equals("mymoto")) {
			fakeHeader = new PreferenceCategory(this);
			fakeHeader.setTitle(R.string.title_user);
			getPreferenceScreen().addPreference(fakeHeader);
			
			addPreferences(this, userPrefId, userKeys);
			setUpUser(this);
		}

		fakeHeader = new PreferenceCategory(this);
		fakeHeader.setTitle(R.string.title_gps);
		getPreferenceScreen().addPreference(fakeHeader);

		addPreferences(this, gpsPrefId, gpsKeys);
		setUpGps(this);

		fakeHeader = new PreferenceCategory(this);
		fakeHeader.setTitle(R.string.car_params);
		getPreferenceScreen().addPreference(fakeHeader);
		
		addPreferences(this, carPrefId, carKeys);
		setUpCar(this);

		fakeHeader = new PreferenceCategory(this);
		fakeHeader.setTitle(R.string.title_localization);
		getPreferenceScreen().addPreference(fakeHeader);
		// This section has no setup step; its behaviour comes from the shared change listener's
		// units branch.
		addPreferences(this, localizationPrefId, localizationKeys);
		
		
		fakeHeader = new PreferenceCategory(this);
		fakeHeader.setTitle(R.string.title_logging);
		getPreferenceScreen().addPreference(fakeHeader);
		addPreferences(this, loggingPrefId);
		setUpLogging(this);

		if (!"mymoto".equals("mymoto")) {
			fakeHeader = new PreferenceCategory(this);
			fakeHeader.setTitle(R.string.title_developer);
			getPreferenceScreen().addPreference(fakeHeader);
			
			addPreferences(this, developerPrefId);
			setUpDeveloper(this);
		}
		
		
		if ("mymoto".equals("mymoto")) {
			addPreferences(this, MymotoPrefId);
			setMymoto(this);
		}
	}

	/**
	 * Inflates prefId into the given screen, then binds each key's summary. Passing no keys only
	 * inflates.
	 */
	private static void addPreferences(MyPreference instance, int prefId, String... keys) {
		instance.addPreferencesFromResource(prefId);
		for (String key : keys) {
			bindPreferenceSummaryToValue(instance.findPreference(key));
		}		
	}
	
	private static void setUpDeveloper(MyPreference instance) {
		// Opens LayoutEditor on click. Returning false leaves the click unconsumed so default
		// handling still runs.
		layoutEditor = instance.getPreferenceScreen().findPreference("layoutEditor");

		layoutEditor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Preferences.activityInstance.startActivity(new Intent(Preferences.context,LayoutEditor.class));
				return false;
			}
		});
		
	}
	
	private static void setMymoto(MyPreference instance) {
		// A click starts LogoScreen with the boolean extra "isLogOut" set to true.
		logOut = instance.getPreferenceScreen().findPreference("logOut");

		logOut.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				Intent goHome = new Intent(Preferences.context, LogoScreen.class);
				goHome.putExtra("isLogOut", true);
				Preferences.activityInstance.startActivity(goHome);
				return false;
			}
		});
		
	}
	

	private static void setUpConnection(MyPreference instance) {
		preferenceInstance = instance;
		// Below API 14 the bt_mode lists are rebuilt from items 0, 1 and 3, so the XML needs at
		// least four items. For example, entries A, B, C, D become A, B, D, and the values are
		// trimmed the same way so that labels and values stay paired.
		if(android.os.Build.VERSION.SDK_INT < 14)
		{
			bt_mode = (ListPreference) instance.getPreferenceScreen().findPreference("bt_mode");
			CharSequence [] entries = new CharSequence[3];		
			entries[0]= bt_mode.getEntries()[0];
			entries[1]= bt_mode.getEntries()[1];
			entries[2]= bt_mode.getEntries()[3];
			bt_mode.setEntries(entries);
			CharSequence [] entryValues = new CharSequence[3];		
			entryValues[0]= bt_mode.getEntryValues()[0];
			entryValues[1]= bt_mode.getEntryValues()[1];
			entryValues[2]= bt_mode.getEntryValues()[3];
			bt_mode.setEntryValues(entryValues);
		}		

		
		 
		// The cast requires the "btdevice" entry in the XML to be a btpreference. Request code 5
		// must match the case in onActivityResult, and returning true consumes the click.
		bt = (btpreference) instance.getPreferenceScreen().findPreference("btdevice");
		bt.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent serverIntent = new Intent(context,DeviceListActivity.class);
				activityInstance.startActivityForResult(serverIntent,
				5);
				return true;
			}
		});
	}
	
	private static void setUpUser(MyPreference instance) {
		// The summary shows the stored "login" string between angle brackets, with nothing inside
		// them when none is stored.
		service_online = instance.findPreference("service_online");
		service_online.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				servicedialog d;
				d = new servicedialog(
						preference.getContext(),
						Preferences.service_online);
				d.show();
				return false;
			}

		});		
		service_online.setSummary(" : <"
				+ PreferenceManager
		.getDefaultSharedPreferences(context)
		.getString("login", "") + ">");
	}

	private static void setUpLogging(MyPreference instance) {
		// Opens ClearLogPref; the click is reported as not consumed.
		clearLogPreference = instance.findPreference("clear_log_preference");
		clearLogPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				activityInstance.startActivity(new Intent(context,ClearLogPref.class));
				return false;
			}
		});
		
		// Mails the log only if the file exists; otherwise it shows a toast. An inaccessible SD
		// card, thrown by either the file lookup or sendMessage, is logged and shown as a toast
		// instead.
		Preference send_message = instance.findPreference("send_message");
		send_message.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@SuppressWarnings("deprecation")
					@Override
					public boolean onPreferenceClick(Preference preference) {
						try
						{						
							File logFile = Logger.getLogFile(context);
							if (logFile.exists()) {
								activityInstance.sendMessage(logFile);
							} else {
								Toast.makeText(context, R.string.err_log_file_not_exists, Toast.LENGTH_LONG).show();	
							}
						} catch (SdCardNotAccessibleExeption e) {
							Logger.error(context, tag, "Failed to append log file to mail", e);
							Toast.makeText(context, R.string.err_bad_sd_state, Toast.LENGTH_LONG).show();	
						}
						return false;
					}
				});

	}

	private static void setUpCar(MyPreference instance) {
		// Fills the summary of every child of the car screen, descending into categories.
		carParams = (PreferenceScreen) instance.findPreference("car_params_preferences");
		if (carParams != null) {
			for (int i = 0; i < carParams.getPreferenceCount(); i++) {
				initSummary(carParams.getPreference(i));
			}
		}else
			Log.d(tag, "carParams == null");
		
		// The filter splices the typed text into the current text at the edit range and parses the
		// result. For example, with text "20" and "99" typed at the end, the result is 2099; if
		// that is later than the current year, the field is reset to the current year and the
		// keystroke is dropped. Text that fails to parse, such as an empty field after deleting,
		// is accepted unchanged.
		EditTextPreference editYear = (EditTextPreference)instance.findPreference("year");
		final EditText yearPreferenceEdittext = editYear.getEditText();
		InputFilter filter = new InputFilter(){
			
    	@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
    		int input;
    		try{input = Integer.parseInt (  
    		        dest.subSequence(0, dstart).toString()  
    		        + source.toString()  
    		        + dest.subSequence(dend, dest.length()).toString());} 
    		 catch (Exception nfe){ return source; }
    		 if(input> Calendar.getInstance().get(Calendar.YEAR)){
    			 // The replacement text also goes through this filter, and it passes because the
    			 // current year is not greater than itself.
    			 yearPreferenceEdittext.setText(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
    			 return "";
    		 }
				return source;
				
			} 
    		}; 	    		
    				// setFilters replaces the EditText's whole filter array with this single
    				// filter.
    				yearPreferenceEdittext.setFilters(new InputFilter[]{filter});
	}

	private static void setUpGps(MyPreference instance) {
		// Only children 1 and 2 are summarized, so child 0 is skipped and the screen needs at
		// least three children.
		gpsParams = (PreferenceScreen) instance.findPreference("gps_params_preferences");
		if (gpsParams != null) {
			for (int i = 1; i <= 2; i++) {
				initSummary(gpsParams.getPreference(i));
			}
		} else 
			Log.d(tag, "gpsParams == null");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onIsMultiPane() {
		// Two panes appear only on extra-large screens from Honeycomb on, which is exactly when
		// isSimplePreferences is false.
		return isXLargeTablet(this) && !isSimplePreferences(this);
	}

	/**
	 * Helper method to determine if the device has an extra-large screen. For
	 * example, 10" tablets are extra-large.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static boolean isXLargeTablet(Context context) {
		// Masks out the screen-size bits and accepts XLARGE or anything larger.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/**
	 * Determines whether the simplified settings UI should be shown. This is
	 * true if Android is older than Honeycomb or the device doesn't have an
	 * extra-large screen.
	 */
	private static boolean isSimplePreferences(Context context) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
				|| !isXLargeTablet(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onBuildHeaders(List<Header> target) {
		// In simple mode no headers are loaded; onPostCreate builds the single list instead.
		if (!isSimplePreferences(this)) {
			Log.d(tag, "onBuildHeader");
			loadHeadersFromResource(R.xml.pref_headers, target);
		}
	}

	@Override
	protected void onPause() {
		// Leaving the screen copies the "debuglog" flag to all three logging switches; an unset
		// flag turns them all off. The "unSleep" check box is copied the same way.
		boolean debuglog = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("debuglog", false);
		OBDCardoctorApplication.is_log_debug = debuglog;
		OBDCardoctorApplication.is_log_err = debuglog;
		OBDCardoctorApplication.is_log_info = debuglog;
		OBDCardoctorApplication.unSleep = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("unSleep", true);
		super.onPause();
	}

	/**
	 * Shared by every bound preference. A list preference shows the label at the index of the new
	 * value, or no summary if the value is not among its entry values. Any other preference shows
	 * the value's string form, for example "30" for an update interval.
	 */
	private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			String stringValue = value.toString();
			if (preference instanceof ListPreference) {
				ListPreference listPreference = (ListPreference) preference;
				int index = listPreference.findIndexOfValue(stringValue);

				preference
						.setSummary(index >= 0 ? listPreference.getEntries()[index]
								: null);

			} else {

				preference.setSummary(stringValue);
			}
			/**
			 * The bluetooth preference item always keeps an empty summary.
			 */
			if (preference instanceof btpreference) {
				preference.setSummary("");
			}
			String key = preference.getKey();
			// debuglog and unSleep changes update the static application flags from the stored
			// preferences.
			if (key.equals("debuglog")) {
				changeLogger(preference, key);
			}else{
				if(key.equals("unSleep")){
					OBDCardoctorApplication.unSleep = preference.getSharedPreferences().getBoolean("unSleep", true);	
				}
			}
			// Both keys recompute the metric flag; for a uk_gallon change, the stored units value
			// is read because the new value belongs to the other key.
			if(key.equals("units") || key.equals("uk_gallon")){
					// The new units value, not yet saved here; any value other than "Metric"
					// selects non-metric, and an unset key counts as "Imperial".
					OBDCardoctorApplication.updateMetric((key.equals("units") ? stringValue
							: preference.getSharedPreferences().getString("units", "Imperial")).equals("Metric"), context);
			}
			// Returning true accepts the change, so the framework saves the new value.
			return true;
		}
	};

	/**
	 * After registering the listener, this calls it once with the stored string (empty if unset)
	 * so the summary is correct before any edit.
	 */
	private static void bindPreferenceSummaryToValue(Preference preference) {
		preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
		sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
				PreferenceManager.getDefaultSharedPreferences(
						preference.getContext()).getString(preference.getKey(),
						""));
	}

	@Deprecated
	private static void initSummary(Preference p) {
		if (p instanceof PreferenceCategory) {
			PreferenceCategory pCat = (PreferenceCategory) p;
			for (int i = 0; i < pCat.getPreferenceCount(); i++)
				initSummary(pCat.getPreference(i));
		} else {
			updatePrefSummary(p);
		}

	}

	@Deprecated
	private static void updatePrefSummary(Preference p) {
		// A list preference keeps its old summary when no entry matches; an edit-text preference
		// shows its text, which may be null.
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

	/**
	 * @return true if car brand and model are filled
	 */
	public static boolean isCarDetailsFilled(Context c) {
		// A missing key counts as empty, so both brand and model must be non-empty strings.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
		return (preferences.getString("brand", "").length() > 0 && preferences.getString("model", "").length() > 0);
	}

	/**
	 * Positive opens a new settings screen so the car data can be filled in. Negative and
	 * cancelling the dialog both go ahead and mail the log, and a failure shows the SD-card toast.
	 */
	private AlertDialog.Builder getCarParamsDialog(File logFile) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.dlg_header_send_debug_no_car_params);
		alert.setMessage(R.string.dlg_body_send_debug_no_car_params);
		alert.setIcon(android.R.drawable.ic_dialog_alert);

		alert.setPositiveButton(R.string.fill_params, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				Intent in = new Intent(getApplicationContext(), Preferences.class);
				Preferences.this.startActivity(in);
			}
		});
		alert.setNegativeButton(R.string.continue_btn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					sendMessage(logFile);
				} catch (SdCardNotAccessibleExeption e) {
					Logger.error(getApplicationContext(), tag, "Failed to append log file to mail", e);
					Toast.makeText(getApplicationContext(), R.string.err_bad_sd_state, Toast.LENGTH_LONG).show();
				}
			}
		});

		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
		    public void onCancel(DialogInterface dialog) {
				try {
					sendMessage(logFile);
				} catch (SdCardNotAccessibleExeption e) {
					Logger.error(getApplicationContext(), tag, "Failed to append log file to mail", e);
					Toast.makeText(getApplicationContext(), R.string.err_bad_sd_state, Toast.LENGTH_LONG).show();
				}
		    }
		});
		return alert;
	}

	private void sendMessage(File logFile) throws SdCardNotAccessibleExeption {
		// Hands SupportSenderMail this activity, the application's car info string, a plain-text
		// type, the chooser title, a one-address recipient array, a subject string and the log
		// file's URI.
		SupportSenderMail.sendEmail(this, OBDCardoctorApplication.getCarInfoString(getApplicationContext()),
				"text/plain", getString(R.string.chooser_title),
				new String[] { "support@mail.example" },
				"OBD Car Doctor Log", Logger.getLogUri(logFile));
	}

	/**
	 * The debug, error and info flags all take the single stored debuglog value, which defaults to
	 * false when unset.
	 */
	private static void changeLogger(Preference preferences, String key) {
		if (key.equals("debuglog")) {
			OBDCardoctorApplication.is_log_debug = preferences.getSharedPreferences().getBoolean(key, false);
			OBDCardoctorApplication.is_log_err = preferences.getSharedPreferences().getBoolean(key, false);
			OBDCardoctorApplication.is_log_info = preferences.getSharedPreferences().getBoolean(key, false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		// Code 5 is the request started by the btdevice click in setUpConnection; a cancelled pick
		// leaves bt unchanged.
		switch (requestCode) {
		case 5:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				bt.setConnection(address);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/*
	 * The next two methods detect a horizontal swipe, which closes the screen;
	 * touch events during the swipe are consumed.
	 */

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Once a swipe has started, every further move is swallowed, so the list underneath does
		// not scroll.
		final int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
			return true;
		}

		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// Each new touch resets the state, so a swipe is only detected within one gesture.
			mTouchState = TOUCH_STATE_REST;
			break;
			
		case MotionEvent.ACTION_MOVE:
			if (mTouchState == TOUCH_STATE_REST) {
				checkStartScroll(x, y);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		}

		// A detected swipe closes the screen and consumes the event.
		if (mTouchState != TOUCH_STATE_REST) {
			finish();
			return mTouchState != TOUCH_STATE_REST;
		}

		return super.dispatchTouchEvent(ev);
	}

	private void checkStartScroll(float x, float y) {
		// xDiff keeps its sign, so only rightward motion counts. For example, a move from (100,
		// 200) to (140, 210) gives xDiff 40 > 30 and yDiff 10 < 20, so a swipe starts; the same
		// move leftward gives -40 and never does.
		int xDiff = (int) (x - mLastMotionX);
		int yDiff = (int) Math.abs(y - mLastMotionY);
		int touchSlop = 30;

		if (xDiff > touchSlop && yDiff < 20) {
			mTouchState = TOUCH_STATE_SCROLLING;

		}
	}	
	
	@Override
	public Preference findPreference(String key) {
		// Delegates to the framework lookup, which returns null for an absent key; the setup
		// helpers call it through MyPreference.
		return super.findPreference(key);
	}

	/**
	 * This fragment shows connection preferences only. It is used when the
	 * activity is showing a two-pane settings UI.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class ConnectionPreferenceFragment extends MyPreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Inflates and binds the section, then attaches the Bluetooth listeners, in the same
			// order as the single-list screen.
			addPreferences(this, connectionPrefId, connectionKeys);
			Preferences.setUpConnection(this);
		}
	}
	
	
	/**
	 * This fragment shows user preferences only. It is used when the activity
	 * is showing a two-pane settings UI.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class UserPreferenceFragment extends MyPreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (!"mymoto".equals("mymoto")) {
				addPreferences(this, userPrefId, userKeys);
				Preferences.setUpUser(this);
			}
		}
	}
	
	
	/**
	 * This fragment shows gps preferences only. It is used when the activity is
	 * showing a two-pane settings UI.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class GPSPreferenceFragment extends MyPreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Binds the GPS interval summaries, then fills summaries for children 1 and 2 of the
			// GPS screen.
			addPreferences(this, gpsPrefId, gpsKeys);
			Preferences.setUpGps(this);
		}
	}

	/**
	 * This fragment shows car preferences only. It is used when the activity is
	 * showing a two-pane settings UI.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class CarPreferenceFragment extends MyPreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Binds the car field summaries, then installs the year input filter.
			addPreferences(this, carPrefId, carKeys);
			Preferences.setUpCar(this);
			
		}
	}

	/**
	 * This fragment shows localization preferences only. It is used when the
	 * activity is showing a two-pane settings UI.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class LocalizationPreferenceFragment extends
			MyPreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Only binds the units summary; binding it also updates the application's metric flag.
			addPreferences(this, localizationPrefId, localizationKeys);
		}
	}

	/**
	 * This fragment shows log preferences only. It is used when the activity is
	 * showing a two-pane settings UI.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class LogPreferenceFragment extends MyPreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// No keys are bound here; setUpLogging adds the clear-log and send-log click handlers.
			addPreferences(this, loggingPrefId);
			Preferences.setUpLogging(this);
		}
	}
	
	/**
	 * This fragment shows developer preferences only. It is used when the activity is
	 * showing a two-pane settings UI.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class DeveloperPreferenceFragment extends MyPreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (!"mymoto".equals("mymoto")) {
				addPreferences(this, developerPrefId);
				setUpDeveloper(this);
			}
		}
	}
	
	/**
	 * This fragment shows mymoto log out preferences only. It is used when the activity is
	 * showing a two-pane settings UI.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class LogOutFragment extends MyPreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if ("mymoto".equals("mymoto")) {
				// Adds the log-out entry whose click returns to LogoScreen with the log-out flag
				// set.
				addPreferences(this, MymotoPrefId);
				setMymoto(this);
			}
		}
	}
	
}
