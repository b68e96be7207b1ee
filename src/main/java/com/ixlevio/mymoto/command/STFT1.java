/*
 * Sends command 0106 and reports it with Percentage2's signed scaling.
 */
package com.ixlevio.mymoto.command;

public class STFT1 extends Percentage2 {
	public STFT1() {
		super("0106");
	}
}
