/*
 * Sends command 01E0 and decodes the reply as PIDsSupport's 32-bit bitmap.
 */
package com.ixlevio.mymoto.command;

public class PIDsE1FF extends PIDsSupport {
	public PIDsE1FF() {
		super("01E0");
	}
}
