/*
 * Sends command 0148 and reports it with Percentage's 0 to 100 scaling.
 */
package com.ixlevio.mymoto.command;

public class ThrottlePositionC extends Percentage {
    public ThrottlePositionC() {
        super("0148");
    }
}
