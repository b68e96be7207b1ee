package com.ixlevio.mymoto.command;

/**
 * This command returns the relative state of charge of hybrid battery pack remaining life. Range 0 to 100 %

 */

public class HybridBatteryPackRemainingLife  extends Base {

	/**
	 * Extends Base, not Percentage, even though a percent range is documented above.
	 */
	public HybridBatteryPackRemainingLife() {
		super("015B"); 
	}
}
