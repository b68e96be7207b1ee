/*
 * Command 0165 using Base's default send, read and formatting, with no decoding.
 */
package com.ixlevio.mymoto.command;

public class AuxiliaryInputOrOutputSupported extends Base{

	public AuxiliaryInputOrOutputSupported(){
		super("0165");
	}

}
