/*
 * Runs as an Android service that owns the link to a vehicle diagnostic adapter and runs
 * diagnostic commands on behalf of bound clients, which talk to it only through Messenger
 * messages. Client requests arrive on ServiceControlHandler, while events from the Bluetooth
 * connector and the protocol-init thread arrive on innerControlHandler. A session moves from
 * startConnection to a Bluetooth connect, then a "connected" state change that takes the connector
 * and starts OBDProtocolInit, then protocol success, which fills the supported-PID table. Command
 * results come back to the service's own Messenger as what 18 and are forwarded to the listeners
 * of the last value request. Progress is kept in public static fields, and myStopSelf resets all
 * of them before stopping the service.
 */
package com.ixlevio.mymoto.service;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.command.AT;
import com.ixlevio.mymoto.command.Base;
import com.ixlevio.mymoto.command.DTCStatus;
import com.ixlevio.mymoto.command.FreezeDTC;
import com.ixlevio.mymoto.command.ObdStandard;
import com.ixlevio.mymoto.command.PIDs0120;
import com.ixlevio.mymoto.command.PIDsSupport;
import com.ixlevio.mymoto.command.PIDsSupport09;
import com.ixlevio.mymoto.command.VehicleIdentificationNumber;
import com.ixlevio.mymoto.gui.pendingClass;
import com.ixlevio.mymoto.io.Connection;
import com.ixlevio.mymoto.io.IOBDCmd;
import com.ixlevio.mymoto.io.MessengerIO;
import com.ixlevio.mymoto.util.Logger;
import com.ixlevio.mymoto.util.StatusBarNotification;

import java.util.ArrayList;

public class CmdExecuter extends MyService {

    /**
     * Message codes shared with clients; each one selects a case of ServiceControlHandler or is
     * sent back to a client.
     */
    public static final int EXECUTER_START_CONNECTION = 0;
    public static final int EXECUTER_STOP_CONNECTION = 1;
    public static final int EXECUTER_INIT_PROTOCOL = 2;
    public static final int EXECUTER_GET_VALUE = 3;
    public static final int EXECUTER_PING_DEVICE = 4;
    public static final int EXECUTER_REFRESH_PIDS = 5;
    public static final int EXECUTER_REFRESH_PIDSForFreeze = 6;
    public static final int EXECUTER_STATUS_CHANGE = 7;
    public static final int areYouBusy = 8;
    public static final int SINGLE_REQUEST = 9;
    public static final int GetPidsForFrizeFrame = 10;
    public static final int EXECUTER_PING_DEVICE_RESP = 11;
    public static final int EXECUTER_GET_GENERAL_INFO = 12;
    public static final int MESSAGE_INIT_OBDPROTOCOL_STATUS = 13;
    public static final int STOP = 16;
    public static final int SET_APP_STATUSE = 17;
    public static final int BIND_SERVICE = 20;
    public static final int UNBIND_SERVICE = 21;
    public static final int CHANGE_STATUS_BAR = 22;
    /**
     * Bundle keys for EXECUTER_GET_VALUE: cmdBase holds the Base command and listeningMessengers
     * holds the Messenger array that will receive its result.
     */
    public static final String cmdBase = "cmdBase";
    public static final String listeningMessengers = "listeningMessengers";
    public static final String DESC_APP_STATUSE = "";
    /**
     * Static, so every client reading CmdExecuter sees one session state; myStopSelf puts all
     * three back to their starting values.
     */
    public static int curentStatuse = 0;
    public static int typeState = 0;
    public static String descState = DESC_APP_STATUSE;
    /**
     * Values for typeState; checks elsewhere use "typeState > stateDisconect", so only
     * stateUnknown and stateDisconect count as not connected, and dontWork is also 0.
     */
    public static final int stateUnknown = 0;
    public static final int stateDisconect = 1;
    public static final int statePressConnect = 2;
    public static final int stateConnection = 3;
    public static final int stateInitProtocol = 4;
    public static final int stateConnected = 5;
    //***************************
    public static final int CONNECTION_BT = 100;
    public static final int CONNECTION_WIFI = 101;
    public static final int CONNECTION_USB = 102;
    /**
     * Holds CONNECTION_BT or CONNECTION_WIFI while a link is wanted and dontWork (0) otherwise;
     * onDestroy reads it to decide whether a link must still be closed.
     */
    public static volatile int typeCurrentConnection = 0;
    /**
     * Codes used to answer a scheduler's areYouBusy message; only iFree is sent in this code.
     */
    public static final int dontWork = 0;
    public static final int iFree = 7;
    public static final int readParams = 1;
    public static final int writeParams = 2;
    public static final int stateBusy = 10;
    private static String tag = "CmdExecuter";
    static int MESSAGE_INIT = 0;
    public static final int MESSAGE_DEVICE_NAME = 15;
    public static final int MESSAGE_STATE_CHANGE = 14;
    public static String currentStarusBarName = "";
    /**
     * Counters: requestExecuter goes up once per EXECUTER_GET_VALUE and responseExecuter once per
     * what 18 result, so their gap is the number of value requests still waiting.
     */
    public static volatile int requestExecuter = 0;
    public static volatile int responseExecuter = 0;
    private Connector mConnector = null;
    private Connection mConnection = null;
    private boolean isNeedDisconect = false;
    private String txtFreezedataError = "";
    public StringBuffer initLog = new StringBuffer("");
    public volatile String deviceName = "";
    public volatile String deviceAddress = "";
    private int bt_mode = -1;
    /**
     * Every client registered through BIND_SERVICE; each one is sent STOP when myStopSelf runs.
     */
    private ArrayList<Messenger> bindedMessegers = new ArrayList<Messenger>();
    private Messenger currentBindActivityMessenger;
    private Messenger schedulerMessenger;
    /**
     * Listeners of the most recent EXECUTER_GET_VALUE; each new request replaces them, and each
     * what 18 result is forwarded to all of them.
     */
    private Messenger[] msgs;
    Parcelable pArray[];
    private IConnectable divace_connetcor;
    /**
     * Time in milliseconds of the last SINGLE_REQUEST; a ping within 5000 ms of it is not sent to
     * the vehicle.
     */
    private long singlRequest;
    /**
     * The only binder handed out by onBind and the reply address on every message the service
     * sends, so queued command results come back here as what 18.
     */
    public final Messenger serviceExecuterMessenger = new Messenger(new ServiceControlHandler());
    OBDProtocolInit obdProtocolInit;
    /**
     * Counts binds minus unbinds; only written to the log.
     */
    private int nubmerConnection;

    @Override
    public void onCreate() {
        OBDCardoctorApplication.readingInfo = "";
        Logger.debug(getApplicationContext(), tag, "onCreate");
        super.onCreate();
    }

    /**
     * Select and set up the proper OBD connection protocol based on the last
     * used protocol.
     *
     * @param _prot    protocol iindex
     * @param _mode    mode
     * @param quick    quickconnect
     */
    void setupOBDConnection(int _prot, int _mode, boolean quick) {
        // A negative _prot means "use the stored choice", read from preferences below; any other
        // value is used as given.
        int protocol = _prot;
        int mode = _mode;
        if (protocol < 0) {
            try {
                String sprot = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext()).getString("protocols", "-1");
                protocol = Integer.valueOf(sprot);
                // When "isobdprotocol" is set, the stored numeric protocol and its "attempt" value
                // override both the "protocols" list entry and the mode passed in.
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isobdprotocol", false)) {
                    protocol = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("obdprotocol", -1);
                    mode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("attempt", -1);
                }
            } catch (Exception e) {
                Logger.error(this, tag, "setupOBDConnection NumberFormatException ", e);

            }
        }
        Logger.info(getBaseContext(), tag, "new OBDProtocolInit");
        typeState = stateInitProtocol;
        // initOBDConnection has already stopped the whole service when it returns null, so nothing
        // is started in that case.
        IOBDCmd connect = initOBDConnection("setupOBDConnection");
        if (connect != null) {
            // The init thread gets mConnection and reports back through innerControlHandler with
            // what 2 on success, 9 on failure and MESSAGE_INIT_OBDPROTOCOL_STATUS for progress.
            obdProtocolInit = new OBDProtocolInit(this, innerControlHandler, protocol, mode, quick, mConnection);
            MessengerIO.sendMsg(getApplicationContext(), currentBindActivityMessenger, serviceExecuterMessenger, EXECUTER_STATUS_CHANGE,
                    getString(R.string.status_bar_obd_initProt));
            obdProtocolInit.setName("obdProtocolInit");
            obdProtocolInit.start();
        }
    }


    //*******************************START**CONNECTION***************
    private void startConnection(int typeConnection) {
        // Set before the link type is checked, so even an unknown typeConnection leaves typeState
        // at stateConnection.
        typeState = stateConnection;

        if (typeConnection == CONNECTION_BT) {
            typeCurrentConnection = CONNECTION_BT;
            MessengerIO.sendMsg(getApplicationContext(), currentBindActivityMessenger, serviceExecuterMessenger, EXECUTER_STATUS_CHANGE,
                    getString(R.string.status_bar_obd_initConn));
            BTConnect();
            // The connector reports MESSAGE_STATE_CHANGE and MESSAGE_DEVICE_NAME to
            // innerControlHandler, which carries the session on from there.
            divace_connetcor = new BluetoothConnector(getApplicationContext(), innerControlHandler);
            divace_connetcor.startConnect();
        }
        if (typeConnection == CONNECTION_WIFI) {
            // For WiFi only the type is recorded; no connector is started here.
            typeCurrentConnection = CONNECTION_WIFI;
        }

    }

    public void stopConnection(String mesage) {
        // A protocol init still running holds mConnection, so its thread is interrupted and waited
        // on for up to one second before the connection is closed below.
        if (this.typeState == this.stateInitProtocol && (obdProtocolInit != null)) {
            try {
                typeCurrentConnection = dontWork;
                obdProtocolInit.interrupt();
                obdProtocolInit.join(1000);
                obdProtocolInit.stop();

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // ignored
            }
        }
        typeCurrentConnection = dontWork;
        // force is true, so any Connection is always closed and dropped here, even when
        // isNeedDisconect is false.
        finalizeOBDConnection(true);
        if (mConnector != null) {
            mConnector.flush();
            mConnector = null;
        }
        if (divace_connetcor != null) {
            divace_connetcor.stop();
        }
        // dontWork is 0, so every "typeState > stateDisconect" check fails after a stop until a
        // new connection begins.
        CmdExecuter.typeState = dontWork;
    }

    /**
     * Full teardown: clients are told STOP first, then the link is closed, then every static and
     * instance field is reset, so a later start on this instance begins from empty state.
     */
    private void myStopSelf(String what) {
        Logger.error(getApplicationContext(), tag, " myStopSelf " + what);
        OBDCardoctorApplication.clearNumberOfErrors();
        // Lists every live thread before and after teardown in the debug log, which shows whether
        // the init or connection threads have ended.
        Object[] os1 = Thread.getAllStackTraces().keySet().toArray();
        for (Object object : os1) {
            Logger.debug(getApplicationContext(), tag, "Strart myStopSelf" + object.toString());
        }
        // Sent before stopConnection, so clients learn of the stop even if closing the link takes
        // up to a second per thread.
        for (Messenger messg : bindedMessegers) {
            MessengerIO.sendMsg(getApplicationContext(), messg, serviceExecuterMessenger, STOP);
        }
        stopConnection("myStopSelf");
        CmdExecuter.curentStatuse = CmdExecuter.stateUnknown;
        CmdExecuter.typeState = CmdExecuter.dontWork;
        CmdExecuter.descState = DESC_APP_STATUSE;
        CmdExecuter.typeCurrentConnection = CmdExecuter.dontWork;
        mConnector = null;
        mConnection = null;
        isNeedDisconect = false;
        obdProtocolInit = null;
        MESSAGE_INIT = 0;
        currentBindActivityMessenger = null;
        schedulerMessenger = null;
        msgs = null;
        pArray = null;
        txtFreezedataError = "";
        initLog = new StringBuffer("");
        deviceName = "";
        deviceAddress = "";
        CmdExecuter.currentStarusBarName = "";
        CmdExecuter.typeState = CmdExecuter.dontWork;
        Object[] os = Thread.getAllStackTraces().keySet().toArray();
        for (Object object : os) {
            Logger.debug(getApplicationContext(), tag, "stop myStopSelf" + object.toString());
        }
        Logger.debug(getApplicationContext(), tag, "nubmerConnection " + nubmerConnection);
        // Ends the service however many clients are bound; onDestroy then removes the
        // notification.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // A service stopped without myStopSelf, as the ping path does, still closes its link.
        if (typeCurrentConnection != dontWork || mConnector != null) {
            stopConnection("onDestroy");
        }
        destroyStatusBarNotification();
        // With "bt_auto_off" set, the phone's Bluetooth adapter is turned off whenever the service
        // is destroyed, not only after a Bluetooth session.
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("bt_auto_off", false) == true) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            mBluetoothAdapter.disable();
        }
        Logger.debug(getApplicationContext(), tag, "onDestroy");
        super.onDestroy();
    }

    /**
     * Handles client messages one at a time; getGeneralInfo and the freeze-frame query run inline
     * here, so later messages wait until they return.
     */
    class ServiceControlHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {

            switch (msg.what) {
                case EXECUTER_GET_GENERAL_INFO:
                    Logger.info(getBaseContext(), tag, "Executer hendler CTRL_GET_GENERAL_INFO");
                    // arg1 is the what code used for the reply to replyTo.
                    getGeneralInfo(msg.replyTo, msg.arg1);
                    break;
                case BIND_SERVICE:
                    // The same Messenger can be added more than once; remove takes out only one
                    // copy.
                    bindedMessegers.add(msg.replyTo);

                    break;
                case UNBIND_SERVICE:
                    bindedMessegers.remove(msg.replyTo);

                    break;
                case EXECUTER_START_CONNECTION:
                    // This client becomes the one that receives status and connection messages for
                    // the session.
                    currentBindActivityMessenger = msg.replyTo;
                    startConnection(msg.arg1);
                    break;
                case EXECUTER_STOP_CONNECTION:
                    myStopSelf("EXECUTER_STOP_CONNECTION " + msg.arg2);
                    break;
                case EXECUTER_GET_VALUE:
                    requestExecuter++;

                    // Value requests that arrive before the link gets past stateDisconect are
                    // counted but not sent, and no what 18 result follows for them.
                    if (CmdExecuter.typeState > CmdExecuter.stateDisconect) {
                        // messengers that receive the result
                        pArray = ((Bundle) msg.obj).getParcelableArray(listeningMessengers);
                        msgs = new Messenger[pArray.length];
                        int i = 0;
                        for (Parcelable p : pArray) {
                            msgs[i] = (Messenger) p;
                            i++;
                        }

                        // With no connector yet, initOBDConnection stops the service and returns
                        // null, so the command is dropped.
                        IOBDCmd connect = initOBDConnection("EXECUTER_GET_VALUE");
                        if (connect != null) {
                            mConnection.loadCmdCompleteResult(
                                    (Base) ((Bundle) msg.obj).getSerializable(cmdBase),
                                    serviceExecuterMessenger, 18, 2000, true,
                                    new int[]{3});
                        }
                    }
                    // The application can ask for a disconnect; checking after each request ends
                    // the session at the next value request.
                    if (OBDCardoctorApplication.isNeedDisconnect()) {
                        myStopSelf("isNeedDisconnect");
                    }
                    break;
                case EXECUTER_PING_DEVICE:
                    IOBDCmd connection = initOBDConnection("EXECUTER_PING_DEVICE");
                    if (connection == null) {
                        MessengerIO.sendMsg(getApplicationContext(), msg.replyTo, serviceExecuterMessenger, STOP);
                    } else {
                        // Example: a single request at 10000 ms and a ping at 13000 ms gives 10000
                        // < 8000, false, so no ping is sent; a ping at 16000 ms gives 10000 <
                        // 11000, so the PIDs0120 ping goes out.
                        if (singlRequest < (System.currentTimeMillis() - 5000)) {
                            mConnection.loadCmdCompleteResult(new PIDs0120(), serviceExecuterMessenger,
                                    EXECUTER_PING_DEVICE_RESP, 2000, true, new int[]{STOP});
                        }

                    }
                    if (OBDCardoctorApplication.isNeedDisconnect()) {
                        OBDCardoctorApplication.clearNumberOfErrors();
                        stopSelf();
                    }
                    break;
                case GetPidsForFrizeFrame:
                    // arg2 is the number of the frame; the reply carries its PIDs and the code that froze it.
                    refreshSupportedPIDsForFreeze(String.format("%02X", msg.arg2));
                    Bundle freeze = new Bundle();
                    freeze.putBooleanArray("pids", OBDCardoctorApplication.pids_freez);
                    freeze.putString("txtFreezedataError", txtFreezedataError);
                    MessengerIO.sendMsg(getApplicationContext(), msg.replyTo, serviceExecuterMessenger, GetPidsForFrizeFrame, freeze);
                    break;
                case areYouBusy:
                    // The asker is stored so every later what 18 result also tells it iFree; the
                    // reply here is always iFree.
                    schedulerMessenger = msg.replyTo;

                    MessengerIO.sendMsg(getApplicationContext(), msg.replyTo, serviceExecuterMessenger, iFree);
                    break;
                case SINGLE_REQUEST:
                    Bundle b = (Bundle) msg.obj;
                    currentBindActivityMessenger = msg.replyTo;
                    IOBDCmd connect = initOBDConnection("SINGLE_REQUEST");
                    if (connect == null) {
                        MessengerIO.sendMsg(getApplicationContext(), msg.replyTo, serviceExecuterMessenger, STOP);
                    } else {
                        // Unlike EXECUTER_GET_VALUE, the result goes straight to the asking client
                        // with its own what code ("what", or -1 if missing), and does not pass
                        // through case 18.
                        mConnection.loadCmdCompleteResult((Base) b.getSerializable("1"), msg.replyTo, b.getInt("what", -1),
                                20000, true, b.getIntArray("2"));
                        singlRequest = System.currentTimeMillis();
                    }

                    break;
                case STOP:
                    // Any client can end the whole session; the sender and obj are kept only for
                    // the log.
                    myStopSelf(msg.replyTo + ":" + msg.obj);
                    break;
                case 18: // query result complete
                    // Each result frees the scheduler before it is forwarded, so the scheduler may
                    // send its next request while listeners still handle this one.
                    responseExecuter++;
                    MessengerIO.sendMsg(getApplicationContext(), schedulerMessenger, serviceExecuterMessenger, iFree);

                    if (CmdExecuter.typeState > CmdExecuter.stateDisconect) {
                        for (Messenger messg : msgs) {
                            // Each listener gets its own clone of the result Bundle rather than
                            // the shared msg data.
                            MessengerIO.sendMsg(getApplicationContext(), messg, serviceExecuterMessenger,
                                    18, msg.getData().clone());
                        }
                    }

                    break;
                case CHANGE_STATUS_BAR:
                    // obj must be a Boolean: true shows the lit connect icon; the text is the last
                    // message shown.
                    showStatusBarNotification(currentStarusBarName, (Boolean) msg.obj);
                    break;

                default:

                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Has an empty body, so the call in startConnection has no effect.
     */
    public void BTConnect() {
    }

    /**
     * Metric is chosen only when "units" is exactly "Metric"; a missing value counts as
     * "Imperial". Nothing is set while mConnector is null.
     */
    public void initUnits() {
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()) != null) {
            if (mConnector != null) {
                mConnector.setMetric(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(
                        "units", "Imperial").equals("Metric"));
            }
        } else {
            Logger.debug(this, tag, "------------ " +
                    "WARNING PreferenceManager.getDefaultSharedPreferences(getApplicationContext()) == null");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        nubmerConnection++;
        // Every client gets the same Messenger binder, so all of them share one session.
        return this.serviceExecuterMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        nubmerConnection--;
        return super.onUnbind(intent);
    }

    public Connector getmConnector() {
        return mConnector;
    }

    /**
     * Creates the Connection lazily, once a connector exists; with no connector this stops the
     * whole service and returns null, so every caller must check for null.
     */
    private IOBDCmd initOBDConnection(String mesage) {
        if (mConnector != null && mConnection == null) {
            mConnection = new Connection(this, serviceExecuterMessenger);
        }
        if (mConnection == null) {
            myStopSelf("mConnection == null " + mesage + " :" + mConnector + ":" + mConnection);
        }
        return mConnection;
    }


    private void finalizeOBDConnection(boolean force) {
        if ((this.mConnection != null)) {
            // Any pending complete-result command is cancelled even when the link stays open.
            this.mConnection.stopCmdComplete();
            // Closing clears mConnection, so the next initOBDConnection builds a new Connection on
            // the same connector.
            if ((force == true) || isNeedDisconect) {
                this.mConnection.interrupt();
                this.mConnection.close();
                try {
                    // Waits at most one second for the connection thread; a failure is only logged
                    // and the reference is still cleared.
                    mConnection.join(1000);
                } catch (Exception e) {
                    Logger.error(getApplicationContext(), tag, e.getMessage(), e);
                }
                this.mConnection = null;
            }
        }
    }

    private void refreshSupportedPIDs() {
        IOBDCmd connection = initOBDConnection("refreshSupportedPIDs");
        if (connection != null) {
            // The shared table is cleared first, so PIDs from an earlier vehicle or session never
            // stay marked.
            for (int i = 0; i < OBDCardoctorApplication.pids.length; i++) {
                OBDCardoctorApplication.pids[i] = false;
            }
            // Each support query is loaded, read and unloaded in turn; a block such as 0120 is
            // asked for only when the previous block reported that the next one exists, so a
            // vehicle without it costs one request.
            connection.handleLoadCmd(new PIDsSupport("0100"), null, 1000);
            boolean isNextSupported = connection.handleIsPIDSupportedPIDS1(0x01, 0x1F);
            connection.handleUnloadCmd();
            if (isNextSupported) {
                connection.handleLoadCmd(new PIDsSupport("0120"), null, 1000);
                // The first argument is the table index of the block's first PID: 0x20 + 1 = 0x21
                // (33) for block 0120, 0x41 for 0140.
                isNextSupported = connection.handleIsPIDSupportedPIDS1(0x20 + 1, 0x1F);
                connection.handleUnloadCmd();
            }
            if (isNextSupported) {
                connection.handleLoadCmd(new PIDsSupport("0140"), null, 1000);
                isNextSupported = connection.handleIsPIDSupportedPIDS1(0x40 + 1, 0x1F);
                connection.handleUnloadCmd();
            }
            if (isNextSupported) {
                connection.handleLoadCmd(new PIDsSupport("0160"), null, 1000);
                isNextSupported = connection.handleIsPIDSupportedPIDS1(0x60 + 1, 0x1F);
                connection.handleUnloadCmd();
            }
            if (isNextSupported) {
                connection.handleLoadCmd(new PIDsSupport("0180"), null, 1000);
                // 0180 is the last block asked for, so its result is not checked.
                connection.handleIsPIDSupportedPIDS1(0x80 + 1, 0x1F);
                connection.handleUnloadCmd();
            }
        } else {
            Logger.error(getApplicationContext(), tag, "refreshSupportedPIDs connection = null");
        }
    }

    private void refreshSupportedPIDsForFreeze(String frame) {
        IOBDCmd connection = initOBDConnection("refreshSupportedPIDsForFreeze");
        // Each read starts from no code and an empty table, which only a frame that reports a
        // code fills.
        this.txtFreezedataError = "";
        for (int i = 0; i < OBDCardoctorApplication.pids_freez.length; i++) {
            OBDCardoctorApplication.pids_freez[i] = false;
        }
        if (connection != null) {

            // frame is appended to each request, so frame "00" of GetPidsForFrizeFrame gives
            // requests such as "020200" and "020000".
            connection.handleLoadCmd(new FreezeDTC("0202" + frame), null, 1000);
            Bundle dtcError = new Bundle();
            boolean isErrors = connection.handleGetDTCError(dtcError);
            connection.handleUnloadCmd();
            // dtcError is created above and never null, so the stored text depends only on
            // isErrors; it is the first code and the extra text, joined by " - ".
            if ((dtcError != null)
                    && (isErrors == true)) {
                String[] err = dtcError.getStringArray("err");
                String extra = dtcError.getString("extra");
                this.txtFreezedataError = err[0] + " - " + extra;
                isErrors = true;
            }
            if (isErrors) {
                // Mode 02 support blocks carry the frame number too, for example "020005" for
                // frame 5, and follow the same chain as refreshSupportedPIDs.
                connection.handleLoadCmd(new PIDsSupport("0200" + frame), null, 1000);
                boolean isNextSupported = connection.handleIsPIDSupportedPIDS2(1, 0x1F);
                connection.handleUnloadCmd();
                if (isNextSupported) {
                    connection.handleLoadCmd(new PIDsSupport("0220" + frame), null, 1000);
                    isNextSupported = connection.handleIsPIDSupportedPIDS2(0x20 + 1, 0x1F);
                    connection.handleUnloadCmd();
                }
                if (isNextSupported) {
                    connection.handleLoadCmd(new PIDsSupport("0240" + frame), null, 1000);
                    isNextSupported = connection.handleIsPIDSupportedPIDS2(0x40 + 1, 0x1F);
                    connection.handleUnloadCmd();
                }
                if (isNextSupported) {
                    connection.handleLoadCmd(new PIDsSupport("0260" + frame), null, 1000);
                    isNextSupported = connection.handleIsPIDSupportedPIDS2(0x60 + 1, 0x1F);
                    connection.handleUnloadCmd();
                }
                if (isNextSupported) {
                    connection.handleLoadCmd(new PIDsSupport("0280" + frame), null, 1000);
                    connection.handleIsPIDSupportedPIDS2(0x80 + 1, 0x1F);
                    connection.handleUnloadCmd();
                }
            }
        } else {
            Logger.error(getApplicationContext(), tag, "refreshSupportedPIDsForFreez connection = null");
        }
    }

    /**
     * This method is used to read data elements from vehicle's ECU that are not
     * PIDS, Devices name, version etc.
     */
    void getGeneralInfo(Messenger callBack, int callBackCode) {
        // connection and pids are the same object; a null from initOBDConnection means the service
        // is already stopping and the reply carries a null Bundle.
        IOBDCmd connection = initOBDConnection("getGeneralInfo");
        IOBDCmd pids = connection;
        // Bundle where where all returned data will be stored at the end of the method.
        Bundle res = null;
        if (connection != null) {
            res = new Bundle();
            if (mConnector != null)
                mConnector.writeLog("GeneralInfo", "Start...");
            // Each AT command's raw exchange is appended to initLog and its formatted answer is
            // stored in res under the given key, such as "adapter" or "volt".
            pids.handleLoadCmd(new AT("ATI"), null, 1000);
            initLog.append(pids.handleGetLog());
            pids.handleFormatResult(res, "adapter");
            pids.handleUnloadCmd();
            pids.handleLoadCmd(new AT("ATRV"), null, 1000);
            initLog.append(pids.handleGetLog());
            pids.handleFormatResult(res, "volt");
            pids.handleUnloadCmd();
            pids.handleLoadCmd(new AT("AT@1"), null, 1000);
            initLog.append(pids.handleGetLog());
            pids.handleFormatResult(res, "description");
            pids.handleUnloadCmd();
            pids.handleLoadCmd(new AT("ATDP"), null, 1000);
            initLog.append(pids.handleGetLog());
            pids.handleFormatResult(res, "protocol");
            pids.handleUnloadCmd();
            pids.handleLoadCmd(new AT("ATDPN"), null, 1000);
            initLog.append(pids.handleGetLog());
            pids.handleFormatResult(res, "protocolN");
            pids.handleUnloadCmd();
            // Block 0100 stays loaded after its result is read, so both the 0x1F check and the
            // 0x1B check below read the same answer before it is unloaded in either branch.
            pids.handleLoadCmd(new PIDsSupport("0100"), null, 5000);
            initLog.append(pids.handleGetLog());
            pids.handleFormatResult(res, "pid0120");
            boolean isNextSupported = pids.handleIsPIDSupported(0x1F);
            // "supportVin" defaults to true; when it is off, the OBD standard and VIN queries are
            // skipped and only a note is logged.
            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("supportVin", true)) {
                if (pids.handleIsPIDSupported(0x1B)) {
                    pids.handleUnloadCmd();
                    pids.handleLoadCmd(new ObdStandard(), null, 5000);
                    initLog.append(pids.handleGetLog());
                    pids.handleFormatResult(res, "obdstandard");
                    pids.handleUnloadCmd();
                } else {
                    pids.handleUnloadCmd();
                }
                pids.handleLoadCmd(new PIDsSupport09(), null, 5000);
                initLog.append(pids.handleGetLog());
                pids.handleFormatResult(res, "isVinSuppor");
                // Index 0x01 of the mode 09 support answer decides whether the VIN is asked for.
                boolean isVINSupported = pids.handleIsPIDSupported(0x01);
                pids.handleUnloadCmd();
                if (isVINSupported) {
                    pids.handleLoadCmd(new VehicleIdentificationNumber(), null, 5000);
                    initLog.append(pids.handleGetLog());
                    pids.handleFormatResult(res, "vin");
                    pids.handleUnloadCmd();
                }
            } else {
                pids.handleUnloadCmd();
                initLog.append("Skip ObdStandard and VIN detection\n");
            }

            // Reads the table filled by refreshSupportedPIDs, so DTC status is asked for only when
            // that earlier scan marked PID 01 as supported.
            if (OBDCardoctorApplication.pids[0x01]) {
                pids.handleLoadCmd(new DTCStatus(), null, 5000);
                initLog.append(pids.handleGetLog());
                pids.handleFormatResult(res, "DTCStatus");
                pids.handleUnloadCmd();
            }
            // Same chained walk over blocks 0120, 0140 and 0160 as refreshSupportedPIDs, but each
            // answer is also stored in res.
            if (isNextSupported) {
                pids.handleLoadCmd(new PIDsSupport("0120"), null, 5000);
                initLog.append(pids.handleGetLog());
                pids.handleFormatResult(res, "pid2140");
                isNextSupported = pids.handleIsPIDSupported(0x1F);
                pids.handleUnloadCmd();
            }
            if (isNextSupported) {
                pids.handleLoadCmd(new PIDsSupport("0140"), null, 5000);
                initLog.append(pids.handleGetLog());
                pids.handleFormatResult(res, "pid4160");
                isNextSupported = pids.handleIsPIDSupported(0x1F);
                pids.handleUnloadCmd();
            }
            if (isNextSupported) {
                pids.handleLoadCmd(new PIDsSupport("0160"), null, 5000);
                initLog.append(pids.handleGetLog());
                pids.handleFormatResult(res, "pid6180");
                pids.handleIsPIDSupported(0x1F);
                pids.handleUnloadCmd();
            }
            res.putString("devname", this.deviceName);
            // initLog is not cleared here, so each call's log also holds the text of earlier calls
            // until myStopSelf resets it.
            res.putString("log", initLog.toString());
            if (mConnector != null) {
                mConnector.writeLog("GeneraiInfo", "...done");
                mConnector.save();
            }
        }
        // Sent whether or not a connection existed.
        MessengerIO.sendMsg(this, callBack, null, callBackCode, res);
    }

    //*******StatusBar************************************************

    private void showStatusBarNotification(String message, Boolean light) {
        // Recorded so CHANGE_STATUS_BAR can show the same text again with another icon.
        currentStarusBarName = message;
        // A new notification object replaces the application-wide one on every call.
        OBDCardoctorApplication.statusBarNotification = new StatusBarNotification(getApplicationContext(), OBDCardoctorApplication.STATUS_BAR_SCEDULED_CMDS);
        Intent intent = new Intent(getApplicationContext(), pendingClass.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // FLAG_UPDATE_CURRENT lets the one request code 0 be reused, updating the extras of the
        // existing PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (light) {
            OBDCardoctorApplication.statusBarNotification.init(pendingIntent, R.drawable.icon_connect_on, getString(R.string.status_bar_executer_title), message);
        } else {
            OBDCardoctorApplication.statusBarNotification.init(pendingIntent, R.drawable.icon_connect, getString(R.string.status_bar_executer_title), message);
        }
        OBDCardoctorApplication.statusBarNotification.show();

    }

    /**
     * The null check lets this run safely when no notification was ever shown; clearing the field
     * lets a later show create a fresh one.
     */
    private void destroyStatusBarNotification() {
        if (OBDCardoctorApplication.statusBarNotification != null) {
            OBDCardoctorApplication.statusBarNotification.destroy();
            OBDCardoctorApplication.statusBarNotification = null;
        }
    }

    /**
     * Receives events from the Bluetooth connector and the protocol-init thread; its what values
     * (2, 9, 14, 15) are separate from the client codes in ServiceControlHandler.
     */
    private final Handler innerControlHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_DEVICE_NAME:
                    // Kept for getGeneralInfo, which returns deviceName under "devname".
                    deviceName = msg.getData().getString("device_name");
                    deviceAddress = msg.getData().getString("device_address");
                    break;
                case 9: // protocol init failed
                    myStopSelf("MESSAGE_INIT_OBDPROTOCOL_FAILED");
                    break;
                case 2: // protocol init succeeded
                    // The PID scan runs before the client is told (what 4), so by the time the
                    // client hears of success the supported-PID table is already filled.
                    CmdExecuter.typeState = CmdExecuter.stateConnected;
                    refreshSupportedPIDs();
                    MessengerIO.sendMsg(getApplicationContext(), currentBindActivityMessenger, serviceExecuterMessenger, 4);

                    break;
                case MESSAGE_INIT_OBDPROTOCOL_STATUS:
                    // The status text goes both to the session client and to the status bar, with
                    // the dim icon.
                    MessengerIO.sendMsg(getApplicationContext(), currentBindActivityMessenger, serviceExecuterMessenger, EXECUTER_STATUS_CHANGE, 0, 0,
                            msg.getData().getString("status"));
                    showStatusBarNotification(msg.getData().getString("status"), false);
                    break;
                case MESSAGE_STATE_CHANGE:
                    Logger.info(getBaseContext(), tag, "obdHandler MESSAGE_STATE_CHANGE");
                    switch (msg.arg1) {
                        case 3: // connected
                            // bt_mode is stored under "obd_mode_save" each time the link comes up.
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("obd_mode_save", bt_mode).commit();
                            Logger.info(getBaseContext(), tag, "obdHandler MESSAGE_STATE_CHANGE STATE_CONNECTED");
                            MessengerIO.sendMsg(getApplicationContext(), currentBindActivityMessenger, serviceExecuterMessenger, 3);
                            // mConnector must be set before initUnits and setupOBDConnection,
                            // because initOBDConnection stops the service when no connector
                            // exists.
                            mConnector = BluetoothConnector.mConnector;
                            /** Get configured units */
                            initUnits();
                            // -1 tells setupOBDConnection to use the stored protocol, with mode 1
                            // unless a stored "attempt" overrides it.
                            setupOBDConnection(-1, 1, false);
                            break;
                        case 4: // connection failed
                            Logger.info(getBaseContext(), tag, "obdHandler MESSAGE_STATE_CHANGE STATE_fail");
                            // Falls into default, which only breaks.
                            myStopSelf("STATE_FAIL");
                        default:
                            break;
                    }
                    // This branch returns early so the base handler runs only once for this
                    // message.
                    super.handleMessage(msg);
                    return;
            }

            super.handleMessage(msg);
        }
    };
}
