/*
 * Draws a row of 16-pixel rounded squares near the view's right edge, one per item, but only when
 * there are at least two. The square at position is filled with its entry from colors and
 * outlined, and the others are only outlined in black. setColors and setPosition trigger a redraw
 * at once, while initNumber takes effect on the next redraw.
 */
package com.galtania.chartbuilder.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class ScrollLine extends View{
	private int[] colors;
	private int number;
	private int position;
	private int width;
	private int height;

	public ScrollLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public void setColors(int[] colors) {
		this.colors = colors;
		invalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The width is kept so that onDraw can place the squares against the right edge.
		this.width = w;
		this.height = h;
		Log.e("tag", "ScrollLine");
		super.onSizeChanged(w, h, oldw, oldh);
	}
	protected void onDraw(Canvas canvas) {
		if(number>1){
			Paint outlinePaint = new Paint();
			outlinePaint.setStyle(Paint.Style.FILL);
			Paint fillPaint= new Paint();
			outlinePaint.setStyle(Paint.Style.STROKE);
			fillPaint.setStyle(Paint.Style.FILL);
			outlinePaint.setColor(Color.BLACK);
			for(int i = 0; i<number; i++){
				// With number 3, the squares start 96, 64 and 32 pixels from the right edge, so
				// they sit 32 pixels apart and the last one ends 16 pixels before the edge.
				RectF round = new RectF(width-((number-1)*3-i*2)*16, 0, width+16-((number-1)*3-i*2)*16, 16);
				if(i!=position){
					
					canvas.drawRoundRect(round, 2, 2, outlinePaint);
				}else{
					// colors needs an entry for the current position.
					fillPaint.setColor(colors[i]);
					canvas.drawRoundRect(round, 2, 2, fillPaint);
					canvas.drawRoundRect(round, 2, 2, outlinePaint);
				}
			}
		}
	}
	public void initNumber(int number) {
		this.number = number;
	}
	public void setPosition(int position) {
		this.position=position;
		invalidate();
	}
}
