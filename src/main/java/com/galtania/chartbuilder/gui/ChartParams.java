/*
 * Holds the visible time span and the per-line colour and stroke-width arrays of one chart.
 * Nothing changes them after construction, and the getters return the very arrays the constructor
 * was given.
 */
package com.galtania.chartbuilder.gui;

/**
 * Visible time span, colours and stroke widths of the lines of one chart.
 */
public class ChartParams {
	private int timeVis;
	private int[] color;
	private int[] strokeWidth;

	public ChartParams(int timeVis, int[] color, int[] strokeWidth) {
		this.timeVis = timeVis;
		this.color = color;
		this.strokeWidth = strokeWidth;
	}

	public int getTimeVis() {
		return timeVis;
	}

	public int[] getColor() {
		return color;
	}

	public int[] getStrokeWidth() {
		return strokeWidth;
	}
}
