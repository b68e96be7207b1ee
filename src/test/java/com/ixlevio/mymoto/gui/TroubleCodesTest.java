package com.ixlevio.mymoto.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.host.Plug;
import com.ixlevio.mymoto.host.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Car;

@RunWith(RobolectricTestRunner.class)
public class TroubleCodesTest {

	static List<String> groups(Activity codes) {
		ExpandableListAdapter list = ((ExpandableListView) codes.findViewById(R.id.troublecodes_list)).getExpandableListAdapter();
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < list.getGroupCount(); i++) {
			result.add(list.getGroup(i).toString());
		}
		return result;
	}

	static int children(Activity codes) {
		ExpandableListAdapter list = ((ExpandableListView) codes.findViewById(R.id.troublecodes_list)).getExpandableListAdapter();
		return list.getGroupCount() == 0 ? 0 : list.getChildrenCount(0);
	}

	private static void answer(Activity codes, int button) {
		Screens.click(codes, R.id.btn_cleartroublecodes);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		Screens.idle();
	}

	@Test
	public void readCodesWithFreezeFrameThenClear() throws Exception {
		Car car = new Car();
		Activity main = Plug.connected(car, "6");
		Screens.tapRow(main, R.id.main_list, "Trouble codes");
		final Activity codes = Screens.follow(main);
		Screens.waitFor("the freeze frame", 20000, new Callable<Boolean>() {
			public Boolean call() {
				return children(codes) >= 4;
			}
		});
		assertEquals("P0301 - Cylinder 1 misfire detected", groups(codes).get(0));
		assertEquals("Pending: P0420 - Catalyst system efficiency below threshold, bank 1", groups(codes).get(1));

		answer(codes, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, groups(codes).size());
		assertEquals(1, car.storedCodes.size());

		answer(codes, DialogInterface.BUTTON_POSITIVE);
		Screens.waitFor("the cleared codes", 20000, new Callable<Boolean>() {
			public Boolean call() {
				return car.storedCodes.isEmpty() && groups(codes).isEmpty();
			}
		});
		assertTrue(car.pendingCodes.isEmpty());
	}

	@Test
	public void olderProtocolsCodesAndNoCodes() throws Exception {
		Car car = new Car();
		car.protocol = 3;
		car.storedCodes.add("C0035");
		car.storedCodes.add("P0171");
		car.storedCodes.add("U0100");
		Activity main = Plug.connected(car, "3");
		Screens.tapRow(main, R.id.main_list, "Trouble codes");
		final Activity codes = Screens.follow(main);
		Screens.waitFor("the codes", 20000, new Callable<Boolean>() {
			public Boolean call() {
				return groups(codes).size() == 5;
			}
		});
		assertEquals("P0301 - Cylinder 1 misfire detected", groups(codes).get(0));
		assertEquals("C0035 - Left front wheel speed sensor circuit", groups(codes).get(1));
		assertEquals("U0100 - Lost communication with ECM/PCM A", groups(codes).get(3));
		assertEquals("Pending: P0420 - Catalyst system efficiency below threshold, bank 1", groups(codes).get(4));
		Screens.back(codes);

		car.storedCodes.clear();
		car.pendingCodes.clear();
		Screens.tapRow(main, R.id.main_list, "Trouble codes");
		final Activity none = Screens.follow(main);
		Screens.waitFor("the answer", 20000, new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertTrue(groups(none).isEmpty());
	}
}
