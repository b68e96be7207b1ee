package com.ixlevio.mymoto.command;

/**
 * This command Returns 2 significant bytes corresponding to the fuel rail pressure relative to Manifold vacuum. Range 0 to 5177.27 kPa
 *
*/

public class FuelRailPressure2 extends Pressure {

	public FuelRailPressure2() {
		super("0123"); 
	}
	
	@Override
	public int getInt(int number) {
		return getInt2(number);
	}

	@Override
	public double getDouble(int number) {
		// Ten kPa per count of 256A+B, so a value of 50 becomes 500 kPa.
		return super.getDouble(number) * 10D;
	}
}
