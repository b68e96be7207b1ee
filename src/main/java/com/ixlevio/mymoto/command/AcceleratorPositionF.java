/*
 * Percentage reading for command 014B; decoding comes from Percentage.
 */
package com.ixlevio.mymoto.command;

public class AcceleratorPositionF extends Percentage {
	public AcceleratorPositionF() {
		super("014B");
	}
}
