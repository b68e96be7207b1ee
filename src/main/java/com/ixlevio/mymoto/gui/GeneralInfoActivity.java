/*
 * Shows adapter, connection and vehicle details and lets the user mail them or save them as a text
 * report. onResume fills the car fields from preferences through init and then binds to
 * CmdExecuter. On connect it shows a loading dialog and sends a message with the values 12, 23 and
 * 0 to the service, with callBackMessenger as the reply target. CallBackHandler's case 23 copies a
 * reply Bundle into the views and string fields, enables the send button and closes the dialog,
 * while case 16 closes the screen. prepareMessage turns views, fields and the application-wide PID
 * flags into one report, which both the mail and save menu items use.
 */
package com.ixlevio.mymoto.gui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.exeption.SetsDontMatchException;
import com.ixlevio.mymoto.gui.prefs.Preferences;
import com.ixlevio.mymoto.io.IOBDCmd;
import com.ixlevio.mymoto.io.MessengerIO;
import com.ixlevio.mymoto.io.ScheduledSetCmdWrite;
import com.ixlevio.mymoto.service.CmdExecuter;
import com.ixlevio.mymoto.util.Logger;

import java.io.IOException;

public class GeneralInfoActivity extends MyActivity implements IGuiObdConn {

	private TextView DTCStatus_view;
	private TextView vin;
	private TextView device;
	private TextView adapter;
	private TextView description;
	private TextView protocol;
	private TextView obdstandard;
	private Menu mMenu = null;
	private TextView brand;
	private TextView model;
	private TextView year;
	private TextView displacement;
	private TextView comments; 
	private Button btnMail;
	/**
	 * These strings start empty so a report built before any reply has blank values. If a reply
	 * Bundle lacks a key, the field becomes null and StringBuilder writes it as "null".
	 */
	private String sprotocolN= "";
	private String pid0120= "";
	private String pid2140= "";
	private String pid4160= "";
	private String pid6180= "";
	private String volt= "";
	private String log= "";
	private String DTCStatus= "";
	private boolean fromMail;
	private String activityName;

	private Messenger cmdExecuterMessenger = null;
	private static String tag = "GeneralInfoActivity";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1376 is acted on. resultCode and data are ignored.
		switch (requestCode) {
		case 1376:
			fromMail = true;
			break;
		}
	}

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getIntent().getExtras() != null){
			// If extras exist but hold no "activityName" key, this is null. The value is handed to
			// both createMail and initWriterCmds.
			activityName = getIntent().getExtras().getString("activityName");
		}else{
			activityName = "General Info";
		}
		setContentView(R.layout.generalinfo);

		device=(TextView)findViewById(R.id.device);
		adapter=(TextView)findViewById(R.id.adapter);
		description=(TextView)findViewById(R.id.description);
		protocol=(TextView)findViewById(R.id.protocol);
		obdstandard=(TextView)findViewById(R.id.obdstandard);
		vin=(TextView)findViewById(R.id.vin);
		DTCStatus_view=(TextView)findViewById(R.id.dtc_status);
		btnMail=(Button)findViewById(R.id.btn_send);
		btnMail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button does not send anything itself. It opens the options menu, where the
				// mail and save items live.
				openOptionsMenu();
			}
		});
		// The button stays disabled until case 23 in CallBackHandler receives non-null data.
		btnMail.setEnabled(false);
	}

	@Override
	protected void onResume() {
		// init runs on every resume so that details edited on the Preferences screen appear when
		// the user returns.
		init();
		try {
			Intent serviceIntent = new Intent(getApplicationContext(), CmdExecuter.class);
			bindService(serviceIntent, cmdExecuterConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			Logger.error(getApplicationContext(), tag, "Ups, onResume exception ", e);
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		try {
			unbindService(cmdExecuterConnection);
		} catch (IllegalArgumentException e) {
			Logger.error(getApplicationContext(), tag, "Ups, onPause exception ", e);
		}
		closeConnection();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void init(){
		brand = (TextView)findViewById(R.id.brand);
		model = (TextView)findViewById(R.id.model);
		year = (TextView)findViewById(R.id.year);
		displacement = (TextView)findViewById(R.id.displacement);
		comments = (TextView)findViewById(R.id.comments);

		// Each missing preference key yields an empty string, which the emptiness test below
		// relies on.
		brand.setText(prefs().getString("brand", ""));
		model.setText(prefs().getString("model", ""));
		year.setText(prefs().getString("year", ""));
		displacement.setText(prefs().getString("displacement", ""));
		comments.setText(prefs().getString("comments", ""));


		// The car table is hidden only when brand, model, year and displacement are all empty.
		// Comments are not part of this test. Otherwise the request prompt is hidden instead.
		if(brand.getText().length() == 0 && model.getText().length() == 0 && year.getText().length() == 0 && displacement.getText().length() == 0){
			TableLayout tableLayout = (TableLayout)findViewById(R.id.car_details);
			tableLayout.setVisibility(View.GONE);
		}else{
			TextView request = (TextView)findViewById(R.id.request);
			request.setVisibility(View.GONE);

		}
	}

	private String prepareMessage(){
		StringBuilder sb = new StringBuilder();
		sb.append("Brand: ").append(this.brand.getText()).append("\n")
		.append("Model: ").append(this.model.getText()).append("\n")
		.append("Year: ").append(this.year.getText()).append("\n")
		.append("Displacement: ").append(this.displacement.getText()).append("\n")
		.append("Comments: ").append(this.comments.getText()).append("\n")
		.append("Device: ").append(this.device.getText()).append("\n")
		.append("Adapter: ").append(this.adapter.getText()).append("\n")
		.append("Voltage: ").append(this.volt).append("\n")
		.append("Description: ").append(this.description.getText()).append("\n")
		.append("Protocol: ").append(this.protocol.getText()).append("\n")
		.append("OBDStandard: ").append(this.obdstandard.getText()).append("\n")
		.append("DTCStatus:").append(this.DTCStatus).append("\n");
		String sVin = (String) this.vin.getText();
		// Mask the last five characters of a full VIN
		if(sVin.length() > 16){
			sVin = sVin.substring(0, sVin.length() - 5)+"*****";
		}
		boolean[] pids = OBDCardoctorApplication.pids;
		// Writes one digit per flag on its own unlabeled line, before the VIN line. For example,
		// flags {true, false, true} give "101".
		for (boolean b : pids) {
			if(b){
				sb.append("1");
			}else{
				sb.append("0");
			}
		}
		sb.append("\n")
		.append("VIN: ").append(sVin).append("\n")
		.append("PIDSupport0120: ").append(this.pid0120).append("\n")
		.append("PIDSupport2140: ").append(this.pid2140).append("\n")
		.append("PIDSupport4160: ").append(this.pid4160).append("\n")
		.append("PIDSupport6180: ").append(this.pid6180).append("\n")
		.append("OBD Car Doctor: ").append(OBDCardoctorApplication.getVersion(getApplicationContext()))
		.append("Model: ").append(Build.MODEL).append("; ").append(Build.VERSION.RELEASE).append("\n")
		.append("Log:\n")
		.append(this.log);
		return sb.toString();
	}

	private void configuration(){
		// Settings changed there reach this screen through init on the next onResume.
		Intent in = new Intent(GeneralInfoActivity.this, Preferences.class);
		startActivity(in);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.generalinfo_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items not matched below return false, leaving them to other handlers.
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.menu_configuration:
			configuration();
			handled = true;
			break;
		case R.id.menu_send_general_info_mail:
			createMail(this.prepareMessage(), "", activityName);
			handled = true;
			break;
		case R.id.menu_save_general_info:
			ScheduledSetCmdWrite writer = initWriterCmds(activityName);
			handled = true;
				// Append failures are only printed. The finally block still closes the writer's
				// streams either way.
				try {
					writer.appendCmdLog(this.prepareMessage());
				} catch (IOException e) {
					e.printStackTrace();
				} catch (SetsDontMatchException e) {
					e.printStackTrace();
				} finally {
					try {
						writer.closeStreams("", false);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			
			
			break;
		}

		return handled;
	}

	@Override
	public boolean ScrollRight(){
		finish();
		return true;
	}

	private ServiceConnection cmdExecuterConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			handleLostConnection();
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			// This runs after every bind, so each resume shows the dialog and requests the data
			// again.
			cmdExecuterMessenger = new Messenger(service);
			showIntermediateProgressDialog(R.string.dlg_loading_title,
					R.string.dlg_loading_general_info);
			MessengerIO.sendMsg(GeneralInfoActivity.this, cmdExecuterMessenger,
					callBackMessenger, 12,
					23, 0);
		}
	};

	@Override
	public void initConnection(IOBDCmd connection) { }

	@Override
	public void sendCmd() { }

	@Override
	public void closeConnection() {
		// dismissDialog fails when no dialog 0 is showing, for example when the pause comes after
		// the reply. That error is ignored.
		cmdExecuterMessenger = null;
		try{
			dismissDialog(0);
		}catch(Exception e){

		}
	}

	@Override
	public void handleLostConnection() {
		showToast(R.string.connection_lost);
		closeConnection();
		finish();
	}

	/**
	 * Field initializers run at construction, before onCreate, so this messenger exists before any
	 * bind can use it.
	 */
	Messenger callBackMessenger = new Messenger(new CallBackHandler());
	private class CallBackHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 23:
				// A null reply only shows an error toast. The views keep their earlier text and
				// the send button stays as it was.
				if (msg.obj != null) {
					Bundle data = (Bundle) msg.obj;
					device.setText(data.getString("devname"));
					adapter.setText(data.getString("adapter"));
					description.setText(data.getString("description"));
					// Shows the protocol number and the protocol name joined by " - ".
					protocol.setText(data.getString("protocolN")+" - "+data.getString("protocol"));
					obdstandard.setText(data.getString("obdstandard"));
					vin.setText(data.getString("vin"));
					sprotocolN =  data.getString("protocolN");
					pid0120 = data.getString("pid0120");
					pid2140 = data.getString("pid2140");
					pid4160 = data.getString("pid4160");
					pid6180 = data.getString("pid6180");
					volt = data.getString("volt");
					log = data.getString("log");
					DTCStatus = data.getString("DTCStatus");
					DTCStatus_view.setText(DTCStatus);
					btnMail.setEnabled(true);
				} else {
					showToast(R.string.err_failed_to_get_general_data);
				}
				try {
					// The dialog is closed for both null and non-null replies. Any failure is
					// ignored when no dialog is showing.
					dismissDialog(0);
				} catch (Exception e) {

				}
				break;
			case 16:
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	}

}
