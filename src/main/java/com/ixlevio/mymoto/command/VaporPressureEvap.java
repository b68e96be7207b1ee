/*
 * Shifts the two-byte value to signed, divides it by 1000, then by 101.3 unless the unit captured
 * at construction is unit_Pressure_Pa.
 */
package com.ixlevio.mymoto.command;

import com.ixlevio.mymoto.OBDCardoctorApplication;

public class VaporPressureEvap extends Double16 {
	private int current_unit_pressure = 0;
	
	public VaporPressureEvap() {
		super("0154");
		
		current_unit_pressure = OBDCardoctorApplication.unit_Pressure;
	}
	
	// raw value shifted to the signed range -32768 .. 32767
	public int getInt(int index) {
		int v = super.getInt(index) - 32768;
		
		return v;
	}
	
	public double getDouble(int index) {
		double value = 0;
    	if (state == 1) {
    		// For example raw 33768 gives 1000 and then 1.0, and raw 32768 gives 0.
    		value = getInt(index) / 1000.0;

    		if (current_unit_pressure != OBDCardoctorApplication.unit_Pressure_Pa) value = (value) / 101.3;
    	}
		return value;
	}

}
