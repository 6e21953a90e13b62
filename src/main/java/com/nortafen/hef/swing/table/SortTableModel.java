package com.nortafen.hef.swing.table;

import java.util.Arrays;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * <p>
 * SortTableModel keeps track of the mapping between the rows of the source
 * TableModel and the sorted version to display, and is itself a TableModel that
 * can be assigned as the model for a JTable. The operation of sorting the table
 * does not rearrange the order in which data is actually stored, but only
 * changes the way it is presented. None of the data in the model is actually
 * changed in any way.
 * </p>
 * 
 */

public class SortTableModel extends AbstractTableModel implements
        SortTableModelInterface {
    /**
     * Sorted view over a source model. Only the index map is reordered, and the source data is not
     * changed.
     */
    private int mSortColumn;
    private Row[] mRows;
    private TableModel mModel;
    private boolean mAscending = true;
    private boolean ignoreCase = true;

    /**
     * <p>
     * Creates a SortTableModel from a given TableModel and uses the
     * natural ordering of its objects to sort the table.
     * </p>
     * 
     */
    public SortTableModel(TableModel model) {
        mModel = model;
        // The map is sized from the source row count at construction, and getRowCount reads the
        // map, so rows the source adds afterwards are not shown.
        mRows = new Row[mModel.getRowCount()];
        for (int i = 0; i < mRows.length; i++) {
            mRows[i] = new Row();
            mRows[i].index = i;
        }
    }

    public TableModel getModel() {
        return mModel;
    }

    /**
     * <p>
     * Sorts the model rows based on the given column index value. This is a
     * shortcut for sort(column, true).
     * </p>
     * 
     * @param column
     *            the column to sort by
     */
    public void sort(int column) {
        // Ascending, ignoring case.
        sort(column, true, true);
    }

    /**
     * <p>
     * Sorts the model rows based on the given column index value and will sort
     * the column ascending if true and descending otherwise.
     * </p>
     * 
     * @param c
     *            the column to sort by
     * @param ascending
     *            sort ascending
     */
    public void sort(int c, boolean ascending) {
        sort(c, ascending, true);
    }

    /**
     * <p>
     * Sorts the model rows based on the given column index value and will sort
     * the column ascending if true and descending otherwise. It will also
     * optionally ignore the case of the values in the column
     * </p>
     * 
     * @param column
     *            the column to sort by
     * @param ascending
     *            sort ascending
     * @param ignorecase
     *            ignore the case of the column values
     */
    public void sort(int column, boolean ascending, boolean ignorecase) {
        mAscending = ascending;
        ignoreCase = ignorecase;
        mSortColumn = column;
        // Arrays.sort on objects is stable, so rows that compare equal keep their order from the
        // previous sort. Sorting by a second column therefore keeps the first column as a
        // tie-breaker.
        Arrays.sort(mRows);
        fireTableDataChanged();
    }

    /**
     * <p>
     * Overridden from AbstractTableModel. Returns the value at the given row
     * and column. It maps the values from the source table model to the correct
     * table entry. Aside from this the values are still the same
     * </p>
     * 
     * @param r
     *            the row whose value is to be looked up
     * @param c
     *            the column whose value is to be looked up
     */
    public Object getValueAt(int r, int c) {
        // r is the displayed row and is mapped to the source row.
        return mModel.getValueAt(mRows[r].index, c);
    }

    /**
     * <p>
     * Overridden from AbstractTableModel. Returns whether the cell at (row,
     * column) is editable. It maps the values from the source table model to
     * the correct table entry.
     * </p>
     * 
     * @param r
     *            the row whose editable state is to be looked up
     * @param c
     *            the column whose editable state is to be looked up
     */
    public boolean isCellEditable(int r, int c) {
        return mModel.isCellEditable(mRows[r].index, c);
    }

    /**
     * <p>
     * Overridden from AbstractTableModel. Sets the value at the given row and
     * column. It maps the values from the source table model to the correct
     * table entry. Aside from this the values are still the same
     * </p>
     * 
     * @param r
     *            the row whose value is to be set
     * @param c
     *            the column whose value is to be set
     */
    public void setValueAt(Object aValue, int r, int c) {
        // Writes through to the source row; the view is not re-sorted.
        mModel.setValueAt(aValue, mRows[r].index, c);
    }

    /**
     * <p>
     * Overridden from AbstractTableModel.
     * </p>
     * 
     * @return the number of source rows in the sorted map
     */
    public int getRowCount() {
        return mRows.length;
    }

    /**
     * <p>
     * Overridden from AbstractTableModel.
     * </p>
     * 
     * @return the number of columns from the source model
     */
    public int getColumnCount() {
        return mModel.getColumnCount();
    }

    /**
     * <p>
     * Overridden from AbstractTableModel.
     * </p>
     * 
     * @param c
     *            the column whose name is to be looked up
     * @return the name of the specified column
     */
    public String getColumnName(int c) {
        return mModel.getColumnName(c);
    }

    /**
     * <p>
     * Overridden from AbstractTableModel.
     * </p>
     * 
     * @param c
     *            the column whose class is to be looked up
     * @return the column class of the specified column
     */
    public Class getColumnClass(int c) {
        return mModel.getColumnClass(c);
    }

    /**
     * <p>
     * Extra method to returns the row index into the source TableModel given
     * the row index of the this model. Used to navigate between the models.
     * </p>
     * 
     * @param r
     *            the row of this model
     * @return the row index into the source model given the row
     */
    public int getModelRow(int r) {
        return mRows[r].index;
    }

    /**
     * <p>
     * Utility method returning the mapping from the sorted rows to the rows in
     * the source model.
     * </p>
     * 
     * @return the mapping from sorted rows to model rows
     */
    public int[] getRowMap() {
        int rowCount = getRowCount();
        int[] rowMap = new int[rowCount];
        for (int i = 0; i < rowCount; i++)
            rowMap[i] = getModelRow(i);
        return rowMap;
    }

    private class Row implements Comparable {
        public int index;

        public int compareTo(Object other) {
            Row otherRow = (Row) other;
            // Reads the source at the stored row index. Nulls sort first, or last when descending.
            Object valueA = mModel.getValueAt(index, mSortColumn);
            Object valueB = mModel.getValueAt(otherRow.index, mSortColumn);

            int returnValue;

            if (valueA == null) {
                if (valueB == null)
                    returnValue = 0;
                else
                    returnValue = -1;
                // valueB not null
            }
            else if (valueB == null)
                returnValue = 1;
            // valueA not null
            else if (valueA instanceof Comparable) {
                // Case is ignored only when both values are Strings. Otherwise compareTo on mixed
                // types may throw ClassCastException.
                if (ignoreCase && valueA instanceof String && valueB instanceof String)
                    returnValue = valueA.toString().compareToIgnoreCase(
                            valueB.toString());
                else
                    returnValue = ((Comparable) valueA).compareTo(valueB);
            }
            else
                returnValue = index - otherRow.index;

            if (!mAscending)
                returnValue = -returnValue;

            return returnValue;
        }
    }
}
