package com.ixlevio.mymoto.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.robolectric.RuntimeEnvironment;

import com.ixlevio.mymoto.command.BaseCMDInt;
import com.ixlevio.mymoto.command.sensors.GPSSpeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GPSTrackerTest {

	@Test
	public void fixReachesTheCauseAsGpsSpeed() {
		Context context = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		final ArrayList<Message> got = new ArrayList<Message>();
		Messenger cause = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Message copy = new Message();
				copy.copyFrom(msg);
				got.add(copy);
			}
		});
		ArrayList<BaseCMDInt> cmds = new ArrayList<BaseCMDInt>();
		cmds.add(new GPSSpeed());

		GPSTracker tracker = new GPSTracker(context, true);
		tracker.addCause(cause, cmds, 18);
		assertTrue(tracker.isEnable());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(50.45);
		fix.setLongitude(30.52);
		fix.setSpeed(10f);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, got.size());
		assertEquals(18, got.get(0).what);
		Bundle b = (Bundle) got.get(0).obj;
		assertEquals("gspd", b.getString("cmdid"));
		assertEquals(36.0, (Double) ((Serializable[]) b.getSerializable("formatResult"))[0], 0.001);

		tracker.removeCause(cause, cmds);
		assertTrue(tracker.isEmpty());
		tracker.stopUsingGPS();
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
	}
}
