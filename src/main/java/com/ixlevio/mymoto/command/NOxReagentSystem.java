package com.ixlevio.mymoto.command;

//
// 	NOx Reagent System
//
public class NOxReagentSystem extends Base {
	public NOxReagentSystem() {
		// Only the request string is set; Base does the formatting.
		super("0185");
	}
}
