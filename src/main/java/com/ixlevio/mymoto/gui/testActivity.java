/*
 * Shows the package of each launcher activity in a grid, drawn with the app's icon as background
 * and a short label, and starts the app when a cell is tapped. The adapter stores only package
 * names; getView looks each name up through the PackageManager as cells are drawn, and the click
 * handler asks the PackageManager for that package's launch intent.
 */
package com.ixlevio.mymoto.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ixlevio.mymoto.R;

import java.util.List;

/**
 * This Activity will contain the buttons that represent each available application in the phone. this class will
 * add each application to a GridView with icon, and a label under the icon.
 *
 */
public class testActivity extends Activity{

	LayoutInflater inflater =null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.switcher_other_app);

		// The field must be set before the grid draws cells, because getView inflates new cells
		// through it.
		inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		GridView lstMain = (GridView) findViewById(R.id.switcher_list);
		ArrayAdapter<String> adp = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_list_item)
		                            {
				                          
				                    @Override
				                    public View getView(int position, View convertView,
				                    					ViewGroup parent) {
				                              
				                          View vi = convertView;
				                          // A recycled cell is reused as is; its label and
				                          // background are overwritten below so no earlier app
				                          // shows through.
				                          if (vi == null) 
				                              vi = inflater.inflate(R.layout.my_list_item, parent, false);
				                        	 
				                          final PackageManager pm = getPackageManager();
				                          String pkg = this.getItem(position);
				                          try 
				                          {
				                              ApplicationInfo ai;
				                              // The flag 0 asks for no extra metadata; a package
				                              // removed since the query throws
				                              // NameNotFoundException, handled below.
				                              ai = pm.getApplicationInfo( pkg, 0);
				                      
				                              TextView tv = (TextView) vi.findViewById(R.id.my_list_item_name);
				                              // The label is the last dot-separated part of the
				                              // process name, so com.example.mail becomes mail,
				                              // and a name with no dots is shown whole.
				                              String[] spl = ai.processName.split("\\.");
				                              if (spl.length > 0)
				                                      tv.setText(spl[spl.length-1]);

				                              vi.setBackgroundDrawable(ai.loadIcon(pm));
				                               
				                          } 
				                          catch(PackageManager.NameNotFoundException e) 
				                          {
				                                      // a package no longer installed shows no
				                                      // label or icon of the cell's earlier app
				                                      ((TextView) vi.findViewById(R.id.my_list_item_name)).setText("");
				                                      vi.setBackgroundDrawable(null);
				                          }
				                          return vi;
				                    }
		                        };
		                            
		 final Intent main = new Intent(Intent.ACTION_MAIN, null);
		 main.addCategory(Intent.CATEGORY_LAUNCHER);
		 // Each launcher activity yields one entry, so a package with two launcher activities is
		 // listed twice.
		 List<ResolveInfo> pkgAppsList = this.getApplication().getPackageManager().queryIntentActivities( main, 0);
		 for( ResolveInfo ri : pkgAppsList )
		 {
			 adp.add(ri.activityInfo.packageName);
		 }
		 LayoutInflater inflater = (LayoutInflater)getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 lstMain.setAdapter(adp);
		 
		 lstMain.setOnItemClickListener(new OnItemClickListener() 
		    {
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view, int position,
		                                                        long id) 
		        {
				 	Log.e("", " " + parent.getAdapter().getItem(position));
		            // The package's default launch intent is used, so for a package listed twice
		            // both cells open the same activity.
		            Intent launchIntent = getPackageManager()
		                    .getLaunchIntentForPackage(parent.getAdapter().getItem(position).toString());
		            startActivity(launchIntent);
		    }
		});
	}
}
