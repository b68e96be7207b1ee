package com.galtania.chartbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtania.chartbuilder.gui.Drawer;
import com.ixlevio.mymoto.host.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void replaysSpeedAndMafToTheEnd() {
		final List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				crashes.add(e);
			}
		});
		final MainActivity demo = Screens.launch(MainActivity.class, null);
		Screens.waitFor("the end of the replay", 20000, new Callable<Boolean>() {
			public Boolean call() {
				return !demo.myThread.isAlive();
			}
		});
		Screens.idle();
		Drawer drawer = (Drawer) demo.findViewById(R.id.myDrawer);
		List<double[]> values = ReflectionHelpers.getField(drawer, "list_y");
		assertTrue(crashes.isEmpty());
		assertTrue(values.size() > 20);
		assertEquals(40, values.get(0)[0], 0.001);
		assertEquals(9.95, values.get(0)[1], 0.001);
	}
}
