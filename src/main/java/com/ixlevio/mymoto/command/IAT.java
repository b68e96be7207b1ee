package com.ixlevio.mymoto.command;

/**
 * this command Returns the intake air temperature in degree C. Range -40 to 215 deg C

 */
public class IAT extends TemperatureNorm {

    /**
     * Same TemperatureNorm handling and range as EngineCoolantTemperature.
     */
    public IAT() {
        super("010F");
    }

}
