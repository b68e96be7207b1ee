/*
 * Writes the command codes file in the layout readDefinedCmdsByCodes reads: a first line "0" for
 * the execution period, then one code per line from each item's getCmd. An existing file is
 * overwritten. The writer is closed before the file stream so buffered text reaches the file
 * first. Close errors are only logged and do not change the returned value.
 */
package com.ixlevio.mymoto.util;

import android.app.Activity;

import com.ixlevio.mymoto.command.BaseCMDInt;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class CmdMetadataWriter {
	private static final String tag = "CmdMetadataWriter";
    public static boolean writeDefinedCmdCodes(Activity ctx,
    		String dirFullName,
    		String fileName, ArrayList<BaseCMDInt> dCmds) {
		boolean result=false;
		FileOutputStream fos=null;
		OutputStreamWriter osw=null;
		try {
			// false as the append flag truncates any earlier contents.
			fos = new FileOutputStream(dirFullName+"/"+fileName,false);
			osw= new OutputStreamWriter(fos);
			osw.write("");
			osw.write("0");
			osw.write("\n");
			for (BaseCMDInt item:dCmds) {
				osw.write(item.getCmd());
				osw.write("\n");
			}
			// Set once every line has been written; a failure in closeStreams afterwards still
			// leaves it true.
			result=true;
		} catch (FileNotFoundException fnf) {
			Logger.error(ctx.getApplicationContext(),tag+fileName,"Ups, writeDefinedCmdCodes File not found "+fileName,  fnf);			
		} catch (IOException e) {
			Logger.error(ctx.getApplicationContext(),tag+fileName,"Ups, ioexception",  e);			
		} finally {
			closeStreams(fos, osw, fileName, ctx);
		}			
	return result;
    }
	private static void closeStreams(FileOutputStream fos, OutputStreamWriter osw, String fileName, Activity ctx) {
		try {
			if (osw!=null) {
				osw.close();
			}
		} catch (IOException e) {
			Logger.error(ctx.getApplicationContext(),tag+fileName,"Ups,second ioexception",  e);
		}
		try {
			if (fos!=null) {
				fos.close();
			}
		} catch (IOException e) {
			Logger.error(ctx.getApplicationContext(),tag+fileName,"Ups,third ioexception",  e);
		}
	
}
}
