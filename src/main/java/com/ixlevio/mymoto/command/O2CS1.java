package com.ixlevio.mymoto.command;

//
// 	Wide range Oxygen Sensor - Equivalence Ratio and Current
//
public class O2CS1 extends O2WRC {
	public O2CS1() {
		// O2WRC decodes the ratio and current from this reply.
		super("0134");
	}
}
