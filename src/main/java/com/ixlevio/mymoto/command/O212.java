package com.ixlevio.mymoto.command;

//
// 	Oxygen Sensor - Voltage and Fuel Trim
// 	If the fuel trim value is 255 percent, there is no fuel trim for this oxygen sensor.
//
public class O212 extends O2VS {
	public O212() {
		// Same O2VS decoding as O211, with its own request string.
		super("0115");
	}
}
