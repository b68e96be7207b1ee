/*
 * Divides the raw Double16 count by 200 and then by 101.3 unless the unit captured at construction
 * is unit_Pressure_Pa.
 */
package com.ixlevio.mymoto.command;

import com.ixlevio.mymoto.OBDCardoctorApplication;

public class VaporPressureAbsEvap extends Double16 {
	private int current_unit_pressure = 0;
	
	public VaporPressureAbsEvap() {
		super("0153");
		
		current_unit_pressure = OBDCardoctorApplication.unit_Pressure;
	}
	
	public int getInt(int index) {
		int v = super.getInt(index);
		
		return v;
	}
	
	public double getDouble(int index) {
		double value = 0;
    	if (state == 1) {
    		// For example 20000 gives 100.0; a state other than 1 gives 0.
    		value = getInt(index) / 200.0;

    		if (current_unit_pressure != OBDCardoctorApplication.unit_Pressure_Pa) value = (value) / 101.3;
    	}
		return value;
	}
}
