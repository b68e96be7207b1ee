/*
 * Command 0184 with no override, so Base does all reply formatting.
 */
package com.ixlevio.mymoto.command;

//
// 	Manifold Surface Temperature
//
public class ManifoldSurfaceTemperature extends Base {
	public ManifoldSurfaceTemperature() {
		super("0184");
	}
}
