package com.ixlevio.mymoto.command;

//
//	Number of warm-ups since error codes were removed
//
public class NWarmUps extends Int8 {

	public NWarmUps() {
		// Int8 reads the first data byte, so the count ranges 0 to 255.
		super("0130");
	}

}
