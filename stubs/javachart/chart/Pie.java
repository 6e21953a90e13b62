/*
 * Stand-in for the javachart chart renderer (not served by any package registry): a plain renderer
 * with only the members this project calls. The pie of a pie chart: its label style and horizontal center.
 */
package javachart.chart;

import java.awt.Color;
import java.awt.Font;

public class Pie {

	double xLoc = 0.5;
	Font labelFont = new Font("SansSerif", Font.PLAIN, 11);
	Color labelColor = Color.black;

	public void setXLoc(double v) {
		xLoc = v;
	}

	public void setLabelFont(Font f) {
		labelFont = f;
	}

	public void setLabelColor(Color c) {
		labelColor = c;
	}
}
