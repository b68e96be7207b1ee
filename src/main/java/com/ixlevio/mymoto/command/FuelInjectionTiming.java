package com.ixlevio.mymoto.command;

/**
 * 
 * This commands returns the fuel injection timing value.
 * 
 */

public class FuelInjectionTiming  extends Base {

	/**
	 * PID 5D; there is no override, so Base alone formats the reply.
	 */
	public FuelInjectionTiming() {
		super("015D"); 
	}
}
