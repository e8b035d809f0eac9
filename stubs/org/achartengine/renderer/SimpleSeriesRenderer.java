/*
 * Stand-in for the AChartEngine chart library (org.achartengine), which the package registry does not
 * serve: only the members that App Firewall calls, written from those calls.
 */
package org.achartengine.renderer;

import java.io.Serializable;
import java.text.NumberFormat;

/** How one slice or series is drawn: its colour; the value settings are kept, not drawn. */
public class SimpleSeriesRenderer implements Serializable {
	private int color;
	/**
	 * Only the colour has a getter here; AChartEngine also offers isDisplayChartValues and
	 * getChartValuesFormat.
	 */
	private boolean displayChartValues;
	private float chartValuesSpacing;
	private float chartValuesTextSize;
	private int displayChartValuesDistance;
	private NumberFormat chartValuesFormat;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setDisplayChartValues(boolean display) {
		displayChartValues = display;
	}

	public void setChartValuesSpacing(float spacing) {
		chartValuesSpacing = spacing;
	}

	public void setChartValuesTextSize(float textSize) {
		chartValuesTextSize = textSize;
	}

	public void setDisplayChartValuesDistance(int distance) {
		displayChartValuesDistance = distance;
	}

	public void setChartValuesFormat(NumberFormat format) {
		chartValuesFormat = format;
	}
}
