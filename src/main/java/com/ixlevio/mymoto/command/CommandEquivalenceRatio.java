/*
 * Double16 reading for command 0144, divided by 32768 and truncated to two decimals, so 40000
 * gives 1.22.
 */
package com.ixlevio.mymoto.command;

public class CommandEquivalenceRatio extends Double16 {
	public CommandEquivalenceRatio() {
		super("0144");
	}

	@Override
	public double getDouble(int number) {
		return ((int)((super.getDouble(number) / 32768) * 100)) / (double)100;
	}
}
