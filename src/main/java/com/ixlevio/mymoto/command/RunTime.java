/*
 * Reads a two-byte count through Int16 and shows it as seconds in h:mm:ss form.
 */
package com.ixlevio.mymoto.command;

import android.os.Bundle;

import java.io.Serializable;

public class RunTime extends Int16 {
    public RunTime() {
        super("011F");
    }

    /**
     * A reply not starting with "4" returns early as NOTSUPPORTED with type -1; a state other than
     * 1 falls back to Int16's formatting with type -1.
     */
    public void formatResultOne(Bundle data, int index) {
        String result;
        if (!getData(index).startsWith("4")) {
            result = "NOTSUPPORTED:" + getData(index);
            data.getIntArray("type_value")[index] = -1;
            ((Serializable[]) data.getSerializable("formatResult"))[index] = result;
            return;
        }
        data.getIntArray("type_value")[index] = 0;
        if (this.state == 1) {
            int x = super.getInt(index);
            // For example 3725 gives 5 seconds, 2 minutes and 1 hour, shown as 1:02:05.
            int srec = x % 60;
            int smin = x % 3600 / 60;
            int shour = x / 3600;
            result = String.format("%d:%02d:%02d", shour, smin, srec);
            ((Serializable[]) data.getSerializable("formatResult"))[index] = result;
            return;
        }
        super.formatResultOne(data, index);
        data.getIntArray("type_value")[index] = -1;
    }
}
