/*
 * Stand-in for the javachart chart renderer (not served by any package registry): a plain renderer
 * with only the members this project calls. A bar chart: one bar per dataset in each labelled group.
 */
package javachart.chart;

import java.awt.Graphics;

public class BarChart extends Chart {

	public BarChart(String name) {
		super(name);
	}

	public void addDataset(String name, double[] x, double[] y, String[] labels) {
		add(new Dataset(name, x, y, labels));
	}

	void drawPlot(Graphics g, int left, int top, int right, int bottom) {
		int groups = 0;
		double minY = 0, maxY = 0;
		for (int d = 0; d < datasets.size(); d++) {
			Dataset ds = (Dataset) datasets.get(d);
			groups = Math.max(groups, ds.y.length);
			for (int i = 0; i < ds.y.length; i++) {
				minY = Math.min(minY, ds.y[i]);
				maxY = Math.max(maxY, ds.y[i]);
			}
		}
		drawFrame(g, left, top, right, bottom, minY, maxY);
		if (groups == 0) {
			return;
		}
		int groupWidth = (right - left) / groups;
		int barWidth = Math.max(1, groupWidth * 4 / 5 / datasets.size());
		int zero = yPixel(0, top, bottom);
		g.setFont(xAxis.labelFont);
		for (int d = 0; d < datasets.size(); d++) {
			Dataset ds = (Dataset) datasets.get(d);
			for (int i = 0; i < ds.y.length; i++) {
				int px = left + i * groupWidth + groupWidth / 10 + d * barWidth;
				int py = yPixel(ds.y[i], top, bottom);
				g.setColor(ds.gc.fillColor);
				g.fillRect(px, Math.min(py, zero), barWidth, Math.abs(zero - py));
				if (d == 0 && ds.labels != null && i < ds.labels.length && ds.labels[i] != null) {
					g.setColor(xAxis.labelColor);
					g.drawString(ds.labels[i], left + i * groupWidth + groupWidth / 10, bottom + 16);
				}
			}
		}
	}
}
