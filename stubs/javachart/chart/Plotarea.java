/*
 * Stand-in for the javachart chart renderer (not served by any package registry): a plain renderer
 * with only the members this project calls. The plot area, as fractions of the chart size from its lower left corner.
 */
package javachart.chart;

public class Plotarea {

	double llX = 0.1, llY = 0.1, urX = 0.9, urY = 0.9;

	public void setLlX(double v) {
		llX = v;
	}

	public void setLlY(double v) {
		llY = v;
	}

	public void setUrX(double v) {
		urX = v;
	}

	public void setUrY(double v) {
		urY = v;
	}
}
