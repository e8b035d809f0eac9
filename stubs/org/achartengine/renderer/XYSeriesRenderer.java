/*
 * Stand-in for the AChartEngine chart library (org.achartengine), which the package registry does not
 * serve: only the members that App Firewall calls, written from those calls.
 */
package org.achartengine.renderer;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
	/**
	 * No isFillPoints or getLineWidth here, unlike AChartEngine.
	 */
	private boolean fillPoints;
	private float lineWidth;

	public void setFillPoints(boolean fill) {
		fillPoints = fill;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}
}
