package com.nortafen.hef.swing.table;

import javax.swing.table.TableModel;

/**
 * This is a basic implementation to test that the filter methods working.
 * 
 *
 * 
 */
public class BasicTableModelFilter implements TableModelFilter{
	/**
	 * mRelationship starts as EQUALS, and the constructor does not change it.
	 */
	static int LESS = -1;
	static int EQUALS = 0;
	static int GREATER = 1;
	int mFilterColumn;
	Object mFilterValue;
	int mRelationship = EQUALS;

	public BasicTableModelFilter(int col, Object value) {
		mFilterColumn = col;
		mFilterValue = value;
	}
	
	/**
	 * returns true if the row passes the filter test.
	 * 
	 */
	public boolean passes( TableModel model, int row ) {
		boolean passes = false;
		Object cellValue = model.getValueAt(row, mFilterColumn);

		//assume the cell value is comparable
		Comparable c = (Comparable) cellValue;
		int compareResult = c.compareTo(mFilterValue);
		
		// Any other relationship value makes the row fail.
		if( mRelationship == EQUALS ) {
			passes = (compareResult == 0);
		}else 
		if( mRelationship == LESS ) {
			passes = (compareResult < 0);
		}else 
		if( mRelationship == GREATER ) {
			passes = (compareResult > 0);
		}
		
		return passes;
	}
}
