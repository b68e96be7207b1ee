package com.ixlevio.mymoto.command;

/**
 * This command Returns the exhaust gas temperature from bank 1 (EGT). Range -40 to 6 513.5 degree C

 */

public class ExhaustGasTemperatureEGTBank1 extends Base {

	/**
	 * Bank 1 request; 0179 is the same request for bank 2.
	 */
	public ExhaustGasTemperatureEGTBank1() {
		super("0178"); 
	}
}
