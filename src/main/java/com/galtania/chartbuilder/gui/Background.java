/*
 * Renders a chart's backdrop into an off-screen ARGB bitmap: a scaled background image, gradient
 * grid lines, axes, and tick labels for X and for each chart's Y axis. The constructor draws the
 * grid and counts its strokes, and the label methods use those counts to space values. The right
 * margin is multiplied by (numberChart + 1) / 2 because Y label columns sit in pairs on the right.
 * The Y setters store bounds in shared fields and redraw one chart's labels. After removeAllBitmap
 * the drawing methods must not be called, since canvas and bitmap are null.
 */
package com.galtania.chartbuilder.gui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.galtania.chartbuilder.ChartBuilder;
import com.galtania.chartbuilder.R;

import java.util.Date;

public class Background {
	private Canvas canvas;
	private Paint gridPaint = new Paint();
	private Paint axisPaint = new Paint();
	private Paint clearPaint = new Paint();
	private int[] color;
	private int stepX;
	private int stepY;
	private int cutX;
	private int cutY;
	private int width;
	private int height;
	private int margin_right;
	private int margin_left;
	private int margin_bottom;
	private int margin_top;
	private int numStrokeX;
	private int numStrokeY;
	private Bitmap bitmap;
	private int numberChart;
	private float scaledDensity = 1;
	private int[] chartsNumberToSkip;
	private double maxY, minY;

	public Background(int height, int width, int margin_right, int margin_left, int margin_bottom, int margin_top,
			int stepGridX, int stepGridY, int cutXValue, int cutYValue, int numberChart, int[] color, Resources res,
			int[] sameScale) {
		this.numberChart = numberChart;
		this.color = color;
		this.cutX = cutXValue;
		this.cutY = cutYValue;
		this.stepX = stepGridX;
		this.stepY = stepGridY;
		this.margin_right = margin_right;
		this.margin_left = margin_left;
		this.margin_bottom = margin_bottom;
		this.margin_top = margin_top;
		this.width = width;
		this.height = height;

		if (bitmap != null) {
			canvas = null;
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		canvas.drawColor(Color.TRANSPARENT);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		gridPaint.setColor(Color.LTGRAY);
		gridPaint.setTextSize(16 * scaledDensity);

		Bitmap bitmap_bgr = BitmapFactory.decodeResource(res, R.drawable.bgr_graph);

		canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap_bgr, width - (numberChart + 1) / 2 * margin_right
				- margin_left, height - margin_bottom - margin_top, true), margin_left, margin_top, gridPaint);

		// Right edge of the plot area: with numberChart 2 one right margin is reserved, with 3 or
		// 4 two.
		int xForLine = width - (numberChart + 1) / 2 * margin_right;

		// The gradient is centred on the bottom-right plot corner, and its radius is that corner's
		// distance from the origin.
		gridPaint.setShader(new RadialGradient(width - margin_right, height - margin_bottom, getLineLength(0, 0, width
				- margin_right, height - margin_bottom), 0xff000000, 0x2c000000, Shader.TileMode.MIRROR));

		// line background
		gridPaint.setColor(0xff000000);
		gridPaint.setStrokeWidth(2);

		// Vertical lines go leftward from the right edge while at least stepX from the left
		// margin, and one more stroke is counted for the left edge. With the plot from 40 to 440
		// and stepX 100, lines at 440, 340, 240 and 140 give numStrokeX 5.
		while (xForLine >= stepX + margin_left) {
			numStrokeX++;
			canvas.drawLine(xForLine, cutY + margin_top, xForLine, height - margin_bottom, gridPaint);
			xForLine -= stepX;
		}
		numStrokeX++;

		int yForLine = height - margin_bottom;
		// Horizontal lines go upward from the bottom the same way and extend cutX past the left
		// margin.
		while (yForLine >= stepY + margin_top) {
			numStrokeY++;
			canvas.drawLine(margin_left - cutX, yForLine, width - (numberChart + 1) / 2 * margin_right, yForLine,
					gridPaint);
			yForLine -= stepY;
		}
		numStrokeY++;

		axisPaint.setColor(Color.LTGRAY);

		canvas.drawLine(margin_left, height - margin_bottom, width - (numberChart + 1) / 2 * margin_right, height
				- margin_bottom, axisPaint);
		canvas.drawLine(width - (numberChart + 1) / 2 * margin_right, margin_top, width - (numberChart + 1) / 2
				* margin_right, height - margin_bottom, axisPaint);

		// Every listed chart except the smallest index is put in the skip list, so one shared Y
		// scale is labelled once: {2, 0, 1} yields {2, 1}.
		if (sameScale != null) {
			int firstInSameScale = sameScale[0];

			for (int i = 1; i < sameScale.length; i++) {
				if (firstInSameScale > sameScale[i]) {
					firstInSameScale = sameScale[i];
				}
			}

			chartsNumberToSkip = new int[sameScale.length - 1];

			int adder = 0;

			for (int i = 0; i < chartsNumberToSkip.length; i++) {
				if (sameScale[i + adder] == firstInSameScale) {
					adder++;
				}

				chartsNumberToSkip[i] = sameScale[i + adder];
			}
		}

	}

	private float getLineLength(float x1, float y1, float x2, float y2) {

		return (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void addBottomLabel(String label) {
	}

	public void addTopLabel(String label) {
	}

	public void addCoordinateSystem() {
	}

	public void setColorBackground(int color) {
	}

	public void setColorLineBackground(int color) {

	}

	public void setWidthLineBackground(int widthLine) {

	}

	public void setStepLineBackground(int delta) {
	}

	public void drawAbscissaValues(double left_value, double right_value, int type) {

		Paint labelPaint = new Paint();
		// Labels start one grid step left of the plot's right edge and move left each step.
		int drawAbscissa = width - margin_right * ((numberChart + 1) / 2) - stepX;

		int textY = height - 1;
		double deltaX = (right_value - left_value) / (numStrokeX - 1);
		labelPaint.setTextSize(margin_bottom - 2);
		labelPaint.setColor(Color.LTGRAY);
		int iterator = numStrokeX - 2;
		// The bottom strip is cleared with the CLEAR mode so old labels do not show through the
		// new ones.
		canvas.drawRect(0, height - margin_bottom + 1, width, height, clearPaint);

		Date time = new Date();

		while (drawAbscissa >= margin_left) {
			// Interval mode labels left_value + iterator * deltaX as H:MM, drawing 5 characters.
			if (type == ChartBuilder.TYPE_INTERVALS_VALUE) {
				time.setTime((long) (iterator * deltaX + left_value));

				canvas.drawText(time.getHours() + ":" + (time.getMinutes() < 10 ? "0" + time.getMinutes() : time.getMinutes()) + "  ", 0, 5,
						drawAbscissa - margin_bottom / 2, textY, labelPaint);

			} else {
				// Otherwise the value counts back from right_value and is divided by 1000, and
				// only 2 characters are drawn. With right 10000, left 0 and numStrokeX 5, deltaX
				// is 2500 and the first label is 2.5, turned into "2 5" and drawn as "2 ".
				double currentValue = (right_value - iterator * deltaX) / 1000;
				String stringCurrentValue;

				if (Math.abs(currentValue) < 0.000001) {
					stringCurrentValue = " 0.0 ";
				} else {
					stringCurrentValue = String.valueOf(currentValue) + "  ";

					if (stringCurrentValue.indexOf(".") == 1) {
						stringCurrentValue = stringCurrentValue.replace(".", " ");
					}
				}

				canvas.drawText(stringCurrentValue, 0, 2, drawAbscissa, textY, labelPaint);
			}
			drawAbscissa -= stepX;
			iterator--;

		}
	}

	public void setMaxValueX(double value) {
		this.drawAbscissaValues(0, value, ChartBuilder.TYPE_LAST_VALUE);
	}

	public void setMaxMinValueTime(double min, double max) {
		this.drawAbscissaValues(min, max, ChartBuilder.TYPE_INTERVALS_VALUE);
	}

	private void reCalcValueY(int number) {

		if (chartsNumberToSkip != null) {
			if (isNeedToSkip(number)) {
				return;
			}
		}

		Paint labelPaint = new Paint();
		int textSize = (int) (16 * scaledDensity);
		labelPaint.setTextSize(textSize);

		labelPaint.setColor(color[number]);
		int drawOrdinate = height - margin_bottom;
		double deltaY = (maxY - minY) / (numStrokeY - 1);
		int iterator = numStrokeY - 1;

		while (drawOrdinate >= margin_top) {
			// Chart number k uses column (numberChart - number - 1) / 2 from the right, and the
			// parity of that term shifts it by one text line so a pair shares a column. With
			// numberChart 2, chart 1 and chart 0 share the rightmost column, with chart 0 lower.
			int tempDrawOrdinate = drawOrdinate + 10 + (numberChart - number - 1) % 2 * (textSize + 5) - textSize / 2
					- textSize;

			// A label slightly above the top, from -4 to 0, is pinned to 1 so it stays visible.
			if (tempDrawOrdinate < 1) {
				if (tempDrawOrdinate > -5) {
					tempDrawOrdinate = 1;
				}
			}

			canvas.drawRect(width - margin_right * ((numberChart - number - 1) / 2 + 1) + 1, tempDrawOrdinate
					+ textSize, width - margin_right * ((numberChart - number - 1) / 2) + 1, tempDrawOrdinate,
					clearPaint);

			// iterator starts at numStrokeY - 1, so the bottom label equals minY and values rise
			// by deltaY per grid line.
			double currentValue = maxY - iterator * deltaY;
			String stringCurrentValue;

			if (Math.abs(currentValue) < 0.000001) {
				stringCurrentValue = " 0.0 ";
			} else {
				stringCurrentValue = String.valueOf(currentValue) + "    ";

				// Only 4 characters are drawn, and a decimal point at index 3 becomes a space:
				// 123.5 shows as "123 ".
				if (stringCurrentValue.indexOf(".") == 3) {
					stringCurrentValue = stringCurrentValue.replace(".", " ");
				}
			}

			canvas.drawText(stringCurrentValue, 0, 4, width - margin_right * ((numberChart - number - 1) / 2 + 1) + 1,
					drawOrdinate + 6 + (numberChart - number - 1) % 2 * (textSize + 2) + 2 - textSize / 2, labelPaint);

			drawOrdinate -= stepY;
			iterator--;
		}

	}

	private boolean isNeedToSkip(int number) {
		for (int i = 0; i < chartsNumberToSkip.length; i++) {
			if (chartsNumberToSkip[i] == number) {
				return true;
			}
		}

		return false;
	}

	/**
	 * maxY and minY are shared by all charts, so the bound not passed keeps whatever was last set,
	 * possibly for another chart.
	 */
	public void setMaxValueY(double value, int number) {
		this.maxY = value;
		reCalcValueY(number);
	}

	public void setMinValueY(double value, int number) {
		this.minY = value;
		reCalcValueY(number);
	}

	public void setMaxMinValueY(double max, double min, int number) {
		this.maxY = max;
		this.minY = min;
		reCalcValueY(number);
	}

	public void removeAllBitmap() {

		if (bitmap != null) {
			canvas = null;
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}

	}

	public void setScaledDensity(float point) {
		this.scaledDensity = point;
	}
}
