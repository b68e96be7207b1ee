package com.ixlevio.mymoto.command;

import android.os.Bundle;

import com.ixlevio.mymoto.OBDCardoctorApplication;

import java.io.Serializable;

/**
 *
 * Returns a double whose value is one byte
 *
 */
public class Double8 extends Int8 {

    /**
     *
     * @param s command in hex
     * @param d
     * @param t ResultType
     * @param i ImpType
     * @param ctm Timeout
     */
    public Double8(String s, String d, String t, String i, int ctm) {
        super(s, d, t, i, ctm);
    }

    /**
     *
     * @param s command in hex
     */
    public Double8(String s) {
        super(s);
    }

    /**
     *
     * @param d Double8
     */
    public Double8(Double8 d) {
        super(d);
    }

    /**
     *
     * @param number
     * @return double
     */
    public double getDouble(int number) {
        // Widens the one-byte getInt value; subclasses override this to scale it.
        return (double) getInt(number);
    }

    /**
     *
     * @param bn
     * @param number
     */
    @Override
    public void formatResultOne(Bundle bn, int number) {
        String res = getData(number);

        // Same unsupported path as Double16: the error is counted, the type is -1 and the raw
        // reply is stored.
        if (!res.startsWith("4")) {
            res = "NOTSUPPORTED:" + this.getData(number);
            bn.getIntArray("type_value")[number] = -1; // fixme use constant
            OBDCardoctorApplication.incNumberOfErrors();
            ((Serializable[]) bn.getSerializable("formatResult"))[number] = res;
            return;
        }

        OBDCardoctorApplication.isLastError();

        // Set before the state check; the else branch below overwrites it with -1.
        bn.getIntArray("type_value")[number] = 2; // fixme use constant
        if (state == 1) {

            ((Serializable[]) bn.getSerializable("formatResult"))[number] = getDouble(number);
        } else {
            // Super formats first, and the -1 after it must stay last so that it wins.
            super.formatResultOne(bn, number);
            bn.getIntArray("type_value")[number] = -1;
        }

    }
}
