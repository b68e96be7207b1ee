/*
 * Runs the chart demo screen on Robolectric. The first test lets the replay thread finish and
 * checks that the drawer's stored y-values are the tail of the known speed/MAF sequence, in order,
 * with no crash on any thread. The second test checks that leaving the screen stops the replay
 * thread.
 */
package com.galtania.chartbuilder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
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
		// A process-wide handler collects exceptions from any thread, so a crash in the replay
		// thread fails the assertion below instead of going unnoticed.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				crashes.add(e);
			}
		});
		final MainActivity demo = Screens.launch(MainActivity.class, null);
		// Polls for up to 20000 ms until the demo's thread has ended.
		Screens.waitFor("the end of the replay", 20000, new Callable<Boolean>() {
			public Boolean call() {
				return !demo.myThread.isAlive();
			}
		});
		// Runs pending main-thread work, so points posted by the replay have reached the drawer
		// before it is read.
		Screens.idle();
		Drawer drawer = (Drawer) demo.findViewById(R.id.myDrawer);
		List<double[]> values = ReflectionHelpers.getField(drawer, "list_y");
		assertTrue(crashes.isEmpty());
		assertTrue(values.size() > 0);
		// points that come before the chart is laid out are dropped; the rest are the asset's
		// (speed, MAF) pairs in order, ending with the last one the demo sends
		double[][] sent = {{40, 9.95}, {46, 11.03}, {52, 11.92}, {57, 12.56}, {61, 12.93}, {64, 12.98},
				{65, 12.73}, {65, 12.18}, {63, 11.38}, {59, 10.36}, {55, 9.20}, {50, 7.96}, {44, 6.72},
				{37, 5.57}, {31, 4.56}, {26, 3.77}, {21, 3.24}, {18, 3.01}, {16, 3.09}, {15, 3.47},
				{16, 4.14}, {19, 5.04}, {22, 6.13}};
		// Only the last values.size() pairs are compared. With 23 sent and 20 kept, first is 3 and
		// sent[3..22] must match in order.
		int first = sent.length - values.size();
		for (int i = 0; i < values.size(); i++) {
			assertArrayEquals(sent[first + i], values.get(i), 0.001);
		}
	}

	@Test
	public void leavingTheDemoEndsTheReplay() throws Exception {
		MainActivity demo = Screens.launch(MainActivity.class, null);
		Screens.back(demo);
		// Waits at most 1000 ms for the thread to end after Back.
		demo.myThread.join(1000);
		assertFalse(demo.myThread.isAlive());
	}
}
