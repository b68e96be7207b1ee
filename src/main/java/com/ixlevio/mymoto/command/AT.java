/*
 * Runs a free-form command string, 3000 ms timeout by default, and formats its reply by line
 * rather than by ECU. Each carriage-return line becomes a number (type 2) when it has a leading
 * numeric part, otherwise text (type -1), and the first line goes under the caller's key.
 */
package com.ixlevio.mymoto.command;

import android.os.Bundle;

import java.io.Serializable;

public class AT extends Base {
	public AT(String cmd, String _desc, String _resType, String _impType, int timeOutMillis) {
		super(cmd, _desc, _resType, _impType, timeOutMillis);
	}

	public AT(String cmd) {
		this(cmd, "", "", "", 3000);
	}

	public AT(Base obj) {
		this(obj.cmd, obj.desc, obj.resType, obj.impType, obj.timeOutMillis);
		this.con=obj.con;
		this.buff=obj.buff;
		this.state=obj.state;
	}

	@Override
	public void formatResult(Bundle b, String key) {
		String res = getResult();
		if (res != null) {
			String[] ress = res.split("\r");
			if (ress.length > 0) {
				res = ress[0];
			}
			b.putString("cmdid", this.cmd);
			b.putString("cmdDesc", this.desc);
			b.putString("unitType2", getUnitType());
			b.putIntArray("type_value", new int[ress.length]);
			b.putSerializable("formatResult", new Serializable[ress.length]);
			for (int i = 0; i < ress.length; i++) {
				int numberLength = 0;
				try {
					// take the leading numeric part of the line
					while (ress[i].length() > numberLength && ress[i].charAt(numberLength) <= '9') {
						numberLength++;
					}
					((Serializable[]) b.getSerializable("formatResult"))[i] = Double.valueOf(ress[i].substring(0, numberLength));
					b.getIntArray("type_value")[i] = 2;
				} catch (Exception e) {
					((Serializable[]) b.getSerializable("formatResult"))[i] = ress[i];
					b.getIntArray("type_value")[i] = -1;
				}
			}
		} else {
			res = "";
		}
		b.putString(key, res);
	}

}
