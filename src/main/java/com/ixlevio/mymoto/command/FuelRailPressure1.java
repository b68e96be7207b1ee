package com.ixlevio.mymoto.command;

/**
 * This command Returns 2 significant bytes corresponding to the fuel rail pressure relative to
 * Manifold vacuum. Range 0 to 5177.27 kPa
 *
 *
 */
public class FuelRailPressure1 extends Pressure {

    public FuelRailPressure1() {
        super("0122");
    }

    @Override
    public int getInt(int number) {
        return getInt2(number);
    }

    @Override
    public double getDouble(int number) {
        // Scales by 0.079 per count of 256A+B, so a value of 1000 becomes 79.0 kPa.
        return super.getDouble(number) * 0.079D;
    }
}
