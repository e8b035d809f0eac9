/*
 * Stand-in for the AChartEngine chart library (org.achartengine), which the package registry does not
 * serve: only the members that App Firewall calls, written from those calls.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Draws either a pie, one slice a value in its series renderer's colour with its category label,
 * or bars, one a point with its x text label; the chart title stands on top of both.
 */
public class GraphicalView extends View {
	private static final float TEXT_SIZE = 24;
	private final DefaultRenderer renderer;
	private CategorySeries series;
	private XYMultipleSeriesDataset dataset;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
		super(context);
		this.series = series;
		this.renderer = renderer;
	}

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	/**
	 * Draws only the chart title and the pie or bars, with no legend, axes, grid or zoom buttons;
	 * in AChartEngine, the chart draws these as the renderer's settings ask.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		paint.setTextSize(TEXT_SIZE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.DKGRAY);
		canvas.drawText(renderer.getChartTitle(), getWidth() / 2f, TEXT_SIZE, paint);
		RectF area = new RectF(TEXT_SIZE, 2 * TEXT_SIZE, getWidth() - TEXT_SIZE, getHeight() - 2 * TEXT_SIZE);
		if (series != null) {
			drawPie(canvas, area);
		} else {
			drawBars(canvas, area);
		}
	}

	private void drawPie(Canvas canvas, RectF area) {
		double total = 0;
		for (int i = 0; i < series.getItemCount(); i++) {
			total += series.getValue(i);
		}
		float radius = Math.min(area.width(), area.height()) / 2;
		RectF oval = new RectF(area.centerX() - radius, area.centerY() - radius, area.centerX() + radius, area.centerY() + radius);
		float start = -90;
		for (int i = 0; i < series.getItemCount() && total > 0; i++) {
			float sweep = (float) (360 * series.getValue(i) / total);
			paint.setColor(renderer.getSeriesRendererAt(i).getColor());
			canvas.drawArc(oval, start, sweep, true, paint);
			double middle = Math.toRadians(start + sweep / 2);
			paint.setColor(Color.DKGRAY);
			canvas.drawText(series.getCategory(i), (float) (oval.centerX() + radius * 0.6 * Math.cos(middle)),
					(float) (oval.centerY() + radius * 0.6 * Math.sin(middle)), paint);
			start += sweep;
		}
	}

	private void drawBars(Canvas canvas, RectF area) {
		double max = 0;
		int count = 0;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries xySeries = dataset.getSeriesAt(s);
			count = Math.max(count, xySeries.getItemCount());
			for (int i = 0; i < xySeries.getItemCount(); i++) {
				max = Math.max(max, xySeries.getY(i));
			}
		}
		if (count == 0 || max <= 0) {
			return;
		}
		float slot = area.width() / count;
		XYMultipleSeriesRenderer xyRenderer = (XYMultipleSeriesRenderer) renderer;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries xySeries = dataset.getSeriesAt(s);
			for (int i = 0; i < xySeries.getItemCount(); i++) {
				float left = area.left + i * slot + slot / 4;
				float top = (float) (area.bottom - area.height() * xySeries.getY(i) / max);
				paint.setColor(renderer.getSeriesRendererAt(s).getColor());
				canvas.drawRect(left, top, left + slot / 2, area.bottom, paint);
				String label = xyRenderer.getXTextLabel(xySeries.getX(i));
				if (label != null) {
					paint.setColor(Color.DKGRAY);
					canvas.drawText(label, left + slot / 4, area.bottom + TEXT_SIZE, paint);
				}
			}
		}
	}
}
