/*
 * Decodes the two-byte reply to command 0101 into a line for the malfunction indicator lamp and a
 * line for the ignition type. The text goes into slot number of the bundle's "formatResult" array.
 * Slot number of "type_value" gets 0 for decoded text and -1 for an unsupported or unreadable
 * reply.
 */
package com.ixlevio.mymoto.command;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Reports the MIL status, the number of stored codes and the ignition type.
 *
 */
public class DTCStatus extends Base {

    /**
     * Set from the low seven bits of the first byte only while the MIL bit is on; nothing here
     * clears it or isMil.
     */
    private int errCodeCnt = 0;
    private boolean isMil = false;
    private boolean isCompression = false;

    public DTCStatus() {
        super("0101");
    }

    /**
     *
     * @param bundle
     * @param number
     */
    @Override
    public void formatResultOne(Bundle bundle, int number) {

        String res = super.getData(number);
        String ret = "";

        if (!res.startsWith("4")) {
            res = "NOTSUPPORTED:" + res; // TODO make code in locale
            bundle.getIntArray("type_value")[number] = -1;
            ((Serializable[]) bundle.getSerializable("formatResult"))[number] = res;
            return;
        }
        if (state == 1) {
            // Needs at least four hex digits after the cmdLength-character prefix, which are byte
            // A and byte B.
            if ((res != null) && (res.length() > cmdLength + 3)) {
                bundle.getIntArray("type_value")[number] = 0;
                String A = res.substring(cmdLength, cmdLength + 2);
                String B = res.substring(cmdLength + 2, cmdLength + 4);
                int a = parseInt(A, 16);
                int b = parseInt(B, 16);

                ret += "MIL: ";
                // Example: A = "83" gives 0x83, so bit 7 is set and the count is 0x83 & 0x7F = 3,
                // giving "MIL: on (3)".
                if ((a & 0x80) == 0x80) { // bit mask check (bit 7 == 1);
                    isMil = true;
                    ret += "on (";
                    errCodeCnt = (a & 0x7F);
                    ret += errCodeCnt + ")";
                } else {
                    ret += "off";
                }
                ret += "\n";
                if ((b & 0x08) == 0x08) { // bit 3 == 1;
                    ret += "Compression ignition"; // type;
                } else {
                    ret += "Spark ignition"; // type;
                }

            } else {
                bundle.getIntArray("type_value")[number] = -1;
                ret = res;
            }

            ((Serializable[]) bundle.getSerializable("formatResult"))[number] = ret;
        } else {
            bundle.getIntArray("type_value")[number] = -1;
            ((Serializable[]) bundle.getSerializable("formatResult"))[number] = res;
        }
    }
}
