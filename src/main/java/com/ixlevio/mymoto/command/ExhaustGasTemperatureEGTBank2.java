package com.ixlevio.mymoto.command;

/**
 * This command Returns the exhaust gas temperature from bank 2 (EGT). Range -40 to 6513.5 deg C

 */

public class ExhaustGasTemperatureEGTBank2 extends Base {

	/**
	 * Bank 2 counterpart of 0178; only the requested PID differs.
	 */
	public ExhaustGasTemperatureEGTBank2() {
		super("0179"); 
	}
}
