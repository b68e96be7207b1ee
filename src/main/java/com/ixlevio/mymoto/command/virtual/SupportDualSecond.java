/*
 * Derived reading that takes the second element of a double array produced by one command, with
 * the id prefix "1#".
 */
package com.ixlevio.mymoto.command.virtual;

import android.os.Bundle;

import com.ixlevio.mymoto.command.Base;

import java.io.Serializable;

public class SupportDualSecond extends BaseVirtual {
	private String strCMD = "";
	private boolean isError=false;

	public SupportDualSecond(String name, String typeDesc, int typeMetric, String currentCMDID, Base cmd) {
		super(name, typeDesc, typeMetric);
		
		listCmd.add(cmd);
		listCmdName.add(cmd.getCmd());
		strCMD = "1#" + currentCMDID.substring(2);

	}


	public String getCmd()  {
		return strCMD;
	}

	public boolean isReady() {
		return mapValues.containsKey(listCmdName.get(0));

	}

	public void getValue(Bundle bnd) {
	    if (!isError)
	    {
	    bnd.putIntArray("type_value", new int[] { 2 });
		bnd.putSerializable("formatResult", new Serializable[] { mapValues.get(listCmdName.get(0))});
	    }
	    else
	    {
	        bnd.putIntArray("type_value", new int[] { -1 });
	        bnd.putSerializable("formatResult", new Serializable[] { "notUsed"});
	    }
	}

	public void putValue(String cmd, Serializable in, int typeCmd) {
		double[] result;
		try {
			result = (double[]) in;
			// If this fails, for example on an array of length one, 0.0 is stored and isError is
			// set. isReady still returns true, but getValue reports type -1 with "notUsed". A
			// later good value clears the error.
			mapValues.put(cmd, result[1]);
			isError=false;
		} catch (Exception e) {
			mapValues.put(cmd, 0.0);
			isError=true;
		}
	}

}
