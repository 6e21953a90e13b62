/*
 * Stand-in for the javachart chart renderer (not served by any package registry): a plain renderer
 * with only the members this project calls. A pie chart of one dataset, a slice per value.
 */
package javachart.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;

public class PieChart extends Chart {

	Pie pie = new Pie();
	Map sliceColors = new HashMap();

	public PieChart(String name) {
		super(name);
	}

	public void addDataset(String name, double[] y, String[] labels) {
		add(new Dataset(name, null, y, labels));
	}

	public void setSliceColor(int slice, Color c) {
		sliceColors.put(new Integer(slice), c);
	}

	public Pie getPie() {
		return pie;
	}

	Dataset data() {
		return (Dataset) datasets.get(0);
	}

	int datasetsInLegend() {
		return datasets.isEmpty() ? 0 : data().y.length;
	}

	Color legendColor(int i) {
		Color c = (Color) sliceColors.get(new Integer(i));
		return c != null ? c : PALETTE[i % PALETTE.length];
	}

	String legendName(int i) {
		String[] labels = data().labels;
		return labels != null && i < labels.length ? labels[i] : String.valueOf(i + 1);
	}

	void drawPlot(Graphics g, int left, int top, int right, int bottom) {
		if (datasets.isEmpty()) {
			return;
		}
		double[] y = data().y;
		double total = 0;
		for (int i = 0; i < y.length; i++) {
			total += Math.max(0, y[i]);
		}
		int r = Math.min(right - left, bottom - top) / 2;
		int cx = x(pie.xLoc), cy = (top + bottom) / 2;
		double angle = 90;
		g.setFont(pie.labelFont);
		for (int i = 0; total > 0 && i < y.length; i++) {
			double sweep = Math.max(0, y[i]) * 360 / total;
			g.setColor(legendColor(i));
			g.fillArc(cx - r, cy - r, 2 * r, 2 * r, (int) Math.round(angle), (int) Math.round(-sweep));
			double mid = Math.toRadians(angle - sweep / 2);
			g.setColor(pie.labelColor);
			g.drawString(Math.round(Math.max(0, y[i]) * 100 / total) + "%",
				cx + (int) ((r + 12) * Math.cos(mid)) - 10, cy - (int) ((r + 12) * Math.sin(mid)) + 4);
			angle -= sweep;
		}
	}
}
