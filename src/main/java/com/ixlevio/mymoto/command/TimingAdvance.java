/*
 * Halves Double8's value and subtracts 64, so a raw value of 128 gives 0.
 */
package com.ixlevio.mymoto.command;

public class TimingAdvance extends Double8 {
	public TimingAdvance() {
		super("010E");
	}
    
	public double getDouble(int index) {
		return super.getDouble(index)/2 - 64;
	}
}
