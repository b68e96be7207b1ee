/*
 * Derived reading that takes the first element of a double array produced by one command.
 */
package com.ixlevio.mymoto.command.virtual;

import android.os.Bundle;

import com.ixlevio.mymoto.command.Base;

import java.io.Serializable;

public class SupportDualFirst extends  BaseVirtual {
	private  String strCMD="";
	private String currentDesc="";
	public SupportDualFirst(String name,String typeDesc, int typeMetric, String currentCMDID, Base cmd)
	{
		super(name,typeDesc,typeMetric);
		listCmd.add(cmd);
		listCmdName.add(cmd.getCmd());
		// The id drops the first two characters of currentCMDID, so "0114" gives "2#14".
		strCMD="2#"+currentCMDID.substring(2);
		
		currentDesc=name;
		
	}
	public String getCmd()
	{
		return strCMD;
	}
	public boolean isReady()
	{
		return mapValues.containsKey(listCmdName.get(0));
	}
	public void getValue(Bundle bnd)
	{
		bnd.putIntArray("type_value",new int[]{2});
		bnd.putSerializable("formatResult", new Serializable[]{mapValues.get(listCmdName.get(0))});
	}
	public void putValue(String cmd,Serializable in, int typeCmd) {
		double[] result;
		try{
		result=(double[]) in; 
		mapValues.put(cmd, result[0]);
		}
		catch(Exception e)
		{
			// Any failure, such as a non-array input or an empty array, clears every stored value.
			// isReady then returns false until a good value arrives.
			mapValues.clear();
		}
	
	
	}
 
	
}
