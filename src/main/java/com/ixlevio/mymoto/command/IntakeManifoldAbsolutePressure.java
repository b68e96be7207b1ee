package com.ixlevio.mymoto.command;

//
// 	Intake Manifold Absolute Pressure
//
public class IntakeManifoldAbsolutePressure extends Base {
	public IntakeManifoldAbsolutePressure() {
		// No override here, so Base decodes and formats this reply.
		super("0187");
	}
}
