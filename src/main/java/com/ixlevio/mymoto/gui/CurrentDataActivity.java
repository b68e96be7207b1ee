/*
 * Shows the live-data list built from OBDCardoctorApplication.pids and opens CommandActivity for
 * the tapped item, but only while CmdExecuter.typeState is at least 5. Each opened command also
 * raises a per-command "popular:" counter in the default shared preferences. Both onResume and the
 * startActivity override close the screen once the state drops below 5.
 */
package com.ixlevio.mymoto.gui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.service.CmdExecuter;
import com.ixlevio.mymoto.util.CurrentDataListAdapter;
import com.ixlevio.mymoto.view.TitleBar;

public class CurrentDataActivity extends MyActivity {
    private static String tag = "CurrentDataActivity";
    private ListView lstCurrentData;
	
	private CurrentDataListAdapter cdl;

	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

        // Register the look for our titles
        setContentView(R.layout.currentdata);    
        ((TitleBar)findViewById(R.id.title_bar)).setTypeActivity(R.layout.currentdata);

        lstCurrentData = (ListView) findViewById(R.id.currentdata_list);
        lstCurrentData.setOnItemClickListener(new AdapterView.OnItemClickListener(){

	        @Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index,
					long id) {
				startItem(index);
			}
        	
        });
        cdl = new CurrentDataListAdapter(this, OBDCardoctorApplication.pids); 
        lstCurrentData.setAdapter(cdl);
    }

	@Override
    protected void onPause() {
	    super.onPause();
    }

    @Override
    protected void onResume() {
        // The rows are refreshed on every resume so they show the current pids values.
        cdl.notifyDataSetChanged();
        if(CmdExecuter.typeState < 5) {
            // we are not connected
            finish();
        }
        super.onResume();
    }

    void startItem(int ind) {
    	Bundle extras = new Bundle();
        extras.putString("pActivity", "CurrentData");
        //add number of graph
        extras.putInt("numberGraph", ((CurrentDataListAdapter)lstCurrentData.getAdapter()).getItem(ind).getUnit().length()==0?0:1);
        Intent theIntent = new Intent(this, CommandActivity.class);
        String cmdName = ((CurrentDataListAdapter)lstCurrentData.getAdapter()).getItem(ind).getCmd();
        // Items with a null command open nothing and are not counted.
        if(cmdName!=null){
        	// count how often each command is opened
        	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        	// The first open writes 1, and later opens read the stored value and add 1, so 1
        	// becomes 2. The getInt default of 1 matters only if the key disappears between
        	// contains and getInt.
        	if(pref.contains("popular:"+cmdName)){
        		pref.edit().putInt("popular:"+cmdName, pref.getInt("popular:"+cmdName, 1)+1).commit();
        	}else{
        		pref.edit().putInt("popular:"+cmdName, 1).commit();
        	}
        	extras.putString("com.ixlevio.mymoto.cmdName", cmdName);
            theIntent.putExtras(extras);
            startActivity(theIntent);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // check connection is open
        if(CmdExecuter.typeState >= 5) {
            super.startActivity(intent);
        }
        else {
            // connection is closed, kill this activity
            finish();
        }
    }


	@Override
	public boolean ScrollRight() {
		 finish();
		return true;
	}
}
