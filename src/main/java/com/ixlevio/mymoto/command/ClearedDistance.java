/*
 * Int16 reading for command 0131 that scales by 0.625 when the distance unit is not kilometres.
 */
package com.ixlevio.mymoto.command;

import com.ixlevio.mymoto.OBDCardoctorApplication;

public class ClearedDistance extends Int16 {
	int current_unit = 0;

	public ClearedDistance() {
		super("0131");
		current_unit = OBDCardoctorApplication.unit_distance;
	}

	@Override
	public int getInt(int number) {
		int ret = super.getInt(number);
		// The unit is read once in the constructor. The result truncates, so 100 becomes 62.
		if (current_unit != OBDCardoctorApplication.unit_distanceKm) {
			ret = (int) (ret * 0.625);
		}
		return ret;
	}

}
