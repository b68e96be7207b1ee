/*
 * Sends command 0147 and reports it with Percentage's 0 to 100 scaling.
 */
package com.ixlevio.mymoto.command;

public class ThrottlePositionB extends Percentage {
    public ThrottlePositionB() {
        super("0147");
    }
}
