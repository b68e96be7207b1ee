package com.ixlevio.mymoto.util;

import android.content.Context;
import android.location.LocationManager;

import com.ixlevio.mymoto.command.BaseCMDInt;
import com.ixlevio.mymoto.command.sensors.GPSAccuracy;
import com.ixlevio.mymoto.command.sensors.GPSAltitude;
import com.ixlevio.mymoto.command.sensors.GPSSpeed;

import java.util.ArrayList;

/**
 * Commands for the device's internal sensors
 */
public class SupportInternalSensors {

	private ArrayList<BaseCMDInt> listSensors = new ArrayList<BaseCMDInt>();
	
	/**
	 * Constructor
	 *  
	 * @param context dynamic context
	 */
	SupportInternalSensors(Context context){
		
		LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

		// Checked once here; GPS turned on or off later is not reflected in the list.
		boolean gpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		if(gpsStatus){
			
			listSensors.add(new GPSSpeed());
			listSensors.add(new GPSAccuracy());
			listSensors.add(new GPSAltitude());
		}
	}
	
	/**
	 * Base command for internal sensors
	 * 
	 * @return list of base command item
	 */
	public ArrayList<BaseCMDInt> getList(){
		// Returns the internal list itself, so caller changes alter this object's list.
		return listSensors;
	}
}
