/*
 * Keeps an ordered list of HTML table columns and a header renderer that is set on each column as
 * it is added, and on all existing columns when the renderer changes. Columns are looked up by
 * position or by identifier, and they are removed by object.
 */
package com.nortafen.hef.html;

import java.util.ArrayList;
import java.util.Iterator;

public class DefaultHtmlTableColumnModel implements HtmlTableColumnModel {

  private ArrayList mColumns;
  private HtmlTableCellRenderer mHeaderRenderer;

  public DefaultHtmlTableColumnModel() {
    mColumns = new ArrayList();
  }

  public void addColumn(HtmlTableColumn column) {
    // The current renderer is copied onto the column, and a later setHeaderRenderer call replaces
    // it.
    column.setHeaderRenderer(mHeaderRenderer);
    mColumns.add(column);
  }

  public HtmlTableColumn getColumn(int columnIndex) {
    return (HtmlTableColumn)mColumns.get(columnIndex);
  }

  public int getColumnCount() {
    return mColumns.size();
  }

  public void setHeaderRenderer(HtmlTableCellRenderer renderer) {
    // Stored first so that columns added later get the same renderer.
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
      // columnIdentifier must not be null; the first match gives the index, and no match gives -1.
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
    // Only the first equal entry is removed, and an absent column changes nothing.
    mColumns.remove(column);
  }

}
