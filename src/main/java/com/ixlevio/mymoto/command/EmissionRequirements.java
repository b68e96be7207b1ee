package com.ixlevio.mymoto.command;

/**
 * This command returns the emission requirements for which the vehicle was designed.

 */

public class EmissionRequirements extends Base {

	/**
	 * PID 5F; the reply is left to Base, with no decoding here.
	 */
	public EmissionRequirements() {
		super("015F"); 
	}
}
