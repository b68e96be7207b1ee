/*
 * TemperatureEx reading for command 013E; conversion is inherited unchanged.
 */
package com.ixlevio.mymoto.command;

public class CT12 extends TemperatureEx {
	public CT12() {
		super("013E");
	}

}
