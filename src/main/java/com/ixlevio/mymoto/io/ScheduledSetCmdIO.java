package com.ixlevio.mymoto.io;

import android.content.Context;

import com.ixlevio.mymoto.exeption.SetsDontMatchException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/*
 * Abstract base class for scheduled command Set IO operations
 */
public abstract class ScheduledSetCmdIO {
	protected static final String LOG_TAG = "ScheduledSetCmdRead";
	protected Context context;
	
	/**
	 * Open data file of cmd set, verify data in file 
	 * @param dirFullName directory file, full name
	 * @param fileName file name
	 * @param cmdName name of command set
	 * @return result of optional data file reader
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	protected CmdHistoryReader getHistoryFileReader(String dirFullName, String fileName,
			String cmdName) throws FileNotFoundException, IOException {
		// When the file does not exist, all fields stay null: no header, no reader and no error.
		CmdHistoryReader res = new CmdHistoryReader();
		File cmdFile = new File(dirFullName, fileName);
		if (cmdFile.exists()) {
			FileInputStream fin = new FileInputStream(cmdFile);
			LineNumberReader br = new LineNumberReader(
					new InputStreamReader(fin));
			// The first line is the header naming the command set. The data lines stay unread on
			// br for the caller.
			res.cmdHistoryHeader = br.readLine();
			// A null cmdName accepts any header. A match only needs the header to end with
			// cmdName, e.g. header "a;b;rpm" matches "rpm".
			if ((cmdName != null)
					&& (res.cmdHistoryHeader == null || !res.cmdHistoryHeader
							.endsWith(cmdName))) {
				res.err = new SetsDontMatchException("CURRENT cmd set names: "
						+ cmdName + "; HISTORY cmd set names: "
						+ res.cmdHistoryHeader);
				// fixing names
				res.cmdHistoryHeader = cmdName;
				br.close();
			} else {
				// reader is set only on a header match, so a non-null reader means success and a
				// non-null err means mismatch.
				res.reader = br;
			}
		}
		return res;
	}//getHistoryFileReader
	
	
 /**
  * Holder for the open history file. close() may be called repeatedly.
  */
 protected  class CmdHistoryReader{
 	public String cmdHistoryHeader = null;
 	public LineNumberReader reader=null;
 	public SetsDontMatchException err = null;
 	
 	public CmdHistoryReader(){
 	}
 	
 	public CmdHistoryReader(String header, LineNumberReader reader){
 		this.cmdHistoryHeader = header;
 		this.reader = reader;
 	}
 	
 	public void close() throws IOException{
 		if(reader!=null){
     	reader.close();
     	reader = null;
 		}
 	}
 }

}//ScheduledSetCmdIO
