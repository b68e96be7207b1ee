/*
 * Sends command 0120 and decodes the reply as PIDsSupport's 32-bit bitmap.
 */
package com.ixlevio.mymoto.command;

public class PIDs2140 extends PIDsSupport {
	public PIDs2140() {
		super("0120");
	}
}
