/*
 * Centres the byte on 128, so bytes 0 and 255 give -100.0 and 99.21.
 */
package com.ixlevio.mymoto.command;

public class Percentage2 extends Percentage {
	public Percentage2(String cmd_) {
		super(cmd_);
	}

	public Percentage2(Percentage2 ot) {
		super(ot);
	}
	
	public double getDouble(int index) {
		double v = getInt(index) - 128;
		if (state == 1) {
			v = (int)( (v*100/128.0)*100)/100.0;
		} 
		return v;
	}
}
