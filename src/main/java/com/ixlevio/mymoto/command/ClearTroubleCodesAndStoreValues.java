/*
 * Sends command 04 and reports its reply through Base's default formatting.
 */
package com.ixlevio.mymoto.command;

public class ClearTroubleCodesAndStoreValues extends Base {

	public ClearTroubleCodesAndStoreValues() {
		super("04");
	}

}
