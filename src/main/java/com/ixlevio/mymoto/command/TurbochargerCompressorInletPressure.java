/*
 * Sends command 016F, with all formatting inherited unchanged from Base.
 */
package com.ixlevio.mymoto.command;

public class TurbochargerCompressorInletPressure extends Base {
    public TurbochargerCompressorInletPressure() {
        super("016F");
    }
}
