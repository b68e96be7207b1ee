package com.ixlevio.mymoto.command;

/**
 *  this command returns the fuel pressure in kPa. Range 0 to 765 kPa
 *
 */
public class FuelPressure extends Pressure {

    public FuelPressure() {
        super("010A");
    }

    @Override
    public int getInt(int number) {
        // Three kPa per count, so raw 255 gives 765 kPa, the documented maximum.
        return (super.getInt(number) * 3);
    }
}
