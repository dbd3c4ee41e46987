// Stand-in for the chart library's bar chart: only its kinds of bar chart.
package org.achartengine.chart;

public class BarChart
{
	public enum Type
	{
		STACKED
	}
}
