package com.ixlevio.mymoto.command;

/**
 * 
 * This command returns the commanded throttle actuator control value in percent. Range 0 to 100 %
 */

public class CommandedThrottleActuator  extends Percentage {

	/**
	 * Service 01, PID 4C; shares Percentage handling with the other percent commands.
	 */
	public CommandedThrottleActuator() {
		super("014C"); 
	}
}
