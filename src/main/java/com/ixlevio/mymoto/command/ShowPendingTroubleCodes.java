/*
 * Sends command 07, with all formatting inherited unchanged from Base.
 */
package com.ixlevio.mymoto.command;

public class ShowPendingTroubleCodes extends Base {
	public ShowPendingTroubleCodes() {
		super("07");
	}
}
