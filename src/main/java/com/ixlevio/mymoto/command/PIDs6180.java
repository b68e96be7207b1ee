/*
 * Sends command 0160 and decodes the reply as PIDsSupport's 32-bit bitmap.
 */
package com.ixlevio.mymoto.command;

public class PIDs6180 extends PIDsSupport {
	public PIDs6180() {
		super("0160");
	}
}
