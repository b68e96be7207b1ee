package com.ixlevio.mymoto.command;

//
// Wide Range O2S lambda (6 th sens.)
//
public class O2S6 extends O2SX_WR_lambda {
	public O2S6() {
		// Only the request differs; decoding is shared through O2SX_WR_lambda.
		super("0129");
	}
}
