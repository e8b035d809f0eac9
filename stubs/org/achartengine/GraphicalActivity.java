/*
 * Stand-in for the AChartEngine chart library (org.achartengine), which the package registry does not
 * serve: only the members that App Firewall calls, written from those calls.
 */
package org.achartengine;

import android.app.Activity;
import android.os.Bundle;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** Shows the bar chart that ChartFactory.getBarChartIntent put in its intent. */
public class GraphicalActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) getIntent().getSerializableExtra(ChartFactory.DATASET);
		XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) getIntent().getSerializableExtra(ChartFactory.RENDERER);
		// The window title comes from the renderer's chart title here, while AChartEngine's
		// activity takes it from a separate title extra.
		setTitle(renderer.getChartTitle());
		setContentView(new GraphicalView(this, dataset, renderer));
	}
}
