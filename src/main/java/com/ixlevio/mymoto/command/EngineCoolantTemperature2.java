package com.ixlevio.mymoto.command;

/**
 * This command returns the engine coolant temperature for the second specific sensor in degrees C. Range -40 to 215 deg C

 */

public class EngineCoolantTemperature2 extends Base {

	/**
	 * Unlike 0105, this extends Base, so no TemperatureNorm handling applies.
	 */
	public EngineCoolantTemperature2() {
		super("0167"); 
	}
}
