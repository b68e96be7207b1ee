/*
 * Reads a signed two-byte pressure in quarter units and divides it by 101.3 unless the unit
 * captured at construction is unit_Pressure_Pa.
 */
package com.ixlevio.mymoto.command;

import com.ixlevio.mymoto.OBDCardoctorApplication;

public class VaporPressure extends Double16 {
	private int current_unit_pressure = 0;
	
	public VaporPressure() {
		super("0132");
		
		current_unit_pressure = OBDCardoctorApplication.unit_Pressure;
	}
	
	public int getInt(int index) {
		// Signed two bytes in quarter pascals, e.g. FF FC gives -1.
		return ((short) super.getInt(index)) / 4;
	}
	
	public double getDouble(int index) {
		double value = 0;
    	if (state == 1) {
    		// Uses the overridden signed getInt, and integer division truncates toward zero, so FF
    		// FE gives 0.
    		value = getInt(index);

    		if (current_unit_pressure != OBDCardoctorApplication.unit_Pressure_Pa) value = (value) / 101.3;
    	}
		return value;
	}
}
