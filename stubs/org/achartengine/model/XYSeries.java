// Stand-in for the chart library's XY series: a titled list of (x, y) points.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries
{
	private final String title;
	private final List<double[]> punti = new ArrayList<double[]>();

	public XYSeries(String title)
	{
		this.title = title;
	}

	public void add(double x, double y)
	{
		punti.add(new double[] { x, y });
	}

	public String getTitle()
	{
		return title;
	}

	public int getItemCount()
	{
		return punti.size();
	}

	public double getX(int index)
	{
		return punti.get(index)[0];
	}

	public double getY(int index)
	{
		return punti.get(index)[1];
	}
}
