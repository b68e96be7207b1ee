package com.ixlevio.mymoto.command;

/**
 * 
 * This command returns the exhaust gas recirculation temperature in degrees C. Range -40 to 6513.5 deg C

 */
public class ExhaustGasRecirculationTemperature extends Base {

	/**
	 * PID 6B; there is no override, so Base alone formats the reply.
	 */
	public ExhaustGasRecirculationTemperature() {
		super("016B"); 
	}
}
