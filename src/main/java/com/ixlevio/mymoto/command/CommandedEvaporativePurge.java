package com.ixlevio.mymoto.command;

/**
 *
 * This command returns the commanded evaporative purge value in percent. Range 0 to 100 %
 *
 */

public class CommandedEvaporativePurge extends Percentage {

    /**
     * Service 01, PID 2E; the reply is handled by Percentage.
     */
    public CommandedEvaporativePurge() {
        super("012E");
    }
}
