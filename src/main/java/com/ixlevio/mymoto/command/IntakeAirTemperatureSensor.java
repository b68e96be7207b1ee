package com.ixlevio.mymoto.command;

//
// 	Intake Air Temperature Sensor
//
public class IntakeAirTemperatureSensor extends Base {
	public IntakeAirTemperatureSensor() {
		// Only the request string is set; Base does all formatting here.
		super("0168");
	}
}
