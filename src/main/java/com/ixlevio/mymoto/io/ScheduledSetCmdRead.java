package com.ixlevio.mymoto.io;

import android.content.Context;

import com.ixlevio.mymoto.command.Base;
import com.ixlevio.mymoto.exeption.SetsDontMatchException;
import com.ixlevio.mymoto.util.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/*
 * Class for reading scheduled command Set IO operations
 */
public class ScheduledSetCmdRead extends ScheduledSetCmdIO {
	
	public ScheduledSetCmdRead(Context context) {
		this.context = context;
	}

	@Deprecated
	public <T extends Base> CmdHistory readCmdDataHistory(String dirFullName,
			String fileName, T cmd) throws FileNotFoundException,
			SetsDontMatchException, IOException {
		return readCmdDataHistory(dirFullName, fileName, cmd.getCmd());
	}//readCmdDataHistory
	 
	/**
	 * Reading  of CmdHistory
	 * @param dirFullName directory file, full name
	 * @param fileName file name
	 * @param cmdName name of command set
	 * @return CmdHistory db of command execute history
	 * @throws FileNotFoundException
	 * @throws SetsDontMatchException 
	 * @throws IOException 
	 */
	@Deprecated
	public CmdHistory readCmdDataHistory(String dirFullName, String fileName, String cmdName)
			throws SetsDontMatchException, IOException, FileNotFoundException {
		// Each data line has the form "time;result", with the time in ms.
		CmdHistoryReader hfr = getHistoryFileReader(dirFullName,
				fileName, cmdName);
		CmdHistory res = new CmdHistory(cmdName, new HashMap<Long, String>());
		try{
			if(hfr.reader!=null){
	    	String lStr;
	    	String[] strData;
	    	while((lStr = hfr.reader.readLine())!=null){
	    		strData = lStr.split(";");
	    		// Only the first two fields are kept. A line without ';' or with a non-numeric
	    		// time throws. A repeated time replaces the earlier value.
	    		res.history.put(Long.parseLong(strData[0]), strData[1]);
	    	}
			}else if( hfr.err!=null ){
	    	Logger.error(context, LOG_TAG, "readCmdDataHistory", hfr.err);
				throw hfr.err; 
			}
		}finally{
			// This runs on success, on a parse failure and on the rethrown mismatch, so the file
			// is always closed.
			hfr.close();
		}
		return res;
	}//readCmdDataHistory
	 
	
	/**
	 * Reading  of Cmd Set History
	 * @param dirFullName directory file, full name
	 * @param fileName file name
	 * @param cmd command whose cmd set names are used
	 * @return CmdSetHistory db of command execute history
	 * @throws FileNotFoundException
	 * @throws SetsDontMatchException 
	 * @throws IOException 
	 */
	public <T extends Base> CmdSetHistory readCmdSetDataHistory(String dirFullName,
			String fileName, T cmd) throws SetsDontMatchException, IOException,
			FileNotFoundException {
		return readCmdSetDataHistory(dirFullName, fileName, cmd.getCmd());
	}//readCmdSetDataHistory
	 
	public CmdSetHistory readCmdSetDataHistory(String dirFullName, String fileName, String cmdNames)
			throws SetsDontMatchException, IOException, FileNotFoundException {
		CmdHistoryReader cmdHistoryReader = getHistoryFileReader(dirFullName, fileName, cmdNames);
		ArrayList<String> tmpArr;
		// The header must be non-null here, because getHistoryFileHeader splits it. The TreeMap
		// keeps rows ordered by time.
		CmdSetHistory res = new CmdSetHistory(getHistoryFileHeader(cmdHistoryReader.cmdHistoryHeader), new TreeMap<Long, ArrayList<String>>());
		try{
			if(cmdHistoryReader.reader!=null){
    	String lStr;
    	String[] strData;
    	while((lStr = cmdHistoryReader.reader.readLine())!=null){
    		// Skip empty lines
    		if(lStr.length()>0){
	    		strData = lStr.split(";");
	    		tmpArr = new ArrayList<String>();
	    		// The fields after the time are kept in order. For example, "1000;12;3.5" becomes
	    		// 1000 -> ["12", "3.5"], and split drops trailing empty fields.
	    		for(int i=1;i<strData.length;i++){
	    			tmpArr.add(strData[i]);
	    		}
	    		// For a repeated time, the last line in the file wins.
	    		res.history.put(Long.parseLong(strData[0]), tmpArr);
    		}
    	}
			}else if( cmdHistoryReader.err!=null ){
	    	Logger.error(context, LOG_TAG, "readCmdDataHistory", cmdHistoryReader.err);
				throw cmdHistoryReader.err; 
			}
		}finally{
			cmdHistoryReader.close();
		}
		return res;
	}//readCmdSetDataHistory
	
	/**
	 * Splits on ';', e.g. "rpm;speed" -> ["rpm", "speed"]. A null header throws.
	 */
	public String[] getHistoryFileHeader(String cmdHistoryHeader) {
		return cmdHistoryHeader.split(";");
	}//getHistoryFileHeader
	
	
	
  /*
   * Result of cmd history readings, with info: cmd name and set { <time(ms) : result> },
   */
  public class CmdHistory{
  	public String cmdName = null;
  	public HashMap<Long, String> history = null;
  	
  	public CmdHistory(){
  	}
  	
  	public CmdHistory(String cmdName, HashMap<Long, String> history){
  		this.cmdName = cmdName;
  		this.history = history;
  	}
  }//CmdHistory
  
  
  /*
   * Result of cmd Set history readings, with info: cmd names and set { <time(ms) : result> }
   */
  public class CmdSetHistory{
  	public String[] cmdHeader = null;
  	public TreeMap<Long, ArrayList<String>> history = null;
  	
  	public CmdSetHistory(){
  	}
  	
  	public CmdSetHistory(String[] header, TreeMap<Long, ArrayList<String>> history){
  		this.cmdHeader = header;
  		this.history = history;
  	}
  }//CmdSetHistory
	
}//ScheduledSetCmdRead
