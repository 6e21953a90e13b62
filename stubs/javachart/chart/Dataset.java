/*
 * Stand-in for the javachart chart renderer (not served by any package registry): a plain renderer
 * with only the members this project calls. A named series of x and y values with optional labels.
 */
package javachart.chart;

public class Dataset {

	String name;
	double[] x;
	double[] y;
	String[] labels;
	Gc gc = new Gc();

	Dataset(String name, double[] x, double[] y, String[] labels) {
		this.name = name;
		this.x = x;
		this.y = y;
		this.labels = labels;
	}

	public Gc getGc() {
		return gc;
	}
}
