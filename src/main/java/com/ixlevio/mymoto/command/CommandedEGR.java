/*
 * Percentage reading for command 012C; decoding comes from Percentage.
 */
package com.ixlevio.mymoto.command;

public class CommandedEGR extends Percentage {
	public CommandedEGR() {
		super("012C");
	}
}
