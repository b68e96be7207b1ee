package com.ixlevio.mymoto.command;

/**
 *
 * This command returns the driver's demand for percent torque and this is the percentage of 	torque
 * requested by the driver in the the current drive cycle.
 *
 */

public class DriversDemandEnginePercentTorque extends Base {

    /**
     * PID 61; there is no override, so Base alone formats the reply.
     */
    public DriversDemandEnginePercentTorque() {
        super("0161");
    }
}
