package com.ixlevio.mymoto.command;

//
// 	Status of NOx Not-to-exceed control area
//
public class NOxNTEControlAreaStatus extends Base {
	public NOxNTEControlAreaStatus() {
		// No override here; Base formats this reply.
		super("017D");
	}
}
