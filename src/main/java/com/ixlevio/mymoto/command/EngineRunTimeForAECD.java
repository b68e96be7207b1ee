package com.ixlevio.mymoto.command;

/**
 * This command returns the time run by engine while engine run is being activated in seconds while Aux Emission Control Devices are activated.

*/

public class EngineRunTimeForAECD extends Base {

	/**
	 * PID 81; paired with 0182, which differs only in the PID.
	 */
	public EngineRunTimeForAECD() {
		super("0181"); 
	}
}
