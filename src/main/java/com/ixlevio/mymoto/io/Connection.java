/*
 * Runs a thread with its own Looper that handles OBD command requests one at a time. Each public
 * request method packs a what code, the caller's callback code (arg1) and a flags Bundle into a
 * Message for mHandler. Codes 0 and 8 load a command onto currCmd and start it on cmdRunner; other
 * codes query that loaded command through handleMsgCase. The handler then replies to the command's
 * Messenger, reports failures with code 16, and, when "canunload" is set, unloads the command and
 * replays one parked load. A load must come before any query, because the query handlers read
 * currCmd directly.
 */
package com.ixlevio.mymoto.io;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.command.Base;
import com.ixlevio.mymoto.command.FreezeDTC;
import com.ixlevio.mymoto.command.PIDsSupport;
import com.ixlevio.mymoto.service.CmdExecuter;
import com.ixlevio.mymoto.util.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.LinkedList;

public class Connection extends Thread implements IOBDCmd
{
	/**
	 * Set when the class is loaded; used only to report elapsed milliseconds in the
	 * interrupted-join log of handleLoadCmdCompleteResult.
	 */
	static long stime = System.currentTimeMillis();
	private static int pending = 0;
	private CmdExecuter executer = null;
	private Handler mHandler = null;
	private Looper mLooper = null;
	private Thread cmdRunner = null;
	/**
	 * The loaded command. It is set by a load and cleared only by handleUnloadCmd.
	 */
	private Base currCmd = null;
	private Class<? extends Base> currCmdClass = null;
	private Messenger currCallBack = null;
	/**
	 * Ends the polling loop in handleLoadCmdCompleteResult. It is volatile so a write from another
	 * thread is seen by the looper thread.
	 */
	private volatile Boolean stop = false;
	private String tag = "io Connection";
	/**
	 * Touched only on the looper thread, so it needs no locking.
	 */
	LinkedList<Message> msgQueue = new LinkedList<Message>();
	/**
	 * Receives the code-16 notice when a failed command carries an error.
	 */
	Messenger ms;
	/**
	 * The thread starts at once, so mHandler is created asynchronously. The two load methods pause
	 * for it; the other request methods use it directly.
	 */
	public Connection(CmdExecuter executer, Messenger ms)
	{
		this.executer = executer;
		this.ms = ms;
		start();
	}

	@Override
	public void run()
	{
		// The Looper must be prepared on this thread before the Handler is bound to it.
		// Looper.loop then blocks here until close quits it.
		Looper.prepare();
		mLooper = Looper.myLooper();
		mHandler = new Handler(mLooper)
		{
			@Override
			public void handleMessage(Message msg)
			{
				// The flags Bundle is built by the request method. Its "canunload" key and
				// optional "sattelitecmds" key steer the steps below.
				Bundle flags = msg.getData();
				Bundle resData = new Bundle();
				// Every code other than 0 (loadCmd) and 8 (loadCmdCompleteResult) is a query on
				// the loaded command.
				if (msg.what != 0
						&& msg.what != 8)
					resData = handleMsgCase(msg.what, flags);
				else
				{
					// A load that arrives while a command is still loaded is parked in msgQueue,
					// as a copy because the looper recycles the delivered message. It is replayed
					// only after a request with canunload unloads the current command.
					if (currCmd == null)
					{
						// handleLoadCmd adds nothing to resData; the complete-result path returns
						// the log, result and error.
						if (msg.what == 0)
							handleLoadCmd((Base) msg.obj, msg.replyTo, msg.arg2);
						else
							resData = handleLoadCmdCompleteResult(
									(Base) msg.obj, msg.replyTo, msg.arg2);

						// Satellite codes run as extra queries right after the load, and their
						// keys merge into the same reply. For example, {10, 1} adds "data" and
						// "log".
						if (flags.containsKey("sattelitecmds"))
						{
							int[] satteliteCmds = flags
									.getIntArray("sattelitecmds");
							for (int i = 0; i < satteliteCmds.length; i++)
								resData.putAll(handleMsgCase(satteliteCmds[i],
										flags));
						}
					} else
						msgQueue.add(Message.obtain(msg));
				}

				// a command that is not ready yet gets one more second before it counts as failed
				if (currCmd.isError()
						|| currCmd.getDataState() != 1)
				{
					try {Thread.sleep(1000);} catch(Exception e){};
					// The check is repeated because another caller of handleUnloadCmd can clear
					// the command during the pause; nothing is then reported.
					if (currCmd == null)
						return;
					if (currCmd.isError()
							|| currCmd.getDataState() != 1)
					{

						Logger.error(
								executer,
								tag,
								"command executed with error [DataState="
										+ currCmd.getDataState() + "]!");
						// Data states 2 and 4 abort the request. Code 16 goes to ms only when the
						// command holds an error, and always to the executer's messenger. Parked
						// loads are dropped, no reply is sent, and the canunload step is skipped.
						// Any other non-ready state still falls through to the reply.
						if (currCmd.getDataState() == 2
								|| currCmd.getDataState() == 4)
						{
							if (currCmd.getError() != null)
							{
								resData.putString("datastate", currCmd.getError().getMessage());
								
								MessengerIO.sendMsg(executer, ms, null, 16, "currCmd.getError() != null");


								Logger.error(executer, tag,"closing connection because of error",currCmd.getError());
							}
							msgQueue.clear();
							MessengerIO.sendMsg(executer.getApplicationContext(), executer.serviceExecuterMessenger, null, 16, "currCmd.isError()|| currCmd.getDataState() != Base.DATA_READY");

							return;
						}
					}
				}
				try
				{
					// A negative callback code lets a caller send a request with no reply. The
					// reply's what is that callback code, obj is the command itself, and
					// "datastate" overwrites any value a case stored under that key.
					if (currCallBack != null && resData != null
							&& msg.arg1 >= 0)
					{
						Message resMsg = new Message();
						resMsg.replyTo = null;
						resMsg.what = msg.arg1;
						resMsg.obj = currCmd;
						resData.putInt("datastate", currCmd.getDataState());
						resMsg.setData(resData);
						currCallBack.send(resMsg);
					}
				} catch (RemoteException e)
				{
					Logger.error(executer, tag, "fail currCallBack.send(resMsg) RemoteException",e);
				}
				// Only one parked load is replayed per unload. The rest wait for later canunload
				// requests, and a failed request never replays one.
				if (flags.getBoolean("canunload"))
				{
					handleUnloadCmd();
					if (!msgQueue.isEmpty())
					{
						Message qMsg = msgQueue.poll();
						// sendMessage posts the copy to this handler's own queue, so it runs after
						// messages already waiting.
						sendMessage(qMsg);
					}
				}
				super.handleMessage(msg);
			}

		};

		Looper.loop();
	}

	/**
	 * Only sets the flag; the polling loop notices it at its next check interval.
	 */
	public void stopCmdComplete()
	{
		stop = true;
	}

	/**
	 * Quitting the looper ends run, and messages still queued are not handled.
	 */
	public void close()
	{
		stop = true;
		if (mLooper != null)
			mLooper.quit();
	}

	/**
	 * An unknown code yields null, which suppresses the reply in handleMessage.
	 */
	private Bundle handleMsgCase(int cmdCase, Bundle data)
	{
		Bundle result = new Bundle();
		switch (cmdCase)
		{
		case 1:
			result.putString("log", handleGetLog());
			break;
		case 10:
			result.putString("data", handleGetResult());
			break;
		case 13:
			result.putString("data", handleGetData());
			break;
		case 14:
			result.putStringArray("data", handleGetAllData());
			break;
		case 12:
			result.putInt("datastate", handleGetDataState());
			result.putString("data", handleGetResult());
			break;
		case 3:
			handleFormatResult(result, "fmtresult");
			break;
		// Cases 4 to 6 answer only when their keys are present; otherwise an empty Bundle is
		// returned.
		case 4:
			if (data.containsKey("offset"))
				result.putBoolean("ispidsupp",
						handleIsPIDSupported(data.getInt("offset")));
			break;

		case 5:
			if (data.containsKey("offset") && data.containsKey("base"))
				result.putBoolean("ispidsupppids1",
						handleIsPIDSupportedPIDS1(data.getInt("base"),
								data.getInt("offset")));
			break;
		case 6:
			if (data.containsKey("offset") && data.containsKey("base"))
				result.putBoolean("ispidsupppids2",
						handleIsPIDSupportedPIDS2(data.getInt("base"),
								data.getInt("offset")));
			break;
		case 11:
			result.putBoolean("iserr", handleIsError());
			break;
		case 7:
			// Fills the Bundle only for a ready FreezeDTC command; see handleGetDTCError.
			handleGetDTCError(result);
			break;
		case 15:
			result.putChar("protocolN", handleGetProtocolNum());
			break;
		case 9:
			currCmd.formatResult(result);
			break;
		case 16:
			// Appends the log to the executer's initLog and returns an empty Bundle.
			executer.initLog.append(handleGetLog());
			break;
		case 20:
			currCmd.formatResult(result);
			Object resdata = handleGetTypedCmdData();
			// The value goes under both "typeddata" and "value". "typeValue" is 0 for Double, 1
			// for Integer, and 2 for anything else, which is cast to String.
			if (resdata instanceof Double)
			{
				result.putDouble("typeddata",(Double)resdata);
				result.putDouble("value",(Double)resdata);
				result.putInt("typeValue",0);
			}
			else if (resdata instanceof Integer)
			{
				result.putInt("typeddata",(Integer)resdata);
				result.putInt("value",(Integer)resdata);
				result.putInt("typeValue",1);
			}
			else
			{
				result.putString("value",(String)resdata);
				result.putString("typeddata",(String)resdata);
				result.putInt("typeValue",2);
			}
			result.putString("id",currCmd.getCmd());
			result.putString("unit",currCmd.getUnitType());
			result.putLong("time",System.currentTimeMillis());
			// "unitType" is 0 for metric and 1 otherwise.
			result.putInt("unitType",currCmd.isMetric() ? 0:1);
			break;
		default:
			result = null;
		}

		return result;
	}

	@Override
	public <T extends Base> void loadCmd(T cmd, Messenger replyTo, int callBackCode, int timeOutMillis, boolean canUnload, int[] satteliteCmds)
	{
		// run never ends until close, so join(1000) always returns after the timeout. It acts as a
		// pause of up to one second for run to create mHandler.
		if (mHandler == null)
			try
			{
				join(1000);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		// arg2 carries the timeout that handleLoadCmd passes to cmdRunner.join.
		Message msg = mHandler.obtainMessage(0, callBackCode,
				timeOutMillis, cmd);
		msg.replyTo = replyTo;
		Bundle data = new Bundle();
		data.putBoolean("canunload", canUnload);
		if (satteliteCmds != null)
			data.putIntArray("sattelitecmds", satteliteCmds);
		msg.setData(data);
		msg.sendToTarget();
	}

	@Override
	public void getLog(int callBackCode, boolean canUnload)
	{
		// Each query method follows one pattern: a what code matching a case in handleMsgCase, the
		// callback code in arg1, and "canunload" in the flags.
		Message msg = mHandler.obtainMessage(1, callBackCode, 0);
		Bundle data = new Bundle();
		data.putBoolean("canunload", canUnload);
		msg.setData(data);
		msg.sendToTarget();
	}

	@Override
	public void getData(int callBackCode, boolean canUnload)
	{
		Message msg = mHandler.obtainMessage(13, callBackCode, 0);
		Bundle data = new Bundle();
		data.putBoolean("canunload", canUnload);
		msg.setData(data);
		msg.sendToTarget();
	}

	@Override
	public void getAllData(int callBackCode, boolean canUnload)
	{
		Message msg = mHandler.obtainMessage(14, callBackCode,
				0);
		Bundle data = new Bundle();
		data.putBoolean("canunload", canUnload);
		msg.setData(data);
		msg.sendToTarget();
	}

	@Override
	public void getDataState(int callBackCode, boolean canUnload)
	{
		Message msg = mHandler.obtainMessage(12,
				callBackCode, 0);
		Bundle data = new Bundle();
		data.putBoolean("canunload", canUnload);
		msg.setData(data);
		msg.sendToTarget();
	}

	@Override
	public void getResult(int callBackCode, boolean canUnload)
	{
		Message msg = mHandler.obtainMessage(10, callBackCode,
				0);
		Bundle data = new Bundle();
		data.putBoolean("canunload", canUnload);
		msg.setData(data);
		msg.sendToTarget();
	}

	@Override
	public void formatResultOne(int callBackCode, boolean canUnload)
	{
		Message msg = mHandler.obtainMessage(2,
				callBackCode, 0);
		Bundle data = new Bundle();
		data.putBoolean("canunload", canUnload);
		msg.setData(data);
		msg.sendToTarget();
	}

	@Override
	public void formatResult(int callBackCode, boolean canUnload)
	{
		Message msg = mHandler.obtainMessage(3,
				callBackCode, 0);
		Bundle data = new Bundle();
		data.putBoolean("canunload", canUnload);
		msg.setData(data);
		msg.sendToTarget();
	}

	@Override
	public void isPIDSupported(int callBackCode, int offset, boolean canUnload)
	{
		// The offset is also placed in arg2, but the handler reads it from the Bundle.
		Message msg = mHandler.obtainMessage(4,
				callBackCode, offset);
		Bundle data = new Bundle();
		data.putBoolean("canunload", canUnload);
		data.putInt("offset", offset);
		msg.setData(data);
		msg.sendToTarget();
	}

	@Override
	public void isPIDSupportedPIDS1(int callBackCode, int base, int offset,
			boolean canUnload)
	{
		// The base is also boxed into obj, but the handler reads base and offset from the Bundle.
		Message msg = mHandler.obtainMessage(5,
				callBackCode, offset, (Integer) base);
		Bundle data = new Bundle();
		data.putBoolean("canunload", canUnload);
		data.putInt("base", base);
		data.putInt("offset", offset);
		msg.setData(data);
		msg.sendToTarget();
	}

	@Override
	public void isPIDSupportedPIDS2(int callBackCode, int base, int offset,
			boolean canUnload)
	{
		Message msg = mHandler.obtainMessage(6,
				callBackCode, offset, (Integer) base);
		Bundle data = new Bundle();
		data.putBoolean("canunload", canUnload);
		data.putInt("base", base);
		data.putInt("offset", offset);
		msg.setData(data);
		msg.sendToTarget();
	}

	@Override
	public void isError(int callBackCode, boolean canUnload)
	{
	}

	@Override
	public void getDTCError(int callBackCode, boolean canUnload)
	{
		Message msg = mHandler.obtainMessage(7,
				callBackCode, 0);
		Bundle data = new Bundle();
		data.putBoolean("canunload", canUnload);
		msg.setData(data);
		msg.sendToTarget();
	}

	@Override
	public void getTypedCmdData(int callBackCode, boolean canUnload)
	{
		// Code 9 formats the result into the reply without the typed fields that code 20 adds.
		Message msg = mHandler.obtainMessage(9,
				callBackCode, 0);
		Bundle data = new Bundle();
		data.putBoolean("canunload", canUnload);
		msg.setData(data);
		msg.sendToTarget();
	}

	@Override
	public <T extends Base> void loadCmdCompleteResult(T cmd,
			Messenger replyTo, int callBackCode, int checkIntervalMillis, boolean canUnload, int[] satteliteCmds)
	{
		if (mHandler == null)
			try
			{
				join(1000);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		// arg2 carries the poll interval for handleLoadCmdCompleteResult.
		Message msg = mHandler.obtainMessage(8,
				callBackCode, checkIntervalMillis, cmd);
		msg.replyTo = replyTo;
		Bundle data = new Bundle();
		data.putBoolean("canunload", canUnload);
		if (satteliteCmds != null)
			data.putIntArray("sattelitecmds", satteliteCmds);
		msg.setData(data);
		msg.sendToTarget();
	}

	@Override
	public void getProtocolNum(int callBackCode, boolean canUnload)
	{
		Message msg = mHandler.obtainMessage(15,
				callBackCode, 0);
		Bundle data = new Bundle();
		data.putBoolean("canunload", canUnload);
		msg.setData(data);
		msg.sendToTarget();
	}

	/**
	 * Runs the command on its own thread using the executer's connector, then waits at most
	 * timeOutMillis. The command may still be running afterwards, and a timeout of 0 waits until
	 * it ends, as Thread.join does.
	 */
	@Override
	public synchronized <T extends Base> void handleLoadCmd(T cmd,
			Messenger replyTo, int timeOutMillis)
	{
		while (currCmd != null)
		{
			try
			{
				Thread.sleep(100);
			} catch (InterruptedException e)
			{
				Logger.error(executer, tag, "Ups, handleLoadCmd InterruptedException n1: ", e);
			}
		}

		currCallBack = replyTo;
		currCmd = cmd;
		currCmdClass = (Class<? extends Base>) cmd.getClass();
		currCmd.setConnector(executer.getmConnector());
		cmdRunner = new Thread(currCmd, "Connection.cmdRunner."
				+ currCmdClass.getSimpleName());
		cmdRunner.start();
		try
		{
			cmdRunner.join(timeOutMillis);
		} catch (InterruptedException e)
		{
			Logger.error(executer, tag, "Ups, InterruptedException n2: "
					+ e.getMessage(), e);
		}
	}

	/**
	 * This and the following handlers read currCmd, so each requires a loaded command.
	 */
	@Override
	public synchronized String handleGetLog()
	{
		return currCmd.getLog();
	}

	@Override
	public synchronized String handleGetData()
	{
		return currCmd.getData(0);
	}

	@Override
	public synchronized String[] handleGetAllData()
	{
		return currCmd.getAllData();
	}

	@Override
	public synchronized Integer handleGetDataState()
	{
		return currCmd.getDataState();
	}

	/**
	 * Returns the result only for an error-free command in data state 1; otherwise it returns
	 * null.
	 */
	@Override
	public synchronized String handleGetResult()
	{
		return !currCmd.isError()
				&& currCmd.getDataState() == 1 ? currCmd
						.getResult() : null;
	}

	@Override
	public synchronized void handleFormatResult(Bundle b)
	{
		currCmd.formatResult(b);
	}

	@Override
	public synchronized void handleFormatResult(Bundle b, String key)
	{
		currCmd.formatResult(b, key);
	}

	/**
	 * Returns false unless the command is a ready PIDsSupport.
	 */
	@Override
	public synchronized Boolean handleIsPIDSupported(int offset)
	{
		return currCmd instanceof PIDsSupport
				&& currCmd.getDataState() == 1 ? ((PIDsSupport) currCmd)
				.isSupported(offset) : false;
	}

	/**
	 * If the command is not yet ready, waits up to three seconds for its thread. A ready command
	 * then sets pids[0] and copies 32 support bits into pids from base, before answering for
	 * offset. For example, base 32 fills pids[32..63].
	 */
	@Override
	public synchronized Boolean handleIsPIDSupportedPIDS1(int base, int offset)
	{
		if (currCmd instanceof PIDsSupport)
		{
			if (currCmd.getDataState() != 1)
				try
				{
					if (cmdRunner != null)
						cmdRunner.join(3000);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			if (currCmd.getDataState() == 1)
			{
				OBDCardoctorApplication.pids[0] = true;
				currCmd.getAllData();
				setValuesPIDS1(base);
				return ((PIDsSupport) currCmd).isSupported(offset);
			}
		}
		return false;
	}

	/**
	 * Works like handleIsPIDSupportedPIDS1 but does not wait, and writes into pids_freez.
	 */
	@Override
	public synchronized Boolean handleIsPIDSupportedPIDS2(int base, int offset)
	{
		if (currCmd instanceof PIDsSupport
				&& currCmd.getDataState() == 1)
		{
			OBDCardoctorApplication.pids_freez[0] = true;
			currCmd.getAllData();
			setValuesPIDS2(base);
			return((PIDsSupport) currCmd).isSupported(offset);
		}
		return false;
	}

	@Override
	public synchronized Boolean handleIsError()
	{
		return currCmd.isError();
	}

	/**
	 * Arrays are sized by ECUCount, and formatResultOne fills entry i for each ECU. Only the first
	 * formatted entry is used as the code. When isDTCError holds, "err" carries that code and
	 * "extra" its description. The return value tells whether a DTC error was reported.
	 */
	@Override
	public synchronized boolean handleGetDTCError(Bundle b)
	{
		if (currCmd instanceof FreezeDTC
				&& currCmd.getDataState() == 1)
		{
			int count = currCmd.ECUCount();
			String[] err = new String[count];
			b.putSerializable("formatResult", new Serializable[count]);
			b.putIntArray("type_value", new int[count]);
			for (int i = 0; i < count; i++)
				currCmd.formatResultOne(b, i);

			err[0] = (String) ((Serializable[]) b.getSerializable("formatResult"))[0];

			if (((FreezeDTC) currCmd).isDTCError() == true)
			{
				b.putStringArray("err", err);
				b.putString("extra", getDTCDetails(err[0]));
				return true;
			} else return false;

		} else return false;

	}

	@Override
	public synchronized Object handleGetTypedCmdData()
	{
		String ret = "";
		for (String key : currCmd.buffs.keySet())
			if (currCmd.getAt(key) != null && currCmd.getAt(key).length() > 0
					&& currCmd.getAt(key).startsWith("4"))
			{
				break;
			}
		return ret;
	}

	/**
	 * Starts the command like handleLoadCmd but keeps waiting until its thread ends or stop is
	 * set. It then returns "log", the formatted "result", "resultrow", "time" and, when present,
	 * "err".
	 */
	@Override
	public synchronized <T extends Base> Bundle handleLoadCmdCompleteResult(T cmd, Messenger replyTo, int checkIntervalMillis)
	{

		while (currCmd != null)
		{
			try
			{
				Thread.sleep(100);
			} catch (InterruptedException e)
			{
				Logger.error(executer, tag, "Ups, handleLoadCmdCompleteResult: ", e);
			}
		}
		// Cleared before the start so that a stop left over from an earlier command cannot end
		// this poll at once.
		stop = false;
		currCallBack = replyTo;
		currCmd = cmd;
		currCmdClass = (Class<? extends Base>) cmd.getClass();
		currCmd.setConnector(executer.getmConnector());
		cmdRunner = new Thread(currCmd, "Connection.cmdRunner."
				+ currCmdClass.getSimpleName());
		cmdRunner.start();
		while (!stop)
		{
			try
			{
				// Each round waits at most checkIntervalMillis. An interval of 0 waits until the
				// thread ends, as join(0) does.
				cmdRunner.join(checkIntervalMillis);
			} catch (InterruptedException e)
			{
				Logger.error(executer, tag,
						"Ups, InterruptedException  checkIntervalMillis: "
								+ checkIntervalMillis + ":resp time"
								+ (System.currentTimeMillis() - stime), e);
			}
			if (!cmdRunner.isAlive())
				stop = true;
		}
		Bundle resData = new Bundle();
		resData.putString("log", currCmd.getLog());
			if (currCmd != null)
			{
				currCmd.formatResult(resData, "result");
				resData.getString("result");
			}

		if (currCmd != null && currCmd.getResult() != null)
		{
			resData.putString("resultrow", currCmd.getResult());
		}
		resData.putLong("time", System.currentTimeMillis());
		if (currCmd != null && currCmd.getError() != null
				&& currCmd.getError().getMessage() != null)
			resData.putString("err", currCmd.getError().getMessage());

		return resData;
	}

	@Override
	public synchronized Character handleGetProtocolNum()
	{
		// Read from the executer's connector, not from the loaded command.
		return executer.getmConnector().protocolNum;
	}

	/**
	 * Interrupts the command thread and gives it one second to finish. The thread may outlive this
	 * call, since interrupt is only a request. The finally block drops cmdRunner even when the
	 * join is interrupted.
	 */
	@Override
	public synchronized void handleUnloadCmd()
	{
		stop = true;
		if (cmdRunner != null)
			try
			{
				cmdRunner.interrupt();
				cmdRunner.join(1000);
			} catch (InterruptedException e)
			{
				Logger.error(executer, tag, "Ups, InterruptedException n4: "
						+ e.getMessage(), e);
			} finally
			{
				cmdRunner = null;
			}
		currCmd = null;
		currCmdClass = null;
		currCallBack = null;
	}
	/**
	 * Same as the no-argument form, but with a caller-chosen wait; a time of 0 waits until the
	 * thread ends.
	 */
	@Override
	public synchronized void handleUnloadCmd(long time)
	{
		stop = true;
		if (cmdRunner != null)
			try
			{
				cmdRunner.interrupt();
				cmdRunner.join(time);
			} catch (InterruptedException e)
			{
				Logger.error(executer, tag, "Ups, InterruptedException n4: "
						+ e.getMessage(), e);
			} finally
			{
				cmdRunner = null;
			}
		currCmd = null;
		currCmdClass = null;
		currCallBack = null;
	}

	/**
	 * Copies support bits for offsets 0..31 into pids[base..base+31], so base+31 must fall within
	 * the array.
	 */
	private void setValuesPIDS1(int base)
	{
		for (int i = 0; i < 32; i++)
			OBDCardoctorApplication.pids[base+i] = ((PIDsSupport) currCmd)
			.isSupported(i);

	}

	private void setValuesPIDS2(int base)
	{
		for (int i = 0; i < 32; i++)
			OBDCardoctorApplication.pids_freez[base+i] = ((PIDsSupport) currCmd)
			.isSupported(i);
		
	}

	/**
	 * Looks in the asset file named by the code's first character. For example, "P0301" opens
	 * "P.en.txt". It returns the text from index 6 of the first line starting with the code. The
	 * result stays empty when the code is empty, no line matches, or reading fails, in which case
	 * the error is logged.
	 */
	private String getDTCDetails(String sCode)
	{
		String res = "";

		if (sCode.length() > 0)
		{
			String codeLetter = sCode.substring(0, 1);
			String file = codeLetter + ".en" + ".txt";
			String str = "";
			try
			{
				InputStream is = executer.getAssets().open(file);
				if (is != null)
				{
					BufferedReader r =
							new BufferedReader(new InputStreamReader(is));
					while ((str = r.readLine()) != null)
					{
						if (str.startsWith(sCode))
						{
							res = str.substring(6);
							break;
						}
					}
					r.close();
					r = null;
					is.close();
					is = null;
				}
			} catch (Exception e)
			{
				Logger.error(executer, tag, "Ups, getDTCDetails "
						+ e.getMessage(), e);
			}
		}
		return res;
	}


}
