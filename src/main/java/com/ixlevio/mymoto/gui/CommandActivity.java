/*
 * Shows live results of OBD commands run by the CmdScheduler service, either as text or as one or
 * more chart lines. onCreate picks the display mode from the intent extras, or from extras kept in
 * the application at the last pause. onResume lays out the views for that mode and starts
 * InitCmdCombinTask, which loads the command set and then binds the service. Once connected, the
 * activity registers its callback messenger, and the static CallBackHandler turns each result
 * message into text and chart points through handleResults. Because that handler is static, it
 * reaches the views, chart arrays and mode only through static fields that the activity instance
 * fills. onPause unregisters, unbinds and clears the chart.
 */
package com.ixlevio.mymoto.gui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.command.Base;
import com.ixlevio.mymoto.command.BaseCMDInt;
import com.ixlevio.mymoto.exeption.SdCardNotAccessibleExeption;
import com.ixlevio.mymoto.io.MessengerIO;
import com.ixlevio.mymoto.service.CmdScheduler;
import com.ixlevio.mymoto.util.DefinedCommands;
import com.ixlevio.mymoto.util.Logger;
import com.ixlevio.mymoto.util.ScheduledCommands;
import com.ixlevio.mymoto.view.TitleBar;
import com.galtania.chartbuilder.gui.Drawer;
import com.galtania.chartbuilder.gui.ScrollLine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CommandActivity extends MyActivity {
	private static final String tag = "gui CommandActivity";
	private volatile boolean isAllReady = false;
	/**
	 * Application context, kept for the static handler's logging and for the messages sent from
	 * its error path.
	 */
	private static Context curentContext;

	private ScheduledCommands sCmds;
	/**
	 * Messenger to the scheduler service, set on connect; it is static so the static handler can
	 * tell the service to stop after a failure in its own code.
	 */
	private static Messenger cmdShedulerMessenger = null;

	private ScrollLine line;

	private static TextView commandres;
	private static TextView cmdMeasureUnits;
	private static TextView time;
	private View commanddetails;
	private TextView commandname;

	private LinearLayout cmdNameBox;
	private LinearLayout recLine;
	private TextView latitude;
	private TextView longitude;

	/**
	 * Chart view shared with the static handleResults; onDestroy sets it to null so later results
	 * are dropped there.
	 */
	private static Drawer drawer;

	private Bundle extras = null;

	/**
	 * Last created instance, used by the handler to show a toast and finish.
	 */
	private static MyActivity activity;
	/**
	 * Time of the previous update of the visible command; 0 means there was none yet, so the time
	 * field is left blank.
	 */
	private static long newTime;
	private static long oldTime;
	private static long currentTime;
	private int lineCount = 0;
	/**
	 * Display mode first, then command count. Before loading, 0 means text mode and any other
	 * value means graph mode (1 by default). After InitCmdCombinTask, graph mode holds the number
	 * of shown commands and text mode holds that number minus one, so a single command in text
	 * mode leaves it at 0.
	 */
	private static int numberGraph = 0;
	/** The mode numberGraph starts from, as onCreate chose it; the load task re-encodes numberGraph. */
	private int requestedNumberGraph;
	/**
	 * Index, in commandMap order, of the command whose value, units and timing are shown as text.
	 */
	private static int visibleValue = 0;

	private static String unit;
	private static String resultString;
	private static Serializable resultSerializable;
	/**
	 * Index of the command whose result is being handled, looked up in commandMap.
	 */
	private static int iterator = 0;
	private String description;
	private boolean isRecordingEnabled;
	private CheckBox startRecording;
	private static Object result_for_draw;
	private ArrayList<String> commandsName = new ArrayList<String>();

	/**
	 * Prefix on every shown result; in text mode it becomes the first command's name followed by a
	 * line break.
	 */
	private static String preResult = "";
	private static String postResult = "";

	/**
	 * Command code to command object, used to colour the result text.
	 */
	private static HashMap<String, BaseCMDInt> mapNameCmd = new HashMap<String, BaseCMDInt>();

	/**
	 * Command code to its position among the shown commands, numbered 0, 1, 2 in load order; the
	 * handler uses it as the chart slot and compares it with visibleValue.
	 */
	private static HashMap<String, Integer> commandMap;
	/**
	 * One value per shown command; a slot keeps its last value until that command reports again.
	 */
	private static double[] result_for_many_chart;
	private static double[] time_for_many_chart;
	/**
	 * Colours chosen by command index in graph mode; with eighteen entries it covers at most
	 * eighteen chart lines.
	 */
	private static int[] color = { -10040218, -39424, -13408564, -3355597, -3394765,
			-13382452, -10040218, -39424, -13408564, -3355597, -3394765, -13382452, -10040218, -39424, -13408564, -3355597, -3394765, -13382452 };

	private InitCmdCombinTask initCmdCombinTask = null;

	private MenuItem checkBox;

	/**
	 * Carries replies from the scheduler to CallBackHandler; it is also handed to the service so
	 * the service knows where to send results.
	 */
	private Messenger callBackMessenger = new Messenger(new CallBackHandler());

	private ServiceConnection cmdSchedulerConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName className) {
			// An unexpected disconnect is reported to the scheduler as message 21.
			MessengerIO.sendMsg(CommandActivity.this, cmdShedulerMessenger, callBackMessenger,
					21);
			Logger.info(getApplicationContext(), tag, "onServiceDisconnected");
		}

		public void onServiceConnected(ComponentName className, IBinder iBinder) {
			// The load task may have found recording already running for this same command set, so
			// the checkbox is restored before registering.
			if (isRecordingEnabled) {
				startRecording.setChecked(true);
			}
			cmdShedulerMessenger = new Messenger(iBinder);
			// Message 0 hands the service the loaded commands and this callback messenger; message
			// 20 is sent right after it.
			Bundle b = new Bundle();
			b.putSerializable("cmdBase", sCmds);
			b.putParcelable("listeningMessengers", callBackMessenger);
			MessengerIO.sendMsg(CommandActivity.this, cmdShedulerMessenger, callBackMessenger,
					0, b);
			MessengerIO.sendMsg(CommandActivity.this, cmdShedulerMessenger, callBackMessenger,
					20);
			Logger.info(getApplicationContext(), tag, "onServiceConnected");
		}
	};

	/**
	 * This function given results of execution of beheld up command.
	 * 
	 * @param object [double|int|string] - obtained result as SomeMethod - e.g.
	 *            double or int, etc.
	 * @param type [1|2] - type of obtained result
	 */
	private static void handleResults(Serializable object, int type) {
		// Results are dropped while the chart is missing (after onDestroy) or locked.
		if (drawer == null || drawer.isLock())
			return;

		// Single chart line: each result becomes one point stamped with the current time. Type 1
		// is read as Integer and type 2 as Double; other types are ignored.
		if (numberGraph == 1) {
			try {
				if (drawer != null) {
					if (type == 1) {
						drawer.setPoint(System.currentTimeMillis(), (Integer) object);
					} else if (type == 2) {
						drawer.setPoint(System.currentTimeMillis(), (Double) object);
					}
				}
			} catch (Exception e) {
				Logger.error(curentContext, tag, "", e);
			}
		} else {
			// Several lines: the value is stored in its command's slot, and nothing is drawn until
			// the last command's slot is written.
			try {
				result_for_draw = object;
				if (result_for_draw instanceof Integer) {
					result_for_many_chart[iterator] = (Integer) result_for_draw;
				} else if (result_for_draw instanceof Double) {
					result_for_many_chart[iterator] = (Double) result_for_draw;
				}
			} catch (Exception e) {
				Logger.error(curentContext, tag, "", e);
			}
			// When the highest index reports, every slot gets the same timestamp and a whole row
			// is drawn. With 3 commands, the results for indices 0 and 1 are only stored, and the
			// result for index 2 draws all three at one time.
			if (iterator >= numberGraph - 1) {
				currentTime = System.currentTimeMillis();
				for (int i = 0; i < numberGraph; i++) {
					time_for_many_chart[i] = currentTime;
				}
				if (drawer != null) {
					drawer.setPoint(time_for_many_chart, result_for_many_chart);
				}
			} else {
				return;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		curentContext = getApplicationContext();
		setContentView(R.layout.command);
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTypeActivity(R.layout.command);
		Logger.debug(getApplicationContext(), tag, "onCreate");

		if (OBDCardoctorApplication.unSleep) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// The default is a single chart line. Only the CurrentData caller supplies its own count,
		// where 0 selects text mode.
		numberGraph = 1;
		if (getIntent().getExtras() != null) {

			// Extras that carry no caller name are replaced by the extras saved at the last pause.
			if (getIntent().getExtras().getString("pActivity") != null) {
				extras = getIntent().getExtras();
			} else {
				extras = OBDCardoctorApplication.savedExtras;
			}
			if (extras.getString("pActivity").equals("CurrentData")) {
				numberGraph = extras.getInt("numberGraph");
			}
			// The caller and the command name are stored in preferences. CurrentData passes a
			// single command name; other callers pass a combination name.
			prefs().edit().putString("lastActivity", getIntent().getExtras().getString("pActivity")).commit();
			if (extras.getString("pActivity").equals("CurrentData")) {
				prefs().edit().putString("cmd_name",
						getIntent().getExtras().getString("com.ixlevio.mymoto.cmdName")).commit();
				prefs().edit().putInt("numberGraph", numberGraph).commit();
			} else {
				prefs().edit().putString("cmd_name",
						getIntent().getExtras().getString("com.ixlevio.mymoto.cmdCombinName")).commit();
			}
		} else {
			extras = OBDCardoctorApplication.savedExtras;
		}
		requestedNumberGraph = numberGraph;
		line = (ScrollLine) findViewById(R.id.scrollLine);
		startRecording = (CheckBox) findViewById(R.id.recordCheckbox);
		recLine = (LinearLayout) findViewById(R.id.rec);
		commandname = (TextView) findViewById(R.id.cmdname);
		commandres = (TextView) findViewById(R.id.cmdresponce);
		cmdMeasureUnits = (TextView) findViewById(R.id.cmdmeasure_units);
		commanddetails = findViewById(R.id.cmd_details);
		time = (TextView) findViewById(R.id.time);
		drawer = (Drawer) findViewById(R.id.drawer);

		// Tapping the details moves the text display to the next command, wrapping at the count:
		// with 3 commands, visibleValue goes 0, 1, 2, 0.
		commanddetails.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Resetting oldTime blanks the interval on the first update of the newly shown
				// command, since the previous time belonged to another command.
				oldTime = 0;
				if (numberGraph > 0) {
					visibleValue = visibleValue + 1;
					if (visibleValue >= numberGraph) {
						visibleValue = 0;
					}
					if (line != null) {
						line.setPosition(visibleValue);
					}
					// The name box's minimum line count only grows, so the layout keeps the height
					// of the tallest name seen instead of shrinking between names.
					if (commandname.getLineCount() > lineCount) {
						commandname.setMinLines(commandname.getLineCount());
						lineCount = commandname.getLineCount();
					}
					commandname.setText(commandsName.get(visibleValue));
					commandres.setText("");
					if (cmdMeasureUnits != null) {
						cmdMeasureUnits.setText("");
					}

				}
			}
		});
	}

	/**
	 * Blanks the title and units and shows the time field in red.
	 */
	public void prepareErrorView() {
		((TextView) findViewById(R.id.title)).setText("");
		((TextView) findViewById(R.id.units)).setText("");
		((TextView) findViewById(R.id.time)).setTextColor(Color.RED);
	}

	@Override
	public void onPause() {
		isAllReady = false;
		cancelInitOBDCommandsList();
		Logger.debug(getApplicationContext(), tag, "onPause");
		try {
			// Message 1 sends the same command set and messenger that message 0 registered.
			Bundle b = new Bundle();
			b.putSerializable("cmdBase", sCmds);
			b.putParcelable("listeningMessengers", callBackMessenger);
			MessengerIO.sendMsg(this, cmdShedulerMessenger, callBackMessenger, 1, b);
		} catch (IllegalArgumentException e) {
			Logger.error(getApplicationContext(), tag, "Ups, CallBackHandler->handleMessage(msg) exception", e);
		}

		try {
			// The service is unbound only when a messenger has been set by a connection.
			if (cmdShedulerMessenger != null && cmdSchedulerConnection != null) {
				unbindService(cmdSchedulerConnection);
			}
		} catch (Exception e) {
			Logger.error(getApplicationContext(), tag, "unbindService(cmdSchedulerConnection)", e);
		}
		// Kept in the application so that a later onCreate without usable extras reloads the same
		// commands.
		OBDCardoctorApplication.savedExtras = extras;
		isAllReady = false;
		clearDate();
		super.onPause();
	}

	private void clearDate() {

		if (drawer != null) {
			drawer.removeAllBitmap();
		}

	}

	private void fillDate() {

		// The chart is given the screen's scaled density for sizing.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = metrics.scaledDensity;
		drawer.setDisplayMetrics(density);

		// Text mode: all chart, recording and timing views are hidden, and the result field takes
		// unbounded multi-line text so a long response fits.
		if (numberGraph == 0) {
			try {
				((RelativeLayout) findViewById(R.id.cmdname_RL)).setVisibility(View.GONE);
			} catch (Exception e) {
			}
			commandname.setVisibility(View.GONE);
			cmdMeasureUnits.setVisibility(View.GONE);
			recLine.setVisibility(View.GONE);
			startRecording.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			drawer.setVisibility(View.GONE);
			commandres.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					Integer.MAX_VALUE) });
			commandres.setSingleLine(false);
			RelativeLayout timeBox = (RelativeLayout) findViewById(R.id.res_time_box);
			timeBox.setVisibility(View.GONE);
		} else {
			// Graph mode: results get no prefix, the location fields are hidden, and the recording
			// checkbox starts or stops logging and keeps the menu item in step.
			preResult = "";
			longitude = (TextView) findViewById(R.id.longitude);
			longitude.setVisibility(View.GONE);
			latitude = (TextView) findViewById(R.id.latitude);
			latitude.setVisibility(View.GONE);

			cmdNameBox = (LinearLayout) findViewById(R.id.cmdname_box);
			startRecording = (CheckBox) findViewById(R.id.recordCheckbox);
			recLine = (LinearLayout) findViewById(R.id.rec);

			startRecording.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (((CheckBox) v).isChecked()) {
						startRecording();
						isRecordingEnabled = true;
					} else {
						stopRecording();
						isRecordingEnabled = false;
					}
					if (checkBox != null) {
						refreshCheckboxInMenu(checkBox);
					}
				}
			});
		}

		// Tapping the chart shows or hides the name box, the recording row and the scroll line
		// together.
		drawer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (cmdNameBox.isShown()) {
					cmdNameBox.setVisibility(View.GONE);
					recLine.setVisibility(View.GONE);
					line.setVisibility(View.GONE);

				} else {
					cmdNameBox.setVisibility(View.VISIBLE);
					recLine.setVisibility(View.VISIBLE);
					line.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	@Override
	public synchronized void onResume() {
		// Views are configured before the load task starts, in the mode onCreate chose. Each
		// resume restarts the task, cancelling any earlier one.
		numberGraph = requestedNumberGraph;
		fillDate();
		Logger.debug(getApplicationContext(), tag, "onResume");
		execInitOBDCommandsList(extras);
		super.onResume();
	}

	@Override
	public boolean ScrollRight() {
		Logger.info(getApplicationContext(), tag, "ScrollRight.ScrollRight");
		finish();
		return true;
	}

	/**
	 * Static handler for scheduler replies; it reaches the activity only through static fields.
	 */
	private static class CallBackHandler extends Handler {
		/**
		 * Last received bundle, kept so the error path can log its contents.
		 */
		Bundle data;
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

					// Result message: the bundle holds the parallel arrays type_value and
					// formatResult, plus the command code cmdid.
					case 18: {
						data = (Bundle) msg.obj;
						// Ties keep the earlier index, because only a strictly larger type
						// replaces it: type_value {1, 2, 2} picks index 1.
						int number = -1;
						int old_type = -2;
						// pick the result with the highest value type
						for (int i = 0; i < data.getIntArray("type_value").length; i++) {
							if (data.getIntArray("type_value")[i] > old_type) {
								old_type = data.getIntArray("type_value")[i];
								number = i;
							}
						}
						if (numberGraph > 1) {
							iterator = -1;
						}

						String cmdName = data.getString("cmdid");
						// A code missing from commandMap yields null here, and unboxing it throws;
						// the catch below handles that.
						iterator = commandMap.get(cmdName);

						int typeValue = (data.getIntArray("type_value")[number]);
						resultSerializable = ((Serializable[]) data.getSerializable("formatResult"))[number];

						// Type 2 values are rounded to two decimals by castRound.
						if (typeValue == 2) {
							resultSerializable = castRound((Double) resultSerializable);
						}
						resultString = preResult + resultSerializable.toString() + postResult;
						unit = data.getString("unitType2");

						// Without a units view, only the combined text is set and nothing is
						// charted.
						if (cmdMeasureUnits == null) {
							commandres.setText(resultString);
						} else {
							// Only the visible command updates the text, the units and the
							// interval in milliseconds since its previous update; every command
							// still feeds the chart below.
							if (iterator == visibleValue) {
								newTime = System.currentTimeMillis();
								if (oldTime > 0) {
									time.setText(newTime - oldTime + "");
								} else {
									time.setText("");
								}
								oldTime = newTime;
								commandres.setText(resultString);
								// Command 0#01 shows Inf when its value is below 0.001.
								if (cmdName.equals("0#01") && ((Double) resultSerializable) < 0.001) {
									commandres.setText("Inf");
								}
								commandres.setTextColor(mapNameCmd.get(cmdName).getColor());
								cmdMeasureUnits.setText(unit);
							}
							CommandActivity.handleResults(resultSerializable, typeValue);
						}

						Logger.info(curentContext, tag, data.get("resultrow")
								+ "");

						break;
					}

					// Message 24 means the connection is gone: the flag is set in the application,
					// a toast is shown and the activity closes.
					case 24: {
						data = (Bundle) msg.obj;
						OBDCardoctorApplication.connectionLost = true;
						activity.showToast(R.string.connection_lost);
						Logger.info(curentContext, tag, "IOBDConnection.CALLBACK_CLOSE_SELF");
						activity.finish();
						break;
					}

					// Message 1000 only reads the temp entry.
					case 1000: {
						data = (Bundle) msg.obj;
						data.getString("temp");
						break;
					}
					// Message 16 closes the activity.
					case 16: {
						Logger.info(curentContext, tag, "CmdExecuter.STOP");
						activity.finish();
						break;
					}
				}
				super.handleMessage(msg);
			} catch (Throwable e) {
				// Any failure asks the service to stop with message 16, then writes every key of
				// the last bundle to the log.
				Logger.error(curentContext, tag, "!!!Warning!!!! crash application ", e);
				MessengerIO.sendMsg(curentContext, cmdShedulerMessenger, null, 16,
						"CommandActivity exception");
				for (String key : data.keySet()) {
					Logger.error(curentContext, tag, key + ":" + data.get(key));
				}
				Logger.error(curentContext, tag, "=====================================");
			}
		}
	}

	/**
	 * Rounds half up to two decimals by scaling, adding 0.5 and truncating: 1.006 gives 100.6 +
	 * 0.5 = 101.1, which truncates to 101, so the result is 1.01.
	 */
	public static double castRound(double value) {
		return ((long) (value * 100.0 + 0.5)) / 100.0;
	}

	/**
	 * Message 100 starts logging the command set. readingInfo records which set is being logged,
	 * so a later load can detect it.
	 */
	private void startRecording() {
		MessengerIO.sendMsg(getApplicationContext(), cmdShedulerMessenger, callBackMessenger,
				100, sCmds);
		OBDCardoctorApplication.readingInfo = description;
	}

	/**
	 * Message 101 stops logging and clears readingInfo.
	 */
	private void stopRecording() {
		MessengerIO.sendMsg(getApplicationContext(), cmdShedulerMessenger, callBackMessenger,
				101, sCmds);
		OBDCardoctorApplication.readingInfo = "";
	}

	/**
	 * This function execute initialization and necessary checks which need
	 * asynchronously
	 */
	private void execInitOBDCommandsList(Bundle extras) {
		// Any earlier task is cancelled first, so only one load runs at a time.
		cancelInitOBDCommandsList();

		Logger.debug(getApplicationContext(), tag, "execInitOBDCommandsList");

		initCmdCombinTask = new InitCmdCombinTask();
		// The task receives the activity and the extras as params 0 and 1.
		initCmdCombinTask.execute(CommandActivity.this, (Object) extras);
	}

	/**
	 * Cancel InitOBDCommandsList
	 */
	private void cancelInitOBDCommandsList() {
		if (initCmdCombinTask != null) {
			Logger.debug(getApplicationContext(), tag, "cancelInitOBDCommandsList");
			initCmdCombinTask.cancel(true);
			initCmdCombinTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the static chart stops handleResults from drawing into a destroyed view.
		if (drawer != null) {
			drawer = null;
		}
		Logger.debug(getApplicationContext(), tag, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	/**
	 * Task for init or update commands combination
	 * <p/>
	 * When need to init or update commands combination execute this task
	 */
	private class InitCmdCombinTask extends
			AsyncTask<Object, Void, ScheduledCommands[]> {
		@Override
		protected void onPreExecute() {
			Logger.debug(getApplicationContext(), tag, "InitCmdCombinTask");
			// The progress dialog is closed by dismissDialog(0) in onPostExecute or onCancelled.
			showIntermediateProgressDialog(R.string.dlg_loading_title, R.string.dlg_loading_init_combin);
			super.onPreExecute();
		}

		@Override
		protected ScheduledCommands[] doInBackground(Object... params) {

			ScheduledCommands preset = null;
			ScheduledCommands result = null;
			Logger.debug(getApplicationContext(), tag, "doInBackground");
			try {
				// With no extras nothing is loaded, and onPostExecute reports that there are no
				// commands.
				if (params[1] != null) {
					// The preset combination named in preferences is read and returned as the
					// first result; onPostExecute uses only the second.
					preset = ScheduledCommands.readScheduledCmds((CommandActivity) params[0], prefs()
							.getString("selectedcmdcombination", ""), this);
					// Keys are tried in this order: a single command name, a command object, then
					// a combination name. The first key present decides the set and its
					// description.
					if (((Bundle) params[1]).containsKey("com.ixlevio.mymoto.cmdName")) {
						result = ScheduledCommands.readSingleScheduledCmds((CommandActivity) params[0], (String) (
								(Bundle) params[1]).get("com.ixlevio.mymoto.cmdName"));
						description = result.cmdNames.toString();
					} else if (((Bundle) params[1]).containsKey("com.ixlevio.mymoto.cmd")) {
						// A command handed over as it is, such as a diagnostics mode request.
						Base cmd = (Base) ((Bundle) params[1]).getSerializable("com.ixlevio.mymoto.cmd");
						DefinedCommands single = new DefinedCommands();
						single.getMapCmd().get(OBDCardoctorApplication.TypeCmd.BaseCmd).add(cmd);
						result = new ScheduledCommands(cmd.getCmd(), 0, single.getMapCmdWithRunable());
						description = result.cmdNames.toString();
					} else if (((Bundle) params[1]).containsKey("com.ixlevio.mymoto.cmdCombinName")) {
						result = ScheduledCommands.readScheduledCmds((CommandActivity) params[0], (String) (
										(Bundle) params[1]).get("com.ixlevio.mymoto.cmdCombinName"),
								this);
						description = ((Bundle) params[1]).get(
								"com.ixlevio.mymoto.cmdCombinName") + "combinCommand";
					}
				}
			} catch (SdCardNotAccessibleExeption e) {
				// A failed storage read shows an error and closes the activity; result stays null,
				// so onPostExecute shows the no-commands message.
				Logger.error(getApplicationContext(), tag, "Failed to load commands", e);
				showToast(R.string.err_bad_sd_state);
				result = null;
				Logger.info(getApplicationContext(), tag, "SdCardNotAccessibleExeption");
				CommandActivity.this.finish();
			}
			// If recording was already running under this same description (set by
			// startRecording), the checkbox and the menu item start checked.
			if (OBDCardoctorApplication.readingInfo.equals(description)) {
				isRecordingEnabled = true;
			}
			return new ScheduledCommands[] { preset, result };
		}

		@Override
		protected void onPostExecute(ScheduledCommands[] results) {
			Logger.debug(getApplicationContext(), tag, "onPostExecute");
			// A missing or empty set only shows an error, and the service is not bound.
			if ((results[1] == null) || (results[1].countCmd() <= 0)) {
				showToast(R.string.err_no_cmds);
			} else {
				Intent service = new Intent(getApplicationContext(), CmdScheduler.class);
				try {
					if (results[1].combinName != null) {
						results[1].combinName.length();
					}
					sCmds = results[1];

					// numberGraph is re-encoded here: text mode starts at -1 and graph mode at 0,
					// and each non-virtual command adds one. Graph mode with 3 commands ends at 3,
					// using colours color[0] to color[2]. Text mode with 1 command ends at 0, and
					// its commands all take color[0].
					if (numberGraph == 0) {
						numberGraph = -1;
					} else {
						numberGraph = 0;
					}
					commandMap = new HashMap<String, Integer>();
					// Virtual commands get no name, colour or slot, and no entry in either map.
					for (OBDCardoctorApplication.TypeCmd itemList : sCmds.getMapCmd().keySet()) {
						for (BaseCMDInt item : (ArrayList<BaseCMDInt>) (ArrayList) sCmds.getMapCmd().get(itemList)) {
							if (item.forVirtualCmd() == false) {
								commandsName.add(item.getDesc());
								if (numberGraph >= 0) {
									item.setColor(color[numberGraph]);
								} else {
									item.setColor(color[0]);
								}
								numberGraph++;
								mapNameCmd.put(item.getCmd(), item);
								// The slot is the map's size before insertion, so commands are
								// numbered 0, 1, 2 in load order.
								commandMap.put(item.getCmd(), commandMap.size());
							}
						}
					}

					// A visible index left over from an earlier, larger set is reset.
					if (visibleValue >= numberGraph) {
						visibleValue = 0;
					}

					// The chart arrays and views are sized to the final count; otherwise the first
					// command's name becomes the prefix of each result.
					if (numberGraph > 0) {

						if (drawer != null) {
							result_for_many_chart = new double[numberGraph];
							time_for_many_chart = new double[numberGraph];
							drawer.initChart(numberGraph);
							line.initNumber(numberGraph);
							line.setColors(color);
						}
					} else {
						preResult = commandsName.get(0) + "\n";
					}
					commandname.setText(commandsName.get(visibleValue));

					// Binding comes last, after commandMap and the arrays exist, so the first
					// result message finds them ready.
					bindService(service, cmdSchedulerConnection, Context.BIND_AUTO_CREATE);
				} catch (Throwable e) {
					Logger.error(CommandActivity.this, tag, "Failed to bind to CmdExecuter service", e);
				}
			}
			// The dialog is closed on every outcome.
			try {
				dismissDialog(0);
			} catch (Exception e) {
				Logger.error(CommandActivity.this, tag, "DIALOG_TYPE_IPROGRESS");
			}
			super.onPostExecute(results);
			isAllReady = true;
		}

		@Override
		protected void onCancelled() {
			// Cancellation, whether from a pause or from a new load, also closes the dialog.
			try {
				dismissDialog(0);
			} catch (Exception e) {
				Logger.error(CommandActivity.this, tag, "DIALOG_TYPE_IPROGRESS");
			}
			super.onCancelled();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			// Recording is offered only in graph mode. The menu item's check, icon and title and
			// the on-screen checkbox are kept in step with the logging state.
			case R.id.enable_recording:{
				if (numberGraph > 0) {
					item.setCheckable(true);
					item.setEnabled(true);
					if (!item.isChecked()) {
						item.setChecked(true);
						item.setIcon(R.drawable.ico_enable_pressed);
						item.setTitle(R.string.stop_logging);
						startRecording.setChecked(true);
						startRecording();
					} else {
						item.setChecked(false);
						item.setIcon(R.drawable.ico_enable_);
						item.setTitle(R.string.enable_logging);
						startRecording.setChecked(false);
						stopRecording();
					}
					startRecording.refreshDrawableState();
				}
				break;
			}
			case R.id.menu_exit: {
				break;
			}
			default:
				Logger.debug(getApplicationContext(), tag, "onOptionsItemSelected switch default");
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The recording menu exists only in graph mode, and its first item is the recording
		// toggle.
		if (numberGraph > 0) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.log_record_menu, menu);
			checkBox = menu.getItem(0);
			refreshCheckboxInMenu(checkBox);
		}
		return true;
	}

	/**
	 * Copies isRecordingEnabled onto the menu item's check state, icon and title.
	 */
	private void refreshCheckboxInMenu(MenuItem checkBox) {
		checkBox.setChecked(isRecordingEnabled);
		checkBox.setIcon(isRecordingEnabled ? R.drawable.ico_enable_pressed : R.drawable.ico_enable_);
		checkBox.setTitle(isRecordingEnabled ? R.string.stop_logging : R.string.enable_logging);
	}
}
