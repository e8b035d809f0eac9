/*
 * Stand-in for the AChartEngine chart library (org.achartengine), which the package registry does not
 * serve: only the members that App Firewall calls, written from those calls.
 */
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The slices of a pie chart: a category label and a value each. */
public class CategorySeries implements Serializable {
	/**
	 * The title is stored but, unlike AChartEngine's getTitle, nothing here reads it back.
	 */
	private final String title;
	private final List<String> categories = new ArrayList<String>();
	private final List<Double> values = new ArrayList<Double>();

	public CategorySeries(String title) {
		this.title = title;
	}

	public void add(String category, double value) {
		categories.add(category);
		values.add(value);
	}

	public int getItemCount() {
		return values.size();
	}

	public String getCategory(int index) {
		return categories.get(index);
	}

	public double getValue(int index) {
		return values.get(index);
	}
}
