/*
 * Sends command 0111 and reports it with Percentage's 0 to 100 scaling.
 */
package com.ixlevio.mymoto.command;

public class ThrottlePosition extends Percentage {
    public ThrottlePosition() {
        super("0111");
    }
}
