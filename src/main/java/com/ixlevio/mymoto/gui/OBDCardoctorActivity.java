/*
 * Main screen that connects to a Bluetooth OBD adapter through background services and opens the
 * feature screens from a list. The connect button calls btConnect, which may first ask the user to
 * enable Bluetooth (request code 2), then starts and binds CmdExecuter and registers
 * callBackMessenger with it. The services answer through CallbackHandler, which updates the
 * ConnectionPanel, starts and binds CmdScheduler once the protocol is ready, and switches the main
 * list on or off. The static CmdExecuter.typeState, shared with the service, picks the connect or
 * disconnect branch; onResume rebuilds the panel and rebinds from it, and onPause unbinds both
 * services.
 */
package com.ixlevio.mymoto.gui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlevio.mymoto.BuildConfig;
import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.dialog.aboutdialog;
import com.ixlevio.mymoto.dialog.messagedialog;
import com.ixlevio.mymoto.exeption.SdCardNotAccessibleExeption;
import com.ixlevio.mymoto.gui.prefs.Preferences;
import com.ixlevio.mymoto.io.MessengerIO;
import com.ixlevio.mymoto.service.CmdExecuter;
import com.ixlevio.mymoto.service.CmdScheduler;
import com.ixlevio.mymoto.share.SupportSenderMail;
import com.ixlevio.mymoto.util.Logger;
import com.ixlevio.mymoto.util.MainListAdapter;
import com.ixlevio.mymoto.view.ConnectionPanel;
import com.ixlevio.mymoto.view.TitleBar;

public class OBDCardoctorActivity extends MyActivity {
    /**
     * Static, so it survives activity re-creation; btConnect increments it on every attempt and
     * btDisConnect sends it as an argument of its disconnect message.
     */
    private static int currConn=0;
	private ListView lstMain;
	private String tag = "new obdCarDoctorActivity";
	private MainListAdapter mainListAdapter;
	private ServiceConnection mCmdExecuterConnection = null;
	private ServiceConnection mSchedulerConnection = null;

	private Messenger cmdSchedulerMessenger = null;
	private Messenger cmdExecuterMessenger = null;

	public static final int EVENT_TRY_CONNECTION = 0;
	public static final int EVENT_TRY_INIT_PROTOCOL = 1;
	public static final int EVENT_DONE_BT_CONNECTION = 3;
	public static final int EVENT_DONE_INIT_PROTOCOL = 4;
	public static final int  ENABLE_CONN_BUTTON = 5;
	
	private boolean isHaveNewMessage = false;
	/** Holds the connection panel containing status alerts about the
	 * current OBD connection.
	 */
	ConnectionPanel pnlConnect;
	/** Button used to connect to a bluetooth device. */
	Button btnConnect;
		
	/**
	 * The Handler is created with the activity on the main thread, so messages sent here run on
	 * the UI thread; this is what lets the button's background thread touch the button safely
	 * through ENABLE_CONN_BUTTON.
	 */
	Messenger callBackMessenger = new Messenger(new CallbackHandler());

	/**
	 * Dispatches on msg.what: status text, connection steps, full disconnection and button
	 * re-enabling; unknown codes fall through to the base handler.
	 */
	private class CallbackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				// obj must be a String, or the cast throws.
				case 7:
					String strMsg = (String)msg.obj;
					pnlConnect.setStatus(strMsg);
					break;
				case EVENT_DONE_BT_CONNECTION:
					pnlConnect.setState(0, 2);
					pnlConnect.setState(1, 1);
					break;
				// Protocol ready: start the scheduler service, activate the list, then either warn
				// about GPS or restore the last screen. The warning appears only when the GPS
				// provider is off and "enable_gps_rec" is true; in that case startLastCommand is
				// deferred until the settings screen returns with request code 4.
				case EVENT_DONE_INIT_PROTOCOL:
                    Logger.info(getApplicationContext(), tag, OBDCardoctorApplication.getGenralInfo(getApplicationContext()));
                    initScheduler();
                    OBDCardoctorApplication.isActiveMainList=true;
                    ((MainListAdapter)lstMain.getAdapter()).notifyDataSetChanged();
                    pnlConnect.setState(1, 2);
                    LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
                    boolean statusOfGPS = manager.isProviderEnabled( LocationManager.GPS_PROVIDER);
                    if(!statusOfGPS&&PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("enable_gps_rec",false))
                    	buildAlertMessageNoGps();
                    else
                    	startLastCommand();
					break;
				// Same teardown as btDisConnect, but no disconnect message is sent to the
				// executer; both unbinds share one try, so an exception from the first skips the
				// second.
				case 16:
					try {
						if (mSchedulerConnection != null) {
							unbindService(mSchedulerConnection);
							mSchedulerConnection = null;
						}
						if (mCmdExecuterConnection != null) {
							unbindService(mCmdExecuterConnection);
							mCmdExecuterConnection = null;
						}
					} catch (Exception e) {
						Log.e(tag,e.toString());
					}

					pnlConnect.setStatus("");
					pnlConnect.setState(0, 0);
					pnlConnect.setState(1, 0);
					pnlConnect.setState(2, 0);
					
					btnConnect.setText(getString(R.string.btnConnect)+" <"+PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("btdevice","none").split("\n")[0]+">");

					OBDCardoctorApplication.isActiveMainList=false;
					((MainListAdapter)lstMain.getAdapter()).notifyDataSetChanged();
					break;
				// Posted by the click handler's thread about 1.5 s after each click, undoing the
				// grey, disabled state set there.
				case ENABLE_CONN_BUTTON:
					btnConnect.setEnabled(true);
        			btnConnect.setClickable(true);
        			btnConnect.setTextColor(Color.rgb(102, 204, 102));
					break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Only builds the callback object; every caller must then call bindService with it. A non-null
	 * mCmdExecuterConnection is also what the three binding sites test to avoid binding twice.
	 */
	private void initCmdExecuterConnection () {
		/** The listener for service connection events.  This is used to handle
		 * connecting and disconnecting from the background service that
		 * communicates with the OBD device.
		 */
		mCmdExecuterConnection = new ServiceConnection() {
			/**
			 * Called to notify the client that a connection to the service has
			 * been established.
			 *
			 * @param className The component name of the service that has been
			 * connected.
			 * @param service The IBinder of the Service's communication channel,
			 * which you can now make calls on.
			 */
			public void onServiceConnected(ComponentName className, IBinder service) {
				Logger.info(OBDCardoctorActivity.this, tag, "============CmdExecuterServiceCOnnected======="+getApplicationVersion());
				OBDCardoctorApplication.isButtonDisconnect = true;
				cmdExecuterMessenger = new Messenger(service);
				// Code 20 is sent with the callback messenger as soon as the binder arrives, on
				// every bind including rebinds from onResume.
				MessengerIO.sendMsg(OBDCardoctorActivity.this, cmdExecuterMessenger, callBackMessenger, 20);
				// Exactly 2 is the value btConnect stores before binding, so a fresh connection
				// also gets code 0; a rebind in onResume at state 4 or 5 sends only code 20.
				if (CmdExecuter.typeState == 2) {
					MessengerIO.sendMsg(OBDCardoctorActivity.this, cmdExecuterMessenger, callBackMessenger, 0, 100, 0);
				}
			}
	
			public void onServiceDisconnected(ComponentName className) {
				// Code 21 goes out through the messenger of the service that just disconnected;
				// the field is cleared afterwards.
				MessengerIO.sendMsg(OBDCardoctorActivity.this, cmdExecuterMessenger, callBackMessenger, 21);
				cmdExecuterMessenger = null;
			}
		};
	}
	
	/**
	 * The dialog cannot be cancelled by back or outside taps. "Yes" opens location settings with
	 * request code 4, and onActivityResult then calls startLastCommand whatever the result; "No"
	 * only closes the dialog, so the last screen is not restored.
	 */
	private void buildAlertMessageNoGps() {
	    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(getString(R.string.gpsWarningDialog))
	           .setCancelable(false)
	           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, final int id) {
	            	   
	            	   startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 4);
	               }
	           })
	           .setNegativeButton("No", new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, final int id) {
	                    dialog.cancel();
	               }
	           });
	    final AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * startService comes before bindService so the scheduler keeps running as a started service
	 * after onPause or a disconnect unbinds it; onResume rebinds only the executer, not this one.
	 */
	private void initScheduler() {
		Intent serviceIntent = new Intent(getApplicationContext(), CmdScheduler.class);
		startService(serviceIntent);

		mSchedulerConnection = new ServiceConnection() {
			/**
			 * Called to notify the client that a connection to the service has
			 * been established.
			 *
			 * @param className The component name of the service that has been
			 * connected.
			 * @param service The IBinder of the Service's communication channel,
			 * which you can now make calls on.
			 */
			public void onServiceConnected(ComponentName className, IBinder service) {
				Logger.info(OBDCardoctorActivity.this, tag, "onServiceConnected");
				cmdSchedulerMessenger = new Messenger(service);
			}
	
			public void onServiceDisconnected(ComponentName className) {
				cmdSchedulerMessenger = null;
				Logger.info(OBDCardoctorActivity.this, tag, "onServiceDisconnected");
			}
		};
	
		bindService(serviceIntent, mSchedulerConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Hook from MyActivity: opens Preferences and returns true to report the gesture handled.
	 */
	@Override
	public boolean ScrollLeft() {
	
		Intent in = new Intent(this, Preferences.class);
		startActivity(in) ;
		return true;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		
		
		// Shown only when the launching intent carries a "regEmail" extra; the OK button just
		// dismisses.
		if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("regEmail") != null) {
			AlertDialog alertDialog = new AlertDialog.Builder(OBDCardoctorActivity.this).create();
			alertDialog.setTitle("Create an Account");
			alertDialog.setMessage("status OK");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            }
	        });
			alertDialog.show();
		}
		TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
		titleBar.setTypeActivity(R.layout.main);
		titleBar.setOnTitleButtonClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				aboutdialog ad = new aboutdialog(OBDCardoctorActivity.this);
	    		// isUncaughtException becomes true when the user chooses to send a crash report,
	    		// which suppresses the about dialog from then on.
	    		if (!OBDCardoctorApplication.isUncaughtException) ad.show();
			}
		});
		titleBar.setOnTitleMessegClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// HTML-formatted help text, rendered by messagedialog; after the first display the
				// title bar is told to dismiss this listener.
				String reulst = "<font size=\"5\" color=\"red\" >ВНИМАНИЕ</font> <br>" +
						" логи, сделанные в тестовых версиях," +
						" скорее всего, не будут поддерживаться в релизной версии<br><br>" +
						" движение влево: <br>" +
						" на главной странице -переход в настройки <br>" +
						" на остальных - страница запуска других приложений <br>" +
						" <br><br>движение вправо - вернуться к пред странице <br>"
						;
				new messagedialog (OBDCardoctorActivity.this,reulst).show();
				titleBar.dismissMessegClickListener();
			}
		});
		
		pnlConnect = (ConnectionPanel)findViewById(R.id.connection_panel);
		btnConnect = (Button)findViewById(R.id.btn_connect);
		// Disabling and greying the button before acting blocks repeated taps while a connect or
		// disconnect is in progress. typeState below 2 means not connected, so the click connects;
		// otherwise it disconnects.
		btnConnect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                	if (btnConnect.isEnabled()) {
						btnConnect.setEnabled(false);
						btnConnect.setClickable(false);
						btnConnect.setTextColor(Color.GRAY);

                	if (CmdExecuter.typeState < 2)
                		btConnect();
                	else
						btDisConnect();
						
					// Re-enable the button after a short delay
					new Thread(new Runnable(){
						public void run() {
							try {
								Thread.sleep(1500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							} finally {
								// Sent from finally so the button comes back even if the sleep is
								// interrupted.
								Message m = new Message();
								m.what = ENABLE_CONN_BUTTON;
								try {
									callBackMessenger.send(m);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
							}
						}
					}).start();
                }
			}});

		lstMain = (ListView) findViewById(R.id.main_list);
		mainListAdapter = new MainListAdapter(this);
		lstMain.setAdapter(mainListAdapter);

		// Combinations and current data need the SD card
		lstMain.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				
				// The two entries that need external storage are found by their titles' positions;
				// if the card is not mounted, a toast replaces opening them. Every other tap goes
				// to startItem with the row's title text.
				if ((position == mainListAdapter.getPosition(
						getResources().getString(
						R.string.cmd_combins))
					|| (position == mainListAdapter.getPosition(
						getResources().getString(
						R.string.current_data)))) && !isSDCardMounted()
				) {
					
					Toast.makeText(OBDCardoctorActivity.this, R.string.sd_card_is_not_accessible, Toast.LENGTH_LONG).show();
				} else 	startItem(((TextView)view.findViewById(R.id.item_title)).getText().toString());
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch(requestCode) {
			// Result of the system Bluetooth-enable request started in btConnect. On RESULT_OK the
			// executer is started and bound unless already bound; on refusal only a toast is
			// shown, and typeState stays at the 2 btConnect set.
			case 2: {
				if (resultCode == RESULT_OK) {
					btnConnect.setText(R.string.btnDisconnect);
					if (mCmdExecuterConnection == null) {
						Intent serviceIntent = new Intent(getApplicationContext(), CmdExecuter.class);
						startService(serviceIntent);
						initCmdExecuterConnection();
						bindService(serviceIntent, mCmdExecuterConnection, Context.BIND_AUTO_CREATE);
					}
				} else {
					showToast(R.string.disaledBT);
				}
			} break;
			
			// Return from location settings opened by the GPS dialog; resultCode is not checked.
			case 4: {
				startLastCommand();
			} break;
			default:
				Logger.error(getApplicationContext(), tag, "handler requestCodes is missing : " +requestCode);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Auto-connect runs once per creation, and only when no connection is already in progress
		// (typeState below 2).
		if (prefs().getBoolean("btautoconnect", OBDCardoctorApplication.DEF_PREF_BTAUTOCONNECT) && CmdExecuter.typeState < 2) {
			btConnect();
		}
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * With no device stored ("none") the user is sent to Preferences instead of connecting.
	 * Otherwise typeState is set to 2 before Bluetooth is checked; on a device without an adapter
	 * nothing further happens.
	 */
	private void btConnect() {
		currConn++;
		Logger.debug(getApplicationContext(), tag, "< - currConn - > "+currConn);
	    if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("btdevice","none").equals("none")) {
			Intent in = new Intent(this, Preferences.class);
			startActivity(in);
		} else {
			pnlConnect.setState(0, 1);
			CmdExecuter.typeState = 2;
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter != null) {
			    //Перезапуск BT, если включена настройка btdisen
				if ((PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("btdisen",false))){
					mBluetoothAdapter.disable();
					mBluetoothAdapter.enable();
					Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				    startActivityForResult(enableIntent, 2);
				}
				else {
					// Bluetooth already on: bind the executer directly, skipping the system
					// dialog.
					if (!mBluetoothAdapter.isEnabled()) {
					    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					    startActivityForResult(enableIntent, 2);
					} else {
						btnConnect.setText(R.string.btnDisconnect);
						if (mCmdExecuterConnection == null) {
							Intent serviceIntent = new Intent(getApplicationContext(), CmdExecuter.class);
							startService(serviceIntent);
							initCmdExecuterConnection();
							bindService(serviceIntent, mCmdExecuterConnection, Context.BIND_AUTO_CREATE);
						}
					}
				}
			}
		}
	}

	private void btDisConnect() {
		pnlConnect.setStatus("");
		// Code 1 with arguments 100 and the current attempt count asks the executer to disconnect
		// before the bindings are dropped below.
		MessengerIO.sendMsg(this, cmdExecuterMessenger, callBackMessenger, 1, 100, currConn);
		// Unlike the other label builders this one defaults to an empty string, so with no device
		// stored the label ends in "<>".
		btnConnect.setText(getString(R.string.btnConnect)+" <"+PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("btdevice","").split("\n")[0]+">");
		OBDCardoctorApplication.isActiveMainList = false;
		((MainListAdapter)lstMain.getAdapter()).notifyDataSetChanged();
		try {
			if (mSchedulerConnection != null) {
				unbindService(mSchedulerConnection);
				mSchedulerConnection = null;
			}
			if (mCmdExecuterConnection != null) {
				unbindService(mCmdExecuterConnection);
				mCmdExecuterConnection = null;
			}
		} catch (Exception e) {Log.e(tag,e.toString());}
		pnlConnect.setState(0, 0);
		pnlConnect.setState(1, 0);
		pnlConnect.setState(2, 0);
		
	}
	
	/**
	 * Maps a list title to a screen by substring match, tested in fixed order, so the first title
	 * contained in str wins. An unmatched title returns without starting anything. The title
	 * travels as the "activityName" extra.
	 */
	private void startItem(String str) {
		Intent in = new Intent();
		Bundle extras = new Bundle();
		extras.putSerializable("activityName",str);
		in.putExtras(extras);

		Context c = getApplicationContext();
    	if ( str.indexOf(c.getString(R.string.general_information)) > -1) {
        	in.setClass(this, GeneralInfoActivity.class);
    	} else if (str.indexOf(c.getString(R.string.current_data)) > -1) {
        	in.setClass(this, CurrentDataActivity.class);
    	} else if (str.indexOf(c.getString(R.string.diagnostic_trouble_codes)) > -1 ) {
        	in.setClass(this, TroubleCodesActivity.class);
    	} else if (str.indexOf(c.getString(R.string.cmd_combins)) > -1) {
        	in.setClass(this, ConfOBDCombinsAct.class);
    	} else if (str.indexOf(c.getString(R.string.obd_records)) > -1) {
        	in.setClass(this, OBDDataHistoryFilesActivity.class);
    	} else if (str.indexOf(c.getString(R.string.cmd_console)) > -1) {
    		in.setClass(this, OBDConsoleActivity.class);
    	} else if (str.indexOf(c.getString(R.string.setting_screen)) > -1) {
        	in.setClass(this, Preferences.class);
    	} else {
    		return;
    	}
    	startActivity(in);
    }
	
	/**
	 * True only for MEDIA_MOUNTED; a card mounted read-only or absent returns false.
	 */
	private boolean isSDCardMounted() {
	    String state = Environment.getExternalStorageState();
	    if (state.equals(Environment.MEDIA_MOUNTED)) {
	        return true;
	    } 
	    return false;
	}

	@Override
	protected void onResume() {
		((MainListAdapter) lstMain.getAdapter()).updateList(getApplicationContext());

		// A non-empty "report" preference holds a crash report; it is removed right after the
		// dialog is built, so the report is offered only once.
		if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("report","").equals("")) {
		    showConfirmDialog(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("report",""));
		    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("report").commit();
		}

		if (OBDCardoctorApplication.readingInfo.length()>0) pnlConnect.setState(2, 2);

		// The service may still hold a connection from before onPause unbound it, so the executer
		// is rebound whenever typeState is 2 or more.
		if (CmdExecuter.typeState >= 2) {
		    if (mCmdExecuterConnection == null) {
		        Intent serviceIntent = new Intent(getApplicationContext(), CmdExecuter.class);
		        startService(serviceIntent);
		        initCmdExecuterConnection();
		        bindService(serviceIntent, mCmdExecuterConnection, Context.BIND_AUTO_CREATE);
		    }
		}
		OBDCardoctorApplication.isEmptyHistory = false;
		OBDCardoctorApplication.connectionLost = false;

		// The list is active only from state 5; state 4 lights panel slot 0 but leaves slot 1 and
		// the list off. For example, typeState 4 gives slot 0 = 2, a Disconnect label and an
		// inactive list.
		OBDCardoctorApplication.isActiveMainList = CmdExecuter.typeState >= 5;

		if (CmdExecuter.typeState >= 2) {
			if (CmdExecuter.typeState >= 4)
				pnlConnect.setState(0, 2);
			if (CmdExecuter.typeState >= 5)
				pnlConnect.setState(1, 2);
			btnConnect.setText(R.string.btnDisconnect);

		} else {
		    pnlConnect.setStatus("");
			btnConnect.setText(getString(R.string.btnConnect)+" <"+PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("btdevice","none").split("\n")[0]+">");
			pnlConnect.setState(0, 0);
			pnlConnect.setState(1, 0);
			pnlConnect.setState(2, 0);
		}
		((MainListAdapter) lstMain.getAdapter()).notifyDataSetChanged();

        // Runs after the UI has been built; 1 and 0 both fall below 2, so this screen looks the
        // same either way and only the shared state changes.
        if (CmdExecuter.typeState == 1)
			CmdExecuter.typeState = 0;

		super.onResume();
	}

	/**
	 * Unbinding here stops service callbacks while the screen is hidden; both services were
	 * started with startService, so they keep running.
	 */
	@Override
	protected void onPause() {
		try 
		{
			if (mSchedulerConnection != null) 
			{
				unbindService(mSchedulerConnection);
				mSchedulerConnection = null;
			}
			if (mCmdExecuterConnection != null) 
			{
				unbindService(mCmdExecuterConnection);
				mCmdExecuterConnection = null;
			}
		} catch (Exception e) 
		{
			Log.e(tag,e.toString());
		}
		super.onPause();
	}

	// Создание меню настройки
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    // Обработка меню настройки
    public boolean onOptionsItemSelected(MenuItem item) {
        
    	// Exit disconnects before finishing; unknown ids return false so the framework can handle
    	// them.
    	boolean result = true;	
    	switch(item.getItemId()) {
	    	case R.id.menu_configuration:
				Intent in = new Intent(this, Preferences.class);
				startActivity(in) ;
	    	break;
	    	case R.id.menu_exit:
	    		btDisConnect();
	    		finish();
	    	break;
	    	case R.id.menu_about:
	    		aboutdialog ad = new aboutdialog(this);
	    		if (!OBDCardoctorApplication.isUncaughtException) ad.show();
	    	break;
	        default:
	            result = false;
    	}

        return result;
    }

    /**
     * Displays an alert dialog box to the user asking if they'd like to
     * email the application log file to support.
     * @param what is the body of the message. Usually this is the error
     * that happened we know about.
     */
    private void showConfirmDialog(final String what){
        // Initialize a new OnClickListener we will apply to both
        // dialog buttons.
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Set true only when the user chooses send; the about dialog checks this flag.
            	OBDCardoctorApplication.isUncaughtException = which == DialogInterface.BUTTON_POSITIVE;
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    try {
                        // The body is the car info string, a separator line and the report, with
                        // the log file attached by URI. If the log file is not accessible the
                        // exception is printed and no email is sent.
                        SupportSenderMail.sendEmail(OBDCardoctorActivity.this,
                            OBDCardoctorApplication.getCarInfoString(getApplicationContext()) + "\n ------\n" + what,
                            "text/plain",
                            getString(R.string.chooser_title),
                            new String[]{"techsupport@support.example"},
                            "MyMoto CRASH!",
                            Logger.getLogUri(Logger.getLogFile(getApplicationContext())));
                    } catch (SdCardNotAccessibleExeption e) {
                        e.printStackTrace();
                    }
                }

            }

        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.err_uncaught);
        builder.setMessage(R.string.err_uncaught_body);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setNegativeButton(R.string.ok, clickListener);
        builder.setPositiveButton(R.string.err_dlg_send, clickListener);
        // Any exception thrown while showing the dialog is logged instead of crashing the resume.
        try {
            builder.show();
        } catch (Exception e) {
            Log.e("11", "exc", e);
        }
    }
	
	/**
	 * Returns the package versionName, or an empty string if the lookup fails; used in the
	 * executer connection log line.
	 */
	private String getApplicationVersion() {
		String res = "";
		try {
		    PackageInfo pinfo;
		    pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    res = pinfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			Logger.error(getApplicationContext(), tag, "Ups, getApplicationVersion, NameNotFoundException: " + getPackageName(), e);
		}
	    return res;
	}

    private void startLastCommand() {
        // Restoring the last screen is opt-in through "auto_start_cmd", default false.
        startLastCommand(prefs().getBoolean("auto_start_cmd", false));
    }

    @Override
    public void onBackPressed() {
        // Only the "mymoto" flavor asks for confirmation. "Close application" only calls finish,
        // without the btDisConnect that the Exit menu item runs first.
        if (BuildConfig.FLAVOR.equals("mymoto")) {
                AlertDialog alertDialog = new AlertDialog.Builder(OBDCardoctorActivity.this).create();
                alertDialog.setMessage("Confirm action");
                alertDialog.setButton("Close application", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
                    public void  onClick(DialogInterface dialogInterface, int i) {}
                });
                alertDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reopens CommandActivity for the screen stored in "lastActivity". "CurrentData" also passes
     * the graph number and "cmd_name"; "CombinCurrentData" passes "cmd_name" under the combination
     * key. Any other value starts nothing.
     */
    private void startLastCommand(boolean isNeed) {
        if (isNeed) {
            Bundle extras = new Bundle();
            Intent theIntent = new Intent(OBDCardoctorActivity.this, CommandActivity.class);
            if (prefs().getString("lastActivity","").equals("CurrentData")) {

                extras.putString("pActivity","CurrentData");
                extras.putInt("numberGraph", prefs().getInt("numberGraph",0));
                extras.putString("com.ixlevio.mymoto.cmdName", prefs().getString("cmd_name",""));

                theIntent.putExtras(extras);
                startActivity(theIntent);
            } else if (prefs().getString("lastActivity","").equals("CombinCurrentData")) {
                extras.putString("com.ixlevio.mymoto.cmdCombinName", prefs().getString("cmd_name",""));
                extras.putString("pActivity","CombinCurrentData");

                theIntent.putExtras(extras);
                startActivity(theIntent);
            }
        }
    }
}
