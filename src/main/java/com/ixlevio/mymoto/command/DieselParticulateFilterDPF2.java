package com.ixlevio.mymoto.command;

/**
 * This command returns the diesel particulate filter (DPF) temperature in degrees C. Range -40 to 6513.5 deg C

 */

public class DieselParticulateFilterDPF2 extends Base {

	/**
	 * Same documented range as 017A; only the requested PID differs.
	 */
	public DieselParticulateFilterDPF2() {
		super("017B"); 
	}
}
