/*
 * Declares the contract for an OBD command object as request methods paired with handle methods.
 * Each request, such as getLog, getResult or isPIDSupported, takes an adapter number and returns
 * nothing. Its handle counterpart returns the value as a boxed type, a String, an array or a
 * Bundle. The int constants give one code per operation, and the String constants supply key
 * names. The load methods take the command as a Base subtype together with a Messenger and an
 * offset, and unloading has its own handle methods.
 */
package com.ixlevio.mymoto.io;

import android.os.Bundle;
import android.os.Messenger;

import com.ixlevio.mymoto.command.Base;

public interface IOBDCmd {
	public static final String cmdName = "cmdname", cmdID = "cmdid",
			cmdDesc = "cmdDesc", formatResult = "formatResult",
			unitType = "unitType2", type_value = "type_value";

	/**
	 * One code per operation, running 0 to 16 without gaps, then 20 for GET_NORMAL_RESULT; no
	 * constant here takes 17 to 19.
	 */
	public static final int LOAD_CMD = 0, GET_LOG = 1, FORMAT_RESULT_ONE = 2,
			FORMAT_RESULT = 3, IS_PID_SUPPORTED = 4, IS_PID_SUPPORTED_PIDS1 = 5,
			IS_PID_SUPPORTED_PIDS2 = 6, GET_DTC_ERROR = 7,
			LOAD_CMD_COMPLETE_RESULT = 8, GET_TYPED_CMD_DATA = 9,
			GET_RESULT = 10, IS_ERROR = 11, GET_DATA_STATE = 12,
			GET_DATA = 13, GET_ALL_DATA = 14, GET_PROTOCOL_NUM = 15,
			WRITE_INITLOG = 16, GET_NORMAL_RESULT = 20;

	/**
	 * Six of these keys share the value devname, so a lookup by any one of them, for example
	 * DATA_KEY_RESULT_TIME, reads the same entry as DATA_KEY_DEVICE_NAME; only DATA_KEY_RESULTROW
	 * has a value of its own.
	 */
	public static final String DATA_KEY_RESULT_ID = "devname",
			DATA_KEY_RESULT_VALUE = "devname", DATA_KEY_RESULT_ID_ = "devname",
			DATA_KEY_RESULT_DESC = "devname", DATA_KEY_RESULT_TIME = "devname",
			DATA_KEY_DEVICE_NAME = "devname", DATA_KEY_RESULTROW = "resultrow";

	public static final String DATA_KEY_DATA = "data", FLAG_KEY_BASE = "base",
			FLAG_KEY_OFFSET = "offset";
	public static final String FLAG_KEY_CAN_UNLOAD_CMD = "canunload",
			FLAG_KEY_SATTELITE_CMDS="sattelitecmds";

	public static final String DATA_KEY_ADAPTER = "adapter",
			DATA_KEY_FORMAT_RESULT = "fmtresult",
			DATA_KEY_EXTRA = "extra",
			DATA_KEY_RESULT = "result",
			DATA_KEY_FORMAT_RESULT_ONE = "fmtresultone", DATA_KEY_LOG = "log",
			DATA_KEY_IS_PID_SUPP = "ispidsupp",
			DATA_KEY_IS_PID_SUPP_PIDS1 = "ispidsupppids1",
			DATA_KEY_IS_PID_SUPP_PIDS2 = "ispidsupppids2",
			DATA_KEY_PROTOCOLN = "protocolN", DATA_KEY_TIME = "time",
			DATA_KEY_ERR = "err", DATA_KEY_IS_ERR = "iserr",
			DATA_KEY_DATA_STATE = "datastate", DATA_KEY_PID0120 = "pid0120",
			DATA_KEY_PID2140 = "pid2140", DATA_KEY_PID4160 = "pid4160",
			DATA_KEY_PID6180 = "pid6180", DATA_KEY_VIN = "vin",
			DATA_KEY_PROTOCOL = "protocol", DATA_KEY_OBDSTANDATD = "obdstandard",
			DATA_KEY_VOLT = "volt", DATA_KEY_TYPED_DATA = "typeddata",
			DATA_KEY_DTC_STATUS = "DTCStatus",
			DATA_KEY_DESCRIPTION = "description";

	/**
	 * Type tags: -1 marks a string error, then 0 to 3 stand for string, int, double and
	 * dualdouble.
	 */
	public static final int type_string_error = -1, type_string = 0,
			type_int = 1, type_double = 2, type_dualdouble = 3;

	public void formatResultOne(int adapter, boolean resultRow);

	public void formatResult(int adapter, boolean resultRow);

	public void getProtocolNum(int adapter, boolean resultRow);

	public Character handleGetProtocolNum();

	/**
	 * The handle counterpart needs only the same cmdId, not the adapter or the concurrent flag,
	 * and returns a boxed Boolean.
	 */
	public void isPIDSupported(int adapter, int cmdId, boolean concurrent);

	public Boolean handleIsPIDSupported(int cmdId);

	/**
	 * The PIDS1 and PIDS2 variants add base_pid, and their handle methods take the same cmdId and
	 * base_pid pair.
	 */
	public void isPIDSupportedPIDS1(int adapter, int cmdId, int base_pid,
			boolean concurrent);

	public Boolean handleIsPIDSupportedPIDS1(int cmdId, int base_pid);

	public void isPIDSupportedPIDS2(int adapter, int cmdId, int base_pid,
			boolean concurrent);

	public Boolean handleIsPIDSupportedPIDS2(int cmdId, int base_pid);

	/**
	 * Takes both offset and base, where loadCmd takes an adapter number in place of base; its
	 * handle counterpart returns a Bundle instead of nothing.
	 */
	public <T extends Base> void loadCmdCompleteResult(T cmdbase, Messenger msgr,
			int offset, int base, boolean isBaro, int[] arrPids);

	public <T extends Base> Bundle handleLoadCmdCompleteResult(T cmdbase,
			Messenger msgr, int offset);

	public void getDTCError(int adapter, boolean resultRow);

	public boolean handleGetDTCError(Bundle data);

	public void getResult(int adapter, boolean resultRow);

	public String handleGetResult();

	public void getTypedCmdData(int adapter, boolean resultRow);

	public Object handleGetTypedCmdData();

	public String[] handleGetAllData();

	public Boolean handleIsError();

	public Integer handleGetDataState();

	public void getLog(int adapter, boolean resultRow);

	public String handleGetLog();

	public void getDataState(int adapter, boolean resultRow);

	public void getData(int adapter, boolean resultRow);

	public String handleGetData();

	public void getAllData(int adapter, boolean resultRow);

	public void isError(int adapter, boolean resultRow);

	public void handleFormatResult(Bundle extra);

	/**
	 * Overload that also carries an error text alongside the extra Bundle.
	 */
	public void handleFormatResult(Bundle extra, String err);

	public <T extends Base> void loadCmd(T cmdbase, Messenger msgr, int adapter,
			int offset, boolean isBaro, int[] arrPids);

	public <T extends Base> void handleLoadCmd(T cmdbase, Messenger msgr,
			int offset);

	public void handleUnloadCmd();

	public void handleUnloadCmd(long delay);

}
