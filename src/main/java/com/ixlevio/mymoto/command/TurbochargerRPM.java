/*
 * Sends command 0174, with all formatting inherited unchanged from Base.
 */
package com.ixlevio.mymoto.command;

public class TurbochargerRPM extends Base {
    public TurbochargerRPM() {
        super("0174");
    }
}
