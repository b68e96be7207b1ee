/*
 * Feeds recorded adapter replies into command objects and checks the decoded numbers and texts,
 * using the OBD-II mode 01 and 09 formulas. The unit globals in OBDCardoctorApplication are
 * switched between assertions, and each decode reads them at the time it is called.
 */
package com.ixlevio.mymoto.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.command.virtual.BaseVirtual;
import com.ixlevio.mymoto.service.Connector;
import com.ixlevio.mymoto.util.SupportVirtualCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DecoderTest {

	/** The command as it stands after the adapter gave this reply. */
	private static <T extends Base> T replied(T cmd, String reply) {
		// The reply is placed in the buffer followed by two carriage returns and marked
		// DATA_READY, as if read from the adapter.
		cmd.buff = new StringBuilder(reply + "\r\r");
		cmd.state = Base.DATA_READY;
		return cmd;
	}

	@Test
	public void pressuresFuelRateVaporPressureAndTrims() {
		OBDCardoctorApplication.unit_Pressure = OBDCardoctorApplication.unit_Pressure_Pa;
		OBDCardoctorApplication.unit_volume = OBDCardoctorApplication.unit_volumeL;
		// 0x64 = 100, times 3 is 300. For rail pressure 1, 0x0102 = 258, times 0.079 is 20.382.
		// For rail pressures 2 and 3, 258 times 10 is 2580. For barometric pressure, 0x65 is 101.
		assertEquals(300, replied(new FuelPressure(), "410A64").getDouble(0), 0.001);
		assertEquals(20.382, replied(new FuelRailPressure1(), "41220102").getDouble(0), 0.001);
		assertEquals(2580, replied(new FuelRailPressure2(), "41230102").getDouble(0), 0.001);
		assertEquals(2580, replied(new FuelRailPressure3(), "41590102").getDouble(0), 0.001);
		assertEquals(101, replied(new BarometricPressure(), "413365").getDouble(0), 0.001);
		// 0x0190 = 400, divided by 20 gives 20 litres per hour.
		assertEquals(20, replied(new EngineFuelRate(), "415E0190").getDouble(0), 0.001);
		// The vapour pressure word is signed. 0xFFFC is -4, and divided by 4 gives -1, while
		// 0x0010 is 16, and divided by 4 gives 4.
		assertEquals(-1, replied(new VaporPressure(), "4132FFFC").getDouble(0), 0.001);
		assertEquals(4, replied(new VaporPressure(), "41320010").getDouble(0), 0.001);

		Bundle b = new Bundle();
		b.putSerializable("formatResult", new Serializable[1]);
		b.putIntArray("type_value", new int[1]);
		// For the trims, 0xFF gives (255 - 128) * 100 / 128 = 99.2, shown as 99 %, and 0x80 gives
		// 0 %.
		replied(new STSO13(), "4155FF80").formatResultOne(b, 0);
		assertEquals("99 % 0 %", ((Serializable[]) b.getSerializable("formatResult"))[0]);

		OBDCardoctorApplication.unit_volume = OBDCardoctorApplication.unit_volumeG_UK;
		// With UK gallons, 20 litres per hour is about 4.40.
		assertEquals(4.40, replied(new EngineFuelRate(), "415E0190").getDouble(0), 0.01);

		OBDCardoctorApplication.unit_Pressure = OBDCardoctorApplication.unit_Pressure_Atm;
		OBDCardoctorApplication.unit_volume = OBDCardoctorApplication.unit_volumeG;
		// In atmospheres, the test expects 101 divided by 101.3.
		assertEquals(101 / 101.3, replied(new BarometricPressure(), "413365").getDouble(0), 0.001);
	}

	@Test
	public void oxygenSensorsOfBank2AreTheirOwnPids() {
		// The array needs index 256, and only the oxygen sensor PIDs 0x18 to 0x1B are marked
		// supported.
		boolean[] pids = new boolean[257];
		pids[0x18] = pids[0x19] = pids[0x1A] = pids[0x1B] = true;
		List<String> codes = new ArrayList<String>();
		for (BaseVirtual v : new SupportVirtualCommand(pids, RuntimeEnvironment.getApplication()).getListVirtualCommand()) {
			codes.add(v.getListCMDName().get(0));
		}
		// Each supported sensor PID yields two virtual commands in PID order, and ATRV, the
		// adapter voltage request, comes last.
		assertEquals(Arrays.asList("0118", "0118", "0119", "0119", "011A", "011A", "011B", "011B", "ATRV"), codes);
	}

	@Test
	public void supportBitmapsAndRepliesOfEveryEcuOfTheLastRun() {
		Connector twoEcus = new Connector(null, RuntimeEnvironment.getApplication());
		// Two ECU headers, so getAllData must read one reply line per header.
		twoEcus.header = new ArrayList<String>(Arrays.asList("7E8", "7E9"));
		PIDsSupport09 mode09 = replied(new PIDsSupport09(), "7E849000140000000\r7E949000100400000");
		mode09.con = twoEcus;
		mode09.getAllData();
		// PIDs 1 and 9 must both be reported supported once getAllData has read the lines from
		// both ECUs.
		assertTrue(mode09.isSupported(1));
		assertTrue(mode09.isSupported(9));

		EngineRPM rpm = replied(new EngineRPM(), "7E8410C1AF8\r7E9410C0000");
		rpm.con = twoEcus;
		rpm.getAllData();
		// Both ECUs' RPM lines are read, and the command reports DATA_READY.
		assertEquals(Base.DATA_READY, rpm.checkAvailable());

		PIDsSupport mode01 = replied(new PIDsSupport("0100"), "4100BE1FA813");
		// 0xBE has its top bit set, so index 0 is supported.
		mode01.getData(0);
		assertTrue(mode01.isSupported(0));
		replied(mode01, "410000000001").getData(0);
		// The second reply has a zero top bit and replaces the earlier support instead of adding
		// to it.
		assertFalse(mode01.isSupported(0));
	}

	@Test
	public void shortVinLinesAndFreezeCodes() {
		Bundle b = new Bundle();
		b.putSerializable("formatResult", new Serializable[1]);
		b.putIntArray("type_value", new int[1]);
		replied(new VehicleIdentificationNumber(), "4902013147314A\r490202433541").formatResultOne(b, 0);
		// The data bytes of both lines are joined. 31 47 31 4A gives 1G1J, and 43 35 41 gives C5A.
		assertEquals("1G1JC5A", ((Serializable[]) b.getSerializable("formatResult"))[0]);

		replied(new FreezeDTC(), "4102").formatResultOne(b, 0);
		// A reply with nothing after mode and PID sets type_value to -1.
		assertEquals(-1, b.getIntArray("type_value")[0]);
	}
}
