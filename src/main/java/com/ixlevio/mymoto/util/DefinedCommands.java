/*
 * Holds command lists grouped by each TypeCmd value and loads command descriptions from the pids
 * asset. An instance starts with one empty list per TypeCmd; getListCmd and getMapCmd hand out the
 * live lists and map, so callers fill them directly, and getFullListCmd joins them in enum order
 * into a new list. The static loadListDscCmd overloads all call one private loader that filters
 * asset lines by position and support, then appends virtual commands and internal sensors.
 */
package com.ixlevio.mymoto.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.command.BaseCMDInt;
import com.ixlevio.mymoto.command.virtual.BaseVirtual;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Класс, представляющий из себя список
 * описаний команд
 */


public class DefinedCommands {

    public int execPeriodMillis = 0;
    /**
     * After construction every TypeCmd is a key, so getListCmd returns a list for any enum value.
     */
    private HashMap<OBDCardoctorApplication.TypeCmd, ArrayList<BaseCMDInt>> mapCmds = null;

    public DefinedCommands() {
        mapCmds = new HashMap<OBDCardoctorApplication.TypeCmd, ArrayList<BaseCMDInt>>();
        for (OBDCardoctorApplication.TypeCmd cmd : OBDCardoctorApplication.TypeCmd.values())
            mapCmds.put(cmd, new ArrayList<BaseCMDInt>());
        execPeriodMillis = Integer.parseInt("0");
    }

    public ArrayList<BaseCMDInt> getListCmd(OBDCardoctorApplication.TypeCmd typeCmd) {
        return mapCmds.get(typeCmd);
    }

    public ArrayList<BaseCMDInt> getFullListCmd() {
        ArrayList<BaseCMDInt> resultList = new ArrayList<BaseCMDInt>();
        for (OBDCardoctorApplication.TypeCmd type : OBDCardoctorApplication.TypeCmd.values())
            resultList.addAll(mapCmds.get(type));
        return resultList;
    }

    public HashMap<OBDCardoctorApplication.TypeCmd, ArrayList<BaseCMDInt>> getMapCmd() {
        return this.mapCmds;
    }

    /**
     * Returns the same map object as getMapCmd.
     */
    public HashMap<OBDCardoctorApplication.TypeCmd, ArrayList<BaseCMDInt>> getMapCmdWithRunable() {
        return this.mapCmds;
    }

    /**
     * Loads without a delegating task; pids must be non-null when withInactive is false, because
     * the loader reads it for each line.
     */
    public static ArrayList<BaseCMDInt> loadListDscCmd(Context context, boolean withStringCmd, boolean withInactive, boolean[] pids, String id) {
        return loadListDscCmd(context, withStringCmd, withInactive, false, null, pids, id);
    }

    /**
     * Same as above, but passes withAsync as true and hands the delegator through.
     */
    public static ArrayList<BaseCMDInt> loadListDscCmd(Context context, boolean withStringCmd, boolean withInactive, AsyncTask delegator, boolean[] pids, String id) {
        return loadListDscCmd(context, withStringCmd, withInactive, true, delegator, pids, id);
    }

    public static ArrayList<BaseCMDInt> loadListDscCmd(Context context, boolean withStringCmd, boolean withInactive, boolean withAsync, AsyncTask delegator, String id) {
        // Passes true for withInactive whatever the caller gave, together with null pids, so the
        // pids lookup is short-circuited and support doesn't filter any line.
        return loadListDscCmd(context, withStringCmd, true, withAsync, delegator, null, id);
    }

    /**
     * Функция загрузки списка команд
     *
     * @param context       - текущий контекст приложения
     * @param withStringCmd - флаг, для вывода строковых команд
     * @param withInactive  - флаг, для включения в список недоступных
     *                      у этого авто команд
     */

    private static ArrayList<BaseCMDInt> loadListDscCmd(Context context, boolean withStringCmd, boolean withInactive, boolean withAsync, AsyncTask delegator, boolean[] pids, String id) {
        ArrayList<BaseCMDInt> result = new ArrayList<BaseCMDInt>();
        String str;
        BufferedReader r;
        InputStream is;
        BaseCMDInt item;
        int position = 0;
        try {
            String filename = "pids01.en.txt";
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            if (!pref.getBoolean("localize", false))
                filename = context.getString(R.string.pids_file);
            is = context.getAssets().open(filename);
            r = new BufferedReader(new InputStreamReader(is));
            while (true) {
                str = r.readLine();
                if (str == null) break;
                // A line is skipped before parsing when it is unsupported and inactive commands
                // are not wanted, and always at positions 20–27, 36–43 and 52–59. Position counts
                // every line read, so it stays aligned with the pids index; e.g. the 22nd line
                // (position 21) is always dropped.
                if (!withInactive && !pids[position] ||
                        position >= 20 && position <= 27 || position >= 36 && position <= 43 || position >= 52 && position <= 59) {
                    position++;
                    continue;
                }
                item = CmdMetadataReader.getCmdListItemFromEntry(str, 0);
                // Without withStringCmd, only entries with a non-empty unit are kept, and the
                // first line (position 0) is dropped. A line that does not parse is skipped.
                if (item != null && (withStringCmd || (item.getUnit().length() > 0 && (position > 0)))) {
                    result.add(item);
                }

                position++;
            }

            // Virtual commands and internal sensors are appended after the asset entries, and
            // neither withStringCmd nor pids filters them.
            for (BaseVirtual bv : (new SupportVirtualCommand(OBDCardoctorApplication.pids, context)).getListVirtualCommand())
                result.add(bv);
            for (BaseCMDInt bci : (new SupportInternalSensors(context)).getList())
                result.add(bci);
            r.close();
            is.close();
        } catch (IOException e) {
            // On a read failure the log tag is built from id, and the entries read so far are
            // returned without the virtual or sensor commands.
            Logger.error(context, id + " loadListDscCmd", "Failed to load cmds", e);
        }
        return result;
    }
}
