/*
 * Draws one or more data series into an off-screen bitmap as a sweeping line chart. Each setPoint
 * call maps a sample to pixels and draws the segment from the previous point, first erasing the
 * strip it covers so older data is overwritten in place. When x passes the right edge, the segment
 * is drawn again shifted left by the width, and the time origin moves forward by one visible span,
 * so the trace wraps around. All series share the x of the first entry, and optional fills shade
 * the area under a single series or between two chosen series. The first two setPoint calls after
 * construction only set the starting point.
 */
package com.galtania.chartbuilder.gui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

/**
 * Chart object
 */

public class Chart {
	
	/**
	 * One stroke paint per series; each is copied into fillPaint with alpha 0x40 for the area
	 * under a lone series.
	 */
	Paint p[]=new Paint[0];
	Paint fillPaint[]=new Paint[0];
	Paint fillPaintPositive = new Paint();
	Paint fillPaintNegative = new Paint();
	Paint clearPaint = new Paint();
	
	/**
	 * The constructor sets this to 1, and setPoint only stores reference points while it is below
	 * 3, so the first two samples draw nothing and the third draws the first segment.
	 */
	int level=0; 
	
	boolean isVisible=true; 
	
	boolean isFirst=false; 

	
	int  display_time; 
	
	int numberChart;
	
	/**
	 * Time units per pixel: time_visible 1000 over width 500 gives 2.
	 */
	double scale_x;
	/**
	 * Value units per pixel for each series: max 10, min 0 and height 200 give 0.05.
	 */
	double scale_y[];
	double start_time=0;
	
	/**
	 * Only index 0 of the x arrays is read or written, because all series share one horizontal
	 * position.
	 */
	int old_point_x[], point_x[], old_point_y[], point_y[], temp_correct;
	double[] old_x;
	double max_y[], min_y[];
	
	/**
	 * Holds the indexes of the main and secondary series whose gap is shaded; null turns the
	 * shading off.
	 */
	private int[] twoChartsToDrawDif;

	int timeVis;
	int height;
	int width;
	
	private static final int NEGATIVE_COLOR_START = 0x40ff0000;
	private static final int NEGATIVE_COLOR_FINISH = 0xffb20000;
	private static final int POSITIVE_COLOR_START = 0x2000cc00;
	private static final int POSITIVE_COLOR_FINISH = 0xff008e00;
	
	private Bitmap bitmapForDrawer;
	private Canvas c;
	
	Rect rect_chart;
	Rect rect_canvas;
	
	Chart(double[] max, double[] min, int time_visible, 
		  int width, int height, int[] color, 
		  int[] width_line, int number_charts, int[] twoChartsToDrawDif) {
		
		this.numberChart = number_charts;
		p=new Paint[numberChart];
		
		fillPaint=new Paint[numberChart];
		
		scale_y=new double[numberChart];

		old_point_x=new int[numberChart];
		old_x=new double[numberChart];
		
		point_x=new int[numberChart];
		
		old_point_y=new int[numberChart];

		point_y=new int[numberChart];
		
		max_y=max;
		min_y=min;

		this.twoChartsToDrawDif = twoChartsToDrawDif;

		// Both gap paints take the first series' stroke width and get no color, since
		// drawDifference sets a gradient shader before every use.
		if(twoChartsToDrawDif != null && number_charts > 0)
			initFillPaints(width_line[0], height);

		for(int i=0;i<numberChart;i++) {
			p[i]=new Paint();
			p[i].setColor(color[i]);
			p[i].setStrokeWidth(width_line[i]);
			p[i].setDither(true);
			p[i].setStyle(Paint.Style.STROKE);
			p[i].setStrokeJoin(Paint.Join.MITER);
			p[i].setStrokeCap(Paint.Cap.ROUND);
			p[i].setAntiAlias(true);

			fillPaint[i]=new Paint(p[i]);
			fillPaint[i].setStyle(Paint.Style.FILL);
			fillPaint[i].setAlpha(0x40);
            
			// Dividing by height puts a value at min on the bottom row and one at max on the top
			// row.
			scale_y[i]=(max_y[i]-min_y[i])/height;
		}
		// создание размеров графика 
		scale_x=(double)time_visible/width;
         
		if(bitmapForDrawer != null)
			bitmapForDrawer.recycle();
		bitmapForDrawer = null;
		System.gc();
		
		bitmapForDrawer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
        this.timeVis=time_visible;
        this.height=height;
        this.width=width;
        
   		c = new Canvas(bitmapForDrawer);
   		
   		// CLEAR mode makes rectangles drawn with this paint erase pixels to transparent instead of
   		// painting over them.
   		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
   		
   		rect_chart=new Rect();
   		rect_chart.top=0;
   		rect_chart.bottom=height;
   		
   		rect_canvas=new Rect();
   		rect_canvas.top=0;
   		rect_canvas.bottom=height;
   		
   		level++;
	}

	private void initFillPaints(int width_line, int height) {
		Paint p = new Paint();
		p.setStrokeWidth(width_line);
		p.setDither(true);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeJoin(Paint.Join.MITER);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);

		fillPaintPositive = new Paint(p);
		fillPaintNegative = new Paint(p);
	}

	/**
	 * x is measured from start_time and divided by scale_x, and y is inverted so that larger
	 * values sit higher. With scale_x 2 and start_time 1000, x 1200 gives column 100; with scale_y
	 * 0.05, min 0 and height 200, y 5 gives row 100.
	 */
	public void setPoint(double x[], double y[]){
		int i;
		
		// вычисляем опорную точку x на экране
		point_x[0]= (int)((x[0]-start_time)/scale_x);
		// вычисляем точку y на экране
		for (i=0;i<numberChart;i++) 
			point_y[i]=height-(int)((y[i]-min_y[i])/scale_y[i]);
		// ecли это первое значение, запоминаем его в качестве опорного
		if (level<3) { 
			// During setup the time origin moves to this sample and the reference x becomes column
			// 0, so the first drawn segment starts at the left edge.
			start_time=x[0]; old_point_x[0]=0;
			// пересчитываем значения y
			for (i=0;i<numberChart;i++) old_point_y[i]=height-(int)((y[i]-min_y[i])/scale_y[i]);
			level++;
          
			
		} else drawChartLine(old_point_x,  old_point_y, point_x, point_y,x);
	}
	
   public void setColorLine(int color, int number){
	   p[number].setColor(color);
   }
	
   public void setColorLine(int color[]){
	   for (int i=0;i<p.length;i++) p[i].setColor(color[i]);
   }
   
   public void setWidthLine(int widthLine, int number){
	   p[number].setStrokeWidth(widthLine);
   }
	
   public void setWidthLine(int widthLine[]){
	  for (int i=0;i<p.length;i++) p[i].setStrokeWidth(widthLine[i]);
   }
   
   private void drawChartLine(int draw_old_point_x[], int draw_old_point_y[], int draw_point_x[], int draw_point_y[], double x[]) {
	   
	   // Erases the columns the new segment covers, offset by one so the pixel where the last
	   // segment ended is kept.
	   c.drawRect(draw_old_point_x[0]+1, 0, draw_point_x[0]+1, height, clearPaint);
	   for(int i = 0; i< numberChart; i++){
		   c.drawLine(draw_old_point_x[0], draw_old_point_y[i],draw_point_x[0], draw_point_y[i], p[i]);
           fillArea(draw_old_point_x[0], draw_old_point_y[i],draw_point_x[0], draw_point_y[i], fillPaint[i]);
	   }
	  if (twoChartsToDrawDif != null)
		   drawDifference(draw_old_point_x[0],  draw_old_point_y, draw_point_x[0], draw_point_y);
	   		
	  // With width 500, a segment from 490 to 510 is drawn at 490..510, clipped at the edge, and
	  // again at -10..10. The stored x then becomes 10, and start_time advances by 500 times
	  // scale_x, one full visible span.
	  if(draw_point_x[0]> width){
		  c.drawRect(draw_old_point_x[0]-width, 0, draw_point_x[0]-width+1, height, clearPaint);
  		
		  for(int i = 0; i < numberChart; i++) {
			  c.drawLine(draw_old_point_x[0]-width, draw_old_point_y[i], draw_point_x[0]-width, draw_point_y[i], p[i]);		
			  fillArea(draw_old_point_x[0]-width, draw_old_point_y[i], draw_point_x[0]-width, draw_point_y[i], fillPaint[i]);
		  }
		  if (twoChartsToDrawDif != null)
			  drawDifference(draw_old_point_x[0]-width, draw_old_point_y, draw_point_x[0]-width, draw_point_y);
			  
		  point_x[0]=draw_point_x[0]-width; // помещаем точку в начало графика
		  start_time+=width*scale_x; // прирощаем значение времени во временном буфере
	   }
	      
	   // теперь управляем опорными точками
	   for (int i=0; i<numberChart; i++) {
		   // The current points become the start of the next segment; after a wrap this is the
		   // shifted x.
		   old_point_x[0]=point_x[0];
		   old_point_y [i]=point_y[i];
		}
      }
		
   /**
    * Converts to float so that the crossing point computed below is not rounded.
    */
   private void drawDifference(int old_point_x, int[] old_point_y, int point_x, int[] point_y) {
        float[] old_point_y_float = new float[old_point_y.length];
        float[] point_y_float = new float[point_y.length];
        for(int i = 0; i < point_y_float.length; i++){
            old_point_y_float[i] = old_point_y[i];
            point_y_float[i] = point_y[i];
        }
        drawDifference(old_point_x, old_point_y_float, point_x, point_y_float);
    }

    private void drawDifference(float old_point_x, float[] old_point_y, float point_x, float[] point_y) {

        int mainChartNum = twoChartsToDrawDif[0];
        int secondaryChartNum = twoChartsToDrawDif[1];

        // the two lines cross inside this segment: split it at the crossing point
        if(((old_point_y[secondaryChartNum]>old_point_y[mainChartNum])&&
                (point_y[secondaryChartNum]<point_y[mainChartNum])) ||
           ((old_point_y[secondaryChartNum]<old_point_y[mainChartNum])&&
                (point_y[secondaryChartNum]>point_y[mainChartNum]))){

            // With d0 and d1 as the main-minus-secondary gaps at the two ends, the crossing lies
            // d0/(d0-d1) of the way from old_point_x to point_x, and the strict sign change keeps
            // the divisor nonzero. For example, ends at 0 and 10 with main 100 to 110 and
            // secondary 120 to 90 give x 5 and y 105.
            float x = ((point_y[secondaryChartNum]-point_y[mainChartNum])*old_point_x
                    + (old_point_y[mainChartNum]-old_point_y[secondaryChartNum])*point_x)
                    / (old_point_y[mainChartNum]-old_point_y[secondaryChartNum]-point_y[mainChartNum]+point_y[secondaryChartNum]);

            float y = (((old_point_y[mainChartNum]*point_x-point_y[mainChartNum]*old_point_x)*(point_y[secondaryChartNum]-old_point_y[secondaryChartNum])
                        + (old_point_x*point_y[secondaryChartNum]-point_x*old_point_y[secondaryChartNum])*(point_y[mainChartNum]-old_point_y[mainChartNum]))
                    / ((point_x-old_point_x)*(old_point_y[mainChartNum]-old_point_y[secondaryChartNum]-point_y[mainChartNum]+point_y[secondaryChartNum])));

            // Every entry takes the crossing y, so each half starts or ends with the two lines
            // meeting; that fails the strict crossing test and stops the recursion after one
            // split.
            float [] yf = new float[point_y.length];
            for(int i=0;i<yf.length;i++)
                yf[i]=y;

            drawDifference(old_point_x, old_point_y, x, yf);
            drawDifference(x, yf, point_x, point_y);
            return;
        }
        
        // Builds a closed quadrilateral bounded by the two lines between the segment's ends.
        Path path = new Path();
        path.moveTo(old_point_x, old_point_y[mainChartNum]);
        path.lineTo(old_point_x, old_point_y[secondaryChartNum]);
        path.lineTo(point_x, point_y[secondaryChartNum]);
        path.lineTo(point_x, point_y[mainChartNum]);
        path.lineTo(old_point_x, old_point_y[mainChartNum]);

        // Screen y grows downward, so a secondary y at or below the main y at both ends means the
        // main line is on or above the secondary line. In that case the positive gradient runs
        // from the main line down a third of the height; otherwise the negative one runs up from
        // it.
        if(old_point_y[secondaryChartNum] >= old_point_y[mainChartNum] && point_y[secondaryChartNum] >= point_y[mainChartNum]){
        	fillPaintPositive.setShader(new LinearGradient(0, point_y[mainChartNum], 0, point_y[mainChartNum]+(float)(height/3.0), POSITIVE_COLOR_START, POSITIVE_COLOR_FINISH, Shader.TileMode.CLAMP));
            c.drawPath(path, fillPaintPositive);
        }
        else{
        	fillPaintNegative.setShader(new LinearGradient(0, point_y[mainChartNum], 0, point_y[mainChartNum]-(float)(height/3.0), NEGATIVE_COLOR_START, NEGATIVE_COLOR_FINISH, Shader.TileMode.CLAMP));
            c.drawPath(path, fillPaintNegative);
        }

    }

    /**
     * Fills down to the bottom edge only when there is exactly one series, so fills never overlap.
     */
    void fillArea(int x0, int y0, int x1, int y1, Paint p){
	   if(numberChart == 1){
		   Path path = new Path();
		   path.moveTo(x0, height);
		   path.lineTo(x0, y0);
		   path.lineTo(x1, y1);
		   path.lineTo(x1, height);
		   path.lineTo(x0, height);
		   c.drawPath(path, p);
	   }
    }
    
    public Bitmap getBitmap() {
		return bitmapForDrawer;
	}

	public int getPoint_x() {
		return point_x[0];
	}

	public int[] getPoint_y() {
		return point_y;
	}
	private void drawChart(Canvas canvas) {
    }

	/**
	 * Covers the columns from the current x to the right edge, which still hold the previous
	 * sweep's older data.
	 */
	public Rect getRectLeft() {
		return new Rect(point_x[0], 0, width, height);
	}
   
	/**
	 * Covers the columns from the left edge to the current x, which hold the data drawn since the
	 * last wrap.
	 */
	public Rect getRectRight() {
		return new Rect(0,0, point_x[0],height);
	}

	/**
	 * A series whose max is not above min keeps its previous scale, which avoids a zero or
	 * negative scale.
	 */
	public void setMaxMinY(double max_y[], double min_y[]){
		for (int i=0;i<numberChart; i++) {
			if (max_y[i]>min_y[i]){
				this.max_y=max_y;
				this.min_y=min_y;
				scale_y[i]=(max_y[i]-min_y[i])/height;
			}
		}
	}
	
	public void setStartTime(double startTime) {
		this.start_time = startTime;
		
	}

	public double getStartTime() {
		return this.start_time;
	}

	public void changeVisible() {
		this.isVisible = !this.isVisible;
		
	}
	
	public boolean isVisible() {
		return this.isVisible;
	}
	
	public int getTimeVis(){
		return this.timeVis;
	}
	
	/**
	 * Changes the visible time span; start_time and the pixels already drawn stay as they are, so
	 * only new segments use the new scale.
	 */
	public void incTimeVis(int inc){
		this.timeVis += inc;
		this.scale_x = (double) this.timeVis / this.width;		
	}
	
	/**
	 * The new bitmap must be mutable for the Canvas, and the previous one is recycled, so callers
	 * must not use it afterwards.
	 */
	public void setBitmap(Bitmap bitmap) {
        if (bitmapForDrawer!=null) bitmapForDrawer.recycle();
	    bitmapForDrawer=null;
        System.gc(); 
		bitmapForDrawer = bitmap;
		c = new Canvas(bitmapForDrawer);
	}

	/**
	 * Setting the old and current points to the same place makes the next drawn segment start from
	 * here.
	 */
	public void setLastXY(int x, int[] y) {
		for(int i = 0; i < y.length; i++){
			this.old_point_x[0] = x;
			this.point_x[0] = x;
			this.old_point_y[i] = y[i];
			this.point_y[i] = y[i];
		}
	}

	public double getScaleX(){
		return this.scale_x;
	}
	
	public double[] getScaleY(){
		return this.scale_y;
	}
	
	public void setScaleY(double[] scale_y) {
		this.scale_y = scale_y;
		
	}
	
	/**
	 * After this call c is null, so drawing needs setBitmap first.
	 */
	public void removeAllBitmap(){
		c = null;
		 if (bitmapForDrawer!=null) bitmapForDrawer.recycle();
		    bitmapForDrawer=null;
	        System.gc(); 
	}
}
