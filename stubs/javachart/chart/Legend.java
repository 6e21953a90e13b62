/*
 * Stand-in for the javachart chart renderer (not served by any package registry): a plain renderer
 * with only the members this project calls. The legend: one colored icon and name per dataset or slice.
 */
package javachart.chart;

import java.awt.Color;
import java.awt.Font;

public class Legend {

	double llX = 0.8, llY = 0.2, iconWidth = 0.03, iconHeight = 0.03, iconGap = 0.01;
	Font labelFont = new Font("SansSerif", Font.PLAIN, 11);
	Color labelColor = Color.black;

	public void setLlX(double v) {
		llX = v;
	}

	public void setLlY(double v) {
		llY = v;
	}

	public void setIconWidth(double v) {
		iconWidth = v;
	}

	public void setIconHeight(double v) {
		iconHeight = v;
	}

	public void setIconGap(double v) {
		iconGap = v;
	}

	public void setLabelFont(Font f) {
		labelFont = f;
	}

	public void setLabelColor(Color c) {
		labelColor = c;
	}

	/** Entries are always listed one under the other. */
	public void setVerticalLayout(boolean vertical) {
	}
}
