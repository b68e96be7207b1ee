package com.ixlevio.mymoto.command;

import com.ixlevio.mymoto.OBDCardoctorApplication;

/**
 * Turns one byte into a temperature by subtracting 40, with Fahrenheit unless the unit captured at
 * construction is unit_temperatureCel.
 */
public class TemperatureNorm extends Int8 {
	private int current_unit_temperature = 0;
	
	public TemperatureNorm(TemperatureNorm ot) {
		super(ot);
		current_unit_temperature = OBDCardoctorApplication.unit_temperature;	
	}
	
	public TemperatureNorm(String cmd_) {
		super(cmd_);
		current_unit_temperature = OBDCardoctorApplication.unit_temperature;
	}
	
	public int getInt(int index) {
		int value = 0;
		if (state == 1) {
			value = super.getInt(index) - 40;
			// Integer math: byte 90 gives 50, then 122; a state other than 1 returns 0.
			if (current_unit_temperature != OBDCardoctorApplication.unit_temperatureCel) value = 9 * value / 5 + 32;
		}
		
		return value;
	}
}
