package com.ixlevio.mymoto.command;

//
// 	Oxygen Sensor - Voltage and Fuel Trim
// 	If the fuel trim value is 255 percent, there is no fuel trim for this oxygen sensor.
//
public class O211 extends O2VS {
	public O211() {
		// Only the request differs per sensor; O2VS does the decoding.
		super("0114");
	}
}
