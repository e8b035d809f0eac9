/*
 * Stand-in for the AChartEngine chart library (org.achartengine), which the package registry does not
 * serve: only the members that App Firewall calls, written from those calls.
 */
package org.achartengine.renderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A chart's settings: its title and one series renderer a slice; the rest is kept, not drawn. */
public class DefaultRenderer implements Serializable {
	private String chartTitle = "";
	/**
	 * These settings are stored with no getters to read them back, unlike AChartEngine's
	 * isShowLegend and the like; getSeriesRendererCount is missing too.
	 */
	private float chartTitleTextSize;
	private float labelsTextSize;
	private boolean displayValues;
	private boolean panEnabled;
	private boolean showLegend;
	private boolean clickEnabled;
	private boolean applyBackgroundColor;
	private int backgroundColor;
	private boolean zoomButtonsVisible;
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public String getChartTitle() {
		return chartTitle;
	}

	public void setChartTitleTextSize(float textSize) {
		chartTitleTextSize = textSize;
	}

	public void setLabelsTextSize(float textSize) {
		labelsTextSize = textSize;
	}

	public void setDisplayValues(boolean display) {
		displayValues = display;
	}

	public void setPanEnabled(boolean enabled) {
		panEnabled = enabled;
	}

	public void setShowLegend(boolean show) {
		showLegend = show;
	}

	public void setClickEnabled(boolean enabled) {
		clickEnabled = enabled;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setZoomButtonsVisible(boolean visible) {
		zoomButtonsVisible = visible;
	}

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}
}
