/*
 * Stand-in for the javachart chart renderer (not served by any package registry): a plain renderer
 * with only the members this project calls. Line and fill colors of a chart part.
 */
package javachart.chart;

import java.awt.Color;

public class Gc {

	Color lineColor = Color.black;
	Color fillColor = Color.gray;

	public void setLineColor(Color c) {
		lineColor = c;
	}

	public void setFillColor(Color c) {
		fillColor = c;
	}
}
