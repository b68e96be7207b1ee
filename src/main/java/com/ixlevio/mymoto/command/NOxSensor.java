/*
 * Command 0183 with no override, so Base does all reply formatting.
 */
package com.ixlevio.mymoto.command;

//
// 	NOx Sensor
//
public class NOxSensor extends Base {
	public NOxSensor() {
		super("0183");
	}
}
