package com.ixlevio.mymoto;

import android.app.Activity;
import android.preference.PreferenceActivity;
import android.widget.EditText;

import com.ixlevio.mymoto.gui.LogoScreen;
import com.ixlevio.mymoto.host.Plug;
import com.ixlevio.mymoto.host.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AccountServer;

/**
 * Starts the app from its launcher on Robolectric, with the stand-ins of stubs/ up, and prints
 * what each screen it reaches shows. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		AccountServer accounts = Plug.accounts("ELM-0001");
		try {
			Activity logo = Screens.launch(LogoScreen.class, null);
			show(logo);
			Screens.click(logo, R.id.logo_lounch_live_mode);
			Activity login = show(Screens.follow(logo));

			// a new user creates an account for the adapter code ELM-0001
			Screens.click(login, R.id.create_new_acc);
			Activity check = show(Screens.follow(login));
			type(check, R.id.id_device, "ELM-0001");
			Screens.click(check, R.id.button_check_device);
			Activity registration = show(Screens.follow(check));
			type(registration, R.id.registration_email, "driver@example.com");
			type(registration, R.id.registration_phone, "+1 555 0100");
			type(registration, R.id.registration_first_name, "Dana");
			type(registration, R.id.registration_last_name, "Driver");
			type(registration, R.id.registration_password, "secret1");
			type(registration, R.id.registration_re_password, "secret1");
			Screens.click(registration, R.id.registration_button_new_user);
			Activity main = show(Screens.follow(registration));

			// log out from the settings, then log in again
			Screens.tapRow(main, R.id.main_list, "Settings");
			Activity settings = show(Screens.follow(main));
			Screens.clickPreference((PreferenceActivity) settings, "logOut");
			Activity loggedOut = show(Screens.follow(settings));
			Screens.click(loggedOut, R.id.logo_lounch_live_mode);
			login = show(Screens.follow(loggedOut));
			type(login, R.id.login, "driver@example.com");
			type(login, R.id.password, "secret1");
			Screens.click(login, R.id.connect);
			show(Screens.follow(login));
		} finally {
			accounts.stop();
		}
	}

	private static Activity show(Activity activity) {
		System.out.println(Screens.describe(activity));
		return activity;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
