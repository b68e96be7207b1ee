/*
 * Mass air flow: the Double16 value divided by 100, so 5000 becomes 50.0.
 */
package com.ixlevio.mymoto.command;

public class MAF extends Double16 {
	public MAF() {
		super("0110");
	}

	@Override
	public double getDouble(int number) {
		return super.getDouble(number)/100.0;
	}
}
