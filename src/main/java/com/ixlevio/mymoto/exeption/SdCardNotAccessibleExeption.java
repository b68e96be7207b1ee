/*
 * Checked exception that carries only a caller-supplied message.
 */
package com.ixlevio.mymoto.exeption;

public class SdCardNotAccessibleExeption extends Exception {
	public SdCardNotAccessibleExeption(String string) {
		super(string);
	}

}
