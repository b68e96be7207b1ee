/*
 * Sends command 011D and decodes it with OxygenSensors' bit formatting.
 */
package com.ixlevio.mymoto.command;

public class OxygenSensors2 extends OxygenSensors {
	public OxygenSensors2() {
		super("011D");
	}
}
