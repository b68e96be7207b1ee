package com.ixlevio.mymoto.command;

import android.os.Bundle;

import com.ixlevio.mymoto.OBDCardoctorApplication;

import java.io.Serializable;

/**
 *
 * Returns a double whose value is two bytes
 *
 */
public class Double16 extends Int16 {

    /**
     *
     * @param s command in hex
     * @param d
     * @param t ResultType
     * @param i ImpType
     * @param ctm Timeout
     */
    public Double16(String s, String d, String t, String i, int ctm) {
        super(s, d, t, i, ctm);
    }

    /**
     *
     * @param s command in hex
     */
    public Double16(String s) {
        super(s);
    }

    /**
     *
     * @param ob Double16
     */
    public Double16(Double16 ob) {
        super(ob);
    }

    /**
     *
     * @param number
     * @return double
     */
    public double getDouble(int number) {
        // A plain widening of getInt. Subclasses override this method to apply their units.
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

        // A reply not starting with "4" is counted as an error and marked -1 before any parsing.
        if (!res.startsWith("4")) {
            res = "NOTSUPPORTED:" + this.getData(number); // fixme put NOTAVAILABLE string into
            // language
            bn.getIntArray("type_value")[number] = -1; // fixme put to described constants
            OBDCardoctorApplication.incNumberOfErrors();
            ((Serializable[]) bn.getSerializable("formatResult"))[number] = res;
            return;
        }

        OBDCardoctorApplication.isLastError();

        if (state == 1) {
            // Type 2 tells the reader that the result slot holds a Double, not a String.
            bn.getIntArray("type_value")[number] = 2; // fixme put to described constant

            ((Serializable[]) bn.getSerializable("formatResult"))[number] = getDouble(number);
        } else {
            // Super runs first, so the -1 written after it is the final type.
            super.formatResultOne(bn, number);
            bn.getIntArray("type_value")[number] = -1; // fix me put to described constants
        }

    }
}
