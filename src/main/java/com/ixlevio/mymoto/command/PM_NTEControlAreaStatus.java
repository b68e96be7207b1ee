/*
 * Sends command 017E, with all formatting inherited unchanged from Base.
 */
package com.ixlevio.mymoto.command;

public class PM_NTEControlAreaStatus extends Base {
    public PM_NTEControlAreaStatus() {
        super("017E");
    }
}
