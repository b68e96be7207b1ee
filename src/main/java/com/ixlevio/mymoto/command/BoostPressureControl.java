/*
 * Command 0170 using Base's default send, read and formatting, with no decoding.
 */
package com.ixlevio.mymoto.command;

public class BoostPressureControl extends Base{

	public BoostPressureControl(){
		super("0170");
	}


}
