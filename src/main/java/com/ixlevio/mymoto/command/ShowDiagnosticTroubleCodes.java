/*
 * Sends command 03, with all formatting inherited unchanged from Base.
 */
package com.ixlevio.mymoto.command;

public class ShowDiagnosticTroubleCodes extends Base {
	public ShowDiagnosticTroubleCodes() {
		super("03");
	}
}
