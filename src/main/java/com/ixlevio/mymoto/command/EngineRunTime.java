package com.ixlevio.mymoto.command;

/**
 * This command returns the run time since engine start in seconds. Range 0 to 65 535

 */

public class EngineRunTime extends Base {

	/**
	 * PID 7F; Base alone formats the reply.
	 */
	public EngineRunTime() {
		super("017F"); 
	}
}
