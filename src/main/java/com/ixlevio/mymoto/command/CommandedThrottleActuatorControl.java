package com.ixlevio.mymoto.command;

/**
 * 
 * This command returns the commanded throttle actuator control value.
 */

public class CommandedThrottleActuatorControl  extends Base {
	
	/**
	 * PID 6C; there is no override, so Base alone formats the reply.
	 */
	public CommandedThrottleActuatorControl() {
		super("016C"); 
	}
}
