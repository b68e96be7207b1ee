/*
 * Percentage reading for command 0149; decoding comes from Percentage.
 */
package com.ixlevio.mymoto.command;

public class AcceleratorPositionD extends Percentage {
	public AcceleratorPositionD() {
		super("0149");
	}
}
