/*
 * Runs the adapter handshake on its own thread and reports to a Handler: message 13 carries status
 * text, 2 carries the working protocol and attempt, and 9 reports failure. run() calls
 * initProtocolWithTestErrorCodes, which resets the adapter with ATD and ATZ, switches echo off and
 * applies the timeout preference. It then calls testProtocol on candidate protocols until a 0100
 * request gets a line starting "41", and finally checkOBDHeader works out the ECU headers.
 * Exchanges go through the shared connection as load, read, unload, and their logs are added to
 * initLog. isNotNeedInterrupt is checked between steps and throws myInterruptException once the
 * thread is interrupted or the executer's static connection state drops; preferences keep the
 * found protocol and the error-code and VIN results for later runs.
 */
package com.ixlevio.mymoto.service;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.command.AT;
import com.ixlevio.mymoto.command.Base;
import com.ixlevio.mymoto.command.DTCStatus;
import com.ixlevio.mymoto.command.ObdStandard;
import com.ixlevio.mymoto.command.PIDs0120;
import com.ixlevio.mymoto.command.PIDsSupport09;
import com.ixlevio.mymoto.command.Set;
import com.ixlevio.mymoto.command.VehicleIdentificationNumber;
import com.ixlevio.mymoto.exeption.myInterruptException;
import com.ixlevio.mymoto.io.IOBDCmd;
import com.ixlevio.mymoto.io.MessengerIO;
import com.ixlevio.mymoto.util.Logger;

import java.util.ArrayList;

/**
 * start() runs the handshake off the calling thread; initLog is never cleared, so everything
 * logged on one object accumulates.
 */
public class OBDProtocolInit  extends Thread {
    static private String tag = "OBDProtocolInit";
    /**
     * Both start true; testProtocol sets them false when the ECU stops answering 0100 after the
     * error-code or VIN requests, and run() may then repeat the init for each one while its
     * preference is still true.
     */
    private boolean  supportErrorCodes = true, supportVin = true;
    /**
     * Holds the log of each exchange; it is copied to executer.initLog only when a protocol is
     * found.
     */
    private StringBuilder initLog = new StringBuilder("");

    /**
     * startProtocol is tried first unless it is negative; startMode is passed as the attempt
     * number, is overwritten when a fixed-header fallback succeeds, and is reported as arg2 of
     * message 2.
     */
    private int startProtocol, startMode;
    private final Handler mHandler;
    /**
     * When true, a failure of the start protocol and of protocol 0 ends the init without the full
     * sweep.
     */
    private boolean quick = false;
    String atzResp = "";
    CmdExecuter executer;
    IOBDCmd connection;
	
	public OBDProtocolInit(CmdExecuter executer_, Handler handler, int _startProtocol,
        int _startMode, boolean _quick, IOBDCmd connection) {
		mHandler = handler;
        startProtocol =  _startProtocol;
        startMode = _startMode;
        quick = _quick;
        this.executer = executer_;
        this.connection = connection;
	}

    /**
     * Uses attempt 1 and no quick mode, so a failing start protocol leads to the full sweep.
     */
    public OBDProtocolInit(CmdExecuter executer_, Handler handler, int _startProtocol, IOBDCmd connection) {
        this(executer_, handler, _startProtocol, 1, false, connection);
    }

    /**
     * Sends one 0100 request and returns 0 when the result starts "41", 2 when the connection
     * reports an error, otherwise 1, which covers no reply and any other reply.
     */
    public  int testConnection() {
        int res = 1;

        try {
            connection.handleLoadCmd(new PIDs0120(), null, 10000);
            // The log and result are read 100 ms after loading; an interrupt during the pause is
            // only logged.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Logger.error(executer, tag, "Ups, testConnection InterruptedException", e);
        }
        initLog.append(connection.handleGetLog());
        Logger.info(executer, tag, connection.handleGetLog());

        String result;
        if ( (result = connection.handleGetResult()) != null && result.startsWith("41")) {
            res = 0;
        } else if (connection.handleIsError()) {
            res = 2;
        }

        connection.handleUnloadCmd();

        return res;
    }

	/**
	 * Posts message 13 with the text under the "status" key, the same form testProtocol builds by
	 * hand.
	 */
	private void sendMessageStatus(String status) {
		Message msg = mHandler.obtainMessage(13);
		msg.getData().putString("status", status);
		msg.sendToTarget();
	}

	@Override
	public void run() {
		try {
			sendMessageStatus("Init... protocol " +  startProtocol);
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(executer);

			// -100 means no result; it is also what initProtocolWithTestErrorCodes returns after
			// it has already sent message 9, so run() sends nothing more in that case.
			int cnt = -100;
			if(isNotNeedInterrupt()) {
				cnt = initProtocolWithTestErrorCodes();
			}

			// A repeat init runs when the last one cleared supportErrorCodes but the stored
			// preference still allows error codes; the VIN check below follows the same rule.
			if(isNotNeedInterrupt() && !supportErrorCodes && pref.getBoolean("supportErrorCodes", true) && !isInterrupted()){
 				cnt = initProtocolWithTestErrorCodes();
			}

			if(isNotNeedInterrupt() && !supportVin && pref.getBoolean("supportVin", true) && !isInterrupted()){
 				cnt = initProtocolWithTestErrorCodes();
			}

			// fillGeneralInfo does nothing, so the outcome depends only on cnt.
			if (cnt != -100) {
                fillGeneralInfo();
                if(isNotNeedInterrupt()) {
					// cnt is -1 when the sweep and all fallbacks failed, which is reported as
					// message 9; otherwise the log is handed over before message 2 with the
					// protocol as arg1.
					if (cnt >= 0) {
                        executer.initLog = new StringBuffer(initLog.toString());
                        mHandler.obtainMessage(2, cnt, startMode).sendToTarget();
					} else {
						mHandler.obtainMessage(9).sendToTarget();
					}
				}
			}
		} catch (myInterruptException e) {
			Log.e(tag, e.getMessage());
        } catch (Exception e) {
			Logger.error(executer, tag, e.getMessage(), e);
			MessengerIO.sendMsg(executer.getApplicationContext(), executer.serviceExecuterMessenger, null, 
				16, "obdprotinit " + e.getMessage());
		}
	}

	private void fillGeneralInfo() {
	}

	/**
	 * Returns the adapter's reply, spaces removed and trimmed; the exchange goes to the init log.
	 */
	private String sendInitDate(Base base, Messenger replyTo, int time) throws myInterruptException {
		// Stays null only if isNotNeedInterrupt does not throw and yet reports a stop; otherwise
		// the trimmed data of the reply is returned.
		String data = null;
		if(isNotNeedInterrupt()) {
			connection.handleLoadCmd(base, replyTo, time);
			String log = connection.handleGetLog();
            initLog.append(log);
			Logger.info(executer, tag, log);
			data = connection.handleGetData().trim();
			connection.handleUnloadCmd();
		}
		return data;
	}

    /**
     * Sends ATZ until the reply begins with "ATZ" or "ELM". It returns the remaining count: 10 on
     * first-round success, 11 - k on success in round k, and -1 when all eleven rounds fail. The
     * caller goes on only with a positive value, so success in round 11, which returns 0, counts
     * as failure.
     */
    private int testObdDevice() throws myInterruptException {

        int init_try = 10;
        atzResp = ""; // collects unexpected replies to ATZ
        while(true) {
            connection.handleLoadCmd(new AT("ATZ"), null, 20000);
            // isError also posts message 9 whenever the data state is 4.
            if(!isError()) {
                String init;
                if ((init = connection.handleGetData()) != null && (init.trim().toUpperCase().startsWith("ATZ")
                        || init.trim().toUpperCase().startsWith("ELM"))) {
                    initLog.append(connection.handleGetLog());
                    Logger.info(executer, tag, connection.handleGetLog());
                    connection.handleUnloadCmd();
                    break;
                }
                // A non-empty atzResp later selects the no-ignition status instead of the
                // multiple-connections one.
                if (init != null) {
                    atzResp += init.trim();
                }
            } else {
                initLog.append("Error Protocol Initialization @ATZ\n");
                Logger.info(executer, tag,"Error Protocol Initialization @ATZ\n");

            }
            initLog.append(connection.handleGetLog());
            Logger.info(executer, tag, connection.handleGetLog());
            connection.handleUnloadCmd();
            // Post-decrement: the check sees 10 down to 0, so the loop breaks after the eleventh
            // failure with init_try at -1.
            if(init_try-- <= 0 || !isNotNeedInterrupt()) {
                break;
            }
        }
        return init_try;
    }

    /**
     * Returns the protocol number found, -1 when none answered, or -100 when it has already sent
     * message 9 itself after an ATZ failure or in quick mode; it may also change startMode.
     */
    int initProtocolWithTestErrorCodes() throws myInterruptException {

        // ATD returns the adapter to its default settings before ATZ.
        sendInitDate(new AT("ATD"), null, 20000);

        String echo = null;
        // ATE0 is tried up to three times, because echotry is tested before it is decremented (2,
        // 1, 0). The reply must read "ATE0OK" once CR and LF are removed.
        int echotry = 2;
        int inittry = testObdDevice();

        int cnt;
        // inittry is positive only when ATZ succeeded within the first ten rounds.
        if(inittry > 0 || !isNotNeedInterrupt()) {
            while(true) {
                echo = sendInitDate(new AT("ATE0"), null, 20000);
                if ((echo != null && echo.trim().replace("\r","")
							.replace("\n","").equalsIgnoreCase("ATE0OK")) ) {
                    break;
                }
                if(echotry-- <= 0 || !isNotNeedInterrupt()) {
                    break;
                }
            }

            String sTimeout = PreferenceManager.getDefaultSharedPreferences(executer)
                .getString("timeout","");
            // Applied only when the preference is set: "AT1" or "AT2" select ATAT1 or ATAT2, a
            // number such as "50" gives ATAT0 and then "ATST 32" in hex, and any other text is
            // logged and skipped.
            if (CmdExecuter.typeState >= 4 && sTimeout.length() > 0)
            {
                if (sTimeout.trim().toUpperCase().equals("AT1")) {
                    setTimeOut(1, 0);
                } else if (sTimeout.trim().toUpperCase().equals("AT2")) {
                    setTimeOut(2, 0);
                } else {
                    try {
                        int iTimeout = Integer.parseInt(sTimeout.trim());
                        setTimeOut(0, iTimeout);
                    } catch (Exception e) {
                        Logger.error(executer, tag, "Ups, in run Integer.parseInt(sTimeout.trim() Exception", e);
                    }
                }
            }

            boolean isReady = false;

            // Tries the start protocol, then protocol 0, then the start protocol again, all with
            // startMode as attempt; a negative startProtocol skips all three.
            if (isNotNeedInterrupt() && startProtocol > -1) {
                if (testProtocol(startProtocol, startMode)) {
                    isReady = true;
                } else if (testProtocol(0, startMode)) {
                    isReady = true;
                } else if (testProtocol(startProtocol, startMode)) {
                    isReady = true;
                }
            }

            if (!isReady && quick) {
                mHandler.obtainMessage(9).sendToTarget();
                return -100;
            }
            // cnt holds the result: startProtocol on success, otherwise a countdown starting at
            // 12.
            if (isReady) {
                cnt = startProtocol;
            } else {
                cnt = 12; // highest protocol number, counted down
            }
            int attempt = 1;
            // Trace with attempt 1: protocols 12 down to 0 are tried 500 ms apart; after protocol
            // 0 fails cnt is -1, attempt drops to 0, ATST FF is sent once, and the loop ends
            // because cnt is below 0.
            while (!isReady && cnt >= 0) {
                isReady = testProtocol(cnt, attempt);
                if (isReady) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Logger.error(executer, tag, "Ups, in run InterruptedException", e);
                }

                if (--cnt < 0) {
                    if (--attempt >= 0) {
                        sendInitDate(new AT("ATST FF"), null, 10000);
                    }
                }
            }

			// Fallbacks run only while cnt is negative, and && short-circuits, so after one
			// succeeds the later testProtocol calls are not made; attempts 10 to 13 select
			// specialinits rows 0 to 3, and startMode records the row that worked.
			if ( cnt < 0 && testProtocol(5, 10) && !isInterrupted()) {
				cnt = 5;
				startMode = 10;
			}

			if ( cnt < 0 && testProtocol(5, 11) && !isInterrupted()) {
				cnt = 5;
				startMode = 11;
			}

            if ( cnt < 0 && testProtocol(5, 12) && !isInterrupted()) {
				cnt = 5;
				startMode = 12;
			}

			if ( cnt < 0 && testProtocol(5, 13) && !isInterrupted()) {
				cnt = 5;
				startMode = 13;
			}

			if ( cnt < 0 && testProtocol(4, 10) && !isInterrupted()) {
				cnt = 4;
				startMode = 10;
			}

			if ( cnt < 0 && testProtocol(4, 11) && !isInterrupted()) {
				cnt = 4;
				startMode = 11;
			}

            if ( cnt < 0 && testProtocol(4, 12) && !isInterrupted()) {
                cnt = 4;
                startMode = 12;
            }

			if ( cnt < 0 && testProtocol(4, 13) && !isInterrupted()) {
				cnt = 4;
				startMode = 13;
			}

			// Last fallback: protocol 0 with attempt 1.
			if ( cnt < 0 && testProtocol(0, 1) && !isInterrupted()) {
				cnt = 0;
				startMode = 1;
			}

			// Runs even when no protocol was found; exceptions caught here are logged and the
			// protocol result is still returned.
			try {
                // pids[1] gates the DTCStatus request; its reply only goes to the log.
                if (OBDCardoctorApplication.pids[1]) {
                    sendInitDate(new DTCStatus(), null, 1000);
                }

				checkOBDHeader();

            } catch (Exception e) {
                Logger.error(executer, tag, "Ups, Error checkOBDHeader()", e);
                initLog.append("Error checkOBDHeader()\n");
                Logger.info(executer, tag, "Error checkOBDHeader()\n");
            }
        } else { /* init_try <= 0 */
            sendInitDate(new Base("ATM0"), null, 20000);
            sendInitDate(new Base("ATPC"), null, 20000);

            // The failure is told as a status, then the init is reported failed.
            sendMessageStatus(executer.getString(atzResp.length() > 0 ? R.string.check_no_ignition
                    : R.string.check_multiple_connections));
            mHandler.obtainMessage(9).sendToTarget();
            cnt = -100;
        }

        return cnt;
	}

	/**
	 * Mode 0 sends ATAT0 and then ATST with divider in upper-case hex, so 255 gives "ATST FF";
	 * modes 1 and 2 send ATAT1 or ATAT2 alone, and any other mode sends nothing.
	 */
	void setTimeOut(int mode, int divider) {
		switch ( mode ) {
			case 0:
				connection.handleLoadCmd(new AT("ATAT0"), null, 10000);
				initLog.append(connection.handleGetLog());
				Logger.info(executer, tag, connection.handleGetLog());
				connection.handleUnloadCmd();

				connection.handleLoadCmd(new AT("ATST " + Integer.toHexString(divider).toUpperCase()), null, 10000);
				initLog.append(connection.handleGetLog());
				Logger.info(executer, tag, connection.handleGetLog());
				connection.handleUnloadCmd();
				break;

			case 1:
				connection.handleLoadCmd(new AT("ATAT1"), null, 10000);
				initLog.append(connection.handleGetLog());
				Logger.info(executer, tag, connection.handleGetLog());
				connection.handleUnloadCmd();
				break;

			case 2:
				connection.handleLoadCmd(new AT("ATAT2"), null, 10000);
				initLog.append(connection.handleGetLog());
				Logger.info(executer, tag, connection.handleGetLog());
				connection.handleUnloadCmd();
				break;

			default:
				return;
		}
	}
	

	// baud rate and init address variants tried for protocols 3 to 5
	String[][] inits = {
			new String[] { "ATIB 96" },
			new String[] { "ATIB 48" },
			new String[] { "ATIB 48", "ATIIA 7A" },
			new String[] { "ATIB 48", "ATIIA 13" },
			new String[] { "ATIB 10", "ATIIA 33" }
	};

	// variants with a fixed header, selected by attempt - 10
	String[][] specialinits = {
			new String[] { "ATIB 10", "ATIIA 13", "ATSH 80 13 F1" },
			new String[] { "ATIB 96", "ATIIA 13", "ATSH 82 13 F0" },
			new String[] { "ATIB 10", "ATIIA 10", "ATSH 81 10 FC" },
			new String[] { "ATIB 96", "ATIIA 10", "ATSH 80 10 F1" }
	};

	/**
	 * Selects protocol nProt with ATSP and reports whether a 0100 request then gets a line
	 * starting "41". On success it stores the protocol, tests whether the error-code and VIN
	 * requests leave the ECU answering, and returns true at once. Attempts 10 to 13 first apply a
	 * specialinits row, while an attempt below 1 on protocols 3 to 5 retries once with each inits
	 * row.
	 */
	private boolean testProtocol(int nProt, int attempt)
			throws myInterruptException {

        boolean res = false;
		String result0100 = "";
        Bundle b = new Bundle();
        char cProt;
        // The protocol character sent to ATSP: 12 gives 'C', 10 gives 'A', 1 to 9 give their
        // digit, and 0 or less gives '0'.
        if(nProt > 9)
        {   cProt = (char) (nProt - 10 + 'A');
        } else if(nProt > 0)
        {   cProt = (char) (nProt + '0');
        } else
        {   cProt = '0';
        }

        boolean stop = false;
        int paramcnt = 0;
        int cnt = 0;

		while (isNotNeedInterrupt() && !stop) {

			Message msg = mHandler.obtainMessage(13);
			msg.getData().putString("status", "Test protocol " + cProt);
			msg.sendToTarget();

            // attempt 10 maps to specialinits[0]; 14 or more has no row and only makes this round
            // the last.
            if(attempt >= 10) {
				int sparam = attempt - 10;

				if (sparam < specialinits.length) {
					sendInitDate(new Set(specialinits[sparam], "", "", "", 10000), null, 10000);
				} else {
					stop = true;
				}
			}

			sendInitDate(new AT("ATSP" + cProt), null, 10000);
			String pn = sendInitDate(new AT("ATDPN"), null, 10000);
			char pc = '-';
			// ATDPN answers with one character, or two when a prefix comes before the number, so
			// "A6" gives '6'; any other length leaves '-'.
			if(pn.length() == 1) {
				pc = pn.charAt(0);
			} else if(pn.length() == 2) {
				pc = pn.charAt(1);
			}
			executer.getmConnector().protocolNum = pc;
			String mystr = PreferenceManager.getDefaultSharedPreferences(executer)
					.getString("protocols", "-1");
			// The stored int "obdprotocol" overrides the "protocols" string; ATFI or ATSI is sent
			// only when the stored protocol equals the one under test, 5 for ATFI and 3 or 4 for
			// ATSI.
			int astr = PreferenceManager.getDefaultSharedPreferences(executer)
					.getInt("obdprotocol", -1);
			if (astr >= 0) {
				mystr = Integer.toString(astr);
			}
			if (!mystr.equals("-1") && mystr.equals(String.valueOf(cProt))) {
				if (mystr.equals("5")) {
					sendInitDate(new Base("ATFI"), null, 10000);
				}
				if (mystr.equals("4") || mystr.equals("3")) {
					sendInitDate(new Base("ATSI"), null, 10000);
				}
			}

			// This first 0100 reply only goes to the log; the request loaded below is the one that
			// is judged.
			sendInitDate(new PIDs0120(), null, 10000);
			
			if(!isNotNeedInterrupt()) {
                break;
            }
			// Kept loaded for the checks below and read 100 ms later.
			connection.handleLoadCmd(new PIDs0120(), null, 10000);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Logger.error(executer, tag, "InterruptedException n3", e);
			}
			initLog.append(connection.handleGetLog());
			Logger.info(executer, tag, connection.handleGetLog());
			msg = mHandler.obtainMessage(13);

			// An error or a data state other than 1 gives a failure status built from the
			// formatted reply under the key "".
			if (connection.handleIsError() || (connection.handleGetDataState().intValue() != 1) || !isNotNeedInterrupt()) {
				connection.handleFormatResult(b);
				msg.getData().putString("status",
						"protocol " + cProt + ": " + b.getString(""));
				b.clear();
			} else {
				result0100 = connection.handleGetResult();
				connection.handleUnloadCmd();

		        // Read again now that a reply came; the value is stored globally in
		        // PROTOCOL_NUMBER as well as on the connector.
		        connection.handleLoadCmd(new AT("ATDPN"), null, 10000);
		        initLog.append(connection.handleGetLog());
		        Logger.info(executer, tag, connection.handleGetLog());
		        pn = connection.handleGetData()
		        		.replace("\r", "")
		        		.replace("\n", "");
			    connection.handleUnloadCmd();
			    pc = '-';
			    if(pn.length() == 1) {
			        pc = pn.charAt(0);
			    } else if(pn.length() == 2) {
			        pc = pn.charAt(1);
			    }
				OBDCardoctorApplication.PROTOCOL_NUMBER = String.valueOf(pc);
				executer.getmConnector().protocolNum = pc;
				if(!isNotNeedInterrupt()) {
					break;
				}

				connection.handleLoadCmd(new AT("ATDP"), null, 10000);
				initLog.append(connection.handleGetLog());
				Logger.info(executer, tag, connection.handleGetLog());
				connection.handleFormatResult(b);
				if (!isError()) {
					msg.getData().putString("status", b.getString(""));
				} else {
					msg.getData().putString("status",
							"protocol " + cProt + ": Ok");
				}
				b.clear();
				connection.handleUnloadCmd();
				if(!isNotNeedInterrupt()) {
					break;
				}
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(executer);
				// Each line of the 0100 result that starts "41" marks success and runs the saving
				// and tests below, so two answering ECUs run them twice.
				for (String line : result0100.split("\r")) {

					if (line.startsWith("41")) {
						res = true;

						SharedPreferences.Editor editor = pref.edit();
						// Saves the protocol for later runs; attempt is stored only above 10, so
						// attempt 10 is saved as -1 like a plain attempt.
						editor.putInt("obdprotocol", nProt);

						if (attempt > 10) {
							editor.putInt("attempt", attempt);
						} else {
							editor.putInt("attempt", -1);
						}
						editor.commit();

						supportErrorCodes = true;
						if (pref.getBoolean("supportErrorCodes", true)) {

							// Sends modes 03 and 07, then 0100 again; supportErrorCodes stays true
							// only if a line of that reply still starts "41", and a false result
							// is stored so later runs skip this test.
							sendInitDate(new Base("03"), null, 10000);
							sendInitDate(new Base("07"), null, 10000);
							result0100 = sendInitDate(new PIDs0120(), null, 10000);

							supportErrorCodes = false;
							if (result0100 != null) {
								for (String s : result0100.split("\r")) {
									if (s.startsWith("41")) {
										supportErrorCodes = true;
									}
								}
							}

						}

						if (!supportErrorCodes) {
							pref.edit().putBoolean("supportErrorCodes", false).commit();
						}

						supportVin = true;
						// The VIN test needs its preference, working error codes and no stop
						// request.
						if (pref.getBoolean("supportVin", true) && supportErrorCodes && isNotNeedInterrupt()) {
							connection.handleLoadCmd(new PIDs0120(), null, 5000);
							initLog.append(connection.handleGetLog());
							Logger.info(executer, tag, connection.handleGetLog());
							boolean isVINSupported = false;
							// When the 0100 reply marks PID 0x1b as supported, ObdStandard is
							// queried, and its reply only goes to the log.
							if (connection.handleIsPIDSupported(0x1b)) {
								connection.handleUnloadCmd();

								connection.handleLoadCmd(new ObdStandard(), null, 5000);
								initLog.append(connection.handleGetLog());
								Logger.info(executer, tag, connection.handleGetLog());

							}
							connection.handleUnloadCmd();

							if(!isNotNeedInterrupt()) {
								break;
							}
							connection.handleLoadCmd(new PIDsSupport09(), null, 5000);
							initLog.append(connection.handleGetLog());
							Logger.info(executer, tag, connection.handleGetLog());
							connection.handleFormatResult(b);
							b.clear();
							// The mode 09 support reply decides, through PID 0x1f, whether the VIN
							// is requested.
							isVINSupported = connection.handleIsPIDSupported(0x1f);
							connection.handleUnloadCmd();

							if(!isNotNeedInterrupt()) {
								break;
							}
							if (isVINSupported) {
								connection.handleLoadCmd(new VehicleIdentificationNumber(), null,
										5000);
								initLog.append(connection.handleGetLog());
								Logger.info(executer, tag, connection.handleGetLog());
								connection.handleUnloadCmd();
							}

							if(!isNotNeedInterrupt()) {
								break;
							}

							// A final 0100 checks that the ECU still answers; if no line starts
							// "41", supportVin becomes false and is stored.
							connection.handleLoadCmd(new PIDs0120(), null, 10000);
							result0100 = connection.handleGetResult();
							connection.handleUnloadCmd();

							supportVin = false;
							if (result0100 != null) {
								for (String s : result0100.split("\r")) {
									if (s.startsWith("41")) {
										supportVin = true;
									}
								}
							}
							if (!supportVin) {
								pref.edit().putBoolean("supportVin", false).commit();
							}
						}
					}
				}

				if(res) {
					return res;
				}
				// cnt counts failed replies in this call; a reply that echoes "0100" gets one ATE0
				// and one repeat of the round, and a second echo falls through.
				++cnt;
                if (cnt < 2 && result0100.startsWith("0100") && isNotNeedInterrupt()) {
					// echo is still on: switch it off and test again
					connection.handleLoadCmd(new AT("ATE0"), null,
							10000);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						Logger.error(executer, tag, "InterruptedException n4", e);
					}
					initLog.append(connection.handleGetLog());
					Logger.info(executer, tag, connection.handleGetLog());
					connection.handleUnloadCmd();
					continue;
                }
			}

			msg.sendToTarget();

			// With attempt 1 or more, or a protocol outside 3 to 5, one round is all; otherwise
			// the five inits rows are applied one per extra round, and then the loop stops.
			if (attempt >= 1 || nProt < 3 || nProt > 5) {
				stop = true;
			} else {
				if (paramcnt < inits.length && isNotNeedInterrupt()) {
					sendInitDate(new Set(inits[paramcnt], "", "", "", 10000), null,
							10000);

					++paramcnt;
				} else {
					stop = true;
				}
			}
		}
		return res;
	}

	/**
	 * Turns headers on with ATH1, sends 0100, and finds the header length of each reply line from
	 * where "4100" starts. The recognised headers, joined by ';', go to setHeadersData. When the
	 * connector then counts fewer than two ECUs, ATH0 turns headers off again and headerLength is
	 * reset to 0.
	 */
	public void checkOBDHeader() throws myInterruptException {
	    if(!isNotNeedInterrupt()) {
			
			return;
		}
	    
	    String tempStr = "";

        int nEcu = 0;
        String headers = "";
		
	    connection.handleLoadCmd(new AT("ATH1"), null, 1000);

		initLog.append(connection.handleGetLog());
		Logger.info(executer, tag, connection.handleGetLog());
		connection.handleUnloadCmd();

		if(!isNotNeedInterrupt()) {
			
			return;
		}

		connection.handleLoadCmd(new PIDs0120(), null, 10000);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Logger.error(executer, tag, "checkOBDHeader InterruptedException n5", e);
		}
		initLog.append(connection.handleGetLog());
		Logger.info(executer, tag, connection.handleGetLog());
		tempStr = connection.handleGetData();
		char[] c = tempStr.toCharArray();
		StringBuffer bf = new StringBuffer();
		for(int i = 0; i < c.length; ++i) {
			// Debug dump of each reply character as a number, two spaces apart.
			bf.append((byte) (c[i] & 0xfff)).append("  ");
		}
		Logger.debug(executer, tag, bf.toString());
		String[] results = tempStr.split("\r");
		connection.handleUnloadCmd();
		for (int i = 0; i < results.length; i++) {
			String result = results[i];
			result = result.trim();
			
			int tEcu = 0, headerLen = 0;

			boolean isError = false;
			// the header length follows from where the "4100" reply starts
			if (result != null && result.length() > 7) {
				if (result.substring(3, 7).equals("4100")) {
					int rest = result.length() % 15;
					if ( rest == 0 ) {
						headerLen = 3;
						++tEcu;
					} else {
						initLog.append("ECUs parsing h3: len ")
								.append(result.length()).append("; rest ")
								.append(rest).append("\n");
						Logger.info(executer, tag, "ECUs parsing h3: len "+ result.length() + "; rest " + rest + "\n");
						isError = true;
					}
				} else if (result.length() > 9 && result.substring(5, 9).equals("4100")) {
					int rest = result.length() % 17;
					if (rest  == 0) {
						headerLen = 5;
						++tEcu;
					} else {
						initLog.append("ECUs parsing h3+2: len ")
								.append(result.length()).append("; rest ")
								.append(rest).append("\n");
						Logger.info(executer, tag, "ECUs parsing h3+2: len "+ result.length() + "; rest " + rest + "\n");
						isError = true;
					}
				} else if (result.length() > 10) {
					
					if (result.substring(6, 10).equals("4100")) {
						if (result.length() % 20 == 0) {
							headerLen = 6;
							++tEcu;
						} else  {
							int rest = result.length() % 18;
							if( rest == 0) {
								headerLen = 6;
								++tEcu;
							} else {
								initLog.append("ECUs parsing h6: len ")
								.append(result.length()).append("; rest ")
								.append(rest).append("\n");
								Logger.info(executer, tag, "ECUs parsing h6: len "+ result.length() + "; rest " + rest + "\n");
								isError = true;
							}
						}
					} else if (result.length() > 12 && result.substring(8, 12).equals("4100")) {
						int rest = result.length() % 20;
						if ( rest == 0) {
							headerLen = 8;
							++tEcu;
						} else {
							initLog.append("ECUs parsing h8: len ")
									.append(result.length()).append("; rest ")
									.append(rest).append("\n");
							Logger.info(executer, tag, "ECUs parsing h8: len "+ result.length() + "; rest " + rest + "\n");
							isError = true;
						}
					} else if (result.length() > 14 && result.substring(10, 14).equals("4100")) {
						int rest = result.length() % 22;
						if ( rest == 0) {
							headerLen = 10;
							++tEcu;
						} else {
							initLog.append("ECUs parsing h10: len ")
									.append(result.length()).append("; rest ")
									.append(rest).append("\n");
							Logger.info(executer, tag, "ECUs parsing h10: len "+ result.length() + "; rest " + rest + "\n");
							isError = true;
						}
					} else if (result.substring(0, 4).equals("4100")) {
						int rest = result.length() % 12;
						if( rest == 0) {
							headerLen = 0;
							++tEcu;
						} else {
							initLog.append("ECUs parsing h0: len ")
									.append(result.length()).append("; rest ")
									.append(rest).append("\n");
							Logger.info(executer, tag, "ECUs parsing h0: len "+ result.length() + "; rest " + rest + "\n");
							isError = true;
						}
					}
				} else {
					initLog.append("ECUs parsing h6: len ")
							.append(result.length()).append("\n");
					Logger.info(executer, tag, "ECUs parsing h6: len "+ result.length() + "\n");
					isError = true;
				}
			} else {
				initLog.append("ECUs parsing: len ").append(result.length())
						.append("\n");
				Logger.info(executer, tag, "ECUs parsing: len "+ result.length() + "\n");
				isError = true;
			}
			// A line counts only if a case above matched and its length fitted; a longer line with
			// "4100" at none of the checked indices also lands in the else branch.
			if ( !isError && tEcu > 0) {
				++nEcu;
				String head = result.substring(0, headerLen);
				// Headers are joined with ';' in reply order; setHeadersData sorts them.
				headers += (i > 0 ? ";" : "")+head;
			} else {
				// parsing error - line without a recognised "4100" reply
				initLog.append("Error ECUs parsing: ").append(result)
						.append("\n");
				Logger.info(executer, tag, "Error ECUs parsing: "+ result + "\n");
			}
		}
		if(!isNotNeedInterrupt()) {
			
			return;
		}
		initLog.append("#ECUs: ").append(nEcu).append(" ").append(headers).append("\n");
		Logger.info(executer, tag, "#ECUs: "+ nEcu + "  " + headers + "\n");
		if(headers.length() > 0) {
			setHeadersData(headers);
		}
		if(executer != null && executer.getmConnector() != null) {
			if(executer.getmConnector().ECUCount() < 2) {
				// headers are switched off again for a single ECU
				connection.handleLoadCmd(new AT("ATH0"), null, 1000);
				OBDCardoctorApplication.headerLength = 0; 
				initLog.append(connection.handleGetLog());
				Logger.info(executer, tag, connection.handleGetLog());
				connection.handleUnloadCmd();
			}
		}
	}// end checkOBDHeader()

	/**
	 * Splits the ';' list, inserts each header into a new list through add, and replaces the
	 * connector's header list with it; a null argument leaves the list unchanged.
	 */
	protected void setHeadersData(String headers) {
		if(headers == null) {
			return;
		}
		String[] headerlist = headers.split(";");
		ArrayList<String> ls = new ArrayList<String>();
		for(int i = 0; i < headerlist.length ; ++ i) {
			if(headerlist[i] != null) {
				add(ls, headerlist[i]);
			}
		}
		if(executer != null && executer.getmConnector() != null) {
			executer.getmConnector().header = ls;
		}
		
	}
	/**
	 * The comparison key sits at a fixed position in each header. It is index 2 for 3- and
	 * 5-character headers, from index 4 for 6-character ones, and indices 6–7 for 8 and 10. The
	 * header goes in once, before the first whose key is not smaller, or last.
	 */
	private void add(ArrayList<String> ls, String header) {
		// Example: with ["7E9"] in the list, "7E8" compares its key "8" with "9", is not greater,
		// and goes in at index 0; entries whose length is not 3, 5, 6, 8 or 10 are never compared.
		int len = ls.size();
		for(int i = 0; i < len ; ++ i) {
			String s = ls.get(i);
			if(s.length() == 3 || s.length() == 5) {
				String listedKey = s.substring(2, 3);
				String headerKey = header.substring(2, 3);
				if(headerKey.compareToIgnoreCase(listedKey) <= 0) {
					ls.add(i, header);
					return;
				}
			} else if(s.length() == 6) {
				String listedKey = s.substring(4);
				String headerKey = header.substring(4);
				if(headerKey.compareToIgnoreCase(listedKey) <= 0) {
					ls.add(i, header);
					return;
				}
			} else if(s.length() == 8 || s.length() == 10) {
				String listedKey = s.substring(6,8);
				String headerKey = header.substring(6,8);
				if(headerKey.compareToIgnoreCase(listedKey) <= 0) {
					ls.add(i, header);
					return;
				}
			}
		}
		ls.add(header);
	}

	private boolean err = false;
	/**
	 * err tells of the command just run: data state 4. Each call that sees state 4 sends message
	 * 9 again.
	 */
	private boolean isError() {
		err = connection.handleGetDataState().intValue() == 4;
		if(err) {
			mHandler.obtainMessage(9).sendToTarget();
		}
		return err;
	}
	/**
	 * Never returns false: it returns true or throws myInterruptException, which unwinds to run().
	 * It requires that the thread is not interrupted, that the executer's connection type is above
	 * 0 and that its state is at least 4.
	 */
	private boolean isNotNeedInterrupt() throws myInterruptException {
		boolean b = !this.isInterrupted() && CmdExecuter.typeCurrentConnection > 0
				&& (CmdExecuter.typeState >= 4);
		if(!b) {
			throw new myInterruptException("interrupt obd protocol init");
		}
		return b;
	}
}
