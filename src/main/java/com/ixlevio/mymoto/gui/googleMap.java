package com.ixlevio.mymoto.gui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * Map fragment that draws a logged trip
 * as colored polylines on a google map.
 *
 */
public class googleMap extends SupportMapFragment  {
	/**
	 * Path passed to FileInputStream as is, so it must be a full file path.
	 */
	String historyFileName;
	/**
	 * Handler to communicate with Maps and draw the
	 * colored polylines on the map.
	 */
	Handler myHandler = new Handler(){

		// Runs on the thread that created the handler, so the map is only touched there. Bundle
		// key "1" holds a finished polyline, and keys "2" and "3" hold the latitude and longitude
		// to centre on at zoom 15.
		@Override
		public void handleMessage(Message msg){
			GoogleMap map = getMap();
			switch (msg.what) {
			case 1:
				map.addPolyline((PolylineOptions) ((Bundle) msg.obj).get("1"));
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(((Bundle) msg.obj).getDouble("2"), ((Bundle) msg.obj).getDouble("3")), 15));
				break;

			// Any other code only moves the camera.
			default:
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(((Bundle) msg.obj).getDouble("2"), ((Bundle) msg.obj).getDouble("3")), 15));
				break;
			}
		}
	};

	public void setFileName(String fileName)
	{
		historyFileName=fileName;
		
	}
	/**
	 * Read the log file and display the data with 
	 * different colors for speed (PID 010D).
	 * Speed below 20 = green
	 * Speed 20-40 = yellow
	 * Speed 40-60 = orange
	 * Speed 60+ = red
	 */
	public void drawMap(){
		try{
			// The log is read off the calling thread, and every map change is posted through
			// myHandler.
			Thread readerThread = new Thread(){
				@Override
				public void run(){

					PolylineOptions rectOptions;
					rectOptions = new PolylineOptions();
					LineNumberReader lnr;
					FileInputStream fis;
					String result;
					String[] rowData;
					try {
						fis = new FileInputStream(historyFileName);
						lnr = new LineNumberReader(new InputStreamReader(fis));
						// read header
						result = lnr.readLine();
						Double lat = 0.0;
						Double lng = 0.0;
						Double value =0.0;
						Double oldValue=0.0;

						int count =0;
						while(true){
							result = lnr.readLine();
							if(result==null)break;
							// A line of a single "*" ends the trip data.
							if(result.equals("*"))break;
							// Rows are split on ";". Field 1 is the row type and field 2 its
							// value, and a "gps" value is "lat:lng".
							rowData = result.split(";");
							if(rowData.length>1){
								if(rowData[1].equals("gps")){
									lat = Double.valueOf(rowData[2].split(":")[0]);
									lng = Double.valueOf(rowData[2].split(":")[1]);
									rectOptions.add(new LatLng(lat,lng));
									count++;
								}else if(rowData[1].equals("010D")){
									value = Double.valueOf(rowData[2]);
									// A new segment starts only when speed enters a new band. The
									// current polyline is sent, and the next one begins at the
									// last gps point so segments join. For example, oldValue 35
									// and value 45 starts an orange segment. A value of exactly 20
									// matches no band and changes nothing; the next band after it
									// starts a segment.
									if(value>60){
										if(oldValue<=60){
											Bundle bundle = new Bundle();
											bundle.putParcelable("1", rectOptions);
											bundle.putDouble("2", lat);
											bundle.putDouble("3", lng);
											myHandler.obtainMessage(1, 0, 0, bundle).sendToTarget();
											rectOptions =new PolylineOptions();
											rectOptions.add(new LatLng(lat,lng));
											rectOptions.color(0xffFF0000);
										}
									}else if(value>40){
										if(oldValue<=40||oldValue>60){
											Bundle bundle = new Bundle();
											bundle.putParcelable("1", rectOptions);
											bundle.putDouble("2", lat);
											bundle.putDouble("3", lng);
											myHandler.obtainMessage(1, 0, 0, bundle).sendToTarget();
											rectOptions =new PolylineOptions();
											rectOptions.add(new LatLng(lat,lng));
											rectOptions.color(0xffBB4400);
										}
									}else if(value>20){
										if(oldValue<=20||oldValue>40){
											Bundle bundle = new Bundle();
											bundle.putParcelable("1", rectOptions);
											bundle.putDouble("2", lat);
											bundle.putDouble("3", lng);
											myHandler.obtainMessage(1, 0, 0, bundle).sendToTarget();
											rectOptions =new PolylineOptions();
											rectOptions.add(new LatLng(lat,lng));
											rectOptions.color(0xff888800);
										}
									}else if(value<20){
										// oldValue starts at 0, so the first reading below 20 also
										// opens a green segment.
										if(oldValue==0 ||oldValue>=20){
											Bundle bundle = new Bundle();
											bundle.putParcelable("1", rectOptions);
											bundle.putDouble("2", lat);
											bundle.putDouble("3", lng);
											myHandler.obtainMessage(1, 0, 0, bundle).sendToTarget();
											rectOptions =new PolylineOptions();
											rectOptions.add(new LatLng(lat,lng));
											rectOptions.color(0xff44BB00);
										}
									}


								}
							}
							// Updated after every data row. A gps row carries the last speed
							// forward unchanged.
							oldValue=value;
						}

						// After the data ends, the last segment is drawn and the camera centred on
						// the last gps point.
						Bundle bundle = new Bundle();
						bundle.putParcelable("1", rectOptions);
						bundle.putDouble("2", lat);
						bundle.putDouble("3", lng);
						myHandler.obtainMessage(1, 0, 0, bundle).sendToTarget();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			};
			readerThread.setName("googleMap");
			readerThread.start();
		}catch (Exception e) {

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
