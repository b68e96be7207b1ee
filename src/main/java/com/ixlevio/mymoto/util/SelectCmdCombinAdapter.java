/*
 * Shows the saved command combination names as rows and highlights, with a distinct icon, the
 * combination currently being read. The static helpers list the names from the combinations
 * directory and store the selected name in preferences.
 */
package com.ixlevio.mymoto.util;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.exeption.SdCardNotAccessibleExeption;
import com.ixlevio.mymoto.gui.MyActivity;

import java.io.File;
import java.util.ArrayList;

/** Adapter listing the saved command combinations */

public class SelectCmdCombinAdapter extends ArrayAdapter<String> {
	
	private SharedPreferences prefs;
	private MyActivity activity=null;
	private static String LOG_TAG=SelectCmdCombinAdapter.class.getSimpleName();
	
	public SelectCmdCombinAdapter(MyActivity activity, ArrayList<String> initItems) {
		super(activity, R.layout.configured_obd_cmds_item,initItems);
		this.activity=activity;
	}
	
	public static ArrayList<String> loadCombinNames(MyActivity activity){
		final ArrayList<String> result=new ArrayList<String>();
		try{
			File file=new File(OBDCardoctorApplication.getCmdCombinsDirFullName(activity));
			// mkdir creates only the last folder. listFiles returns null when the path is not a
			// readable directory, and the empty list is then returned.
			file.mkdir(); //Make sure it exists
			File[] combinDirs=file.listFiles();
			if(combinDirs!=null){
				for(File f:combinDirs)
					if(!f.getName().equals(OBDCardoctorApplication.HIDDEN_GUI_1CMD_COMBIN_FILE_NAME))
						result.add(f.getName());
				return result;
			}
		}catch(SdCardNotAccessibleExeption e){
			// When the log file cannot be reached, the failure is logged, a toast is shown and an
			// empty list is returned.
			Logger.error(activity, LOG_TAG, "Failed to load combin names",e);
			activity.showToast(R.string.err_bad_sd_state);
		}
    	return result;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view==null)
			view=activity.getLayoutInflater().inflate(R.layout.configured_obd_cmds_item, parent, false);

		// Each row view is tagged with its position as an Integer.
		view.setTag(Integer.valueOf(position));
    	TextView text=(TextView) view.findViewById(R.id.item_title);
    	text.setText(getItem(position));
    	ImageView pIndicator=(ImageView)view.findViewById(R.id.item_pindicator);
    	// The row matches when readingInfo equals the name plus "combinCommand". The else branch
    	// resets the icon on recycled views.
    	if(OBDCardoctorApplication.readingInfo.equals(getItem(position)+ "combinCommand")){
    		pIndicator.setImageResource(R.drawable.performance);
    	}else{
    		pIndicator.setImageResource(R.drawable.performance_);
    	}    	
		return view;
	}
	
	public static void setSelectedCombin(SharedPreferences prefs, String combinName){
		// commit writes synchronously; its boolean result is ignored.
		prefs.edit().putString("selectedcmdcombination", combinName).commit();
	}

}
