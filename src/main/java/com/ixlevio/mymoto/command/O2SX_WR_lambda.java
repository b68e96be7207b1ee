/*
 * Decodes a wide-range oxygen sensor reply of two 16-bit values into a double array {A / 32768, B
 * / 8192}, stored with type_value 3; O2S1 to O2S8 rely on it.
 */
package com.ixlevio.mymoto.command;

import android.os.Bundle;

import com.ixlevio.mymoto.OBDCardoctorApplication;

import java.io.Serializable;

//
// 	Wide range Oxygen Sensor
// 	Fuel/Air Equivalence Ratio (A / 32768) and second value (B / 8192)
//
public class O2SX_WR_lambda extends Base {
	public O2SX_WR_lambda(String cmd, String name, String fClass, String fType,
			int imperial) {
		super(cmd, name, fClass, fType, imperial);
	}

	public O2SX_WR_lambda(String cmd) {
		this(cmd, "", "", "", 3000);
	}

	@Override
	public void formatResultOne(Bundle bundle, int number) {
		String A, B;
		double[] res = new double[2];
		String data = getData(number);
		if (!data.startsWith("4")) { // result don't start by 4.. so bad
										// (command not good. maybe)
			String errorMessage = "NOTSUPPORTED:" + data;
			bundle.getIntArray("type_value")[number] = -1;
			OBDCardoctorApplication.incNumberOfErrors();

			((Serializable[]) bundle.getSerializable("formatResult"))[number] = errorMessage;
			return;
		}

		// Needs eight hex characters after the prefix: the first four are A and the next four are
		// B.
		if ((state == 1) && (data != null) && (data.length() > cmdLength + 7)) {
			OBDCardoctorApplication.isLastError();
			A = data.substring(cmdLength, cmdLength + 4);
			B = data.substring(cmdLength + 4, cmdLength + 8);
			try {
				// Example: A "8000" is 32768, giving 1.0; B "4000" is 16384, giving 2.0. Neither
				// value is rounded.
				double lambda_value = Integer.parseInt(A, 16) / 32768.0;
				res[0] = lambda_value;
				int current_value = Integer.parseInt(B, 16);
				double current = current_value / 8192.0;
				res[1] = current;

				bundle.getIntArray("type_value")[number] = 3;
				((Serializable[]) bundle.getSerializable("formatResult"))[number] = res;
			} catch (Exception e) {
				// A non-hex reply flags the slot -1 without writing to formatResult.
				bundle.getIntArray("type_value")[number] = -1;
			}
		} else {
			super.formatResultOne(bundle, number);
			bundle.getIntArray("type_value")[number] = -1;
		}
	}
}
