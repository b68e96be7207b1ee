package com.ixlevio.mymoto.command;

import com.ixlevio.mymoto.OBDCardoctorApplication;

//
//	MilDistance - Distance driven since the emission-related
//		             warning light in the instrument panel turned on.
//
public class MILDistance extends Int16 {

	private int current_unit_distance = 0;

	public MILDistance() {
		super("0121");
		// The unit is read once here, so later changes to unit_distance are not seen.
		current_unit_distance = OBDCardoctorApplication.unit_distance;
	}

	@Override
	public int getInt(int number) {
		int ret = super.getInt(number);
		// Any unit other than 1 scales by 0.625 and truncates, so 100 becomes 62.
		if (current_unit_distance != OBDCardoctorApplication.unit_distanceKm) {
			ret = (int) ((double) ret * 0.625);
		}
		return ret;
	}

}
