/*
 * Contract for a connection source: start and stop connecting, expose a Connector and report an
 * id. The state and mode constants have the same values as those in BluetoothOBDService.
 */
package com.ixlevio.mymoto.service;

public interface IConnectable {
	
	 public static final int STATE_NONE = 0; // doing nothing
		public static final int STATE_LISTEN = 1; 
		public static final int STATE_CONNECTING = 2; 
		public static final int STATE_CONNECTED = 3; 
		public static final int STATE_FAIL=4;
	
	public static final int CONNECT_NORMAL_OLD = 0;
	public static final int CONNECT_NORMAL = 1;
	public static final int CONNECT_BYPASS = 2;
	public static final int CONNECT_BYPASS_INSECURE = 3;
	
	
	void stop();
	
	void connect(Object host, int port);
	
	String getDescription();
	
	void startConnect();
	
	Connector getConnector();
	
	int getId();
 }
