package com.nortafen.hef.swing.table;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Presents a parent model with, under each parent row, the rows of that row's child model, as one
 * flat table. Cell values are copied into a cache that is built on first read and rebuilt only
 * after setChild.
 */
public class HierarchicalTableModel extends AbstractTableModel {

    private TableModel[] childModels;
    private TableModel parentModel;
    private int[] expandedIndex; // 0: rollup, 1: rollown, 2: rollup with no
    // children

    private int[] parentIndexinChildren; // For a parent row, the row-index in
    // the child's model, having same col values

    private Object[] significantChildIndex; // For a child row, the row-indexes
    // in the parent model, which will actually outline the values being shown
    // for the child

    private boolean[] isChild;
    /**
     * Starts true so that the first getValueAt builds the cache. Only setChild sets it again, so
     * changes made directly in the parent model or a child model are not seen until then.
     */
    private boolean reset = true;
    private Object[][] values;
    /**
     * Column name whose cells are shown as a single space in child rows. It is matched against the
     * child model's column names.
     */
    private String specialField = "";

    /**
     * Constructs a HierarchicalTableModel.
     */
    public HierarchicalTableModel() {

    }

    /**
     * Constructs a HierarchicalTableModel from the mainTable.
     */

    public HierarchicalTableModel(TableModel mainTable) {
        parentModel = mainTable;
        if (mainTable != null) {
            // All per-row arrays are sized to the parent row count and are indexed by parent row,
            // not flat row. When mainTable is null, they stay null, and the getters that check for
            // null return 0 or null.
            childModels = new TableModel[mainTable.getRowCount()];
            expandedIndex = new int[mainTable.getRowCount()];
            parentIndexinChildren = new int[mainTable.getRowCount()];
            significantChildIndex = new Object[mainTable.getRowCount()];
        }
    }

    /**
     * Returns the number of rows in the model. getValueAt(int, int) should be
     * defined accordingly, keeping in mind the row being passed is hierarchical
     * in nature
     * 
     * @return - number of rows.
     */

    public int getRowCount() {

        // Counts every child row whether or not the parent is expanded. For example, 3 parent rows
        // and a 2-row child under parent 1 give 5.
        return parentModel.getRowCount() + getTotalChildCount();

    }

    /**
     * Returns the number of columns in the model. getValueAt(int, int) should
     * be defined accordingly, keeping in mind the row being passed is
     * hierarchical in nature
     * 
     * @return - number of columns.
     */

    public int getColumnCount() {
        return parentModel.getColumnCount();
    }

    /**
     * Returns the name of the column at columnIndex.
     * 
     * @param columnIndex
     *            - index of the column.
     * @return - name of the column as String.
     */

    public String getColumnName(int columnIndex) {
        return parentModel.getColumnName(columnIndex);

    }

    /**
     * Returns the most specific superclass for all the cell values in the
     * column.
     * 
     * @param columnIndex
     *            - index of the column.
     * @return Class - type of object.
     */

    public Class getColumnClass(int columnIndex) {
        return parentModel.getColumnClass(columnIndex);

    }

    /**
     * Not supported; always throws UnsupportedOperationException.
     */

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        throw new UnsupportedOperationException(
                "Method isCellEditable() not yet implemented.");

    }

    /**
     * Parent rows are always displayed first followed by rows of its child
     * model. If value at a row is sought: 1. Append contents from parent model
     * into specifically defined 2-D Object[][] variable 'values'. 2. Append
     * child model's table from the parent row onto 'values' +n, where n is the
     * row count of the child's model
     * 
     * @param rowIndex
     * @param columnIndex
     * @return Object - value at the specified row and column.
     */

    public Object getValueAt(int rowIndex, int columnIndex) {
        // Negative indexes return a message string instead of throwing. An index past the end
        // throws ArrayIndexOutOfBoundsException from the cache array.
        if (reset) {
            getValues();
        }
        if (rowIndex < 0) {
            return "row index out of bound.";
        }
        if (columnIndex < 0) {
            return "column index out of bound.";
        }

        return values[rowIndex][columnIndex];

    }

    /**
     * Not supported; always throws UnsupportedOperationException.
     * 
     * @param aValue
     * @param rowIndex
     * @param columnIndex
     */

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

        throw new UnsupportedOperationException(
                "Method setValueAt() not yet implemented.");

    }

    /**
     * TableModelListener registration not done yet.
     * 
     * @param listener
     */

    public void addTableModelListener(TableModelListener listener) {

        throw new UnsupportedOperationException(
                "Method addTableModelListener() not yet implemented.");

    }

    /**
     * TableModelListener removal not done yet.
     * 
     */

    public void removeTableModelListener(TableModelListener listener) {

        throw new UnsupportedOperationException(
                "Method removeTableModelListener() not yet implemented.");

    }

    // Some custom methods

    /**
     * Returns a boolean to indicate whether the row contains a child's table.
     * 
     * @param row
     * @return true if the expand flag of the row is 1.
     */
    public boolean isExpanded(int row) {
        // Only flag 1 counts. Flag 2 (no children) and flag 0 both read as collapsed.
        return expandedIndex[row] == 1;
    }

    /**
     * Sets the expand or collapse flag corresponding to the row-index
     * specified.
     * 
     * @param row
     * @param expanded
     */

    public void setExpandedIndex(int row, int expanded) {
        // Not range-checked. The next cache rebuild sets 1 on rows with a child and 0 on the
        // others, except that 2 is kept.
        expandedIndex[row] = expanded;

    }

    /**
     * Holds row-priorities for each row with the parentModel. Similar to sort
     * mapping where every row depicts sorted index.
     * 
     * @param row
     * @param index
     *            - being appended to parentIndexinChildren of every parent row
     */

    public void setParentIndexinChildren(int row, int index) {
        // Arrays are null when the model was built without a parent model, so the write is
        // skipped.
        if (parentIndexinChildren != null) {
            parentIndexinChildren[row] = index;
        }

    }

    /**
     * Holds arrays of integers like-wise to sort mapping.Depicts which rows are
     * exactly and significantly showing the values of the child Model
     * 
     * @param row
     * @param indexes
     *            - store integer indexes for each row
     */

    public void setSignificantChildIndex(int row, int[] indexes) {
        if (significantChildIndex != null) {

            significantChildIndex[row] = indexes;
        }
    }

    /**
     * Returns the flag from the expandedIndex mapping table
     * 
     * @param row
     * @return 0 or 1 or 2
     */

    public int getExpandedIndex(int row) {
        int expanded = 0;
        if (expandedIndex != null) {
            expanded = expandedIndex[row];
        }
        return expanded;

    }

    /**
     * 
     * @param row
     * @return integer representing cardinal row in parentModel.Similar to sort
     *         mapping.
     */
    public int getParentIndexinChildren(int row) {
        int index = 0;
        if (parentIndexinChildren != null) {
            index = parentIndexinChildren[row];

        }
        return index;
    }

    /**
     * 
     * @param row
     * @return integercs arrays storing indexes of rows in parentModel which are
     *         actually pertaining the values being shown
     */
    public int[] getSignificantChildIndex(int row) {
        int[] indexes = null;
        if (significantChildIndex != null) {
            // Entries are only stored by setSignificantChildIndex, so the cast holds. Rows never
            // set return null.
            indexes = (int[]) significantChildIndex[row];
        }
        return indexes;
    }

    /**
     * TableModels assigned to parent Model's rows, which has children
     * 
     * @param row
     * @param tbModel
     * 
     * Sets the reset flag so the values are rebuilt.
     */

    public void setChild(int row, TableModel tbModel) {
        // Setting or clearing (null) a child marks the cache stale, and the next getValueAt
        // rebuilds it.
        childModels[row] = tbModel;
        reset = true;
    }

    /**
     * 
     * @param row
     * @return the TableModel assigned at the specified row index
     */

    public TableModel getChild(int row) {
        return childModels[row];
    }

    /**
     * Retrieves the parentModel
     * 
     * @return the parentModel assigned via the constructor
     */

    public TableModel getParent() {
        return parentModel;
    }

    /**
     * 
     * @param row
     * @return the child model's row count at the specified row index
     */

    public int getChildCount(int row) {
        // Throws NullPointerException when no child is set at the row, so callers check
        // getChild(row) first.
        return childModels[row].getRowCount();
    }

    /**
     * Tells the total number of rows available in the child's model which are
     * supposed to be appended excessively over the parent`s row-count
     */
    private int getTotalChildCount() {
        // Null entries are skipped, so rows without a child add nothing.
        int count = 0;
        if ((childModels != null) && (childModels.length > 0)) {
            for (int i = 0; i < childModels.length; i++) {
                if (childModels[i] != null) {
                    count += childModels[i].getRowCount();

                }
            }

        }
        return count;
    }

    /**
     * void setSpecialField(String) - names the column whose values are shown
     * blank in child rows.
     * 
     * @param fieldName
     */
    public void setSpecialField(String fieldName) {
        specialField = fieldName;
    }

    /**
     * Returns the list of values - the way parent and child's rows are laid.
     * The order of the rows in the combined Object[][] variable values,
     * consists values at each parent row followed by values at each row in
     * child's model.
     * 
     */
    private void getValues() {
        // Each parent row lands at row + childsCount, where childsCount is the number of child
        // rows written so far. With parents A, B, C and two children under B: A is at 0, B at 1,
        // B's children at 2 and 3, and C at 4. Child models are read with the parent's column
        // count and must have at least that many columns.
        int rowCount = parentModel.getRowCount();

        int colCount = getColumnCount();
        int totalCount = getRowCount();

        isChild = new boolean[totalCount];
        values = new Object[totalCount][colCount];
        int childsCount = 0;
        for (int row = 0; row < rowCount; row++) {
            if (childModels[row] == null) {
                isChild[row + childsCount] = false;
                if (expandedIndex[row] != 2) {
                    expandedIndex[row] = 0;
                }
                for (int col = 0; col < colCount; col++) {

                    values[row + childsCount][col] = parentModel.getValueAt(
                            row, col);
                }
            }
            else {
                // A row with a child is always flagged expanded here, whatever flag was set
                // before.
                expandedIndex[row] = 1;
                isChild[row + childsCount] = false;
                for (int col = 0; col < colCount; col++) {
                    values[row + childsCount][col] = parentModel.getValueAt(
                            row, col);
                }
                // append child below the current row
                for (int crow = 0; crow < childModels[row].getRowCount(); crow++) {
                    // Incremented before writing, so each child row goes directly below its parent
                    // or below the previous child.
                    childsCount++;
                    isChild[row + childsCount] = true;
                    for (int col = 0; col < colCount; col++) {
                        if (!childModels[row].getColumnName(col).equals(
                                specialField)) {
                            values[row + childsCount][col] = childModels[row]
                                    .getValueAt(crow, col);
                        }
                        else {
                            // The named column is blanked only in child rows; parent rows keep
                            // their value.
                            values[row + childsCount][col] = " ";
                        }

                    }
                }
            }
        }
        reset = false;
    }

    /**
     * Returns whether the specified row is a row of a child model.
     * 
     * @param row
     */
    public boolean isChildRow(int row) {
        // isChild is created by the first cache build, so call getValueAt before this method.
        return isChild[row];
    }

}
