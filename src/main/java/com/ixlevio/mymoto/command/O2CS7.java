package com.ixlevio.mymoto.command;

//
// 	Wide range Oxygen Sensor - Equivalence Ratio and Current
//
public class O2CS7 extends O2WRC {
	public O2CS7() {
		// O2WRC decodes the ratio and current from this reply.
		super("013A");
	}
}
