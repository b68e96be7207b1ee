/*
 * Formats the first data byte of command 0150, times ten, as a "g/s" string; type_value 0 marks a
 * text result, and -1 marks a rejected or short reply, which is shown raw instead.
 */
package com.ixlevio.mymoto.command;

import android.os.Bundle;

import java.io.Serializable;

//
//	Maximum air flow rate of the MAF sensor, in g/s (first data byte * 10)
//
public class MaxMAF extends Base {
	public MaxMAF() {
		super("0150");
	}

	@Override
	public void formatResultOne(Bundle b, int number) {
		String res = super.getData(number);
		String ret = "";
		if (!res.startsWith("4")) {
			String errorMessage = "NOTSUPPORTED:" + res;
			b.getIntArray("type_value")[number] = -1;
			((Serializable[]) b.getSerializable("formatResult"))[number] = errorMessage;
			return;
		}

		Serializable[] formatResults = (Serializable[]) b
				.getSerializable("formatResult");
		b.getIntArray("type_value")[number] = 0;
		if ((state == 1) && (res != null) && (res.length() > cmdLength + 1)) {
			String hs = res.substring(cmdLength, cmdLength + 2);
			// Example: "0F" parses to 15 and is shown as "150 g/s".
			int a = parseInt(hs, 16);
			ret = ret + (a * 10) + " g/s";
		} else {
			ret = res;
			b.getIntArray("type_value")[number] = -1;
		}
		formatResults[number] = ret;
	}
}
