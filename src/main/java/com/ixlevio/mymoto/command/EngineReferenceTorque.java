package com.ixlevio.mymoto.command;

/**
 * 	This command returns the engine reference torque in Nm.

 */

public class EngineReferenceTorque extends Base {

	/**
	 * PID 63; this class does no unit conversion.
	 */
	public EngineReferenceTorque() {
		super("0163"); 
	}
}
