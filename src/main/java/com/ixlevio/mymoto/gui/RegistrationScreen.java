/*
 * Reads six fields and validates all of them, and only when every check passes sends the
 * registration through SupportSendHTTPMess. On the reply "success" it saves the user through
 * OBDCardoctorApplication and opens OBDCardoctorActivity with the entered data as extras. Any
 * other reply text is shown in a dialog, and the form stays open.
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
import android.widget.TextView;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.share.SupportSendHTTPMess;
import com.ixlevio.mymoto.util.Logger;

/**
 * Creates an account for the device code that CheckNumberScreen checked (extra "extra"). Each
 * field is checked before the account server is called; the text beside a field tells what is
 * wrong with it.
 */
public class RegistrationScreen extends Activity
{
	String TAG="RegistrationScreen";
	/**
	 * Stays empty unless the starting intent carries the string extra "extra". It is sent as the
	 * device id and passed on as "regCode".
	 */
	String idDevice="";
	EditText email, phone, firstName, lastName, password, rePassword;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_screen);
		if(getIntent().getExtras()!=null && getIntent().getExtras().getString("extra")!=null)
			idDevice=getIntent().getExtras().getString("extra");

		email=(EditText) findViewById(R.id.registration_email);
		phone=(EditText) findViewById(R.id.registration_phone);
		firstName=(EditText) findViewById(R.id.registration_first_name);
		lastName=(EditText) findViewById(R.id.registration_last_name);
		password=(EditText) findViewById(R.id.registration_password);
		rePassword=(EditText) findViewById(R.id.registration_re_password);

		Button back = (Button) findViewById(R.id.registration_back_to_check);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button create = (Button) findViewById(R.id.registration_button_new_user);
		create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Email, phone and names are trimmed before checking and sending, so surrounding
				// spaces never count. The passwords are checked, compared and sent exactly as
				// typed.
				String mail=email.getText().toString().trim();
				String tel=phone.getText().toString().trim();
				String first=firstName.getText().toString().trim();
				String last=lastName.getText().toString().trim();
				String pass=password.getText().toString();
				boolean ok=check(R.id.registration_email_check, mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "Wrong e-mail");
				// The phone may start with an optional + followed by at least five digits, spaces,
				// parentheses or hyphens, so "+1 555 0100" passes and "1234" fails. The checks are
				// joined with &= rather than && so that every check runs and each field's message
				// is set or cleared, not only the first failing one's.
				ok&=check(R.id.registration_phone_check, tel.matches("\\+?[0-9 ()-]{5,}"), "Wrong phone number");
				ok&=check(R.id.registration_first_name_check, first.length()>0, "Enter the first name");
				ok&=check(R.id.registration_last_name_check, last.length()>0, "Enter the last name");
				ok&=check(R.id.registration_password_check, pass.length()>=6, "At least 6 characters");
				// Both password texts are untrimmed, so a trailing space in only one of them makes
				// them differ.
				ok&=check(R.id.registration_re_password_check, pass.equals(rePassword.getText().toString()), "Passwords differ");
				if(!ok)
					return;

				// Returns the server's reply text. Only the exact string "success" counts as a
				// created account.
				String response=SupportSendHTTPMess.registrationMyMotoUser(mail, pass, first, last, tel, idDevice, getApplicationContext());
				Logger.debug(getApplicationContext(), TAG, "registration=" + response);
				if(response.equals("success"))
				{
					// The credentials are saved before the main screen starts, and finish() keeps
					// Back from returning to this form.
					OBDCardoctorApplication.saveUser(mail, pass, RegistrationScreen.this);
					Intent intent = new Intent(RegistrationScreen.this, OBDCardoctorActivity.class);
					intent.putExtra("regEmail", mail);
					intent.putExtra("regFN", first);
					intent.putExtra("regLN", last);
					intent.putExtra("regPhone", tel);
					intent.putExtra("regCode", idDevice);
					startActivity(intent);
					finish();
				}else{
					AlertDialog alertDialog = new AlertDialog.Builder(RegistrationScreen.this).create();
					alertDialog.setMessage(response);
					// The button only closes the dialog, leaving the entered fields in place for
					// another try.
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

	/**
	 * Shows the message beside the field when the check fails, clears it when it passes.
	 */
	private boolean check(int checkViewId, boolean valid, String message) {
		((TextView) findViewById(checkViewId)).setText(valid ? "" : message);
		return valid;
	}
}
