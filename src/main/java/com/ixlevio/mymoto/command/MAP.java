/*
 * Command 010B, with its reply decoded through the inherited Pressure handling.
 */
package com.ixlevio.mymoto.command;

public class MAP extends Pressure {
	public MAP() {
		super("010B");
	}
}
