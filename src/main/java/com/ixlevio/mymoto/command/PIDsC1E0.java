/*
 * Sends command 01C0 and decodes the reply as PIDsSupport's 32-bit bitmap.
 */
package com.ixlevio.mymoto.command;

public class PIDsC1E0 extends PIDsSupport {
	public PIDsC1E0() {
		super("01C0");
	}
}
