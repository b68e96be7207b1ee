/*
 * Exercises Chart and Drawer directly on Robolectric. One test asserts a pixel position, and the
 * others pass as long as no exception is thrown.
 */
package com.galtania.chartbuilder.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixlevio.mymoto.host.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChartTest {

	@Test
	public void aVisibleTimeBelowTheWidthStillMapsTimeToPixels() {
		Chart chart = new Chart(new double[] {10}, new double[] {0}, 300, 400, 100, new int[] {0xff66cc66},
				new int[] {3}, 1, null);
		chart.setPoint(new double[] {0}, new double[] {5});
		chart.setPoint(new double[] {0}, new double[] {5});
		// After two points at time 0, a point at time 150 must land at x pixel 200.
		chart.setPoint(new double[] {150}, new double[] {5});
		assertEquals(200, chart.getPoint_x());
	}

	@Test
	public void aNarrowPlotWithoutGridTakesPointsOutsideItsRange() {
		Drawer drawer = new Drawer(RuntimeEnvironment.getApplication(), null);
		// A 150-pixel-wide drawer with two lines receiving 5 and -5. The test passes if drawing
		// and releasing the bitmaps throw nothing.
		drawer.layout(0, 0, 150, 200);
		drawer.initChart(2, new int[] {0, 1});
		double now = System.currentTimeMillis();
		drawer.setPoint(new double[] {now, now}, new double[] {5, -5});
		drawer.removeAllBitmap();

		// and the history's static chart of such a plot is prepared
		Drawer history = new Drawer(RuntimeEnvironment.getApplication(), null);
		history.setStaticGraph();
		history.layout(0, 0, 150, 200);
		history.initChart(1);
		// Twelve points, one per value 0 to 11, at 1000 ms steps, then prepareStaticChart builds
		// the history chart from them.
		for (int i = 0; i < 12; i++) {
			history.setPointForStaticChart(new double[] {i * 1000}, new double[] {i});
		}
		history.prepareStaticChart();
		history.removeAllBitmap();
	}

	@Test
	public void aDisabledChartStillTrimsItsHistory() throws Exception {
		Drawer drawer = new Drawer(RuntimeEnvironment.getApplication(), null);
		drawer.layout(0, 0, 600, 400);
		drawer.initChart(1);
		// Disabled before any point arrives, so the history must still be trimmed while nothing is
		// drawn.
		drawer.setEnabled(false);
		double now = System.currentTimeMillis();
		for (int i = 0; i < 3; i++) {
			drawer.setPoint(now + i, 5);
		}
		((Thread) ReflectionHelpers.getField(drawer, "reDrawThread")).join(5000);
		Screens.idle();
		for (int i = 3; i < 1100; i++) {
			drawer.setPoint(now + i, 5);
		}
		// 1100 points were added in all, and at most 1000 may remain.
		assertTrue(drawer.list_x.size() <= 1000);
		drawer.removeAllBitmap();
	}
}
