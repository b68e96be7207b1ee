package com.ixlevio.mymoto.command;

/**
 * Code to handle a class of pids that have a value of two bytes
 *
 */
public class Int16 extends Int8 {

    /**
     *
     * @param s command
     * @param d
     * @param t result type
     * @param i imp type
     * @param ctm time out
     */
    public Int16(String s, String d, String t, String i, int ctm) {
        super(s, d, t, i, ctm);
    }

    /**
     *
     * @param s
     */
    public Int16(String s) {
        super(s);
    }

    /**
     *
     * @param ob
     */
    public Int16(Int16 ob) {
        super(ob);

    }

    /**
     *
     * @param number which pid number
     * @return int
     */
    @Override
    public int getInt(int number) {
        // Returns 0 when state is not 1 or the reply is too short, which looks the same as a real
        // zero.
        int res = 0;
        String data = getData(number);
        if (state == 1) {
            // Four hex chars after cmdLength form a big-endian value, so "1AF8" gives 6904. The
            // range is 0 to 65535.
            if ((data != null) && (data.length() > cmdLength + 3)) {
                res = parseInt(data.substring(cmdLength, cmdLength + 4), 16);
            }
        }
        return res;
    }

}
