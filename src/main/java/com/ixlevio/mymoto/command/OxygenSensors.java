/*
 * Turns one ECU's reply into text and stores it at that ECU's index in the Bundle arrays
 * formatResult and type_value, which must already exist with at least index+1 slots. A reply not
 * starting with "4" is prefixed NOTSUPPORTED, typed -1 and counted as an error; otherwise, when
 * state is 1, the first data byte after the command echo becomes an eight-character bit string.
 */
package com.ixlevio.mymoto.command;

import android.os.Bundle;

import com.ixlevio.mymoto.OBDCardoctorApplication;

import java.io.Serializable;

public class OxygenSensors extends Base {
	public OxygenSensors(String cmd_, String desc_, String resType_, String impType_, int cmdTimeOut_) {
		super(cmd_, desc_, resType_, impType_, cmdTimeOut_);
	}
	public OxygenSensors(String cmd_) {
		this(cmd_, "", "", "", 3000);
	}
	
	public OxygenSensors(OxygenSensors ot) {
		super(ot);
	}
	
	public void formatResultOne(Bundle data, int index) {
		String reply = super.getData(index);
		String result = reply;
		if (!reply.startsWith("4")) {
			result = "NOTSUPPORTED:" + reply;
			data.getIntArray("type_value")[index] = -1;
			OBDCardoctorApplication.incNumberOfErrors();
			((Serializable[])data.getSerializable("formatResult"))[index] = result;
		} else {
			data.getIntArray("type_value")[index] = 0;
			// In any other state the raw reply is stored unchanged with type 0.
			if (state == 1) {
				OBDCardoctorApplication.isLastError();
				
				if ("NODATA".equals(reply)) {
					((Serializable[])data.getSerializable("formatResult"))[index] = reply;
					data.getIntArray("type_value")[index] = -1;
				} else {
					// Needs two hex digits past cmdLength; for example data byte A5 becomes
					// 10100101.
					if (reply != null && reply.length() > cmdLength + 1) {
						// first data byte as a string of 8 bits, most significant first
						String bits = "";
						for (int i = 0; i < 1; i++) {
							int v = parseInt(reply.substring(cmdLength + i*2, cmdLength + 2+i*2), 16);
							for (int j = 7; j >= 0; j--) {
								boolean bool = ((v>>j) & 0x01) == 1;
								bits += (bool?"1":"0");
							}
						}
						result = bits;
					}
				}
			}
			
			((Serializable[])data.getSerializable("formatResult"))[index] = result;
		}
	}
}
