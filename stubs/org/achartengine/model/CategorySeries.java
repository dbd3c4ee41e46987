// Stand-in for the chart library's category series: a titled list of values, one per category.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries
{
	private final String title;
	private final List<Double> values = new ArrayList<Double>();

	public CategorySeries(String title)
	{
		this.title = title;
	}

	public void add(double value)
	{
		values.add(value);
	}

	/** The same values as an XY series, the k-th value at x = k + 1. */
	public XYSeries toXYSeries()
	{
		XYSeries xy = new XYSeries(title);
		for (int k = 0; k < values.size(); k++)
			xy.add(k + 1, values.get(k));
		return xy;
	}
}
