/*
 * Runs the main screen, which starts and binds the CmdExecuter service, hands it a callback
 * Messenger and mirrors the service's progress on a three-stage connection panel, the connect
 * button and the main list. BTConnect leads to doBTConnect, which starts and binds the service;
 * onServiceConnected stores the service Messenger and registers callBackMessenger, after which
 * CallbackHandler turns the service's numbered messages into the connection methods below.
 * Disconnecting sends code 1 with a close flag, unbinds and stamps time, and a later BTConnect
 * waits until 8000 ms have passed since that stamp. State is shared through isConnected,
 * cmdExecuterMessenger, time and static flags on OBDCardoctorApplication.
 */
package com.ixlevio.mymoto.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.dialog.aboutdialog;
import com.ixlevio.mymoto.gui.prefs.Preferences;
import com.ixlevio.mymoto.io.MessengerIO;
import com.ixlevio.mymoto.service.CmdExecuter;
import com.ixlevio.mymoto.service.IOBDConnection;
import com.ixlevio.mymoto.util.Logger;
import com.ixlevio.mymoto.util.MainListAdapter;
import com.ixlevio.mymoto.util.StatusBarNotification;
import com.ixlevio.mymoto.view.ConnectionPanel;
import com.ixlevio.mymoto.view.TitleBar;

public class OBDCardoctorActivity1 extends MyActivity implements IOBDConnection{
	
	
	private static String tag="OBDCardoctorActivity  ";

	private ListView lstMain;
	private Button btnConnect;
	private ConnectionPanel pnlConnect;
	private MainListAdapter mainListAdapter;
	private Menu mMenu = null;
	private StatusBarNotification statusBarNotification;
	/**
	 * Non-null only between onServiceConnected and finalizeCmdExecuterConnection; BTDisConnect
	 * relies on it to decide whether to send the disconnect message and unbind.
	 */
	private Messenger cmdExecuterMessenger = null;
	/**
	 * Chooses between connecting and disconnecting on a button press, and picks the button label
	 * in initConnBtn.
	 */
	private boolean isConnected = false;
	/**
	 * Millisecond stamp of the last BTDisConnect, with 0 meaning no reconnect delay; it is
	 * volatile because the inBTConnect thread polls it while the UI thread writes it.
	 */
	private volatile long time = 0;
	
	
	/**
	 * The Handler is created with the activity, so callbacks from the service are handled on the
	 * activity's thread and may touch views directly.
	 */
	Messenger callBackMessenger = new Messenger(new CallbackHandler());
	
	private ServiceConnection mCmdExecuterConnection = null;
	
	/**
	 * A new ServiceConnection is built on every doBTConnect, so the field always holds the one
	 * last passed to bindService, which is the one BTDisConnect unbinds.
	 */
	private void initCmdExecuterConnection()
	{
		mCmdExecuterConnection = new ServiceConnection() {
		  @Override
		  public void onServiceDisconnected(ComponentName name) {
			  // Only clears local state; no unbind happens here.
			  finalizeCmdExecuterConnection();
		  }
		  @Override
		  public void onServiceConnected(ComponentName name, IBinder service) {
			  
			  Logger.info(OBDCardoctorActivity1.this,tag,"============CmdExecuterServiceCOnnected=======");
			  isConnected  =true;
			  OBDCardoctorApplication.isButtonDisconnect = true;
			  cmdExecuterMessenger = new Messenger(service);
			  // register the callback messenger with the service
			  MessengerIO.sendMsg(OBDCardoctorActivity1.this, cmdExecuterMessenger, callBackMessenger, 0);
		  }
		};
	}
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
		
		titleBar.setOnTitleButtonClickListener(new OnClickListener() {
			
			public void onClick(View v) {
					openOptionsMenu();
			}
		});

		pnlConnect = (ConnectionPanel)findViewById(R.id.connection_panel);
		
		btnConnect = (Button)findViewById(R.id.btn_connect);
		btnConnect.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The single button toggles, and isButtonDisconnect records which action the user
				// chose last.
				if (!isConnected)
				{
					isFirstTryConnectBT = true;
					BTConnect();
					OBDCardoctorApplication.isButtonDisconnect = false;
				}
				else
				{
					BTDisConnect();
					OBDCardoctorApplication.isButtonDisconnect =true;
				}
			}
		});
		
		lstMain = (ListView)findViewById(R.id.main_list);
		mainListAdapter = new MainListAdapter(this);
		lstMain.setAdapter(mainListAdapter);
		lstMain.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// An item starts unless it is the combinations or current data entry and external
				// storage is not mounted. For example, tapping current data with no mounted card
				// shows the toast and starts nothing.
				if( !(position==mainListAdapter.getPosition(getResources().getString(R.string.cmd_combins)) || position==mainListAdapter.getPosition(getResources().getString(R.string.current_data)))||isSDCardMounted()){
					startItem(position);
				}else{
					Toast.makeText(OBDCardoctorActivity1.this, R.string.sd_card_is_not_accessible, Toast.LENGTH_LONG).show();
				}
			}

		});
	}

	private boolean isSDCardMounted() {
	    // MEDIA_MOUNTED means storage is present with read and write access.
	    return (android.os.Environment.getExternalStorageState().equals(
	            android.os.Environment.MEDIA_MOUNTED));
	}
	
	@Override
	protected void onResume(){
		OBDCardoctorApplication.isEmptyHistory = false;
		// failConnection(false) resets the panel, button and list without a toast, but it also
		// calls BTDisConnect, which stamps time.
		failConnection(false);
		OBDCardoctorApplication.connectionLost = false;
		// Clearing the stamp set just above lets an automatic connect below start at once instead
		// of waiting 8 seconds.
		time = 0;
		
		// canguiconnect is cleared on exit or back only when autoconnect is off, so either flag
		// being true reconnects here.
		if (prefs().getBoolean("btautoconnect", OBDCardoctorApplication.DEF_PREF_BTAUTOCONNECT)||prefs().getBoolean("canguiconnect", OBDCardoctorApplication.DEF_PREF_CAN_GUI_CONNECT)) {
			BTConnect() ;
		}
		
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		
		// The service is unbound on every pause and bound again by onResume when a connect
		// preference is set.
		BTDisConnect(false);
		
		super.onPause();
	}
	
	
	/**
	 * Positions 0 to 4 map to the five screens; any other position returns without starting
	 * anything, though initUnits has already been sent.
	 */
	private void startItem(int itm) {
		Intent in = new Intent();
			initUnits();
		switch (itm) {
			case 0:
				in.setClass(this, GeneralInfoActivity.class);
				break;
			case 1:
				in.setClass(this, CurrentDataActivity.class);			
				break;
			case 2:
				in.setClass(this, TroubleCodesActivity.class);			
				break;
			case 3:
				in.setClass(this, ConfOBDCombinsAct.class);
				break;
			case 4:
				in.setClass(this, OBDDataHistoryFilesActivity.class);
				break;				
			default:
				return;
		}
		startActivity(in);
	}
	
	private void finalizeCmdExecuterConnection() {
		cmdExecuterMessenger = null;
		isConnected = false;
		OBDCardoctorApplication.isButtonDisconnect = false;
	}
	
	@Override
	public void BTConnect()
	{
		Logger.info(getApplicationContext(),tag,"BTConnect " + "currentTimeMillis "+System.currentTimeMillis()+" time "+time +" thread id"+ Process.getThreadPriority(Process.myTid()));
		//In case of connection lost we'll not try to reconnect immediately
		if (time > 0 && System.currentTimeMillis()-time < 8000L  ) {
			showIntermediateProgressDialog(R.string.dlg_processing_title, R.string.dlg_processing_service_reinit);
			Thread inBTConnect = new Thread()
			{
				public void run()
				{
					try {
						// prevent reconnect immediately after me were disconnected
						while (System.currentTimeMillis()-time < 8000L) {
							Thread.sleep(100);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}					
					dismissDialogSafe(0);
					// The wait can outlast the activity, so no binding is attempted once it is
					// finishing.
					if ((OBDCardoctorActivity1.this != null) && (!OBDCardoctorActivity1.this.isFinishing())){
						doBTConnect();
					}
					else {
						Logger.info(getApplicationContext(),tag,"OBDCardoctorActivity.this != null && !OBDCardoctorActivity.this.isFinishing()  false ; no doBTConnect()");
					}
				}
			};
			inBTConnect.setName("inBTConnect");
			inBTConnect.start();
			return;
		}
				
			doBTConnect();

	}
	
	private void doBTConnect() {
			Logger.info(getApplicationContext(),tag,"Tread id "+ Process.getThreadPriority(Process.myTid())+" doBTConnect ");
			// startService keeps the service running independently of this binding, so unbinding
			// in onPause does not by itself stop it.
			startService(new Intent(getApplicationContext(), CmdExecuter.class));
			initCmdExecuterConnection();
			try {
				bindService(new Intent(getApplicationContext(), CmdExecuter.class), mCmdExecuterConnection, Context.BIND_AUTO_CREATE);
			}
			catch (Throwable e) {
				Logger.error(getApplicationContext(),tag,"bindService : ", e);
				
			}																		
	}
	
	/**
	 * closeBtConn is passed to the service with code 1. The finally block always clears the
	 * connection state and stamps time, even when nothing was bound, so every call opens a new
	 * 8-second window.
	 */
	void BTDisConnect(boolean closeBtConn)
	{
		Logger.info(getApplicationContext(),tag,"Tread id "+ Process.getThreadPriority(Process.myTid())+" BTDisConnect ");

		if (cmdExecuterMessenger != null )		{
				MessengerIO.sendMsg(this, cmdExecuterMessenger, null, 1, Boolean.valueOf(closeBtConn));
		}
		else {
			Logger.info(getApplicationContext(),tag,"BTDisConnect cmdExecuterMessenger == null");
		}
		try {
			if (cmdExecuterMessenger != null && mCmdExecuterConnection != null) {
				unbindService(mCmdExecuterConnection);
			}
		}
		catch(Throwable t) {
			Logger.error(getApplicationContext(),tag,"unbindService mCmdExecuterConnection", t);
		}
		finally {
			finalizeCmdExecuterConnection();
			time = System.currentTimeMillis();
		}
	}
	
	/**
	 * dismissDialog throws when no dialog with that id is showing; the exception is logged rather
	 * than propagated.
	 */
	private void dismissDialogSafe(int dialogID) {
		if ((this != null) && (!this.isFinishing()))
		try {
			dismissDialog(dialogID);
		}
		catch(Exception e) {
			Logger.error(getApplicationContext(),tag,e.getMessage(),e);
		}
	}
	
	@Override
	public void BTDisConnect()
	{
			// The public variant asks the service to close the Bluetooth connection as well.
			BTDisConnect(true);
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2 is handled; the Preferences screen started with code 3 returns here
		// with no effect.
		switch(requestCode) {
		case 2:
			if(resultCode == Activity.RESULT_OK) {
				// the connection was dropped to ask for Bluetooth, so it is made again
				doBTConnect();
			}
			else
			{
				showToast(R.string.disaledBT);
			}
			break;
		}
	}
	/**
	 * Message codes from the service map one to one onto the connection methods; code 8 and
	 * unknown codes reach the default branch, and code 12 is only logged.
	 */
	private class CallbackHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Logger.info(getApplicationContext(),tag,"CALLBACK_BT_NOT_SUPPORTED");
				showToast(R.string.noBT);
				break;
			case 2:
				Logger.info(getApplicationContext(),tag,"CALLBACK_BT_REQUEST_ENABLE");
				BTDisConnect();
				// BTDisConnect just stamped time, and clearing it lets the reconnect after
				// Bluetooth is enabled run without the 8-second wait.
				time = 0;
				requestEnableBT();
	
				break;
			case 3:
				Logger.info(getApplicationContext(),tag,"CALLBACK_BT_INIT_CONN");
				initConnection();
				break;
			case 4:
				Logger.info(getApplicationContext(),tag,"CALLBACK_BT_DONE_CONN");
				doneConnection();
				break;
			case 5:
				Logger.info(getApplicationContext(),tag,"CALLBACK_BT_FAIL_CONN");
				// The message must carry a non-null Boolean in obj, since it is cast and unboxed
				// here.
				failConnection((Boolean)msg.obj);
				break;
			case 6:
				Logger.info(getApplicationContext(),tag,"CALLBACK_OBD_INIT_PROT");
				initOBDProtocol();
				break;
			case 7:
				Logger.info(getApplicationContext(),tag,"CALLBACK_OBD_DONE_PROT");
				doneOBDProtocol(msg.arg1, msg.arg2);
				break;
			case 9:
				Logger.info(getApplicationContext(),tag,"CALLBACK_CHCK_NO_IGNITION");
				CheckNoIgnition();
				break;
			case 10:
				Logger.info(getApplicationContext(),tag,"CALLBACK_CHCK_MULTICONN");
				CheckMultipleConnections();
				break;
			case 11:
				Logger.info(getApplicationContext(),tag,"CALLBACK_OBD_SET_STATUS");
				// obj must be a String shown as the panel's status text.
				pnlConnect.setStatus((String)msg.obj);
				break;
				
			case 12:
				Logger.info(getApplicationContext(),tag,"CALLBACK_OBD_SET_STATE_CONNECTED");
				break;
			case 13:
				Logger.info(getApplicationContext(),tag,"CALLBACK_BT_REQUEST_CONFIGURATION");
				failOBDProtocol();
				break;
			case 14:
				Logger.info(getApplicationContext(),tag,"CALLBACK_TOAST");
				showToast(msg);
				break;
			default:
				Logger.info(getApplicationContext(),tag,"default");
			}
			super.handleMessage(msg);
		}
		
	}
	
	@Override
	public void initConnection() {
		initConnBtn();
		
		// Panel stages 0 to 2 move through values 0, 1 and 2: this sets stage 0 to 1,
		// initOBDProtocol sets stage 0 to 2 and stage 1 to 1, doneOBDProtocol sets stage 1 to 2,
		// doneConnection sets all three to 2, and the fail methods drop stages back to 0.
		pnlConnect.setState(0, 1);
		pnlConnect.setState(1, 0);
		pnlConnect.setState(2, 0);

		lstMain.setEnabled(true);
		// isActiveMainList is true only after doneConnection, and the adapter is told to redraw
		// after every change of it.
		OBDCardoctorApplication.isActiveMainList = false;
		((MainListAdapter)lstMain.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void doneConnection() {
		initConnBtn();
		
		OBDCardoctorApplication.isActiveMainList = true;
		pnlConnect.setState(0, 2);
		pnlConnect.setState(1, 2);
		pnlConnect.setState(2, 2);
		
		lstMain.setEnabled(true);
		((MainListAdapter)lstMain.getAdapter()).notifyDataSetChanged();
	}
	
	@Override
	public void failConnection(boolean isFail) {
		// Because this disconnects and stamps time, a BTConnect within 8 seconds of a failure
		// waits for the window to pass.
		BTDisConnect(false);
		isConnected = false;
		initConnBtn();

		OBDCardoctorApplication.isActiveMainList = false;
		pnlConnect.setState(0, 0);
		pnlConnect.setState(1, 0);
		pnlConnect.setState(2, 0);
		pnlConnect.setStatus("");
		
		lstMain.setEnabled(true);
		((MainListAdapter)lstMain.getAdapter()).notifyDataSetChanged();
		
		if(isFail)
			showToast(R.string.connection_failed);
		
	}
	
	private void initConnBtn() {
		if (isConnected) {
			btnConnect.setText(R.string.btnDisconnect);
		}
		else {
			btnConnect.setText(R.string.btnConnect);
		}
	}
	

	
	@Override
	public void initOBDProtocol() {
		pnlConnect.setState(0, 2);
		pnlConnect.setState(1, 1);
	}
	
	@Override
	public void doneOBDProtocol(int protperiod, int protocol) {
		pnlConnect.setState(1, 2);
	}
	
	@Override
	public void failOBDProtocol() {
		// Stage 0 stays at 2 while the later stages reset, and the status text is cleared.
		pnlConnect.setState(0, 2);
		pnlConnect.setState(1, 0);
		pnlConnect.setState(2, 0);
		pnlConnect.setStatus("");
		
		showToast(R.string.ecu_protocol_failed);
	}
	
	private void configuration() {
		Intent in = new Intent(this, Preferences.class);
		startActivityForResult(in, 3);
	}
	
	@Override
	public void CheckNoIgnition() {
		// Disconnecting stamps time, so choosing yes calls BTConnect inside the 8-second window
		// and shows the progress dialog while waiting. The dialog is skipped when the uncaught
		// exception flag is set.
		BTDisConnect();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.check_no_ignition)
				.setCancelable(false).setPositiveButton(
				android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						BTConnect();
					}
				}).setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		if(!OBDCardoctorApplication.isUncaughtException)
			alert.show();
	}
	
	@Override
	public void CheckMultipleConnections() {
		// Follows the same disconnect, ask and delayed reconnect sequence as CheckNoIgnition.
		BTDisConnect();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.check_multiple_connections)
				.setCancelable(false).setPositiveButton(
				android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						BTConnect();
					}
				}).setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		if(!OBDCardoctorApplication.isUncaughtException)
			alert.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}
	
	@Override
	public void initUnits() {
		// Sends code 4 with the callback Messenger through the current service Messenger;
		// startItem calls it before opening any screen.
		MessengerIO.sendMsg(this,cmdExecuterMessenger,callBackMessenger, 4);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rc = true;
		switch (item.getItemId()) {
		case R.id.menu_configuration:
			configuration();
			break;
		case R.id.menu_exit:
			// When autoconnect is off, canguiconnect is cleared so the next start does not
			// reconnect; the shared notification is then destroyed before the process is killed.
			if(!prefs().getBoolean("btautoconnect", false))
			prefs().edit().putBoolean("canguiconnect",false).commit();
			if(OBDCardoctorApplication.statusBarNotification!=null){
				OBDCardoctorApplication.statusBarNotification.destroy();
				OBDCardoctorApplication.statusBarNotification=null;
			}
                Process.killProcess(Process.myPid());  
			
			break;
		case R.id.menu_about:
			aboutdialog ad = new aboutdialog(this);
			// The dialog is shown, yet the method still returns false because execution continues
			// into the default branch.
			if(!OBDCardoctorApplication.isUncaughtException)
				ad.show();
			// falls through
		default:
			rc = false;
		}
		return rc;
	}

	@Override
	public boolean  ScrollLeft()
	{
		// A left scroll opens the same Preferences screen as the configuration menu item.
		configuration();
		return true;
	}


	@Override
	public void onDestroy() {
		//Disconnect but don't close the Bluetooth connection
		BTDisConnect(false);
		super.onDestroy();
	}
	
	private void destroyStatusBarNotification(){
		if (statusBarNotification != null) {
			statusBarNotification.destroy();
			statusBarNotification = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		
		// Leaving while disconnected with autoconnect off clears canguiconnect, so onResume will
		// not connect next time; isEmptyHistory is set here and cleared again by onResume.
		if(!prefs().getBoolean("btautoconnect", false)&&!isConnected)
			prefs().edit().putBoolean("canguiconnect",false).commit();
		OBDCardoctorApplication.isEmptyHistory = true;
		super.onBackPressed();
	}

}
