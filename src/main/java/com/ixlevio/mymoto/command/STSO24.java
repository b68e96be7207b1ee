/*
 * Sends command 0157 and formats both bytes through STSO.
 */
package com.ixlevio.mymoto.command;

public class STSO24 extends STSO {
	public STSO24() {
		super("0157");
	}
}
