/*
 * Shows a diagnostics menu from DiagnosticListAdapter and routes each tap by its position.
 * Position 0 opens TroubleCodesActivity with the tapped row's text as "activityName". Positions 1
 * to 3 each build a Base command from a fixed code string and pass it to CommandActivity with
 * pActivity "CurrentData". Any other position does nothing, and a left scroll opens Preferences.
 */
package com.ixlevio.mymoto.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.command.Base;
import com.ixlevio.mymoto.gui.prefs.Preferences;
import com.ixlevio.mymoto.util.DiagnosticListAdapter;

public class DiagnosticsCarActivity extends MyActivity {
	ListView lw;
	
	public boolean ScrollLeft(){
		    Intent in = new Intent(this, Preferences.class);
		    startActivity(in);
		 return true;	
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        this.setContentView(R.layout.diagnostic_list);
        
        lw=(ListView)findViewById(R.id.diagnostic_list);
        lw.setAdapter(new DiagnosticListAdapter(this));
		
        lw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	 @Override

        	 public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		
					// One Intent and one Bundle are created per tap, and only the case that
					// matches the position fills them.
					Intent in=new Intent();
					Bundle extras=new Bundle();
					switch(position)
					{
    				case 0:
    					in.setClass(DiagnosticsCarActivity.this, TroubleCodesActivity.class);
    					Bundle extras2=new Bundle();
    					// The cast assumes each row view is a TextView, and its text becomes the
    					// title passed to TroubleCodesActivity.
    					extras2.putSerializable("activityName",(((TextView)view).getText()).toString());
    					in.putExtras(extras2);
    					startActivity(in);
    					break;
    				case 1:
    					// The Base command is stored with putSerializable, which requires Base to
    					// implement Serializable. Cases 1 to 3 differ only in the code string.
    					Base cmd=new Base("050000");
    					in.setClass(DiagnosticsCarActivity.this, CommandActivity.class);
	        	        extras.putSerializable("com.ixlevio.mymoto.cmd",cmd);
	        	        extras.putSerializable("pActivity","CurrentData");
						in.putExtras(extras);
    					startActivity(in);
    					break;
    				case 2:
    					cmd=new Base("060000");
    					in.setClass(DiagnosticsCarActivity.this, CommandActivity.class);
	        	        extras.putSerializable("com.ixlevio.mymoto.cmd",cmd);
	        	        extras.putSerializable("pActivity","CurrentData");
						in.putExtras(extras);
    					startActivity(in);
    					break;
    				case 3:
    					cmd=new Base("080000");
    					in.setClass(DiagnosticsCarActivity.this, CommandActivity.class);
	        	        extras.putSerializable("com.ixlevio.mymoto.cmd",cmd);
	        	        extras.putSerializable("pActivity","CurrentData");
						in.putExtras(extras);
    					startActivity(in);
    					break;
					}
        	 }
		});	
	}


}
