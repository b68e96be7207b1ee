/*
 * Stand-in for the car behind the ELM327 adapter (a device, not available here): the state of one
 * engine ECU that answers OBD-II requests. Values are held as physical quantities and encoded by
 * the SAE J1979 formulas; the supported-PID bitmaps are built from the PIDs it holds, and those of
 * modes 05, 06 and 08 from the tests it holds.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class Car {
	/** OBD protocol number as ATDPN gives it (6: ISO 15765-4 CAN 11 bit 500 kbaud). */
	public int protocol = 6;
	public String vin = "1M8GDM9AXKP042788";
	public double batteryVolts = 12.6;
	/** Mode 01 values by PID, in the units of the standard. */
	public final TreeMap<Integer, double[]> pids = new TreeMap<Integer, double[]>();
	public final List<String> storedCodes = new ArrayList<String>();
	public final List<String> pendingCodes = new ArrayList<String>();
	/** Trouble code that froze the frame, null when no frame is stored. */
	public String freezeCode;
	public final TreeMap<Integer, double[]> freezeFrame = new TreeMap<Integer, double[]>();
	/**
	 * Modes 05 (oxygen sensor monitoring tests), 06 (on-board monitoring test results) and 08
	 * (on-board system controls): by mode, the data bytes of each test id the car holds.
	 */
	public final TreeMap<Integer, TreeMap<Integer, int[]>> tests = new TreeMap<Integer, TreeMap<Integer, int[]>>();

	/** A warm engine idling at 1726 rpm, driving at 36 km/h, with one stored and one pending code. */
	public Car() {
		set(0x04, 31.4);      // calculated engine load, %
		set(0x05, 88);        // coolant temperature, C
		set(0x06, 1.6);       // short term fuel trim bank 1, %
		set(0x07, -2.3);      // long term fuel trim bank 1, %
		set(0x0B, 34);        // intake manifold pressure, kPa
		set(0x0C, 1726);      // engine speed, rpm
		set(0x0D, 36);        // vehicle speed, km/h
		set(0x0E, 12);        // timing advance, degrees
		set(0x0F, 25);        // intake air temperature, C
		set(0x10, 6.25);      // mass air flow, g/s
		set(0x11, 14.9);      // throttle position, %
		set(0x14, 0.45, 3.1); // O2 sensor bank 1 sensor 1: V, trim %
		set(0x1C, 1);         // OBD standard: OBD-II as defined by CARB
		set(0x1F, 754);       // run time since engine start, s
		set(0x2F, 62.7);      // fuel level, %
		set(0x33, 101);       // barometric pressure, kPa
		set(0x42, 14.2);      // control module voltage, V
		set(0x46, 18);        // ambient air temperature, C
		storedCodes.add("P0301");
		pendingCodes.add("P0420");
		freezeCode = "P0301";
		for (int pid : new int[] {0x04, 0x05, 0x0C, 0x0D}) {
			freezeFrame.put(pid, pids.get(pid).clone());
		}
		test(0x05, 0x01, 0x01, 0x78); // rich to lean sensor threshold, sensor 1: 0.6 V
		test(0x05, 0x02, 0x01, 0x3C); // lean to rich sensor threshold, sensor 1: 0.3 V
		test(0x05, 0x05, 0x01, 0x0A); // rich to lean switch time, sensor 1: 40 ms
		test(0x06, 0x01, 0x01, 0x00, 0x5A, 0x01, 0x2C); // catalyst monitor, bank 1: value, limit
		test(0x06, 0x03, 0x01, 0x00, 0x14, 0x00, 0x64); // EVAP monitor: value, limit
		test(0x06, 0x21, 0x01, 0x00, 0x32, 0x00, 0xC8); // oxygen sensor monitor, bank 1: value, limit
		test(0x08, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00); // EVAP system leak test
	}

	/** Holds a test of mode 05, 06 or 08 with its data bytes. */
	public void test(int mode, int id, int... data) {
		if (!tests.containsKey(mode)) {
			tests.put(mode, new TreeMap<Integer, int[]>());
		}
		tests.get(mode).put(id, data);
	}

	/** Data bytes of a mode 05, 06 or 08 test; id 00 (20, 40 ...) is the bitmap of the ids held. */
	int[] test(int mode, int id) {
		TreeMap<Integer, int[]> held = tests.get(mode);
		if (held == null || held.isEmpty()) {
			return null;
		}
		return id % 0x20 == 0 ? bitmap(id, held) : held.get(id);
	}

	public void set(int pid, double... values) {
		pids.put(pid, values);
	}

	/** The monitor status (PID 01): MIL on when codes are stored, and the number of stored codes. */
	int[] monitorStatus() {
		int a = Math.min(storedCodes.size(), 0x7F) | (storedCodes.isEmpty() ? 0 : 0x80);
		// The readiness bytes after the first are fixed here, so they stay the same after mode 04.
		// A real ECU marks its monitors as not complete once codes are cleared.
		return new int[] {a, 0x07, 0x65, 0x00};
	}

	/** Data bytes of a mode 01 PID from the given values, or null when the car lacks the PID. */
	int[] encode(int pid, TreeMap<Integer, double[]> values) {
		if (pid % 0x20 == 0) {
			return bitmap(pid, values);
		}
		if (pid == 0x01 && values == pids) {
			return monitorStatus();
		}
		double[] v = values.get(pid);
		if (v == null) {
			return null;
		}
		double x = v[0];
		switch (pid) {
		case 0x04: case 0x11: case 0x2F:
			return bytes1(x * 255 / 100);
		case 0x05: case 0x0F: case 0x46:
			return bytes1(x + 40);
		case 0x06: case 0x07:
			return bytes1(x * 128 / 100 + 128);
		case 0x0B: case 0x0D: case 0x1C: case 0x33:
			return bytes1(x);
		case 0x0C:
			return bytes2(x * 4);
		case 0x0E:
			return bytes1((x + 64) * 2);
		case 0x10:
			return bytes2(x * 100);
		case 0x14:
			return new int[] {(int) Math.round(x * 200), (int) Math.round(v[1] * 128 / 100 + 128)};
		case 0x1F:
			return bytes2(x);
		case 0x42:
			return bytes2(x * 1000);
		default:
			return null;
		}
	}

	/**
	 * Supported PIDs base+1 .. base+0x20; the last bit tells that a higher PID exists. PID 01 (the
	 * monitor status) is always there in live data, PID 02 (the code that froze it) in a frame.
	 */
	private int[] bitmap(int base, TreeMap<Integer, ?> values) {
		if (base > 0 && values.higherKey(base) == null) {
			return null;
		}
		long bits = 0;
		for (int pid : values.keySet()) {
			if (pid > base && pid <= base + 0x20) {
				bits |= 1L << (0x20 - (pid - base));
			} else if (pid > base + 0x20) {
				bits |= 1;
			}
		}
		if (base == 0 && (values == pids || values == freezeFrame)) {
			bits |= 1L << (0x20 - (values == pids ? 1 : 2));
		}
		return new int[] {(int) (bits >> 24) & 0xFF, (int) (bits >> 16) & 0xFF, (int) (bits >> 8) & 0xFF, (int) bits & 0xFF};
	}

	private static int[] bytes1(double x) {
		return new int[] {(int) Math.max(0, Math.min(255, Math.round(x)))};
	}

	private static int[] bytes2(double x) {
		int n = (int) Math.max(0, Math.min(65535, Math.round(x)));
		return new int[] {n >> 8, n & 0xFF};
	}

	/** Two bytes of a trouble code such as P0301. */
	static int[] codeBytes(String code) {
		int system = "PCBU".indexOf(code.charAt(0));
		int value = Integer.parseInt(code.substring(1), 16);
		return new int[] {(system << 6) | (value >> 8), value & 0xFF};
	}
}
