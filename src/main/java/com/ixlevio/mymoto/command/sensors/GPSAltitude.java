/*
 * Reports the altitude of the latest Location, in metres, through a Bundle under the id "galt".
 */
package com.ixlevio.mymoto.command.sensors;

import android.location.Location;
import android.os.Bundle;

import java.io.Serializable;

public class GPSAltitude extends BaseGPS {
    public int causeWhat;
    private Location ls;
    private int speed_ratio = 1;

    public void put(Location ls) {
        this.ls = ls;

    }

    /**
     * Uses the same layout as the accuracy reader: a one-element "formatResult" array with type 2,
     * then id, description, unit and the current system time. put must come first, or the Location
     * is null.
     */
    public void getValue(Bundle bnd) {
        bnd.putIntArray("type_value", new int[]{2});
        bnd.putSerializable("formatResult", new Serializable[]{ls.getAltitude()});
        bnd.putIntArray("type_value", new int[]{2});
        bnd.putString("cmdid", getCmd());
        bnd.putString("cmdDesc", getDesc());
        bnd.putString("unitType2", getUnit());
        bnd.putLong("time", System.currentTimeMillis());
    }

    public String shortDescr() {
        return "GPSAltitude";
    }

    public String longDescr() {
        return "GPSAltitude";
    }

    public String mediumDescr() {
        return "GPSAltitude";
    }

    public String getCmd() {
        return "galt";
    }

    public String getDesc() {
        return "GPSAltitude";
    }

    @Override
    public String getUnit() {
        return "m";
    }

}
