package com.galtania.chartbuilder.gui;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Repaint chart
 */

public class RePaintChart {
		private double currentTime;
		private Chart ch;
		private int index;
		private double lastTime;

		
		public RePaintChart(double max_y[], double min_y[], int time_visible, int width, int height, int color[], int widthLine[],
				int countCharts, ArrayList<double []>list_all_x, ArrayList<double []>list_all_y, boolean isStatic,
                            int[] chartsToFill) {
			
			// lastTime is the time of the newest sample.
			lastTime=list_all_x.get(list_all_x.size()-1)[0];
			currentTime=lastTime;
			
			index=list_all_x.size();
			
			// Walks back from the end while sample times stay above lastTime minus the visible
			// time, and never goes below index 1.
			while(index>1&&lastTime-time_visible<currentTime){
				index--;
				currentTime=list_all_x.get(index)[0];
			}
			
			ch=new Chart(max_y, min_y, time_visible, width, height, color, widthLine, countCharts, chartsToFill);
			
			if(isStatic){
				// In static mode, koef samples are averaged into one point. With 1000 samples koef
				// is 10; with fewer than 300 samples koef is 1 and every sample is drawn. The
				// first bucket can hold fewer than koef samples, because index need not start at a
				// multiple of koef.
				int koef=list_all_x.size()/100;
				if(koef<3) koef=1;
				
				double[] temp_y=list_all_y.get(index).clone();
				for(int i=0; i<temp_y.length; i++){
					temp_y[i]=0;
				}
				while(index<list_all_x.size()){
					for(int i=0; i<list_all_y.get(index).length; i++){
						temp_y[i]+=list_all_y.get(index)[i]/koef;
					}
					if(index%koef==0){
						// A copy is passed so that the reset below cannot change what setPoint
						// received.
						ch.setPoint(list_all_x.get(index), temp_y.clone());
						for(int i=0; i<temp_y.length; i++){
							temp_y[i]=0;
						}
					}
					index++;
				}
			}else{
				while(index<list_all_x.size()){
					ch.setPoint(list_all_x.get(index), list_all_y.get(index));
					index++;
				}
			}
		}
		
	   
	   public Bitmap getBitmap(){
		 return ch.getBitmap();
	   }

		public int getLastX() {
			return ch.getPoint_x();
		}
		
		public int[] getLastY(){
			return ch.getPoint_y();
		}

		public double getCurentTime() {
			return ch.getStartTime();
		}
		
		public double[] getScaleY(){
			return ch.getScaleY();
		}

		public void removeAllBitmap() {
			ch.removeAllBitmap();
		}


}
