package com.galtania.chartbuilder.gui;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Repaint chart
 */

public class RePaintChart {
		private double currentTime;
		private Chart chart;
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
			
			chart=new Chart(max_y, min_y, time_visible, width, height, color, widthLine, countCharts, chartsToFill);
			
			if(isStatic){
				// In static mode, samplesPerPoint samples are averaged into one point. With 1000
				// samples samplesPerPoint is 10; with fewer than 300 samples it is 1 and every sample
				// is drawn. The first bucket can hold fewer than samplesPerPoint samples, because
				// index need not start at a multiple of samplesPerPoint.
				int samplesPerPoint=list_all_x.size()/100;
				if(samplesPerPoint<3) samplesPerPoint=1;
				
				double[] averageY=list_all_y.get(index).clone();
				for(int i=0; i<averageY.length; i++){
					averageY[i]=0;
				}
				while(index<list_all_x.size()){
					for(int i=0; i<list_all_y.get(index).length; i++){
						averageY[i]+=list_all_y.get(index)[i]/samplesPerPoint;
					}
					if(index%samplesPerPoint==0){
						// A copy is passed so that the reset below cannot change what setPoint
						// received.
						chart.setPoint(list_all_x.get(index), averageY.clone());
						for(int i=0; i<averageY.length; i++){
							averageY[i]=0;
						}
					}
					index++;
				}
			}else{
				while(index<list_all_x.size()){
					chart.setPoint(list_all_x.get(index), list_all_y.get(index));
					index++;
				}
			}
		}
		
	   
	   public Bitmap getBitmap(){
		 return chart.getBitmap();
	   }

		public int getLastX() {
			return chart.getPoint_x();
		}
		
		public int[] getLastY(){
			return chart.getPoint_y();
		}

		public double getCurrentTime() {
			return chart.getStartTime();
		}
		
		public double[] getScaleY(){
			return chart.getScaleY();
		}

		public void removeAllBitmap() {
			chart.removeAllBitmap();
		}


}
