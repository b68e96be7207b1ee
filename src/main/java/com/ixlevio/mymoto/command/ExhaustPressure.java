package com.ixlevio.mymoto.command;

/**
 * This command returns the exhaust pressure in kPa. Range 0 to 655.350 kPa

 */

public class ExhaustPressure extends Base {

	/**
	 * PID 73; this class does no conversion to kPa.
	 */
	public ExhaustPressure() {
		super("0173"); 
	}
}
