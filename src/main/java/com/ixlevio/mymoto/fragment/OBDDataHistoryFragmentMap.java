/*
 * Draws the GPS track from a history log file on a Google map as a chain of short polylines, each
 * coloured by how one selected command's reading compares with that command's minimum, mean and
 * maximum. drawLine stops any earlier reader, sets up the colour scale and starts a background
 * thread that parses the file. The thread posts numbered messages to myHandler, which makes every
 * map and view change: 1 adds a polyline, 2 relabels the selector, 3 clears the map, and 4 fits
 * the camera and dismisses the dialog. setElements must run before onActivityCreated, which wires
 * the left and right labels to cycle through the commands.
 */
package com.ixlevio.mymoto.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;

public class OBDDataHistoryFragmentMap extends OBDDataHistoryFragment {

	/**
	 * Static labels shared by all instances and looked up in onActivityCreated; maxValue and
	 * minValue are found only when there is enough data to draw.
	 */
	private static TextView tv;
	private static TextView t_left;
	private static TextView t_right;
	private static TextView maxValue;
	private static TextView minValue;
	
	int color;
	int blue;
	int green;
	int red;
	/**
	 * Counts the GPS points added to the current segment since it was last sent; a segment is sent
	 * once it holds at least two.
	 */
	private int namberPoint = 0;
	/**
	 * True while paused; the reader then neither sends segments nor message 4.
	 */
	boolean isStop = true;
	/**
	 * Per-command statistics keyed by command name; min_value, max_value, value and number feed
	 * the colour scale.
	 */
	static HashMap<String, OBDDataHistoryGeneralInfoFragment.ElementSupport> elements;
	static int numberGPS;
	private static ArrayList<String> commandList = new ArrayList<String>();
	/**
	 * Index into commandList of the command being drawn; it also picks the palette entry.
	 */
	private int currentPosition = 0;
	int currentColor;

	/**
	 * Opaque ARGB palette of six colours repeated three times, indexed by command position.
	 */
	int[] colorTemp = new int[] {0xff66cc66,0xffff6600,0xff3366cc,0xffcccc33,0xffcc3333,0xff33cccc,0xff66cc66,0xffff6600,0xff3366cc,0xffcccc33,0xffcc3333,0xff33cccc,0xff66cc66,0xffff6600,0xff3366cc,0xffcccc33,0xffcc3333,0xff33cccc};
	private double max = 0;
	private double min = 0;
	/**
	 * Mean reading of the current command, computed in drawLine as value divided by number.
	 */
	private double aprox = 0;
	private double alpha = 0;
	/**
	 * While true, GPS points are also added to the bounds builder; it becomes false after the
	 * first full pass, so later redraws reuse those bounds.
	 */
	private boolean isFirst = true;
	boolean isNumberFormatException;
	/**
	 * Set once at least one point has gone into bld, because building empty bounds is not allowed.
	 */
	boolean isInitBuilder = false;	
	LatLngBounds.Builder bld = new LatLngBounds.Builder();
	GoogleMap map;
	/**
	 * The thread reading the file for the line shown; one that is no longer it stops.
	 */
	volatile Thread drawingThread;
	/*
	 * setElements - назначение полей 
	 */
	public void setElements(
			HashMap<String, OBDDataHistoryGeneralInfoFragment.ElementSupport> e, int numberGPS) {
		// Writes static fields through this, so the values reach every instance.
		this.elements = e;
		this.numberGPS = numberGPS;
		this.commandList =  new ArrayList<String>();
		// The order follows HashMap iteration, not any order the caller chose; left and right
		// cycle through it.
		for (String str: e.keySet()){
			commandList.add(str);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Called first only so that the base class stores the file name; the layout is inflated
		// with no parent.
		return inflater.inflate(R.layout.obd_data_history_map, null);
	}
	
	 /**
	  * Created with the no-argument constructor, so it runs on the looper of the thread that
	  * builds the fragment; reader threads use it to reach the views and the map.
	  */
	 Handler myHandler = new Handler() {
	        public void handleMessage(Message msg) {	        	
	        	try{
		     		// Fetched again for every message; if the lookup fails, map keeps its previous
		     		// value, which may be null.
		     		map = ((SupportMapFragment) getFragmentManager()
							.findFragmentById(R.id.map)).getMap();
		     	}catch (Exception e){
		     	}
	        	
	        	
	        	switch (msg.what) {
	        	
	        	case 1: {
	        			Bundle bundle = (Bundle) msg.obj;       			
	        			
	        			PolylineOptions po = (PolylineOptions) bundle.get("1");
	        			
	        			if (map!=null){
	        			map.addPolyline(po);
	        			}
	        			break;
	        			}
	        	
	        	// Labels wrap around. With three commands and currentPosition 0, the left label
	        	// shows index 2 and the right label index 1; at position 2, 2 > 1, so the right
	        	// label shows index 0.
	        	case 2:
	        		tv.setText(elements.get(commandList.get(currentPosition)).getShortName());
	        		Toast.makeText(getActivity(), elements.get(commandList.get(currentPosition)).getCmdName(), Toast.LENGTH_LONG).show();
	        		tv.setTextColor(colorTemp[currentPosition]);
        				if (currentPosition==0){
        					t_left.setText(elements.get(commandList.get(commandList.size()-1)).getShortName());
        					t_left.setTextColor(colorTemp[commandList.size()-1]);
        				}else{
        					t_left.setText(elements.get(commandList.get(currentPosition-1)).getShortName());
        					t_left.setTextColor(colorTemp[currentPosition-1]);
        				}
        				if (currentPosition>(commandList.size()-2)){
        					t_right.setText(elements.get(commandList.get(0)).getShortName());
        					t_right.setTextColor(colorTemp[0]);
        				}else{
        					t_right.setText(elements.get(commandList.get(currentPosition+1)).getShortName());
        					t_right.setTextColor(colorTemp[currentPosition+1]);
        				}
                         
        				maxValue.setText(elements.get(commandList.get(currentPosition)).getMaxValue()+"");
        				minValue.setText(elements.get(commandList.get(currentPosition)).getMinValue()+"");
        				maxValue.setIncludeFontPadding(false);
        				minValue.setIncludeFontPadding(false);
        				
						// Labels are disabled here and enabled again by message 3, which the new
						// reader sends as its first step.
						tv.setEnabled(false);
						t_right.setEnabled(false);
						t_left.setEnabled(false);
	        		break;
	        		
	        	// Removes every polyline drawn for the previous command before the new pass adds
	        	// its own.
	        	case 3:
					if (map!=null)
						map.clear();
					tv.setEnabled(true);
					t_right.setEnabled(true);
					t_left.setEnabled(true);
					break;
	        	case 4: 
	        		if (isInitBuilder){
					// The fit to these bounds runs inside a one-shot camera-change listener that
					// removes itself after moving with 50 px padding.
					final LatLngBounds bounds = bld.build();	                  	
	                  	
						if (map!=null)
						map.setOnCameraChangeListener(new  GoogleMap.OnCameraChangeListener() {
						     		@Override
						        	public void onCameraChange(CameraPosition arg0) {
						                   // Move camera.
						     			map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));						     							 
						                   // Remove listener to prevent position reset on camera move.
						                   map.setOnCameraChangeListener(null);
						               }
						         }						
						);
						
						// This move causes a camera change, which makes the listener above run.
						if (map!=null)
						map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(1,1)));
						
	        		}
	        		// Dismissed whether or not any bounds were collected.
	        		df.dismiss();
	        		break;
	        	
	        	case 5: 
	        		break;
	        	
	        	}
	        }
	};
	
	public void onActivityCreated(Bundle savedInstanceState) { super.onActivityCreated(savedInstanceState);
		
		isStop = false;		
		
		// Draws only when more than 10 GPS points were counted and at least one command exists;
		// otherwise it shows a notice.
		if (numberGPS>10 && commandList.size()>0){		
			tv = (TextView) getView().findViewById(R.id.text_map);
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the centre label fits the camera to the track again.
					myHandler.obtainMessage(4).sendToTarget();
					
				}
			});
			t_left = (TextView) getView().findViewById(R.id.text_map_left);
			t_right = (TextView) getView().findViewById(R.id.text_map_right);
			maxValue = (TextView) getView().findViewById(R.id.maxValue);
			minValue = (TextView) getView().findViewById(R.id.minValue);
			t_left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {	
					// Steps back with wraparound: with three commands, moving left from 0 gives
					// -1, which becomes 2.
					currentPosition--;
					namberPoint = 0;
					if (currentPosition<0)
						currentPosition = commandList.size()-1;
					
					drawLine(commandList.get(currentPosition));
					
				}
			});
			t_right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Steps forward with wraparound: with three commands, moving right from 2
					// gives 3, which becomes 0.
					currentPosition++;
					namberPoint = 0;
					if (currentPosition>commandList.size()-1)
						currentPosition=0;
					
					drawLine(commandList.get(currentPosition));
					
				}
			});		
			
			drawLine(commandList.get(0));
				
			
		}else{				
	    	// With too little data, the dialog is closed at once and the arrows are hidden.
	    	df.dismiss();	    	
	    	tv = (TextView) getView().findViewById(R.id.text_map);
	    	tv.setText(getString(R.string.not_enough_information));
	    	tv.setTextColor(Color.RED);
	    	t_left = (TextView) getView().findViewById(R.id.text_map_left);
			t_right = (TextView) getView().findViewById(R.id.text_map_right);
			t_left.setVisibility(View.GONE);
			t_right.setVisibility(View.GONE);
			
			// isStop was set false above, so message 5 is sent; its handler does nothing.
			if (!isStop)
				myHandler.obtainMessage(5).sendToTarget();			
			
	    }
					
	}
	
	public void drawLine(final String commandName){
		// Any exception here, including an InterruptedException from join, is swallowed by the
		// catch at the end, and then no new reader starts.
		try{
		// The previous reader stops at its next line and is waited for, so the new one has the
		// counters, colours and bounds to itself and its message 3 clears what it sent.
		Thread previous = drawingThread;
		drawingThread = null;
		if (previous != null)
			previous.join();
		namberPoint = 0;
		
		// With no readings, min, max, the mean and the colours keep their values from the previous
		// command.
		if (elements.get(commandName).number>0){
		min = elements.get(commandName).min_value;
		max = elements.get(commandName).max_value;
		aprox = elements.get(commandName).value/elements.get(commandName).number;
		
		color = colorTemp[currentPosition];
		
		green = Color.green(color);
		blue = Color.blue(color);
		red = Color.red(color);	
		
		View layout=getView().findViewById(R.id.colors1);
		
		// Legend bar running from green through the command's palette colour to red, matching the
		// scale used for segment colours.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {Color.GREEN, color, Color.RED});
		gd.setCornerRadius(0f);
				layout.setBackgroundDrawable(gd);		
		}
		// Sent before the thread starts, so the relabel is queued ahead of the reader's message 3.
		myHandler.obtainMessage(2).sendToTarget();
		
		
			Thread readerThread =  new Thread() {
			

			@Override
			public void run() {  
				// Every message goes through the handler, because the map and views may only be
				// changed on the handler's thread.
				myHandler.obtainMessage(3).sendToTarget();
				PolylineOptions rectOptions = new PolylineOptions();
				
        try {
                // Reads the static name set by the base class's onCreateView.
                FileInputStream fis = new FileInputStream(getHistoryFileName());
                
                LineNumberReader lnr = new LineNumberReader(
                                new InputStreamReader(fis));
                String str;
 
                // skip the header block enclosed in "*****" markers
                if (lnr.readLine().indexOf(OBDCardoctorApplication.LOG_META_INFO_SEPARATOR) > -1) {                	
                	// If the first line contains the separator, two more lines are skipped, then
                	// lines are read up to one equal to the separator; otherwise the first line is
                	// still consumed and never parsed.
                	lnr.readLine();
                	lnr.readLine();
                	while (!(lnr.readLine().equals(OBDCardoctorApplication.LOG_META_INFO_SEPARATOR))){}
                }
                // Declared outside the loop, so each command reading uses the last GPS point that
                // was taken.
                Double latitude=0d,longitude=0d,value=0d;
                int gpsPointCount = 0;
                alpha = 0;
                
                // Stops as soon as drawLine hands the job to another thread, or at end of file.
                while (drawingThread == this && (str = lnr.readLine()) != null) { 
                        if (str.equals(OBDCardoctorApplication.LOG_META_INFO_SEPARATOR)) {
                                break;
                        }

                        // Fields are split on ";". For example "…;gps;55.7:37.6" gives latitude
                        // 55.7 and longitude 37.6; for a command line, field 2 is its reading.
                        String[] sstr = str.split(";");

                        if (sstr.length > 1) {
                        	if (sstr[1].equals("gps") && sstr.length>2){
                        		// The counter goes 1, 2, 3 and is reset at 3, so the third, sixth,
                        		// ninth and later GPS lines are plotted.
                        		gpsPointCount++;
                        				// take only every third GPS point
                        				if (gpsPointCount>2){
                        				gpsPointCount = 0;
                        				latitude = Double.valueOf(sstr[2].split(":")[0]);
                        				longitude = Double.valueOf(sstr[2].split(":")[1]);
                        				rectOptions.add(new LatLng(latitude,longitude));
                        				if (isFirst){
                        					bld.include(new LatLng(latitude,longitude));      				
                                			isInitBuilder = true;
                               		}
                        			namberPoint++;
                        			}
                        	}
                        		else
                        	if (sstr[1].equals(commandName)){
                        		isNumberFormatException = false;
                        		try {
									value = Double.valueOf(sstr[2]);												
								} catch (NumberFormatException ex) {
									// A reading that cannot be parsed turns the segment grey; value
									// keeps its previous value.
									isNumberFormatException = true;
								}
                        		
                        		// Colour example for base colour 0xff66cc66 (red 102, green 204,
                        		// blue 102) and alpha 0.6: red becomes 102 + 91 = 193, green
                        		// becomes 20 + 204 = 224, and blue stays 102.
                        		if (value>aprox){
                        			// Example: with a mean of 75, a max of 100 and value = 90, alpha
                        			// is 0.6.
                        			alpha=(value-aprox)/(max - aprox);												
									currentColor = Color.rgb(red + (int) ((0xff-red) * alpha), (int) ((1-alpha) * (0xff-green)) + green, blue);												
								}else
									if (value<aprox){
										alpha=(value-min)/(aprox-min);
										currentColor = Color.rgb(red, green + (int) ((0xff-green) * alpha), blue + (int) ((1-alpha) * (0xff-blue)));
									}else{										
										currentColor = color;			
									}								
                        		
                        		if (isNumberFormatException)
                        			currentColor = Color.rgb(150, 150, 150);
                        			
                        		// Segments are cut only at a reading of this command, so each
                        		// segment takes the colour of the reading that ends it.
                        		if (namberPoint>=2){                        			
                        			
                        			rectOptions.color(currentColor);
                        			namberPoint = 0;
                        			Bundle map = new Bundle();
                        			map.putParcelable("1", rectOptions);
                        			
                        			// While paused, the segment is dropped, but it is still reset
                        			// below.
                        			if (!isStop){
                        				myHandler.obtainMessage(1, map).sendToTarget();
                        			}
                        				                        			
                        			// A fresh object is made once the old one is sent, so the one
                        			// handed to the handler is not changed afterwards. Starting it
                        			// at the last point joins consecutive segments end to end.
                        			rectOptions = new PolylineOptions();                        			
                        			rectOptions.add(new LatLng(latitude,longitude));
                        		}                     		
                        		
                        	}
                        }                        
                       
                        
                        }
               
                // The camera fit and the dialog dismissal happen only after the first whole pass
                // through the file; a pass cut short or a paused fragment leaves them to the next.
                if (isFirst && drawingThread == this && !isStop){
                	myHandler.obtainMessage(4).sendToTarget();
                	isFirst = false;
                }
                lnr.close();
                fis.close();
                
        }
 catch (FileNotFoundException e1) {
                e1.printStackTrace();
        } catch (IOException e2) {
                e2.printStackTrace();
        }
				
	}};
	// Set before start, so the loop's drawingThread == this check holds from the thread's first
	// line.
	readerThread.setName("OBDHistoryFragmentMap");
	drawingThread = readerThread;
	readerThread.start();	
			
		}catch(Exception e){
		}
	}
	
	public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);
		}
	
	@Override
	public void onPause() {
		// Makes the reader drop segments until the fragment resumes.
		isStop = true;
		super.onPause();
		}
	
	@Override
	public void onResume() {
		// Lets the reader send segments again; those dropped while paused are not resent.
		isStop = false;
		super.onResume();
		}
	

}
