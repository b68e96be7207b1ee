/*
 * Stand-in for an ELM327 OBD-II to Bluetooth adapter (a device, not available here). It reads the
 * app's bytes from one stream and answers on another as the adapter does: AT commands, echo and
 * headers on or off, protocol select, CR line ends and the '>' prompt. OBD requests are answered
 * from the Car it holds; what the car lacks gets NO DATA.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Elm327 {
	public static final String ID = "ELM327 v1.5";
	private static final String[] PROTOCOLS = {"AUTO", "SAE J1850 PWM", "SAE J1850 VPW", "ISO 9141-2",
			"ISO 14230-4 (KWP 5BAUD)", "ISO 14230-4 (KWP FAST)", "ISO 15765-4 (CAN 11/500)",
			"ISO 15765-4 (CAN 29/500)", "ISO 15765-4 (CAN 11/250)", "ISO 15765-4 (CAN 29/250)",
			"SAE J1939 (CAN 29/250)", "USER1 (CAN 11/125)", "USER2 (CAN 11/50)"};

	public final Car car;
	/** When true the device gives every command the prompt alone, as a device that is no ELM327. */
	public volatile boolean mute = false;
	private boolean echo = true, headers = false, spaces = true, linefeeds = false;
	private int selected = 0;
	private boolean found = false;
	private final List<String> received = new ArrayList<String>();
	private volatile Thread pump;

	public Elm327(Car car) {
		this.car = car;
	}

	/** The commands received so far, in order. */
	public synchronized List<String> received() {
		return new ArrayList<String>(received);
	}

	/**
	 * Serves the adapter from one long-lived thread: polls fromApp for bytes, answers each CR-ended
	 * command on toApp.
	 */
	public void start(final InputStream fromApp, final OutputStream toApp) {
		pump = new Thread("elm327") {
			@Override
			public void run() {
				StringBuilder line = new StringBuilder();
				try {
					while (pump == this) {
						if (fromApp.available() <= 0) {
							Thread.sleep(2);
							continue;
						}
						int c = fromApp.read();
						if (c == '\r') {
							send(toApp, answer(line.toString()));
							line.setLength(0);
						} else if (c >= 0) {
							line.append((char) c);
						}
					}
				} catch (Exception e) {
					// the app closed the link
				}
			}
		};
		pump.setDaemon(true);
		pump.start();
	}

	public void stop() {
		pump = null;
	}

	/** A pipe refuses writes for a moment while its reader changes threads: try again. */
	private void send(OutputStream toApp, String reply) throws IOException, InterruptedException {
		byte[] bytes = reply.getBytes("ISO-8859-1");
		for (int tries = 0; ; tries++) {
			try {
				toApp.write(bytes);
				toApp.flush();
				return;
			} catch (IOException e) {
				if (tries > 500 || pump == null) {
					throw e;
				}
				Thread.sleep(2);
			}
		}
	}

	/** The whole reply to one command, prompt included. */
	public synchronized String answer(String command) {
		received.add(command);
		String cmd = command.replace(" ", "").toUpperCase(Locale.US);
		String eol = linefeeds ? "\r\n" : "\r";
		StringBuilder out = new StringBuilder();
		if (mute) {
			return ">";
		}
		if (echo) {
			out.append(command).append(eol);
		}
		List<String> lines = cmd.startsWith("AT") ? at(cmd.substring(2)) : obd(cmd);
		for (String l : lines) {
			out.append(l).append(eol);
		}
		return out.append(eol).append('>').toString();
	}

	private List<String> at(String at) {
		List<String> out = new ArrayList<String>();
		if (at.equals("Z") || at.equals("WS")) {
			echo = true;
			headers = false;
			spaces = true;
			linefeeds = false;
			selected = 0;
			found = false;
			out.add("");
			out.add(ID);
		} else if (at.equals("I")) {
			out.add(ID);
		} else if (at.equals("@1")) {
			out.add("OBDII to RS232 Interpreter");
		} else if (at.equals("RV")) {
			out.add(String.format(Locale.US, "%.1fV", car.batteryVolts));
		} else if (at.equals("DP")) {
			int p = found ? car.protocol : selected;
			out.add((selected == 0 && found ? "AUTO, " : "") + PROTOCOLS[p]);
		} else if (at.equals("DPN")) {
			int p = found ? car.protocol : selected;
			out.add((selected == 0 ? "A" : "") + Integer.toHexString(p).toUpperCase(Locale.US));
		} else if (at.matches("E[01]")) {
			echo = at.endsWith("1");
			out.add("OK");
		} else if (at.matches("H[01]")) {
			headers = at.endsWith("1");
			out.add("OK");
		} else if (at.matches("S[01]")) {
			spaces = at.endsWith("1");
			out.add("OK");
		} else if (at.matches("L[01]")) {
			linefeeds = at.endsWith("1");
			out.add("OK");
		} else if (at.matches("T?SP[0-9A-C]")) {
			selected = Integer.parseInt(at.substring(at.length() - 1), 16);
			found = false;
			out.add("OK");
		} else if (at.equals("D") || at.matches("AT[012]") || at.matches("ST[0-9A-F]{1,2}") || at.matches("M[01]")
				|| at.equals("PC") || at.matches("IB\\d+") || at.matches("IIA[0-9A-F]{2}")
				|| at.matches("SH[0-9A-F]{3,6}") || at.equals("FI") || at.equals("SI")) {
			// These commands only answer OK here. ATD leaves echo, headers, spaces, linefeeds and
			// protocol as they are, whereas an ELM327 restores its defaults. A header set by ATSH
			// or a timeout set by ATST changes nothing in the replies.
			out.add("OK");
		} else {
			out.add("?");
		}
		return out;
	}

	private List<String> obd(String cmd) {
		List<String> out = new ArrayList<String>();
		if (!cmd.matches("([0-9A-F]{2})+")) {
			out.add("?");
			return out;
		}
		if (selected != 0 && selected != car.protocol) {
			out.add("UNABLE TO CONNECT");
			return out;
		}
		if (!found) {
			found = true;
			if (selected == 0) {
				out.add("SEARCHING...");
			}
		}
		int mode = Integer.parseInt(cmd.substring(0, 2), 16);
		int[] data = null;
		List<int[]> frames = null;
		if (mode == 0x01 && cmd.length() == 4) {
			data = withPid(0x41, cmd, car.encode(pid(cmd), car.pids));
		} else if (mode == 0x02 && cmd.length() >= 4) {
			data = freeze(cmd);
		} else if ((mode == 0x03 || mode == 0x07) && cmd.length() == 2) {
			frames = codes(mode + 0x40, mode == 0x03 ? car.storedCodes : car.pendingCodes);
		} else if (mode == 0x04 && cmd.length() == 2) {
			// Mode 04 here clears the codes and the freeze frame but keeps the mode 05, 06 and 08
			// test data. Under SAE J1979 the ECU also clears its oxygen sensor and on-board
			// monitoring test results.
			car.storedCodes.clear();
			car.pendingCodes.clear();
			car.freezeCode = null;
			car.freezeFrame.clear();
			data = new int[] {0x44};
		} else if ((mode == 0x05 || mode == 0x06 || mode == 0x08) && cmd.length() >= 4) {
			data = withPid(0x40 + mode, cmd, car.test(mode, pid(cmd)));
		} else if (mode == 0x09 && cmd.equals("0900")) {
			data = new int[] {0x49, 0x00, 0x40, 0x00, 0x00, 0x00};
		} else if (mode == 0x09 && cmd.equals("0902")) {
			// The VIN lines keep the numbered format even with headers on. An ELM327 with ATH1
			// prints each CAN frame with its 7E8 header and PCI byte instead.
			return vin();
		}
		if (data != null) {
			out.add(line(data));
		} else if (frames != null) {
			for (int[] f : frames) {
				out.add(line(f));
			}
		} else {
			out.add("NO DATA");
		}
		return out;
	}

	private static int pid(String cmd) {
		return Integer.parseInt(cmd.substring(2, 4), 16);
	}

	private static int[] withPid(int service, String cmd, int[] bytes) {
		if (bytes == null) {
			return null;
		}
		int[] data = new int[bytes.length + 2];
		data[0] = service;
		data[1] = pid(cmd);
		System.arraycopy(bytes, 0, data, 2, bytes.length);
		return data;
	}

	/** Mode 02: the stored frame 00 only; PID 02 is the code that froze it. */
	private int[] freeze(String cmd) {
		int frame = cmd.length() >= 6 ? Integer.parseInt(cmd.substring(4, 6), 16) : 0;
		if (frame != 0 || car.freezeCode == null) {
			return null;
		}
		int pid = pid(cmd);
		int[] bytes = pid == 0x02 ? Car.codeBytes(car.freezeCode) : car.encode(pid, car.freezeFrame);
		if (bytes == null) {
			return null;
		}
		int[] data = new int[bytes.length + 3];
		data[0] = 0x42;
		data[1] = pid;
		data[2] = frame;
		System.arraycopy(bytes, 0, data, 3, bytes.length);
		return data;
	}

	/**
	 * Trouble codes: on CAN one message, the count first; on the older protocols three codes a
	 * line, padded with zeros.
	 */
	private List<int[]> codes(int service, List<String> codes) {
		List<int[]> frames = new ArrayList<int[]>();
		if (car.protocol >= 6) {
			int[] data = new int[2 + 2 * codes.size()];
			data[0] = service;
			data[1] = codes.size();
			for (int i = 0; i < codes.size(); i++) {
				int[] b = Car.codeBytes(codes.get(i));
				data[2 + 2 * i] = b[0];
				data[3 + 2 * i] = b[1];
			}
			frames.add(data);
		} else {
			for (int i = 0; i == 0 || i < codes.size(); i += 3) {
				int[] data = new int[7];
				data[0] = service;
				for (int j = 0; j < 3 && i + j < codes.size(); j++) {
					int[] b = Car.codeBytes(codes.get(i + j));
					data[1 + 2 * j] = b[0];
					data[2 + 2 * j] = b[1];
				}
				frames.add(data);
			}
		}
		return frames;
	}

	/** Mode 09 02 as a CAN multi-frame message: byte count, then numbered frames. */
	private List<String> vin() {
		List<String> out = new ArrayList<String>();
		byte[] chars = car.vin.getBytes();
		int[] message = new int[3 + chars.length];
		message[0] = 0x49;
		message[1] = 0x02;
		message[2] = 0x01;
		for (int i = 0; i < chars.length; i++) {
			message[3 + i] = chars[i];
		}
		out.add(String.format("%03X", message.length));
		for (int start = 0, n = 0; start < message.length; start += (n == 0 ? 6 : 7), n++) {
			int size = Math.min(n == 0 ? 6 : 7, message.length - start);
			int[] frame = new int[size];
			System.arraycopy(message, start, frame, 0, size);
			out.add(n + ":" + (spaces ? " " : "") + hex(frame));
		}
		return out;
	}

	/**
	 * One reply line. With headers on: on CAN the ECU's header and the frame length first, on the
	 * older protocols the three header bytes first and the checksum last.
	 */
	private String line(int[] data) {
		if (!headers) {
			return hex(data);
		}
		if (car.protocol < 6) {
			int[] framed = new int[data.length + 4];
			framed[0] = 0x48;
			framed[1] = 0x6B;
			framed[2] = 0x10;
			System.arraycopy(data, 0, framed, 3, data.length);
			for (int i = 0; i < framed.length - 1; i++) {
				framed[framed.length - 1] += framed[i];
			}
			return hex(framed);
		}
		int[] framed = new int[data.length + 1];
		framed[0] = data.length;
		System.arraycopy(data, 0, framed, 1, data.length);
		return "7E8" + (spaces ? " " : "") + hex(framed);
	}

	private String hex(int[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int b : bytes) {
			if (sb.length() > 0 && spaces) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
