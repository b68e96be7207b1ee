package com.ixlevio.mymoto.command;

import com.ixlevio.mymoto.OBDCardoctorApplication;

/**
 *this command returns the amount of fuel consumed in L/hour. Range 0 to 3212 L/h
 * (us gal or imperial gal)
 */
public class EngineFuelRate extends Double16 {

    /**
     * Read once at construction. A later change to the unit applies only to new instances.
     */
    private int current_unit_volume = OBDCardoctorApplication.unit_volume;

    public EngineFuelRate() {
        super("015E");
    }

    @Override
    public double getDouble(int number) {
        double res = 0;
        if (state == 1) {
            res = super.getDouble(number) / 20; // 0.05 L/h per count
        }
        // 1 keeps L/h, 0 gives US gal/h and any other value gives imperial gal/h. For example, 10
        // L/h becomes 2.64 or 2.20.
        if (current_unit_volume != OBDCardoctorApplication.unit_volumeL) {
            if (current_unit_volume == OBDCardoctorApplication.unit_volumeG) {
                res *= 0.264172052; // transform to us gal
            } else {
                res *= 0.219969; // transform to imperial gal
            }
        }
        return res;
    }

}
