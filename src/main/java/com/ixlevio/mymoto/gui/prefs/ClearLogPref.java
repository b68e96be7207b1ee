/*
 * Lists the log folders through ClearLogAdapter and, after the user confirms in a dialog, deletes
 * the files inside the tapped folder. The dialog joins the folder name to the root directory,
 * deletes each entry found there, and asks the adapter to reload so the list shows the result.
 */
package com.ixlevio.mymoto.gui.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.exeption.SdCardNotAccessibleExeption;
import com.ixlevio.mymoto.util.ClearLogAdapter;

import java.io.File;

/**
 * This class is responsible for clearing the saved logs of a selected log folder.
 *
 */
public class ClearLogPref extends Activity{


	ListView lv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clear_log_list);

		 lv = (ListView)findViewById(R.id.clear_log_list);
		 lv.setAdapter(new ClearLogAdapter(this));
		 
		 lv.setOnItemClickListener(new OnItemClickListener() {
			    public void onItemClick(AdapterView<?> parent, View view, int position, 
			      long id) {
			    	 // The text before the first line break is taken as the folder name, and a row
			    	 // with no line break uses its whole text; each row must be a TextView for
			    	 // this cast.
			    	 getClearLogDialog(((TextView)view).getText().toString().split("\n")[0]).show();	 
			    }//OnItemClick
			});
		
	}//onCreate
	private Builder getClearLogDialog(final String dirName) {
		Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.dlg_clear_debug_log_title);
		alert.setMessage(R.string.dlg_clear_debug_log_body);
		alert.setIcon(android.R.drawable.ic_dialog_alert); 
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {  

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// clear the selected log directory:
				File debugLogDirectory;
				try {
					debugLogDirectory = new File(OBDCardoctorApplication.getRootDirFullName(getApplicationContext()) + "/" + dirName);
					// Only the folder's direct entries are deleted, and a non-empty subfolder
					// stays because File.delete removes only empty directories; listFiles returns
					// null for a missing path or a non-directory, and then nothing is removed.
					if(debugLogDirectory.listFiles() != null)
					{
						for(File f: debugLogDirectory.listFiles())
						{
							f.delete();
						}//for
					}//if
				} catch (SdCardNotAccessibleExeption e) {
					// When the storage root cannot be reached nothing is deleted, but the list is
					// still reloaded below.
					e.printStackTrace();
				}
				
				((ClearLogAdapter)lv.getAdapter()).loadData(ClearLogPref.this);
			
			}//onClick
		});  

		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {  

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{   
				// nothing
			}//onClick
		});
		return alert;
	}//getClearLogDialog	
}//ClearLogPref
