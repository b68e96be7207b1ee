package com.ixlevio.mymoto.command;

/**
 * This command returns the diesel particulate filter (DPF) temperature in degrees C. Range -40 to 6513.5 deg C

*/

public class DieselParticulateFilterDPF3 extends Base {

	/**
	 * Third DPF request, PID 7C; otherwise identical to 017A.
	 */
	public DieselParticulateFilterDPF3() {
		super("017C"); 
	}
}
