package com.ixlevio.mymoto.command;

//
// Wide Range O2S lambda (3 rd sens.)
//
public class O2S3 extends O2SX_WR_lambda {
	public O2S3() {
		// O2SX_WR_lambda decodes both 16-bit values of this reply.
		super("0126");
	}
}
