package com.ixlevio.mymoto.command;

// LTSO24 - LTFT Oxygen 2,4
public class LTSO24 extends STSO {
	public LTSO24(){
		// Shares STSO decoding with LTSO13; only the request string differs.
		super("0158");
	}
}
