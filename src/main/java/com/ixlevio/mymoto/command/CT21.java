/*
 * TemperatureEx reading for command 013D; conversion is inherited unchanged.
 */
package com.ixlevio.mymoto.command;

public class CT21 extends TemperatureEx {
	public CT21() {
		super("013D");
	}

}
