/*
 * Sends command 0180 and decodes the reply as PIDsSupport's 32-bit bitmap.
 */
package com.ixlevio.mymoto.command;

public class PIDs81A0 extends PIDsSupport {
	public PIDs81A0() {
		super("0180");
	}
}
