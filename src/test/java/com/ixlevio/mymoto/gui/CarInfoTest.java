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
		// The brand shown comes from the preferences, so it is stored before the info screen
		// opens.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("brand", "Volvo").commit();
		Activity main = Plug.connected(new Car(), "6");
		final Activity info = Screens.launch(GeneralInfoActivity.class, null);
		// The send button turning enabled is taken as the sign that every field has been filled.
		Screens.waitFor("the information", 20000, new Callable<Boolean>() {
			public Boolean call() {
				return info.findViewById(R.id.btn_send).isEnabled();
			}
		});
		assertEquals("ELM327 v1.5", Screens.text(info, R.id.adapter));
		assertEquals("1M8GDM9AXKP042788", Screens.text(info, R.id.vin));
		assertTrue(Screens.text(info, R.id.protocol).contains("ISO 15765-4 (CAN 11/500)"));
		assertEquals("Volvo", Screens.text(info, R.id.brand));
		assertEquals(Plug.ADAPTER_NAME, Screens.text(info, R.id.device));

		// Saving writes into the "#sr#General Info" folder of the log directory; exactly one file
		// is expected, so the folder must start empty.
		shadowOf(info).clickMenuItem(R.id.menu_save_general_info);
		File[] saved = new File(OBDCardoctorApplication.getLogDirFullName(main), "#sr#General Info").listFiles();
		assertEquals(1, saved.length);
		assertTrue(new String(java.nio.file.Files.readAllBytes(saved[0].toPath())).contains("Adapter: ELM327 v1.5"));
		// The newline after the device name checks that the name ends its own line in the saved
		// text.
		assertTrue(new String(java.nio.file.Files.readAllBytes(saved[0].toPath())).contains("Device: " + Plug.ADAPTER_NAME + "\n"));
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
		// The console prefixes what it sends with "out->" and what the adapter answers with
		// "in->"; the wait ends on the voltage reply.
		Screens.waitFor("the reply", 20000, new Callable<Boolean>() {
			public Boolean call() {
				return Screens.text(console, R.id.chattext).contains("in->  12.6V");
			}
		});
		assertTrue(Screens.text(console, R.id.chattext).contains("out->  ATRV"));
	}

	/** Opens a row of the diagnostics modes and returns the adapter's reply that it shows. */
	private static String reply(Activity modes, String mode) {
		Screens.tapRow(modes, R.id.diagnostic_list, mode);
		final Activity shown = Screens.follow(modes);
		Screens.waitFor("the reply", 20000, new Callable<Boolean>() {
			public Boolean call() {
				return Screens.text(shown, R.id.cmdresponce).length() > 0;
			}
		});
		// Trimmed so surrounding whitespace in the view stays out of the comparison; going back
		// afterwards returns to the modes list for the next row.
		String reply = Screens.text(shown, R.id.cmdresponce).trim();
		Screens.back(shown);
		return reply;
	}

	/** Opens the freeze frame of the given number once it is read. */
	private static Activity frame(Activity main, int number) {
		final Activity frame = Screens.launch(FreezeFrameActivity.class,
				new Intent(main, FreezeFrameActivity.class).putExtra("number", number));
		Screens.waitFor("frame " + number, 20000, new Callable<Boolean>() {
			public Boolean call() {
				// The list gets an adapter once the frame has been read, even when it is empty,
				// which is why frame 1 below can be checked as well.
				return ((ListView) frame.findViewById(R.id.freezedata_list)).getAdapter() != null;
			}
		});
		return frame;
	}

	@Test
	public void diagnosticsModesAndFreezeFrame() throws Exception {
		Car car = new Car();
		Activity main = Plug.connected(car, "6");
		Activity modes = Screens.launch(DiagnosticsCarActivity.class, null);
		// each mode answers with the bitmap of the tests the car holds
		assertEquals("4500C8000000", reply(modes, "05"));
		assertEquals("4600A0000001", reply(modes, "06"));
		assertEquals("480080000000", reply(modes, "08"));
		// Removing test 0x21 from mode 06 on the car turns the reply's last byte from 01 to 00, so
		// the screen asks the car again on each visit.
		car.tests.get(0x06).remove(0x21);
		assertEquals("4600A0000000", reply(modes, "06"));
		Screens.tapRow(modes, R.id.diagnostic_list, "Trouble codes");
		final Activity codes = Screens.follow(modes);
		assertTrue(codes instanceof TroubleCodesActivity);
		// the codes with the frame's code and its four values, then back
		Screens.waitFor("the freeze frame", 20000, new Callable<Boolean>() {
			public Boolean call() {
				return TroubleCodesTest.children(codes) == 5;
			}
		});
		Screens.back(codes);

		Activity frame = frame(main, 0);
		// Frame 0's error text starts with the stored code.
		assertTrue(Screens.text(frame, R.id.freezedata_error).startsWith("P0301"));
		ListView list = (ListView) frame.findViewById(R.id.freezedata_list);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is a Base command, and getCmd gives its request text, so the set is
			// compared regardless of row order.
			shown.add(((Base) list.getAdapter().getItem(i)).getCmd());
		}
		// The four requested PIDs are listed, while 020600, which the frame does not hold, is left
		// out.
		assertTrue(shown.containsAll(Arrays.asList("020400", "020500", "020C00", "020D00")));
		assertFalse(shown.contains("020600"));
		Screens.back(frame);

		// frame 1 is not held: neither a code nor the last frame's PIDs
		Activity none = frame(main, 1);
		assertEquals("", Screens.text(none, R.id.freezedata_error));
		assertEquals(0, ((ListView) none.findViewById(R.id.freezedata_list)).getAdapter().getCount());
	}
}
