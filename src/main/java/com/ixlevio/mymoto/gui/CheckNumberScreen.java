/*
 * Lets the user enter a device id, checks it with the server through
 * SupportSendHTTPMess.chckDevice, and then takes one of two paths chosen by the "isAlredyHaveAcc"
 * extra. With that flag set, the screen runs in activate-only mode: it registers the device for
 * the account named in the extras, saves the user and opens OBDCardoctorActivity. Without it, the
 * id is handed on to RegistrationScreen. Any reply other than "success" is shown word for word in
 * an OK dialog.
 */
package com.ixlevio.mymoto.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.share.SupportSendHTTPMess;
import com.ixlevio.mymoto.util.Logger;

public class CheckNumberScreen extends Activity 
{
	String TAG="CheckNumberScreen";
	Button registr;
	EditText idAdapter;
	/**
	 * Set in onCreate only when the "isAlredyHaveAcc" extra is true; it changes what both the back
	 * key and the check button do.
	 */
	boolean onlyActivate=false;
	/**
	 * login and pass are copied from the "name" and "pass" extras in activate-only mode and stay
	 * empty strings otherwise.
	 */
	String login="";
	String pass="";
	/**
	 * handle the back button
	 */
	@Override
	public void onBackPressed() {
		// In activate-only mode the hardware back key opens LoginScreen instead of popping this
		// activity, while the on-screen back button still just calls finish.
		if(onlyActivate)
		{
	    startActivity(new Intent(getApplicationContext(), LoginScreen.class) );
		}else{
			super.onBackPressed();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_number_screen);
		
		Button back = (Button) findViewById(R.id.button_back);
        back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        registr = (Button) findViewById(R.id.button_check_device);
        
        // The null check keeps getBoolean from running when the screen is launched with no extras
        // at all.
        if(getIntent().getExtras()!=null)
        if(getIntent().getExtras().getBoolean("isAlredyHaveAcc"))
        {
        	onlyActivate=true;
        	registr.setText("register device");
        	login=getIntent().getExtras().getString("name");
        	pass=getIntent().getExtras().getString("pass");
        	
        }
        
		idAdapter=(EditText) findViewById(R.id.id_device);
	    
        registr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				String idDevice=idAdapter.getText().toString();
				Logger.debug(getApplicationContext(), TAG, "idDevice=" + idDevice);
				  
				// The server reply is compared with the literal "success"; any other text is
				// treated as an error message and displayed.
				String response=SupportSendHTTPMess.chckDevice(idDevice, getApplicationContext());
				if(response.equals("success"))
				{
				if(onlyActivate)
				{//rigistration device
					
					// Registration reads the "name" extra again, which is the same value held in
					// login.
					String registerResponse=SupportSendHTTPMess.registerdevice(idDevice, getIntent().getExtras().getString("name"), getApplicationContext());
					if(registerResponse.equals("success"))
					{	
						// The user is saved only after both the check and the registration
						// succeed. The main activity then gets the email and the device code, with
						// the other registration fields sent as empty strings.
						OBDCardoctorApplication.saveUser(login, pass, CheckNumberScreen.this);
						Intent intent = new Intent(CheckNumberScreen.this, OBDCardoctorActivity.class);
						intent.putExtra("regEmail", login);
						intent.putExtra("regFN", "");
						intent.putExtra("regLN", "");
						intent.putExtra("regPhone", "");
						intent.putExtra("regCode", ""+idDevice);
					      startActivity(intent);
					      // finish removes this screen, so pressing back in the main activity does
					      // not return here.
					      finish();
					}else{
						AlertDialog alertDialog = new AlertDialog.Builder(CheckNumberScreen.this).create();
						alertDialog.setMessage(registerResponse);
		
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						});
						alertDialog.show();
						}
				}else{
					// New-account path: the id travels under the "extra" key, and this screen
					// stays on the back stack.
					Intent intent = new Intent(CheckNumberScreen.this, RegistrationScreen.class);
				    intent.putExtra("extra", idDevice);
				    Logger.debug(getApplicationContext(), TAG, "idDevice=" + idDevice);
				    startActivity(intent);
				}
				}else{
					AlertDialog alertDialog = new AlertDialog.Builder(CheckNumberScreen.this).create();
					alertDialog.setMessage(response);
	
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
					alertDialog.show();
					}
			}
			
		});
		
		
	}

}
