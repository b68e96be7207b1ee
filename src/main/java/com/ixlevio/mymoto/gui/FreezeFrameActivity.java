/*
 * Shows the freeze-frame data for the stored frame chosen by the "number" intent extra. onResume
 * binds to CmdExecuter and onPause unbinds it. On connect, if no PID flags have arrived yet, a
 * loading dialog opens and the service is asked for this frame's PIDs, with callBackMessenger as
 * the reply target. CallBackHandler stores the returned flags, shows the error text and builds a
 * FreezeFrameListAdapter over them. On later reconnects the existing adapter only refreshes its
 * scheduled commands. finalizeConnection drops the service messenger and closes the loading dialog
 * whenever the connection ends.
 */
package com.ixlevio.mymoto.gui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.exeption.SdCardNotAccessibleExeption;
import com.ixlevio.mymoto.io.MessengerIO;
import com.ixlevio.mymoto.service.CmdExecuter;
import com.ixlevio.mymoto.util.FreezeFrameListAdapter;
import com.ixlevio.mymoto.util.Logger;

public class FreezeFrameActivity extends MyActivity {

	/**
	 * Index of the frame to show. It is 0 when the intent has no extras or no "number" key, and it
	 * is sent with the PID request and handed to the adapter.
	 */
	private int number = 0;
	private ListView lstFreezeData;
	private FreezeFrameListAdapter fdl;
	private TextView txtFreezedataError;
	/**
	 * Stays null until the service answers. onServiceConnected uses that null to choose between
	 * asking for PIDs and just refreshing the adapter.
	 */
	private boolean[] pids = null;
	private Bundle reportFreeze;

	private Messenger cmdExecuterMessenger = null;
	/**
	 * A Handler built without a Looper binds to the thread that constructs the activity, so
	 * replies run on that thread and can touch views directly.
	 */
	private Messenger callBackMessenger = new Messenger(new CallBackHandler());
	private static String tag = "FreezeFrameActivity";

	private ServiceConnection cmdExecuterConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			finalizeConnection();
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			cmdExecuterMessenger = new Messenger(service);
			// Only the first connection asks for data. After a pause and resume the flags already
			// exist, so a second request and dialog are avoided.
			if (pids == null) {
				showIntermediateProgressDialog(
						R.string.dlg_loading_title,
						R.string.dlg_loading_update_pids);
				// Ask the service for the PIDs available for this freeze frame
				MessengerIO.sendMsg(FreezeFrameActivity.this,
						cmdExecuterMessenger, callBackMessenger,
						CmdExecuter.GetPidsForFrizeFrame,
						0, number);
			} else {
				if(fdl != null){
					try {
						// A failure here is only printed, and notifyDataSetChanged still redraws
						// the list with whatever the adapter holds.
						fdl.updateScheduledCommands();
					} catch (SdCardNotAccessibleExeption e) {
						e.printStackTrace();
					}
					fdl.notifyDataSetChanged();
				}
				
			}
		}
	};

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.freezedata);
        // getExtras() is null when the intent carries no extras, so the check avoids a
        // NullPointerException and keeps number at 0.
        if(getIntent().getExtras() != null){
        	number = getIntent().getExtras().getInt("number", 0);
        }
        txtFreezedataError = (TextView)findViewById(R.id.freezedata_error);
        lstFreezeData = (ListView)findViewById(R.id.freezedata_list);
        lstFreezeData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
            }
        });
    }

	@Override
	protected void onPause() {
		try {
			// unbindService throws when the connection is not bound, for example if binding
			// failed. The exception is logged so the pause still completes.
			unbindService(cmdExecuterConnection);
		} catch (Exception e) {
			Logger.error(getApplicationContext(), tag, "Ups, onPause exeption", e);
		}

		// Android does not call onServiceDisconnected after a normal unbindService, so the
		// messenger and dialog are cleared here directly.
		finalizeConnection();
		super.onPause();
	}

	@Override
	protected void onResume() {
		Intent serviceIntent = new Intent(getApplicationContext(), CmdExecuter.class);
		// Rebinding on every resume fires onServiceConnected again, and that drives the
		// request-or-refresh choice above. BIND_AUTO_CREATE starts the service if it is not
		// running.
		bindService(serviceIntent, cmdExecuterConnection, Context.BIND_AUTO_CREATE);
		super.onResume();
	}

	private void finalizeConnection() {
		cmdExecuterMessenger = null;
		// the loading dialog is not there when the screen pauses before the service answered
		try {
			dismissDialog(0);
		} catch (IllegalArgumentException e) {
			Logger.error(getApplicationContext(), tag, "no dialog 0", e);
		}
	}

	private class CallBackHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CmdExecuter.GetPidsForFrizeFrame:
				// The reply object must be a Bundle holding a boolean array under "pids" and a
				// string under "txtFreezedataError".
				reportFreeze = (Bundle)msg.obj;
				pids = reportFreeze.getBooleanArray("pids"); 
				txtFreezedataError.setText(reportFreeze.getString("txtFreezedataError"));
				// A new adapter replaces any earlier one, and the reconnect path in
				// onServiceConnected reuses it.
				fdl = new FreezeFrameListAdapter(FreezeFrameActivity.this, pids, number);
				lstFreezeData.setAdapter(fdl);
				dismissDialog(0);
				break;
			}
			super.handleMessage(msg);
		}
	}

    /**
     * Closes this screen and returns true.
     */
    public boolean ScrollRight(){

    	finish();

    	return true;
    }
}
