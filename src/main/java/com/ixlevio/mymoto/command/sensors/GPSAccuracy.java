/*
 * Reports the accuracy of the latest Location, in metres, through a Bundle under the id "gacc".
 */
package com.ixlevio.mymoto.command.sensors;

import android.location.Location;
import android.os.Bundle;

import java.io.Serializable;

public class GPSAccuracy extends BaseGPS {
    public int causeWhat;
    private Location ls;
    private int speed_ratio = 1;

    public void put(Location ls) {
        this.ls = ls;

    }

    /**
     * Writes a one-element array under "formatResult" with type 2, plus id, description, unit and
     * the current system time in milliseconds rather than the fix time. put must come first,
     * because the Location is null until then.
     */
    public void getValue(Bundle bnd) {
        bnd.putIntArray("type_value", new int[]{2});
        bnd.putSerializable("formatResult", new Serializable[]{(double) ls.getAccuracy()});
        bnd.putIntArray("type_value", new int[]{2});
        bnd.putString("cmdid", getCmd());
        bnd.putString("cmdDesc", getDesc());
        bnd.putString("unitType2", getUnit());
        bnd.putLong("time", System.currentTimeMillis());
    }

    public String shortDescr() {
        return "GPSAccuracy";
    }

    public String longDescr() {
        return "GPSAccuracy";
    }

    public String mediumDescr() {
        return "GPSAccuracy";
    }

    public String getCmd() {
        return "gacc";
    }

    public String getDesc() {
        return "GPSAccuracy";
    }

    @Override
    public String getUnit() {
        return "m";
    }

}
