/*
 * Decodes the first data byte of the 0103 reply into fuel-loop status text and stores it in the
 * bundle slot. "type_value" is 0 for decoded text and -1 otherwise.
 */
package com.ixlevio.mymoto.command;

import android.os.Bundle;

import java.io.Serializable;

/**
 *  Reports the fuel system status (open or closed loop).
 *
 *
 */
public class FuelSystemStatus extends Base {

    public FuelSystemStatus() {
        super("0103");
    }

    @Override
    public void formatResultOne(Bundle b, int number) {
        String res = super.getData(number);
        String ret = "";
        // Preset to 0; each failure path below overwrites it with -1.
        b.getIntArray("type_value")[number] = 0;
        if (!res.startsWith("4")) {
            res = "NOTSUPPORTED:" + res;
            b.getIntArray("type_value")[number] = -1;
            ((Serializable[]) b.getSerializable("formatResult"))[number] = res;
            return;
        }
        // Needs two hex digits after the cmdLength prefix; a short reply is stored as it came.
        if (state == 1 && (res != null) && (res.length() > cmdLength + 1)) {
            String A = res.substring(cmdLength, cmdLength + 2);
            int a = parseInt(A, 16);
            // Each set bit appends its text with no separator, so 0x03 gives the open and closed
            // loop phrases run together. Bits above 0x10, or a zero byte, leave an empty string.
            if ((a & 0x1) == 0x1) { // bit mask check
                ret += "Open loop: insufficient engine temperature";
            }
            if ((a & 0x2) == 0x2) { // bit mask check
                ret += "Closed loop: using O2 sensor for fuel mix";
            }
            if ((a & 0x4) == 0x4) { // bit mask check
                ret += "Open loop: engine load OR fuel cut due to deceleration";
            }
            if ((a & 0x8) == 0x8) { // bit mask check
                ret += "Open loop: system failure";
            }
            if ((a & 0x10) == 0x10) { // bit mask check
                ret += "Closed loop: using O2 sensor but there is a fault in the feedback system";
            }

        } else {
            b.getIntArray("type_value")[number] = -1;
            ret = res;
        }

        ((Serializable[]) b.getSerializable("formatResult"))[number] = ret;
    }

}
