/*
 * Checks the start screen's routing. Without a stored login, its launch button leads to
 * LoginScreen; with a mymotoLogin preference set, it forwards by itself to OBDCardoctorActivity,
 * whose main list and connect button are then checked.
 */
package com.ixlevio.mymoto.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;

import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.host.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogoScreenTest {

	@Test
	public void withoutLoginTheButtonOpensLoginScreen() {
		Activity logo = Screens.launch(LogoScreen.class, null);
		Screens.click(logo, R.id.logo_lounch_live_mode);
		assertTrue(Screens.follow(logo) instanceof LoginScreen);
	}

	@Test
	public void storedLoginOpensTheMainList() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("mymotoLogin", "driver@example.com").commit();
		// With a login stored, the logo screen moves on without a click, so Screens.follow on the
		// launched screen is enough.
		Activity main = Screens.follow(Screens.launch(LogoScreen.class, null));
		assertTrue(main instanceof OBDCardoctorActivity);
		ListView list = (ListView) main.findViewById(R.id.main_list);
		String[] rows = {"Current data", "Trouble codes", "Command combinations", "Records", "Settings"};
		// The count is checked first so that an extra row also fails; the items are then compared
		// in order.
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], list.getAdapter().getItem(i));
		}
		// No car is connected in this test, so the button offers to connect.
		assertTrue(((Button) main.findViewById(R.id.btn_connect)).getText().toString().startsWith("Connect"));
	}
}
