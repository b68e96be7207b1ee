package com.ixlevio.mymoto.command;

//
// Wide Range O2S lambda (8 th sens.)
//
public class O2S8 extends O2SX_WR_lambda {
	public O2S8() {
		// Only the request differs; decoding is shared through O2SX_WR_lambda.
		super("012B");
	}
}
