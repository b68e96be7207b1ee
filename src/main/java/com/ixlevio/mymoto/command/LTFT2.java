package com.ixlevio.mymoto.command;

// LTFT2 - Fuel Trim 2

public class LTFT2 extends Percentage2 {
	public LTFT2() {
		// Same decoding as LTFT1 through Percentage2, with another request.
		super("0109");
	}

}
