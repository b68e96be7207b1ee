/*
 * Sends one command over a Connector and parses the reply. run writes the command plus a carriage
 * return, then reads bytes into buff until a '>' prompt or end of stream, moving state from
 * DATA_NODATA to DATA_READY, DATA_NOTSUPPORTED or DATA_ERROR. When the connector reports several
 * ECUs, reply lines are keyed by header into buffs and walked through ECUpointer by getData,
 * getAnyData and checkAvailable. formatResult then fills a Bundle with one formatted entry and
 * type per ECU; subclasses change this by overriding formatResultOne or their number getters.
 */
package com.ixlevio.mymoto.command;

import android.os.Bundle;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.service.Connector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Base implements Runnable, Serializable, BaseCMDInt {
	/**
	 * Reply states held in state. run and readResult set them, and checkAvailable may refine READY
	 * per ECU.
	 */
	public static final int DATA_NODATA = 2;
	public static final int DATA_READY = 1;
	public static final int DATA_NOTREADY = 0;
	public static final int DATA_ERROR = 4;
	public static final int DATA_NOTSUPPORTED = 3;
	/**
	 * Timeouts in milliseconds; the short constructors pass the single-command value.
	 */
	public static final int DEFAULT_CMD_TIME_OUT = 3000;
	public static final int DEFAULT_CMDSET_TIME_OUT = 30000;
	protected Exception error;
	/**
	 * Raw reply text. run starts a fresh builder before every send, and the copy constructor
	 * shares it.
	 */
	protected StringBuilder buff;
	/**
	 * Per-ECU reply bodies keyed by their first getHeaderSize characters; getData(0) rebuilds them
	 * in multi-ECU mode.
	 */
	public HashMap<String, String> buffs = null;
	/**
	 * Next ECU index. Every getData call advances it, and readResult and formatResult reset it to
	 * 0.
	 */
	protected int ECUpointer = 0;
	protected int state;
	/**
	 * Number of reply prefix characters before the data bytes. It equals the command length, or 4
	 * when cmd is null.
	 */
	protected int cmdLength;
	protected String cmd = null;
	protected String desc = null;
	protected String resType = "";
	protected String impType = "";
	protected Connector con = null;
	protected int timeOutMillis = DEFAULT_CMD_TIME_OUT;
	private long readBT;
	private String unit = "";
	private int color;
	private int numberView;
	private boolean virtualCmd = false;
	public long timeDelay = 0;
	public long lastUpdateTime = 0;
	public long nextUpdateTime = 0;
	protected long responseTime = System.currentTimeMillis();
	/**
	 * Header order, built once from the buffs keys while null. HashMap iteration order decides
	 * which ECU each index means.
	 */
	public ArrayList<String> headersCurentCMD;

	public long getResponseTime() {
		return responseTime;
	}

	public Base(String cmd, String _desc, String _resType, String _impType, int timeOutMillis) {
		this.cmd = cmd;
		this.desc = _desc;
		this.resType = _resType;
		this.impType = _impType;
		this.timeOutMillis = timeOutMillis;
		buff = new StringBuilder();
		buffs = new HashMap<String, String>();
		ECUpointer = 0;
		state = DATA_NOTREADY;
		cmdLength = 4;
		if (cmd != null) {
			cmdLength = cmd.length();
		}
	}

	public Base(String cmd) {
		this(cmd, "", "", "", DEFAULT_CMD_TIME_OUT);
	}

	public Base(String cmd, Connector con) {
		this(cmd, "", "", "", DEFAULT_CMD_TIME_OUT);
		this.con = con;
	}

	/**
	 * Shares con, buff and buffs with obj by reference, so a read through one is seen by the
	 * other.
	 */
	public Base(Base obj) {
		this(obj.cmd, obj.desc, obj.resType, obj.impType, obj.timeOutMillis);
		this.con = obj.con;
		this.buff = obj.buff;
		buffs = obj.buffs;
		this.ECUpointer = obj.ECUpointer;
		this.state = obj.state;
		this.cmdLength = obj.cmdLength;
	}

	@Override
	public boolean isMetric() {
		return OBDCardoctorApplication.isMetric;
	}

	/**
	 * Never below 1, so a missing connector or a zero count is treated as a single ECU.
	 */
	public int ECUCount() {
		int res;
		res = 0;
		if (con != null) {
			res = con.ECUCount();
		}
		if (res == 0) {
			res = 1;
		}
		return res;
	}

	/**
	 * Also writes the size into the application-wide headerLength on every call.
	 */
	public int getHeaderSize() {
		int res;
		res = 0;
		if (con != null) {
			res = con.getHeaderSize();
		}
		OBDCardoctorApplication.headerLength = res;
		return res;
	}

	public int getIndex(String str) {
		int res;
		res = 0;
		if (con != null) {
			res = con.getIndex(str);
		}
		return res;
	}

	/**
	 * A null argument leaves that field unchanged.
	 */
	public void setDescription(String _descr, String _resType, String _impType) {
		if (_descr != null) {
			this.desc = _descr;
		}
		if (_resType != null) {
			this.resType = _resType;
		}
		if (_impType != null) {
			this.impType = _impType;
		}
	}

	public void setTimeOutMillis(int timeOutMillis) {
		this.timeOutMillis = timeOutMillis;
	}

	/**
	 * Keeps cmdLength in step with the new code; a null code throws NullPointerException here.
	 */
	public void setCmd(String _cmd) {
		this.cmd = _cmd;
		this.cmdLength = cmd.length();
	}

	/**
	 * A send failure marks DATA_ERROR and skips reading, so no reply is parsed for a failed send.
	 */
	@Override
	public void run() {
		error = null;
		buff = new StringBuilder();
		sendCmd(cmd);
		if (error != null) {
			state = DATA_ERROR;
		} else {
			readResult();
		}
	}

	/**
	 * Logs the command, then writes it with a trailing carriage return and flushes. Without a
	 * connector or output stream, nothing is sent.
	 */
	protected void sendCmd(String cmd) {
		try {
			if (con != null && con.getOutStream() != null) {
				con.writeLog("out", cmd);
				cmd += "\r";
				con.getOutStream().write(cmd.getBytes());
				con.getOutStream().flush();
			}
		} catch (Exception e) {
			error = e;
			con.writeLog("err", e.getMessage());
		}

	}

	/**
	 * State starts at DATA_NODATA and stays there when there is no connector or input stream.
	 */
	protected void readResult() {
		byte c;
		int cc;
		ECUpointer = 0;
		buffs.clear();
		state = DATA_NODATA;
		try {
			readBT = System.currentTimeMillis();
			if (con != null && con.getInStream() != null) {
				byte[] buffer = new byte[1];
				// read until the '>' prompt or end of stream
				while (true) {
					// Reads one byte at a time; -1 means end of stream.
					cc = con.getInStream().read(buffer) == -1 ? -1 : buffer[0];
					// The prompt and end of stream both end the reply and mark DATA_READY, even
					// when nothing was read.
					if ((char) cc == '>' || cc == -1) {
						state = DATA_READY;
						break;
					}
					c = (byte) cc;
					buff.append((char) c);
				}
				checkData();
				con.writeLog("in", buff.toString());
			}
		} catch (Exception e) {
			error = e;
			state = DATA_ERROR;
			if (con != null) {
				con.writeLog("err", e.getMessage());
			}
		}
	}

	/**
	 * Applies only with a single ECU: a reply whose first character is '7' becomes
	 * DATA_NOTSUPPORTED.
	 */
	protected void checkData() {
		if (ECUCount() <= 1) {
			if (buff.length() > 0) {
				if (buff.charAt(0) == '7') {
					state = DATA_NOTSUPPORTED;
				}
			}
		}
	}

	/**
	 * Returns 0 instead of throwing when the text is null or not valid in the radix, so
	 * parseInt("ZZ", 16) is 0.
	 */
	public static int parseInt(String string, int radix) {
		int res;
		res = 0;
		try {
			res = Integer.parseInt(string, radix);
		} catch (Exception e) {

		}
		return res;
	}

	public String getResult() {
		return buff.toString();
	}

	/**
	 * With a single ECU, returns the whole reply, with spaces removed and newlines turned into
	 * carriage returns, whatever number is. With several ECUs, index 0 rebuilds buffs, so it must
	 * be requested first. With a header size of 3, the line "7E8410C1AF8" is stored as "7E8"
	 * mapping to "410C1AF8". An index past the header list gives "\nnotSupport".
	 */
	public String getData(int number) {
		String res;
		res = getResult().replaceAll(" ", "").replaceAll("\n", "\r");
		if (ECUCount() > 1) {
			if (number == 0) {
				String[] ress = res.split("\r");
				buffs.clear();
				for (int i = 0; i < ress.length; i++) {
					String str = ress[i].trim();
					// Lines of two characters or fewer are skipped.
					if (str.length() > 2) {
						setAt(i, str);
					}
				}
			}
			if (headersCurentCMD == null) {
				headersCurentCMD = new ArrayList<String>();
				for (String str : buffs.keySet()) {
					headersCurentCMD.add(str);
				}
			}
			if (number < headersCurentCMD.size()) {
				res = getAt(headersCurentCMD.get(number));
			} else {
				res = "\nnotSupport";
			}
		}
		ECUpointer++;
		return res;
	}

	/**
	 * With several ECUs, scans from ECUpointer for the first body starting with "4" and leaves the
	 * pointer on it; if none matches, returns the last value looked up. With a single ECU, returns
	 * the reply with spaces removed.
	 */
	public String getAnyData() {
		String res;
		res = getResult();
		if (ECUCount() > 1) {
			while (ECUpointer < ECUCount()) {
				if (headersCurentCMD != null && ECUpointer < headersCurentCMD.size()) {
					res = getAt(headersCurentCMD.get(ECUpointer));
				}
				if (res != null && res.length() > 0 && res.startsWith("4")) {
					break;
				}
				ECUpointer++;
			}
		} else {
			res = res.replace(" ", "");
		}
		return res;
	}

	/**
	 * With a single ECU, returns state as is. With several ECUs, judges the body of the ECU last
	 * read (ECUpointer - 1): a '7' prefix gives DATA_NOTSUPPORTED. A pointer past the header list,
	 * or no list yet, gives DATA_NODATA.
	 */
	public int checkAvailable() {
		int res = state;
		if (ECUCount() > 1) {
			if (res == DATA_READY && ECUpointer > 0 && headersCurentCMD != null
					&& ECUpointer <= headersCurentCMD.size()
					&& getAt(headersCurentCMD.get(ECUpointer - 1)) != null
					&& getAt(headersCurentCMD.get(ECUpointer - 1)).length() > 1) {
				if (getAt(headersCurentCMD.get(ECUpointer - 1)).startsWith("7")) {
					res = DATA_NOTSUPPORTED;
				}
			} else if ((ECUpointer > 0 && headersCurentCMD != null && ECUpointer <= headersCurentCMD.size() && (getAt(headersCurentCMD
					.get(ECUpointer - 1)) == null || getAt(headersCurentCMD.get(ECUpointer - 1)).length() < 1))
					|| (headersCurentCMD != null && ECUpointer > headersCurentCMD.size())
					|| (headersCurentCMD == null)) {
				res = DATA_NODATA;
			}
		}
		return res;
	}

	/**
	 * One entry per ECU in index order; index 0 comes first, so buffs is rebuilt before the other
	 * lookups.
	 */
	public String[] getAllData() {
		int ecuCount = ECUCount();
		String[] result = new String[ecuCount];
		for (int i = 0; i < ecuCount; i++) {
			result[i] = getData(i);
		}
		return result;
	}

	/**
	 * Splits a line into header and body; a later line with the same header replaces the earlier
	 * one.
	 */
	private void setAt(int ind, String str) {
		if (buffs != null && str != null && ind >= 0 && str.length() > getHeaderSize()) {
			buffs.put(str.substring(0, getHeaderSize()), str.substring(getHeaderSize()));
		}
	}

	String atResult;

	/**
	 * Gives the text "null", not a null reference, when the header is empty or absent; the result
	 * is also left in atResult.
	 */
	public String getAt(String header) {
		if (buffs != null && header.length() > 0) {
			atResult = buffs.get(header);
		} else {
			atResult = "null";
		}
		if (atResult == null) {
			atResult = "null";
		}
		return atResult;
	}

	/**
	 * A reply starting with "4" gets type 0 and is stored raw. Any other reply is prefixed with
	 * "NOTSUPPORTED", gets type -1 and raises the application error count.
	 */
	public void formatResultOne(Bundle b, int number) {
		String reply;
		String res = "";
		b.getIntArray("type_value")[number] = 0;
		reply = getData(number);
		if (reply != null) {
			res += reply;
		}
		if (!getData(number).startsWith("4")) {
			res = "NOTSUPPORTED" + res;
			b.getIntArray("type_value")[number] = -1;
			OBDCardoctorApplication.incNumberOfErrors();
		} else {
			OBDCardoctorApplication.isLastError();
		}
		((Serializable[]) b.getSerializable("formatResult"))[number] = res;
	}

	/**
	 * The strict comparison keeps the earliest of equal types, so types [-1, 2, 2] choose index 1.
	 * "nots" appears only when the array is empty or every type is -2 or lower.
	 */
	public void formatResult(Bundle b, String key) {
		formatResult(b);
		int highestType = -2;
		int number = -1;
		// pick the result with the highest type value
		for (int i = 0; i < b.getIntArray("type_value").length; i++) {
			if (highestType < b.getIntArray("type_value")[i]) {
				highestType = b.getIntArray("type_value")[i];
				number = i;
			}
		}
		if (number > -1) {
			b.putString(key, ((Serializable[]) b.getSerializable("formatResult"))[number].toString());
		} else {
			b.putString(key, "nots");
		}
	}

	/**
	 * Sizes both arrays by ECUCount before formatResultOne fills each slot; afterwards, resets the
	 * pointer and buffs for the next reply.
	 */
	public void formatResult(Bundle b) {
		b.putSerializable("formatResult", new Serializable[ECUCount()]);
		b.putIntArray("type_value", new int[ECUCount()]);
		for (int i = 0; i < ECUCount(); i++) {
			formatResultOne(b, i);
		}
		b.putString("cmdid", this.cmd);
		b.putString("cmdDesc", this.desc);
		b.putString("unitType2", getUnitType());
		b.putLong("timeForTest", readBT);
		ECUpointer = 0;
		buffs.clear();

	}

	@Override
	public String getCmd() {
		return cmd;
	}

	@Override
	public String getDesc() {
		return desc;
	}

	public void setDesc(String str) {
		desc = str;
	}

	/**
	 * The metric setting chooses resType; otherwise impType.
	 */
	public String getUnitType() {
		return isMetric() ? getResType() : getImpType();
	}

	public String getResType() {
		return resType;
	}

	public String getImpType() {
		return impType;
	}

	public int getTimeOutMillis() {
		return timeOutMillis;
	}

	public int getDataState() {
		return state;
	}

	public Exception getError() {
		return error;
	}

	public boolean isError() {
		return error != null;
	}

	public void setConnector(Connector connector) {
		con = connector;
	}

	/**
	 * Builds one log line: current time, command, the reply with line breaks as spaces, then any
	 * error message.
	 */
	public String getLog() {
		String res = "";
		res += System.currentTimeMillis() + "; ";
		res += getCmd() + "->";
		res += (buff.toString().replace("\r", " ").replace("\n", " ")) + "; ";
		if (error != null) {
			if (error.getMessage() != null) {
				res += error.getMessage();
			}
		}
		return res + "\n";
	}

	@Override
	public boolean forVirtualCmd() {
		return virtualCmd;
	}

	/**
	 * Returns this so the call can be chained; forVirtualCmd and isVirtualCmd both report this
	 * flag.
	 */
	public Base setForVirtualCmd() {
		virtualCmd = true;
		return this;
	}

	@Override
	public boolean isVirtualCmd() {
		return virtualCmd;
	}

	/**
	 * Base gives no short, long or medium description; each returns null.
	 */
	@Override
	public String shortDescr() {
		return null;
	}

	@Override
	public String longDescr() {
		return null;
	}

	@Override
	public String mediumDescr() {
		return null;
	}

	@Override
	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public int getColor() {
		return color;
	}

	@Override
	public int getNumerView() {
		return numberView;
	}

	@Override
	public void setNumberView(int i) {
		numberView = i;
	}

	@Override
	public boolean isNeedOdb() {
		return true;
	}

	@Override
	public String getUnit() {
		return getUnitType();
	}

}
