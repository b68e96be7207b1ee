package com.ixlevio.mymoto.command;

//
// Wide Range O2S lambda (7 th sens.)
//
public class O2S7 extends O2SX_WR_lambda {
	public O2S7() {
		// O2SX_WR_lambda decodes both 16-bit values of this reply.
		super("012A");
	}
}
