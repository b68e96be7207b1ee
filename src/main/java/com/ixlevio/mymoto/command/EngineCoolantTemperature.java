package com.ixlevio.mymoto.command;

/**
 * this command returns the temperature of the coolant in degrees C. Range -40 to 215 deg C
 *
 */
public class EngineCoolantTemperature extends TemperatureNorm {

    /**
     * Shares TemperatureNorm handling with IAT, which has the same documented range.
     */
    public EngineCoolantTemperature() {
        super("0105");
    }

}
