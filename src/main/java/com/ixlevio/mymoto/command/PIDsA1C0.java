/*
 * Sends command 01A0 and decodes the reply as PIDsSupport's 32-bit bitmap.
 */
package com.ixlevio.mymoto.command;

public class PIDsA1C0 extends PIDsSupport {
	public PIDsA1C0() {
		super("01A0");
	}
}
