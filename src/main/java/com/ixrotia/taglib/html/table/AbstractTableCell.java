/*
 * Base for table cells that keeps a name prefix and a list of selection groups. Subclasses supply
 * the HTML, while the prefix names the select-all cell and, once any group has been added, a
 * per-row click handler.
 */
package com.ixrotia.taglib.html.table;

import com.garderen.portal.log.LogWrapper;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class AbstractTableCell
  implements TableCell
{
  private static final LogWrapper LOG = new LogWrapper(AbstractTableCell.class, "com.ixrotia.taglib.html.table");

  protected String cellPrefix;
  protected List selectionGroups;

  public AbstractTableCell(String cellPrefix)
  {
    this.cellPrefix = cellPrefix;
    selectionGroups = new LinkedList();
  }

  public abstract String getCellHtml(Map args);

  public abstract String getSelectAllCellHtml(Map args);

  public abstract boolean isSelectable();

  public abstract boolean isGroupSelectable();

  /**
   * The prefix del, for example, gives selectAll_del.
   */
  public String getSelectAllCellName()
  {
    return "selectAll_" + cellPrefix;
  }

  public String getEmptyCellHtml()
  {
    return "<td align=\"center\">&nbsp;</td>";
  }

  public String getCellPrefix()
  {
    return cellPrefix;
  }

  /**
   * With no selection groups the attribute is empty; otherwise prefix del and row 3 give
   * onClick="del_3_selected(false)".
   */
  public String getOnClickHtml(int row)
  {
    if (selectionGroups.isEmpty()) {
      return "";
    }

    return " onClick=\"" + cellPrefix + "_" + row + "_selected(false)\"";
  }

  public void addSelectionGroup(SelectionGroup group)
  {
    selectionGroups.add(group);
  }

  public List getSelectionGroups()
  {
    return Collections.unmodifiableList(selectionGroups);
  }
}
