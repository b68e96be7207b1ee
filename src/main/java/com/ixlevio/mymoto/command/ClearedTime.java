/*
 * Int16 reading for command 014E; decoding is inherited from Int16.
 */
package com.ixlevio.mymoto.command;

public class ClearedTime extends Int16{

	public ClearedTime(){
		super("014E");
	}

}
