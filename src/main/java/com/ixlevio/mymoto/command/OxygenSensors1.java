/*
 * Sends command 0113 and decodes it with OxygenSensors' bit formatting.
 */
package com.ixlevio.mymoto.command;

public class OxygenSensors1 extends OxygenSensors {
	public OxygenSensors1() {
		super("0113");
	}
}
