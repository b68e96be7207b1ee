/*
 * Gives callers the streams of a BluetoothOBDService and keeps data shared across a session: the
 * ECU header list, a protocol character and the metric flag. getIndex maps a response back to the
 * header whose ECU characters it shares. writeLog adds timestamped lines to a debug file on
 * external storage when the "debuglog" preference is on, opening the file when first needed. flush
 * closes the file, and the next writeLog opens it again.
 */
package com.ixlevio.mymoto.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.exeption.SdCardNotAccessibleExeption;
import com.ixlevio.mymoto.util.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Connector {
	
	/**
	 * May be null, in which case both stream getters return null.
	 */
	protected BluetoothOBDService bts = null;
	protected boolean isMetric = true;

	public ArrayList<String> header = null;
	public char protocolNum = '0';

	private String tag = "service Connector";
	
	public Context context;
	SharedPreferences pref;
	


	public Connector(BluetoothOBDService _bts, Context _context) {
		bts = _bts;
		context = _context;
		pref = PreferenceManager.getDefaultSharedPreferences(context);		
	}

	public InputStream getInStream() {

		InputStream res = null;

		if (bts != null) {

			res = bts.getInStream(); 
		}

		return res;
	}

	public OutputStream getOutStream() {

		OutputStream res = null;

		if (bts != null) {

			res = bts.getOutStream();
		}

		return res;
	}

	/**
	 * Also passes the choice to the application-wide setting.
	 */
	public void setMetric(boolean _isMetric) {

		isMetric = _isMetric;
		OBDCardoctorApplication.updateMetric(isMetric, context);
	}

	public boolean isMetric() {

		return isMetric;
	}

	public int ECUCount() {

		int ret = 0;

		if (header != null) {

			ret = header.size();
		}

		return ret;
	}

	/**
	 * Uses the length of the second header as the header length; returns 0 when there are fewer
	 * than two headers.
	 */
	public int getHeaderSize() {

		int ret = 0;

		if (header != null && header.size() > 1)
			ret = header.get(1).length();

		return ret;
	}
	
	// index of the header whose ECU part matches the response's
	public int getIndex(String cmdResult) {

		// header must not be null, and the reply must be longer than the first header. Headers of
		// length 3 or 5 compare character 2, length 6 compares characters 4 to 5, and length 8 or
		// 10 compares characters 6 to 7, ignoring case; other lengths never match. For example,
		// with headers AB0 and AB8 and the reply "AB8 41 00", character 2 is 8, giving 1; no match
		// gives -1.
		int ret = -1;

		int len = header.size();

		if (len > 0 && cmdResult.length() > header.get(0).length()) {

			for (int i = 0; i < len; i++) {

				String s = header.get(i);

				if (s.length() == 3 || s.length() == 5) {

					String headerPart = s.substring(2, 3);
					String replyPart = cmdResult.substring(2, 3);

					if (replyPart.compareToIgnoreCase(headerPart) == 0) {

						ret = i;

						break;
					}
				} else if (s.length() == 6) {

					String headerPart = s.substring(4, 6);
					String replyPart = cmdResult.substring(4, 6);

					if (replyPart.compareToIgnoreCase(headerPart) == 0) {

						ret = i;

						break;
					}
				} else if (s.length() == 8 || s.length() == 10) {

					String headerPart = s.substring(6, 8);
					String replyPart = cmdResult.substring(6, 8);

					if (replyPart.compareToIgnoreCase(headerPart) == 0) {

						ret = i;

						break;
					}
				}
			}
		}

		return ret;
	}
	/**
	 * Static, so getLog shows the file name chosen by the latest openFile.
	 */
	public static volatile String debugFileName = "debug";
	public static Uri getLog(Context context ) {

		 Uri fl = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/Android/data/"+context.getPackageName()+"/files/debug_logs/", debugFileName));

		return fl;
	}
	BufferedWriter out = null;
	boolean isAppend = false;
	/**
	 * Does nothing unless "debuglog" is true and external storage is mounted, and then out stays
	 * null. The FileWriter is opened in append mode, so reopening after flush continues the same
	 * file after a separator line.
	 */
	void openFile(boolean append) {
		if (pref.getBoolean("debuglog", false))
			try {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					File root = new File(OBDCardoctorApplication.getDebugLogDirFullName(context));
					if (!root.exists()) {
						root.mkdirs();
					}

					// Named after the application start time, so every reopening in one run uses
					// the same file.
					debugFileName = "debug_" + OBDCardoctorApplication.startTime + ".txt";
					File gpxfile = new File(root, debugFileName);
					FileWriter gpxwriter = new FileWriter(gpxfile, true);
					out = new BufferedWriter(gpxwriter);
					out.append("-*-*-*-*-*-*-");
					out.newLine();
					isAppend = false;
				}
			} catch (IOException e) {
				System.out.println(e.getMessage());
				Logger.error(context, tag, "openFile().Ups, Could not write file ", e);
			} catch (SdCardNotAccessibleExeption e) {
				Logger.error(context, tag, "Failed to append log file to mail", e);
				Toast.makeText(context, R.string.err_bad_sd_state, Toast.LENGTH_LONG).show();
			}
	}
	/**
	 * Each entry is one line, "millis; type; val". If the file cannot be opened, the entry is
	 * dropped and the open is tried again on the next call.
	 */
	public synchronized void writeLog(String type, String val)
	{
		if(out==null) openFile(isAppend);
		if(out!=null)	
		try {
		
			long time = System.currentTimeMillis();
			out.append(time+"; "+type+"; "+val);
			out.newLine();
		} catch (IOException e) {
			Logger.error(context,tag, "writeLog().Ups, Could not write file ", e);
		} 
		
	}
	/**
	 * Closes the file but keeps logging on; isAppend records that save closed it.
	 */
	public synchronized void save() {

		if (out != null) {
			flush();
			isAppend = true;
		}

	}
		/**
		 * Because this closes the writer and sets out to null, the next writeLog reopens the file.
		 */
		public synchronized void flush() {
			if (out != null) {
				try {
					out.flush();
					out.close();
					out = null;
				} catch (IOException e) {				
					Logger.error(context, tag, "flush().Ups, IOException ", e);
				}
			}
	}
	
}
