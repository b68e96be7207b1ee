package com.ixlevio.mymoto.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.command.Base;
import com.ixlevio.mymoto.host.Plug;
import com.ixlevio.mymoto.host.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Car;

@RunWith(RobolectricTestRunner.class)
public class CarInfoTest {

	@Test
	public void generalInformationShownAndSaved() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("brand", "Volvo").commit();
		Activity main = Plug.connected(new Car(), "6");
		final Activity info = Screens.launch(GeneralInfoActivity.class, null);
		Screens.waitFor("the information", 20000, new Callable<Boolean>() {
			public Boolean call() {
				return info.findViewById(R.id.btn_send).isEnabled();
			}
		});
		assertEquals("ELM327 v1.5", Screens.text(info, R.id.adapter));
		assertEquals("1M8GDM9AXKP042788", Screens.text(info, R.id.vin));
		assertTrue(Screens.text(info, R.id.protocol).contains("ISO 15765-4 (CAN 11/500)"));
		assertEquals("Volvo", Screens.text(info, R.id.brand));

		shadowOf(info).clickMenuItem(R.id.menu_save_general_info);
		File[] saved = new File(OBDCardoctorApplication.getLogDirFullName(main), "#sr#General Info").listFiles();
		assertEquals(1, saved.length);
		assertTrue(new String(java.nio.file.Files.readAllBytes(saved[0].toPath())).contains("Adapter: ELM327 v1.5"));
	}

	@Test
	public void consoleSendsWhatIsTyped() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("testingConsole", true).commit();
		Activity main = Plug.connected(new Car(), "6");
		Screens.tapRow(main, R.id.main_list, "Console");
		final Activity console = Screens.follow(main);
		((EditText) console.findViewById(R.id.sendCommand)).setText("ATRV");
		Screens.click(console, R.id.btSendCommand);
		Screens.waitFor("the reply", 20000, new Callable<Boolean>() {
			public Boolean call() {
				return Screens.text(console, R.id.chattext).contains("in->  12.6V");
			}
		});
		assertTrue(Screens.text(console, R.id.chattext).contains("out->  ATRV"));
	}

	@Test
	public void diagnosticsModesAndFreezeFrame() throws Exception {
		Activity main = Plug.connected(new Car(), "6");
		Activity modes = Screens.launch(DiagnosticsCarActivity.class, null);
		Screens.tapRow(modes, R.id.diagnostic_list, "06");
		final Activity mode06 = Screens.follow(modes);
		Screens.waitFor("the reply", 20000, new Callable<Boolean>() {
			public Boolean call() {
				return Screens.text(mode06, R.id.cmdresponce).length() > 0;
			}
		});
		assertTrue(Screens.text(mode06, R.id.cmdresponce).contains("NODATA"));
		Screens.back(mode06);
		Screens.tapRow(modes, R.id.diagnostic_list, "Trouble codes");
		assertTrue(Screens.follow(modes) instanceof TroubleCodesActivity);

		final Activity frame = Screens.launch(FreezeFrameActivity.class,
				new Intent(main, FreezeFrameActivity.class).putExtra("number", 0));
		Screens.waitFor("the frame", 20000, new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) frame.findViewById(R.id.freezedata_list)).getAdapter() != null;
			}
		});
		assertTrue(Screens.text(frame, R.id.freezedata_error).startsWith("P0301"));
		ListView list = (ListView) frame.findViewById(R.id.freezedata_list);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shown.add(((Base) list.getAdapter().getItem(i)).getCmd());
		}
		assertTrue(shown.containsAll(Arrays.asList("020400", "020500", "020C00", "020D00")));
		assertFalse(shown.contains("020600"));
	}
}
