/*
 * Shows connection icons for BT, ECU and OBD and an optional bracketed status text. setState
 * cancels any blink thread for that device, then either sets the on or off icon directly or starts
 * a Blink thread. That thread posts alternating on/off messages every 500 ms, and the handler
 * applies them on the UI thread. blinkThreads is indexed by the device constant, so dev must be 0
 * to 3, and only indices 0 to 2 change an icon.
 */
package com.ixlevio.mymoto.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.util.Logger;

public class ConnectionPanel extends LinearLayout {

	public static final int DISCONNECTED = 0;
	public static final int CONNECTING = 1;
	public static final int CONNECTED = 2;

	public static final int BT = 0;
	public static final int ECU = 1;
	public static final int OBD = 2;
	public static final int GPS = 3;
	
	private static String tag = "view connectionPanel";
	
	ImageView ibt = null, iecu = null, iobd = null;
	Drawable picBtOff = null;
	Drawable picBtOn = null;
	Drawable picEcuOff = null;
	Drawable picEcuOn = null;
	Drawable picObdOff = null;
	Drawable picObdOn = null;
	TextView status = null, lstatbrack = null, rstatbrack = null;

	/**
	 * Carries the device index and a stop flag; its run loop is supplied where setState creates
	 * it.
	 */
	class Blink extends Thread {
		boolean isrun = true;
		int dev = 0;

		public Blink(int parameter) {
			dev = parameter;
		}

		public void cancel() {
			isrun = false;
		}
	}

	Blink[] blinkThreads = new Blink[4];

	public ConnectionPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.connection_panel, this,
				true);
		init();
	}

	public ConnectionPanel(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.connection_panel, this,
				true);
		init();
	}

	void init() {
		ibt = (ImageView) findViewById(R.id.ibt);
		iecu = (ImageView) findViewById(R.id.iecu);
		iobd = (ImageView) findViewById(R.id.iobd);
		picBtOff = getResources().getDrawable(R.drawable.icon_bt);
		picBtOn = getResources().getDrawable(R.drawable.icon_bt_on);

		picEcuOff = getResources().getDrawable(R.drawable.icon_ecu);
		picEcuOn = getResources().getDrawable(R.drawable.icon_ecu_on);

		picObdOff = getResources().getDrawable(R.drawable.icon_connect);
		picObdOn = getResources().getDrawable(R.drawable.icon_connect_on);

		status = (TextView) findViewById(R.id.status);
		lstatbrack = (TextView) findViewById(R.id.lstatbrack);
		rstatbrack = (TextView) findViewById(R.id.rstatbrack);

		setState(BT, DISCONNECTED);
		setState(ECU, DISCONNECTED);
		setState(OBD, DISCONNECTED);
	}

	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			boolean isOn = msg.getData().getBoolean("on");
			int dev = msg.getData().getInt("dev");

			// A message is applied only while a running blink thread holds the device's slot, so
			// messages arriving after a switch to CONNECTED or DISCONNECTED do not overwrite the
			// final icon.
			if (blinkThreads[dev] != null) {
				if (blinkThreads[dev].isrun)
					setImgSrcResId(dev, isOn);
			}

		};
	};

	public void setState(int dev, int state) {

		if (blinkThreads[dev] != null) {
			blinkThreads[dev].cancel();
			blinkThreads[dev] = null;
		}

		switch (state) {
		case CONNECTING:
			// toggles the icon every 500 ms until cancelled
			blinkThreads[dev] = new Blink(dev) {
				@Override
				public void run() {
					boolean isOn = true;

					// The first message shows the icon on; it then flips after each 500 ms sleep.
					while (isrun) {
						Message msg = handler.obtainMessage();
						msg.getData().putInt("dev", dev);
						msg.getData().putBoolean("on", isOn);
						handler.sendMessage(msg);
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							// An interrupted sleep is only logged, so the loop goes on until
							// cancel clears isrun.
							Logger.error(getContext(),tag,e.getMessage(),e);
						}
						if (isOn) {
							isOn = false;
						} else {
							isOn = true;
						}

					}
				}
			};
			blinkThreads[dev].setName(blinkThreads[dev].getName());
			blinkThreads[dev].start();
			break;
		case CONNECTED:
			setImgSrcResId(dev, true);
			invalidate();
			break;
		case DISCONNECTED:
			setImgSrcResId(dev, false);
			invalidate();
			break;
		default:
			break;
		}
	}

	/**
	 * Only BT, ECU and OBD have images switched here; other indices are ignored.
	 */
	private void setImgSrcResId(int dev, boolean isOn) {
		switch (dev) {
		case BT:
			ibt.setImageDrawable(isOn ? picBtOn : picBtOff);
			break;
		case ECU:
			iecu.setImageDrawable(isOn ? picEcuOn : picEcuOff);
			break;
		case OBD:
			iobd.setImageDrawable(isOn ? picObdOn : picObdOff);
			break;
		default:
			break;
		}
	}

	public void setStatus(String st) {

		// A null or empty status hides the text and both brackets.
		if (st != null && st.length() > 0) {
			lstatbrack.setVisibility(VISIBLE);
			rstatbrack.setVisibility(VISIBLE);
			status.setVisibility(VISIBLE);
			status.setText(st);
			invalidate();
		} else {
			status.setVisibility(GONE);
			lstatbrack.setVisibility(GONE);
			rstatbrack.setVisibility(GONE);
		}
	}

}
