/*
 * Runs a bound Android service that spreads the periodic command requests of many clients over a
 * single command-executing service. Clients and plugins send register and unregister messages to
 * CallHandler. Each command set they name is split three ways: plain commands go into a table from
 * command to listening messengers, virtual commands go to testHandler, and sensor commands go to a
 * GPS tracker. Each message 7 moves a round-robin over a snapshot of that table and, when the
 * chosen command is due, forwards it with its listeners to the executer, while a watch thread
 * sends the executer message 4 as long as the table stays empty. START_RECORDING and
 * STOP_RECORDING open and close a log writer and screen overlays, which are fed by results coming
 * back as messages 18 and 26, and myStopSelf resets most of this state after message 16 or
 * onDestroy.
 */
package com.ixlevio.mymoto.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.OBDCardoctorApplication.TypeCmd;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.command.Base;
import com.ixlevio.mymoto.command.BaseCMDInt;
import com.ixlevio.mymoto.command.sensors.BaseGPS;
import com.ixlevio.mymoto.command.virtual.BaseVirtual;
import com.ixlevio.mymoto.exeption.SdCardNotAccessibleExeption;
import com.ixlevio.mymoto.exeption.SetsDontMatchException;
import com.ixlevio.mymoto.io.MessengerIO;
import com.ixlevio.mymoto.io.ScheduledSetCmdWrite;
import com.ixlevio.mymoto.listeners.GPSTracker;
import com.ixlevio.mymoto.listeners.mySensor;
import com.ixlevio.mymoto.util.CmdMetadataReader;
import com.ixlevio.mymoto.util.DefinedCommands;
import com.ixlevio.mymoto.util.Logger;
import com.ixlevio.mymoto.util.ScheduledCommands;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CmdScheduler extends MyService implements OnSharedPreferenceChangeListener {
     /**
      * Message codes that CallHandler handles by name: 0 to 3 register or unregister listeners and
      * plugins, and 100 and 101 start and stop recording; the other codes it handles are plain
      * numbers.
      */
     public static final int BIND_LISTENER = 0;
    public static final int UNBIND_LISTENER = 1;
     public static final int BIND_PLUGINS = 2;
    public static final int UNBIND_PLUGINS = 3;
   public static final int START_RECORDING = 100;
    public static final int STOP_RECORDING = 101;
    public static final int gpsValues = 4;

    /**
     * The command set recorded since the last START_RECORDING, registered under this service's own
     * messenger; null while no recording runs.
     */
    private  ScheduledCommands recordableCmds;
    private static final String tag = "CmdScheduler";
    Bundle newBundle = new Bundle();

    /**
     * Messenger to CmdExecuter, set once the bind made in onCreate connects; it is static, so all
     * instances share it, and it is null before connection, after a disconnect and after
     * myStopSelf.
     */
    private static Messenger serviceExecuterMessenger = null;
    /**
     * Binds minus unbinds, counted across instances; it is only logged.
     */
    private static int nubmerConnection = 0;
    /**
     * Set by message 16 or by onDestroy, so the shutdown runs once and later UNBIND_LISTENER
     * messages are ignored.
     */
    boolean isStopped = false;

    /**
     * The central table: each polled command maps to the messengers its results go to. Keys stay
     * unique by command string, because addArrayCMD swaps a matching command for the existing key.
     */
    HashMap<BaseCMDInt, ArrayList<Messenger>> messengerList = new HashMap<BaseCMDInt, ArrayList<Messenger>>();
    /**
     * Command sets built by InitCmdCombinTask, keyed by plugin name, so that UNBIND_PLUGINS can
     * find the set to remove.
     */
    HashMap<String, ScheduledCommands> plugCMD = new HashMap<String, ScheduledCommands>();
    private  Thread serviceThread = null;
    private  boolean workingConnect = false;


    /**
     * Tick counter of the watch thread started in onCreate.
     */
    int step = 0;
    /**
     * Index into arrayListenedBase of the command last picked by getNextCmd; -1 before the first
     * pick.
     */
    int currentCmd = -1;
    private  ServiceConnection mCmdExecuterConnection = null;
    private  ScheduledSetCmdWrite writer = null;

    /**
     * Reply messengers added by message 20 and removed by message 21; myStopSelf sends each of
     * them message 16.
     */
    private ArrayList<Messenger> bindedMessegers = new ArrayList<Messenger>();
    /**
     * Stop flag read by serviceThread; it is volatile because myStopSelf writes it from another
     * thread.
     */
    private volatile boolean isStop = false;
 
 
    ActivityManager am;

    /**
     * Snapshot of the messengerList keys, rebuilt after each add or remove, so the round-robin
     * walks a fixed order; numberCmd holds its last index.
     */
    BaseCMDInt[] arrayListenedBase;
    BaseCMDInt bcmd;
    ComponentName componentInfo;

    int numberCmd;

    private boolean isMetric;
    GPSTracker gps;
    mySensor sensor;

    /**
     * Overlay views keyed by command string, created at START_RECORDING; myStopSelf sets the map
     * to null.
     */
    HashMap<String, TextView> myViews = new HashMap<String, TextView>();
    /**
     * Holds one BaseGPS while recording, so the scheduler registers itself with the GPS tracker
     * once, under code 26.
     */
    private ArrayList<BaseCMDInt> gpsSupportList = new ArrayList<BaseCMDInt>();
    /**
     * Overlay boxes read from layoutPref in onCreate, used in order by START_RECORDING.
     */
    private ArrayList<propertyLayout> layouts = new ArrayList<propertyLayout>();

    @Override
    public IBinder onBind(Intent intent) {
        // Every client talks to CallHandler through this single messenger.
        nubmerConnection++;
        return serviceSchedulerMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        nubmerConnection--;
        return super.onUnbind(intent);
    }

    /**
     * On connect, message 20 goes to the executer with this service's messenger as the reply
     * address; on disconnect, message 21 goes to the old executer messenger before both references
     * are cleared.
     */
    private void initCmdExecuterConnection() {
        mCmdExecuterConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder iBinder) {
                serviceExecuterMessenger = new Messenger(iBinder);
                MessengerIO.sendMsg(CmdScheduler.this, serviceExecuterMessenger, serviceSchedulerMessenger,
                        20);
            }

            public void onServiceDisconnected(ComponentName className) {
                MessengerIO.sendMsg(CmdScheduler.this, serviceExecuterMessenger, serviceSchedulerMessenger,
                        21);
                serviceExecuterMessenger = null;
                mCmdExecuterConnection = null;
            }
        };
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public void onDestroy() {
        Logger.debug(getApplicationContext(), tag, "onDestroy");
        Log.e("111", "Scheduler onDestroy");
        // Destroyed without message 16, as when the last client unbinds: what that message
        // releases is released here, and the executer is left running.
        if (!isStopped) {
            isStopped = true;
            try {
                unbindService(mCmdExecuterConnection);
            } catch (Exception e) {
                Logger.error(getApplicationContext(), tag, "unbindService", e);
            }
            myStopSelf();
        }

        super.onDestroy();
    }

    @Override
    public void onCreate() {
        Logger.debug(getApplicationContext(), tag, "onCreate");
        Log.e("111", "Scheduler onCreate");

        am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        initCmdExecuterConnection();
        // The bind starts the executer if needed; nothing can be forwarded until
        // onServiceConnected sets serviceExecuterMessenger.
        Intent serviceIntent = new Intent(this.getApplicationContext(), CmdExecuter.class);
        bindService(serviceIntent, mCmdExecuterConnection, Context.BIND_AUTO_CREATE);
        workingConnect = true;


        // Asks the executer to reinitialise whenever no commands are being listened to
        serviceThread = new Thread(new Runnable() {
            @Override
            public void run() {
               // One pass is a 50 ms wait, then up to 100 waits of 50 ms. While messengerList is
               // non-empty at step 50, step falls back to 0, so the pass never ends. Once the
               // table is empty, the pass ends about 2.5 s later, and message 4 is sent only if
               // the table is still empty then. With nothing listened to, message 4 repeats about
               // every 5.05 s (50 + 100 × 50 ms).
               while (!serviceThread.isInterrupted() && !isStop) {

                        try {
                            synchronized (this) {
                                // The wait is on the anonymous Runnable, which nothing shown
                                // notifies, so it lasts 50 ms unless the thread is interrupted.
                                this.wait(50);
                            }
                        } catch (InterruptedException e) {
                            // An interrupt from myStopSelf ends both loops through isStop.
                            isStop = true;
                        }

                        step = 0;
                        while (step < 100 && !isStop) {
                            step++;
                            // Checking only at step 50 means a table that empties late in a pass
                            // is seen on the next pass.
                            if (step == 50 && messengerList.size() > 0) {
                                step = 0;
                            }
                            try {
                                synchronized (this) {
                                    this.wait(50);
                                }
                            } catch (InterruptedException e) {
                                isStop = true;
                            }
                        }
                        if (messengerList.size() < 1 && !isStop) {

                            MessengerIO.sendMsg(getApplicationContext(), serviceExecuterMessenger,
                                    serviceSchedulerMessenger, 4);
                            Logger.info(getApplicationContext(), tag, isStop + ":" + nubmerConnection);
                        }

                }
            }
        });

        serviceThread.setName("serviceThread");
        serviceThread.start();
        super.onCreate();

        // Read once here. Only the exact value "Metric" counts as metric; any other value, the
        // default included, counts as imperial. The result goes to each GPSTracker created later.
        isMetric = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext())
                .getString("units", "Imperial").equals("Metric");
        Log.e("111", "tut est");

        FileInputStream fis;
        try {
            // Each line of layoutPref in the app root directory is height:width:left:top in
            // pixels; for example "40:300:10:20" gives a 300×40 box at x 10, y 20. A missing file
            // or the first bad line ends the reading, and the boxes already read are kept.
            fis = new FileInputStream(new File(OBDCardoctorApplication.getRootDirFullName(getApplicationContext())
                    + "/layoutPref"));

            LineNumberReader lnr = new LineNumberReader(new InputStreamReader(fis));
            String str = "";
            while ((str = lnr.readLine()) != null) {
                Log.e("111", "tut est" + str);
                layouts.add(new propertyLayout(Integer.parseInt(str.split(":")[0]), Integer.parseInt(str.split(":")[1]),
                        Integer.parseInt(str.split(":")[2]), Integer.parseInt(str.split(":")[3])));
            }
        } catch (Exception e) {
            Log.e("111", "tut est " + e.getMessage() + e);
        }
    }

    /**
     * Hides and detaches every overlay, then empties the map; the null check covers calls made
     * after myStopSelf has set myViews to null.
     */
    private void removeView() {
        if (myViews != null) {
            for (TextView myView : myViews.values()) {
                myView.setVisibility(View.GONE);

                WindowManager wmgr = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                // a view kept while overlays were off was never attached
                if (myView.getParent() != null)
                    wmgr.removeView(myView);
            }
            myViews.clear();
        }
    }

    /**
     * Builds one overlay TextView at the position and size of pl and stores it under cmd.
     */
    private void addView(int color, propertyLayout pl, String cmd) {
        TextView myView = new TextView(getApplicationContext());

        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.format = PixelFormat.RGBA_8888;
        param.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        param.gravity = Gravity.TOP + Gravity.LEFT;
        param.x = pl.left;
        param.y = pl.top;
        param.width = pl.width;
        param.height = pl.height;
        WindowManager wmgr = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The text fills 90% of the box height; for example, height 40 gives 36 px text, with the
        // cast truncating any fraction.
        myView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (param.height * 0.9));
        myView.setSingleLine();
        myView.setBackgroundResource(R.drawable.bgr_popup);
        myView.setTextColor(color);

        // The view is attached to the window only when testingCapabilities is on (default true),
        // but it is kept in myViews either way, and appendCmdResponceToDataSet still sets its
        // text.
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(
                "testingCapabilities", true)) {
            wmgr.addView(myView, param);
        }
        // The overlay starts hidden and becomes visible only when a recorded value arrives while
        // another app is in front.
        myView.setVisibility(View.GONE);
        myView.setLineSpacing(0, 0);
        myView.setPadding(20, 0, 0, 0);
        myView.setIncludeFontPadding(false);
        myViews.put(cmd, myView);
    }

    /**
     * Registers messenger for each command in cmds. A command whose string matches an existing key
     * is replaced by that key, so the table has one entry per command string and lists each
     * messenger at most once per entry.
     */
    private void addArrayCMD(ArrayList<BaseCMDInt> cmds, Messenger messenger) {
        for (BaseCMDInt cmd : cmds) {
            boolean isHaveCmd = false;
            for (BaseCMDInt base : messengerList.keySet()) {
                if (base.getCmd().equals(cmd.getCmd())) {
                    isHaveCmd = true;
                    cmd = base;
                }
            }
            if (!isHaveCmd) {
                ArrayList<Messenger> messengers = new ArrayList<Messenger>();
                messengers.add(messenger);
                messengerList.put(cmd, messengers);
            } else {
                if (messengerList.get(cmd).indexOf(messenger) < 0)
                    messengerList.get(cmd).add(messenger);
            }

        }

        arrayListenedBase = new BaseCMDInt[messengerList.keySet().size()];
        int i = 0;
        for (BaseCMDInt b : messengerList.keySet()) {
            arrayListenedBase[i] = b;
            i++;
        }
        // numberCmd is the last valid index of the snapshot: 3 keys give 2, and an empty table
        // gives -1.
        numberCmd = i - 1;
    }

    /**
     * Splits a command set by type. Base commands go into messengerList. Virtual commands go to
     * testHandler with messenger as the reply address, which makes messenger their listener.
     * Sensor commands go to the GPS tracker, created on first need, which reports to messenger
     * with code 18.
     */
    private void addScheduledCmd(ScheduledCommands sCMD, Messenger messenger) {
        addArrayCMD(sCMD.getListCmd(TypeCmd.BaseCmd), messenger);

        if (sCMD.getListCmd(TypeCmd.VirtualCmd).size() > 0)
            MessengerIO.sendMsg(getApplicationContext(), testSchedulerMessenger, messenger,
                    testHandler.BIND_VIRTUAL_COMMAND, sCMD.getListCmd(TypeCmd.VirtualCmd));

        if (sCMD.getListCmd(TypeCmd.SensorCmd).size() > 0) {
            if (gps == null)
                gps = new GPSTracker(getApplicationContext(), isMetric);
            gps.addCause(messenger, sCMD.getListCmd(TypeCmd.SensorCmd), 18);

        }

    }

    /**
     * Reverses addScheduledCmd; a null set, such as one for an unknown plugin name, does nothing.
     * The GPS tracker is stopped and dropped once it has no causes left.
     */
    private void removeSheduledCmd(ScheduledCommands sCMD, Messenger messenger) {
        if (sCMD != null) {
            removeArrayCMD(sCMD.getListCmd(TypeCmd.BaseCmd), messenger);
            if (sCMD.getListCmd(TypeCmd.VirtualCmd).size() > 0)
                MessengerIO.sendMsg(getApplicationContext(), testSchedulerMessenger, messenger,
                        testHandler.UNBIND_VIRTUAL_COMMAND, sCMD.getListCmd(TypeCmd.VirtualCmd));

            if (sCMD.getListCmd(TypeCmd.SensorCmd).size() > 0) {
                gps.removeCause(messenger, sCMD.getListCmd(TypeCmd.SensorCmd));
                if (gps.isEmpty()) {
                    gps.stopUsingGPS();
                    gps = null;
                }
            }
        }
    }

    /**
     * Commands are matched to keys by string, as in addArrayCMD. An entry with fewer than two
     * messengers is removed whole; otherwise only this messenger is removed, and if it is not
     * listed, indexOf returns -1 and the resulting exception is logged.
     */
    private void removeArrayCMD(ArrayList<BaseCMDInt> cmds, Messenger messenger) {
        for (BaseCMDInt cmd : cmds) {
            for (BaseCMDInt base : messengerList.keySet()) {
                if (base.getCmd().equals(cmd.getCmd())) {

                    cmd = base;
                }
            }
            if (messengerList.get(cmd) != null) {
                if (messengerList.get(cmd).size() < 2) {
                    messengerList.remove(cmd);
                } else
                    try {
                        messengerList.get(cmd).remove(messengerList.get(cmd).indexOf(messenger));
                    } catch (Exception e) {

                        Logger.error(getApplicationContext(), tag, "removeArrayCMD "
                                + messenger
                                + ":"
                                + cmd
                                + ":"
                                + (cmd != null ? messengerList.get(cmd) + String.valueOf(messengerList.get(cmd)) : ""),
                                e);
                    }
            }
        }

        // Rebuilds the round-robin snapshot the same way addArrayCMD does.
        arrayListenedBase = new BaseCMDInt[messengerList.keySet().size()];
        int i = 0;
        for (BaseCMDInt b : messengerList.keySet()) {
            arrayListenedBase[i] = b;
            i++;
        }
        numberCmd = i - 1;
    }

    /**
     * Shuts the scheduler down in this order: stops the watch thread, sends message 16 to each
     * messenger in bindedMessegers, releases the GPS tracker, the writer and the overlays, resets
     * the scheduling state, then calls stopSelf. The list of live threads is logged before and
     * after.
     */
    private void myStopSelf() {

        Log.e("1111", "myStopSelf scheduler");



        for (Object o : Thread.getAllStackTraces().keySet().toArray())
            Logger.debug(getApplicationContext(), tag, "start myStopSelf" + o.toString());

        // Set before the interrupt, so the watch thread exits even when it is between waits.
        isStop = true;
        for (Messenger msg : bindedMessegers) {
            MessengerIO.sendMsg(getApplicationContext(), msg, null, 16,
                    "stopself scheduler");
        }
        bindedMessegers.clear();
        serviceThread.interrupt();
        if (gps != null) {
            gps.stopUsingGPS();
            gps = null;
        }
        try {
            if (writer != null) {
                writer.closeStreams("stop all");
                writer = null;
            }
        } catch (IOException e1) {
            Logger.error(this, tag,
                    "CallBackHandler IOException while closing streams in ScheduledSetCmdWrite. Method closeStreams()",
                    e1);
        }

        if (myViews != null && !myViews.isEmpty())
            removeView();

        // A new empty map rather than null, so the size checks in CallHandler and in the watch
        // thread still work after the stop.
        messengerList = new HashMap<BaseCMDInt, ArrayList<Messenger>>();
        recordableCmds = null;
        componentInfo = null;
        am = null;
        serviceExecuterMessenger = null;
        workingConnect = false;
        step = 0;
        bcmd = null;
        arrayListenedBase = null;
        currentCmd = -1;
        numberCmd = 0;
        recordableCmds = null;
        mCmdExecuterConnection = null;
        writer = null;
        myViews = null;
       
        Object[] os = Thread.getAllStackTraces().keySet().toArray();
        for (Object o : os)
            Logger.debug(getApplicationContext(), tag, "stop myStopSelf" + o.toString());

        Logger.debug(getApplicationContext(), tag, "nubmerConnection " + nubmerConnection);

        stopSelf();

    }

    /**
     * Advances the round-robin and wraps past numberCmd; with numberCmd 2 the picks go 0, 1, 2, 0.
     * The wrap also covers a currentCmd left beyond a shrunken snapshot. Callers must first check
     * that messengerList is non-empty, because an empty snapshot has no index 0.
     */
    private BaseCMDInt getNextCmd() {
        currentCmd++;
        if (numberCmd < currentCmd)
            currentCmd = 0;
        return arrayListenedBase[currentCmd];
    }

    /**
     * Opens a new log for recordableCmds, closing any previous one first, and does nothing when
     * combinName is empty. The file name comes from cmdNames for the generic combination name and
     * from combinName otherwise, followed by the current time in milliseconds. gps must already be
     * set, as START_RECORDING ensures. If the SD card cannot be reached, the service stops.
     */
    private void initWriterCmds() {
        try {
            if (recordableCmds.combinName.length() > 0) {
                try {
                    if (writer != null) {
                        writer.closeStreams("new record");
                        writer = null;
                    }
                } catch (IOException e) {
                    Logger.error(this, tag,
                            "CallBackHandler IOException while closing streams in ScheduledSetCmdWrite. Method closeStreams()",
                            e);
                }
                try {
                    writer = new ScheduledSetCmdWrite(this, OBDCardoctorApplication.getLogDirFullName(this),

                            (recordableCmds.combinName.equals(OBDCardoctorApplication.HIDDEN_GUI_1CMD_COMBIN_FILE_NAME) ? recordableCmds.cmdNames
                                    .toString()
                                    : recordableCmds.combinName).toString(), String.valueOf(System.currentTimeMillis()),
                            recordableCmds.getCmdNamesWithDescr(), gps.isEnable());
                } catch (FileNotFoundException e) {
                    Logger.error(this, tag, e.getMessage(), e);
                } catch (IOException e) {
                    Logger.error(this, tag, e.getMessage(), e);
                }
            }
        } catch (SdCardNotAccessibleExeption e) {
            Logger.error(this, tag, "Failed to retrieve scheduled commands.", e);
            this.stopSelf();
        }
    }

    /**
     * Handles one recorded result: it updates that command's overlay and appends a line to the
     * log.
     */
    private void appendCmdResponceToDataSet(Message msg) {
        if (recordableCmds != null)
            if (recordableCmds.combinName.length() > 0 || recordableCmds.cmdNames.length() > 0) {
                try {
                    Bundle b = (Bundle) msg.obj;

                    int number = 0;
                    int typeValue = -1;

                    // Picks the result slot with the highest type_value, taking the first on ties;
                    // for example [1, 3, 3] gives slot 1. An empty array leaves slot 0.
                    for (int i = 0; i < b.getIntArray("type_value").length; i++) {
                        if (b.getIntArray("type_value")[i] > typeValue) {
                            typeValue = b.getIntArray("type_value")[i];
                            number = i;
                        }
                    }

                    String str = ((Serializable[]) b.getSerializable("formatResult"))[number].toString();
                    // The top task decides visibility: overlays are hidden while this app is in
                    // front and shown over any other app.
                    List<RunningTaskInfo> taskInfo = am.getRunningTasks(1);

                    if (myViews.size() > 0) {
                        TextView myView = myViews.get(b.getString("cmdid"));
                        if (myView != null) {
                            myView.setText(str);
                            if (taskInfo.get(0).topActivity.getPackageName().equalsIgnoreCase(
                                    "com.ixlevio.mymoto")) {
                                myView.setVisibility(View.GONE);

                            } else {
                                myView.setVisibility(View.VISIBLE);

                            }
                        }
                    }

                    // Each log line is "time;id;value". The id is cmdNames for the generic
                    // combination name, otherwise the command id. Without a writer, as when
                    // initWriterCmds opened none, nothing is written.
                    if (writer != null)
                    writer.appendCmdLog(System.currentTimeMillis()
                            + ";"
                            + (recordableCmds.combinName.equals(OBDCardoctorApplication.HIDDEN_GUI_1CMD_COMBIN_FILE_NAME) ? recordableCmds.cmdNames
                                    : b.getString("cmdid")).toString() + ";"

                            + str);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SetsDontMatchException e) {
                    e.printStackTrace();
                }
            }

    }

    /**
     * Writes a time;gps;value line for each non-empty GPS result, and only while a writer is open.
     */
    private void appendGpsDataToDataSet(Message msg) {
        Log.e("1111111", msg.obj.toString());
        if (((Bundle) msg.obj).getString("formatResult").length() > 0)

            if (writer != null)

                try {

                    writer.appendCmdLog(System.currentTimeMillis() + ";" + "gps" + ";"

                    + ((Bundle) msg.obj).getString("formatResult"));
                } catch (IOException e) {
                    Logger.error(getApplicationContext(), tag, "IOException!!! \n" + e.getMessage());
                } catch (SetsDontMatchException e) {
                    Logger.error(getApplicationContext(), tag, "SetsDontMatchException!!! \n" + e.getMessage());
                }

    }

    /**
     * Returns the first name in recordableCmds.cmdNames. When the set has several names and the
     * response without spaces is longer than 4 characters, it returns "0" plus the three
     * characters after index headerLength; for example, with headerLength 2 and "ABCDEFGH" this
     * gives "0DEF".
     */
    private String getCmdNameToWrite(String str) {
        String[] cmdNamesArray = recordableCmds.cmdNames.toString().split(";");

        String result = cmdNamesArray[0];
        str = str.replaceAll(" ", "");
        if (str.length() > 4 && cmdNamesArray.length > 1) {
            result = "0" + str.substring(OBDCardoctorApplication.headerLength + 1, OBDCardoctorApplication.headerLength + 4);
        }
        return result;
    }

    private void getScheduledCommands(ArrayList<String> strListCommands, Messenger msg, String namePlug) {
        // Each plugin's command list is read by its own task, after those of earlier plugins.
        initCmdCombinTask = new InitCmdCombinTask();
        initCmdCombinTask.execute(strListCommands, msg, namePlug);
    }

    private InitCmdCombinTask initCmdCombinTask;

    /**
     * initCmdCombinTask holds only the latest task, so this cancels that task alone.
     */
    private void cancelInitOBDCommandsList() {
        if (initCmdCombinTask != null) {
            initCmdCombinTask.cancel(true);
            initCmdCombinTask = null;
        }
    }

    /**
     * Takes three params: the command strings, the client's reply messenger and the plugin name.
     * It reads the command definitions off the main thread and stores the built set in plugCMD
     * under the plugin name. It then posts the set back to this service as BIND_LISTENER, with the
     * client as the reply address, so the registration itself runs on the handler.
     */
    private class InitCmdCombinTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {

            ArrayList<String> str = (ArrayList<String>) params[0];
            DefinedCommands dCmds = CmdMetadataReader.readDefinedCmdsByCommandString(getApplicationContext(), this,
                    str);
            ScheduledCommands result = new ScheduledCommands((String) params[2], 0, dCmds.getMapCmdWithRunable());

            plugCMD.put((String) params[2], result);

            Bundle obj = new Bundle();
            obj.putSerializable("cmdBase", result);
            MessengerIO.sendMsg(getApplicationContext(), serviceSchedulerMessenger, (Messenger) params[1], BIND_LISTENER,
                    obj);
            return null;
        }

    }

    /**
     * Handler of incoming messages from clients.
     */
    class CallHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case BIND_LISTENER:
                // Message 8 is sent to the executer only when the table was empty before this
                // registration.
                boolean bool = false;
                if (messengerList.size() == 0)
                    bool = true;

                Bundle binde_listener = (Bundle) msg.obj;

                addScheduledCmd((ScheduledCommands) binde_listener.get("cmdBase"), msg.replyTo);
                if (bool)
                    MessengerIO.sendMsg(getApplicationContext(), serviceExecuterMessenger, serviceSchedulerMessenger,
                            8);
                break;
            case UNBIND_LISTENER:
                // After a stop the tables have been reset, so late unbinds are skipped.
                if (!isStopped) {
                    Bundle unbinde_listener = (Bundle) msg.obj;
                    removeSheduledCmd((ScheduledCommands) unbinde_listener.get("cmdBase"), msg.replyTo);
                }
                break;
            case BIND_PLUGINS:
                Bundle binde_plugins = (Bundle) msg.obj;
                ArrayList<String> strCommands = binde_plugins.getStringArrayList("strListCommands");
                String namePlug = binde_plugins.getString("namePlug");
                getScheduledCommands(strCommands, msg.replyTo, namePlug);
                break;
            case UNBIND_PLUGINS:
                String unBnamePlug = ((Bundle) msg.obj).getString("namePlug");
                // An unknown plugin name yields null, which removeSheduledCmd ignores.
                removeSheduledCmd(plugCMD.get(unBnamePlug), msg.replyTo);
                break;

            // Each message 7 looks at one command in round-robin order and forwards it, with its
            // listeners, as message 3 only when its nextUpdateTime has passed. For example, with
            // two commands, timeDelay 500 ms and a message 7 every 100 ms, each command is checked
            // every 200 ms: after a send at 0, the checks at 200 and 400 fail and the next send is
            // at 600. Keys must be Base instances for the casts.
            case 7:
                if (messengerList.size() > 0) {
                    bcmd = getNextCmd();
                    if (System.currentTimeMillis() > ((Base) bcmd).nextUpdateTime) {

                        ((Base) bcmd).nextUpdateTime = System.currentTimeMillis() + ((Base) bcmd).timeDelay;
                        Bundle bundle = new Bundle();

                        Messenger[] msgs = new Messenger[messengerList.get(bcmd).size()];
                        int i = 0;
                        for (Messenger messenger : messengerList.get(bcmd)) {
                            msgs[i] = messenger;
                            i++;
                        }

                        bundle.putParcelableArray("listeningMessengers", msgs);
                        bundle.putSerializable("cmdBase", bcmd);
                        MessengerIO.sendMsg(getApplicationContext(), serviceExecuterMessenger,
                                serviceSchedulerMessenger, 3, bundle);
                    }
                } else
                    Logger.info(getApplicationContext(), "dsd", "!messengerList.size() > 0  requestExecuter "
                            + CmdExecuter.requestExecuter + ":responseExecuter " + CmdExecuter.responseExecuter);

                break;
            case 9:
                Bundle b = (Bundle) msg.obj;
                // Messages 9 and 10 go to the executer with the client as the reply address, so
                // the answer returns straight to the client; the bundle of message 9 is cloned
                // first.
                MessengerIO.sendMsg(getApplicationContext(), serviceExecuterMessenger, msg.replyTo,
                        9, b.clone());
                break;
            case 10:
                MessengerIO.sendMsg(getApplicationContext(), serviceExecuterMessenger, msg.replyTo,
                        10);
                break;
         
            case 21:
                // Messages 20 and 21 keep bindedMessegers in step with their reply addresses.
                bindedMessegers.remove(msg.replyTo);
                break;

            case 20:
                bindedMessegers.add(msg.replyTo);
                break;

            // Stops everything on request. The executer gets message 16 and is unbound, errors are
            // ignored so myStopSelf always runs, and isStopped keeps onDestroy from repeating the
            // shutdown.
            case 16:
                isStopped = true;
                try {
                    MessengerIO.sendMsg(getApplicationContext(), serviceExecuterMessenger, null, 16);
                    unbindService(mCmdExecuterConnection);
                 
                } catch (Exception e) {
                   
                }

                myStopSelf();
                break;
							
             case 18:

                // Results for commands registered under this service's messenger, which
                // START_RECORDING does, arrive here.
                appendCmdResponceToDataSet(msg);
                break;

            case 26:
            	appendGpsDataToDataSet(msg);
                break;

            // Tells the executer that recording starts (22, true), registers with the GPS tracker
            // once, and replaces any earlier recording set. It then opens the writer, rebuilds the
            // overlays and registers the new set under this service's messenger.
            case START_RECORDING:

                MessengerIO.sendMsg(getApplicationContext(), serviceExecuterMessenger, null,
                        22, true);
                if (gps == null)
                    gps = new GPSTracker(getApplicationContext(), isMetric);

                if (gpsSupportList.size() == 0) {
                    gpsSupportList.add(new BaseGPS());

                    gps.addCause(serviceSchedulerMessenger, gpsSupportList, 26);
                }

                // The earlier set is unregistered first, so its commands don't stay in
                // messengerList.
                if (recordableCmds != null) {
                    removeSheduledCmd(recordableCmds, serviceSchedulerMessenger);

                }
                recordableCmds = null;
                recordableCmds = (ScheduledCommands) msg.obj;

                initWriterCmds();

                removeView();
                // Overlays go to the commands in order while boxes remain; for example, 5 commands
                // and 3 layouts give views numbered 0 to 2 for the first three commands.
                int number = 0;
                for (BaseCMDInt bv : recordableCmds.getFullListCmd()) {
                    if (layouts.size() > number) {
                        bv.setNumberView(number);

                        addView(bv.getColor(), layouts.get(number++), bv.getCmd());
                    }
                }
                addScheduledCmd(recordableCmds, serviceSchedulerMessenger);

                break;
            // Undoes START_RECORDING. The executer is told (22, false) and the overlays are
            // removed. The GPS cause is dropped and gpsSupportList cleared, so the next start
            // registers again. Finally the writer is closed and the set unregistered.
            case STOP_RECORDING:

                MessengerIO.sendMsg(getApplicationContext(), serviceExecuterMessenger, null,
                        22, false);

                if (!myViews.isEmpty())
                    removeView();

                if (gps != null) {
                    gps.removeCause(serviceSchedulerMessenger, gpsSupportList);

                    if (gps.isEmpty()) {
                        gps.stopUsingGPS();
                        gps = null;
                    }

                }
                gpsSupportList.clear();

                try {
                    if (writer != null) {
                        writer.closeStreams("");
                        writer = null;
                    }
                } catch (IOException e) {
                    Logger.error(CmdScheduler.this, tag,
                            "CallBackHandler IOException while closing streams in ScheduledSetCmdWrite. Method closeStreams()",
                            e);
                }
                if (recordableCmds != null) {
                    removeSheduledCmd(recordableCmds, serviceSchedulerMessenger);

                }
                recordableCmds = null;
                break;
            // Logs a time;delay;arg1 line while a writer is open.
            case 1100:
                if (writer != null)
				try {
					writer.appendCmdLog(System.currentTimeMillis()+";delay;"+msg.arg1);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (SetsDontMatchException e) {
					e.printStackTrace();
				}
            default:
                break;
            }// switch
            super.handleMessage(msg);
        }
    }

    // ===============test Virtual===============================================================

    final Messenger serviceSchedulerMessenger = new Messenger(new CallHandler());
    /**
     * Address of testHandler. The input commands of virtual commands are registered under it, so
     * their results come to testHandler.
     */
    final Messenger testSchedulerMessenger = new Messenger(new testHandler());

    /**
     * Computes virtual commands from the results of other commands. It keeps one BaseVirtual per
     * command string, each with its listeners, registers their input commands in messengerList,
     * and forwards each computed value to those listeners.
     */
    class testHandler extends Handler {

        public static final int BIND_VIRTUAL_COMMAND = 1;
        public static final int UNBIND_VIRTUAL_COMMAND = 2;
        public static final int TAKE_VALUE = 0;
        private int currentTypeCMD;
        private Serializable currentValueCMD;
        private String currentNameCMD = "";
        private ArrayList<BaseVirtual> virt = new ArrayList<BaseVirtual>();
        Object synch = new Object();

        public void handleMessage(Message msg) {
            switch (msg.what) {

            // A virtual command already held under the same string gains the new listener;
            // otherwise the new instance is kept along with that listener.
            case BIND_VIRTUAL_COMMAND:

                ArrayList<BaseVirtual> bindNewVirt = (ArrayList<BaseVirtual>) msg.obj;

                if (virt.size() > 0) {
                    ArrayList<BaseVirtual> tempList = new ArrayList<BaseVirtual>();

                    for (BaseVirtual bindedBV : bindNewVirt) {
                        boolean b = true;
                        for (BaseVirtual bv : virt) {
                            if (bv.getCmd().equals(bindedBV.getCmd())) {
                                b = false;
                                bv.addListner(msg.replyTo);
                            }
                        }
                        if (b) {
                            bindedBV.addListner(msg.replyTo);
                            tempList.add(bindedBV);
                        }
                    }
                    virt.addAll(tempList);
                } else
                    for (BaseVirtual bindedBV : bindNewVirt) {

                        bindedBV.addListner(msg.replyTo);
                        virt.add(bindedBV);
                    }
                // The inputs of every virtual in the message are registered; registering an input
                // again adds nothing, because addArrayCMD skips a messenger already listed.
                for (BaseCMDInt bv : bindNewVirt) {
                    ArrayList<BaseCMDInt> tempList = new ArrayList<BaseCMDInt>();
                    tempList.addAll(((BaseVirtual) bv).getListCmd());

                    addArrayCMD(tempList, testSchedulerMessenger);
                }
                break;
            case UNBIND_VIRTUAL_COMMAND:
                ArrayList<BaseVirtual> unbindNewVirt = (ArrayList<BaseVirtual>) msg.obj;
                // Each virtual is matched to the held instance by string. One left with no
                // listeners has its inputs unregistered and is dropped.
                for (BaseVirtual bv : unbindNewVirt) {
                    for (BaseVirtual curentBV : virt) {
                        if (curentBV.getCmd().equals(bv.getCmd()))
                            bv = curentBV;
                    }
                    if (bv.getListener().indexOf(msg.replyTo) > -1) {
                        bv.removeListner(msg.replyTo);
                    }
                    if (bv.getListener().size() < 1) {
                        ArrayList<BaseCMDInt> tempList = new ArrayList<BaseCMDInt>();
                        tempList.addAll(bv.getListCmd());

                        removeArrayCMD(tempList, testSchedulerMessenger);
                        virt.remove(bv);
                    }
                }
                // Commands that a virtual command still bound reads stay bound.
                for (BaseVirtual bv : virt) {
                    addArrayCMD(new ArrayList<BaseCMDInt>(bv.getListCmd()), testSchedulerMessenger);
                }

                break;

            // The result of an input command. The slot used is the last one whose type_value is
            // above 0; for example [2, 0, 1] gives slot 2. If no slot is above 0, the result is
            // ignored.
            case 18:

                Bundle data = (Bundle) msg.obj;
                currentNameCMD = data.getString("cmdid");

                int number = -1;

                for (int i = 0; i < data.getIntArray("type_value").length; i++)
                    if (data.getIntArray("type_value")[i] > 0) {
                        number = i;
                    }

                if (number > -1) {
                    currentTypeCMD = data.getIntArray("type_value")[number];
                    currentValueCMD = ((Serializable[]) data.getSerializable("formatResult"))[number];

                    for (BaseVirtual bv : virt) {

                        // Every virtual that reads this command gets the value; command names of
                        // three characters or fewer are not passed to putValue.
                        if (bv.getListCMDName().indexOf(currentNameCMD) >= 0) {

                            if (currentNameCMD.length() > 3)
                                try {
                                    bv.putValue(currentNameCMD, currentValueCMD, currentTypeCMD);
                                } catch (Exception e) {
                                    Logger.error(getApplicationContext(), tag,
                                            currentNameCMD + ":" + currentValueCMD + ":" + bv.getDesc());
                                }

                            // Each virtual gets a fresh clone of the result. getValue fills it and
                            // the ids are replaced, so listeners receive it as the virtual
                            // command's own result under the same code 18.
                            newBundle = (Bundle) data.clone();
                            if (bv.isReady()) {

                                bv.getValue(newBundle);

                                newBundle.putString("cmdid", bv.getCmd());
                                newBundle.putString("cmdDesc", bv.getDesc());
                                newBundle.putString("unitType2", bv.getUnit());
								newBundle.putLong("time", System.currentTimeMillis());
                                for (Messenger message : bv.getListener()) {
                                    MessengerIO.sendMsg(getApplicationContext(), message, serviceSchedulerMessenger,
                                            msg.what, newBundle);
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
            }

            super.handleMessage(msg);
        }

    }
    /**
     * Overlay box from one layoutPref line; the constructor takes height, width, left and top in
     * the line's field order.
     */
    private class propertyLayout {
        public int height, width, left, top;

        public propertyLayout(int heigh, int width, int left, int top) {
            this.height = heigh;
            this.width = width;
            this.left = left;
            this.top = top;
        }
    }
}
