/*
 * Sortable table model that maps each displayed row back to its row in the source model.
 */
package com.nortafen.hef.swing.table;

import javax.swing.table.TableModel;

public interface SortTableModelInterface extends TableModel {

	public void sort(int c, boolean ascending);
	public int[] getRowMap();
	public int getModelRow(int row);
}
