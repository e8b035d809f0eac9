/*
 * Stand-in for the AChartEngine chart library (org.achartengine), which the package registry does not
 * serve: only the members that App Firewall calls, written from those calls.
 */
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset implements Serializable {
	/**
	 * Unlike AChartEngine, series cannot be removed or cleared here.
	 */
	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(XYSeries xySeries) {
		series.add(xySeries);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public XYSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
