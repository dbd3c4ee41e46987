// Stand-in for the chart library's chart renderer. It keeps what the plain bar drawing of
// GraphicalView uses (series colours, background, margins, axis ranges, axes colour, bar spacing);
// texts, titles, labels, zoom and pan settings are accepted and not drawn.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer
{
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private boolean applyBackgroundColor;
	private int backgroundColor;
	private int[] margins = { 20, 30, 10, 20 };
	/**
	 * The axis ranges start fixed at 0 to 10 in this stub, whereas achartengine works out any
	 * range left unset from the data.
	 */
	private double xMin = 0, xMax = 10, yMin = 0, yMax = 10;
	private int axesColor = Color.LTGRAY;
	private double barSpacing = 0;

	public void addSeriesRenderer(SimpleSeriesRenderer r)
	{
		renderers.add(r);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index)
	{
		return renderers.get(index);
	}

	public void setApplyBackgroundColor(boolean apply)
	{
		applyBackgroundColor = apply;
	}

	public boolean isApplyBackgroundColor()
	{
		return applyBackgroundColor;
	}

	public void setBackgroundColor(int color)
	{
		backgroundColor = color;
	}

	public int getBackgroundColor()
	{
		return backgroundColor;
	}

	/** top, left, bottom, right */
	public void setMargins(int[] margins)
	{
		this.margins = margins;
	}

	public int[] getMargins()
	{
		return margins;
	}

	public void setXAxisMin(double min)
	{
		xMin = min;
	}

	public double getXAxisMin()
	{
		return xMin;
	}

	public void setXAxisMax(double max)
	{
		xMax = max;
	}

	public double getXAxisMax()
	{
		return xMax;
	}

	public void setYAxisMin(double min)
	{
		yMin = min;
	}

	public double getYAxisMin()
	{
		return yMin;
	}

	public void setYAxisMax(double max)
	{
		yMax = max;
	}

	public double getYAxisMax()
	{
		return yMax;
	}

	public void setAxesColor(int color)
	{
		axesColor = color;
	}

	public int getAxesColor()
	{
		return axesColor;
	}

	public void setBarSpacing(double spacing)
	{
		barSpacing = spacing;
	}

	public double getBarSpacing()
	{
		return barSpacing;
	}

	/**
	 * These setters ignore their argument in this stub, while achartengine keeps each setting and
	 * uses it for titles, labels, legend, zoom and panning.
	 */
	public void setAxisTitleTextSize(float size) {}
	public void setChartTitleTextSize(float size) {}
	public void setLabelsTextSize(float size) {}
	public void setLegendTextSize(float size) {}
	public void setZoomButtonsVisible(boolean visible) {}
	public void setZoomEnabled(boolean enabled) {}
	public void setChartTitle(String title) {}
	public void setXTitle(String title) {}
	public void setYTitle(String title) {}
	public void setLabelsColor(int color) {}
	public void setPanEnabled(boolean x, boolean y) {}
	public void setXLabels(int labels) {}
	public void setYLabels(int labels) {}
	public void setXLabelsAlign(Paint.Align align) {}
	public void setYLabelsAlign(Paint.Align align) {}
	public void setZoomRate(float rate) {}
}
