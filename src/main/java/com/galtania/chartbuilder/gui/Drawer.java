/*
 * Draws one or more data series as a line chart inside a custom Android view, either scrolling in
 * real time or as a one-off static plot. In live mode, initChart sets up the per-series ranges and
 * starts a thread that asks the UI thread to repaint every 40 ms. setPoint appends samples to a
 * history, widens or narrows each series' y range, and from time to time rebuilds the chart bitmap
 * on a worker thread whose result returns through myHandler. onDraw copies the background grid and
 * the chart bitmap into the area inside the margins. In static mode the caller supplies all points
 * with setPointForStaticChart, then prepareStaticChart and drawStaticChart paint them once. isLock
 * stays set until createChart has both a height from onSizeChanged and a series count from
 * initChart.
 */
package com.galtania.chartbuilder.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galtania.chartbuilder.util.Logger;

import java.util.ArrayList;

/**
 * The plot area is the view minus margin_left, margin_top and margin_bottom, and minus
 * margin_right once for every two series, counted by integer division: with a 50 px margin, 1 or 2
 * series reserve 50 px on the right and 3 series reserve 100 px.
 */
public class Drawer extends View {

    /**
     * Live chart whose bitmap onDraw scrolls. It is null until createChart first succeeds, is
     * rebuilt by createChart, and is set back to null by removeAllBitmap.
     */
    Chart chart;
    /**
     * Each deprecated setter appends a description of its call and arguments here instead of
     * acting; getCallsToStubs returns this same list.
     */
    private ArrayList<String> callsToStubs = new ArrayList<String>();
    /**
     * Set by initBackground only when a background bitmap was produced; setVisibilityBackground
     * can override it.
     */
    boolean visibleBackground = false;
    Bitmap bitmapBackground;
    Paint paint = new Paint();
    /**
     * Reused on every frame instead of allocating; onSizeChanged fixes the vertical edges and
     * onDraw sets the horizontal ones for each of its two copies.
     */
    Rect rect_from = new Rect();
    Rect rect_from_static = new Rect();
    Rect rect_to = new Rect();
    /**
     * Incremented once by each onSizeChanged and each initChart call.
     */
    int level = 0;
    private boolean isOnSizeChanged = false;
    private boolean isInitChart = false;
    private boolean isStop = false;
    /**
     * Parallel histories: entry n of list_x and list_y holds one x and one y per series for the
     * same sample.
     */
    ArrayList<double[]> list_x = new ArrayList<double[]>();
    ArrayList<double[]> list_y = new ArrayList<double[]>();
    double[] arrY;
    double[] arrX;
    Background background;

    public int[] getColor() {
        return color;
    }

    public void setColor(int[] color) {
        this.color = color;
    }


    private float scaledDensity = 1;
    /**
     * Per-series y range. The one-element defaults hold only until initChart replaces both with
     * arrays of numberChart entries, which Chart, Background and RePaintChart are then given.
     */
    private double[] maxValue = {1};
    private double[] minValue = {0};
    /**
     * lastUpdateTimeForMax holds the x at which a series was last in the upper half of its range,
     * and maxValueInLastTime the highest y seen since then; checkChangeMaxMin uses both to lower
     * the maximum after timeVis without such a value.
     */
    private double[] lastUpdateTimeForMin;
    private double[] lastUpdateTimeForMax;
    private double[] maxValueInLastTime;
    private double[] minValueInLastTime;
    /**
     * Single bundle filled by every redraw thread and sent to myHandler, so only one redraw may
     * run at a time, which isReDraw enforces.
     */
    private Bundle myBundle = new Bundle();
    /**
     * isNeedReDraw records that a rebuild was asked for; isReDraw stays true from the start of
     * reDrawCharts until myHandler receives msgReDraw.
     */
    private boolean isNeedReDraw = false;
    private boolean isReDraw = false;
    private Thread reDrawThread;
    private RePaintChart rePaint;
    /**
     * onDraw and setPoint do nothing while this is true. createChart clears it; onSizeChanged sets
     * it for heights under 125 px and removeAllBitmap sets it as well.
     */
    private boolean isLock = true;

    public boolean isLock() {
        return isLock;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so both
     * message types are handled there and the worker threads never touch the chart directly.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // While the view is disabled, messages are dropped. A msgReDraw still ends the redraw,
            // so setPoint can start the next one.
            if (msg.what == msgReDraw)
                isReDraw = false;
            if (isEnabled()) {
                switch (msg.what) {
                    case msgReDraw:
                        if (chart != null) {
                            // The rebuilt bitmap was drawn with these ranges, so the chart gets
                            // them together with the bitmap, the start time and the last drawn
                            // point.
                            chart.setMaxMinY(maxValue, minValue);
                            Bundle b = (Bundle) msg.obj;
                            chart.setStartTime(b.getDouble("CurrentTime"));
                            chart.setLastXY(b.getInt("LastX"), b.getIntArray("LastY"));
                            chart.setBitmap((Bitmap) b.getParcelable("bitmap"));
                        }
                        break;
                    case msgUpdateVisiblePart:
                        invalidate();
                        break;
                }
            }
        }
    };

    /**
     * Heights under 125 px only set isLock, leaving any chart from an earlier size in place.
     * Taller sizes rebuild the grid and the chart for the new size and ask for a redraw on the
     * next sample. A static chart whose preparation was deferred is prepared here once a size
     * exists.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        super.onSizeChanged(w, h, oldw, oldh);
        level++;
        isOnSizeChanged = true;
        if (h < 125) {
            isLock = true;
            Log.e("", "h<125");
        } else {
            initBackground();
            createChart();
            // The chart bitmap is as tall as the plot area, so its full height is copied to the
            // area below margin_top.
            rect_from.top = 0;
            rect_from.bottom = height - margin_bottom - margin_top;
            rect_to.top = margin_top;
            rect_to.bottom = height - margin_bottom;
            Log.e("", "WARNING!enter in onSizeChanged");
            isNeedReDraw = true;
        }
        if (isNeedDrawStaticGraph)
            prepareStaticChart();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
    }

    int numberChart;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The chart bitmap works as a ring: point_x is the pixel column for the current time,
     * timeDelay ms behind, at getScaleX ms per pixel. With start 10000 ms ago, scaleX 30 and
     * timeDelay 500, point_x = 316. Columns 333 to the right edge are drawn first, starting 17 px
     * right of margin_left, and columns 0 to 316 go to the last 316 px of the plot, so the newest
     * data sits at the right edge. Source and destination widths match, so nothing is stretched.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (!isLock) {
            if (visibleBackground)
                canvas.drawBitmap(bitmapBackground, 0, 0, paint);
            if (!isStaticGraph) {
                if (chart.isVisible()) {
                    int point_x = (int) ((System.currentTimeMillis()
                            - chart.getStartTime() - timeDelay) / chart
                            .getScaleX());
                    rect_from.left = (int) (timeDelay / chart.getScaleX()) + point_x + 1;
                    rect_from.right = width - margin_right * ((numberChart + 1) / 2) - margin_left;
                    rect_to.left = margin_left + (int) (timeDelay / chart.getScaleX()) + 1;
                    rect_to.right = width - point_x - margin_right * ((numberChart + 1) / 2);
                    canvas.drawBitmap(chart.getBitmap(), rect_from, rect_to, paint);
                    rect_from.left = 0;
                    rect_from.right = point_x;
                    rect_to.left = width - point_x - margin_right * ((numberChart + 1) / 2);
                    rect_to.right = width - margin_right * ((numberChart + 1) / 2);
                    canvas.drawBitmap(chart.getBitmap(), rect_from, rect_to, paint);
                }
            } else {
                // rePaint comes from prepareStaticChart; until it exists a static view draws only
                // the background.
                if (rePaint != null) {
                    rect_to.bottom = height - margin_bottom;
                    rect_to.top = 0;
                    rect_to.left = margin_left;
                    rect_to.right = width - margin_left - margin_right * ((numberChart + 1) / 2);
                    canvas.drawBitmap(rePaint.getBitmap(), rect_from_static, rect_to, paint);
                    // Setting isStop blocks further invalidate calls, so a static chart is painted
                    // once per drawStaticChart.
                    isStop = true;
                }
            }
        }
    }

    /**
     * Lays out the grid for the plot area and builds the Background bitmap from it. It always
     * returns true, and does nothing before a height and a series count exist.
     */
    private boolean initBackground() {
        if ((height <= 0) || (numberChart <= 0))
            return true;

        stepGridX = (int) (50 * scaledDensity);
        stepGridY = (int) (50 * scaledDensity);

        // k rows and m columns of roughly 50 px scaled by density, both counted with stepGridY.
        int k = (height - margin_bottom - margin_top) / stepGridY;
        int m = (width - margin_left - margin_right * ((numberChart + 1) / 2)) / stepGridY;

        // m is lowered until m - 1 is divisible by none of 3, 7, 8, 11 and 13. For m = 8 the loop
        // gives 7, then 6, and stops. For m = 1 it reaches 0, and the check below then builds no
        // background.
        while (((m - 1) % 3) == 0 || ((m - 1) % 7) == 0 || ((m - 1) % 8) == 0
                || ((m - 1) % 11) == 0 || ((m - 1) % 13) == 0)
            m--;

        visibleBackground = false;
        if ((k > 0) && (m > 0)) {
            // The steps are widened so the grid fills the plot exactly: a 360 px plot with 50 px
            // steps gives k = 7 and a step of 51 px.
            stepGridY = (height - margin_bottom - margin_top) / k;
            stepGridX = (width - margin_left - margin_right * ((numberChart + 1) / 2)) / m;
            background = new Background(height, width, margin_right,
                    margin_left, margin_bottom, margin_top, stepGridX, stepGridY,
                    0, 0, numberChart, color, getResources(), chartsWithTheSameScale);
            background.setMaxValueX(timeVis);
            bitmapBackground = background.getBitmap();
            background.setScaledDensity(scaledDensity);
            if (bitmapBackground != null)
                visibleBackground = true;

            for (int e = 0; e < numberChart; e++)
                background.setMinValueY(minValue[e], e);
            for (int d = 0; d < numberChart; d++)
                background.setMaxValueY(maxValue[d], d);
        }
        return true;
    }

    private int width;
    private int height;
    /**
     * Visible time span in the units of x, which onDraw compares against System.currentTimeMillis,
     * so samples are expected to carry millisecond timestamps.
     */
    int timeVis = 30000;

    /**
     * Copies the first numberChart default colors and widths into ChartParams, so numberChart
     * above 18, the length of color, throws here. Static charts start with max at
     * Integer.MIN_VALUE and min at Integer.MAX_VALUE so the first point sets both; live charts
     * start at 0 for both. isStaticGraph is read here, so setStaticGraph affects a chart only if
     * it is called before initChart.
     */
    public void initChart(int numberChart) {

        this.numberChart = numberChart;

        int[] colorTemp = new int[numberChart];
        int[] strokeWidthTemp = new int[numberChart];
        for (int i = 0; i < numberChart; i++) {
            colorTemp[i] = color[i];
            strokeWidthTemp[i] = strokeWidth[i];
        }
        chartParams = new ChartParams(timeVis, colorTemp, strokeWidthTemp);


        level++;

        isInitChart = true;
        maxValue = new double[numberChart];
        minValue = new double[numberChart];
        for (int i = 0; i < numberChart; i++) {
            if (isStaticGraph) {
                maxValue[i] = Integer.MIN_VALUE;
                minValue[i] = Integer.MAX_VALUE;
            } else {
                maxValue[i] = 0;
                minValue[i] = 0;
            }
        }

        maxValueInLastTime = new double[numberChart];
        minValueInLastTime = new double[numberChart];
        lastUpdateTimeForMin = new double[numberChart];
        lastUpdateTimeForMax = new double[numberChart];
        double tempForLastTimeUpdate = System.currentTimeMillis();
        for (int i = 0; i < numberChart; i++) {
            lastUpdateTimeForMin[i] = tempForLastTimeUpdate;
            lastUpdateTimeForMax[i] = tempForLastTimeUpdate;
        }

        // createChart needs the chartParams built above, and initBackground reads the maxValue and
        // minValue arrays just reset.
        createChart();
        initBackground();

        isStop = false;
        // Posts a repaint every frequencyUpdate ms (40 ms, 25 per second) until isStop is set, the
        // view is detached or another initChart replaces it. Only another initChart creates a
        // new one. Static graphs never start it.
        mainThread = new Thread() {
            @Override
            public void run() {
                // Comparing with mainThread ends this loop once onDetachedFromWindow clears the
                // field or a later initChart replaces it; isStop ends it as well.
                while (!isStop && mainThread == this) {
                    myHandler.obtainMessage(msgUpdateVisiblePart)
                            .sendToTarget();
                    try {
                        sleep(frequencyUpdate);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        if (!isStaticGraph)
            mainThread.start();

    }

    /**
     * Volatile so that the refresh thread sees a change made on the UI thread.
     */
    private volatile Thread mainThread;

    @Override
    protected void onDetachedFromWindow() {
        mainThread = null;
        super.onDetachedFromWindow();
    }

    /**
     * Builds a chart sized to the plot area and unlocks the view. numberChart is set only by
     * initChart, so the guard also keeps chartParams from being used before it exists, and a plot
     * area of zero or less leaves the view locked.
     */
    private void createChart() {
        if ((height <= 0) || (numberChart <= 0)
                || ((height - margin_bottom - margin_top) <= 0)
                || ((width - margin_left - margin_right * ((numberChart + 1) / 2)) <= 0))
            return;
        chart = new Chart(maxValue, minValue, chartParams.getTimeVis(),
                width - margin_left - margin_right * ((numberChart + 1) / 2),
                height - margin_bottom - margin_top,
                chartParams.getColor(),
                chartParams.getStrokeWidth(), numberChart, twoChartsToDrawDif);
        isLock = false;
        invalidate();
    }

    public void setVisibilityBackground(boolean vis) {
        visibleBackground = vis;
    }

    public Bitmap getBitmapBackground() {
        return bitmapBackground;
    }

    public Background getMyBackground() {
        return background;
    }

    @Deprecated
    public void setPoint(double x, double[] y) {
        callsToStubs.add("setPoint(double x, double[] y)" + x + " " + y);
    }

    /**
     * Takes one x and one y per series and reads only the first numberChart entries, which it
     * copies into the history. When more than twice timeVis has passed since the chart's start
     * time, a fresh chart is created before the point is added.
     */
    public void setPoint(double[] x, double[] y) {
        if (!isLock) {
            if (x[0] - chart.getStartTime() > timeVis * 2) {
                createChart();
            }
            if ((height <= 0) || (numberChart <= 0))
                return;
            chart.setPoint(x, y);

            arrX = new double[numberChart];
            arrY = new double[numberChart];

            for (int i = 0; i < numberChart; i++) {
                arrX[i] = x[i];
                arrY[i] = y[i];
            }
            list_x.add(arrX);
            list_y.add(arrY);
            // trim the oldest points once the history grows too long, unless a redraw is running
            if (list_x.size() > sizeHistory && !isReDraw) {
                for (int i = 0; i < cutHistory; i++) {
                    list_x.remove(0);
                    list_y.remove(0);
                }
            }
            // A redraw is requested when this count reaches exactly zero, or when
            // checkChangeMaxMin changes a range.
            pointsUntilReDraw--;
            checkChangeMaxMin(x, y);
            if (pointsUntilReDraw == 0)
                isNeedReDraw = true;
            // A rebuild needs at least three samples, and is skipped while one is running; the
            // request stays in isNeedReDraw for a later sample.
            if (isNeedReDraw && !isReDraw && list_x.size() > 2) {
                isReDraw = true;
                isNeedReDraw = false;
                reDrawCharts();
            }
        }
    }

    /**
     * Wraps a single value into one-element arrays, which fits only a chart with one series; with
     * more, the copy loop in setPoint reads past these arrays.
     */
    public void setPoint(double x, double y) {
        arrX = new double[1];
        arrY = new double[1];
        arrX[0] = x;
        arrY[0] = y;
        setPoint(arrX, arrY);
    }

    /**
     * Set point in static graph
     * @param x double[]
     * @param y double[]
     */
    public void setPointForStaticChart(double[] x, double[] y) {

        // The caller's arrays are stored as given rather than copied, so they must not be reused
        // for later points. The maximum is raised to the value plus 10 % of its magnitude, so 50
        // gives 55, while the minimum is set to the value itself.
        list_x.add(x);
        list_y.add(y);
        for (int i = 0; i < numberChart; i++) {
            if (y[i] > maxValue[i])
                maxValue[i] = y[i] + 0.1 * Math.abs(y[i]);
        }
/*minValue*/
        for (int i = 0; i < numberChart; i++)
            if (y[i] < minValue[i])
                minValue[i] = y[i];

    }

    private int sizeHistory = 1000;
    private int cutHistory = 200;

    public void drawStaticChart() {
        isStop = false;
        invalidate();
    }

    /**
     * start preparing bitmap for static draw(all data is given)
     */
    public void prepareStaticChart() {
        // With no size, no series or ten points or fewer, the work is deferred by setting
        // isNeedDrawStaticGraph, which onSizeChanged checks. Otherwise the grid is labelled with
        // each series' range and the time span from the first to the last x of series 0, and
        // RePaintChart plots the whole history over that span.
        if (((height <= 0) || (numberChart <= 0)) || (list_x.size() <= 10))
            isNeedDrawStaticGraph = true;
        else {
            double[] lastX = list_x.get(list_x.size() - 1);
            double[] firstX = list_x.get(0);
            if (background == null)
                initBackground();
            // a plot too narrow for a grid has no background to label
            if (background != null) {
                for (int i = 0; i < numberChart; i++)
                    background.setMaxMinValueY(maxValue[i], minValue[i], i);
                /*Вывод времени*/
                background.setMaxMinValueTime(firstX[0], lastX[0]);
            }

            // The static bitmap covers the whole plot area, so it is copied without cropping.
            rect_from_static.bottom = height - margin_bottom - margin_top;
            rect_from_static.top = 0;
            rect_from_static.left = 0;
            rect_from_static.right = width - margin_left - margin_right * ((numberChart + 1) / 2);

            rePaint = new RePaintChart(maxValue, minValue, (int) (lastX[0] - firstX[0]),
                    width - margin_left - margin_right * ((numberChart + 1) / 2),
                    height - margin_bottom - margin_top, chartParams.getColor(),
                    chartParams.getStrokeWidth(), numberChart, list_x, list_y, true, twoChartsToDrawDif);
        }
    }

    public static final int defMaxValue = 1;
    public static final int defMinValue = 0;

    @Deprecated
    public void setDisplay_time(int time) {
        callsToStubs.add("setDisplay_time(int time)" + time);
    }

    @Deprecated
    public int getDisplay_time() {
        callsToStubs.add("getDisplay_time()");
        return 0;
    }

    /**
     * Toggles the pause. Pausing stops invalidate and ends the refresh loop started by initChart;
     * resuming lets invalidate through again but does not restart that loop.
     */
    public void changeStartStop() {
        isStop = !isStop;
    }

    /**
     * Every repaint, from the refresh thread, createChart or drawStaticChart, passes through here
     * and is dropped while isStop is set.
     */
    @Override
    public void invalidate() {
        if (!isStop)
            super.invalidate();
    }

    /**
     * This and the setters below act on chart and so need it built, which isLock being false
     * shows.
     */
    public void changeTimeVis(int increment) {
        chart.incTimeVis(increment);
    }

    public void setColorChartLine(int color, int number) {
        chart.setColorLine(color, number);
    }

    public void setColorChartLine(int[] color) {
        chart.setColorLine(color);
    }

    @Deprecated
    public void setColorBackground(int color) {
        callsToStubs.add("setColorBackground(int color)" + color);
    }

    @Deprecated
    public void setColorLineBackground(int color) {
        callsToStubs.add("setColorLineBackground(int color)" + color);

    }

    public void setWidthLineChart(int widthLine, int number) {
        chart.setWidthLine(widthLine, number);
    }

    public void setWidthLineChart(int[] widthLine) {
        chart.setWidthLine(widthLine);
    }

    @Deprecated
    public void setWidthLineBackground(int widthLine) { callsToStubs.add("setWidthLineBackground(int widthLine)" + widthLine); }

    @Deprecated
    public void setStepLineXBackground(int delta) {
        callsToStubs.add("setStepLineXBackground(int delta)" + delta);
    }

    @Deprecated
    public void setStepLineYBackground(int delta) {
        callsToStubs.add("setStepLineYBackground(int delta)" + delta);
    }

    @Deprecated
    public void setStepLineBackground(int delta) {
        callsToStubs.add("setStepLineBackground(int delta)" + delta);
    }

    public ArrayList<String> getCallsToStubs() {
        return callsToStubs;
    }

    @Deprecated
    public void addBottomLabel(String label) {
    }

    @Deprecated
    public void addTopLabel(String label) {
    }

    @Deprecated
    public void addCoordinateSystem() {
    }

    /**
     * Adjusts each series' range for a new sample and asks for a redraw when it changes. The
     * maximum grows at once, shrinks only after timeVis without values in the upper half of the
     * range, and is shared across a same-scale group. The minimum only ever falls.
     */
    private void checkChangeMaxMin(double[] x, double[] y) {
        for (int i = 0; i < numberChart; i++) {
            if (y[i] > maxValue[i]) {
                // stepValue is the value per grid line needed to show y with 10 % headroom. It is
                // rounded up to a multiple of 5, and values under 2 are first scaled by powers of
                // 10, so steps come out as 5, 10, 15 or 0.5, 0.2 and the like. With a 400 px plot,
                // 50 px steps and minValue 0: y = 37 gives 5.09, which becomes 10, so maxValue =
                // 400 * 10 / 50 = 80. y = 1.3 gives 0.179, scaled to 17.9, which becomes 20 and
                // then 0.2, so maxValue = 1.6.
                double stepValue = 1.1 * (stepGridY * (y[i] - minValue[i]) / (height - margin_bottom - margin_top));
                // A step this close to zero collapses the range to its minimum.
                if (Math.abs(stepValue) - 0.0001 < 0)
                    maxValue[i] = minValue[i];
                else {
                    if (stepValue >= 2) {
                        int tempStepValue = (int) stepValue + 1;
                        while (tempStepValue % 5 != 0)
                            tempStepValue++;
                        maxValue[i] = minValue[i] + ((height - margin_bottom - margin_top) * tempStepValue / stepGridY);
                    } else {
                        int powersOfTen = 0;
                        while (stepValue < 2) {
                            stepValue *= 10;
                            powersOfTen++;
                        }
                        int tempStepValue = (int) stepValue + 1;
                        while (tempStepValue % 5 != 0)
                            tempStepValue++;
                        stepValue = tempStepValue / (Math.pow(10, powersOfTen));
                        maxValue[i] = minValue[i] + ((height - margin_bottom - margin_top) * stepValue / stepGridY);
                    }
                }
                // A grown maximum is copied to every series of its same-scale group.
                findSameScaleChartsAndChangeThem(i, maxValue[i]);
                if (background != null)
                    background.setMaxValueY(maxValue[i], i);
                isNeedReDraw = true;

            } else if (y[i] > maxValue[i] - Math.abs(maxValue[i] * 0.5)) {
                lastUpdateTimeForMax[i] = x[i];
                maxValueInLastTime[i] = minValue[i];
            } else {
                if (maxValueInLastTime[i] < y[i])
                    maxValueInLastTime[i] = y[i];
                if (lastUpdateTimeForMax[i] + timeVis < x[i] && checkOtherChartsIfNeeded(i, x, y)) {
                    // The lowered maximum uses the highest value seen during the wait and the same
                    // rounding as above, but without the + 1, so a step already on a multiple of 5
                    // keeps it: 10.0 stays 10 here, while growing would make it 15.
                    double peakStepValue = 1.1 * (stepGridY * (maxValueInLastTime[i]
                            - minValue[i]) / (height - margin_bottom - margin_top));
                    if (Math.abs(peakStepValue) - 0.0001 < 0)
                        maxValue[i] = minValue[i];
                    else {
                        if (peakStepValue >= 2) {
                            int tempStepValue = (int) peakStepValue;
                            while (tempStepValue % 5 != 0)
                                tempStepValue++;
                            maxValue[i] = minValue[i] + ((height - margin_bottom - margin_top) * tempStepValue / stepGridY);
                        } else {
                            int powersOfTen = 0;
                            while (peakStepValue < 2) {
                                peakStepValue *= 10;
                                powersOfTen++;
                            }
                            int tempStepValue = (int) peakStepValue;
                            while (tempStepValue % 5 != 0)
                                tempStepValue++;
                            peakStepValue = tempStepValue / (Math.pow(10, powersOfTen));
                            maxValue[i] = minValue[i] + ((height - margin_bottom - margin_top) * peakStepValue / stepGridY);
                        }
                    }
                    if (maxValue[i] != minValue[i]) {
                        // Resetting the peak and the time starts a fresh wait before the next
                        // reduction.
                        maxValueInLastTime[i] = -50;
                        lastUpdateTimeForMax[i] = x[i];
                        if (background != null)
                            background.setMaxValueY(maxValue[i], i);
                        isNeedReDraw = true;
                        changeSameScaleChartsLowerMax(i, maxValue[i], x);
                    }
                }
            }

            if (y[i] < minValue[i]) {
                // The minimum drops to the value less 10 % of its magnitude, so -20 gives -22,
                // leaving room below the lowest point.
                minValue[i] = y[i] - 0.1 * Math.abs(y[i]);
                if (background != null)
                    background.setMinValueY(minValue[i], i);
                isNeedReDraw = true;

            }
        }

    }

    private void reDrawCharts() {
        // Built off the UI thread from copies of the history lists, which setPoint goes on
        // adding to, and the shared myBundle. The result reaches the UI thread through myHandler,
        // which applies it to the chart and clears isReDraw.
        final ArrayList<double[]> list_x = new ArrayList<double[]>(this.list_x);
        final ArrayList<double[]> list_y = new ArrayList<double[]>(this.list_y);
        reDrawThread = new Thread("reDrawCharts") {
            public void run() {
                // Reads maxValue, minValue and the size fields while the UI thread goes on
                // updating them, and assigns the shared rePaint field from this worker thread.
                rePaint = new RePaintChart(maxValue, minValue, chartParams.getTimeVis(),
                        width - margin_left - margin_right * ((numberChart + 1) / 2),
                        height - margin_bottom - margin_top,
                        chartParams.getColor(),
                        chartParams.getStrokeWidth(), numberChart, list_x, list_y, false, twoChartsToDrawDif);
                myBundle.putIntArray("LastY", rePaint.getLastY());
                myBundle.putInt("LastX", rePaint.getLastX());
                myBundle.putDouble("CurrentTime", rePaint.getCurrentTime());
                myBundle.putParcelable("bitmap", rePaint.getBitmap());
                myHandler.obtainMessage(msgReDraw, myBundle).sendToTarget();
            }
        };
        reDrawThread.start();
    }

    private boolean isStaticGraph=false;
    /**
     * Also sets isStop, so nothing is painted until drawStaticChart clears it.
     */
    public void setStaticGraph()
    {
        isStaticGraph=true;
        isStop=true;
    }

    /**
     * Locks and pauses the view first so no frame draws from bitmaps being released. Afterwards
     * setPoint is ignored until onSizeChanged or initChart builds a new chart.
     */
    public void removeAllBitmap() {
        isLock = true;
        isStop = true;
        if (bitmapBackground != null) {
            bitmapBackground.recycle();
            bitmapBackground = null;
        }

        if (rePaint != null) {
            rePaint.removeAllBitmap();
            rePaint = null;
        }


        if (chart != null) {
            chart.removeAllBitmap();
            chart = null;
        }

        if (background != null) {
            background.removeAllBitmap();
            background = null;
        }

        System.gc();
    }

    /**
     * Default series colors; only the first numberChart are used, so they bound the number of
     * series at 18.
     */
    private int color[] = {0xff66cc66, 0xffff6600, 0xff3366cc, 0xffcccc33,
            0xffcc3333, 0xff33cccc, 0xff66cc66, 0xffff6600, 0xff3366cc,
            0xffcccc33, 0xffcc3333, 0xff33cccc, 0xff66cc66, 0xffff6600,
            0xff3366cc, 0xffcccc33, 0xffcc3333, 0xff33cccc};
    /**
     * Indices of series that share one y maximum, set by the three-argument initChart.
     */
    private int[] chartsWithTheSameScale;
    /**
     * Passed unchanged to Chart and RePaintChart.
     */
    private int[] twoChartsToDrawDif;
    private ChartParams chartParams;
    public boolean isNeedDrawStaticGraph;

    /**
     * onDraw keeps the newest timeDelay ms out of view, leaving that strip at the left of the plot
     * blank.
     */
    private int timeDelay = 500;
    private int frequencyUpdate = 40;

    /**
     * set distanse between right part of widget and grid
     */
    private int margin_right = (int) (50 * scaledDensity);

    /**
     * set distanse between left part of widget and grid
     */
    private int margin_left = (int) (10 * scaledDensity);

    /**
     * set distanse between top part of widget and grid
     */
    private int margin_top = (int) (20 * scaledDensity);

    /**
     * set distanse between bottom part of widget and grid
     */
    private int margin_bottom = (int) (20 * scaledDensity);

    /**
     * set step between grid line on X
     */
    private int stepGridX = (int) (50 * scaledDensity);

    /**
     * set step between grid line on Y
     */
    private int stepGridY = (int) (50 * scaledDensity);

    public static final int levelAfterChangeSizeOrInitChart = 1;
    public static final int levelAfterChangeSizeAndInitChart = 2;
    /**
     * Set width of chart line
     */
    int[] strokeWidth = {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};

    int pointsUntilReDraw = 0;

    public static final int msgReDraw = 1;
    public static final int msgUpdateVisiblePart = 2;

    public static final double percentIncValue = 0.1;

    public Drawer(Context context, AttributeSet attrs) {
        super(context, attrs);


    }


    /**
     * Invalid arguments only log an error and leave the chart unset. The group array needs at
     * least two distinct series indices, so a single-series group is rejected.
     */
    public void initChart(int numberChart, int[] chartsNumberForSameScale) {
        if (isArgumentsValid(numberChart, chartsNumberForSameScale, null)) {
            setData(chartsNumberForSameScale, null);
            initChart(numberChart);
        } else
            Logger.error(getContext(), "ChartBuilder.Drawer", "Illegal Arguments in initChart");
    }

    public void initChart(int numberChart, int[] chartsNumberForSameScale,
                          int[] twoChartsNumberToDrawDif) {
        if (isArgumentsValid(numberChart, chartsNumberForSameScale,
                twoChartsNumberToDrawDif)) {
            setData(chartsNumberForSameScale, twoChartsNumberToDrawDif);
            initChart(numberChart);
        } else
            Logger.error(getContext(), "ChartBuilder.Drawer", "Illegal Arguments in initChart");
    }

    /**
     * Valid when numberChart is positive, the same-scale array is non-empty with valid numbers,
     * and the difference array is either null or holds exactly two valid numbers.
     */
    private boolean isArgumentsValid(int numberChart, int[] chartsNumberForSameScale, int[] twoChartsNumberToDrawDif) {
        return numberChart > 0 && chartsNumberForSameScale != null && chartsNumberForSameScale.length != 0 &&
                (twoChartsNumberToDrawDif == null ? isNumbersInArrayValid(numberChart, chartsNumberForSameScale) :
                        twoChartsNumberToDrawDif.length == 2 && isNumbersInArrayValid(numberChart, chartsNumberForSameScale) &&
                                isNumbersInArrayValid(numberChart, twoChartsNumberToDrawDif));

    }

    /**
     * Each entry must be a series index from 0 to size - 1 and may occur once, since a matched
     * index is marked -1. With size 3, {0, 2} passes, while {1, 1} and {0, 3} fail. Arrays with
     * fewer than two entries always fail.
     */
    private boolean isNumbersInArrayValid(int size, int[] array) {
        if (array.length >= 2) {
            int[] allNumbers = new int[size];
            for (int i = 0 ; i < allNumbers.length; i++)
                allNumbers[i] = i;
            for (int i = 0 ; i < array.length; i++) {
                boolean isNumberOk = false;
                for (int j = 0 ; j < allNumbers.length; j++) {
                    if (allNumbers[j] == array[i]) {
                        allNumbers[j] = -1;
                        isNumberOk = true;
                        break;
                    }
                }
                if (!isNumberOk)
                    return false;
            }
            return true;
        } else
            return false;
    }

    private void setData(int[] chartsNumberForSameScale, int[] twoChartsNumberToDrawDif) {
        this.chartsWithTheSameScale = chartsNumberForSameScale;
        this.twoChartsToDrawDif = twoChartsNumberToDrawDif;
    }

    /**
     * Sets every member of the group, the changed series included, to the new maximum.
     */
    private void findSameScaleChartsAndChangeThem(int changedChartNumber, double chartMaxValue) {
        if (chartsWithTheSameScale != null && isContainsInChartsWithTheSameScale(changedChartNumber)) {
            for (int chartNum : chartsWithTheSameScale) {
                maxValue[chartNum] = chartMaxValue;
                if (background != null)
                    background.setMaxValueY(maxValue[chartNum], chartNum);
            }
        }
    }

    private boolean isContainsInChartsWithTheSameScale(int chartNumber) {
        boolean found = false;
        for (int chartNum : chartsWithTheSameScale) {
            if (chartNum == chartNumber) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Lowering is allowed for a grouped series only when no member is in the upper half of its
     * range and every member's wait has passed. The peak trackers are then updated for all members
     * before returning true. Series outside any group are always allowed.
     */
    private boolean checkOtherChartsIfNeeded(int changedChartNumber, double[] x, double[] y) {
        if (chartsWithTheSameScale != null && isContainsInChartsWithTheSameScale(changedChartNumber)) {
            for (int chartNum : chartsWithTheSameScale) {
                if (y[chartNum] >= maxValue[chartNum] - Math.abs(maxValue[chartNum] * 0.5) ||
                        lastUpdateTimeForMax[chartNum] + timeVis >= x[chartNum])
                    return false;
            }
            for (int chartNum : chartsWithTheSameScale) {
                if (maxValueInLastTime[chartNum] < y[chartNum])
                    maxValueInLastTime[chartNum] = y[chartNum];
            }
            return true;
        } else
            return true;
    }

    /**
     * Applies the lowered maximum to the other group members and restarts their waits at their own
     * x values.
     */
    private void changeSameScaleChartsLowerMax(int changedChartNumber, double chartMaxValue, double[] x) {
        if (chartsWithTheSameScale != null && isContainsInChartsWithTheSameScale(changedChartNumber)) {
            if (isContainsInChartsWithTheSameScale(changedChartNumber)) {
                for (int chartNum : chartsWithTheSameScale) {
                    if (chartNum != changedChartNumber) {
                        maxValue[chartNum] = chartMaxValue;
                        maxValueInLastTime[chartNum] = -50;
                        lastUpdateTimeForMax[chartNum] = x[chartNum];
                        if (background != null)
                            background.setMaxValueY(maxValue[chartNum], chartNum);
                    }
                }
            }
        }
    }


    /**
     * Margins and grid steps are read when the chart and background are built, so this changes
     * only what is built after it; a background that already exists gets the new density but keeps
     * its layout.
     */
    public void setDisplayMetrics(float scaledDensity) {
        this.scaledDensity = scaledDensity;
        if (background != null)
            this.background.setScaledDensity(scaledDensity);

        margin_bottom = (int) (20 * scaledDensity);
        margin_left = (int) (10 * scaledDensity);
        margin_top = (int) (20 * scaledDensity);
        margin_right = (int) (50 * scaledDensity);
        stepGridX = (int) (50 * scaledDensity);
        stepGridY = (int) (50 * scaledDensity);
    }

}
