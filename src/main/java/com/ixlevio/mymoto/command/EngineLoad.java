package com.ixlevio.mymoto.command;

/**
 * this command returns the calculated data. Range 0 to 100 %

 */
public class EngineLoad extends Percentage {

	/**
	 * PID 04; Percentage handles the reply, as for the other percent commands.
	 */
	public EngineLoad() {
		super("0104");
	}

}
