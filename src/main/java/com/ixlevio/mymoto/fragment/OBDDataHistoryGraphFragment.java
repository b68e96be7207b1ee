/*
 * Reads a recorded history file on a background thread and plots its values as a static chart in a
 * Drawer view. drawGraph first reads a header to build commandList, then reads data lines of the
 * form x;command;y and hands sets of points to the drawer. The reader's finally block decides,
 * while holding the fragment's lock, whether to prepare the chart or free the bitmaps, and posts
 * to myHandler so drawing and dialog dismissal happen on the handler's thread. onPause and
 * onResume toggle isLock, which stops the read loop and suppresses drawing. The tabs fragment
 * calls setElements before showing the fragment, and it stores its data in static fields.
 */
package com.ixlevio.mymoto.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.galtania.chartbuilder.gui.Drawer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;

public class OBDDataHistoryGraphFragment extends OBDDataHistoryFragment {
	@SuppressWarnings("UnusedDeclaration")
	public final static String LOG_TAG = "OBDDataHistoryGraphActivity"; //$NON-NLS-1$
	/**
	 * Static, so it is shared by every instance. A command's index in this list is the chart slot
	 * for its values. drawGraph replaces the list when it reads a header, while setElements fills
	 * it only when it is empty.
	 */
	private static ArrayList<String> commandList = new ArrayList<String>();
	static HashMap<String, OBDDataHistoryGeneralInfoFragment.ElementSupport> elements;
	View view;
	static int numberGPS;
	/**
	 * Stays true until at least one data line has been read; onPause resets it.
	 */
	boolean isEmpty = true;
	/**
	 * Starts true and is cleared only in onResume. While it is true, the read loop exits and
	 * message 1 is not drawn.
	 */
	boolean isLock = true;
	boolean isDrows = false;
	/**
	 * Set by onPause when it finds no drawer to clean.
	 */
	boolean tryClean = false;
	private Drawer drawer;

	/**
	 * Message 1 is posted by the loader thread after prepareStaticChart. It is drawn only while
	 * the fragment is not paused. Message 2, posted when the loader ends, dismisses the loading
	 * dialog.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if(!isLock){
					drawer.drawStaticChart();
					}
					break;
				case 2:
					if (df != null)
						df.dismiss();
					break;
			}
		}
	};

	Thread readerThread;

	public void drawGraph() {
		drawer = (Drawer) view.findViewById(R.id.drawer_data_history);
		drawer.setStaticGraph();
		readerThread = new Thread() {
			@Override
			public void run() {
				FileInputStream fis = null;
				LineNumberReader lnr = null;
				try {
					fis = new FileInputStream(getHistoryFileName());
					lnr = new LineNumberReader(new InputStreamReader(fis));

					String line = lnr.readLine();
					int numberChart = 0;
					// Plain header: the columns after the first name the commands, cut to their
					// first four characters. For example, "t;ABCDx;EFGHy" gives numberChart 2 and
					// commandList [ABCD, EFGH]. A column shorter than four characters throws,
					// which ends the read through the catch blocks below.
					if (line != null && line.indexOf(OBDCardoctorApplication.LOG_META_INFO_SEPARATOR) < 0) {
						numberChart = line.split(";").length - 1;
						commandList = new ArrayList<String>();
						for (int i = 1; i < numberChart + 1; i++) {
							commandList.add(line.split(";")[i].substring(0, 4));
						}
					} else if (line.indexOf(OBDCardoctorApplication.LOG_META_INFO_SEPARATOR) > -1) {
						commandList = new ArrayList<String>();
						while ((line = lnr.readLine()).indexOf(OBDCardoctorApplication.LOG_META_INFO_SEPARATOR) <= -1) {
							if (line.split(":").length > 1) {
								if (line.split(":")[0].equals("cmdDesc")) {
									numberChart++;
									commandList.add(line.split(":")[1].split(";")[0].substring(0, line.split(":")[1].split(";")[0].indexOf("=")));
								}
							}
						}
					}
					// One series per command; numberChart stays 0 if the header yielded no
					// commands.
					drawer.initChart(numberChart);
					double[] bufX = new double[numberChart],
							bufY = new double[numberChart];
					boolean[] flag = new boolean[numberChart];
					boolean isRead = false;
					// Ends at end of file, at a bare separator line, or as soon as onPause sets
					// isLock.
					while ((line = lnr.readLine()) != null && !line.equals(OBDCardoctorApplication.LOG_META_INFO_SEPARATOR) && !isLock)//until we will not read all elements
					{
						// Several series: each value goes into its command's slot, and isRead
						// turns true once every flag is set. With commands A and B, the line
						// "10;A;5" fills slot 0 and "11;B;7" completes the set. Unknown commands
						// give index -1, which throws and ends the read. Lines whose second field
						// is "gps" are skipped, and a y that fails to parse becomes 0.
						if (numberChart > 1) {
							String dataArray[] = line.split(";");
							if (dataArray.length > 2) {
								if (!isRead) {
									if (!dataArray[1].equals("gps")) {
										bufX[commandList.indexOf(dataArray[1])] = Double.parseDouble(dataArray[0]);
										try {
											bufY[commandList.indexOf(dataArray[1])] = Double.parseDouble(dataArray[2]);
										} catch (Exception e) {
											bufY[commandList.indexOf(dataArray[1])] = 0;
										}
										flag[commandList.indexOf(dataArray[1])] = true;
										boolean isPaint = true;
										for (boolean tmp : flag) {
											if (!tmp) {
												isPaint = false;
											}
										}
										isRead = isPaint;
									}
								} else {
									// a full set of values is collected: draw it; the current line is skipped
									drawer.setPointForStaticChart(bufX, bufY);
									flag = new boolean[numberChart];
									isRead = false;
									bufX = new double[numberChart];
									bufY = new double[numberChart];
								}
							}
						} else {
							// Single series: each non-gps line with at least three fields is sent
							// at once as its own point, in freshly allocated arrays.
							String dataArray[] = line.split(";");
							if (dataArray.length > 2) {
								if (!dataArray[1].equals("gps")) {
									bufX = new double[numberChart];
									bufY = new double[numberChart];
									bufX[0] = Double.parseDouble(dataArray[0]);
									try {
										bufY[0] = Double.parseDouble(dataArray[2]);
									} catch (Exception e) {
										bufY[0] = 0;
									}
									drawer.setPointForStaticChart(bufX, bufY);
								}
							}
						}
						// Set for every line read, including skipped gps or short lines.
						isEmpty = false;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					boolean isDraw;
					synchronized (OBDDataHistoryGraphFragment.this) {
						// isDrows tells onPause to leave the bitmaps alone while
						// prepareStaticChart runs; it is set in the same step as the pause is
						// checked.
						isDraw = isDrows = !isEmpty && !isLock;
					}
					// Once prepareStaticChart returns, isDrows is cleared so a later onPause may
					// free the bitmaps. The actual drawing waits for message 1 on the handler's
					// thread.
					if (isDraw) {
						drawer.prepareStaticChart();
						isDrows = false;
						myHandler.obtainMessage(1).sendToTarget();
					} else {
						// drawer is shared with onPause, which may already have freed it and set
						// it to null.
						if (drawer != null) {
							drawer.removeAllBitmap();
							drawer = null;
						}
					}
					// The loading dialog is dismissed whether or not reading succeeded, on the UI
					// thread, after the transaction that shows it.
					myHandler.obtainMessage(2).sendToTarget();
					// The reader is closed before the underlying stream it wraps.
					if (lnr != null) {
						try {
							lnr.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		readerThread.setName("HistoryGraph");
		readerThread.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.obd_data_history_graph, container, false);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The elements map and GPS count go into static fields used by onResume. The keys fill
	 * commandList only when it is empty, in HashMap iteration order, so a list built by an earlier
	 * drawGraph is kept.
	 */
	public void setElements(
			HashMap<String, OBDDataHistoryGeneralInfoFragment.ElementSupport> elements,
			int NGPS, long timeStart, long timeStop) {
		OBDDataHistoryGraphFragment.elements = elements;
		numberGPS = NGPS;
		if (commandList.size() == 0) {
			for (String key : elements.keySet()) {
				commandList.add(key);
			}
		}
	}

	@Override
	public void onPause() {
		// isLock is set first so the reader stops at its next line and message 1 skips drawing.
		// Inside the lock, bitmaps are freed only when the reader is not inside
		// prepareStaticChart.
		isLock = true;
		isEmpty = true;
		synchronized (this) {
			if (!isDrows) {
				if (drawer != null) {
					drawer.removeAllBitmap();
					drawer = null;
				} else {
					tryClean = true;
				}
			}
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		// Drawing starts only if the first key in HashMap iteration order has a number above 10.
		// Otherwise the warning is shown, the drawer hidden and the dialog dismissed, because no
		// reader will post message 2.
		isLock = false;
		super.onResume();
		if (elements.keySet().size() > 0) {
			if (elements.get(elements.keySet().iterator().next()).number > 10) {
				drawGraph();
			} else {
				this.getView().findViewById(R.id.warning_message_history_graph).setVisibility(View.VISIBLE);
				this.getView().findViewById(R.id.drawer_data_history).setVisibility(View.GONE);
				df.dismiss();
			}
		} else {
			this.getView().findViewById(R.id.warning_message_history_graph).setVisibility(View.VISIBLE);
			this.getView().findViewById(R.id.drawer_data_history).setVisibility(View.GONE);
			df.dismiss();
		}
	}

}
