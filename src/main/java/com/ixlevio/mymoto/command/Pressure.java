/*
 * Converts a one-byte Double8 pressure, dividing by 101.3 unless the unit setting captured at
 * construction is unit_Pressure_Pa.
 */
package com.ixlevio.mymoto.command;

import com.ixlevio.mymoto.OBDCardoctorApplication;

public class Pressure extends Double8 {
	private int current_unit_pressure = 0;
	
	public Pressure(Pressure ot) {
		super(ot);
		current_unit_pressure = OBDCardoctorApplication.unit_Pressure;
		
	}
	
	public Pressure(String cmd_) {
		super(cmd_);
		current_unit_pressure = OBDCardoctorApplication.unit_Pressure;
	}
	
	/**
	 * Two data bytes, 256A+B, for the pressures that have them.
	 */
	protected int getInt2(int index) {
		String data = getData(index);
		// Returns 0 when fewer than four hex digits follow the command echo; for example 01 F4
		// gives 500.
		return data != null && data.length() > cmdLength + 3 ? parseInt(data.substring(cmdLength, cmdLength + 4), 16) : 0;
	}

	public double getDouble(int index) {
		double ret = 0;
		// Returns 0 whenever state is not 1.
		if (state == 1) {
			ret = getInt(index);
			if (current_unit_pressure != OBDCardoctorApplication.unit_Pressure_Pa) {
				ret =  ret / 101.3; 
			}
		}
		return ret;
	}
}
