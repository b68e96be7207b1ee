package com.ixlevio.mymoto.command;

/**
 * this command Returns the engine speed in rpm. Range 0 to 16 383.75 rpm
 *
 */
public class EngineRPM extends Int16 {

    public EngineRPM() {
        super("010C");
    }

    /**
     *
     * @param number
     * @return int
     */
    @Override
    public int getInt(int number) {
        // Integer division drops the fraction, so raw 6907 gives 1726 rpm rather than 1726.75.
        return super.getInt(number) / 4; // raw value is in quarter rpm
    }
}
