/*
 * Decodes a single-byte reply: getInt reads the two hex digits after the echoed command prefix,
 * and formatResultOne stores that integer in slot number of the bundle's "formatResult" array,
 * setting the matching "type_value" entry to 1 on success or -1 on failure.
 */
package com.ixlevio.mymoto.command;

import android.os.Bundle;

import com.ixlevio.mymoto.OBDCardoctorApplication;

import java.io.Serializable;

//
//	Number between 0-255, read from the first data byte.
//
public class Int8 extends Base {
	public Int8(Int8 c) {
		super(c);
	}

	public Int8(String cmd) {
		this(cmd, "", "", "", 3000);
	}

	public Int8(String cmd, String name, String fClass, String fType,
			int imperial) {

		super(cmd, name, fClass, fType, imperial);
	}

	public int getInt(int number) {
		int res = 0;
		String data = getData(number);
		// Returns 0 unless state is 1 and at least two characters follow the first cmdLength ones;
		// for example "7F" there gives 127.
		if ((state == 1) && (data != null) && (data.length() > cmdLength + 1)) {
			String hs = data.substring(cmdLength, cmdLength + 2);
			res = parseInt(hs, 16);
		}
		return res;
	}

	@Override
	public void formatResultOne(Bundle b, int number) {
		String data = getData(number);
		if (!data.startsWith("4")) {
			String errorMessage = "NOTSUPPORTED:" + data;
			b.getIntArray("type_value")[number] = -1;
			OBDCardoctorApplication.incNumberOfErrors();

			((Serializable[]) b.getSerializable("formatResult"))[number] = errorMessage;
			return;
		}

		if (state == 1) {

			OBDCardoctorApplication.isLastError();

			b.getIntArray("type_value")[number] = 1;
			((Serializable[]) b.getSerializable("formatResult"))[number] = this.getInt(number);
		} else {
			super.formatResultOne(b, number);
			b.getIntArray("type_value")[number] = -1;
		}

	}

}
