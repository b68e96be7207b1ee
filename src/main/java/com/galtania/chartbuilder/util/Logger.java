/*
 * Static info, debug and error helpers pack a tag, message, level and optional Throwable into an
 * Intent and start this IntentService with it, so callers return at once. onHandleIntent then runs
 * on the service's worker thread, which handles queued intents one at a time: it echoes each entry
 * to logcat and appends a timestamped line to a text file on external storage. The stream field is
 * shared between calls, opened lazily in append mode, and closed only when the file passes the
 * size limit and is renamed aside.
 */
package com.galtania.chartbuilder.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Logger extends IntentService{
	/**
	 * Serves both as the logcat tag and as the worker thread name passed to super.
	 */
	private static final String LOG_TAG = "ChartBuilder";
	private static final String ACTION_WRITE_LOG = "com.galtania.chartbuilder.util.Logger.WRITE_LOG";
	public static final String mSimpleDateFormat = "yyyy-MM-dd_HH-mm-ss";

	/**
	 * Levels travel as the "type" extra; any other value falls to the default cases in both
	 * switches and is dropped without output.
	 */
	private static final int TYPE_DEBUG = 0x00;
	private static final int TYPE_INFO = 0x01;
	private static final int TYPE_ERROR = 0x02;

	/**
	 * Null means no stream is open; otherwise it stays open across intents while this service
	 * instance lives.
	 */
	FileOutputStream fos = null;

	public  Logger() {
		super(LOG_TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// An intent with no "type" extra is treated as debug.
		int type = intent.getIntExtra("type", TYPE_DEBUG);
		if (intent.getAction().equals(ACTION_WRITE_LOG)) {
			// The branch depends on whether the key exists, not on its value. A null Throwable
			// still takes the else branch: getStackTrace(null) catches the failure and returns "",
			// so only "\n\r" is appended.
			if (!intent.getExtras().containsKey("err")) { //message without throwable
				switch (type) {
				case TYPE_DEBUG:
					Log.d(LOG_TAG, intent.getStringExtra("tag") +  ">> "+ intent.getStringExtra("msg"));
					writeLog(intent.getStringExtra("tag"), intent.getStringExtra("msg"), TYPE_DEBUG);
					break;
				case TYPE_INFO:
					Log.i(LOG_TAG, intent.getStringExtra("tag") +  ">> "+ intent.getStringExtra("msg"));
					writeLog(intent.getStringExtra("tag"), intent.getStringExtra("msg"), TYPE_INFO);
					break;
				case TYPE_ERROR:
					Log.e(LOG_TAG, intent.getStringExtra("tag") +  ">> "+ intent.getStringExtra("msg"));
					writeLog(intent.getStringExtra("tag"), intent.getStringExtra("msg"), TYPE_ERROR);
					break;
				default:
					break;
				}
			}else{ //message with throwable, stack trace is appended
				switch (type) {
				case TYPE_DEBUG:
					Log.d(LOG_TAG, intent.getStringExtra("tag") + ">> " + intent.getStringExtra("msg"),
							(Throwable) intent.getExtras().get("err"));
					// The file copy can only hold a string, so the stack trace is rendered to text
					// and appended after a line break.
					writeLog(intent.getStringExtra("tag"), intent.getStringExtra("msg") + "\n\r" 
							+ getStackTrace((Throwable) intent.getExtras().get("err")), TYPE_DEBUG);
					break;
				case TYPE_INFO:
					Log.i(LOG_TAG, intent.getStringExtra("tag") +  ">> "+ intent.getStringExtra("msg"),
							(Throwable) intent.getExtras().get("err"));
					writeLog(intent.getStringExtra("tag"), intent.getStringExtra("msg") + "\n\r" 
							+ getStackTrace((Throwable) intent.getExtras().get("err")), TYPE_INFO);
					break;
				case TYPE_ERROR:
					Log.e(LOG_TAG, intent.getStringExtra("tag") +  ">> "+ intent.getStringExtra("msg"),
							(Throwable) intent.getExtras().get("err"));
					writeLog(intent.getStringExtra("tag"), intent.getStringExtra("msg") + "\n\r" 
							+ getStackTrace((Throwable) intent.getExtras().get("err")), TYPE_ERROR);
					break;
				default:
					break;
				}
			}
		}

	}

	/**
	 * Each public overload only queues an intent; the actual write happens later on the worker
	 * thread.
	 */
	public static void info(Context aContext, final String aTag, final String aMsg){
		writeLog(aContext, aTag, aMsg, TYPE_INFO);
	}

	public static void debug(Context aContext, final String aTag, final String aMsg){
		writeLog(aContext, aTag, aMsg, TYPE_DEBUG);
	}

	public static void error(Context aContext, final String aTag, final String aMsg){
		writeLog(aContext, aTag, aMsg, TYPE_ERROR);
	}

	public static void info(Context aContext, final String aTag, final String aMsg, Throwable err){
		writeLog(aContext, aTag, aMsg, err, TYPE_INFO);
	}

	public static void debug(Context aContext, final String aTag, final String aMsg, Throwable err){
		writeLog(aContext, aTag, aMsg, err, TYPE_DEBUG);
	}

	public static void error(Context aContext, final String aTag, final String aMsg, Throwable err){
		writeLog(aContext, aTag, aMsg, err, TYPE_ERROR);
	}

	private static void writeLog( final Context context,final String aTag,final String aMsg, final int aType) {
		final Intent loggerIntent = new Intent(context.getApplicationContext(), Logger.class);
		loggerIntent.setAction(ACTION_WRITE_LOG);
		loggerIntent.putExtra("type", aType);
		loggerIntent.putExtra("tag", aTag);
		loggerIntent.putExtra("msg", aMsg);
		context.startService(loggerIntent);
	}

	private static void writeLog( final Context context,final String aTag,final String aMsg, final Throwable err ,final int aType) {
		final Intent loggerIntent = new Intent(context.getApplicationContext(), Logger.class);
		loggerIntent.setAction(ACTION_WRITE_LOG);
		loggerIntent.putExtra("type", aType);
		loggerIntent.putExtra("tag", aTag);
		loggerIntent.putExtra("msg", aMsg);
		// A Throwable is Serializable, so it is stored through the Serializable putExtra overload.
		loggerIntent.putExtra("err", err);
		context.startService(loggerIntent);
	}

	private void openLog(){
		try {
			// Append mode keeps earlier entries when the stream is reopened after a rotation or a
			// new service instance.
			fos = new FileOutputStream(getLogFile(this), true);
		} catch (Exception e) {
			// The stream stays null here, so the following write throws and is reported to logcat
			// by writeLog's catch.
			fos = null;
			Log.e(LOG_TAG, "FAILED TO OPEN LOG", e);
		} 
	}

	/**
	 * Synchronized on the same instance as writeLog, so closing cannot interleave with a write.
	 */
	private synchronized void flushLog() {
		try {
			if (fos != null){
				fos.flush();
				fos.close();
				// Clearing the field makes the next write reopen the original path, which is a new
				// empty file after the rename.
				fos = null;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "FAILED TO FLUSH LOG", e);
		}
	}

	private synchronized void writeLog(final String aTag,final String aMsg, int logType){
		try {
			File f = getLogFile(getApplicationContext());
			// Integer division: 513023 bytes gives 500 and does not rotate, while 513024 gives 501
			// and does.
			if ( ( f.length() / 1024 ) > 500 ){ //if logFile size > 500kb rename it to an "old_" file and start a new one
				// Closes the current stream before the rename, so later writes go to a freshly
				// opened file.
				flushLog(); 
				boolean result = f.renameTo(
						new File(Environment.getExternalStorageDirectory()  + "/Android/data/files/chartBuilder/" + "old_" + System.currentTimeMillis() + ".txt"));
				Log.d(LOG_TAG,aTag+">> RENAME FILE : " + result);
			}
			
			if (fos == null)
				openLog();

			switch (logType) {
			case TYPE_DEBUG:
				// Line layout is [timestamp]level: <tag>: message, ending with "\n\r".
				fos.write(("[" + getFormatedDate() +"]" + "debug: <" + aTag +">: " + aMsg + "\n\r").getBytes());
				break;
			case TYPE_INFO:
				fos.write(("[" + getFormatedDate() +"]" + "info: <" + aTag +">: " + aMsg + "\n\r").getBytes());
				break;
			case TYPE_ERROR:
				fos.write(("[" + getFormatedDate() +"]" + "error: <" + aTag +">: " + aMsg + "\n\r").getBytes());
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, aTag+">> FAILED TO WRITE MSG:" + "\n" + aMsg, e);
		}
	}

	/**
	 * Captures printStackTrace output in memory through an OutputStream that appends each byte to
	 * a buffer as one char.
	 */
	private String getStackTrace(Throwable e) {
		String result = "";
		try {
			OutputStream out = new OutputStream() {
				StringBuffer msg = new StringBuffer();
				@Override
				public void write(int oneByte) throws IOException {
					msg.append((char)oneByte);
				}

				@Override
				public String toString(){
					return msg.toString() ;
				}
			};
			PrintStream err = new PrintStream(out);
			e.printStackTrace(err);
			// Read through the overridden toString before the streams are closed.
			result = out.toString();
			err.close();
			out.flush();
			out.close();
		} catch (Exception ex) {			
		}
		// Returns "" if anything above throws.
		return result;
	}

	public static String getFormatedDate() {
		Timestamp stamp = new Timestamp(Calendar.getInstance().getTime().getTime());
		return getFormatedDate(stamp);
	}

	public static String getFormatedDate(Date stamp) {
		// A new formatter on each call, because SimpleDateFormat instances are not thread-safe to
		// share.
		final SimpleDateFormat sdf = new SimpleDateFormat(mSimpleDateFormat);
		return sdf.format(stamp);
	}

	public static Uri getLogUri(File logFile) throws Exception{
		return Uri.fromFile(logFile);
	}

	public  static File getLogFile(Context aContext) throws Exception{
		// Builds a fixed path under the external storage root.
		return new File(Environment.getExternalStorageDirectory() + "/Android/data/files/chartBuilder/" + "/" + "obd_car_doctor_log.txt");
	}

}
