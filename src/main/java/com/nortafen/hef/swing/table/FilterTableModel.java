package com.nortafen.hef.swing.table;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * This TableModel wraps another TableModel. It can be filtered to display
 * a subset of this other TableModel
 *
 * 
 */
public class FilterTableModel extends AbstractTableModel{
	private TableModel mModel;
	private int mRowCount;
	/**
	 * Maps a filtered row to its row in the wrapped model; only the first mRowCount entries are
	 * valid.
	 */
	private int[] mRowIndexes;

	/* Constructor for FilterTableModel
	 * @param m - The TableModel that this Filter model sits on top of.
    */
	public FilterTableModel(TableModel m){
		mModel = m;
		// mRowCount stays 0 until filter() runs, so no rows show before then.
		mRowIndexes = new int[mModel.getRowCount()];
	}

	/**
	 * Filters the contents of this TableModel through a provided TableModelFilter
     */
	public void filter(TableModelFilter tableModelFilter){
		// Rebuilt from scratch on each call. Later changes to the wrapped model are not seen until
		// filter() runs again, and this method does not notify listeners.
		mRowCount = 0;
		mRowIndexes = new int[mModel.getRowCount()];

		for(int row=0; row < mModel.getRowCount(); row++) {
			if( tableModelFilter.passes(mModel, row) ) {
				// Example: if only rows 1 and 3 of 5 pass, the indexes start [1, 3] and mRowCount
				// is 2, so filtered row 1 reads wrapped row 3.
				mRowIndexes[mRowCount++] = row;
			}
		}
    }

    /**
     * get the value at the specific row/column.
     * @param r - row
     * @param c - column
     * @return the value in the wrapped model
     */
    public Object getValueAt(int r, int c){
      // r is a filtered row index and is mapped to the wrapped model's row.
      return mModel.getValueAt(mRowIndexes[r],c);
    }

    /**
     * @return the count of a filtered subset of the original model
     */
    public int getRowCount(){
      return mRowCount;
    }

    /**
     * @return the column count of the wrapped model
     */
    public int getColumnCount(){
      return mModel.getColumnCount();
    }

    /**
     * @param c - column
     * @return the column name of the wrapped model
     */
    public String getColumnName(int c){
      return mModel.getColumnName(c);
    }

    /**
     * @param c - column
     * @return the column class of the wrapped model
     */
    public Class getColumnClass(int c){
      return mModel.getColumnClass(c);
    }
}
