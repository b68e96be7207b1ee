package com.ixlevio.mymoto.command;

/**
 * This command Returns 2 significant bytes corresponding to the fuel pressure in diesel systems. Range 0 to 434.11 kPa

 */

public class FuelRailPressure3 extends Pressure {

	public FuelRailPressure3() {
		super("0159"); 
	}
	
	@Override
	public int getInt(int number) {
		return getInt2(number);
	}

	@Override
	public double getDouble(int number) {
		// Same ten-times scaling as 0123, so 50 becomes 500 kPa.
		return super.getDouble(number) * 10D;
	}
}
