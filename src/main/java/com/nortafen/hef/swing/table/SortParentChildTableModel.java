package com.nortafen.hef.swing.table;

import java.util.Arrays;

import javax.swing.table.TableModel;

/**
 * <p>
 * SortParentChildTableModel keeps track of the mapping between the rows of the
 * source TableModel and the sorted version to display, and is itself a
 * TableModel that can be assigned as the model for a JTable. The operation of
 * sorting the source table does not rearrange the order in which data is
 * actually stored, but only changes the way is its indexed and presented to the
 * client. No data is fired to the listeners of the source TableModel unless
 * specifically done within the model
 * </p>
 * 
 */

public class SortParentChildTableModel extends HierarchicalTableModel
        implements SortTableModelInterface {
    private TableModel mModel;
    private int mSortColumn;
    private Row[] mRows;
    private Row[] sRows;

    private Row[] oRows;
    private boolean mAscending = true;
    private boolean ignoreCase = true;
    private boolean sorted = false;

    /**
     * <p>
     * Creates a SortParentChildTableModel from a given TableModel and uses the
     * natural ordering of its objects to sort the table.
     * </p>
     * 
     */
    public SortParentChildTableModel(TableModel model) {
        // The model must be a HierarchicalTableModel, or the cast throws ClassCastException. The
        // walk uses i as the flat row and k = i - numChilds as the parent row. With P0 having 2
        // children and then P1: i=0 gives k=0 with children at flat rows 1 and 2, and i=3 gives
        // k=1.
        mModel = model;
        mRows = new Row[mModel.getRowCount()];
        HierarchicalTableModel hModel = (HierarchicalTableModel) mModel;
        sRows = new Row[hModel.getParent().getRowCount()];
        oRows = new Row[mModel.getRowCount()];
        int numChilds = 0;
        for (int i = 0; i < mRows.length; i++) {
            mRows[i] = new Row();
            mRows[i].index = i;
            mRows[i].parentIndex = i;

            int k = i - numChilds;
            // sRows has one entry per parent, with index holding the parent's flat row and
            // childIndexes holding its children's flat rows.
            sRows[k] = new Row();
            sRows[k].index = i;
            sRows[k].parentIndex = k;

            mRows[k].sortedIndex = i;

            // oRows has one entry per flat row, and its parentIndex is the owning parent's number.
            oRows[i] = new Row();
            oRows[i].index = i;
            oRows[i].parentIndex = k;

            if (hModel.getChild(k) != null) {
                TableModel hcModel = hModel.getChild(k);
                sRows[k].childIndexes = new int[hcModel.getRowCount()];
                sRows[k].expanded = 1;

                for (int j = 0; j < hcModel.getRowCount(); j++) {
                    sRows[k].childIndexes[j] = i + j + 1;
                    mRows[i + j + 1] = new Row();
                    mRows[i + j + 1].index = i + j + 1;
                    mRows[i + j + 1].parentIndex = i;
                    mRows[i + j + 1].sortedIndex = i + j + 1;

                    oRows[i + j + 1] = new Row();
                    oRows[i + j + 1].index = i + j + 1;
                    oRows[i + j + 1].parentIndex = k;
                    numChilds++;

                }

                // Skips past the child rows; the loop's i++ then lands on the next parent.
                i += hcModel.getRowCount();

            }
            else {
                // Keeps flag 2 (no children) and resets any other flag to 0.
                if (hModel.getExpandedIndex(k) != 2) {
                    sRows[k].expanded = 0;
                }
                else {
                    sRows[k].expanded = 2;
                }
            }

        }
    }

    /**
     * <p>
     * Sorts the model rows based on the given column index value. This is a
     * shortcut for sort(column, true);
     * </p>
     * 
     * @param column
     *            the column to sort by
     */
    public void sort(int column) {
        sort(column, true);
    }

    /**
     * The row is passed to the wrapped model unmapped.
     */
    public boolean isExpanded(int row) {
        return ((HierarchicalTableModel) mModel).isExpanded(row);
    }

    public int getExpandedIndex(int row) {
        return ((HierarchicalTableModel) mModel).getExpandedIndex(row);
    }

    public int getParentIndexinChildren(int row) {
        return ((HierarchicalTableModel) mModel).getParentIndexinChildren(row);
    }

    public int[] getSignificantChildIndex(int row) {
        return ((HierarchicalTableModel) mModel).getSignificantChildIndex(row);
    }

    public boolean isChildRow(int row) {
        return ((HierarchicalTableModel) mModel).isChildRow(row);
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
        // Parents are sorted as whole rows. mRows is then rebuilt so that each parent, in sorted
        // order, is followed by its own children in their stored order. The ignore-case setting
        // from the previous call is kept.
        mAscending = ascending;
        mSortColumn = c;
        Arrays.sort(sRows);
        Arrays.sort(oRows);

        int numChilds = 0;

        // Need to resort mRows :(
        for (int i = 0; i < mRows.length; i++) {

            int k = i - numChilds;

            mRows[i].index = sRows[k].index;
            mRows[i].parentIndex = sRows[k].index;
            oRows[i].parentIndex = sRows[k].parentIndex;

            if (sRows[k].childIndexes != null) {
                sRows[k].expanded = 1;

                for (int j = 0; j < sRows[k].childIndexes.length; j++) {
                    mRows[i + j + 1].index = sRows[k].childIndexes[j];
                    mRows[i + j + 1].parentIndex = sRows[k].index;
                    oRows[i + j + 1].parentIndex = sRows[k].parentIndex;
                    numChilds++;

                }

                // Jumps over the child slots just filled so that i reaches the next parent.
                i += sRows[k].childIndexes.length;
            }
            else {
                if (sRows[k].expanded != 2) {
                    sRows[k].expanded = 0;
                }
            }
        }

        sorted = true;
        // Only writes expand flags back to the wrapped model; no TableModelEvent is fired here.
        fireChange();

    }

    /**
     * <p>
     * Sorts the model rows based on the given column index value and will sort
     * the column ascending if true and descending otherwise. It will also
     * optionally ignore the case of the values in the column
     * </p>
     * 
     * @param c
     *            the column to sort by
     * @param ascending
     *            sort ascending
     * @param ignorecase
     *            ignore the case of the column values
     */
    public void sort(int c, boolean ascending, boolean ignorecase) {
        // Sorts all flat rows together, so children are not kept under their parents, and sRows
        // and oRows are left unchanged.
        mAscending = ascending;
        ignoreCase = ignorecase;
        mSortColumn = c;
        Arrays.sort(mRows);
        sorted = true;
        fireTableDataChanged();

    }

    public void fireChange() {
        HierarchicalTableModel hModel = (HierarchicalTableModel) mModel;

        for (int row = 0; row < sRows.length; row++) {
            // parentIndex is set once in the constructor and moves with its Row object, so flags
            // stay keyed by the original parent row.
            hModel.setExpandedIndex(sRows[row].parentIndex, sRows[row].expanded);
        }
    }

    /**
     * <p>
     * Returns the value to be displayed at the given row and column. It maps
     * the values from the source table model to the correct table entry. Aside
     * from this the values are still the same
     * </p>
     * 
     * @param r
     *            the row whose value is to be looked up
     * @param c
     *            the column whose value is to be looked up
     * @return the value Object at the specified cell
     */
    public Object getValueAt(int r, int c) {
        // r is the displayed row, and the read goes to the wrapped model's flat row.
        return mModel.getValueAt(mRows[r].index, c);
    }

    public boolean isCellEditable(int r, int c) {
        return mModel.isCellEditable(mRows[r].index, c);
    }

    public void setValueAt(Object aValue, int r, int c) {
        mModel.setValueAt(aValue, mRows[r].index, c);
    }

    public int getRowCount() {
        return mModel.getRowCount();
    }

    public int getColumnCount() {
        return mModel.getColumnCount();
    }

    public String getColumnName(int c) {
        return mModel.getColumnName(c);
    }

    public Class getColumnClass(int c) {
        return mModel.getColumnClass(c);
    }

    // Not part of the TableModel interface but tremendously helpful to navigate
    // the model
    public int getModelRow(int r) {
        return mRows[r].index;
    }

    public int getParentModelRow(int r) {
        return mRows[r].parentIndex;

    }

    public int getSortedModelRow(int r) {
        return oRows[r].parentIndex;
    }

    public int getSortedRow(int r) {
        return sRows[r].parentIndex;
    }

    public int getModelRowFromSortedRow(int r) {
        return mRows[r].sortedIndex;
    }

    public int[] getRowMap() {
        int rowCount = getRowCount();
        int[] rowMap = new int[rowCount];
        for (int i = 0; i < rowCount; i++)
            rowMap[i] = getModelRow(i);
        return rowMap;
    }

    public int[] getSortedRowMap() {
        int rowCount = sRows.length;
        int[] rowMap = new int[rowCount];
        for (int i = 0; i < rowCount; i++)
            rowMap[i] = getSortedRow(i);
        return rowMap;
    }

    private class Row implements Comparable {
        public int index;
        public int[] childIndexes;
        public int parentIndex;
        public int expanded;
        public int sortedIndex;

        // sorting needed for parent table
        public int compareTo(Object other) {
            Row otherRow = (Row) other;
            // Values are read from the wrapped model at this Row's flat index. Nulls sort first,
            // or last when descending.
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
                if (ignoreCase && valueA instanceof String
                        && valueB instanceof String)
                    returnValue = valueA.toString().compareToIgnoreCase(
                            valueB.toString());
                else {
                    // A value whose text trims to empty compares equal to other blanks and ahead of
                    // non-blank values, so blank cells such as the single-space special field stay together.
                    if (!valueA.toString().trim().equals("")
                            && !valueB.toString().trim().equals(""))
                        returnValue = ((Comparable) valueA).compareTo(valueB);
                    else
                        returnValue = (valueA.toString().trim().equals("") ? 0 : 1)
                                - (valueB.toString().trim().equals("") ? 0 : 1);
                }

            }
            else
                returnValue = index - otherRow.index;

            if (!mAscending)
                returnValue = -returnValue;

            return returnValue;
        }
    }
}
