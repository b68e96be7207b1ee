/*
 * Sends log messages through an IntentService so that file writes happen on the service's worker
 * thread instead of the caller's thread. The static info, debug and error helpers put the level,
 * tag, message and optional Throwable into an intent and start the service. onHandleIntent checks
 * the per-level flags in the application class, echoes the message to the Android log and passes
 * it to the instance writeLog. That method shares the fos stream with openLog and flushLog: it
 * opens the file lazily, rotates it past about 500 KB, and writes a device-info header into a new
 * or near-empty file.
 */
package com.ixlevio.mymoto.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.exeption.SdCardNotAccessibleExeption;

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
	private static final String	LOG_TAG	= "MyMoto";
	
	/** Format for the timestamp */
	public static final String mSimpleDateFormat="yyyy-MM-dd_HH-mm-ss";
	
	/**
	 * Only intents carrying this action are handled; onHandleIntent ignores any other action.
	 */
	private static final String ACTION_WRITE_LOG="com.ixlevio.mymoto.util.Logger.WRITE_LOG";
	
	/**
	 * These level codes travel as the "type" extra and also select the prefix written to the file.
	 */
	private static final int TYPE_DEBUG=0;
	private static final int TYPE_INFO=1;					
	private static final int TYPE_ERROR=2;		
	
	/** Stream to the file all log messages are saved in */
	private FileOutputStream fos = null;
	
	public Logger() {
		super(LOG_TAG);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {		
	    // A missing "type" extra defaults to debug.
	    final int type = intent.getIntExtra("type", TYPE_DEBUG);
	    if(intent.getAction().equals(ACTION_WRITE_LOG)){
	    	// Whether the "err" key is present picks the branch. The exception branch appends the
	    	// captured stack trace after "\n\r" in the file and hands the Throwable to the Android
	    	// log call.
	    	if(!intent.getExtras().containsKey("err"))//without exception
	    		switch(type){
				case TYPE_DEBUG:
					if(OBDCardoctorApplication.is_log_debug){
						Log.d( LOG_TAG, intent.getStringExtra("tag") + ">> " + intent.getStringExtra("msg"));
						writeLog( intent.getStringExtra("tag"), intent.getStringExtra("msg"),TYPE_DEBUG);
					}
					break;
				case TYPE_INFO:
					if(OBDCardoctorApplication.is_log_info){
						Log.i( LOG_TAG, intent.getStringExtra("tag") + ">> " + intent.getStringExtra("msg"));
						writeLog( intent.getStringExtra("tag"), intent.getStringExtra("msg"),TYPE_INFO);
					}
					break;
				case TYPE_ERROR:
					if(OBDCardoctorApplication.is_log_err){
						Log.e( LOG_TAG, intent.getStringExtra("tag") + ">> " + intent.getStringExtra("msg"));
						writeLog( intent.getStringExtra("tag"), intent.getStringExtra("msg"),TYPE_ERROR);
					}
					break;				
	    		}
	    	else // with exception
	    		switch( type ) {
				case TYPE_DEBUG:
					if(OBDCardoctorApplication.is_log_debug ){
						Log.d( LOG_TAG, intent.getStringExtra("tag") + ">> " + intent.getStringExtra("msg")
								, (Throwable)intent.getExtras().get("err"));
						writeLog( intent.getStringExtra("tag"), intent.getStringExtra("msg") + "\n\r" + getStackTrace((Throwable)intent.getExtras().get("err")),TYPE_DEBUG);
					}
					break;
				case TYPE_INFO:
					if(OBDCardoctorApplication.is_log_info){
						Log.i( LOG_TAG, intent.getStringExtra("tag") + ">> " + intent.getStringExtra("msg")
								, (Throwable)intent.getExtras().get("err"));
						writeLog( intent.getStringExtra("tag"), intent.getStringExtra("msg") + "\n\r" + getStackTrace((Throwable)intent.getExtras().get("err")),TYPE_INFO);
					}
					break;
				case TYPE_ERROR:
					if(OBDCardoctorApplication.is_log_err ){
						Log.e( LOG_TAG, intent.getStringExtra("tag") + ">> " + intent.getStringExtra("msg")
								, (Throwable)intent.getExtras().get("err"));
						writeLog( intent.getStringExtra("tag"), intent.getStringExtra("msg") + "\n\r" + getStackTrace((Throwable)intent.getExtras().get("err")),TYPE_ERROR);
					}
					break;				    	
	    		}	    			    
		}		
	}
	
	public static void info( Context context, String tag, String msg ){
		writeLog(context, tag, msg, TYPE_INFO);
	}

	public static void debug( Context context, String tag, String msg ){
		writeLog(context, tag, msg, TYPE_DEBUG);
	}

	public static void error( Context context, String tag, String msg ){
		writeLog(context, tag, msg, TYPE_ERROR);
	}

	public static void info( Context context, String tag, String msg, Throwable err ){
		writeLog(context, tag, msg, err, TYPE_INFO);
	}

	public static void debug( Context context, String tag, String msg, Throwable err ){
		writeLog(context, tag, msg, err, TYPE_DEBUG);
	}

	public static void error( Context context, String tag, String msg, Throwable err ){
		writeLog(context, tag, msg, err, TYPE_ERROR);
	}	
	
	/**
	 * The intent targets the application context, and startService queues it. IntentService
	 * handles queued intents one at a time, so file writes never overlap.
	 */
	private static void writeLog(Context context, String tag, String msg, int type){
		Intent loggerIntent = new Intent( context.getApplicationContext(), Logger.class );
		loggerIntent.setAction(ACTION_WRITE_LOG);
	    loggerIntent.putExtra("type", type);
	    loggerIntent.putExtra("tag", tag);
	    loggerIntent.putExtra("msg", msg);
		//send the intent to the service
	    context.startService( loggerIntent );		
	}

	private static void writeLog(Context context, String tag, String msg, Throwable err, int type){
		Intent loggerIntent = new Intent( context.getApplicationContext(), Logger.class );
		loggerIntent.setAction(ACTION_WRITE_LOG);
	    loggerIntent.putExtra("type", type);
	    loggerIntent.putExtra("tag", tag);
	    loggerIntent.putExtra("msg", msg);
	    // Throwable is Serializable, so it is stored as a Serializable extra; onHandleIntent reads
	    // it back with get and casts it.
	    loggerIntent.putExtra("err", err);
		//send the intent to the service
	    context.startService( loggerIntent );		
	}	
	
    private void openLog() 
	{
	    try 
	    {
	    	// The second argument true opens the file in append mode, so earlier entries are kept.
	    	fos = new FileOutputStream( getLogFile(this), true );
	    }
	    catch( Exception e ) 
	    {
	    	// On failure fos stays null, so the next fos.write in writeLog throws and is caught by
	    	// that method's catch.
	    	fos = null;
	    	Log.e( LOG_TAG, "FAILED TO OPEN LOG", e );
	    }
	}
    
    /**
     * The stream is closed and nulled, so the next openLog creates a new stream, possibly on a new
     * file.
     */
    private synchronized void flushLog() 
	{
	    try 
	    {
			if( fos != null ) 
			{
					fos.flush();
					fos.close(); 
					fos = null;
			}
	    }
	    catch( Exception e ) 
	    {
	    	Log.e( LOG_TAG, "FAILED TO FLUSH LOG", e );
	    }
	}
    
	@SuppressWarnings("resource")
	private synchronized void writeLog( String tag, String msg, int logType ) 
	{
		try 
		{
			File f = getLogFile(getApplicationContext());
			// The log should be max 500kb
			if( ( f.length() / 1024 ) > 500 ) 
			{
				// The stream is closed before the rename so that later writes do not follow the
				// renamed file.
				this.flushLog();
				boolean result=f.renameTo(new File(getLogFile(this) + "mymoto_log_old_"+System.currentTimeMillis() +".txt"));
				Log.d( LOG_TAG, tag + ">> RENAME FILE : " + result );
				// Reopening the same path creates a fresh, empty file, which then gets the header.
				openLog();
				
				// Write the general info from the phone at the start of the new log
				String header= OBDCardoctorApplication.getGenralInfo(getApplicationContext());
				fos.write( header.getBytes() );
	
			}
			else if( f.length() < 30 ) 
			{
				if( fos == null )
					openLog();
				
				// Write the general info from the phone at the start of the new log
				String header=OBDCardoctorApplication.getGenralInfo(getApplicationContext());
				fos.write( header.getBytes() );
			}
			
			// This covers the usual case: the file is between 30 bytes and the limit, and the
			// stream is not open yet.
			if( fos == null )
				openLog();

			// An unknown logType writes nothing. Each entry has the form
			// "[yyyy-MM-dd_HH-mm-ss]level: <tag>: msg" followed by "\n\r".
			switch(logType){
			case TYPE_DEBUG:
				fos.write(
						( "[" + getFormatedDate() + "]" + "debug: " 
								+ "<" + tag + ">: " + msg + "\n\r" ).getBytes() );
				break;
			case TYPE_INFO:
				fos.write(
						( "[" + getFormatedDate() + "]" + "info: " 
								+ "<" + tag + ">: " + msg + "\n\r" ).getBytes() );
				break;
			case TYPE_ERROR:
				fos.write(
						( "[" + getFormatedDate() + "]" + "error: " 
								+ "<" + tag + ">: " + msg + "\n\r" ).getBytes() );
				break;				
			}
		}	
	    catch( Exception e ) 
	    {
	    	// Any failure, including a null stream or an inaccessible log file, reaches only the
	    	// Android log; the entry is not written to the file.
	    	Log.e( LOG_TAG, tag + ">> FAILED TO WRITE MSG:\n" + msg, e );
	    }
	}
	
	/**
	 * Captures printStackTrace output into a string through an in-memory stream. It returns "" if
	 * capturing throws.
	 */
	private String getStackTrace( Throwable e ) 
	{
		String result = "";
		try 
		{
			final OutputStream out = new OutputStream() {
				StringBuffer msg = new StringBuffer();
				public void write(int oneByte) throws IOException {
					// Each byte is turned into exactly one char.
					msg.append( (char)oneByte);
				}
				
				public String toString() {
					return msg.toString();
				}
			};
			
			PrintStream err = new PrintStream( out );
			e.printStackTrace( err );
			// The overridden toString returns the text collected so far.
			result = out.toString();
			err.close();
			out.flush();
			out.close();
		}
		catch( Exception e2 ) 
		{
			
		}
		
		return result;
	}

    /**
     * Get the current time and return it as a formated stamp
     * 
     * @return Formatted string of the current time
     */
    public static String getFormatedDate() {
        // Wraps the current time in a Timestamp and formats it with the overload below.
        Date stamp = new Timestamp(Calendar.getInstance().getTime().getTime());
    	return getFormatedDate(stamp);
    }

    /**
     * Get timestamp and return it as a formated stamp
     * 
     * @param stamp
     * @return Formatted string of stamp
     */
    public static String getFormatedDate(Date stamp) {
    	// A new SimpleDateFormat is made on each call because that class is not thread-safe to
    	// share.
    	SimpleDateFormat sdf = new SimpleDateFormat(mSimpleDateFormat);
    	return sdf.format(stamp);
    }	
	
	/**
	 * Gets the uri of the given log file
	 * 
	 * @param logFile
	 * @return The uri of the log file
	 * @throws SdCardNotAccessibleExeption
	 */
	public static Uri getLogUri( File logFile ) throws SdCardNotAccessibleExeption {
		// Builds a file: scheme Uri from the file's path.
		return Uri.fromFile( logFile );
	}
	
	/**
	 * Returns the log file to use when logging
	 * 
	 * @param context
	 * 				  the context that will be used when creating the log file
	 * @return the log file to use
	 * @throws SdCardNotAccessibleExeption
	 */
	public static File getLogFile(Context context) throws SdCardNotAccessibleExeption {
		// The log folder "mymoto_log" sits under the application root directory; mkdirs also
		// creates any missing parent folders.
		File logFileDir = new File( OBDCardoctorApplication.getRootDirFullName(context) + "/mymoto_log" );
		if ( !logFileDir.exists() ) logFileDir.mkdirs();
			
		return new File( logFileDir, "mymoto.txt" );
	}

	
}
