/*
 * Sends command 0175, with all formatting inherited unchanged from Base.
 */
package com.ixlevio.mymoto.command;

public class TurbochargerTemperature extends Base {
    public TurbochargerTemperature() {
        super("0175");
    }
}
