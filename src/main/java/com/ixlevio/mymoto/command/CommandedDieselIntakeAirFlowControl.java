/*
 * Command 016A using Base's default send, read and formatting, with no decoding.
 */
package com.ixlevio.mymoto.command;

public class CommandedDieselIntakeAirFlowControl extends Base{

	public CommandedDieselIntakeAirFlowControl(){
		super("016A");
	}
}
