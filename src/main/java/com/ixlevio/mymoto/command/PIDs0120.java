/*
 * Sends command 0100 and decodes the reply as PIDsSupport's 32-bit bitmap.
 */
package com.ixlevio.mymoto.command;

public class PIDs0120 extends PIDsSupport {
	public PIDs0120() {
		super("0100");
	}
}
