/*
 * Writes a travel log file. A constructor creates the directory and opens the file, appending when
 * the file already exists. appendCmdLog then adds one line per record, and closeStreams writes a
 * footer, closes both streams and by default renames the file with the elapsed milliseconds. The
 * second constructor also writes a meta-info header. The writer and the stream are shared fields,
 * so every append must come before closeStreams, which leaves both of them null.
 */
package com.ixlevio.mymoto.io;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.ixlevio.mymoto.exeption.SetsDontMatchException;
import com.ixlevio.mymoto.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/*
 * Class for scheduling command Set IO operations
 */
public class ScheduledSetCmdWrite extends ScheduledSetCmdIO {

	private FileOutputStream fout = null;
	private OutputStreamWriter osw = null;
	private File currentFile;
	private boolean isCurrentFileExist;
	
	/**
	 * Set at the end of construction; closeStreams subtracts it from the current time to build the
	 * suffix of the renamed file.
	 */
	private long timeGenFile;
	
	public ScheduledSetCmdWrite(Context context, String rootLogDirFullName, String dirName, String fileName)
			throws IOException {
		this.context = context;
		
		// Strips colons, slashes and angle brackets so the name stays a single directory level;
		// for example a:b/c<d> becomes abcd.
		String dirNameEscaped = dirName.replaceAll(":", "").replaceAll("/", "").replaceAll("<", "").replaceAll(">", "");
		String dirFullNameStr = rootLogDirFullName+ "/" + dirNameEscaped;
		File      dirsompeth = new File(dirFullNameStr);
		if(!dirsompeth.exists()){
			dirsompeth.mkdirs();
		}
		

		currentFile = new File(dirFullNameStr, fileName);
		isCurrentFileExist = currentFile.exists();
		// Append mode follows existence: an existing file is extended, and a missing one is
		// created empty.
		fout = new FileOutputStream(currentFile, isCurrentFileExist);
		osw = new OutputStreamWriter(fout);
		timeGenFile = System.currentTimeMillis();
	}//ScheduledSetCmdWrite
	
	public ScheduledSetCmdWrite(Context context, String rootLogDirFullName, String dirName, String fileName, String commands, boolean enabledGPS)
			throws IOException {
		this.context = context;
		
		String dirNameEscaped = dirName.replaceAll(":", "").replaceAll("/", "").replaceAll("<", "").replaceAll(">", "");
		String dirFullNameStr = rootLogDirFullName+ "/" + dirNameEscaped;
		File      dirsompeth = new File(dirFullNameStr);
		if(!dirsompeth.exists()){
			dirsompeth.mkdirs();
		}
		

		currentFile = new File(dirFullNameStr, fileName);
		isCurrentFileExist = currentFile.exists();
		fout = new FileOutputStream(currentFile, isCurrentFileExist);
		osw = new OutputStreamWriter(fout);
		// The header is written even when appending to an existing file, so one file can hold
		// several headers.
		appendCmdHeader(commands, dirNameEscaped, enabledGPS, fileName);
		timeGenFile = System.currentTimeMillis();
	}//ScheduledSetCmdWrite
	
	
	/**
	 * Appends command and system data set header to the file
	 * @param commandsSting command set names
	 * @param travelName name of travel
	 * @param isGPSOn is gps active
	 * @param fileName file name
	 * @throws IOException 
	 */
	private void appendCmdHeader(String commandsSting, String travelName, boolean isGPSOn, String fileName) throws IOException {
		osw.write("*****\n");
		osw.write("meta-info header:travel file\n");
		osw.write("file version:2\n");
		osw.write("app version:" + getApplicationVersion() + "\n");
		osw.write("time:" + fileName + "\n");
		osw.write("type:1\n");
		osw.write("name:" + travelName + "\n");
		// The speed type is 0 only when the units preference is Metric; an unset preference
		// defaults to Imperial and gives 1.
		osw.write("gps:"+isGPSOn+";"+
							"id=latitude,type=0"+";"+
							"id=longitude,type=0"+";"+
							"id=speed,type="+(PreferenceManager.getDefaultSharedPreferences(context).getString("units", "Imperial").equals("Metric") ? "0" : "1")+";"+
							"id=time,type=0"+";"+
							"id=altitude,type=0"+";"+
							"id=accuracy,type=0"+"\n");
		osw.write(commandsSting);
		osw.write("\n*****\n");
	}//appendCmdHeader
	
	private String getApplicationVersion(){
 		String res = ""; 
 		try{
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			res = pinfo.versionName;
 		}catch(PackageManager.NameNotFoundException e){
 			// On a failed lookup the version stays empty, so the header line reads app version:
 			// with nothing after it.
 			Logger.error(context, "", "Ups, getApplicationVersion, NameNotFoundException: "+context.getPackageName(), e);
 		}
		return res;
	}//getApplicationVersion
	
	private void appendCmdRecordSeparator()
			throws IOException {
		osw.write("*");
		osw.write("\n");
	}//appendCmdRecordSeparator
	
	/**
	 * Append data result of previous command execution
	 * @param data info, 'time(ms): command result'
	 * @throws IOException 
	 * @throws SetsDontMatchException 
	 */
	public synchronized void appendCmdLog(String data) throws IOException, SetsDontMatchException{
		// synchronized stops two concurrent appends from interleaving their data and newline.
		osw.write(data);
		osw.write("\n");
	}//appendCmdLog
	
	
	public void closeStreams(String changeFileName, boolean close) throws IOException{
		// The footer goes through osw before the null check, so osw must still be open; a second
		// call on the same instance fails here.
		osw.write("*****\n");
		osw.write("meta-info footer\n");
		osw.write("");
		osw.write("*****\n");
		if(osw!=null){
			osw.flush();
			osw.close();
			osw = null;
		}
		if(fout!=null){
			fout.flush();
			fout.close();
			fout = null;
		}
		
		//change file name
		if(close){
			// The elapsed time becomes the suffix: a file opened at 1000 ms and closed at 4500 ms
			// is renamed to its path plus a space and 3500. Any file already at that path is
			// deleted first.
			File  newCurrentFile = new File(currentFile.getAbsolutePath()+" "+(System.currentTimeMillis()-timeGenFile));
			if(newCurrentFile.exists()){
				newCurrentFile.delete();
			}
			currentFile.renameTo(newCurrentFile);
		}
	}//closeStreams
	
	
	public void closeStreams(String changeFileName) throws IOException{
		// Always renames; call the two-argument form with false to close without renaming.
		closeStreams(changeFileName, true);
	}//closeStreams
	
}//ScheduledSetCmdWrite
