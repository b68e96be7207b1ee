package com.ixlevio.mymoto.command;

/**
 *
 * This command returns the percent error of the EGR. Range -100 to 100 %
 *
 */

public class EGRError extends Percentage2 {

    /**
     * Uses the Percentage2 base. The documented range is signed, unlike the Percentage commands.
     */
    public EGRError() {
        super("012D");
    }
}
