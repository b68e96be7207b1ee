/*
 * Turns the reply to command 0112 into text naming which of three status bits are set, on top of
 * Base's formatting.
 */
package com.ixlevio.mymoto.command;

import android.os.Bundle;

import java.io.Serializable;

public class AirStatus extends Base {

	public AirStatus() {
		super("0112");
	}



	@Override
	public void formatResultOne(Bundle b, int number) {
		super.formatResultOne(b, number);
		String res = (String) ((Serializable[]) b.getSerializable("formatResult"))[number];
		String ret = "";
		if (!res.startsWith("4")) {
			// Base already marked it NOTSUPPORTED
			b.getIntArray("type_value")[number] = -1;
			((Serializable[]) b.getSerializable("formatResult"))[number] = res;
		} else {
			if (state == DATA_READY && res != null && res.length() > cmdLength + 1) {
				// This is the byte after the cmdLength-character prefix, so "411202" gives 0x02
				// and the downstream text. Texts for several set bits are joined with no
				// separator.
				int a = parseInt(res.substring(cmdLength, cmdLength + 2), 16);
				if ((a & 0x01) == 0x01) {
					ret += "Upstream of catalytic converter";
				}
				if ((a & 0x02) == 0x02) {
					ret += "Downstream of catalytic converter";
				}
				if ((a & 0x04) == 0x04) {
					ret += "From the outside atmosphere or off";
				}
			} else {
				b.getIntArray("type_value")[number] = -1;
				ret = res;
			}
			((Serializable[]) b.getSerializable("formatResult"))[number] = ret;
		}
	}

}
