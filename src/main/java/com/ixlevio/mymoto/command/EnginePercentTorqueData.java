package com.ixlevio.mymoto.command;

/**
 * This command returns the engine percent torque data.When using idle point 1-5 NOT repeated data is returned.

 */

public class EnginePercentTorqueData extends Base {

	/**
	 * PID 64; Base formats the reply without any override here.
	 */
	public EnginePercentTorqueData() {
		super("0164"); 
	}
}
