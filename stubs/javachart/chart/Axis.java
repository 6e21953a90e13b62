/*
 * Stand-in for the javachart chart renderer (not served by any package registry): a plain renderer
 * with only the members this project calls. An axis: its range, labels, grid and title.
 */
package javachart.chart;

import java.awt.Color;
import java.awt.Font;

public class Axis {

	double start, end = 1;
	boolean autoScale = true, gridVis;
	int numLabels = 5, precision = 2;
	String title;
	Font titleFont = new Font("SansSerif", Font.BOLD, 12), labelFont = new Font("SansSerif", Font.PLAIN, 11);
	Color titleColor = Color.black, labelColor = Color.black;
	Gc gridGc = new Gc();

	public void setAxisStart(double v) {
		start = v;
	}

	public void setAxisEnd(double v) {
		end = v;
	}

	public void setAutoScale(boolean b) {
		autoScale = b;
	}

	public void setGridVis(boolean b) {
		gridVis = b;
	}

	public Gc getGridGc() {
		return gridGc;
	}

	public void setNumLabels(int n) {
		numLabels = n;
	}

	/** Grid lines are drawn at the labels. */
	public void setNumGrids(int n) {
	}

	/** Major ticks are drawn at the labels. */
	public void setNumMajTicks(int n) {
	}

	public void setLabelPrecision(int p) {
		precision = p;
	}

	public void setLabelColor(Color c) {
		labelColor = c;
	}

	public void setLabelFont(Font f) {
		labelFont = f;
	}

	public void setTitleString(String s) {
		title = s;
	}

	public void setTitleColor(Color c) {
		titleColor = c;
	}

	public void setTitleFont(Font f) {
		titleFont = f;
	}

	/** Sets the range to the data when auto scaling is on. */
	void scale(double min, double max) {
		if (autoScale) {
			start = min;
			end = max > min ? max : min + 1;
		}
	}
}
