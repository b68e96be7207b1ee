package com.ixlevio.mymoto.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.dialog.servicedialog;
import com.ixlevio.mymoto.host.Plug;
import com.ixlevio.mymoto.host.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Created fresh for every test with only ELM-0001 and ELM-0002 known, so any other device
	 * number is refused as unknown.
	 */
	private AccountServer server;
	/**
	 * Default shared preferences of the test application, read to see what the screens persisted.
	 */
	private SharedPreferences prefs;

	@Before
	public void up() throws Exception {
		server = Plug.accounts("ELM-0001", "ELM-0002");
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@After
	public void down() {
		// Stopping the server after each test keeps accounts added in one test out of the next.
		server.stop();
	}

	/**
	 * Launches a new login screen, fills both fields and presses connect; callers inspect the
	 * returned activity for the screen it starts or the message it shows.
	 */
	private Activity logIn(String email, String pass) {
		Activity login = Screens.launch(LoginScreen.class, null);
		Screens.type(login, R.id.login, email);
		Screens.type(login, R.id.password, pass);
		Screens.click(login, R.id.connect);
		return login;
	}

	@Test
	public void logInByTheServersAnswer() {
		server.addAccount("old@example.com", "pw-old");
		server.addAccount("new@example.com", "pw-new");
		// An empty e-mail is refused with a toast even though the password matches a real account.
		logIn("", "pw-old");
		assertEquals("Enter the e-mail", ShadowToast.getTextOfLatestToast());

		// A known e-mail with a wrong password shows an error dialog and must leave no remembered
		// login.
		Activity login = logIn("new@example.com", "wrong");
		assertEquals("Invalid login or password",
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		assertFalse(prefs.contains("mymotoLogin"));

		// An account that has no device yet is sent to the device check screen, flagged as already
		// having an account.
		login = logIn("new@example.com", "pw-new");
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(CheckNumberScreen.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isAlredyHaveAcc", false));

		// Once the server reports a device for the account, the same login goes straight to the
		// main screen and stores the e-mail.
		server.account("old@example.com").device = "ELM-0002";
		assertTrue(Screens.follow(logIn("old@example.com", "pw-old")) instanceof OBDCardoctorActivity);
		assertEquals("old@example.com", prefs.getString("mymotoLogin", ""));
	}

	@Test
	public void createAnAccountThroughRegistration() {
		// Registration starts from checking a device number the server knows.
		Activity check = Screens.launch(CheckNumberScreen.class, null);
		Screens.type(check, R.id.id_device, "ELM-0001");
		Screens.click(check, R.id.button_check_device);
		Activity registration = Screens.follow(check);
		assertTrue(registration instanceof RegistrationScreen);
		// This first attempt has an e-mail without a domain and passwords that differ; both are
		// flagged beside their fields and nothing is created on the server.
		Screens.type(registration, R.id.registration_email, "driver@example");
		Screens.type(registration, R.id.registration_phone, "+1 555 0100");
		Screens.type(registration, R.id.registration_first_name, "Dana");
		Screens.type(registration, R.id.registration_last_name, "Driver");
		Screens.type(registration, R.id.registration_password, "secret1");
		Screens.type(registration, R.id.registration_re_password, "secret2");
		Screens.click(registration, R.id.registration_button_new_user);
		assertNull(server.account("driver@example"));
		assertEquals("Wrong e-mail", ((TextView) registration.findViewById(R.id.registration_email_check)).getText().toString());
		assertEquals("Passwords differ", ((TextView) registration.findViewById(R.id.registration_re_password_check)).getText().toString());

		// A valid form whose e-mail already exists on the server is refused with a dialog, and the
		// existing account gets no device.
		server.addAccount("taken@example.com", "pw-taken");
		Screens.type(registration, R.id.registration_email, "taken@example.com");
		Screens.type(registration, R.id.registration_re_password, "secret1");
		Screens.click(registration, R.id.registration_button_new_user);
		assertEquals("Account already in use", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		assertNull(server.account("taken@example.com").device);

		// With a new e-mail the account is created bound to the checked device, and the next
		// screen receives the e-mail as regEmail.
		Screens.type(registration, R.id.registration_email, "driver@example.com");
		Screens.click(registration, R.id.registration_button_new_user);
		assertEquals("ELM-0001", server.account("driver@example.com").device);
		Activity main = Screens.follow(registration);
		assertEquals("driver@example.com", main.getIntent().getStringExtra("regEmail"));
		assertEquals("status OK", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void activateADeviceForAnExistingAccount() {
		server.addAccount("new@example.com", "pw-new");
		// Arrives the way the login flow sends it, with the flag and the credentials as extras, so
		// the check screen binds the device to this account.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckNumberScreen.class)
				.putExtra("isAlredyHaveAcc", true).putExtra("name", "new@example.com").putExtra("pass", "pw-new");
		Activity check = Screens.launch(CheckNumberScreen.class, intent);
		// A device number the server does not know is refused with a dialog.
		Screens.type(check, R.id.id_device, "ELM-0003");
		Screens.click(check, R.id.button_check_device);
		assertEquals("Unknown device number", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

		// A known number is bound to the account, and the user lands on the main screen with the
		// login remembered.
		Screens.type(check, R.id.id_device, "ELM-0002");
		Screens.click(check, R.id.button_check_device);
		assertEquals("ELM-0002", server.account("new@example.com").device);
		assertTrue(Screens.follow(check) instanceof OBDCardoctorActivity);
		assertEquals("new@example.com", prefs.getString("mymotoLogin", ""));
	}

	@Test
	public void logOutForgetsTheLogin() {
		// Stores a login first so the logout has something to remove.
		prefs.edit().putString("mymotoLogin", "driver@example.com").commit();
		PreferenceActivity settings = Screens.launch(com.ixlevio.mymoto.gui.prefs.Preferences.class, null);
		Screens.clickPreference(settings, "logOut");
		Activity logo = Screens.follow(settings);
		assertTrue(logo instanceof LogoScreen);
		assertFalse(prefs.contains("mymotoLogin"));
		assertTrue(logo.findViewById(R.id.logo_lounch_live_mode).isShown());
	}

	@Test
	public void helpLinksOpenTheBrowser() {
		Activity login = Screens.launch(LoginScreen.class, null);
		Screens.click(login, R.id.pass_rec);
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Only the page name in the address is checked, not the whole link.
		assertTrue(browser.getDataString().contains("Password_Recovery"));
	}

	@Test
	public void serviceLoginIsStoredForTheNextStart() {
		Activity main = Screens.launch(LogoScreen.class, null);
		servicedialog dialog = new servicedialog(main, null);
		dialog.show();
		// The first click on the register button switches the dialog to its registration fields;
		// the click after filling them submits.
		dialog.findViewById(R.id.service_registr).performClick();
		((EditText) dialog.findViewById(R.id.service_email)).setText("up@example.com");
		((EditText) dialog.findViewById(R.id.service_nick)).setText("up");
		((EditText) dialog.findViewById(R.id.service_pass)).setText("short");
		((EditText) dialog.findViewById(R.id.service_pass2)).setText("short");
		dialog.findViewById(R.id.service_registr).performClick();
		// A five-character password is refused with a toast, and no service login is saved.
		assertEquals("The password is too short", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.contains("login"));

		((EditText) dialog.findViewById(R.id.service_pass)).setText("long enough");
		((EditText) dialog.findViewById(R.id.service_pass2)).setText("long enough");
		dialog.findViewById(R.id.service_registr).performClick();
		// An accepted registration stores the e-mail under "login" and marks the service as
		// connected.
		assertEquals("up@example.com", prefs.getString("login", ""));
		assertTrue(prefs.getBoolean("isConnectToService", false));
	}
}
