/*
 * Command 0162 using Base's default send, read and formatting, with no decoding.
 */
package com.ixlevio.mymoto.command;

public class ActualEnginePercentTorque extends Base{

	public ActualEnginePercentTorque(){
		super("0162");
	}

}
