/*
 * Checked exception that carries only a message string.
 */
package com.ixlevio.mymoto.exeption;

public class myInterruptException extends Exception{
	public myInterruptException(String string) {
		super(string);
	}

}
