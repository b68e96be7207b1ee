/*
 * Contract that Base implements: command code, descriptions, unit and metric choice, display color
 * and view number, virtual-command flags and isNeedOdb.
 */
package com.ixlevio.mymoto.command;

import java.io.Serializable;

public interface BaseCMDInt extends Serializable {
	public boolean isMetric();

	public String getCmd();

	public String shortDescr();

	public String longDescr();

	public String mediumDescr();

	public void setColor(int color);

	public int getColor();

	public int getNumerView();

	public void setNumberView(int i);

	public boolean isNeedOdb();

	public String getDesc();
	
	public boolean isVirtualCmd();

	public boolean forVirtualCmd();

	public String getUnit();
}
