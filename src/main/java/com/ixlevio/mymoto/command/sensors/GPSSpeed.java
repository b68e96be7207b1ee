/*
 * Reports the speed of the latest Location in km/h through a Bundle under the id "gspd".
 */
package com.ixlevio.mymoto.command.sensors;

import android.location.Location;
import android.os.Bundle;

import java.io.Serializable;

public class GPSSpeed extends BaseGPS {
    public int causeWhat;
    private Location ls;
    private int speed_ratio = 1;

    public void put(Location ls) {
        this.ls = ls;

    }

    /**
     * Writes a one-element "formatResult" array with type 2, plus id, description, unit and the
     * current system time. put must come first.
     */
    public void getValue(Bundle bnd) {
        bnd.putIntArray("type_value", new int[]{2});
        // Location speed is in metres per second, so multiplying by 3.6 gives km/h: 10 m/s becomes
        // 36.0.
        bnd.putSerializable("formatResult", new Serializable[]{ls.getSpeed() * speed_ratio * 3.6});
        bnd.putIntArray("type_value", new int[]{2});
        bnd.putString("cmdid", getCmd());
        bnd.putString("cmdDesc", getDesc());
        bnd.putString("unitType2", getUnit());
        bnd.putLong("time", System.currentTimeMillis());
    }

    public String shortDescr() {
        return "GPSspeed";
    }

    public String longDescr() {
        return "GPSspeed";
    }

    public String mediumDescr() {
        return "GPSspeed";
    }

    public String getCmd() {
        return "gspd";
    }

    public String getDesc() {
        return "GPSspeed";
    }

    @Override
    public String getUnit() {
        return "km/h";
    }

}
