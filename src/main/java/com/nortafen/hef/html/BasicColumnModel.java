/*
 * Keeps an ordered list of HTML table columns and one header renderer that each column gets when
 * it is added or inserted, and again whenever the renderer changes. Columns are found by position
 * or by identifier. setModelIndexes links each column to a Swing table model column through the
 * column's identifier, so columns added after that call keep whatever model index they already
 * had.
 */
package com.nortafen.hef.html;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

public class BasicColumnModel implements HtmlTableColumnModel {

  private ArrayList mColumns;
  private HtmlTableCellRenderer mHeaderRenderer;

  public BasicColumnModel() {
    mColumns = new ArrayList();
  }

  public void addColumn(HtmlTableColumn column) {
    // The renderer in effect right now is copied onto the column, and a null renderer is copied as
    // null; a later setHeaderRenderer call overwrites it.
    column.setHeaderRenderer(mHeaderRenderer);
    mColumns.add(column);
  }

  public void insertColumn(int index, HtmlTableColumn column) {
    column.setHeaderRenderer(mHeaderRenderer);
    // index may run from 0 to the column count inclusive, otherwise ArrayList throws
    // IndexOutOfBoundsException.
    mColumns.add(index, column);
  }

  public void addColumn(Object identifier, Object headerValue) {
    HtmlTableColumn column = new HtmlTableColumn();
    column.setIdentifier(identifier);
    column.setHeaderValue(headerValue);

    addColumn(column);
  }

  /**
   * Removes the column at the given index; out-of-range indexes are ignored.
   */
   public void removeColumn(int i){
      // With 3 columns, indexes 0 to 2 are removed, while 3 or -1 leave the list as it was.
      if(mColumns.size()-1 >=i && i >=0) {
         mColumns.remove(i);
      }
   }
       

  public HtmlTableColumn getColumn(int columnIndex) {
    return (HtmlTableColumn)mColumns.get(columnIndex);
  }

  public int getColumnCount() {
    return mColumns.size();
  }

  public void setHeaderRenderer(HtmlTableCellRenderer renderer) {
    // Stored before the loop so that columns added later pick up the same renderer.
    mHeaderRenderer = renderer;

    Iterator columnIter = getColumns();
    while (columnIter.hasNext()) {
       ((HtmlTableColumn)columnIter.next()).setHeaderRenderer(mHeaderRenderer);
    }
  }

  public HtmlTableCellRenderer getHeaderRenderer() {
    return mHeaderRenderer;
  }

  public int getColumnIndex(Object columnIdentifier) {
    int index = -1;
    Iterator iter = getColumns();
    int i = 0;
    while (iter.hasNext()) {
      HtmlTableColumn column = (HtmlTableColumn)iter.next();
      // The argument's equals is called, so columnIdentifier must not be null; the first match
      // wins, e.g. identifiers A, B, B searched for B give 1.
      if (columnIdentifier.equals(column.getIdentifier())) {
        index = i;
        break;
      }
      i++;
    }
    return index;
  }

  /**
    Returns an iterator listing all of the columns in this table.
   */
  public Iterator getColumns() {
    return mColumns.iterator();
  }

  /**
    Removes the specified column from the table.
   */
  public void removeColumn(HtmlTableColumn column) {
    // Only the first entry equal to the column is removed, and an absent column changes nothing.
    mColumns.remove(column);
  }

  /**
    Set the models indexes for all columns in this model based on a table model.
   */   
  public void setModelIndexes(AbstractTableModel tableModel) throws Exception {
    Iterator iter = getColumns();
    while (iter.hasNext()) {
      HtmlTableColumn column = (HtmlTableColumn)iter.next();
      // The identifier is matched by its toString against the model's column names; columns before
      // the first missing name have already been updated when the exception is thrown.
      int modelIndex = tableModel.findColumn(column.getIdentifier().toString());
      if (modelIndex == -1) {
        throw new Exception("Column identifier '" + column.getIdentifier() + "' not found in tableModel.");
      }
      column.setModelIndex(modelIndex);
    }
  }
}
