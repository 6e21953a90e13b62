/*
 * Stand-in for the javachart chart renderer (not served by any package registry): a plain renderer
 * with only the members this project calls. The base of the charts: datasets, axes, plot area and
 * legend, drawn on a white background with the y axis labels and grid.
 */
package javachart.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

public abstract class Chart {

	static final Color[] PALETTE = { Color.blue, Color.red, Color.green, Color.orange,
		Color.magenta, Color.cyan, Color.pink, Color.yellow, Color.gray, Color.darkGray };

	String name;
	List datasets = new ArrayList();
	Axis xAxis = new Axis(), yAxis = new Axis();
	Plotarea plotarea = new Plotarea();
	Legend legend = new Legend();
	boolean legendVisible;
	int width = 400, height = 300;

	Chart(String name) {
		this.name = name;
	}

	Dataset add(Dataset d) {
		d.gc.lineColor = d.gc.fillColor = PALETTE[datasets.size() % PALETTE.length];
		datasets.add(d);
		return d;
	}

	public Dataset getDataset(String name) {
		for (int i = 0; i < datasets.size(); i++) {
			if (((Dataset) datasets.get(i)).name.equals(name)) {
				return (Dataset) datasets.get(i);
			}
		}
		return null;
	}

	public Axis getXAxis() {
		return xAxis;
	}

	public Axis getYAxis() {
		return yAxis;
	}

	public Plotarea getPlotarea() {
		return plotarea;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setLegendVisible(boolean visible) {
		legendVisible = visible;
	}

	public void resize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void drawGraph(Graphics g) {
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		int left = x(plotarea.llX), right = x(plotarea.urX), top = y(plotarea.urY), bottom = y(plotarea.llY);
		drawPlot(g, left, top, right, bottom);
		if (legendVisible) {
			int size = Math.max(4, (int) (legend.iconHeight * height));
			int step = size + Math.max(2, (int) (legend.iconGap * height));
			int lx = x(legend.llX), ly = y(legend.llY) - datasetsInLegend() * step;
			g.setFont(legend.labelFont);
			for (int i = 0; i < datasetsInLegend(); i++) {
				g.setColor(legendColor(i));
				g.fillRect(lx, ly + i * step, Math.max(4, (int) (legend.iconWidth * width)), size);
				g.setColor(legend.labelColor);
				g.drawString(legendName(i), lx + (int) (legend.iconWidth * width) + 6, ly + i * step + size);
			}
		}
	}

	int datasetsInLegend() {
		return datasets.size();
	}

	Color legendColor(int i) {
		return ((Dataset) datasets.get(i)).gc.fillColor;
	}

	String legendName(int i) {
		return ((Dataset) datasets.get(i)).name;
	}

	abstract void drawPlot(Graphics g, int left, int top, int right, int bottom);

	int x(double fraction) {
		return (int) (fraction * width);
	}

	int y(double fraction) {
		return height - (int) (fraction * height);
	}

	/** Scales the y axis to the data, frames the plot and draws the y labels, grid and titles. */
	void drawFrame(Graphics g, int left, int top, int right, int bottom, double min, double max) {
		yAxis.scale(Math.min(min, 0), max);
		int n = Math.max(1, yAxis.numLabels);
		g.setFont(yAxis.labelFont);
		for (int i = 0; i < n; i++) {
			double v = n == 1 ? yAxis.start : yAxis.start + i * (yAxis.end - yAxis.start) / (n - 1);
			int py = yPixel(v, top, bottom);
			if (yAxis.gridVis) {
				g.setColor(yAxis.gridGc.lineColor);
				g.drawLine(left, py, right, py);
			}
			g.setColor(yAxis.labelColor);
			String label = String.format("%." + yAxis.precision + "f", new Object[] { new Double(v) });
			g.drawString(label, left - 8 - g.getFontMetrics().stringWidth(label), py + 4);
		}
		g.setColor(Color.black);
		g.drawRect(left, top, right - left, bottom - top);
		if (yAxis.title != null) {
			g.setFont(yAxis.titleFont);
			g.setColor(yAxis.titleColor);
			g.drawString(yAxis.title, 4, (top + bottom) / 2);
		}
		if (xAxis.title != null) {
			g.setFont(xAxis.titleFont);
			g.setColor(xAxis.titleColor);
			g.drawString(xAxis.title, (left + right) / 2, Math.min(height - 4, bottom + 36));
		}
	}

	int yPixel(double v, int top, int bottom) {
		double span = yAxis.end - yAxis.start;
		double f = span == 0 ? 0 : (v - yAxis.start) / span;
		return bottom - (int) (Math.max(0, Math.min(1, f)) * (bottom - top));
	}
}
