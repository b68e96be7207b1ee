/*
 * Scales a one-byte Double8 reading to a 0 to 100 percentage and stores it per ECU as a Double
 * with type 2.
 */
package com.ixlevio.mymoto.command;

import android.os.Bundle;

import com.ixlevio.mymoto.OBDCardoctorApplication;

import java.io.Serializable;

public class Percentage extends Double8 {
	public Percentage(String cmd_) {
		super(cmd_);
	}
	public Percentage(Percentage ot) {
		super(ot);
	}
	
	public double getDouble(int index) {
		double v = getInt(index);
		if (state == 1) {
			// Truncates to two decimals: byte 128 gives 50.196..., then 5019, then 50.19.
			v = (int)( (v * 100 / 255.0) * 100)/100.0;
		}
		return v;
	}
	
	/**
	 * A reply not starting with "4" counts as an error; a state other than 1 falls back to
	 * Double8's formatting and is forced to type -1.
	 */
	public void formatResultOne(Bundle data, int index) {
		String str = getData(index);
		if (!str.startsWith("4")) {
			str = "NOTSUPPORTED:" + getData(index);
			data.getIntArray("type_value")[index] = -1;
			OBDCardoctorApplication.incNumberOfErrors();
			((Serializable[])data.getSerializable("formatResult"))[index] = str;
		} else if (state == 1) {
			OBDCardoctorApplication.isLastError();
			double v = getDouble(index);
			((Serializable[])data.getSerializable("formatResult"))[index] = v;
			data.getIntArray("type_value")[index] = 2;
		} else {
			super.formatResultOne(data, index);
			data.getIntArray("type_value")[index] = -1;
		}
	}
}
