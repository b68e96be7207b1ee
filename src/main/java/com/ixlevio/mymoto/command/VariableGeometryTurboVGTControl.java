/*
 * Sends command 0171, with all formatting inherited unchanged from Base.
 */
package com.ixlevio.mymoto.command;

public class VariableGeometryTurboVGTControl extends Base {
    public VariableGeometryTurboVGTControl() {
        super("0171");
    }
}
