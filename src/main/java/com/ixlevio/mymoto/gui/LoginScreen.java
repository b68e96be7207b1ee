/*
 * Decides at startup between jumping to OBDCardoctorActivity and showing a login form. An
 * "isLogOut" extra first removes the stored "mymotoLogin" preference, which forces the form.
 * Connect sends the email and password to SupportSendHTTPMess.mymotoauthorization and acts on the
 * reply. "success" saves the user and opens the main screen, "need_activated" opens
 * CheckNumberScreen with the credentials, and any other text is shown in an alert. The remaining
 * buttons open web pages in the browser or start account creation.
 */
package com.ixlevio.mymoto.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.share.SupportSendHTTPMess;
import com.ixlevio.mymoto.util.Logger;

public class LoginScreen extends Activity{
	Button connect;
	Button create;
	EditText login;
	EditText password;
	private final String TAG = "LoginScreen";
	  /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(getApplicationContext(),TAG , "oncreate");
        if(getIntent() != null && getIntent().getExtras() != null
        		&& getIntent().getExtras().getBoolean("isLogOut") == true){
        	Logger.debug(getApplicationContext(),TAG , "isLogOut");
        	// commit() writes synchronously, so the contains check on the next line already sees
        	// the key removed.
        	PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("mymotoLogin").commit();
        }
        // Only the presence of the key is checked, not its value.
        if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).contains("mymotoLogin")){
        	Logger.debug(getApplicationContext(),TAG , "!contains my moto");
        	Intent intent = new Intent(getApplicationContext(),OBDCardoctorActivity.class);
        	startActivity(intent);
        	// finish() removes the login screen from the back stack, so Back from the main screen
        	// does not return here.
        	finish();
        }else{
	    	Logger.debug(getApplicationContext(),TAG , "contains my moto");
	        setContentView(R.layout.login_screen);
	        connect = (Button)findViewById(R.id.connect);
	        create = (Button)findViewById(R.id.create_new_acc);
	        login = (EditText)findViewById(R.id.login);
	        Button pasres = (Button)findViewById(R.id.pass_rec);
	        pasres.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens a fixed web page through ACTION_VIEW, which lets the system choose a
					// browser.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vehiclehelp.example/help.php?section=Password_Recovery"));
					startActivity(browserIntent);
				}
			});
	        Button getPlDev = (Button)findViewById(R.id.get_pl_dev);
	        
	        getPlDev.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vehiclehelp.example/"));
					startActivity(browserIntent);
				}
			});
	        password = (EditText)findViewById(R.id.password);
	        create.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Account creation opens CheckNumberScreen with no extras, unlike the
					// "need_activated" path below, which passes the account flag and credentials.
					startActivity(new Intent(LoginScreen.this,CheckNumberScreen.class));
				}
	        });
	        connect.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String email = login.getText().toString();
					String pass = password.getText().toString();
					// Both fields must be non-empty. When both are empty, the email check comes
					// first, so only the empty-email message is shown.
					if(!email.equals("") && !pass.equals("")){
						// The call returns its answer as a String, and the click handler waits for
						// it on the UI thread before branching.
						String resp = SupportSendHTTPMess.mymotoauthorization(email, pass, getApplicationContext(), 1);
						if(resp.equals("success")){
							Logger.debug(getApplicationContext(),TAG , "email="+email);
							// The user is saved only on exact "success", before the main screen
							// opens and this one closes.
							OBDCardoctorApplication.saveUser(email,pass,LoginScreen.this);
				        	Intent intent = new Intent(getApplicationContext(),OBDCardoctorActivity.class);
				        	startActivity(intent);
				        	finish();
						}else if(resp.equals("need_activated")){
							Intent intent = new Intent(getApplicationContext(),CheckNumberScreen.class);
							// These extras tell CheckNumberScreen that the account already exists
							// and give it the entered name and password.
							intent.putExtra("isAlredyHaveAcc", true);
							intent.putExtra("name", email);
							intent.putExtra("pass", pass);
							startActivity(intent);
				        	finish();
						}else{
	                        AlertDialog alertDialog = new AlertDialog.Builder(LoginScreen.this).create(); 
	                        // Any reply other than the two known words is shown to the user word
	                        // for word.
	                        alertDialog.setMessage(resp);
	                        alertDialog.setButton("OK", 
	                                new DialogInterface.OnClickListener() {
	                                    public void onClick(DialogInterface dialog,int which) {
	                                        // The OK button does nothing beyond the dialog's own
	                                        // dismissal.
	                                        return;
	                                    }
	                        });
	                       alertDialog.show();
						}
					}else if(email.equals("")){
	                    // The message text comes from the application's resources, so it follows
	                    // the device language.
	                    Toast toast= Toast.makeText(getApplicationContext(),getApplicationContext().getResources().getString(R.string.serviceEmailEmpty),Toast.LENGTH_LONG );  
	                    toast.show(); 
					}else if(pass.equals("")){
	                    Toast toast= Toast.makeText(getApplicationContext(),getApplicationContext().getResources().getString(R.string.servicePassEmpty),Toast.LENGTH_LONG );  
	                    toast.show(); 
					}
				}
			});
        }
    }
}
