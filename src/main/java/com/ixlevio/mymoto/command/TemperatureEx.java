/*
 * Turns Double16's value into a temperature, in tenths minus 40, switching to Fahrenheit when the
 * unit captured at construction is not unit_temperatureCel.
 */
package com.ixlevio.mymoto.command;

import com.ixlevio.mymoto.OBDCardoctorApplication;

public class TemperatureEx extends Double16 {
	private int current_unit_temperature = 0;
	
	public TemperatureEx(TemperatureEx ot) {
		super(ot);
		current_unit_temperature = OBDCardoctorApplication.unit_temperature;
	}
	
	public TemperatureEx(String cmd_) {
		super(cmd_);
		current_unit_temperature = OBDCardoctorApplication.unit_temperature;
	}
	
	public double getDouble(int index) {
		double value = 0;
    	if (state == 1) {
    		// For example 650 gives 25; outside Celsius this becomes 45 plus 32, which is 77.
    		value = super.getDouble(index)/10 - 40;

    		if (current_unit_temperature != OBDCardoctorApplication.unit_temperatureCel) {
				value = 9 * value / 5;
				// Fractions are dropped before adding 32.
				value = (int)(value) + 32;
			}
    	}
    	return value;
	}
}
