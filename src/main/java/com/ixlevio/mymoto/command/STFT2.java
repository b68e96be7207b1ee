/*
 * Sends command 0108 and reports it with Percentage2's signed scaling.
 */
package com.ixlevio.mymoto.command;

public class STFT2 extends Percentage2 {
	public STFT2() {
		super("0108");
	}
}
