/*
 * Formats the four data bytes of command 014F as one newline-separated string: a plain count,
 * volts, milliamps and kilopascals, with the last byte multiplied by ten. Short replies, or a
 * state other than 1, are shown raw with type_value -1.
 */
package com.ixlevio.mymoto.command;

import android.os.Bundle;

import java.io.Serializable;

//
//	MaxValues - Maximum values for oxygen sensors for lambda/ O2S voltage, O2S current, intake manifold absolute pressure
//
public class MaxValues extends Base {

	public MaxValues() {
		super("014F");
	}

	@Override
	public void formatResultOne(Bundle bundle, int number) {
		String res = super.getData(number);
		String ret = "";
		if (!res.startsWith("4")) {
			String errorMessage = "NOTSUPPORTED:" + res;
			bundle.getIntArray("type_value")[number] = -1;
			((Serializable[]) bundle.getSerializable("formatResult"))[number] = errorMessage;
			return;
		}

		Serializable[] formatResults = (Serializable[]) bundle
				.getSerializable("formatResult");
		bundle.getIntArray("type_value")[number] = 0;
		// Needs at least eight characters after the prefix, one hex pair per byte.
		if ((state == 1) && (res != null) && (res.length() > cmdLength + 7)) {

			String A = res.substring(cmdLength, cmdLength + 2);
			String B = res.substring(cmdLength + 2, cmdLength + 4);
			String C = res.substring(cmdLength + 4, cmdLength + 6);
			String D = res.substring(cmdLength + 6, cmdLength + 8);
			int a = parseInt(A, 16);
			int b = parseInt(B, 16);
			int c = parseInt(C, 16);
			int d = parseInt(D, 16);
			// Example: bytes "0108320A" give "1", "8 V", "50 mA" and "100 kPa" on four lines.
			ret = ret + a + "\n";
			ret = ret + b + " V" + "\n";
			ret = ret + c + " mA" + "\n";
			ret = ret + (d * 10) + " kPa";
		} else {
			bundle.getIntArray("type_value")[number] = -1;
			ret = res;
		}

		formatResults[number] = ret;
	}
}
