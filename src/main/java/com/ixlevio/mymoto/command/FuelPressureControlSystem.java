package com.ixlevio.mymoto.command;

/**
 * This command returns the fuel pressure control system value.
 */

public class FuelPressureControlSystem extends Base {

	/**
	 * PID 6D; Base formats the reply with no override.
	 */
	public FuelPressureControlSystem() {
	super("016D"); 
	}

}
