package com.ixlevio.mymoto.command;

import com.ixlevio.mymoto.OBDCardoctorApplication;

public class VaporPressure extends Double16 {
	private int current_unit_pressure = 0;
	
	public VaporPressure() {
		super("0132");
		
		current_unit_pressure = OBDCardoctorApplication.unit_Pressure;
	}
	
	public int getInt(int index) {
		int v = super.getInt(index);
		
		// top bit set: negative value
		if ( (v >> 15) == 1 ) {
			// The low 15 bits are divided by 4 and negated, e.g. 0x8010 gives -4.
			v = -(v & 0x7FFF) / 4;
		}
		return v;
	}
	
	public double getDouble(int index) {
		double value = 0;
    	if (state == 1) {
    		value = getInt(index);

    		// Any unit other than 1 divides by 101.3, e.g. 1013 gives 10.0.
    		if (current_unit_pressure != 1) value = (value) / 101.3;
    	}
		return value;
	}
}
