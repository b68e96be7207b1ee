package com.ixlevio.mymoto.command;

/**
 * This command returns the time run by engine while engine run is being activated in seconds while Aux Emission Control Devices are activated.

 */

public class EngineRunTimeForAECD2 extends Base {

	/**
	 * Second AECD run-time request; otherwise identical to 0181.
	 */
	public EngineRunTimeForAECD2() {
		super("0182"); 
	}
}
