/*
 * Percentage reading for command 014A; decoding comes from Percentage.
 */
package com.ixlevio.mymoto.command;

public class AcceleratorPositionE extends Percentage {
	public AcceleratorPositionE() {
		super("014A");
	}
}
