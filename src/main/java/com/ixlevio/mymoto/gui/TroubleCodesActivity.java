/*
 * Shows a vehicle's stored and pending diagnostic trouble codes in an expandable list and fetches
 * freeze-frame values for them, talking to the CmdScheduler service through Messengers. onResume
 * binds the service; onServiceConnected stores its Messenger and calls getError, whose two replies
 * come back to CallBackHandler and pass through parceErr, the protocol-specific parsers, getCode
 * and getDetails into adapter groups. After the pending-codes reply, if codes were added,
 * getPidsForChild asks for message 10, which builds the command list and starts a chain where each
 * CHILD_VALUE reply adds a child row and sends the next request. The handler, dialogs and
 * lifecycle methods share the flags isClear and isStop and the counters positionChild and
 * codesFound. Clearing goes through a confirmation dialog, doClearCodes and a CLEAR_CODES reply
 * that requests the codes again.
 */
package com.ixlevio.mymoto.gui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.command.Base;
import com.ixlevio.mymoto.command.ClearTroubleCodesAndStoreValues;
import com.ixlevio.mymoto.command.CmdHelper;
import com.ixlevio.mymoto.command.ShowDiagnosticTroubleCodes;
import com.ixlevio.mymoto.command.ShowPendingTroubleCodes;
import com.ixlevio.mymoto.exeption.SetsDontMatchException;
import com.ixlevio.mymoto.gui.prefs.Preferences;
import com.ixlevio.mymoto.io.MessengerIO;
import com.ixlevio.mymoto.io.ScheduledSetCmdWrite;
import com.ixlevio.mymoto.service.CmdScheduler;
import com.ixlevio.mymoto.share.SupportSenderMail;
import com.ixlevio.mymoto.util.CmdListItem;
import com.ixlevio.mymoto.util.CmdMetadataReader;
import com.ixlevio.mymoto.util.Logger;
import com.ixlevio.mymoto.util.TroubleCodesExpandableListAdapter;
import com.ixlevio.mymoto.view.TitleBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TroubleCodesActivity extends MyActivity {

	/**
	 * Reply ids placed under "what" in request bundles, and the case labels the handler uses for
	 * those replies; they must not clash with the other labels 10, 14, 16 and 25. parceErr treats
	 * HANDLE03 like HANDLE03i and HANDLE07 like HANDLE07i.
	 */
	private static final int HANDLE03i = 2;
	private static final int HANDLE07i = 3;
	private static final int HANDLE07 = 1;
	private static final int HANDLE03 = 0;
	private static final int HANDLE_INIT_ADAPTER = 0;
	private static final int HANDLE_UPDATE_ADAPTER = 1;
	private static final int CHILD_VALUE = 4;
	private static final int CLEAR_CODES = 5;

	private static String tag = "TroubleCodesActivity";
	
	/**
	 * Passed to the mail sender and to the log writer; set from the launching intent in onCreate.
	 */
	private String activityName;

	/**
	 * Filled from the Bundle of message 25.
	 */
	TextView indic = null;
	TextView indicValue = null;
	TextView indicT = null;
	TextView indicTValue = null;
	
	/**
	 * Index in cmds of the freeze-frame request in flight; -1 means no chain has started, so a
	 * late reply is dropped instead of shown.
	 */
	int positionChild = -1;
	private boolean isClear =false;
	private boolean isStop =false;
	
	/**
	 * Raised by adapterAddParent for every code added to the list.
	 */
	int codesFound=0;

	/**
	 * Commands whose freeze-frame values are requested; rebuilt on each message 10.
	 */
	private ArrayList<Base> cmds = null;
	Bundle data = null;

	Character protocolN = null;
	boolean isHavePids=false;

	ExpandableListView lstTroubleCodes = null;
	TroubleCodesExpandableListAdapter tc = null;
	
	Button btnClear = null;

	/**
	 * Null until onServiceConnected runs, so every request must come after the binding completes.
	 */
	Messenger cmdSchedulerMessenger = null;
	
	/**
	 * Both callbacks pass callBackMessenger so replies reach CallBackHandler. The service
	 * Messenger must be assigned before message 20 and getError use it.
	 */
	ServiceConnection cmdSchedulerConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			MessengerIO.sendMsg(TroubleCodesActivity.this,
					cmdSchedulerMessenger, callBackMessenger,
					21);

			Logger.info(getApplicationContext(), tag, "onServiceDisconnected");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			cmdSchedulerMessenger = new Messenger(service);

			Logger.info(getApplicationContext(), tag, "onServiceConnected");

			MessengerIO.sendMsg(TroubleCodesActivity.this,
					cmdSchedulerMessenger, callBackMessenger,
					20);

			getError();
		}
	};

	/**
	 * Handler() binds to the Looper of the thread that creates the activity, so replies run on
	 * that thread and may touch views.
	 */
	Messenger callBackMessenger = new Messenger(new CallBackHandler());

	private class CallBackHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Stored-codes reply; protocolN picks the parser used for its "data" strings.
			case HANDLE03i: {
				data = msg.getData();
				protocolN = data.getChar("protocolN");
				
				parceErr(protocolN, HANDLE03i, data);
				
				break;
			}
			case HANDLE07i: {
				data = msg.getData();
				protocolN = data.getChar("protocolN");
				
				// For this id parceErr also dismisses the loading dialog after parsing.
				parceErr(protocolN, HANDLE07i, data);
				
				// codesFound counts the codes added by both replies. Freeze-frame values are
				// fetched once, only if some code was found and no clear is under way, and
				// codesFound is reset afterwards.
				if(codesFound>0 && !isHavePids && !isClear)
				{
					isHavePids=true;
					getPidsForChild();
					codesFound=0;
				}
				
				break;
			}
			case 14: {
				showToast(msg);
				break;
			}
			case 25: {
				// Keys "2" and "1" fill the first label/value pair and "4" and "3" the second.
				indic.setText(((Bundle) msg.obj).getString("2")); 
				indicValue.setText(((Bundle) msg.obj).getString("1"));
				indicT.setText(((Bundle) msg.obj).getString("4")); 
				indicTValue.setText(((Bundle) msg.obj).getString("3"));
				
				break;
			}
			case CHILD_VALUE: {
				
				if(!isClear){
					data = msg.getData();
					
					// Example: message 10 sends cmds[0] with positionChild 0; its reply adds a
					// child, positionChild becomes 1 and cmds[1] is sent, until the list ends or
					// isStop is set.
					if(positionChild>=0)
					{
						adapterAddChildren(data.getString("cmdDesc"), 0);
						adapterSetValueChildren(data.get("result").toString(), 0);
						Log.e("111", data.getString("cmdDesc"));
					}
					
					positionChild++;
					
					// isStop, set by onPause, ends the chain, so no requests go to an unbound
					// service.
					if(cmds.size()>positionChild && !isStop)
					{
						Base cmd = cmds.get(positionChild);
						
						// request the freeze frame variant of the PID
						cmd.setCmd("02" + cmd.getCmd().substring(2, 4)+"00");
						
						Bundle b = new Bundle();
						b.putIntArray("2", new int[] {16, 3});
						b.putSerializable("1", cmd);
						b.putInt("what", CHILD_VALUE);
						
						MessengerIO.sendMsg(TroubleCodesActivity.this,
								cmdSchedulerMessenger, callBackMessenger,
								9, b);
					}
				}
				break;
			}
			case CLEAR_CODES: {
				// Requests the codes again after the clear command answers, so the list shows what
				// remains.
				tc.notifyDataSetChanged();
				getError();
				break;
			}
			case 16: {
					finish();
				break;
			}
			case 10: {
				
				// Reached after getPidsForChild; starts the freeze-frame chain at index 0 and
				// lowers isStop set by an earlier onPause.
				cmds =getCmdList();
				
				if(cmds!=null)
				{
					positionChild=0;
					isStop = false;
					
					if(cmds.size()>positionChild && !isClear)
					{
						Base cmd = cmds.get(positionChild);
						
						// request the freeze frame variant of the PID
						cmd.setCmd("02" + cmd.getCmd().substring(2, 4)+"00");
						
						Bundle b = new Bundle();
						b.putIntArray("2", new int[] {13, 16});
						b.putSerializable("1", cmd);
						b.putInt("what", CHILD_VALUE);
						
						MessengerIO.sendMsg(TroubleCodesActivity.this,
								cmdSchedulerMessenger, callBackMessenger,
								9, b);
					}
				}

				break;
			}
			}

			// Passes every message on to Handler's default handling after the switch.
			super.handleMessage(msg);
		}
	};

	/**
	 * Sends the stored-codes and pending-codes requests one after the other; their replies are
	 * handled as HANDLE03i and HANDLE07i. Uses cmdSchedulerMessenger, so it is only called once
	 * the service is connected.
	 */
	private void getError() {
		
		Bundle storedCodesRequest = new Bundle();
		storedCodesRequest.putIntArray("2", new int[] { 16, 15, 14 });
		storedCodesRequest.putSerializable("1", new ShowDiagnosticTroubleCodes());
		storedCodesRequest.putInt("what", HANDLE03i);
		
		Bundle pendingCodesRequest = new Bundle();
		pendingCodesRequest.putInt("what", HANDLE07i);
		pendingCodesRequest.putIntArray("2", new int[] { 16, 15, 14 });
		pendingCodesRequest.putSerializable("1", new ShowPendingTroubleCodes());
		
		MessengerIO.sendMsg(this, cmdSchedulerMessenger, callBackMessenger,
				9, storedCodesRequest);
		
		MessengerIO.sendMsg(this, cmdSchedulerMessenger, callBackMessenger,
				9, pendingCodesRequest);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1: {
			
			// Any exception, such as when dialog 0 is not showing, is swallowed.
			try{dismissDialog(0);}catch(Exception e){};
			
			break;
		}
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If extras exist without the "activityName" key, Bundle.getString returns null and
		// activityName stays null.
		if (getIntent().getExtras() != null) {
			activityName = getIntent().getExtras().getString("activityName");
		}
		else{
			activityName = "TroubleCodes";
		}
		
		setContentView(R.layout.troublecodes);
		((TitleBar) findViewById(R.id.title_bar))
				.setTypeActivity(R.layout.troublecodes);

		indic = (TextView) findViewById(R.id.indic);
		indicValue = (TextView) findViewById(R.id.indic_value);
		indicT = (TextView) findViewById(R.id.indicT);
		indicTValue = (TextView) findViewById(R.id.indicT_value);
		
		lstTroubleCodes = (ExpandableListView) findViewById(R.id.troublecodes_list);
		
		btnClear = (Button) findViewById(R.id.btn_cleartroublecodes);
		
		btnClear
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// isClear is raised before the dialog is answered, and lowered again by No. While
				// it is up CHILD_VALUE replies are ignored and no freeze-frame list is requested.
				isClear = true;
				// Opens the confirmation dialog; the clear itself only happens in doClearCodes.
				clearCodes();
			}
		});
		
		tc = new TroubleCodesExpandableListAdapter();
		lstTroubleCodes.setAdapter(tc);
		
		showIntermediateProgressDialog(R.string.dlg_loading_title,
				R.string.dlg_loading_trouble_codes);
		
	}
	
	@Override
	protected void onResume() {
		
		try{
			
			Intent service = new Intent(getApplicationContext(),
					CmdScheduler.class);
			// BIND_AUTO_CREATE starts the service if needed; the codes are requested from
			// onServiceConnected, not here.
			bindService(service, cmdSchedulerConnection,
					Context.BIND_AUTO_CREATE);
			
			// Emptied on every resume so that the re-request after rebinding does not add the same
			// codes twice. Their freeze-frame values are fetched again by a new chain; a reply to the
			// chain onPause stopped is not shown.
			tc.clearList();
			isHavePids = false;
			positionChild = -1;
			
		}catch (Exception e) {
			// Errors are only logged, and super.onResume still runs.
			Logger.error(getApplicationContext(), tag, "Ups, onResume exception", e);
		}
		
		super.onResume();
	}
	
	@Override
	protected void onPause() 
	{
		isStop = true;
		// unbindService does not call onServiceDisconnected, so message 21 is not sent on pause.
		unbindService(cmdSchedulerConnection);
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	/**
	 * Yes clears at once, No lowers isClear, and the neutral button mails the codes and then
	 * clears, first offering the car-details dialog when those details are not filled. The dialog
	 * is not shown when OBDCardoctorApplication.isUncaughtException is set.
	 */
	void clearCodes() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.clear_note).setCancelable(false)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								doClearCodes();
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								isClear = false;
								dialog.cancel();
							}
						})
				.setNeutralButton(R.string.trouble_codes_send_and_clear,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								if (!Preferences.isCarDetailsFilled(TroubleCodesActivity.this)) {
									showCarParamsDialog(true);
								}

								else {
									sendTroubleCodesMail(true);
								}

								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		if (!OBDCardoctorApplication.isUncaughtException) {
			alert.show();
		}
	}

	private void doClearCodes() {
		
		// Empties the list before the clear command is sent, so old codes are not shown during the
		// clear.
		tc.clearList();
		tc.notifyDataSetChanged();
		
		MessengerIO.sendMsg(
				TroubleCodesActivity.this,
				cmdSchedulerMessenger,
				callBackMessenger,
				6,
				22, 0);
		
		Bundle b = new Bundle();
		b.putInt("what", CLEAR_CODES);
		b.putIntArray("2", new int[] { 13, 16 });
		// The reply comes back as CLEAR_CODES, which refreshes the list and calls getError.
		b.putSerializable("1", new ClearTroubleCodesAndStoreValues());
		MessengerIO.sendMsg(TroubleCodesActivity.this, cmdSchedulerMessenger,
				callBackMessenger, 9, b);
		
	}

	@Override
	public boolean ScrollRight() {
		finish();
		return true;
	}

	/**
	 * Fill params opens Preferences without sending. Continue, or cancelling with back, sends the
	 * mail and clears when doClearCodes is true.
	 */
	private void showCarParamsDialog(final boolean doClearCodes) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.dlg_header_send_debug_no_car_params);
		alert.setMessage(R.string.dlg_body_send_debug_no_car_params);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setPositiveButton(R.string.fill_params,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent in = new Intent(
								TroubleCodesActivity.this, Preferences.class);
						startActivity(in);
					}
				});
		alert.setNegativeButton(R.string.continue_btn,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendTroubleCodesMail(doClearCodes);
					}
				});
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				sendTroubleCodesMail(doClearCodes);
			}
		});

		alert.show();
	}

	/**
	 * The body is the car info, a newline and the code list; the recipient is the "defEmail"
	 * preference, or "" if unset. The text is built before doClearCodes empties the list, so this
	 * order keeps the codes in the mail.
	 */
	private void sendTroubleCodesMail(boolean doClear) {
		SupportSenderMail.sendEmail(
				TroubleCodesActivity.this,
				OBDCardoctorApplication.getCarInfoString(TroubleCodesActivity.this)
						+ "\n"
								+ getTroubleCodesString(), "text/plain",
				getString(R.string.chooser_title), new String[] { PreferenceManager
						.getDefaultSharedPreferences(
								getApplicationContext()).getString(
								"defEmail", "") }, activityName, null);
		if (doClear) {
			doClearCodes();
		}
	}

	/**
	 * One line per group; children are printed only for group 0, where the handler adds
	 * freeze-frame rows. Returns "" when tc is null or has no groups.
	 */
	private String getTroubleCodesString()
	{
		String result="";
		
		if (tc != null) {

			for (int i = 0; i < tc.getGroupCount(); i++) {

				result += tc.getGroup(i) + "\n";
				
				if(i==0)
				{
					for (int j = 0; j < tc.getChildrenCount(i); j++) {
			
						result += tc.getChild(i, j) + "\n";
					}
				}
			}
			
			return result;
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.clear_trouble_codes: {
			clearCodes();
			break;
		}
		case R.id.send_trouble_codes_mail: {
			if (!Preferences.isCarDetailsFilled(this)) {
				showCarParamsDialog(false);
			}

			else {
				sendTroubleCodesMail(false);
			}
			break;
		}
		case R.id.menu_save_trouble_codes:
		{
			// Writes the same text the mail uses; IOException and SetsDontMatchException print a
			// stack trace, and other exceptions are ignored.
			ScheduledSetCmdWrite writer = initWriterCmds(activityName);
			
			try {
				writer.appendCmdLog(getTroubleCodesString());
				writer.closeStreams("",false);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SetsDontMatchException e) {
				e.printStackTrace();
			} catch (Exception e){}
			
			break;
		}
		}

		// Returns true for every item, handled or not.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.trouble_codes_menu, menu);

		return true;
	}
	
	/**
	 * Reads one PID entry per line from an asset and keeps the commands flagged in
	 * OBDCardoctorApplication.pids_freez.
	 */
	private ArrayList<Base> getCmdList(){
		
		ArrayList<Base> list = new ArrayList<Base>();
		
		int position=0;
		
		try {
			
			String filename="pids01.en.txt";

			// "pids01.en.txt" is used only when the "localize" preference is true; otherwise the
			// file name comes from R.string.pids_file.
			if (!PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext())
					.getBoolean("localize", false)) {
				filename = getApplicationContext().getString(R.string.pids_file);
			}

			InputStream is = getApplicationContext().getAssets().open(filename);
			BufferedReader r = new BufferedReader(new InputStreamReader(is));

			String str = "";

			while ((str = r.readLine()) != null) {

				CmdListItem item = CmdMetadataReader
						.getCmdListItemFromEntry(str,
								0);

				if (item != null) {

					Base cmd = CmdHelper.getCmdObj(item);

					if (cmd != null) {
						
						if (OBDCardoctorApplication.pids_freez[position]) {
							list.add(cmd);
						}
					}
					
					// Counts every parsed entry, including those CmdHelper can't turn into a
					// command, so pids_freez is indexed by entry order in the file.
					position++;
				}
			}

			r.close();
			is.close();
		} catch (IOException e) {
  	}

		return list;
	}
	
	/**
	 * protocolN arrives as a char code: 49 to 53 are '1' to '5', and 54 to 67 run from '6' to 'C'.
	 * Any other value decodes nothing, but the pending branch still dismisses the dialog.
	 */
	private void parceErr(int protocolN, int what, Bundle data)
	{
		// protocolN is the ELM protocol digit: '1'..'5' standard, '6' and above CAN
		switch(what)
		{
		case HANDLE03i:
		case HANDLE03:
		{
			if (protocolN > 48 && protocolN < 54) {
				parseStandardErr(false, data.getStringArray("data"));
			} else if (protocolN > 53 && protocolN < 68) {
				parseCANErr(false, data.getStringArray("data"));
			}
			
			break;
		}
		case HANDLE07i:
		case HANDLE07:
		{
			if (protocolN > 48 && protocolN < 54) {
				parseStandardErr(true, data.getStringArray("data"));
			} else if (protocolN > 53 && protocolN < 68) {
				parseCANErr(true, data.getStringArray("data"));
			}
			
			try{dismissDialog(0);}catch(Exception e){Logger.error(getApplicationContext(), tag,"dialog is missing",e);};
			
			break;
		}
		}
		
	}
	
	/**
	 * Each CR-separated line of 14 or 16 characters holds up to three codes after a two-character
	 * prefix. Example: "43013302000000" gives "0133" -> P0133 and "0200" -> P0200, while "0000"
	 * yields "" from getCode and is skipped. The last two characters of a 16-character line are
	 * ignored.
	 */
	private void parseStandardErr(boolean isPending, String[] data) {
		
		for(String sCodes:data)
		{
			if(sCodes!=null && sCodes.length()>0)
			{
				String[] sCodeLines =sCodes.split("\r");
					
				for (int i = 0; i < sCodeLines.length; i++) {

					String sData =sCodeLines[i];
					
					if (sData.length() == 14 || sData.length() == 16) {
						
						for (int j = 0; j < 3; j++) {
							String sDCode = sData.substring(j * 4 + 2, (j + 1) * 4 + 2);

							String sCode = getCode(sDCode);

							if (sCode != null && sCode.length() > 0) {
								String details = getDetails(sCode);
								adapterAddParent((isPending ? "Pending: " : "")
										+ sCode + " - " + details);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Text up to a ':' is dropped first. A line starting with "43" or "47", the mode 03 and 07
	 * reply bytes, skips its first four characters. Example: "43010133" has two blocks, and only
	 * "0133" -> P0133 is decoded. Characters past the last full block of four are ignored.
	 */
	private void parseCANErr(boolean isPending, String[] data) {
		
		for(String sCodes:data)
		{
			if(sCodes!=null && sCodes.length()>0)
			{
				String[] sCodeLines =sCodes.split("\r");
					
				for (int i = 0; i < sCodeLines.length; i++) {
						
					String sData =sCodeLines[i];
					
					if(sData.contains(":"))
					{
						int pos = sData.indexOf(':');
						
						if(pos+1<sData.length())
							sData = sData.substring(pos+1);
						else
							sData="";
					}
					
					int offset =0;
					if(sData.startsWith("43") || sData.startsWith("47"))
						offset=1;
				
					int nerr = sData.length() / 4;
					
					for (int j = offset; j < nerr; j++) 
					{
						String sDCode = sData.substring(j * 4, (j + 1) * 4);

						String sCode = getCode(sDCode);

						if (sCode != null && sCode.length() > 0) {
							String details = getDetails(sCode);
							adapterAddParent((isPending ? "Pending: " : "")
									+ sCode + " - " + details);
						}
					}
				}
			}
		}
	}
	
	private void parseDefaultErr(boolean isPending, String[] data) {
		
		for(String sCodes:data)
		{
			if(sCodes!=null && sCodes.length()>0)
			{
				String[] sCodeLines =sCodes.split("\r");
					
				for (int i = 0; i < sCodeLines.length; i++) {
					
					String sData =sCodeLines[i];
					
					if(sData.contains(":"))
					{
						int pos = sData.indexOf(':');
						
						if(pos+1<sData.length())
							sData = sData.substring(pos+1);
						else
							sData="";
					}
					
					if (sData.length() != 2) {
						
						if (sData.length() == 14) {
							sData = sData.substring(2);
						}

						if (sData.length() == 12 && !sData.substring(0, 2).equals("43"))
						{
							for (int j = 0; j < 3; j++) {
								String sDCode = sData.substring(j * 4, (j + 1) * 4);
	
								String sCode = getCode(sDCode);
	
								if (sCode != null && sCode.length() > 0) {
									String details = getDetails(sCode);
									adapterAddParent(sCode + " - " + details);
								}
							}
						}
						else {
							
							int offset = sData.length() % 4;
							
							sData = sData.substring(offset);
							
							int nerr = sData.length() / 4;
							
							for (int j = 1; j < nerr; j++) 
							{
								String sDCode = sData.substring(j * 4, (j + 1) * 4);
	
								String sCode = getCode(sDCode);
	
								if (sCode != null && sCode.length() > 0) {
									
									String details = getDetails(sCode);
									
									adapterAddParent((isPending ? "Pending: " : "")
											+ sCode + " - " + details);
								}
							}
						}
					}
				}	
			}
		}
	}
	
	// Turns a two-byte hex DTC into its letter and four-digit form, e.g. "0133" -> "P0133"
	String getCode(String sDCode) {
		String res = "";

		// A value of zero or less leaves res empty, which the parsers use to skip padding.
		int nCode = Base.parseInt(sDCode, 16);
		
		int char1,char2,char3,char4;
		
		try {
			if (nCode > 0) {
				// The top two bits of the 16-bit value choose the letter. Example: 0x4133 >> 14 is
				// 1, giving "C".
				char1 = (nCode >> 14);
				switch (char1) {
				case 0:
					res += "P";
					break;

				case 1:
					res += "C";
					break;
				case 2:
					res += "B";
					break;
				case 3:
					res += "U";
					break;
				}
				// Bits 12 and 13 form the digit 0 to 3 as '0' + n; for 0x4133 this is 0, and the
				// last three nibbles add "133", giving "C0133".
				char2 = ((nCode >> 12) & 3) + 48;
				res += (char) char2;
				
				char3 = (nCode >> 8) & 15;
				res += Integer.toHexString(char3).toUpperCase();
				char4 = (nCode >> 4) & 15;
				res += Integer.toHexString(char4).toUpperCase();
				res += Integer.toHexString(nCode & 15).toUpperCase();
			}
			
		} catch (Exception e) {
			Logger.error(getApplicationContext(), tag, "Ups,getCode", e);
		}
		return res;
	}

	String getDetails(String sCode) {
		String res = "";
		
		// The first letter picks the asset file, e.g. "P.en.txt".
		String char1 = sCode.substring(0, 1);
		
		String file = char1+".en.txt";
		
		try {
			
			InputStream is = getApplicationContext().getAssets().open(file);
			
			if (is != null) {
				BufferedReader r = new BufferedReader(new InputStreamReader(is));

				String str = "";
				
				while ((str = r.readLine()) != null) {
					if (str.startsWith(sCode)) {
						// Matching lines start with the five-character code and one separator, so
						// the text begins at index 6. With no match, or if the file can't be
						// opened, "" is returned after logging.
						res = str.substring(6);
						break;
					}
				}

				r.close();
				is.close();
			}

		} catch (Exception e) {
			Logger.error(getApplicationContext(), tag, "Ups,getDetails", e);
		}

		return res;
	}
	
	private void getPidsForChild()
	{
		// The reply comes back as message 10, which builds cmds and starts the freeze-frame chain.
		MessengerIO.sendMsg(this, cmdSchedulerMessenger,
				callBackMessenger, 10,
				Integer.valueOf(0));
	}
	
	private void adapterAddParent(String str)
	{
		tc.addParent(str);
		tc.notifyDataSetChanged();
		// The HANDLE07i case reads this count to decide whether to fetch freeze-frame values.
		codesFound++;
	}

	private void adapterAddChildren(String str,int position)
	{
		// The handler passes 0, so freeze-frame rows go under the first group.
		tc.addChildren(str, position);
		tc.notifyDataSetChanged();
	}
	
	private void adapterSetValueChildren(String str,int childPosition)
	{
		tc.setChildValue(str, childPosition);
		tc.notifyDataSetChanged();
	}
}
