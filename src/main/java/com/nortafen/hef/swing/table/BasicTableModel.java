package com.nortafen.hef.swing.table;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * A table model that stores its data column by column and simplifies
   initialization.
 * 
 *
 * 
 */
public class BasicTableModel extends AbstractTableModel {

	/**
	 * Initial capacity shared by the three parallel per-column lists.
	 */
	protected static int INITIAL_COLUMN_LIST_SIZE = 50;
  // This ArrayList contains the column identifiers for this table model to the getColumnName method
  protected ArrayList mColumnIdentifiers = new ArrayList(INITIAL_COLUMN_LIST_SIZE);
  /* This ArrayList holds all the data which makes up the entire state of the table.  It is
   organized as a List of Objects, one for each column.  Each Object is in reality, an array of 
   Objects, one for each cell in that column.*/
  protected ArrayList mData = new ArrayList(INITIAL_COLUMN_LIST_SIZE);
  // There is one slot for each column, and the Objects stored there represent the class of all the Objects in that column.
  protected ArrayList mColumnClasses = new ArrayList(INITIAL_COLUMN_LIST_SIZE);


  /**Constructs a BasicTableModel.   *
   */
  public BasicTableModel() {
    super();
  }

  /**Constructs a BasicTableModel, with initialized data and column ids.
   * 
   */
  public BasicTableModel(Object[][] theData, Object[] theColumnNames) {
    setData(theData, theColumnNames);
  }

  /**Sets the data and column identifiers for the model.
   * 
   */
  public void setData(Object[][] newData, Object[] newColumnNames) {
    setData(newData);
    setColumnIdentifiers(newColumnNames);
  }

  /**Copies the data from the passed in 2d array.
   */
  private void setData(Object[][] anArray) {
    // A null array leaves existing data untouched, though setData(Object[][], Object[]) still
    // replaces the column identifiers.
    if (anArray == null) { return; }
    int rowLength = anArray.length;
    // The column count comes from row 0. An empty outer array throws, a row shorter than row 0
    // throws, and extra cells in a longer row are dropped. Example: 2 rows of 3 cells become 3
    // column arrays of length 2.
    int columnLength = anArray[0].length;
    mData.clear();
    mData.ensureCapacity(columnLength);
    mColumnClasses.clear();

    for (int col = 0; col < columnLength; col++) {
      Object[] newColumn = new Object[rowLength];
      for (int row = 0; row < rowLength; row++) {
        newColumn[row] = anArray[row][col];
      }
      mData.add(newColumn);
      mData.set(col, newColumn);
      // column class is determined on first request
      mColumnClasses.add(null);
    }
  }

  /**Sets the column identifiers.
   * Copies the data from the passed in 1d array.
   */
  private void setColumnIdentifiers(Object[] columnIdentifiers) {
    int columnLength = 0;
    // Null identifiers leave the model with zero columns, since getColumnCount counts identifiers,
    // not data columns.
    if (columnIdentifiers != null) {
      columnLength = columnIdentifiers.length;
    }

    mColumnIdentifiers.clear();
    mColumnIdentifiers.ensureCapacity(columnLength);
    for (int col = 0; col < columnLength; col++) {
      mColumnIdentifiers.add(columnIdentifiers[col]);
    }
  }

  /**
   *add a column to the model
   * @param columnName A name used to identify the column
   * @param columnData the array of data making up this column.
   */
  public void addColumn(Object columnName, Object[] columnData) {
    // columnData should match the existing row count; getRowCount reads only the first column.
    mData.add(columnData);
	mColumnIdentifiers.add(columnName);
	  
	/* we can only guess at the column class so set it null so the
	 getColumnClass method will get it on first request
	 */  
	  mColumnClasses.add(null);
  }

  /**Returns the number of columns.
   * @returns the number of columns.
   */
  public int getColumnCount() {
    return mColumnIdentifiers.size();
  }

  /**Returns the value at row and column.
   * @return value at row and column.
   */
  public Object getValueAt(int row, int col) {
  	Object[] column = (Object[])mData.get(col);
    return (column[row]);
  }

  /** Returns the number of rows.
   * @return number of rows.
   */
  public int getRowCount() {
  	int rowCount = 0;
  
	// The row count is taken from column 0 alone.
	if(mData.size() > 0) {
		//all columns should be the same length
		if( mData.get(0) != null) {
			rowCount = ((Object[]) mData.get(0)).length;
		}
	}
    return rowCount;
  }

  /**Returns the name for the column.
   * @returns the name for the column.
   */
  public String getColumnName(int column) {
    if (mColumnIdentifiers != null && mColumnIdentifiers.size() > column) {
      Object id = mColumnIdentifiers.get(column);
      // Missing or null identifiers fall back to AbstractTableModel's generated names (A, B, ...).
      if (id == null) { return super.getColumnName(column); }
      return id.toString();
    }
    return super.getColumnName(column);
  }

  /**Reverse lookup for a column based its name.
   * @return the column index, or -1 if not found.
   */
  public int findColumn(String columnName){
    int index = -1;
    int columnCount = getColumnCount();
    for(int i = 0;i < columnCount; i++) {
      // The first match wins among duplicate names; a null columnName throws NullPointerException.
      if( columnName.equals(getColumnName(i))) {
        index = i;
        break;
      }
    }
    return index;
  }

  /**Returns the dynamically determined column class, usually based on getValueAt().
   * @returns the column class.
   */
  public Class getColumnClass(int columnIndex) {
    // Cached per column once found; later value changes do not recompute it.
    Class columnClass = (Class)mColumnClasses.get(columnIndex);
    if(columnClass == null){
       columnClass = determineColumnClass(columnIndex);
       mColumnClasses.set(columnIndex,columnClass);
    }
	return columnClass;
  }
  
  /**
   * Uses the runtime class of the column's first non-null value, for example [null, 5] gives
   * Integer. An all-null or empty column falls back to Object.
   */
  protected Class determineColumnClass(int columnIndex) {
     Class columnClass = null;
	for(int i = 0; i < getRowCount();i++) {
		Object value = getValueAt(i,columnIndex);
		if(value != null) {
		  columnClass = value.getClass();
		  break;
	    }
    }
	if(columnClass == null) 	{
		columnClass = super.getColumnClass(columnIndex);
	}
	return columnClass;
  }
}
