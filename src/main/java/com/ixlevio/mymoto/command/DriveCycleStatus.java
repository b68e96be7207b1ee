package com.ixlevio.mymoto.command;

/**
 * Monitor status for the current drive cycle.
 *
 */
public class DriveCycleStatus extends PIDsSupport {

    /**
     * Reply handling for PID 41 is inherited from PIDsSupport.
     */
    public DriveCycleStatus() {
        super("0141");
    }

}
