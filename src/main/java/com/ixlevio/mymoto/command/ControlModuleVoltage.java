package com.ixlevio.mymoto.command;

/**
 *
 * This command returns the control module power supply voltage in V.
 *
 */
public class ControlModuleVoltage extends Double16 {

    /**
     * Default constructor to use
     */
    public ControlModuleVoltage() {
        super("0142");
    }

    /**
     * Returns the Control Module Voltage in V (raw value is in mV)
     *
     * @param number
     * @return double
     */
    @Override
    public double getDouble(int number) {
        // The raw count is in millivolts, so 0x3A98 = 15000 gives 15.0 V.
        return super.getDouble(number) / 1000D;
    }
}
