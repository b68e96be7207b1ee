package com.ixlevio.mymoto;

import android.app.Activity;

import com.ixlevio.mymoto.gui.LogoScreen;
import com.ixlevio.mymoto.host.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher on Robolectric and prints what each screen it reaches shows.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Activity logo = Screens.launch(LogoScreen.class, null);
		System.out.println(Screens.describe(logo));

		Screens.click(logo, R.id.logo_lounch_live_mode);
		Activity login = Screens.follow(logo);
		System.out.println(Screens.describe(login));

		// a returning user: the login is stored
		OBDCardoctorApplication.saveUser("driver@example.com", "secret1", login);
		Activity again = Screens.launch(LogoScreen.class, null);
		Activity main = Screens.follow(again);
		System.out.println(Screens.describe(main));
	}
}
