package com.ixlevio.mymoto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.command.Base;
import com.ixlevio.mymoto.command.CmdHelper;
import com.ixlevio.mymoto.command.EngineRPM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CmdMetadataReaderTest {

	@Test
	public void pidsLineBecomesTheNamedCommand() {
		CmdListItem item = CmdMetadataReader.getCmdListItemFromEntry("010C;EngineRPM;Engine RPM;rpm;RPM;1500;;", 0);
		OBDCardoctorApplication.isMetric = false;
		assertEquals("RPM", item.getUnit());
		OBDCardoctorApplication.isMetric = true;
		assertEquals("rpm", item.getUnit());

		Base cmd = CmdHelper.getCmdObj(item);
		assertTrue(cmd instanceof EngineRPM);
		assertEquals("010C", cmd.getCmd());
		assertEquals("Engine RPM", cmd.getDesc());
		assertEquals(1500, cmd.getTimeOutMillis());
		assertEquals("rpm", cmd.getUnit());
	}
}
