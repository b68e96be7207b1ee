/*
 * Decodes a narrow-band oxygen sensor reply into volts and a fuel trim percentage, stored as a
 * double array with type_value 3; O211 to O224 rely on it. A trim byte of 255 yields a one-element
 * array holding only the voltage.
 */
package com.ixlevio.mymoto.command;

import android.os.Bundle;

import com.ixlevio.mymoto.OBDCardoctorApplication;

import java.io.Serializable;

//
// 	Oxygen Sensor - Voltage and Fuel Trim
// 	If the fuel trim value is 255 percent, there is no fuel trim for this oxygen sensor.
//
public class O2VS extends Base {
	public O2VS(O2VS c) {
		super(c);
	}

	public O2VS(String cmd, String name, String fClass, String fType,
			int imperial) {

		super(cmd, name, fClass, fType, imperial);
	}

	public O2VS(String cmd) {
		this(cmd, "", "", "", 3000);
	}

	@Override
	public void formatResultOne(Bundle bundle, int number) {
		String ret = "", A, B;
		double[] res = new double[2];
		String data = getData(number);
		if (!data.startsWith("4")) { // result don't start by 4.. so bad
										// (command not good. maybe)
			String errorMessage = "NOTSUPPORTED:" + getData(number);
			bundle.getIntArray("type_value")[number] = -1;
			OBDCardoctorApplication.incNumberOfErrors();

			((Serializable[]) bundle.getSerializable("formatResult"))[number] = errorMessage;
			return;
		}

		// Needs four hex characters after the prefix: byte A gives the voltage and byte B the
		// trim.
		if ((state == 1) && (data != null) && (data.length() > cmdLength + 3)) {
			OBDCardoctorApplication.isLastError();
			A = data.substring(cmdLength, cmdLength + 2);
			B = data.substring(cmdLength + 2, cmdLength + 4);
			try {
				// Voltage is A / 200, so "B4" (180) gives 0.9.
				double my_o2 = Integer.parseInt(A, 16) / 200.0;
				res[0] = my_o2;
				int fuel_trim_val = Integer.parseInt(B, 16);
				int fuel_trim = -1;

				if (fuel_trim_val < 255) {
					// Trim is (B - 128) * 100 / 128, cut to one decimal toward zero: "C0" (192)
					// gives 50.0, while "7F" (127) gives -0.78125, which becomes -7 tenths, so
					// -0.7.
					fuel_trim = (fuel_trim_val - 128) * 100;
					float float_fuel_trim = (float) fuel_trim / 128;
					fuel_trim = (int) (float_fuel_trim * 10);
					double fuel_trim_double = fuel_trim / 10.0;
					res[1] = fuel_trim_double;
					bundle.getIntArray("type_value")[number] = 3;
					((Serializable[]) bundle.getSerializable("formatResult"))[number] = res;
				} else {
					res = new double[1];
					res[0] = my_o2;
					bundle.getIntArray("type_value")[number] = 3;
					((Serializable[]) bundle.getSerializable("formatResult"))[number] = res;
				}
			} catch (Exception e) {

				// On a parse failure, and below when the reply is short or state is not 1, the
				// slot is flagged -1 and its formatResult is set to an empty string, replacing
				// anything Base stored there.
				super.formatResultOne(bundle, number);
				bundle.getIntArray("type_value")[number] = -1;
				((Serializable[]) bundle.getSerializable("formatResult"))[number] = ret;
			}
		} else {
			super.formatResultOne(bundle, number);
			bundle.getIntArray("type_value")[number] = -1;
			((Serializable[]) bundle.getSerializable("formatResult"))[number] = ret;
		}
	}
}
