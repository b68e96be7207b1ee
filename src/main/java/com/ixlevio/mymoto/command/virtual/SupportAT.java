/*
 * Wraps one AT command as a derived reading, reusing that command's id and passing on the Double
 * value stored for it.
 */
package com.ixlevio.mymoto.command.virtual;

import android.os.Bundle;

import com.ixlevio.mymoto.command.AT;

import java.io.Serializable;

public class SupportAT extends BaseVirtual {
	private String strCMD = "";
	private String currentDesc = "";

	public SupportAT(String name, String typeDesc, int typeMetric, AT cmd) {
		super(name, typeDesc, typeMetric);
		listCmd.add(cmd);
		listCmdName.add(cmd.getCmd());
		strCMD = cmd.getCmd();
		currentDesc = cmd.getDesc();
	}

	public String getCmd() {
		return strCMD;
	}

	/**
	 * getValue should follow a true result here. Before the first putValue the map has no entry,
	 * and the array would hold null.
	 */
	public boolean isReady() {
		return mapValues.containsKey(listCmdName.get(0));
	}

	public void getValue(Bundle bnd) {
		bnd.putIntArray("type_value",new int[] { 2 });
		bnd.putSerializable("formatResult", new Serializable[] { mapValues.get(listCmdName.get(0))});
	}

	public void putValue(String cmd,Serializable in, int typeCmd) throws Exception {
        Double result;
        try {
            // A non-Double input throws ClassCastException, which is rethrown with the map
            // unchanged.
            result= (Double)in;
            mapValues.put(cmd, result);
         
        } catch (Exception e) {
            throw e;
        }

	}

}
