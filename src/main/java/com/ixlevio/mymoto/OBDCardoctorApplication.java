/*
 * Serves as the process-wide Application object and as a static store of shared settings:
 * preference keys and defaults, record separators, unit codes, connection and logging flags, and
 * helper routines called from other classes. When the process starts, attachBaseContext copies
 * login, logging and wake settings from the default shared preferences into static fields and
 * creates the data directory before passing the context to the superclass. The path helpers all
 * build on getRootDirFullName, so each of them throws SdCardNotAccessibleExeption when external
 * storage is not mounted. A small error counter uses consecutive failures, reported through
 * incNumberOfErrors and consumed by isLastError, to decide when a disconnect is wanted.
 */
package com.ixlevio.mymoto;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.ixlevio.mymoto.exeption.SdCardNotAccessibleExeption;
import com.ixlevio.mymoto.service.CmdExecuter;
import com.ixlevio.mymoto.util.StatusBarNotification;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * All state here is static, so every component in the process shares it, and it lasts only as long
 * as the process does.
 */
public class OBDCardoctorApplication extends Application {

	public final static String packege_free_version = "com.galtania.obdcardoctor";
	public final static String packege_full_version = "com.galtania.obdcardoctor_full";
	public final static String packege_test_version = "com.ixlevio.mymoto";

	public final static String appName = "mymoto";
	public final static String appState = "test";

	public final static boolean isAppFree = false;

	/**
	 * Milliseconds since the epoch, set once when attachBaseContext runs; zero until then.
	 */
	public static long startTime = 0;
	/**
	 * Holds the last value passed to updateMetric, which keeps the unit_* fields below in step
	 * with it.
	 */
	public static boolean isMetric = false;
	public static boolean isConnectToService = false;

	public static Bundle savedExtras;

	public static final String FILE_SCHEDULED_OBD_CMDS = "selectedOBDCmds";
	
	/**
	 * Separators for command sets written as text: names are split by commas, data fields by
	 * semicolons, a data group is closed by a dash and records are split by an asterisk.
	 */
	public static final String CMD_SET_NAME_SEPARATOR = ",";	
	public static final String CMD_SET_DATA_SEPARATOR = ";";							//разделитель данных
	public static final String CMD_SET_DATA_GROUP_END_SEPARATOR = "-";				//разделитель данных
	public static final String CMD_RECORDS_SEPARATOR = "*";
	
	public static final String FILE_SCHEDULED_SET_CMD_HISTORY = "scheduledSetCmdHistory";
	
	public static final String CMD_GLOSSARY_FIELD_SEPARATOR = ";";					//разделитель полей
	public static final String CMD_NAME_AND_DESCR_SEPARATOR = "=";
		
	/**
	 * Declared volatile so that an assignment made on one thread is seen by other threads without
	 * locking; null until assigned.
	 */
	public static volatile StatusBarNotification statusBarNotification = null;

	public static final int STATUS_BAR_SCEDULED_CMDS = 9999;
	
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_TITLE = "title";
	public static final String KEY_CMD_ITEM = "cmdItem";
	
	/**
	 * The three-dash separator on the next line is the text that joins the parts inside this name.
	 */
	public static final String HIDDEN_GUI_1CMD_COMBIN_FILE_NAME = "Command---Activity---Combination";
	public static final String HIDDEN_GUI_1CMD_COMBIN_FILE_NAME_SEPP = "---";

	public static final String activityName = "activityName";
	
	public static final String DATE_PATTERN_FOR_LIST = "d MMM yyyy HH:mm:ss";
    
    /**
     * HISTORY_FILE_NAME_SEPARATOR is what getCmdLogFile splits a log description on to get the
     * folder and file names.
     */
    public static final String 
                               HISTORY_FILE_NAME_SEPARATOR = "__",
                               HISTORY_FILE_FIELD_SEPARATOR = ";", //разделитель данных
                               LOG_META_INFO_SEPARATOR = "*****", 
                               CONNECTION_DEBUG_LOG_SEPARATOR = "-*-*-*-*-*-*-";
	
	/**
	 * Each quantity has its own code space, so the same number stands for different units
	 * depending on the quantity; only volume has a third code, 2, for UK gallons.
	 */
	public static final int unit_temperatureFar = 0;//фаренгейты 
	public static final int unit_temperatureCel = 1;//градусы цельсия
	public static final int unit_distanceMi = 0;//мили
	public static final int unit_distanceKm = 1;//километры
	public static final int unit_volumeG = 0;//галлоны США (Gallan)
	public static final int unit_volumeG_UK = 2;//галлоны  UK 
	public static final int unit_volumeL = 1;//литры
	public static final int unit_Pressure_Atm = 0;//атмосферы
	public static final int unit_Pressure_Pa = 1;//паскали
	
	/**
	 * String preference keys, each paired with a DEF_ default. The defaults are empty except for
	 * units, which falls back to Imperial, and the scheduled period, which is the text 0.
	 * PREF_YEAR and YEAR_PREFERENCE share the key year, so they read the same stored value.
	 */
	public static final String
									METRIC = "Metric",

	                                FOLDER_LOGS = "logs",
									FOLDER_LOGS_SCHEDULER = "scheduler",
	                                FOLDER_LOGS_GUI = "gui",
	                                FOLDER_CMD_COMBINS = "configuredCmdCombins",
	                                FOLDER_DEBUG_LOGS = "debug_logs",
	                                
	                                CAR_PARAMS_PREFERENCES = "car_params_preferences",
					                PREF_BRAND = "brand",
					                DEF_PREF_BRAND = "",
					                PREF_MODEL = "model",
					                DEF_PREF_MODEL = "",
					                PREF_YEAR = "year",
					                DEF_PREF_YEAR = "",
					                PREF_DISPLACEMENT = "displacement",
					                DEF_PREF_DISPLACEMENT = "",
					                PREF_COMMENTS = "comments",
					                DEF_PREF_COMMENTS = "",
					                PREF_UNITS = "units",
					                DEF_PREF_UNITS = "Imperial",
					                PREF_SELECTED_COMBIN = "selectedcmdcombination",	//<cmd>;<cmd>...	
					                DEF_PREF_SELECTED_COMBIN = "",
					                PREF_OBDPROTOCOL = "obdprotocol",
					                PREF_ISOBDPROTOCOL = "isobdprotocol",
					                PREF_OBDMODE = "obdmode",
					                PREF_BTAUTOCONNECT = "btautoconnect",
					                PREF_CAN_GUI_CONNECT = "canguiconnect",
					                PREF_OBD_CMDS_SCR = "obd_cmds_scr",
					                PREF_OBD_DATA_HISTORY = "obd_data_history",
					                PREF_DEBUG_LOG = "debuglog", 
					                PREF_SCHEDULED_CMDS_PERIOD = "scheduled_cmds_period",
					                DEF_PREF_SCHEDULED_CMDS_PERIOD = "0",
					                PREF_SCHEDULED_CMDS_ENABLED = "scheduled_cmds_enabled",
					                
					                SRS_PARAMS_PREFERENCES = "srs_params_preferences",
					                
	                                GPS_PARAMS_PREFERENCES = "gps_params_preferences",
					                MIN_DIST_PREFERENCE = "min_update_distance",
					                MIN_TIME_PREFERENCE = "min_update_time",		                
					                SEND_MESSAGE_PREFERENCE = "send_message",
					                ENABLE_GPS_REC_PREFERENCE = "enable_gps_rec",
					                
					                CLEAR_LOG_PREFERENCE = "clear_log_preference",
					                
					                YEAR_PREFERENCE = "year",
					                BT_DEVICE_PREFERENCE = "btdevice";

	/**
	 * Defaults for preferences stored as numbers or booleans, boxed here except the
	 * scheduled-commands flag.
	 */
	public static final Integer DEF_PREF_OBDPROTOCOL = -1;
	public static final Boolean DEF_PREF_ISOBDPROTOCOL = false;
	public static final Integer DEF_PREF_OBDMODE = 1;
	public static final Boolean DEF_PREF_BTAUTOCONNECT = false;
	public static final Boolean DEF_PREF_CAN_GUI_CONNECT = false;
	public static final Boolean DEF_PREF_DEBUG_LOG = false;
	public static final boolean DEF_PREF_SCHEDULED_CMDS_ENABLED = false;

	public static boolean isEmptyHistory = false;
	public static boolean connectionLost = false;
	
	/**
	 * unSleep starts as true, and attachBaseContext overwrites it from preferences. It does the
	 * same for the three is_log_ flags, which all read the same debuglog key.
	 */
	public static boolean	unSleep = true,
							isActiveMainList = false,
							isButtonDisconnect = false,

						    is_log_err = false,
					        is_log_info = false,
					        is_log_debug = false;
	/**
	 * Error-counter state, changed only through incNumberOfErrors, isLastError and
	 * clearNumberOfErrors.
	 */
	private static int numberOfErrors = 0;
	public static String hashPass = "";
	public static String service_login = "";
	private static boolean isNeedDisconnect = false;
	private static boolean isLastError = false;
	public static String PROTOCOL_NUMBER = "";
	public static String BT_ADDRESS = "";
	public static String pidsDescriptionsFileName = "pids01.en.txt";
	public static String pidsDescriptionsFileDirectory = "assets";
	public static boolean isUncaughtException = false;
	public static String uncaughtExceptionString = "";

	public enum TypeCmd{
		BaseCmd,//OBD2 Command
		VirtualCmd,//Virtual commmand (like SRS)
		SensorCmd;//Sensor command ACCEL/GPS and others
	}
	
	/**
	 * Each array has 257 entries, so indexes 0 through 256 are valid. volatile covers only the
	 * array reference, not writes to its elements.
	 */
	public static volatile boolean[] pids = new boolean[256+1];
	public static volatile boolean[] pids_freez = new boolean[256+1];
	public static volatile String readingInfo = "";
	public static volatile int headerLength = 0;
	public static boolean is_debug_log = false;
	/**
	 * Imperial codes are used until updateMetric is called.
	 */
	public static int unit_temperature = unit_temperatureFar;
	public static int unit_distance = unit_distanceMi;
	public static int unit_volume = unit_volumeG;
	public static int unit_Pressure = unit_Pressure_Atm;
	
//	work with number of errors
	
	public static void incNumberOfErrors(){
		// While CmdExecuter.typeState is below 5, errors are not counted at all and the whole
		// counter is reset.
		if(CmdExecuter.typeState<5){
			clearNumberOfErrors();
			return;
		}
		else if(isLastError){
			numberOfErrors++;
		}
		else{
			numberOfErrors = 0;
			isLastError = true;
		}
		// This is recomputed on every call, so the disconnect request drops again whenever the
		// count is back to 50 or less.
		if(numberOfErrors > 50){
			isNeedDisconnect = true;
		}
		else{
			isNeedDisconnect = false;
		}
	}
	
	/**
	 * The error flag is also required, so once isLastError has cleared the flag this returns false
	 * however high the count is.
	 */
	public static boolean isNeedDisconnect(){
		return isNeedDisconnect && isLastError;
	}
	
	/**
	 * Reads and consumes the error flag. It returns whether an error was recorded, clears the flag
	 * if one was, and resets the whole counter if none was. Either way, the next incNumberOfErrors
	 * starts counting from 0 again.
	 */
	public static boolean isLastError(){
		boolean wasError = isLastError;
		if(!isLastError){
			clearNumberOfErrors();
		}
		else{
			isLastError = false;
		}
		return wasError;
	}
	
	public static void clearNumberOfErrors(){
		numberOfErrors = 0;
		isLastError = false;
		isNeedDisconnect = false;
	}
	
//	------------------------------------------------------------------------
	
	/**
	 * update units
	 */
	public static void updateMetric(boolean _isMetric, Context context){
		isMetric = _isMetric;
		
		if(isMetric){
			unit_temperature = unit_temperatureCel;
			unit_distance = unit_distanceKm;
			unit_volume = unit_volumeL;
			unit_Pressure = unit_Pressure_Pa;
		}
		else{
			unit_temperature = unit_temperatureFar;
			unit_distance = unit_distanceMi;
			unit_volume = unit_volumeG;
			unit_Pressure = unit_Pressure_Atm;
		}

		// The uk_gallon preference overrides the volume unit in both branches. With metric chosen
		// and UK gallons on, the volume code becomes 2 while the other units stay metric.
		if( PreferenceManager.getDefaultSharedPreferences(context).getBoolean("uk_gallon", false) )
        {
			unit_volume = unit_volumeG_UK;
        }

	}
	
	@Override
	protected void attachBaseContext(Context base) {
		// Captured before anything else, so it marks process start as closely as this class can.
		startTime = System.currentTimeMillis();
		// Reads through base because this Application's own context is attached only by
		// super.attachBaseContext at the end.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(base);
		service_login = sp.getString("login", "");
		hashPass = sp.getString("pass", "");
		isConnectToService = sp.getBoolean("isConnectToService", false);
		
		is_log_err =  sp.getBoolean("debuglog", false);
	    is_log_info = sp.getBoolean("debuglog", false);
	    is_log_debug = sp.getBoolean("debuglog", false); 

		unSleep = sp.getBoolean("unSleep", true);
		
//		creating dir for application data
	    try {
			// When storage is not mounted, the exception is only printed, the directory is not
			// created and startup goes on; later path helpers throw the same exception.
			File f = new File(getRootDirFullName(base));
		    f.mkdirs();
		} catch (SdCardNotAccessibleExeption e1) {
			e1.printStackTrace();
		}
		
		super.attachBaseContext(base);
	}
	
    /**
     * Builds <external storage>/Android/data/<package>/files. It throws unless the storage state
     * is exactly MEDIA_MOUNTED, so read-only media fails too.
     */
    public static String getRootDirFullName(Context context) throws SdCardNotAccessibleExeption{
	   	String resultString;
	   	String state = Environment.getExternalStorageState();//two next strings allow to check SD card
    	if (!(Environment.MEDIA_MOUNTED.equals(state))) {            
    		throw new SdCardNotAccessibleExeption("SD-card is not in read/write state or not mounted!");
    	}	    	
		resultString = new StringBuilder().
	    	append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/Android/data/").append(context.getPackageName()).append("/files").toString(); 
					
		return resultString;
    }
    
    /**
     * Makes the same check as getRootDirFullName, but the path stops at the package folder, one
     * level above files.
     */
    public static String getRootPackageName(Context context) throws SdCardNotAccessibleExeption{
	   	String resultString;
	   	String state = Environment.getExternalStorageState();//two next strings allow to check SD card
    	if (!(Environment.MEDIA_MOUNTED.equals(state))) {            
    		throw new SdCardNotAccessibleExeption("SD-card is not in read/write state or not mounted!");
    	}	    	
		resultString = new StringBuilder().
	    	append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/Android/data/").append(context.getPackageName()).toString(); 
					
		return resultString;
    }
    
    /**
     * Logs live in a logs subfolder of the root directory.
     */
    public static String getLogDirFullName(Context context) throws SdCardNotAccessibleExeption{
    	return new StringBuilder().append(getRootDirFullName(context)).append("/").append(FOLDER_LOGS).toString();
    }
    
    public static String getCmdCombinsDirFullName(Context context) throws SdCardNotAccessibleExeption{
    	return new StringBuilder().append(getRootDirFullName(context)).append("/").append(FOLDER_CMD_COMBINS).toString();			    	
    }
    	
    /**
     * Gets date in user readable format
     * @param timeMillisStr should be getTime() of java.util.Date
     * @return date in user readable format 
     */
    public static String getFormatedDateForList(String timeMillisStr){//"d MMM yyyy HH:mm:ss"
    	// Accepts either one millisecond timestamp or a timestamp and a duration separated by a
    	// space; getFormatedTimeForList renders the duration. A null argument throws here, before
    	// the try.
    	String[] sstr=timeMillisStr.split(" ");
    	String s="bad file";
    	try{
    		// Any parse or format failure is swallowed and the placeholder text bad file is
    		// returned; tokens after the second are ignored.
    		if(sstr.length>1) 
    		s=new StringBuilder(getFormatedDateForList(new Date(Long.parseLong(sstr[0])))).append("  log time:  ").append(getFormatedTimeForList(Long.parseLong(sstr[1]))).toString();   		
    		else s=getFormatedDateForList(new Date(Long.parseLong(timeMillisStr)));
    	}
    	catch(Exception e){
    		
    	}
    	return s;
    }
    
    /**
     * 
     * @param lng
     * @return hh:mm:ss
     */
    public static String getFormatedTimeForList(Long lng){
    	// Hours are neither padded nor wrapped, while minutes and seconds are padded to two
    	// digits. For 3725000 ms, hours are 1, minutes are 62 % 60 = 2, giving 02, and seconds are
    	// 3725 % 60 = 5, giving 05, so the result is 1:02:05. A null argument throws when it is
    	// unboxed.
    	String h=Long.toString(lng/3600000);
    	String m=Long.toString((lng/60000)%60);
    	if( m.length()<2) m="0"+m;
    	String s=Long.toString((lng/1000)%60);
    	if(s.length()<2) s="0"+s;
    	
    	return h+":"+m+":"+s;
    }
    
    /**
     * Gets date in user readable format
     * @param timeMillis Should be getTime() of java.util.Date
     * @return date in user readable format 
     */
    public static String getFormatedDateForList(long timeMillis){
    	return getFormatedDateForList(new Date(timeMillis));
    }
    
    /**
     * Gets date in user readable format
     * @param date java.util.Date
     * @return date in user readable format 
     */
    public static String getFormatedDateForList(Date date){
    	// A new formatter is made on each call, so no instance is shared between threads. Because
    	// the pattern is applied as a localized pattern, its letters are read as the default
    	// locale's pattern characters.
    	SimpleDateFormat format = (SimpleDateFormat)SimpleDateFormat.getDateTimeInstance();
    	format.applyLocalizedPattern(DATE_PATTERN_FOR_LIST);
    	return format.format(date);
    }
    
    public static InputStream getCmdsDataInputStream(Context context) throws IOException{
    	// When the localize preference is true, the English asset is opened; otherwise the file
    	// named by the pids_file string resource is opened. Throws IOException if that asset does
    	// not exist.
    	String filename = !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("localize", false)?context.getString(R.string.pids_file):"pids01.en.txt";
    	return context.getAssets().open(filename);
    }
    
    public static Uri getCmdLogUri(String fileNameDescription, Context context) throws SdCardNotAccessibleExeption{
    	return Uri.fromFile(getCmdLogFile(fileNameDescription, context));
    }
    
    public static File getCmdLogFile(String fileNameDescription, Context context) throws SdCardNotAccessibleExeption{
    	// Expects folder__file: the part before the double underscore is the subfolder under logs
    	// and the part after it is the file name, so trip__a.txt maps to <root>/logs/trip/a.txt.
    	// With no separator the split has one element and filePath[1] throws
    	// ArrayIndexOutOfBoundsException; anything after a second separator is dropped.
    	String[] filePath = fileNameDescription.split(HISTORY_FILE_NAME_SEPARATOR);
		return new File( new StringBuilder().append(getLogDirFullName(context)).append("/").append(filePath[0]).append("/").append(filePath[1]).toString() );
    }
    
    public static String getCarInfoString(Context context){
    	   	
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    	// Each line pairs a localized label with the stored value, which is empty when unset; the
    	// result ends with a newline.
    	String result = new StringBuilder().
    	append(context.getString(R.string.brand)).append(": ").
    	append(preferences.getString(OBDCardoctorApplication.PREF_BRAND, "")).append("\n").
    	append(context.getString(R.string.model)).append(": ").
    	append(preferences.getString(OBDCardoctorApplication.PREF_MODEL, "")).append("\n").
    	append(context.getString(R.string.year)).append(": ").
    	append(preferences.getString(OBDCardoctorApplication.PREF_YEAR, "")).append("\n").
    	append(context.getString(R.string.displacement)).append(": ").
    	append(preferences.getString(OBDCardoctorApplication.PREF_DISPLACEMENT, "")).append("\n").
    	append(context.getString(R.string.comments)).append(": ").
    	append(preferences.getString(OBDCardoctorApplication.PREF_COMMENTS, "")).append("\n").toString();
    	
    	return result;
	}
    
    /**
     * 
     * @param context
     * @return directory where debug logs of connection would be located
     */
    public static String getDebugLogDirFullName(Context context) throws SdCardNotAccessibleExeption{
    	return new StringBuilder().append(getRootDirFullName(context)).append("/").append(FOLDER_DEBUG_LOGS).toString();
    }
    
    /**
     * For memory card backup temporal log
     * @param context
     * @return
     * @throws SdCardNotAccessibleExeption
     */
    public static File getOBDCarDoctorLogDirectory(Context context) throws SdCardNotAccessibleExeption{
    	// Only builds the File object; the directory itself is not created here.
    	return new File(new StringBuilder(getRootDirFullName(context)).append("/obd_car_doctor_log").toString());
    }
    
    /**
     * Shows AlertDialog with three buttons
     * @param title
     * @param message
     * @param iconId
     * @param context
     * @param negativeButtonListener
     * @param negativeButtonTextId
     * @param neutralButtonListener
     * @param neutralButtonTextId
     * @param positiveButtonListener
     * @param positiveButtonTextId
     */
    public static void showTripleButtonAlert(int title, int message, int iconId, Context context, 
													  DialogInterface.OnClickListener negativeButtonListener,
													  int negativeButtonTextId,
													  DialogInterface.OnClickListener neutralButtonListener,
													  int neutralButtonTextId,
													  DialogInterface.OnClickListener positiveButtonListener,
													  int positiveButtonTextId){
    	
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
	    alert.setTitle(title);
	    alert.setMessage(message);
	    alert.setIcon(iconId);

	    // A button is added only when its text id is positive and its listener is not null; the
	    // wrappers below pass null and -1 to leave buttons out. A dialog with none of its buttons
	    // added is still shown.
	    if(negativeButtonTextId > 0 && negativeButtonListener != null)
	    	alert.setNegativeButton(negativeButtonTextId, negativeButtonListener);
	    if(neutralButtonTextId > 0 && neutralButtonListener != null)
	    	alert.setNeutralButton(neutralButtonTextId, neutralButtonListener);
	    if(positiveButtonTextId > 0 && positiveButtonListener != null)
	    	alert.setPositiveButton(positiveButtonTextId, positiveButtonListener);	    

	    alert.show();	    
    }
    
    /**
     * Shows AlertDialog with two buttons
     * @param title
     * @param message
     * @param iconId
     * @param context
     * @param negativeButtonListener
     * @param negativeButtonTextId
     * @param positiveButtonListener
     * @param positiveButtonTextId
     */
    public static void showDoubleButtonAlert(int title, int message, int iconId, Context context, 
			  								 DialogInterface.OnClickListener negativeButtonListener,
			  								 int negativeButtonTextId,
			  								 DialogInterface.OnClickListener positiveButtonListener,
			  								 int positiveButtonTextId){
    	// The neutral button is left out by passing a null listener and the id -1.
    	showTripleButtonAlert(title, 
					    	  message, 
					    	  iconId, 
					    	  context, 
					    	  negativeButtonListener,
					    	  negativeButtonTextId,
					    	  null,
					    	  -1,
					    	  positiveButtonListener,
					    	  positiveButtonTextId);
    }
    
    /**
     * Shows AlertDialog with one buttons
     * @param title
     * @param message
     * @param iconId
     * @param context
     * @param positiveButtonListener
     * @param positiveButtonTextId
     */
    public static void showSingleButtonAlert(int title, int message, int iconId, Context context, 
			  								 DialogInterface.OnClickListener positiveButtonListener,
			  								 int positiveButtonTextId){
    	showTripleButtonAlert(title, 
		    	  			  message, 
		    	  			  iconId, 
		    	  			  context, 
		    	  			  null,
		    	  			  -1,
		    	  			  null,
		    	  			  -1,
		    	  			  positiveButtonListener,
		    	  			  positiveButtonTextId);
    }    
    
    public static HashMap<String, Class<?>> getPlugins(){
    	HashMap<String, Class<?>> plugins = new HashMap<String, Class<?>>();
    	
    	return plugins;
    }
    
    public static ArrayList<String> getPluginsNames(){
    	ArrayList<String> pluginsNames = new ArrayList<String>();
    	pluginsNames.add("SRS");
    	pluginsNames.add("Economizer");
    	pluginsNames.add("WidgetTest");
    	pluginsNames.add("WidgetTestOffline");
    	
    	return pluginsNames;
    }
    public static String getVersion(Context context){
		String str="";
    	try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			
			// The text starts as test<versionName>:<flag>, where the flag is 1 only when the
			// package name equals packege_full_version. If the package is not found, the text
			// stays empty.
			str=new StringBuilder(appState).append(pinfo.versionName).append(":").append(pinfo.packageName.equals(packege_full_version)?"1":"0").toString();
		} catch (PackageManager.NameNotFoundException e) {
				
		}
		PackageManager pm = context.getPackageManager();
		String installationSource = pm.getInstallerPackageName(context.getPackageName());
		// When the installer is that feedback package, 1 is appended. Any other installer appends
		// its name followed by a newline, and an unknown installer, returned as null, appends the
		// text null.
		str += ("com.google.android.feedback".equals(installationSource))?("1"):(installationSource + "\n");
		return str;
	}
    
    public static void saveUser(final String login, final String password, final Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Each put is committed on its own and synchronously; the login is stored under two keys.
		prefs.edit().putString("mymotoLogin", login).commit();
		prefs.edit().putString("defEmail", login).commit();
		prefs.edit().putString("mymotoPass", password).commit();
		
	}
    
    public static String getGenralInfo(Context context){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	StringBuffer sb = new StringBuffer();
	   	sb.append("===general info===");
	   	sb.append("\nbrand : "+prefs.getString(PREF_BRAND, ""));
	   	sb.append("\nmodel : "+prefs.getString(PREF_MODEL, ""));
	   	sb.append("\nyear : "+prefs.getString(PREF_YEAR, ""));
	   	sb.append("\ndisplacement : "+prefs.getString(PREF_DISPLACEMENT, ""));
	   	sb.append("\ncomments : "+prefs.getString(PREF_COMMENTS, ""));
	   	sb.append("\nprotocol number : "+PROTOCOL_NUMBER);
	   	sb.append("\nBT_ADDRESS : "+BT_ADDRESS);
	   	
		// Any exception while adding version or device details is caught and only its message is
		// appended, so the report always ends with the end marker.
		try{
			sb.append("\n").append(getVersion(context)).append("\nModel: ").append(Build.MODEL).append(";\n ").append(Build.VERSION. RELEASE).append("\n");
		}catch(Exception e){
			sb.append(e.getMessage());
		}
		
	   	sb.append("\n=======end======\n");
	   	return sb.toString();
    }
}
