/*
 * Reports command 011E as "active" or "not active" from bit 0 of its first data byte. Replies not
 * starting with "4" get a NOTSUPPORTED prefix and type -1.
 */
package com.ixlevio.mymoto.command;

import android.os.Bundle;

import java.io.Serializable;

public class AuxiliaryInputStatus extends Base {



	public AuxiliaryInputStatus() {
		super("011E");
	}



	@Override
	public void formatResultOne(Bundle b, int number) {
		String res = "";
		if (!getData(number).startsWith("4")) {
			res = "NOTSUPPORTED:" + getData(number);
			b.getIntArray("type_value")[number] = -1;
			((Serializable[]) b.getSerializable("formatResult"))[number] = res;
		} else {
			// When the state is not DATA_READY, the slot keeps its initial null.
			if (state == DATA_READY) {
				int a = getInt(number);
				if ((a & 0x01) == 0x01) {
					res += "active";
				} else {
					res += "not active";
				}
				((Serializable[]) b.getSerializable("formatResult"))[number] = res;
			}
		}
	}

	/**
	 * Returns the hex byte right after the cmdLength-character prefix, or 0 when not ready or too
	 * short, so "411E01" gives 1.
	 */
	public int getInt(int number) {
		int res = 0;
		String data = getData(number);
		if (state == DATA_READY && data != null && data.length() > cmdLength + 1) {
			res = parseInt(data.substring(cmdLength, cmdLength + 2), 16);
		}
		return res;
	}

}
