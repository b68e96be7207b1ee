package com.ixlevio.mymoto.command;

//
// 	Wide range Oxygen Sensor - Equivalence Ratio and Current
//
public class O2CS8 extends O2WRC {
	public O2CS8() {
		// Only the request differs; O2WRC does all the decoding.
		super("013B");
	}
}
