/*
 * Request "0172", with all parsing and formatting inherited from Base.
 */
package com.ixlevio.mymoto.command;

public class WastegateControl extends Base {

    public WastegateControl() {
        super("0172");
    }
}
