/*
 * Carries the parsed fields of one pids line and answers the BaseCMDInt questions from them. The
 * code serves as the command, and the single description is returned by every description method.
 * The unit is picked from the metric or imperial field by the global unit flag.
 */
package com.ixlevio.mymoto.util;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.command.BaseCMDInt;

import java.io.Serializable;

/**
 * One line of the pids asset, fields separated by ';':
 * code; command class; description; metric unit; imperial unit; timeout millis; minimum; maximum.
 * CmdHelper builds the command object named by the class field from it.
 */
public class CmdListItem implements BaseCMDInt, Serializable {
	private static final long serialVersionUID = 1L;

	public String cmdCode;
	public String cmdClassName;
	public String cmdDesc;
	public String cmdResType;
	public String cmdImpType;
	public int cmdTimeOut;
	/**
	 * Both are 0 until setColor and setNumberView are called.
	 */
	private int color;
	private int numberView;

	/**
	 * The minimum and maximum fields, and the tag, are kept for the callers' sake; nothing reads
	 * them here.
	 */
	public CmdListItem(String code, String className, String desc, String resType, String impType,
			String timeOut, String min, String max, int tag) {
		this.cmdCode = code;
		this.cmdClassName = className;
		this.cmdDesc = desc;
		this.cmdResType = resType;
		this.cmdImpType = impType;
		// Only timeOut is parsed: " 500 " becomes 500. Text that isn't an integer throws
		// NumberFormatException, so the item is never built for such a line.
		this.cmdTimeOut = Integer.parseInt(timeOut.trim());
	}

	@Override
	public boolean isMetric() {
		// Read from the global flag on every call, so switching units also changes getUnit for
		// items already built.
		return OBDCardoctorApplication.isMetric;
	}

	@Override
	public String getCmd() {
		return cmdCode;
	}

	@Override
	public String shortDescr() {
		return cmdDesc;
	}

	@Override
	public String longDescr() {
		return cmdDesc;
	}

	@Override
	public String mediumDescr() {
		return cmdDesc;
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
	public String getDesc() {
		return cmdDesc;
	}

	@Override
	public boolean isVirtualCmd() {
		return false;
	}

	@Override
	public boolean forVirtualCmd() {
		return false;
	}

	@Override
	public String getUnit() {
		return isMetric() ? cmdResType : cmdImpType;
	}
}
