/*
 * Logs in to or registers with an online service. Both paths use the email and an md5 hash of the
 * password through SupportSendHTTPMess. The dialog opens in login mode. The first tap on the
 * registration text switches it to registration mode, and later taps submit the registration.
 * Either success calls updateLogPass, which saves the credentials to shared preferences and to
 * static fields of OBDCardoctorApplication, then closes the dialog.
 */
package com.ixlevio.mymoto.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.share.SupportSendHTTPMess;

public class servicedialog extends Dialog {

	EditText service_nick, service_email, service_pass, service_pass2;
	Button service_test;
	TextView service_registr;
	String email;
	String pass;
	String pass2;
	String nick;
	Preference pref;
	Context context;

	/**
	 * Uses the email and pass fields, so it must run only after a click handler has filled them
	 * in. commit writes the preferences synchronously. The static fields mirror those values so
	 * other code sees the login without reading preferences.
	 */
	private void updateLogPass() {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());

		SharedPreferences.Editor editor = settings.edit();
		editor.putString("login", email);
		editor.putString("pass", SupportSendHTTPMess.md5(pass));
		editor.putBoolean("isConnectToService", true);
		editor.commit();

		OBDCardoctorApplication.service_login = email;
		OBDCardoctorApplication.hashPass = SupportSendHTTPMess.md5(pass);
		OBDCardoctorApplication.isConnectToService = true;

		if (pref != null)
			pref.setSummary("<"
					+ PreferenceManager.getDefaultSharedPreferences(
							getContext()).getString("login", "") + ">");

	}

	public servicedialog(Context context, Preference pref) {
		super(context);
		// With a null pref, updateLogPass skips the summary update.
		if (pref != null)
			this.pref = pref;
		this.context = context;
		setContentView(R.layout.servicedialog);
		setTitle(R.string.serviceOnlineService);
		setCanceledOnTouchOutside(true);

		// Login mode hides the nickname and confirm-password fields; the registration branch
		// reveals them.
		service_pass2 = (EditText) findViewById(R.id.service_pass2);
		service_pass2.setVisibility(View.GONE);
		service_nick = (EditText) findViewById(R.id.service_nick);
		service_nick.setVisibility(View.GONE);

		service_email = (EditText) findViewById(R.id.service_email);
		service_pass = (EditText) findViewById(R.id.service_pass);

		service_test = (Button) findViewById(R.id.service_test);
		service_registr = (TextView) findViewById(R.id.service_registr);

		service_test.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				email = service_email.getText().toString();
				pass = service_pass.getText().toString();

				Log.e("1221", email);
				// Both fields are required. When email is empty, only the empty-email message
				// shows even if the password is also empty.
				if (!email.equals("") && !pass.equals("")) {

					// Sends the email and the hashed password with a final argument of 0. On
					// failure, the dialog stays open so the user can retry.
					if (SupportSendHTTPMess.authorization(email,
							SupportSendHTTPMess.md5(pass), getContext(), 0)) {

						updateLogPass();
						// A duration of 1 equals Toast.LENGTH_LONG.
						Toast.makeText(
								getContext(),
								getContext().getResources().getString(
										R.string.serviceAuthorizationOk), 1)
								.show();
						dismiss();
					} else {
						Toast.makeText(
								getContext(),
								getContext().getResources().getString(
										R.string.serviceAuthorizationFailed),
								1).show();
					}
				} else {
					if (email.equals("")) {
						Toast.makeText(
								getContext(),
								getContext().getResources().getString(
										R.string.serviceEmailEmpty), 1).show();
					} else if (pass.equals("")) {
						Toast.makeText(
								getContext(),
								getContext().getResources().getString(
										R.string.servicePassEmpty), 1).show();
					}
				}
			}
		});

		service_registr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isShown is true only while the test button is visible. So the first tap switches
				// to registration mode, and every later tap takes the submit branch.
				if (service_test.isShown()) {
					service_test.setVisibility(View.GONE);
					service_pass2.setVisibility(View.VISIBLE);
					service_nick.setVisibility(View.VISIBLE);
					service_registr.setBackgroundResource(R.drawable.bgr_button);
					service_registr.setTextColor(getContext().getResources()
							.getColor(R.color.green_cd));
					findViewById(R.id.Nick_text).setVisibility(View.VISIBLE);
					findViewById(R.id.seporator2).setVisibility(View.VISIBLE);
				} else {

					email = service_email.getText().toString();
					pass = service_pass.getText().toString();
					pass2 = service_pass2.getText().toString();
					nick = service_nick.getText().toString();
					if (!email.equals("") && !pass.equals("")
							&& pass.length() >= 8 && !nick.equals("")
							&& pass.equals(pass2)
							&& email.indexOf("@") > 0
							&& email.indexOf(".", email.indexOf("@")) - 1 > email
									.indexOf("@")
							&& email.indexOf("@") == email.lastIndexOf("@")) {

						if (SupportSendHTTPMess.registration(email,
								SupportSendHTTPMess.md5(pass), nick,
								getContext())) {

							// The test button is made visible again before the dialog closes.
							service_test.setVisibility(View.VISIBLE);
							updateLogPass();
							Toast.makeText(
									getContext(),
									getContext().getResources().getString(
											R.string.serviceAuthorizationOk),
									1).show();
							dismiss();
						} else {
							Toast.makeText(
									getContext(),
									getContext()
											.getResources()
											.getString(
													R.string.serviceRegistrationFailed),
									1).show();
						}

					} else {
						// Only the first failing check in this order is reported. The final branch
						// covers whatever remains, chiefly the email format.
						if (email.equals("")) {
							Toast.makeText(
									getContext(),
									getContext().getResources().getString(
											R.string.serviceEmailEmpty), 1)
									.show();
						} else if (nick.equals("")) {
							Toast.makeText(
									getContext(),
									getContext().getResources().getString(
											R.string.serviceNickEmpty), 1)
									.show();
						} else if (!pass.equals("") && pass.length() < 8) {
							Toast.makeText(
									getContext(),
									getContext().getResources().getString(
											R.string.servicePassTooShort), 1)
									.show();
						} else if (!pass.equals(pass2)) {
							Toast.makeText(
									getContext(),
									getContext()
											.getResources()
											.getString(
													R.string.serviceDifferentPasswords),
									1).show();
						} else {
							Toast.makeText(
									getContext(),
									getContext().getResources().getString(
											R.string.serviceEmailIsWrong), 1)
									.show();
						}

					}

				}
			}
		});

	}

}
