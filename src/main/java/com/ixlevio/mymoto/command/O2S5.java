package com.ixlevio.mymoto.command;

//
// Wide Range O2S lambda (5 th sens.)
//
public class O2S5 extends O2SX_WR_lambda {
	public O2S5() {
		// O2SX_WR_lambda decodes both 16-bit values of this reply.
		super("0128");
	}
}
