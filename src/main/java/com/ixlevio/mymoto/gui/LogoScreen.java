/*
 * A start screen that clears the stored login when it receives an "isLogOut" extra. If
 * "mymotoLogin" is still saved, it goes straight to OBDCardoctorActivity and closes. Otherwise it
 * shows the logo layout, whose one button opens LoginScreen.
 */
package com.ixlevio.mymoto.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.util.Logger;

public class LogoScreen extends Activity{
	Button connect;
	Button create;
	EditText login;
	EditText password;
	private final String TAG = "LogoScreen";

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
	        	
    	// Only passes the change to the superclass. The activity keeps running with its current
    	// views.
    	super.onConfigurationChanged(newConfig);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(getApplicationContext(),TAG , "oncreate");
        if(getIntent() != null && getIntent().getExtras() != null
        		&& getIntent().getExtras().getBoolean("isLogOut") == true){
        	Logger.debug(getApplicationContext(),TAG , "isLogOut");
        	// commit() writes synchronously, so the contains check below sees the removal.
        	PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("mymotoLogin").commit();
        }
        if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).contains("mymotoLogin")){
        	Logger.debug(getApplicationContext(),TAG , "!contains my moto");
        	Intent intent = new Intent(getApplicationContext(),OBDCardoctorActivity.class);
        	startActivity(intent);
        	// Finishing keeps this screen off the back stack once the user is already logged in.
        	finish();
        }else{
	    	Logger.debug(getApplicationContext(),TAG , "contains my moto");
	        setContentView(R.layout.logo_screen);
	        Button liveM = (Button)findViewById(R.id.logo_lounch_live_mode);
	        liveM.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(LogoScreen.this,LoginScreen.class));
					// Closing here means Back from LoginScreen does not return to the logo screen.
					finish();
				}
			});
        }
    }
}
