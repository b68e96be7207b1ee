/*
 * Reads a recorded log from the app's assets, keeps its Speed and MAF readings, and replays them
 * onto a chart view. onCreate fills three lists, then starts a thread that sleeps for the gap
 * between consecutive Speed timestamps and posts message 1 carrying the sample index. The handler
 * on the main thread reads both value lists at that index and plots them at the current wall-clock
 * time. onDestroy interrupts the thread so it stops posting.
 */
package com.galtania.chartbuilder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;

import com.galtania.chartbuilder.gui.Drawer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MainActivity extends Activity {
	
	Drawer drawer;
	Thread myThread;
	ArrayList<Double> speedTime = new ArrayList<Double>();
	ArrayList<Double> speedValue = new ArrayList<Double>();
	ArrayList<Double> MAFValue = new ArrayList<Double>();
	int chartsValue = 0;

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			double[] valuesX, valuesY;
			switch (message.what) {

			case 1:
				double speedV, MAFV,time;
				time=System.currentTimeMillis();
				// Both series share the current time as X, not the recorded timestamp.
				speedV = speedValue.get(message.arg1);
				MAFV = MAFValue.get(message.arg1);
				
				valuesX = new double[] {time,time};
				valuesY = new double[] { speedV, MAFV };
				drawer.setPoint(valuesX, valuesY);

				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		drawer=(Drawer)findViewById(R.id.myDrawer);
		// Runs before the replay thread starts, so the chart is set up before any setPoint call
		// can arrive.
		drawer.initChart(2, new int[] {0, 1},new int[] {0, 1});
		try
		{
		  String line;
		  String[] str;
		InputStream fstream=this.getBaseContext().getAssets().open("1345472502800.txt");
		
	    System.out.println();
	    	BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
		
		while ((line = br.readLine()) != null)   {
			// Fields are split on ';': a Speed line gives its time in field 0 and its value in
			// field 3, and a MAF line gives only field 3, so "1000;a;b;42" adds time 1000 and
			// value 42. A line containing both words feeds both lists.
			if(line.indexOf("Speed")>=0){
				str=line.split(";");

				speedTime.add(Double.parseDouble(str[0]));
			    speedValue.add(Double.parseDouble(str[3]));
			}
			if(line.indexOf("MAF")>=0){
				str=line.split(";");
				MAFValue.add(Double.parseDouble(str[3]));
			}
		}
		}catch (IOException e)
		{
		e.printStackTrace();
		}
		
		// replays the recorded values with their original timing, up to the last of them
		myThread = new Thread() {
			@Override
			public void run() {

				// i + 1 must stay inside speedTime so the next timestamp exists, and i inside
				// MAFValue so the handler's get(i) is in range; with 5 Speed and 3 MAF samples,
				// indexes 0 to 2 are posted.
				for (int i = 0; i + 1 < speedTime.size() && i < MAFValue.size(); i++) {

					try {
						// The gap is in the log's time units, used as milliseconds: timestamps
						// 1000 and 1250 sleep 250 ms before index 0 is posted.
						int delta=(int)(speedTime.get(i+1)-speedTime.get(i));
						sleep(delta);
						myHandler.obtainMessage(1, i, i).sendToTarget();
					} catch (InterruptedException e) {
						// the activity is gone
						return;
					}
				}
			}
		};
		myThread.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	@Override
    protected void onPause() {
        super.onPause();
    }
	@Override
	protected void onStop(){
	   super.onStop();

	}
	@Override
	protected void onStart(){
	   super.onStart();

	}
	@Override
	protected void onDestroy() {
		// Interrupting makes the pending sleep throw, and the thread returns.
		myThread.interrupt();
		super.onDestroy();
	}
}
