package com.ixlevio.mymoto.command;

/**
 * This command returns the percentage of fuel level in the tank. Range 0 to 100 %

 */

public class FuelLevelInput extends Percentage {

	/**
	 * PID 2F; Percentage handles the reply, as for EngineLoad.
	 */
	public FuelLevelInput() {
		super("012F");
	}

}
