package com.ixlevio.mymoto.command;

//
// Wide Range O2S lambda (2 nd sens.)
//
public class O2S2 extends O2SX_WR_lambda {
	public O2S2() {
		// Only the request differs; decoding is shared through O2SX_WR_lambda.
		super("0125");
	}
}
