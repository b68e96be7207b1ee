package com.ixlevio.mymoto.command;

//
// Wide Range O2S lambda (4 th sens.)
//
public class O2S4 extends O2SX_WR_lambda {
	public O2S4() {
		// Only the request differs; decoding is shared through O2SX_WR_lambda.
		super("0127");
	}
}
