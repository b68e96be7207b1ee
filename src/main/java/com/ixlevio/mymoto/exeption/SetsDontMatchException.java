/*
 * Checked exception whose only state is the message passed to its constructor.
 */
package com.ixlevio.mymoto.exeption;

public class SetsDontMatchException extends Exception {
	public SetsDontMatchException(String string) {
		super(string);
	}

}
