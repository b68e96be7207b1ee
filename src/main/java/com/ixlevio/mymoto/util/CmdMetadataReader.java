/*
 * Builds a DefinedCommands from command codes taken from a file, from one code or from a list of
 * strings. Each entry point gathers the codes into a LinkedList and hands it to addCommand.
 * addCommand scans the command catalog stream line by line, and then the virtual command and
 * internal sensor lists. It puts each match into the result's map under BaseCmd, VirtualCmd or
 * SensorCmd. When an AsyncTask is given, its cancel flag is checked so scanning can stop early,
 * and every stream is closed in a finally block through closeStreams.
 */
package com.ixlevio.mymoto.util;

import android.content.Context;
import android.os.AsyncTask;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.command.BaseCMDInt;
import com.ixlevio.mymoto.command.CmdHelper;
import com.ixlevio.mymoto.command.virtual.BaseVirtual;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class CmdMetadataReader {
	private static final String tag =   "CmdMetadataReader";
	
    public static DefinedCommands readDefinedCmdsByCodes(Context ctx, AsyncTask activity,
    		String dirFullName,
    		String commandsFileName) {
		DefinedCommands result=new DefinedCommands();
		LineNumberReader lnr=null;
		FileInputStream fis=null;
		String buf;
		LinkedList<String> currentCommands=new LinkedList<String>();
		// An empty file name returns the empty result without touching the file system.
		if (commandsFileName.length()>0) {
			try {
				// A task cancelled before reading yields an empty result.
				if (activity!=null && activity.isCancelled()) {
					result=new DefinedCommands();
				} else {
					fis= new FileInputStream(dirFullName+"/"+commandsFileName);
					lnr= new LineNumberReader(new InputStreamReader( fis ) );
					
					// first line holds the execution period, the rest are command codes
					buf=lnr.readLine();
					if (buf!=null) {
						// The first line must be a whole number; the writer stores "0" here, so a
						// file "0\n010C\n010D" gives a period of 0 and the codes [010C, 010D].
						result.execPeriodMillis=Integer.parseInt(buf);
					}
					while ((buf=lnr.readLine())!=null) {
						currentCommands.add(buf);
					}	
					if (currentCommands.size()>0) {
						addCommand(result, ctx, currentCommands, activity);
					}
				}
			} catch (FileNotFoundException fnf) {
				Logger.error(ctx, tag , "Ups, static readDefinedCmds, File not found:"+dirFullName+"/"+commandsFileName, fnf);
			} catch (IOException e) {
				result=new DefinedCommands();
				Logger.error(ctx, tag ,"Ups, static readDefinedCmds, IOException:"+dirFullName+"/"+commandsFileName,e);	
			} finally {
				closeStreams(ctx, fis, lnr, "readDefinedCmdsByCodes");
			}
		}
		return result;
    }
    
    /**
     * A null code gives an empty result; this path uses the overload that never checks for
     * cancellation.
     */
    public static DefinedCommands readDefinedSingleCmdByCodes(Context ctx, String cmd) {
		DefinedCommands result=new DefinedCommands();
		LinkedList<String> currentCommands=new LinkedList<String>();
		if (cmd!=null) {
			currentCommands.add(cmd);
			addCommand(result, ctx, currentCommands);
		} 
		return result;
    }
    
    public static DefinedCommands readDefinedCmdsByCommandString(Context ctx, AsyncTask activity,
    		ArrayList<String> buf) {
		DefinedCommands result=new DefinedCommands();
		LinkedList<String> currentCommands=new LinkedList<String>();
		currentCommands.addAll(buf);
		
		if (currentCommands.size()>0) {
			addCommand(result, ctx, currentCommands, activity);
		}
		return result;
    }
    
    
    /**
     * isAsyncTask decides whether activity is polled for cancellation; matches found before a
     * cancel stay in the result.
     */
    private static void addCommand(DefinedCommands result , Context ctx , LinkedList<String> currentCommands, AsyncTask activity, boolean isAsyncTask) {
		LineNumberReader assetsLnr=null;
		InputStream assetsIs=null;
		String buf;
		
		try {
			SupportVirtualCommand svc=new SupportVirtualCommand(OBDCardoctorApplication.pids, ctx);
	        SupportInternalSensors sis=new SupportInternalSensors(ctx);
	        ArrayList<BaseVirtual> listBV=svc.getListVirtualCommand();
	        ArrayList<BaseCMDInt> listSens=sis.getList();

	        HashMap<OBDCardoctorApplication.TypeCmd, ArrayList<BaseCMDInt>> mapCMD= result.getMapCmd();
	        //going to fill set Map
	        assetsIs=OBDCardoctorApplication.getCmdsDataInputStream(ctx);
	        assetsLnr= new LineNumberReader(new InputStreamReader( assetsIs ) );
        	while ((buf=assetsLnr.readLine())!=null) {
        		if (isAsyncTask && activity!=null && activity.isCancelled()) {
                	break;
                }
        		// Only the text before the first ';' of a catalog line is matched, so a line
        		// "010C;..." is taken when "010C" is among the codes.
        		if (currentCommands.indexOf(buf.split(";")[0])!=(-1)) {
        			// Relies on getMapCmd already holding a list for each TypeCmd key; the catalog
        			// line is parsed with item tag 1.
        			mapCMD.get(OBDCardoctorApplication.TypeCmd.BaseCmd).add(CmdHelper.getCmdObj(CmdMetadataReader.getCmdListItemFromEntry(buf,1)));
        		}
        	}    
        	// Once cancelled, the virtual and sensor lists are not scanned at all.
        	if (!(isAsyncTask && activity!=null && activity.isCancelled())) {
        		for (BaseCMDInt bv:listBV) {
            		if (currentCommands.indexOf(bv.getCmd())!=(-1)) {
            			mapCMD.get(OBDCardoctorApplication.TypeCmd.VirtualCmd).add(bv);
            		}
            	}
        	}
        	if (!(isAsyncTask && activity!=null && activity.isCancelled())) {
        		for (BaseCMDInt bv:listSens) {
            		if (currentCommands.indexOf(bv.getCmd())!=(-1)) {
            			mapCMD.get(OBDCardoctorApplication.TypeCmd.SensorCmd).add(bv);
            		}
            	}
        	}
		} catch (FileNotFoundException fnf) {
				Logger.error(ctx, tag ,"Ups, static addCommand, File not found", fnf);
		} catch (IOException e) {
				Logger.error(ctx, tag ,"Ups, static addCommand, IOException", e);	
		} finally {
			closeStreams(ctx, assetsIs, assetsLnr, "addCommand");
		}
    }
    
    private static void addCommand(DefinedCommands result , Context ctx , LinkedList<String> currentCommands, AsyncTask activity) {
    	addCommand(result, ctx, currentCommands, activity, true);
    }
    
    private static void addCommand(DefinedCommands result , Context ctx , LinkedList<String> currentCommands) {
    	addCommand(result, ctx, currentCommands, null, false);
    }
    
    
	/**
	 * Closes the reader before the stream, each in its own try, so a failure closing one still
	 * lets the other close and only gets logged.
	 */
	private static void closeStreams(Context ctx,InputStream is, LineNumberReader lnr, String methodName) {
		try {
			if (lnr!=null) {
				lnr.close();
			}
		} catch (IOException e) {
			Logger.error(ctx, tag ,"Ups, static "+methodName+", second IOException", e);
		}
		try {
			if (is!=null) {
				is.close();
			}
		} catch (IOException e) {
			Logger.error(ctx, tag ,"Ups, static "+methodName+", third IOException", e);
		}
	}
	
	/**
	 * Chosen over the InputStream overload when the caller passes a FileInputStream; the close
	 * order and logging are the same.
	 */
	private static void closeStreams(Context ctx,FileInputStream fis, LineNumberReader lnr, String methodName) {
		try {
			if (lnr!=null) {
				lnr.close();
			}
		} catch (IOException e) {
			Logger.error(ctx, tag ,"Ups, static "+methodName+", second IOException", e);
		}
		try {
			if (fis!=null) {
				fis.close();
			}
		} catch (IOException e) {
			Logger.error(ctx, tag ,"Ups, static "+methodName+", third IOException", e);
		}
	}
	
    /**
     * An empty entry gives null. Otherwise the entry needs at least eight ';'-separated fields or
     * indexing fails. The limit of 8 keeps any further ';' inside the last field, and keeps
     * trailing empty fields, so "010C;a;b;c;d;;;" gets "0" for fields 5, 6 and 7.
     */
    public static CmdListItem getCmdListItemFromEntry(String fileEntry, int itemTag) {
    	CmdListItem item=null;
    	if (fileEntry.length()>0) {
        	String[] sstr=fileEntry.split(";",8);
    		item=new CmdListItem(sstr[0],sstr[1],sstr[2],sstr[3],sstr[4],sstr[5].length()>0?sstr[5]:"0",sstr[6].length()>0?sstr[6]:"0",sstr[7].length()>0?sstr[7]:"0",itemTag);
        }
    	return item;
    }
}
