package com.ixlevio.mymoto.command;

// LTSO13 - LTFT Oxygen 1,3
public class LTSO13 extends STSO {
	public LTSO13() {
		// STSO does all decoding; this class only supplies the request.
		super("0156");
	}
}
