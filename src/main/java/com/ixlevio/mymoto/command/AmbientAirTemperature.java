/*
 * TemperatureNorm reading for command 0146; conversion is inherited unchanged.
 */
package com.ixlevio.mymoto.command;

public class AmbientAirTemperature extends TemperatureNorm {
	public AmbientAirTemperature() {
		super("0146");
	}

}
