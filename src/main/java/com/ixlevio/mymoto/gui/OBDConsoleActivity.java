/*
 * Gives the user a simple console for sending typed command text to the CmdScheduler service and
 * showing what comes back. The activity binds to that service in onResume and unbinds in onPause.
 * On connection it wraps the binder in a Messenger and sends message code 20 with its own callback
 * Messenger, and on disconnection it sends code 21. Each button press logs the outgoing text,
 * wraps it in a Base command and sends it as message code 9. Replies with what 1 are appended to
 * the screen, and both directions are also kept in a StringBuffer that the options menu can mail
 * or append to a log file.
 */
package com.ixlevio.mymoto.gui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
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
import android.widget.EditText;
import android.widget.TextView;

import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.command.Base;
import com.ixlevio.mymoto.exeption.SetsDontMatchException;
import com.ixlevio.mymoto.io.MessengerIO;
import com.ixlevio.mymoto.io.ScheduledSetCmdWrite;
import com.ixlevio.mymoto.service.CmdScheduler;
import com.ixlevio.mymoto.util.Logger;

import java.io.IOException;

public class OBDConsoleActivity extends MyActivity{
	TextView tv;
	EditText et;
	Button bt;
	/**
	 * Holds the same transcript lines as tv; the menu actions read from here rather than from the
	 * view.
	 */
	StringBuffer strBuffer;

	 /**
	  * Stays null until onServiceConnected runs after a bind.
	  */
	 Messenger cmdSchedulerMessenger=null;
	 ServiceConnection cmdSchedulerConnection = new ServiceConnection() {	
			@Override
			public void onServiceDisconnected(ComponentName name) {
				MessengerIO.sendMsg(OBDConsoleActivity.this, cmdSchedulerMessenger,callBackMessenger, 21);				
				Logger.info(OBDConsoleActivity.this.getApplicationContext(), "111", "onServiceDisconnected");
			}			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				cmdSchedulerMessenger= new Messenger(service);
				Logger.info(OBDConsoleActivity.this.getApplicationContext(), "111", "onServiceConnected");
				MessengerIO.sendMsg(OBDConsoleActivity.this, cmdSchedulerMessenger,callBackMessenger, 20);
			}			
		};
		/**
		 * Passed as the reply-to Messenger on every send, so replies are delivered to
		 * CallBackHandler, which is created with this activity.
		 */
		Messenger callBackMessenger = new Messenger(new CallBackHandler());
		
	private String activityName;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.console);
	    // With no extras the name defaults to "Consol"; it is passed to the mail and log-writer
	    // helpers used by the menu.
	    if (getIntent().getExtras()!=null)
	    	activityName=getIntent().getExtras().getString("activityName");
	    else
	    	activityName="Consol";
	    strBuffer= new StringBuffer();
	    et=(EditText) findViewById(R.id.sendCommand);
	    bt=(Button) findViewById(R.id.btSendCommand);
	    tv=(TextView) findViewById(R.id.chattext);
	    bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each line is prefixed with the current time in milliseconds, and the same text
				// goes to strBuffer so a saved or mailed transcript matches the screen.
				tv.setText(tv.getText()+"\n"
						+""+System.currentTimeMillis()+
						"  out->  "+et.getText());
				strBuffer.append("\n"
						+""+System.currentTimeMillis()+
						"  out->  "+et.getText());
				Base cmd = new Base(et.getText().toString());
				// The command goes under key "1", an int array under key "2" and the int 1 under
				// key "what".
				Bundle b = new Bundle();
				b.putIntArray("2", new int[]{13,16});
				b.putSerializable("1", cmd);
				b.putInt("what", 1);
				MessengerIO.sendMsg(OBDConsoleActivity.this, cmdSchedulerMessenger,callBackMessenger, 9,b);	
				// Cleared only after sending, because et's text is read for both the log line and
				// the command.
				et.setText("");
			}
		});
	}
	
	 @Override
		protected void onPause() {

			// Pairs with the bind in onResume, so the connection exists only while the activity is
			// in the foreground.
			unbindService(cmdSchedulerConnection);
			
			super.onPause();
		}

	 @Override
		protected void onResume() {
			try{
				Intent service = new Intent(getApplicationContext(),
						CmdScheduler.class);					

				// BIND_AUTO_CREATE starts the service if it is not running; an exception here is
				// logged and the activity carries on with no connection.
				bindService(service, cmdSchedulerConnection, BIND_AUTO_CREATE);	
	          } catch (Exception e) {            
	              // Impossible to communicate with the service
		    	  Logger.error(getApplicationContext(), "111", "Ups, onResume exception",e);
	            
	          }
			
			super.onResume();
		}
		private class CallBackHandler extends Handler{
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// A reply with what 1 carries a Base in obj whose result is appended as an "in"
				// line; all other codes are ignored.
				case 1:
					tv.setText(tv.getText()+"\n"
							+""+System.currentTimeMillis()+
							" in->  "+((Base)msg.obj).getResult());					
					strBuffer.append("\n"
							+""+System.currentTimeMillis()+
							" in->  "+((Base)msg.obj).getResult());
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	 private String prepareMessage() {
			return strBuffer.toString();
		}
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_send_console_mail:
				createMail(prepareMessage(),"", activityName);
				 break;
			// After saving, control falls through into default, which only breaks.
			case R.id.menu_save_console:
				ScheduledSetCmdWrite sscw=initWriterCmds(activityName);
				try {
					sscw.appendCmdLog(prepareMessage());
				} catch (IOException e) {
					e.printStackTrace();
				} catch (SetsDontMatchException e) {
					e.printStackTrace();
				} finally {
					try {
						// Runs in finally so the writer's streams are closed whether or not the
						// append threw.
						sscw.closeStreams("",false);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			default:
				break ;
			}
			return true;
		}
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater  inf=getMenuInflater();
			inf.inflate(R.menu.console_menu, menu);
			return true;
		}

}
