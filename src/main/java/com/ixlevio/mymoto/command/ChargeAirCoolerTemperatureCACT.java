/*
 * Command 0177 using Base's default send, read and formatting, with no decoding.
 */
package com.ixlevio.mymoto.command;

public class ChargeAirCoolerTemperatureCACT extends Base {

	public ChargeAirCoolerTemperatureCACT() {
		super("0177");
	}

}
