package com.ixlevio.mymoto.command;

/**
 * This command returns the percentage of ethanol in fuel. Range 0 to 100 %
 *
 */

public class EthanolFuel extends Percentage {

    /**
     * PID 52; Percentage handles the reply, as for the other percent commands.
     */
    public EthanolFuel() {
        super("0152");
    }
}
