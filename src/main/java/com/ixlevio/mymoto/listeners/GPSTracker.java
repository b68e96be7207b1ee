/*
 * Keeps a map of messengers to the GPS commands they asked for. It starts listening to the GPS
 * provider on the first addCause and stops only when stopUsingGPS is called. Each location fix
 * goes through every command of every messenger, and each command sends its own message with the
 * code registered for that messenger. Callers add and remove causes, then check isEmpty to decide
 * when to stop listening.
 */
package com.ixlevio.mymoto.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;

import com.ixlevio.mymoto.command.BaseCMDInt;
import com.ixlevio.mymoto.command.sensors.BaseGPS;
import com.ixlevio.mymoto.io.MessengerIO;
import com.ixlevio.mymoto.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Listens to the GPS provider while some cause needs it. Each cause is a messenger with the GPS
 * commands it asked for; every fix is put into each command and sent to the cause's messenger as
 * message "what" with the command's bundle as obj. The update time (seconds) and distance (meters)
 * come from the preferences update_time and update_distance. The GPS commands pick their own
 * units, so isMetric is not needed here.
 */
public class GPSTracker implements LocationListener {
	private static final String tag = "GPSTracker";
	private Context context;
	private LocationManager locationManager;
	private boolean isListening = false;
	/**
	 * A messenger stays a key only while its list is non-empty, and causeWhat holds the message
	 * code for the same keys.
	 */
	private HashMap<Messenger, ArrayList<BaseCMDInt>> causes = new HashMap<Messenger, ArrayList<BaseCMDInt>>();
	private HashMap<Messenger, Integer> causeWhat = new HashMap<Messenger, Integer>();

	public GPSTracker(Context context, boolean isMetric) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Appends, so a command added twice is updated and sent twice per fix. A second call for the
	 * same messenger replaces the message code for all of its commands. Listening starts on the
	 * first call, and later calls leave it running.
	 */
	public void addCause(Messenger messenger, ArrayList<BaseCMDInt> cmds, int what) {
		ArrayList<BaseCMDInt> list = causes.get(messenger);
		if (list == null) {
			list = new ArrayList<BaseCMDInt>();
			causes.put(messenger, list);
		}
		list.addAll(cmds);
		causeWhat.put(messenger, what);
		startUsingGPS();
	}

	/**
	 * Removes every equal occurrence of the given commands, and forgets the messenger once none
	 * remain. GPS listening goes on until stopUsingGPS is called.
	 */
	public void removeCause(Messenger messenger, ArrayList<BaseCMDInt> cmds) {
		ArrayList<BaseCMDInt> list = causes.get(messenger);
		if (list != null) {
			list.removeAll(cmds);
			if (list.isEmpty()) {
				causes.remove(messenger);
				causeWhat.remove(messenger);
			}
		}
	}

	public boolean isEmpty() {
		return causes.isEmpty();
	}

	/**
	 * True when the GPS provider is switched on.
	 */
	public boolean isEnable() {
		try {
			return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns early while already listening, so repeated addCause calls register the listener only
	 * once.
	 */
	private void startUsingGPS() {
		if (isListening || locationManager == null) {
			return;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		long minTime = 1000;
		float minDistance = 0;
		try {
			// update_time is whole seconds stored as text, so "5" gives 5000 ms. If update_time
			// parses but update_distance doesn't, the new time is kept with a distance of 0. A bad
			// update_time leaves 1000 ms and 0 m.
			minTime = Long.parseLong(prefs.getString("update_time", "1")) * 1000;
			minDistance = Float.parseFloat(prefs.getString("update_distance", "0"));
		} catch (NumberFormatException e) {
			Logger.error(context, tag, "Bad GPS update preferences", e);
		}
		try {
			// Callbacks run on the main looper whichever thread calls this. isListening turns true
			// only after the request succeeds, so a refused request, for example one without
			// location permission, is tried again on the next addCause.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this,
					Looper.getMainLooper());
			isListening = true;
		} catch (Exception e) {
			Logger.error(context, tag, "GPS updates refused", e);
		}
	}

	public void stopUsingGPS() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		// Reset even without a LocationManager, so a later addCause may start listening again.
		isListening = false;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Loops over a copy of the messenger keys. Every command is expected to be a BaseGPS and
		// is cast to it. Each command takes the fix and sends its own bundle, so a messenger with
		// three commands receives three messages per fix.
		for (Messenger messenger : new ArrayList<Messenger>(causes.keySet())) {
			for (BaseCMDInt cmd : causes.get(messenger)) {
				BaseGPS gpsCmd = (BaseGPS) cmd;
				gpsCmd.put(location);
				Bundle bundle = new Bundle();
				gpsCmd.getValue(bundle);
				Message msg = new Message();
				msg.what = causeWhat.get(messenger);
				msg.obj = bundle;
				MessengerIO.sendMsg(context, messenger, null, msg);
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
