package com.ixlevio.mymoto.command;

/**
 * 
 * This command return the injection pressure control system commanded duty cycle.

 */

public class InjectionPressureControlSystem extends Base {

	/**
	 * PID 6E; there is no override, so Base alone formats the reply.
	 */
	public InjectionPressureControlSystem() {
		super("016E"); 
	}
}
