/*
 * Wraps the data model in a sorting model and applies the column model's initial sort; the int
 * constructor argument, never read, picks SortParentChildTableModel over SortTableModel.
 */
package com.nortafen.hef.html;

import com.nortafen.hef.swing.table.SortParentChildTableModel;
import com.nortafen.hef.swing.table.SortTableModel;
import com.nortafen.hef.swing.table.SortTableModelInterface;

import javax.swing.table.TableModel;

public class SortHtmlTable extends HtmlTable {

/**
 * Leaves the model unwrapped, so getRowMap works only if it already implements
 * SortTableModelInterface.
 */
protected SortHtmlTable(TableModel aDataModel) {
	super(aDataModel);
}

public SortHtmlTable(TableModel aDataModel, SortColumnModel aColumnModel) {
	super(new SortTableModel(aDataModel), aColumnModel);

	int sortColumn = aColumnModel.getSortColumn();
	if (sortColumn > -1) {
		// The sort column is a column-model position, mapped to its data model index first:
		// position 1 with model index 3 sorts data column 3.
		int dataModelSortColumn = aColumnModel.getColumn(sortColumn).getModelIndex();
		boolean ascending = aColumnModel.isAscending();
		((SortTableModel) getModel()).sort(dataModelSortColumn, ascending);
	}
}

public SortHtmlTable(TableModel aDataModel, SortColumnModel aColumnModel, int dummy) {
	super(new SortParentChildTableModel(aDataModel), aColumnModel);

	int sortColumn = aColumnModel.getSortColumn();
	if (sortColumn > -1) {
		int dataModelSortColumn = aColumnModel.getColumn(sortColumn).getModelIndex();
		boolean ascending = aColumnModel.isAscending();
		((SortParentChildTableModel) getModel()).sort(dataModelSortColumn, ascending);
	}
}

public int[] getRowMap() {
	return ((SortTableModelInterface) getModel()).getRowMap();
}

public void build() {
	super.build();
}
}
