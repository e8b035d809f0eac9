/*
 * Stand-in for the AChartEngine chart library (org.achartengine), which the package registry does not
 * serve: only the members that App Firewall calls, written from those calls.
 */
package org.achartengine.renderer;

import java.util.HashMap;
import java.util.Map;

/** A bar chart's settings: the text label under each x; the axis settings are kept, not drawn. */
public class XYMultipleSeriesRenderer extends DefaultRenderer {
	/**
	 * These axis settings have no getters here, unlike AChartEngine's getXTitle, getYTitle and
	 * getBarSpacing.
	 */
	private int xLabels;
	private String xTitle;
	private String yTitle;
	private double barSpacing;
	private final Map<Double, String> xTextLabels = new HashMap<Double, String>();

	public void setXLabels(int labels) {
		xLabels = labels;
	}

	public void setXTitle(String title) {
		xTitle = title;
	}

	public void setYTitle(String title) {
		yTitle = title;
	}

	public void setBarSpacing(double spacing) {
		barSpacing = spacing;
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public String getXTextLabel(double x) {
		return xTextLabels.get(x);
	}
}
