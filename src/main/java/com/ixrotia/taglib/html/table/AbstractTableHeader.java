/*
 * Base for table headers that can nest sub-headers and hold both ordinary and top cells. Every add
 * call reruns updateModel, which recomputes the column span and the depth of nested sub-headers
 * from the current tree. Cell lists for the whole tree are gathered recursively, and the getters
 * hand out read-only views.
 */
package com.ixrotia.taglib.html.table;

import com.garderen.portal.log.LogWrapper;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class AbstractTableHeader
  implements TableHeader
{
  private static final LogWrapper LOG = new LogWrapper(AbstractTableHeader.class, "com.ixrotia.taglib.html.table");

  protected int alignment;
  protected List cells;
  protected List topCells;
  protected List subHeaders;
  protected int rowSpan = 1;
  protected int colSpan = 1;
  protected int subHeaderDepth = 0;

  public AbstractTableHeader(int alignment) {
    this.alignment = alignment;

    cells = new LinkedList();
    topCells = new LinkedList();
    subHeaders = new LinkedList();
  }

  public abstract String getHeaderHtml(Map args);

  /**
   * Alignment 0 gives center, 1 gives right, and any other value gives left.
   */
  protected String getAlignmentHtml()
  {
    switch (alignment) {
    case 0:
      return "align=\"center\"";
    case 1:
      return "align=\"right\"";
    }
    return "align=\"left\"";
  }

  public void addSubHeader(TableHeader subHeader)
  {
    subHeaders.add(subHeader);
    updateModel();
  }

  public void addCell(TableCell cell)
  {
    cells.add(cell);
    updateModel();
  }

  public void addTopCell(TableCell topCell)
  {
    topCells.add(topCell);
    updateModel();
  }

  public List getSubHeaders()
  {
    return Collections.unmodifiableList(subHeaders);
  }

  public int getSubHeaderDepth()
  {
    return subHeaderDepth;
  }

  public List getCells()
  {
    return Collections.unmodifiableList(cells);
  }

  /**
   * Own cells come first, then each sub-header's cells in the order the sub-headers were added,
   * recursing depth first.
   */
  public List getAllCells()
  {
    List allCells = new LinkedList();
    allCells.addAll(cells);
    for (Iterator i = subHeaders.iterator(); i.hasNext(); ) {
      allCells.addAll(((TableHeader)i.next()).getAllCells());
    }
    return Collections.unmodifiableList(allCells);
  }

  public List getTopCells()
  {
    return Collections.unmodifiableList(topCells);
  }

  public List getAllTopCells()
  {
    List allTopCells = new LinkedList();

    allTopCells.addAll(topCells);
    for (Iterator i = subHeaders.iterator(); i.hasNext(); ) {
      allTopCells.addAll(((TableHeader)i.next()).getAllTopCells());
    }
    return Collections.unmodifiableList(allTopCells);
  }

  public int getColSpan()
  {
    return colSpan;
  }

  public int getRowSpan()
  {
    return rowSpan;
  }

  public void setRowSpan(int rowSpan)
  {
    this.rowSpan = rowSpan;
  }

  /**
   * Walks the sub-headers level by level: each level adds one to the depth, and each header on it
   * adds the larger of its cell and top-cell counts. For example, sub-headers with 2 cells and 0
   * top cells and with 1 cell and 3 top cells give depth 1 and 5 counted cells, so with one own
   * cell colSpan is 5; colSpan is never below 1. A change made to a sub-header after it was added
   * shows up only at this header's next add.
   */
  protected void updateModel()
  {
    int numRows = 0;
    int numCells = 0;
    List currentLevelHeaders = subHeaders;
    List nextLevelHeaders = null;
    List currentLevelSubHeaders = null;
    TableHeader th = null;
    while (!currentLevelHeaders.isEmpty()) {
      numRows++;
      nextLevelHeaders = new LinkedList();
      for (Iterator i = currentLevelHeaders.iterator(); i.hasNext(); ) {
        th = (TableHeader)i.next();
        currentLevelSubHeaders = th.getSubHeaders();
        numCells += Math.max(th.getCells().size(), th.getTopCells().size());
        nextLevelHeaders.addAll(currentLevelSubHeaders);
      }
      currentLevelHeaders = nextLevelHeaders;
    }
    colSpan = Math.max(Math.max(numCells, cells.size()), 1);
    subHeaderDepth = numRows;
  }
}
