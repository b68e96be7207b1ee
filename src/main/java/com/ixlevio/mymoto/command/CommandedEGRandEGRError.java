/*
 * Command 0169 using Base's default send, read and formatting, with no decoding.
 */
package com.ixlevio.mymoto.command;

public class CommandedEGRandEGRError extends Base{
	
	public CommandedEGRandEGRError(){
		super("0169");
	}

}
