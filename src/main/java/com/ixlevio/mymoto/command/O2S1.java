package com.ixlevio.mymoto.command;

//
// Wide Range O2S lambda (1 st sens.)
//
public class O2S1 extends O2SX_WR_lambda {
	public O2S1() {
		// O2SX_WR_lambda decodes both 16-bit values of this reply.
		super("0124");
	}
}
