/*
 * Drives repeated Bluetooth connection attempts to one saved adapter and reports the outcome to a
 * handler supplied by the caller. startConnect reads the saved device from preferences and starts
 * a worker thread. Each worker builds a fresh BluetoothOBDService wired to bluetoothControlHandler
 * and asks it to connect, using a mode chosen from the attempt count. The service's state changes
 * come back as messages. A connection creates the shared static Connector and posts what 14 with
 * STATE_CONNECTED. STATE_LISTEN starts another worker until 15 attempts have run, then posts
 * STATE_FAIL.
 */
package com.ixlevio.mymoto.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.util.Logger;

public class BluetoothConnector implements IConnectable {
	

	private static final String tag = "BluetoothConnectable";

	private BluetoothOBDService mOBDService = null;
	/**
	 * Static, so the connection built in bluetoothControlHandler can be reached from other
	 * classes; it is replaced on each STATE_CONNECTED, and getConnector returns null rather than
	 * this.
	 */
	public static Connector mConnector = null;
	private Context context;
	/**
	 * Mode of the latest attempt, one of the BluetoothOBDService CONNECT_ constants; it stays -1
	 * until a worker has run.
	 */
	private int bt_mode = -1;
	private String address;
	private Handler excecuterHandler;
	private String macaddress;
	private String name;
	boolean isConnected = false;
	boolean isLast = false;
	private BluetoothAdapter mBluetoothAdapter;
	static int MESSAGE_INIT = 0;
	
	
	public BluetoothConnector(Context _context , Handler handler){
		this.context = _context;
		excecuterHandler = handler;
	}
	
	@Override
	public void stop() {

		// With these cleared, a worker that starts later returns at once, and the control handler
		// stops forwarding to the caller.
		context = null;
		excecuterHandler = null;
		finalizeBtConnection();

	}

	@Override
	public void connect(Object host, int port) {

	}

	@Override
	public String getDescription() {

		return null;
	}

	@Override
	public void startConnect() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter!= null && mBluetoothAdapter.isEnabled()) {
			Logger.info(context, tag, "mBluetoothAdapter enable");			
			this.setupBTConnection(mBluetoothAdapter);
		}
	}
	
	@Override
	public Connector getConnector() {
	
		return null;
	}

	@Override
	public int getId() {
	
		return 100;
	}

	private void setupBTConnection(BluetoothAdapter mAdapter) {
		// Set first so that finalizeBtConnection takes its teardown branch and clears any earlier
		// worker and service before the new attempt.
		isConnected = true;
		finalizeBtConnection();
		Logger.info(context.getApplicationContext(), tag,
				"Thread id " + android.os.Process.getThreadPriority(android.os.Process.myTid()));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		address = prefs.getString("btdevice", "");
		OBDCardoctorApplication.BT_ADDRESS = address;

		// stored value is "name\nmac", later lines may hold a newer mac
		if (address.length() > 0) {
			// With lines Car, m1, m2, where m2 is longer than five characters, name becomes Car
			// and macaddress ends as m2; a one-line value leaves both fields as they were.
			String res[] = address.split("\n");
			if (res != null && res.length > 1) {
				name = res[0];
				macaddress = res[1];
				for (int i = 2; i < res.length; i++) {
					if (res[i] != null && res[i].length() > 5)
						macaddress = res[i];					
				}
				Logger.info(context.getApplicationContext(), tag, "macaddress " + macaddress);
				// Upper-cased because getRemoteDevice rejects addresses written in lowercase hex.
				macaddress = macaddress.toUpperCase();

			}
		}
		btconnectthread = new myThread();
		btconnectthread.setName("btconnectthread");
		btconnectthread.start();
	}

	private void finalizeBtConnection() {
		// When no connection is marked, nothing is torn down here; isLast defers the teardown to
		// the next control-handler message instead.
		if (isConnected) {
			isConnected = false;
			if (btconnectthread != null) {
				try {
					btconnectthread.interrupt();
					// Waits at most one second for the interrupted worker.
					btconnectthread.join(1000);
				} catch (Exception e) {
					Logger.error(context, tag, "finalizeBtConnection ", e);
				}
				btconnectthread = null;
			}
			if (mOBDService != null) {
				mOBDService.stop("stopConnection()");
				mOBDService = null;
			}
		} else
			isLast = true;
	}

	myThread btconnectthread;
	/**
	 * Counts workers that got past their null checks; the code here only increments it, so the
	 * limits below span every attempt this object makes.
	 */
	volatile int attempts;
	/**
	 * Built without a Looper, so it runs on the thread that constructed this connector; state
	 * changes posted from worker threads are handled one at a time there.
	 */
	private final Handler bluetoothControlHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.e("bluetoothControlHandler",""+attempts);
			// A teardown requested while nothing was marked connected is carried out on the first
			// message after it, by marking the link connected so that finalizeBtConnection's
			// teardown branch runs.
			if (isLast) {
				isLast = false;
				isConnected = true;
				finalizeBtConnection();
			} else {
				isLast = false;
				if (excecuterHandler != null)
					switch (msg.what) {
					case CmdExecuter.MESSAGE_DEVICE_NAME:
						// Message.obtain(msg) makes a copy, because the original is recycled once
						// this handler returns.
						excecuterHandler.sendMessage(Message.obtain(msg));
						break;
					case BluetoothOBDService.STATE_CONNECTED:
						isConnected = true;
						mConnector = new Connector(mOBDService, context);
						excecuterHandler.obtainMessage(14, BluetoothOBDService.STATE_CONNECTED, 0)
								.sendToTarget();
						break;
					case BluetoothOBDService.STATE_LISTEN:
						// STATE_LISTEN comes from a failed attempt. For example, with attempts at
						// 14 another worker runs, and at 15 the caller gets what 14 with arg1
						// STATE_FAIL.
						if (attempts < 15) {
							btconnectthread = new myThread();
							btconnectthread.setName("btconnectthread");
							btconnectthread.start();

						} else {
							if (excecuterHandler != null)
								excecuterHandler.obtainMessage(14,
										BluetoothOBDService.STATE_FAIL, 0).sendToTarget();
						}
						break;
				}
			}

		}
	};

	class myThread extends Thread {
		public void run() {
			// stop() may clear these while this attempt runs, so it keeps its own; an attempt
			// begun after stop() does nothing.
			final Context context = BluetoothConnector.this.context;
			final Handler excecuterHandler = BluetoothConnector.this.excecuterHandler;
			if (context == null || excecuterHandler == null)
				return;
			attempts++;
			BluetoothDevice device = null;
			try {
				// Discovery is cancelled first because a running scan slows Bluetooth connections.
				if (mBluetoothAdapter.isDiscovering()) {
					mBluetoothAdapter.cancelDiscovery();
				}
				// A missing or malformed mac makes this throw and leaves device null; the service
				// then cannot build a socket and posts STATE_LISTEN, which leads to the next
				// attempt.
				device = mBluetoothAdapter.getRemoteDevice(macaddress);
			} catch (Exception e) {
				Logger.error(context.getApplicationContext(), tag, "Error init device " + macaddress, e);
			}

			// Only one service at a time holds the control handler; stopping the previous one also
			// posts STATE_NONE.
			if (mOBDService != null) {
				mOBDService.stop("mOBDService != null");
				mOBDService = null;
			}
			mOBDService = new BluetoothOBDService(context, bluetoothControlHandler);
			// Attempts 1 to 6 use the normal mode (the old form below Ice Cream Sandwich),
			// attempts 7 and 8 use CONNECT_BYPASS, and attempt 9 onward uses
			// CONNECT_BYPASS_INSECURE.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				bt_mode = (attempts <= 6) ? BluetoothOBDService.CONNECT_NORMAL
						: (attempts > 8) ? BluetoothOBDService.CONNECT_BYPASS_INSECURE
								: BluetoothOBDService.CONNECT_BYPASS;
			else
				bt_mode = (attempts <= 6) ? BluetoothOBDService.CONNECT_NORMAL_OLD
						: (attempts > 8) ? BluetoothOBDService.CONNECT_BYPASS_INSECURE
								: BluetoothOBDService.CONNECT_BYPASS;

			// A numeric "bt_mode" preference of 0 or more overrides the computed mode; a
			// non-numeric value makes parseInt throw on this worker.
			int preferredMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
					.getString("bt_mode", "-1"));
			if (preferredMode > -1)
				bt_mode = preferredMode;
			// what 13 carries a status text, such as "attempt 7 mode 2" when no preference
			// overrides the mode.
			Message msg = excecuterHandler.obtainMessage(13);
			msg.getData().putString("status", "attempt " + attempts + " mode " + bt_mode);
			msg.sendToTarget();
			try {
				// From the fourth attempt on, each waits two seconds first; an interrupt from
				// finalizeBtConnection during the wait skips the connect.
				if (attempts > 3)
					sleep(2000);
				mOBDService.connect(device, bt_mode);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}
}
