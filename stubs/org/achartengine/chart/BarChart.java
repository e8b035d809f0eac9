/*
 * Stand-in for the AChartEngine chart library (org.achartengine), which the package registry does not
 * serve: only the members that App Firewall calls, written from those calls.
 */
package org.achartengine.chart;

/**
 * Only DEFAULT here; AChartEngine also has STACKED.
 */
public class BarChart {

	public enum Type {
		DEFAULT
	}
}
