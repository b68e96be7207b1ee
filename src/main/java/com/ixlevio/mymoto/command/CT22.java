/*
 * TemperatureEx reading for command 013F; conversion is inherited unchanged.
 */
package com.ixlevio.mymoto.command;

public class CT22 extends TemperatureEx {
	public CT22() {
		super("013F");
	}

}
