/*
 * Sends command 0186, with all formatting inherited unchanged from Base.
 */
package com.ixlevio.mymoto.command;

public class ParticulateMatterPMSensor extends Base {
    public ParticulateMatterPMSensor() {
        super("0186");
    }
}
