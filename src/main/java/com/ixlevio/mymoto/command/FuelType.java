/*
 * Maps the single data byte of the 0151 reply to a fuel type name and stores it in the bundle's
 * "formatResult" slot. "type_value" is -1 for an unsupported or short reply and 0 otherwise.
 */
package com.ixlevio.mymoto.command;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Reports the fuel type the vehicle uses.
 *
 *
 */
public class FuelType extends Base {

    public FuelType() {
        // Command 0151 is passed up to Base; getData, state and cmdLength used below are
        // inherited.
        super("0151");
    }

    @Override
    public void formatResultOne(Bundle b, int number) {
        String res = super.getData(number);
        String ret = "";
        // A reply not starting with "4" is stored with a NOTSUPPORTED prefix, and the method
        // returns before any decoding.
        if (!res.startsWith("4")) {
            res = "NOTSUPPORTED:" + res;
            b.getIntArray("type_value")[number] = -1;
            ((Serializable[]) b.getSerializable("formatResult"))[number] = res;
            return;
        }
        // Set only after the support check, so the early return above keeps -1.
        b.getIntArray("type_value")[number] = 0;
        // Needs two hex digits after the cmdLength prefix. Otherwise the type becomes -1, and an
        // empty string is stored rather than the raw reply.
        if (state == 1 && (res != null) && (res.length() > cmdLength + 1)) {
            String A = res.substring(cmdLength, cmdLength + 2);
            int a = parseInt(A, 16);
            // Codes 0x01 to 0x16 each map to one name: "04" gives 4, Diesel, and "0C" gives 12,
            // Bifuel running LPG. 0x00 or anything above 0x16 matches no case and leaves an empty
            // string with type 0.
            switch (a) {
                case 0x01:
                    ret += "Gasoline";
                    break;
                case 0x02:
                    ret += "Methanol";
                    break;
                case 0x03:
                    ret += "Ethanol";
                    break;
                case 0x04:
                    ret += "Diesel";
                    break;
                case 0x05:
                    ret += "LPG";
                    break;
                case 0x06:
                    ret += "CNG";
                    break;
                case 0x07:
                    ret += "Propane";
                    break;
                case 0x08:
                    ret += "Electric";
                    break;
                case 0x09:
                    ret += "Bifuel running Gasoline";
                    break;
                case 0x0A:
                    ret += "Bifuel running Methanol";
                    break;
                case 0x0B:
                    ret += "Bifuel running Ethanol";
                    break;
                case 0x0C:
                    ret += "Bifuel running LPG";
                    break;
                case 0x0D:
                    ret += "Bifuel running CNG";
                    break;
                case 0x0E:
                    ret += "Bifuel running Prop";
                    break;
                case 0x0F:
                    ret += "Bifuel running Electricity";
                    break;
                case 0x10:
                    ret += "Bifuel mixed gas/electric";
                    break;
                case 0x11:
                    ret += "Hybrid gasoline";
                    break;
                case 0x12:
                    ret += "Hybrid Ethanol";
                    break;
                case 0x13:
                    ret += "Hybrid Diesel";
                    break;
                case 0x14:
                    ret += "Hybrid Electric";
                    break;
                case 0x15:
                    ret += "Hybrid Mixed fuel";
                    break;
                case 0x16:
                    ret += "Hybrid Regenerative";
                    break;
            }
        } else {
            b.getIntArray("type_value")[number] = -1;
        }
        ((Serializable[]) b.getSerializable("formatResult"))[number] = ret;
    }

}
