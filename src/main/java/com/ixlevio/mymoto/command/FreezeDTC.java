/*
 * Reads the freeze-frame code reply and turns its four hex digits into a code string such as P0133
 * through getCode. The result goes into the bundle's "formatResult" slot, with a "type_value" code
 * alongside. A non-zero code also sets anyErrors, which isDTCError hands back to callers.
 */
package com.ixlevio.mymoto.command;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Reads the DTC that caused the freeze frame to be stored.
 *
 */
public class FreezeDTC extends Base {

    /**
     * Once true it stays true for the object's life; no method here resets it.
     */
    boolean anyErrors = false;

    public FreezeDTC(PIDsSupport pids) {
        super(pids);
    }

    /**
     *
     * @param s command in hex
     * @param d
     * @param t ResultType
     * @param i ImpType
     * @param ctm Timeout
     */
    public FreezeDTC(String s, String d, String t, String i, int ctm) {
        super(s, d, t, i, ctm);
    }

    public FreezeDTC() {
        // Defaults to command 0102 with empty extra strings and a timeout value of 3000.
        this("0102", "", "", "", 3000);
    }

    public FreezeDTC(String s) {
        this(s, "", "", "", 3000);
    }

    /**
     *
     * @param b
     * @param number
     */
    @Override
    public void formatResultOne(Bundle b, int number) {
        String res = super.getData(number);
        if (!res.startsWith("4")) {
            res = "NOTSUPPORTED:" + res; // fixme put description to translation file
            b.getIntArray("type_value")[number] = -1;
            ((Serializable[]) b.getSerializable("formatResult"))[number] = res;
            return;
        } else if (state == 1) {
            if ((res != null) && (res.length() > cmdLength + 3)) {
                String data = res.substring(cmdLength, cmdLength + 4);
                String outs = "";
                // The all-zero reply means no code: it stores an empty string with type 0 and
                // leaves anyErrors untouched.
                if (0 != data.compareTo("0000")) {
                    anyErrors = true;
                    outs = getCode(data);
                }
                res = outs;
                b.getIntArray("type_value")[number] = 0;
            } else {
                // A reply too short to hold four digits after the prefix is stored unchanged with
                // type -1.
                b.getIntArray("type_value")[number] = -1;
            }
        } else {
            b.getIntArray("type_value")[number] = -1;
        }

        ((Serializable[]) b.getSerializable("formatResult"))[number] = res;
    }

    /**
     *
     * @return boolean
     */
    public boolean isDTCError() {
        return anyErrors;
    }

    /**
     * Converts a 4 digit hex value into a DTC code such as P0123
     *
     * @param sDCode
     * @return String
     */
    String getCode(String sDCode) {
        String res = "";
        int nCode = parseInt(sDCode, 16);

        try {
            // Zero yields an empty string. Four hex digits give at most 0xFFFF, so nCode >> 14 is
            // always 0 to 3 and exactly one letter case matches.
            if (nCode > 0) {
                int char1 = nCode >> 14;
                switch (char1) {
                    case 0:
                        res += "P";
                        break;
                    case 1:
                        res += "C";
                        break;
                    case 2:
                        res += "B";
                        break;
                    case 3:
                        res += "U";
                        break;
                }

                // Example: "0133" is 307. Bits 15-14 are 0, giving P, and bits 13-12 give '0'. The
                // nibbles 1, 3, 3 then complete "P0133".
                char char2 = (char) (((nCode >> 12) & 0x3) + 0x30);
                res += char2;

                int char3 = (nCode >> 8) & 0xf;
                res += Integer.toHexString(char3).toUpperCase();

                int char4 = (nCode >> 4) & 0xf;
                res += Integer.toHexString(char4).toUpperCase();

                char char5 = (char) (nCode & 0xf);
                res += Integer.toHexString(char5).toUpperCase();
            }

        } catch (Exception e) {
        }

        return res;
    }

}// end freeze dtc
