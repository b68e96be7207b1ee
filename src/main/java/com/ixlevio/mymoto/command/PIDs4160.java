/*
 * Sends command 0140 and decodes the reply as PIDsSupport's 32-bit bitmap.
 */
package com.ixlevio.mymoto.command;

public class PIDs4160 extends PIDsSupport {
	public PIDs4160() {
		super("0140");
	}
}
