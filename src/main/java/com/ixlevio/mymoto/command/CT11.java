/*
 * TemperatureEx reading for command 013C; conversion is inherited unchanged.
 */
package com.ixlevio.mymoto.command;

public class CT11 extends TemperatureEx {
	public CT11() {
		super("013C");
	}

}
