/*
 * Holds one RFCOMM link to a Bluetooth device, using the Serial Port Profile UUID, and posts each
 * state change to mHandler as an empty message whose what is the new state. connect cancels any
 * pending attempt, posts STATE_CONNECTING and starts a ConnectThread. That thread builds a socket
 * for the chosen mode and blocks in connect(). On success, connected wraps the socket's streams in
 * a ConnectedThread holder, posts what 15 with the device name and address, then posts
 * STATE_CONNECTED; a failure posts STATE_LISTEN instead. The worker threads also update mState and
 * the two thread fields, which the synchronized methods guard.
 */
package com.ixlevio.mymoto.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixlevio.mymoto.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

public class BluetoothOBDService  {

	private static final String tag = "BluetoothOBDService";

	public static final int STATE_NONE = 0; // we're doing nothing
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2; // now initiating an outgoing
													// connection
	public static final int STATE_CONNECTED = 3; // now connected to a remote
													// device
	public static final int STATE_FAIL=4;
	/**
	 * Last state passed to setState; write and the stream getters check it.
	 */
	private int mState;
	private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;

	/**
	 * The well-known Serial Port Profile UUID, used by the two record-based socket modes.
	 */
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private final Handler mHandler;
	public static final int CONNECT_NORMAL_OLD = 0;
	public static final int CONNECT_NORMAL = 1;
	public static final int CONNECT_BYPASS = 2;
	public static final int CONNECT_BYPASS_INSECURE = 3;
	
	/**
	 * Stored by connect before it builds the ConnectThread, whose constructor creates the socket
	 * from this value.
	 */
	private int mConnectMode;
	private Context context;
	public BluetoothOBDService(Context context, Handler handler) {
		mState = STATE_NONE;		
		mHandler = handler;
		this.context = context;
	}

	/**
	 * Each state change is also posted, so the handler's owner receives the STATE_ values as
	 * message what codes.
	 */
	private synchronized void setState(int state) {
		mState = state;
		mHandler.sendEmptyMessage(state);		
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Closes any attempt or link without changing mState or posting a message, unlike stop.
	 */
	public synchronized void start() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		
	}

	public synchronized void connect(BluetoothDevice device, int connect_mode) {
		mConnectMode = connect_mode;
		// Cancelling closes the pending attempt's socket; if that attempt was blocked in
		// connect(), it then fails and also posts STATE_LISTEN.
		if (mState == STATE_CONNECTING) {
			if (mConnectThread != null) {
				mConnectThread.cancel();
				mConnectThread = null;
			}
		}
		setState(STATE_CONNECTING);
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		mConnectThread = new ConnectThread(device);
		mConnectThread.setName("btService mConnectThread");
		mConnectThread.start();
	}

	/**
	 * ConnectThread sets mConnectThread to null before calling here, so the cancel below does not
	 * close the socket being handed over.
	 */
	public synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		mConnectedThread = new ConnectedThread(socket);
		// Both streams are present only if the ConnectedThread constructor could open them;
		// otherwise the link is reported as failed.
		if (mConnectedThread.mmInStream != null && mConnectedThread.mmOutStream != null)
		{
			Message msg = mHandler.obtainMessage(15);
			Bundle bundle = new Bundle();
			bundle.putString("device_name", device.getName());
			bundle.putString("device_address", device.getAddress());
			msg.setData(bundle);
			mHandler.sendMessage(msg);
			// The device details are posted before STATE_CONNECTED on the same handler, so they
			// arrive first.
			setState(STATE_CONNECTED);
		}
		else
		{
			Logger.error(context,tag,"connectionFailed 1 ");
			connectionFailed();
		}
	}

	public synchronized void stop(String message) {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		Logger.error(context, tag, "stop() " + message);
		
		// Posts STATE_NONE, so the owner's handler also learns of deliberate stops.
		setState(STATE_NONE);
	}

	/**
	 * The link is read under the lock but written outside it, so a slow write does not hold up
	 * state changes; a write made while not connected is dropped.
	 */
	public void write(byte[] out) {		
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED)
				return;
			r = mConnectedThread;
		}
		r.write(out);
	}

	public InputStream getInStream() {

		InputStream in=null;
			
		if (mState == STATE_CONNECTED && mConnectedThread != null){

			in=mConnectedThread.mmInStream;
		}

		return in;

}
	
	public OutputStream getOutStream() {
		if (mState == STATE_CONNECTED)
			return mConnectedThread.mmOutStream;
		return null;
	}

	/**
	 * STATE_LISTEN also serves as the failure signal, and BluetoothConnector retries when it gets
	 * it.
	 */
	private void connectionFailed() {
		setState(STATE_LISTEN);

		Logger.error(context, tag, "connectionFailed()");

	}

	/**
	 * Posts STATE_LISTEN first, then what 5 with a toast text.
	 */
	private void connectionLost() {
		setState(STATE_LISTEN);
		Message msg = mHandler.obtainMessage(5);
		Bundle bundle = new Bundle();
		bundle.putString("toast", "Device connection was lost");
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		Logger.error(context, tag, "connectionLost()");
	}

	/**
	 * The socket is created in the constructor, on the thread that calls connect; the blocking
	 * connect() happens in run.
	 */
	private class ConnectThread extends Thread {
		private BluetoothSocket mmSocket;
	     private BluetoothDevice mmDevice;
	     private boolean isStoped = false;
	     private long timestamp=0;
		 public ConnectThread(BluetoothDevice device) {
	    	timestamp =  System.currentTimeMillis();
	        mmDevice = device;
	        BluetoothSocket tmp = null;
				try {
					tmp=createBluetoothSocket(mmDevice, mConnectMode);
				} catch (IOException e) {

					e.printStackTrace();
				}
	        mmSocket = tmp;
	 	}
		 /**
		  * CONNECT_NORMAL reflects createInsecureRfcommSocketToServiceRecord with the UUID, and
		  * CONNECT_NORMAL_OLD calls createRfcommSocketToServiceRecord. CONNECT_BYPASS and
		  * CONNECT_BYPASS_INSECURE reflect createRfcommSocket or createInsecureRfcommSocket on
		  * channel 1. Any other mode, a null device or a reflection error returns null.
		  */
		 private BluetoothSocket createBluetoothSocket(BluetoothDevice device, int mode) throws IOException {
				BluetoothSocket bs = null;
				try {
						if (mode == CONNECT_NORMAL)
						{
							Method m = device.getClass().getMethod("createInsecureRfcommSocketToServiceRecord", new Class[] { UUID.class });
							bs=(BluetoothSocket) m.invoke(device, MY_UUID);
						}
						if (mode == CONNECT_NORMAL_OLD)
							bs= device.createRfcommSocketToServiceRecord(MY_UUID);
						if (mode == CONNECT_BYPASS)
						{
							Method m = device.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
							bs=(BluetoothSocket) m.invoke(device, Integer.valueOf(1));
						}
						if (mode == CONNECT_BYPASS_INSECURE)
						{
							Method m = device.getClass().getMethod("createInsecureRfcommSocket", new Class[] { int.class });
							bs=(BluetoothSocket) m.invoke(device, Integer.valueOf(1));
						}
				}
				catch (Exception e)
				{
					Logger.error(context,tag, "" + mode, e);
				}
					return bs;
				}

	    public void run() {
	        setName("ConnectThread");
	        try
	        {
	        	// A missing socket, or a cancel made before this check, goes straight to the
	        	// failure path.
	        	if (mmSocket != null && !isStoped) {
					mmSocket.connect();
				} 
				else
				{
					Logger.error(context,tag,"connectionFailed 2 ");
					connectionFailed();
				}
	        }
	        catch (IOException e)
	        {
	        	// Closing the socket from cancel while connect() blocks also ends up here, so a
	        	// cancelled attempt still posts STATE_LISTEN.
	        	Logger.error(context, tag, "IOException connect", e);
	        	Logger.error(context,tag,"connectionFailed 3 ");
	            connectionFailed();
	            try
	            {
	                if (mmSocket != null && !isStoped)
	                    mmSocket.close();
	            }
	            catch (IOException e2)
	            {
	            	Logger.error(context, tag, "unable to close() socket during connection failure", e2);
	            }
	            synchronized (BluetoothOBDService.this)
	            {
	                mConnectThread = null;
	            }
	            return;
	        }
	        synchronized (BluetoothOBDService.this)
	        {
	            mConnectThread = null;
	        }
	        try
	        {
	        	if (mmSocket != null && mmSocket.getOutputStream() != null) {					
					connected(mmSocket, mmDevice);					
				} 
	        	else if(mmSocket != null)
	        	{
	        		Logger.error(context,tag,"connectionFailed 4 ");
	        		connectionFailed();
	        	}
	        }
	        catch (IOException e)
	        {
	        	 Logger.error(context,tag,"unable to get output stream for BT", e);
	            connectionFailed();
	            Logger.error(context,tag,"connectionFailed 5 ");
	        }
	    }
	     /**
	      * Closes the socket on a helper thread and waits for it to finish, then drops the socket,
	      * so a run that has not yet reached connect() takes the failure path.
	      */
	     public void cancel() {
	    	 isStoped = true;
	         if (mmSocket != null){
	        	 // close on a separate thread and wait for it
	        	 Thread t = new Thread(new Runnable() {
					@Override
					public void run() {							
						try {
							mmSocket.close();
						} catch (IOException e) {
							Logger.error(context, tag, "close() of connect socket failed", e);
						}
					}
				 });
	        	 t.setName("cancel");
	        	 t.start();
	        	 try 
	        	 {
					t.join();
	        	 } 
	        	 catch (InterruptedException e ) 
	        	 {
	        		 Logger.error(context, tag, "close() of connect socket interrupted", e);
	        	 }
	        	 mmSocket = null;
	        	 isStoped=false;
	         }	    	 
	     }
	}
	/**
	 * Not a thread: it only holds the connected socket and its two streams, and the streams stay
	 * null if opening them failed.
	 */
	private class ConnectedThread  {
			private final BluetoothSocket mmSocket;
		    public final InputStream mmInStream;
		    public final OutputStream mmOutStream;
		    
	 	public ConnectedThread(BluetoothSocket socket) {
	        mmSocket = socket;
	        InputStream tmpIn = null;
	        OutputStream tmpOut = null;
	        try
	        {
	        tmpIn = socket.getInputStream();
	        tmpOut = socket.getOutputStream();	    
	        	          	         	      
	        }
	        catch (IOException e)
	        { 	Logger.error(context, tag, "temp sockets not created", e);	          
	        }
	        mmInStream = tmpIn;
	        mmOutStream = tmpOut;
	   	 }
	   	 /**
	   	  * Write errors are logged and not reported to the caller.
	   	  */
	   	 public void write(byte[] buffer) {
	         try
	         {
	        	 mmOutStream.write(buffer);	        
	         }
	         catch (IOException e)
	         { 	Logger.error(context, tag, "Exception during write", e);
	         }
	     }	    
	     /**
	      * Closes input, output and socket in that order; an IOException stops the sequence and is
	      * logged.
	      */
	     public void cancel() {
	    	 try
	         {	    		
	             if (mmInStream != null) mmInStream.close();	                        		
	             if (mmOutStream != null) mmOutStream.close();	        
	             if (mmSocket != null) mmSocket.close();	             
	         }
	         catch (IOException e) 
	         { 
	        	 Logger.error(context, tag, "close() of connect socket failed", e); 
	         }
	     }	     
	}
	
}
