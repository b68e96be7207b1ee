/*
 * Sends command 0176, with all formatting inherited unchanged from Base.
 */
package com.ixlevio.mymoto.command;

public class TurbochargerTemperature2 extends Base {
    public TurbochargerTemperature2() {
        super("0176");
    }
}
