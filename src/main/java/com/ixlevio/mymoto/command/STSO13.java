/*
 * Sends command 0155 and formats both bytes through STSO.
 */
package com.ixlevio.mymoto.command;

public class STSO13 extends STSO {
	public STSO13() {
		super("0155");
	}
}
