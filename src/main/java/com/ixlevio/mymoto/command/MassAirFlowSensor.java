package com.ixlevio.mymoto.command;

//
// 	Mass Air Flow Sensor
//
public class MassAirFlowSensor extends Base {
	public MassAirFlowSensor() {
		// No override here, so Base decodes and formats this reply.
		super("0166");
	}
}
