/*
 * Double16 reading for command 0143 scaled by 100/255, so 255 gives 100.
 */
package com.ixlevio.mymoto.command;

public class AbsoluteLoad extends Double16 {
	public AbsoluteLoad() {
		super("0143");
	}

	@Override
	public double getDouble(int number) {
		double res = super.getDouble(number);
		return (res * 100) / 255;
	}
}
