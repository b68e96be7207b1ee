/*
 * Decodes a wide-range oxygen sensor reply into a two-element double array holding the equivalence
 * ratio (A / 32768) and volts (B / 8192), each truncated to two decimals and stored with
 * type_value 3.
 */
package com.ixlevio.mymoto.command;

import android.os.Bundle;

import com.ixlevio.mymoto.OBDCardoctorApplication;

import java.io.Serializable;

//
// 	Wide range Oxygen Sensor
// 	Fuel Air Equivalence Ratio and Voltage
public class O2WR extends Base {

	public O2WR(String cmd, String name, String fClass, String fType,
			int imperial) {
		super(cmd, name, fClass, fType, imperial);
	}

	public O2WR(String cmd) {
		this(cmd, "", "", "", 3000);
	}

	@Override
	public void formatResultOne(Bundle b, int number) {
		String A, B;
		double[] res = new double[2];
		String data = getData(number);
		if (!data.startsWith("4")) { // result don't start by 4.. so bad
										// (command not good. maybe)
			String errorMessage = "NOTSUPPORTED:" + data;
			b.getIntArray("type_value")[number] = -1;
			OBDCardoctorApplication.incNumberOfErrors();

			((Serializable[]) b.getSerializable("formatResult"))[number] = errorMessage;
			return;
		}
		// Needs eight hex characters after the prefix, four each for A and B.
		if ((state == 1) && (data != null) && (data.length() > cmdLength + 7)) {
			OBDCardoctorApplication.isLastError();
			A = data.substring(cmdLength, cmdLength + 4);
			B = data.substring(cmdLength + 4, cmdLength + 8);
			try {
				double my_o2 = Integer.parseInt(A, 16) / 32768.0;
				// Multiplying by 100, casting to int and dividing again drops digits past the
				// second decimal: "8CCD" (36045) is 1.100006 and is kept as 1.1.
				my_o2 = (int) (my_o2 * 100f) / 100.0;
				res[0] = my_o2;
				// Example: "2000" (8192) gives exactly 1.0 volt.
				double my_v = Integer.parseInt(B, 16) / 8192.0;
				my_v = (int) (my_v * 100f) / 100.0;
				res[1] = my_v;
				b.getIntArray("type_value")[number] = 3;
				((Serializable[]) b.getSerializable("formatResult"))[number] = res;
			} catch (Exception e) {
				// a reply that is not hex is shown as it came, flagged -1
				b.getIntArray("type_value")[number] = -1;
				((Serializable[]) b.getSerializable("formatResult"))[number] = data;
			}
		} else {
			// Short replies, or a state other than 1, go to Base formatting and are then flagged
			// -1.
			super.formatResultOne(b, number);
			b.getIntArray("type_value")[number] = -1;
		}
	}
}
