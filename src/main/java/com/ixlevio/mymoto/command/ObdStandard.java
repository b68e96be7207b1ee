/*
 * Turns the first data byte of command 011C into the name of the OBD standard the vehicle reports,
 * stored as a string with type_value 0. Codes 1 to 13 map to names; any other code, and any reply
 * when state is not 1, is stored as the raw reply.
 */
package com.ixlevio.mymoto.command;

import android.os.Bundle;

import java.io.Serializable;

//
//	ObdStandard - GET_OBD_STANDARD - Which OBD standard this vehicle conforms to (ex: OBD-II)

public class ObdStandard extends Base {

	public ObdStandard() {
		super("011C");
	}

	public ObdStandard(ObdStandard c) {
		super(c);
	}

	@Override
	public void formatResultOne(Bundle b, int number) {
		String res = super.getData(number);
		if (!res.startsWith("4")) { // result don't start by 4.. so bad
			// (command not good. maybe)
			String errorMessage = "NOTSUPPORTED:" + res;
			b.getIntArray("type_value")[number] = -1;
			((Serializable[]) b.getSerializable("formatResult"))[number] = errorMessage;
			return;
		}

		// Text results use type_value 0; only the rejected and NODATA cases set -1.
		b.getIntArray("type_value")[number] = 0;
		if (state == 1) {
			if ("NODATA".equals(res)) {
				((Serializable[]) b.getSerializable("formatResult"))[number] = res;
				b.getIntArray("type_value")[number] = -1;
			} else if ((res != null) && (res.length() > cmdLength + 1)) {
				// The two hex digits after the prefix form the code; for example "0B" is 11, shown
				// as "JOBD and OBD II".
				String hs = res.substring(cmdLength, cmdLength + 2);
				int a = parseInt(hs, 16);
				switch (a) {
				case 1:
					res = "OBD-II as defined by the CARB";
					break;
				case 2:
					res = "OBD as defined by the EPA";
					break;
				case 3:
					res = "OBD and OBD-II";
					break;
				case 4:
					res = "OBD-I";
					break;
				case 5:
					res = "Not meant to comply with any OBD standard";
					break;
				case 6:
					res = "EOBD (Europe)";
					break;
				case 7:
					res = "EOBD and OBD-II";
					break;
				case 8:
					res = "EOBD and OBD";
					break;
				case 9:
					res = "EOBD, OBD and OBD II";
					break;
				case 10:
					res = "JOBD (Japan)";
					break;
				case 11:
					res = "JOBD and OBD II";
					break;
				case 12:
					res = "JOBD and EOBD";
					break;
				case 13:
					res = "JOBD, EOBD, and OBD II";
					break;
				// Unknown codes keep res as the raw reply string.
				default:
					break;
				}
			}
		}
		((Serializable[]) b.getSerializable("formatResult"))[number] = res;
	}
}
