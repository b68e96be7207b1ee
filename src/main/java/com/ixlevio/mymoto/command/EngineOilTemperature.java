package com.ixlevio.mymoto.command;

/**
 * This command returns the engine oil temperature in degrees C. Range -40 to 215 deg C

 */

public class EngineOilTemperature extends Base {

	/**
	 * Extends Base rather than TemperatureNorm, unlike coolant and intake temperature.
	 */
	public EngineOilTemperature() {
		super("015C"); 
	}
}
