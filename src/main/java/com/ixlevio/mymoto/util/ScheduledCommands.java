/*
 * Holds a named set of commands grouped by TypeCmd, together with an execution period. The full
 * constructor also builds a ";"-joined list of command codes and a multi-line description string.
 * The static readers load a DefinedCommands through CmdMetadataReader and wrap its period and map
 * in a new instance.
 */
package com.ixlevio.mymoto.util;

import android.content.Context;
import android.os.AsyncTask;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.OBDCardoctorApplication.TypeCmd;
import com.ixlevio.mymoto.command.BaseCMDInt;
import com.ixlevio.mymoto.exeption.SdCardNotAccessibleExeption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ScheduledCommands  implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The default constructor gives every TypeCmd an empty list. The full constructor stores the
	 * caller's map by reference.
	 */
	private HashMap<TypeCmd, ArrayList<BaseCMDInt>> mapCmds=null;
	public String combinName=null;
	public int execPeriodMillis=0;
	public StringBuilder cmdNames=null;
	private StringBuilder cmdNamesWithDescr;
	/**
	 * Stays "" for instances built with the default constructor, where cmdNamesWithDescr is also
	 * left null.
	 */
	private String cmdNamesWithDescrStr="";
	
	public ScheduledCommands() {
		combinName="";
		execPeriodMillis=Integer.parseInt("0");
		cmdNames=new StringBuilder();
		mapCmds=new HashMap<OBDCardoctorApplication.TypeCmd, ArrayList<BaseCMDInt>>();
		final TypeCmd[] cmds = TypeCmd.values();
		for(TypeCmd cmd: cmds)
			mapCmds.put(cmd,new ArrayList<BaseCMDInt>());
	}
	
	public ScheduledCommands( String combinName, int execPeriodMillis,
			HashMap<TypeCmd, ArrayList<BaseCMDInt>> mapCmds	) {
		this.mapCmds=mapCmds;
		this.combinName=combinName;
		// A zero or negative period is stored as 0.
		this.execPeriodMillis= execPeriodMillis <= 0?Integer.parseInt("0"):execPeriodMillis;
		cmdNames=new StringBuilder();		
		this.cmdNamesWithDescr=new StringBuilder();	
		// The loop follows HashMap key order, so the joined strings need not follow TypeCmd
		// declaration order, unlike getFullListCmd.
		for(final TypeCmd itemList: mapCmds.keySet())
			for(final BaseCMDInt item:mapCmds.get(itemList)){
						cmdNames
							.append(item.getCmd())
							.append(";");
						// Each command adds a line "cmdDesc:<cmd>=<desc>;UnitType=<unit>;Unit=0"
						// for metric units, or Unit=1 otherwise.
						cmdNamesWithDescr
							.append("cmdDesc:")
							.append(item.getCmd()+"="+
							item.getDesc()).append(";")
							.append("UnitType="+item.getUnit()).append(";")
							.append("Unit="+(item.isMetric()?0:1))
							.append("\n");	
			}
		// Drops the trailing separator, so "A;B;" becomes "A;B"; the same is done for the final
		// "\n" below.
		if(cmdNames.length()>1)	cmdNames.delete(cmdNames.length()-1, cmdNames.length());
		if(cmdNamesWithDescr.length()>1)cmdNamesWithDescr.delete(cmdNamesWithDescr.length()-1, cmdNamesWithDescr.length());		
		cmdNamesWithDescrStr=cmdNamesWithDescr.toString();
	}
	
	public ArrayList<BaseCMDInt> getFullListCmd(){
		final ArrayList<BaseCMDInt> resultList=new ArrayList<BaseCMDInt>();
		// Concatenates the lists in TypeCmd declaration order. Every TypeCmd needs a list in the
		// map, otherwise addAll receives null and throws.
		for(final TypeCmd type: TypeCmd.values())
			resultList.addAll(mapCmds.get(type));
		return resultList;
	}
	
	public ArrayList<BaseCMDInt> getListCmd(final TypeCmd typeCmd){
		// Returns the internal list, so changes made through it alter this object.
		return mapCmds.get(typeCmd);
	}
	
	public HashMap<TypeCmd, ArrayList<BaseCMDInt>> getMapCmd() {
		return mapCmds;
	}
	
	/**
	 * Totals the commands across all type lists.
	 */
	public int countCmd(){
		int i=0;
		for(final TypeCmd itemList: mapCmds.keySet())
			for(final BaseCMDInt item:mapCmds.get(itemList))
				i++;
		return i;
	}
	
	/**
	 * Reads the command combination <code>combinName</code> from the command combinations directory.
	 * 
	 * @param context
	 * @param combinName 
	 * 				  the name of the command combination to read
	 * @param task
	 * @return the scheduled commands of the combination
	 * @throws SdCardNotAccessibleExeption 
	 */
	public static ScheduledCommands readScheduledCmds(final Context context, String combinName, final AsyncTask task ) throws SdCardNotAccessibleExeption {
		// Reads the named combination from the command combinations directory. The task is passed
		// through and is null when called from the two-argument overload.
		final DefinedCommands dCmds=CmdMetadataReader.readDefinedCmdsByCodes(
				context,task, OBDCardoctorApplication.getCmdCombinsDirFullName(context), combinName);
		
		return new ScheduledCommands(combinName,dCmds.execPeriodMillis, dCmds.getMapCmdWithRunable());
	}
	
	public static ScheduledCommands readSingleScheduledCmds(final Context context, String combinName ){
		final DefinedCommands dCmds=CmdMetadataReader.readDefinedSingleCmdByCodes(
				context, combinName);
		
		return new ScheduledCommands(combinName,dCmds.execPeriodMillis, dCmds.getMapCmdWithRunable());
	}	
	
	/**
	 * Reads the command combination <code>combinName</code> from the command combinations directory.
	 * 
	 * @param context
	 * @param combinName 
	 * 				  the name of the command combination to read
	 * @return the scheduled commands of the combination
	 * @throws SdCardNotAccessibleExeption 
	 */
	public static ScheduledCommands readScheduledCmds(Context context, String combinName ) throws SdCardNotAccessibleExeption {
		// Delegates with no AsyncTask.
		return readScheduledCmds( context, combinName, null );	
	}

	public String getCmdNamesWithDescr() {
		return cmdNamesWithDescrStr;
	}
	
}
