/*
 * Pressure reading for command 0133; conversion comes from Pressure.
 */
package com.ixlevio.mymoto.command;

public class BarometricPressure extends Pressure {
	public BarometricPressure() {
		super("0133");
	}
}
