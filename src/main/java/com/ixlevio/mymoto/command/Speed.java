/*
 * Reads a one-byte speed and scales it by 0.625 unless the distance unit captured at construction
 * is unit_distanceKm.
 */
package com.ixlevio.mymoto.command;

import com.ixlevio.mymoto.OBDCardoctorApplication;

public class Speed extends Int8 {
	private int current_unit_distance = 0;
	
	public Speed() {
		super("010D");
		current_unit_distance = OBDCardoctorApplication.unit_distance;
	}
	
	public int getInt(int index) {
		int ret = super.getInt(index);
		if (current_unit_distance != OBDCardoctorApplication.unit_distanceKm) {
			// The int cast truncates, so 100 becomes 62.
			ret = (int)(ret * 0.625);
		}
		return ret;
	}
}
