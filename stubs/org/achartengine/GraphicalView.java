// Stand-in for the chart library's chart view: draws each series' values as plain bars in the
// series' colour, all series on the same x positions (stacked: later series over earlier ones),
// inside the renderer's margins and axis ranges, over its background, with the two axes.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View
{
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint();

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer)
	{
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	/** The data the chart shows, as the caller built it. */
	public XYMultipleSeriesDataset getDataset()
	{
		return dataset;
	}

	public void repaint()
	{
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (renderer.isApplyBackgroundColor())
			canvas.drawColor(renderer.getBackgroundColor());
		int[] m = renderer.getMargins(); // top, left, bottom, right
		float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
		double xMin = renderer.getXAxisMin(), yMin = renderer.getYAxisMin();
		float xScale = (float) ((right - left) / (renderer.getXAxisMax() - xMin));
		float yScale = (float) ((bottom - top) / (renderer.getYAxisMax() - yMin));
		float halfBar = (float) (xScale / (1 + renderer.getBarSpacing()) / 2);

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (int i = 0; i < dataset.getSeriesCount(); i++)
		{
			XYSeries series = dataset.getSeriesAt(i);
			paint.setColor(renderer.getSeriesRendererAt(i).getColor());
			for (int k = 0; k < series.getItemCount(); k++)
			{
				float x = left + (float) (series.getX(k) - xMin) * xScale;
				float y = bottom - (float) (series.getY(k) - yMin) * yScale;
				canvas.drawRect(x - halfBar, y, x + halfBar, bottom, paint);
			}
		}
		canvas.restore();

		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);
	}
}
