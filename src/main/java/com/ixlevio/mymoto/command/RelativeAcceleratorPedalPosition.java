/*
 * Sends command 015A, with all formatting inherited unchanged from Base.
 */
package com.ixlevio.mymoto.command;

public class RelativeAcceleratorPedalPosition extends Base {
    public RelativeAcceleratorPedalPosition() {
        super("015A");
    }
}
