package com.ixlevio.mymoto.command;

// LTFT1 - Fuel Trim 1

public class LTFT1 extends Percentage2 {
	public LTFT1() {
		// Only the request differs; Percentage2 does the decoding and formatting.
		super("0107");
	}

}
