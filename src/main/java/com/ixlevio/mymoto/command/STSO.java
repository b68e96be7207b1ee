/*
 * Decodes two signed trim bytes from one ECU reply into a text pair of percentages. A reply not
 * starting with "4" is counted as an error and typed -1; a valid one is typed 0, even though its
 * value is text.
 */
package com.ixlevio.mymoto.command;

import android.os.Bundle;

import com.ixlevio.mymoto.OBDCardoctorApplication;

import java.io.Serializable;

public class STSO extends Base {
	public STSO(String cmd_, String desc_, String resType_, String impType_, int cmdTimeOut_) {
		super(cmd_, desc_, resType_, impType_, cmdTimeOut_);
	}
	
	public STSO(String cmd_) {
		this(cmd_, "", "%", "%", 3000);
	}

	public STSO(Percentage ot) {
		super(ot);
	}
	
	public void formatResultOne(Bundle data, int index) {
		String str = super.getData(index);
		if (!str.startsWith("4")) {
			str = "NOTSUPPORTED:" + str;
			data.getIntArray("type_value")[index] = -1;
			OBDCardoctorApplication.incNumberOfErrors();
			((Serializable[])data.getSerializable("formatResult"))[index] = str;
		} else {
			OBDCardoctorApplication.isLastError();
			data.getIntArray("type_value")[index] = 0;
			// Both bytes need four hex digits past cmdLength; shorter replies or a state other
			// than 1 fall back to Base's formatting with type -1.
			if (state == 1 && str != null && str.length() > cmdLength+3) {
				String sv1, sv2;
				sv1 = str.substring(cmdLength, cmdLength+2);
				sv2 = str.substring(cmdLength+2, cmdLength+4);
				
				int v1, v2;
				// (A-128)*100/128, truncated: byte 80 (128) gives 0 and FF gives 99.
				v1 = ((parseInt(sv1, 16) - 128) * 100) / 128;
				// Java division truncates toward zero, so byte 00 gives -100 and 7F gives 0, like
				// 80.
				v2 = ((parseInt(sv2, 16) - 128) * 100) / 128;
				
				// The result is text such as "0 % 99 %", not a number.
				str = v1 + " % " + v2 +" %";
				((Serializable[])data.getSerializable("formatResult"))[index] = str;
			} else {
				super.formatResultOne(data, index);
				data.getIntArray("type_value")[index] = -1;
			}
		}
	}

}
