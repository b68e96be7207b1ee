/*
 * Builds the list of virtual commands, values derived from one or more raw commands, from a
 * boolean array of supported PIDs and the default shared preferences. The constructor first reads
 * and tidies the displacement, volumetric efficiency, UK gallon, compression and unit settings. It
 * then appends entries in a fixed order, each group gated by one or more pid indices, and always
 * ends with the ATRV entry. The list lives in a static field, so each construction replaces the
 * list that getListVirtualCommand returns for every instance, and the list order is the order of
 * the checks below.
 */
package com.ixlevio.mymoto.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.command.AT;
import com.ixlevio.mymoto.command.Base;
import com.ixlevio.mymoto.command.O211;
import com.ixlevio.mymoto.command.O212;
import com.ixlevio.mymoto.command.O213;
import com.ixlevio.mymoto.command.O214;
import com.ixlevio.mymoto.command.O221;
import com.ixlevio.mymoto.command.O222;
import com.ixlevio.mymoto.command.O223;
import com.ixlevio.mymoto.command.O224;
import com.ixlevio.mymoto.command.O2CS1;
import com.ixlevio.mymoto.command.O2CS2;
import com.ixlevio.mymoto.command.O2CS3;
import com.ixlevio.mymoto.command.O2CS4;
import com.ixlevio.mymoto.command.O2CS5;
import com.ixlevio.mymoto.command.O2CS6;
import com.ixlevio.mymoto.command.O2CS7;
import com.ixlevio.mymoto.command.O2CS8;
import com.ixlevio.mymoto.command.O2S1;
import com.ixlevio.mymoto.command.O2S2;
import com.ixlevio.mymoto.command.O2S3;
import com.ixlevio.mymoto.command.O2S4;
import com.ixlevio.mymoto.command.O2S5;
import com.ixlevio.mymoto.command.O2S6;
import com.ixlevio.mymoto.command.O2S7;
import com.ixlevio.mymoto.command.O2S8;
import com.ixlevio.mymoto.command.virtual.BaseVirtual;
import com.ixlevio.mymoto.command.virtual.SupportAT;
import com.ixlevio.mymoto.command.virtual.SupportDualFirst;
import com.ixlevio.mymoto.command.virtual.SupportDualSecond;
import com.ixlevio.mymoto.command.virtual.SupportFuelEconomy;
import com.ixlevio.mymoto.command.virtual.SupportVolumetricEfficiency;

import java.util.ArrayList;

/**
 * Loads virtual commands which are tied to (calculations of) one or more raw commands
 */
public class SupportVirtualCommand {

    /**
     * Static, so it is shared by all instances: building a second SupportVirtualCommand reassigns
     * it, and an earlier instance's getter then returns the newer list.
     */
    static ArrayList<BaseVirtual> supportVirtualComand;

    /**
     * Constructor
     *
     * @param pid     array of boolean representing supported PID
     * @param context the context used for preferences and strings
     */
    public SupportVirtualCommand(boolean pid[], Context context) {
        // A fresh list on every construction, so entries from an earlier set of PIDs never carry
        // over.
        supportVirtualComand = new ArrayList<BaseVirtual>();
        // Falls back to "2" when the preference has never been set.
        String sDisplacement = PreferenceManager.getDefaultSharedPreferences(context).getString("displacement", "2");
        // Double.valueOf rejects a comma decimal separator with a NumberFormatException, so "1,6"
        // becomes "1.6" here. The fixed value is written back with commit(), which writes
        // synchronously, so later reads get the dotted form.
        if (sDisplacement.indexOf(",") > -1) {
            sDisplacement = sDisplacement.replaceAll(",", ".");
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("displacement", sDisplacement).commit();
        }

        // Read as stored, with "80" when unset, and parsed only in the Imap block below.
        String sVolumetricEfficiency = PreferenceManager.getDefaultSharedPreferences(context).getString("volumetricEfficiency", "80");

        // An empty stored value falls back to the default for this run only; the empty preference
        // is not rewritten.
        if (sDisplacement.length() < 1) {
            sDisplacement = "2";
        }
        if (sVolumetricEfficiency.length() < 1) {
            sVolumetricEfficiency = "80";
        }
        boolean isUKGallons = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("uk_gallon", false);
        // Inverted, so with the preference unset (false) isSpark is true.
        boolean isSpark = !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isCompression", false);

        // metric is 1 only when the stored string equals "Metric" exactly (case-sensitive); the
        // default "Imperial" or any other value gives 0.
        int metric = (PreferenceManager.getDefaultSharedPreferences(context).getString("units", "Imperial").equals("Metric")) ? 1 : 0;

        // Needs both pid[13] and pid[16]. Because pid[16] is also true here, the block at the
        // pid[98] check adds a fifth fuel entry as well. Every check through pid[59] is evaluated
        // on each call, so pid must hold at least 60 entries or an ArrayIndexOutOfBoundsException
        // is thrown.
        if (pid[13] && pid[16]) {
            String sVRS;
            // The unit string follows metric: 0 picks the Imperial resource, 1 the Metric one.
            if (metric == 0)
                sVRS = context.getString(R.string.ImperialFuelEconomy);
            else
                sVRS = context.getString(R.string.MetricFuelEconomy);
            String sVRSInv;
            if (metric == 0)
                sVRSInv = context.getString(R.string.ImperialFuelEconomyInv);
            else
                sVRSInv = context.getString(R.string.MetricFuelEconomyInv);
            // The four entries differ only in the two flags after isSpark:
            // (false,false), (false,true), (true,false), (true,true). The first flag selects the
            // inverted unit string and the second the averaged label. Here the fourth argument is
            // true and 1, 1 are passed in the displacement and efficiency slots.
            supportVirtualComand.add(new SupportFuelEconomy(context.getString(R.string.SupportFuelEconomy), sVRS, metric, true, isSpark, false, false, 1, 1, isUKGallons));
            // Same label text and units as the entry above, but the seventh argument is true and
            // the label is the averaged one.
            supportVirtualComand.add(new SupportFuelEconomy(context.getString(R.string.SupportFuelEconomyAvg), sVRS, metric, true, isSpark, false, true, 1, 1, isUKGallons));

            supportVirtualComand.add(new SupportFuelEconomy(context.getString(R.string.SupportFuelEconomyInversion), sVRSInv, metric, true, isSpark, true, false, 1, 1, isUKGallons));
            supportVirtualComand.add(new SupportFuelEconomy(context.getString(R.string.SupportFuelEconomyAvgInversion), sVRSInv, metric, true, isSpark, true, true, 1, 1, isUKGallons));
        }
        // Depends on pid[16] alone and uses the SupportFuelEconomy overload with one boolean fewer
        // than the four entries above. Worked example: with pid[11], [12], [13], [15] and [16]
        // true and every other index false, the list gets four fuel entries, this one, the
        // volumetric efficiency entry and ATRV, seven in all.
        if (pid[16]) {
            String sVRS;
            if (metric == 0)
                sVRS = context.getString(R.string.Imperialconsumption);
            else
                sVRS = context.getString(R.string.Metricconsumption);
            // Like the first group, it passes true as the fourth argument and 1, 1 in place of
            // displacement and efficiency.
            supportVirtualComand.add(new SupportFuelEconomy(context.getString(R.string.SupportFEconsumption), sVRS, metric, true, isSpark, false, 1, 1, isUKGallons));
        }
        // Needs all five of pid[11], [12], [13], [15] and [16]. The displacement string is parsed
        // here, so a value that is still not numeric after the comma step throws
        // NumberFormatException and the constructor stops.
        if (pid[15] && pid[13] && pid[12] && pid[11] && pid[16]) {
            supportVirtualComand.add(new SupportVolumetricEfficiency(context.getString(R.string.volumetricEfficiency), "%", metric, Double.valueOf(sDisplacement)));
        }
        // Requires !pid[16] where the first fuel block requires pid[16], so at most one of the two
        // four-entry fuel sets is ever added. Worked example: pid[11], [12], [13] and [15] true
        // with pid[16] false gives these four Imap entries plus ATRV, five in all.
        if (pid[15] && pid[13] && pid[12] && pid[11] && !pid[16]) {
            // Same unit choice as the first block, repeated because those locals are scoped to
            // that block.
            String sVRS;
            if (metric == 0)
                sVRS = context.getString(R.string.ImperialFuelEconomy);
            else
                sVRS = context.getString(R.string.MetricFuelEconomy);
            String sVRSInv;
            if (metric == 0)
                sVRSInv = context.getString(R.string.ImperialFuelEconomyInv);
            else
                sVRSInv = context.getString(R.string.MetricFuelEconomyInv);
            // Unlike the first set, the fourth argument is false and the real displacement and
            // efficiency preferences are passed. The "Imap" suffix keeps these labels apart from
            // the first set's labels.
            supportVirtualComand.add(new SupportFuelEconomy(context.getString(R.string.SupportFuelEconomy) + "Imap", sVRS, metric, false, isSpark, false, false, Double.valueOf(sDisplacement), Double.valueOf(sVolumetricEfficiency), isUKGallons));
            // Only the two flags after isSpark change across these four entries, in the same order
            // as in the first set.
            supportVirtualComand.add(new SupportFuelEconomy(context.getString(R.string.SupportFuelEconomyAvg) + "Imap", sVRS, metric, false, isSpark, false, true, Double.valueOf(sDisplacement), Double.valueOf(sVolumetricEfficiency), isUKGallons));

            supportVirtualComand.add(new SupportFuelEconomy(context.getString(R.string.SupportFuelEconomyInversion) + "Imap", sVRSInv, metric, false, isSpark, true, false, Double.valueOf(sDisplacement), Double.valueOf(sVolumetricEfficiency), isUKGallons));
            supportVirtualComand.add(new SupportFuelEconomy(context.getString(R.string.SupportFuelEconomyAvgInversion) + "Imap", sVRSInv, metric, false, isSpark, true, true, Double.valueOf(sDisplacement), Double.valueOf(sVolumetricEfficiency), isUKGallons));
        }
        // Each of pid[20] to pid[23] adds a pair built on one Base instance: the first entry uses
        // the volt unit and the second the percent unit. Both entries receive the same command
        // object and its getCmd() string, so they read two values from the same raw command.
        if (pid[20]) {
            Base command = new O211();
            supportVirtualComand.add(new SupportDualFirst(context.getString(R.string.B1S1V), context.getString(R.string.volt), metric, command.getCmd(), command));
            supportVirtualComand.add(new SupportDualSecond(context.getString(R.string.B1S1P), context.getString(R.string.percent), metric, command.getCmd(), command));
        }
        if (pid[21]) {
            Base command = new O212();
            supportVirtualComand.add(new SupportDualFirst(context.getString(R.string.B1S2V), context.getString(R.string.volt), metric, command.getCmd(), command));
            supportVirtualComand.add(new SupportDualSecond(context.getString(R.string.B1S2P), context.getString(R.string.percent), metric, command.getCmd(), command));
        }
        if (pid[22]) {
            Base command = new O213();
            supportVirtualComand.add(new SupportDualFirst(context.getString(R.string.B1S3V), context.getString(R.string.volt), metric, command.getCmd(), command));
            supportVirtualComand.add(new SupportDualSecond(context.getString(R.string.B1S3P), context.getString(R.string.percent), metric, command.getCmd(), command));
        }
        if (pid[23]) {
            Base command = new O214();
            supportVirtualComand.add(new SupportDualFirst(context.getString(R.string.B1S4V), context.getString(R.string.volt), metric, command.getCmd(), command));
            supportVirtualComand.add(new SupportDualSecond(context.getString(R.string.B1S4P), context.getString(R.string.percent), metric, command.getCmd(), command));
        }
        // Same pattern for pid[24] to pid[27], with the B2 labels and the O22x command classes.
        if (pid[24]) {
            Base command = new O221();
            supportVirtualComand.add(new SupportDualFirst(context.getString(R.string.B2S1V), context.getString(R.string.volt), metric, command.getCmd(), command));
            supportVirtualComand.add(new SupportDualSecond(context.getString(R.string.B2S1P), context.getString(R.string.percent), metric, command.getCmd(), command));
        }
        if (pid[25]) {
            Base command = new O222();
            supportVirtualComand.add(new SupportDualFirst(context.getString(R.string.B2S2V), context.getString(R.string.volt), metric, command.getCmd(), command));
            supportVirtualComand.add(new SupportDualSecond(context.getString(R.string.B2S2P), context.getString(R.string.percent), metric, command.getCmd(), command));
        }
        if (pid[26]) {
            Base command = new O223();
            supportVirtualComand.add(new SupportDualFirst(context.getString(R.string.B2S3V), context.getString(R.string.volt), metric, command.getCmd(), command));
            supportVirtualComand.add(new SupportDualSecond(context.getString(R.string.B2S3P), context.getString(R.string.percent), metric, command.getCmd(), command));
        }
        if (pid[27]) {
            Base command = new O224();
            supportVirtualComand.add(new SupportDualFirst(context.getString(R.string.B2S4V), context.getString(R.string.volt), metric, command.getCmd(), command));
            supportVirtualComand.add(new SupportDualSecond(context.getString(R.string.B2S4P), context.getString(R.string.percent), metric, command.getCmd(), command));
        }
        // For pid[36] to pid[43] the pair is the O2Sn command: the first entry takes the
        // not_applicable unit and the second the volt unit.
        if (pid[36]) {
            Base command = new O2S1();
            supportVirtualComand.add(new SupportDualFirst(context.getString(R.string.O2S1_WR_lambdaRatio), context.getString(R.string.not_applicable), metric, command.getCmd(), command));
            supportVirtualComand.add(new SupportDualSecond(context.getString(R.string.O2S1_WR_lambdaV), context.getString(R.string.volt), metric, command.getCmd(), command));
        }
        if (pid[37]) {
            Base command = new O2S2();
            supportVirtualComand.add(new SupportDualFirst(context.getString(R.string.O2S2_WR_lambdaRatio), context.getString(R.string.not_applicable), metric, command.getCmd(), command));
            supportVirtualComand.add(new SupportDualSecond(context.getString(R.string.O2S2_WR_lambdaV), context.getString(R.string.volt), metric, command.getCmd(), command));
        }
        if (pid[38]) {
            Base command = new O2S3();
            supportVirtualComand.add(new SupportDualFirst(context.getString(R.string.O2S3_WR_lambdaRatio), context.getString(R.string.not_applicable), metric, command.getCmd(), command));
            supportVirtualComand.add(new SupportDualSecond(context.getString(R.string.O2S3_WR_lambdaV), context.getString(R.string.volt), metric, command.getCmd(), command));
        }
        if (pid[39]) {
            Base command = new O2S4();
            supportVirtualComand.add(new SupportDualFirst(context.getString(R.string.O2S4_WR_lambdaRatio), context.getString(R.string.not_applicable), metric, command.getCmd(), command));
            supportVirtualComand.add(new SupportDualSecond(context.getString(R.string.O2S4_WR_lambdaV), context.getString(R.string.volt), metric, command.getCmd(), command));
        }
        if (pid[40]) {
            Base command = new O2S5();
            supportVirtualComand.add(new SupportDualFirst(context.getString(R.string.O2S5_WR_lambdaRatio), context.getString(R.string.not_applicable), metric, command.getCmd(), command));
            supportVirtualComand.add(new SupportDualSecond(context.getString(R.string.O2S5_WR_lambdaV), context.getString(R.string.volt), metric, command.getCmd(), command));
        }
        if (pid[41]) {
            Base command = new O2S6();
            supportVirtualComand.add(new SupportDualFirst(context.getString(R.string.O2S6_WR_lambdaRatio), context.getString(R.string.not_applicable), metric, command.getCmd(), command));
            supportVirtualComand.add(new SupportDualSecond(context.getString(R.string.O2S6_WR_lambdaV), context.getString(R.string.volt), metric, command.getCmd(), command));
        }
        if (pid[42]) {
            Base command = new O2S7();
            supportVirtualComand.add(new SupportDualFirst(context.getString(R.string.O2S7_WR_lambdaRatio), context.getString(R.string.not_applicable), metric, command.getCmd(), command));
            supportVirtualComand.add(new SupportDualSecond(context.getString(R.string.O2S7_WR_lambdaV), context.getString(R.string.volt), metric, command.getCmd(), command));
        }
        if (pid[43]) {
            Base command = new O2S8();
            supportVirtualComand.add(new SupportDualFirst(context.getString(R.string.O2S8_WR_lambdaRatio), context.getString(R.string.not_applicable), metric, command.getCmd(), command));
            supportVirtualComand.add(new SupportDualSecond(context.getString(R.string.O2S8_WR_lambdaV), context.getString(R.string.volt), metric, command.getCmd(), command));
        }
        // For pid[52] to pid[59] the first entry reuses the same O2Sn lambdaRatio label as the
        // pid[36] to pid[43] block, so with both indices set two entries share a label. The second
        // entry uses the amperage unit.
        if (pid[52]) {
            Base command = new O2CS1();
            supportVirtualComand.add(new SupportDualFirst(context.getString(R.string.O2S1_WR_lambdaRatio), context.getString(R.string.not_applicable), metric, command.getCmd(), command));
            supportVirtualComand.add(new SupportDualSecond(context.getString(R.string.O2S1_WR_lambdaI), context.getString(R.string.amperage), metric, command.getCmd(), command));
        }
        if (pid[53]) {
            Base command = new O2CS2();
            supportVirtualComand.add(new SupportDualFirst(context.getString(R.string.O2S2_WR_lambdaRatio), context.getString(R.string.not_applicable), metric, command.getCmd(), command));
            supportVirtualComand.add(new SupportDualSecond(context.getString(R.string.O2S2_WR_lambdaI), context.getString(R.string.amperage), metric, command.getCmd(), command));
        }
        if (pid[54]) {
            Base command = new O2CS3();
            supportVirtualComand.add(new SupportDualFirst(context.getString(R.string.O2S3_WR_lambdaRatio), context.getString(R.string.not_applicable), metric, command.getCmd(), command));
            supportVirtualComand.add(new SupportDualSecond(context.getString(R.string.O2S3_WR_lambdaI), context.getString(R.string.amperage), metric, command.getCmd(), command));
        }
        if (pid[55]) {
            Base command = new O2CS4();
            supportVirtualComand.add(new SupportDualFirst(context.getString(R.string.O2S4_WR_lambdaRatio), context.getString(R.string.not_applicable), metric, command.getCmd(), command));
            supportVirtualComand.add(new SupportDualSecond(context.getString(R.string.O2S4_WR_lambdaI), context.getString(R.string.amperage), metric, command.getCmd(), command));
        }
        if (pid[56]) {
            Base command = new O2CS5();
            supportVirtualComand.add(new SupportDualFirst(context.getString(R.string.O2S5_WR_lambdaRatio), context.getString(R.string.not_applicable), metric, command.getCmd(), command));
            supportVirtualComand.add(new SupportDualSecond(context.getString(R.string.O2S5_WR_lambdaI), context.getString(R.string.amperage), metric, command.getCmd(), command));
        }
        if (pid[57]) {
            Base command = new O2CS6();
            supportVirtualComand.add(new SupportDualFirst(context.getString(R.string.O2S6_WR_lambdaRatio), context.getString(R.string.not_applicable), metric, command.getCmd(), command));
            supportVirtualComand.add(new SupportDualSecond(context.getString(R.string.O2S6_WR_lambdaI), context.getString(R.string.amperage), metric, command.getCmd(), command));
        }
        if (pid[58]) {
            Base command = new O2CS7();
            supportVirtualComand.add(new SupportDualFirst(context.getString(R.string.O2S7_WR_lambdaRatio), context.getString(R.string.not_applicable), metric, command.getCmd(), command));
            supportVirtualComand.add(new SupportDualSecond(context.getString(R.string.O2S7_WR_lambdaI), context.getString(R.string.amperage), metric, command.getCmd(), command));
        }
        if (pid[59]) {
            Base command = new O2CS8();
            supportVirtualComand.add(new SupportDualFirst(context.getString(R.string.O2S8_WR_lambdaRatio), context.getString(R.string.not_applicable), metric, command.getCmd(), command));
            supportVirtualComand.add(new SupportDualSecond(context.getString(R.string.O2S8_WR_lambdaI), context.getString(R.string.amperage), metric, command.getCmd(), command));
        }
        // Added unconditionally and last, so the list always holds at least this one entry, even
        // when every pid is false.
        AT command = new AT("ATRV");
        supportVirtualComand.add(new SupportAT(context.getString(R.string.ATRV), context.getString(R.string.volt), metric, command));
    }

    /**
     * Get list of supported virtual command
     *
     * @return an ArrayList of supported command
     */
    public ArrayList<BaseVirtual> getListVirtualCommand() {
        // Returns the shared static list itself, so any change a caller makes to it is seen by
        // every holder of this class.
        return supportVirtualComand;
    }
}
