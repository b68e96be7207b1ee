package com.galtania.chartbuilder;

/**
 * Constants shared by the chart classes.
 */
public class ChartBuilder {
	/** The abscissa shows only the last value. */
	public static final int TYPE_LAST_VALUE = 0;
	/** The abscissa shows the values between a minimum and a maximum. */
	public static final int TYPE_INTERVALS_VALUE = 1;
}
