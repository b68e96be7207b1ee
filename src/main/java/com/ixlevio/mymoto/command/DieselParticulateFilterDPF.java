package com.ixlevio.mymoto.command;

/**
 * This command returns the diesel particulate filter (DPF) temperature in degrees C. Range -40 to 6513.5 deg C
 *
 */

public class DieselParticulateFilterDPF extends Base {

	/**
	 * PID 7A; there is no override, so Base alone formats the reply.
	 */
	public DieselParticulateFilterDPF() {
		super("017A"); 
	}
}
