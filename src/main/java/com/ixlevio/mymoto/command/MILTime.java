package com.ixlevio.mymoto.command;

//
//	TimeRunWithMIL - Time driven since the MIL turned on.
//
public class MILTime extends Int16 {

	public MILTime() {
		// Int16 decodes the reply; only the request string is set here.
		super("014D");
	}

}
