package com.ixlevio.mymoto.command;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.command.virtual.BaseVirtual;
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
		cmd.buff = new StringBuilder(reply + "\r\r");
		cmd.state = Base.DATA_READY;
		return cmd;
	}

	@Test
	public void pressuresFuelRateVaporPressureAndTrims() {
		OBDCardoctorApplication.unit_Pressure = OBDCardoctorApplication.unit_Pressure_Pa;
		OBDCardoctorApplication.unit_volume = OBDCardoctorApplication.unit_volumeL;
		assertEquals(300, replied(new FuelPressure(), "410A64").getDouble(0), 0.001);
		assertEquals(20.382, replied(new FuelRailPressure1(), "41220102").getDouble(0), 0.001);
		assertEquals(2580, replied(new FuelRailPressure2(), "41230102").getDouble(0), 0.001);
		assertEquals(2580, replied(new FuelRailPressure3(), "41590102").getDouble(0), 0.001);
		assertEquals(101, replied(new BarometricPressure(), "413365").getDouble(0), 0.001);
		assertEquals(20, replied(new EngineFuelRate(), "415E0190").getDouble(0), 0.001);
		assertEquals(-1, replied(new VaporPressure(), "4132FFFC").getDouble(0), 0.001);
		assertEquals(4, replied(new VaporPressure(), "41320010").getDouble(0), 0.001);

		Bundle b = new Bundle();
		b.putSerializable("formatResult", new Serializable[1]);
		b.putIntArray("type_value", new int[1]);
		replied(new STSO13(), "4155FF80").formatResultOne(b, 0);
		assertEquals("99 % 0 %", ((Serializable[]) b.getSerializable("formatResult"))[0]);

		OBDCardoctorApplication.unit_volume = OBDCardoctorApplication.unit_volumeG_UK;
		assertEquals(4.40, replied(new EngineFuelRate(), "415E0190").getDouble(0), 0.01);

		OBDCardoctorApplication.unit_Pressure = OBDCardoctorApplication.unit_Pressure_Atm;
		OBDCardoctorApplication.unit_volume = OBDCardoctorApplication.unit_volumeG;
		assertEquals(101 / 101.3, replied(new BarometricPressure(), "413365").getDouble(0), 0.001);
	}

	@Test
	public void oxygenSensorsOfBank2AreTheirOwnPids() {
		boolean[] pids = new boolean[257];
		pids[0x18] = pids[0x19] = pids[0x1A] = pids[0x1B] = true;
		List<String> codes = new ArrayList<String>();
		for (BaseVirtual v : new SupportVirtualCommand(pids, RuntimeEnvironment.getApplication()).getListVirtualCommand()) {
			codes.add(v.getListCMDName().get(0));
		}
		assertEquals(Arrays.asList("0118", "0118", "0119", "0119", "011A", "011A", "011B", "011B", "ATRV"), codes);
	}
}
