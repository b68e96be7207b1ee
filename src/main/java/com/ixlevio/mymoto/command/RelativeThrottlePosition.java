/*
 * Sends command 0145 and reports it with Percentage's 0 to 100 scaling.
 */
package com.ixlevio.mymoto.command;

public class RelativeThrottlePosition extends Percentage {
    public RelativeThrottlePosition() {
        super("0145");
    }
}
