/*
 * Stand-in for the javachart chart renderer (not served by any package registry): a plain renderer
 * with only the members this project calls. A line chart over time: x values are epoch milliseconds.
 */
package javachart.chart;

import java.awt.Graphics;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateLineChart extends Chart {

	public DateLineChart(String name) {
		super(name);
	}

	public void addDataset(String name, double[] x, double[] y) {
		add(new Dataset(name, x, y, null));
	}

	void drawPlot(Graphics g, int left, int top, int right, int bottom) {
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = 0, maxY = 0;
		for (int d = 0; d < datasets.size(); d++) {
			Dataset ds = (Dataset) datasets.get(d);
			for (int i = 0; i < ds.x.length; i++) {
				minX = Math.min(minX, ds.x[i]);
				maxX = Math.max(maxX, ds.x[i]);
				minY = Math.min(minY, ds.y[i]);
				maxY = Math.max(maxY, ds.y[i]);
			}
		}
		drawFrame(g, left, top, right, bottom, minY, maxY);
		double spanX = maxX > minX ? maxX - minX : 1;
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy");
		g.setFont(xAxis.labelFont);
		for (int i = 0; i < 5; i++) {
			double v = minX + i * spanX / 4;
			int px = left + (int) ((v - minX) / spanX * (right - left));
			if (xAxis.gridVis) {
				g.setColor(xAxis.gridGc.lineColor);
				g.drawLine(px, top, px, bottom);
			}
			g.setColor(xAxis.labelColor);
			g.drawString(format.format(new Date((long) v)), px - 24, bottom + 16);
		}
		for (int d = 0; d < datasets.size(); d++) {
			Dataset ds = (Dataset) datasets.get(d);
			g.setColor(ds.gc.lineColor);
			for (int i = 0; i < ds.x.length; i++) {
				int px = left + (int) ((ds.x[i] - minX) / spanX * (right - left));
				int py = yPixel(ds.y[i], top, bottom);
				if (i > 0) {
					g.drawLine(left + (int) ((ds.x[i - 1] - minX) / spanX * (right - left)),
						yPixel(ds.y[i - 1], top, bottom), px, py);
				}
				g.fillRect(px - 2, py - 2, 4, 4);
			}
		}
	}
}
