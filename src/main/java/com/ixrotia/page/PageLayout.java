package com.ixrotia.page;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.conversion.UpgradeUtils;
import com.ixrotia.uid.UniqueIDFactory;
import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/** 
 * A PageLayout encapsulates all layout information for a Page.  This includes the number of columns for the Page, the width of each
 * column, the number of cells for each column and the relative width for each cell.
 * <p>
 * <code>PageLayout</code> supports a method of specifying column and cell sizes using measures that are relative to the
 * layout width.  For example, a page that contains 2 columns, where the left column occupies 30% of the total page width and the
 * right column occupies 70% of the total width, could use relative width values of 30 and 70.
 *
 * @see         Page
 */
public class PageLayout implements Serializable {

  /**
   * pageLayoutClass is declared without an initializer further down, so it is still null when this
   * runs and loadClass fills it. The value set here is kept for later use.
   */
  private static final LogWrapper LOG = new LogWrapper(PageLayout.pageLayoutClass == null ? (pageLayoutClass = loadClass("com.ixrotia.page.PageLayout")) : PageLayout.pageLayoutClass, "com.ixrotia.page");

  /**
   * Parent Page of the PageLayout.
   */
  protected Page page;

  /**
   * Cell ids array accessed with a [column][cell] index
   */
  protected String[][] cellIDs;

  /**
   * Time at which the layout was last updated.
   */
  protected long lastLayoutUpdateTime;

  /**
   * Default cell width.
   */
  final static int DEFAULT_CELL_WIDTH = 0;
  /**
   * Flag specifying whether the page layout should be rendered vertically or horizontally.
   */
  protected boolean verticallyOriented;
  /**
   * Divider widths.  array is accessed by <code>dividerWidths[div]</code>.
   */
  protected int[] dividerWidths;
  /**
   * Column widths.  Relative widths if <code>useRelativeWidths == true</code>, absolute widths if <code>useRelativeWidths == false</code>.
   * ex: in the PageLayout:  ([cell1][cell2]), the column widths would be: <code>cellWidths[0] = [<i>cell1 width</i>, <i>cell2 width</i>];
   */
  protected int[][] cellWidths;
  /**
   * Flag specifying whether PageLayout cell widths are relative to each other rather than absolute.
   */
  protected boolean useRelativeWidths;
  /**
   * Column names.  example in the PageLayout ([cell1][cell2]) would be: <code>cellNames[0] = [<i>cell1 name</i>, <i>cell2 name</i>];
   */
  protected String[][] cellNames;
  /**
   * Maximum width that a module can have when placed in a given cell.  0 means no maximum width.
   */
  protected int[][] maxModuleWidths;
  /**
   * Default width to use for PageLayout cells.
   */
  protected int defaultCellWidth;
  /**
   * Default number of cells: specifies a default layout with two dividers, each containing a single cell.
   */
  private static int[] defaultCellCount = new int[2];
  static {
    defaultCellCount[0] = 1;
    defaultCellCount[1] = 1;
  }

  /** event constant for page layout modification events */
  public static final String PL_MODIFIED_EVENT = "pl_modified_event";

  /**
   * Changing this value makes previously serialized PageLayout instances fail to deserialize.
   */
  static final long serialVersionUID = 1 ;

  /**
   * Create a new <code>PageLayout</code> for the given page to the default specification (vertically oriented,
   * two dividers with one cell each, relative widths) and persist it to the database.
   *
   * @param page    The Page whose layout is represented by this PageLayout.
   */
  protected PageLayout (Page page) {
    this(page, true, defaultCellCount);
  }

  /**
   * Create a new <code>PageLayout</code> for the given page.  The default cell width is <em>not</em> used.
   * Instead, each cell is given a relative width based on the number of cells in the column (<i>i.e.</i> if there are four cells
   * in a column, then each cell is given a width of 25, regardless of the default cell width).  This method will persist the new
   * <code>PageLayout</code> in the database.
   * 
   * @param page    The Page whose layout is represented by this PageLayout.
   * @param isVerticallyOriented  Specifies whether the cells in a column are stacked vertically or horizontally within
   *                  the column.
   * @param numCells  Array whose length represents the number of columns for the new layout, and whose values represent
   *                  the number of cells in each column.
   */
  protected PageLayout (Page page, boolean isVerticallyOriented, int[] numCells) {
    this.page = page;
    // New layouts always start with relative widths, whatever defaultCellWidth holds.
    useRelativeWidths = true;

    verticallyOriented = isVerticallyOriented;

    // A null numCells gives the same two-divider, one-cell-each default as defaultCellCount.
    if (null == numCells) {
      numCells = new int[2];
      numCells[0] = 1; numCells[1] = 1;
    }
    dividerWidths = new int[numCells.length];

    // Example with 3 dividers: round(33.33) is 33, giving widths 33, 33 and 100 - 66 = 34.
    int divWidth = Math.round(100 / (float)numCells.length);
    int remaining = 100;
    for (int i = 0; i < numCells.length - 1; i++) {
      dividerWidths[i] = divWidth;
      remaining -= divWidth;
    }
    // last divider absorbs any odd space
    dividerWidths[dividerWidths.length - 1] = remaining;

    cellWidths = new int[numCells.length][];
    cellNames = new String[numCells.length][];
    cellIDs = new String[numCells.length][];
    maxModuleWidths = new int[numCells.length][];
    // numCells must be non-empty and every count at least 1. Otherwise the last-element
    // assignments below index -1 and throw ArrayIndexOutOfBoundsException.
    for (int i = 0; i < numCells.length; i++) {
      int cellCount = numCells[i];
      cellWidths[i] = new int[cellCount];
      cellNames[i] = new String[cellCount];
      cellIDs[i] = new String[cellCount];
      maxModuleWidths[i] = new int[cellCount];
      // Each divider's cell widths sum to 100. Example with 3 cells: 33, 33, 34.
      int cellWidth = Math.round(100 / (float)cellCount);
      remaining = 100;
      for (int j = 0; j < cellCount - 1; j++) {
        cellWidths[i][j] = cellWidth;
        remaining -= cellWidth;
        cellNames[i][j] = makeCellName(i, j);
        cellIDs[i][j] = UniqueIDFactory.makeUID();
        maxModuleWidths[i][j] = 0;
      }
      // last cell absorbs any odd space
      cellWidths[i][cellCount - 1] = remaining;
      cellNames[i][cellCount - 1] = makeCellName(i, cellCount - 1);
      cellIDs[i][cellCount - 1] = UniqueIDFactory.makeUID();
      maxModuleWidths[i][cellCount - 1] = 0;
    }

    // The timestamp is set before save so the new row records it.
    lastLayoutUpdateTime = System.currentTimeMillis();

    // A failed insert is only logged. The object is still constructed, but its rows may be absent
    // from the database.
    try {
      this.save(true);
    }
    catch (PagePersistenceException e) {
      LOG.error("PageLayout.PageLayout: caught exception while trying to create database entry for new PageLayout: " + e);
    }
  }

  /**
   * Create a new <code>PageLayout</code> from the given data.  The passed ResultSet objects must be positioned on their first row
   * and should contain all the information required to instantiate the PageLayout.  This constructor
   * will <em>not</em> persist the created PageLayout.
   *
   * @param page      The Page whose layout is represented by this PageLayout.
   * @param layoutInfo  A result set with the columns verticallyOriented, useRelativeWidths, useRelativeLayoutWidth,
   *                    defaultCellWidth and lastUpdateTime.
   * @param divInfo   A result set of dividers with a width column.
   * @param cellInfo  A result set of cells with the columns dividerIndex, id, name, width and maxModuleWidth
   *                  (the resultset must be ordered on dividerIndex, then cellIndex).
   * @exception SQLException    If the result sets could not be read.
   * @exception PageException   If data read from the database was not self-consistent, i.e. the number of div rows read from
   *                the PLDividers table differs from the number of div sections read from the PLCells table.
   */
  private PageLayout (Page page, ResultSet layoutInfo, ResultSet divInfo, ResultSet cellInfo)
            throws SQLException, PageException {
    List divs = new LinkedList();
    List divsAndCells = new LinkedList();
    List cells = null;
    Hashtable cellHash = null;
    int div = -1;
    int lastDiv = -1;

    this.page = page;

    // Flags are stored as "Y" or "N". Trimming lets padded column values still match, and any
    // other value reads as false.
    verticallyOriented = layoutInfo.getString("verticallyOriented").trim().equals("Y");
    useRelativeWidths = layoutInfo.getString("useRelativeWidths").trim().equals("Y");
    useRelativeLayoutWidth = layoutInfo.getString("useRelativeLayoutWidth").trim().equals("Y");
    defaultCellWidth = layoutInfo.getInt("defaultCellWidth");
    Timestamp t = layoutInfo.getTimestamp("lastUpdateTime");
    // A null lastUpdateTime is replaced by the current time.
    lastLayoutUpdateTime = (t == null) ? new Date().getTime() : t.getTime();

    // The caller has already moved each result set to its first row, so the current row is read
    // before advancing.
    do {
      divs.add(new Integer(divInfo.getInt("width")));
    }
    while (divInfo.next());

    // Rows are grouped by changes in dividerIndex, not by its value. This relies on the ORDER BY
    // dividerIndex, cellIndex in loadPageLayout. Gaps in the indices collapse, so indices 0 and 2
    // become array positions 0 and 1.
    do {
      div = cellInfo.getInt("dividerIndex");
      if (div != lastDiv) {
        if (cells != null) {
          divsAndCells.add(cells);
        }
        cells = new LinkedList();
      }
      cellHash = new Hashtable(7);
      cellHash.put("id", cellInfo.getString("id"));
      cellHash.put("name", cellInfo.getString("name"));
      cellHash.put("width", new Integer(cellInfo.getInt("width")));
      cellHash.put("maxModuleWidth", new Integer(cellInfo.getInt("maxModuleWidth")));
      cells.add(cellHash);
      lastDiv = div;
    }
    while (cellInfo.next());
    // The last divider's group has no following change of dividerIndex, so it is flushed here.
    divsAndCells.add(cells);

    // Only the counts are compared. Divider widths and cell groups are then paired by position.
    if (divs.size() != divsAndCells.size()) {
      throw new PageException("PageLayout.PageLayout: inconsistent layout data read from database (number of dividers in PLDividers table doesn't match number of dividers in PLCells table).");
    }

    dividerWidths = new int[divs.size()];
    cellWidths = new int[divs.size()][];
    cellNames = new String[divs.size()][];
    cellIDs = new String[divs.size()][];
    maxModuleWidths = new int[divs.size()][];

    for (int i = 0; i < divs.size(); i++) {
      dividerWidths[i] = ((Integer) divs.get(i)).intValue();
      cells = (List)divsAndCells.get(i);
      cellWidths[i] = new int[cells.size()];
      cellNames[i] = new String[cells.size()];
      cellIDs[i] = new String[cells.size()];
      maxModuleWidths[i] = new int[cells.size()];

      for (int j = 0; j < cells.size(); j++) {
        cellHash = (Hashtable)cells.get(j);
        cellWidths[i][j] = ((Integer)cellHash.get("width")).intValue();
        cellNames[i][j] = (String) cellHash.get("name");
        cellIDs[i][j] = (String)cellHash.get("id");
        maxModuleWidths[i][j] = ((Integer)cellHash.get("maxModuleWidth")).intValue();
      }
    }
  }

  /**
   * Get the ID for a given cell.
   *
   * @param div   The index of the divider whose ID is to be retrieved.
   * @param cell  The index of the cell within the given divider whose ID is to be retrieved.
   * @return    The ID of the specified cell; null if the specified cell does not exist.
   */
  public String getCellID (int div, int cell) {
    String cellID = null;
    if (!cellOutOfRange(div, cell)) {
      cellID = cellIDs[div][cell];
    }

    return cellID;
  }
  
  /**
   * Set the cell's ID.
   * NOTE: this method doesn't persist the changes until {@link PageLayout#save()} is called.
   * @param div The index of the divider whose ID is to be set.
   * @param cell The index of the cell within the given divider whose ID is to be set.
   * @param cellID The cell's ID.
   */
  void setCellID (int div, int cell, String cellID) {
    if (!cellOutOfRange(div, cell)) {
      cellIDs[div][cell] = cellID;
    }
  }

  /**
   * Names are 1-based. makeCellName(1, 2) gives "Panel 2.3".
   */
  private String makeCellName (int div, int cell) {
    StringBuffer sb = new StringBuffer(10);
    sb.append("Panel ");
    sb.append(div + 1);
    sb.append(".");
    sb.append(cell + 1);
    return sb.toString();
  }

  /**
   * Get the number of dividers in the PageLayout.
   *
   * @return    Divider count for the PageLayout.
   * @see     #setDividerCount
   */
  public int getDividerCount () {
    // The divider count comes from cellNames, which is kept the same length as dividerWidths.
    return cellNames.length;
  }
  
  /**
   * Change the number of dividers in the PageLayout.
   * Upon specifying a smaller number of dividers, the width of the removed dividers is passed on to the remaining dividers.
   * If more dividers are added, the existing dividers are scaled down proportionately and each new divider is
   * composed of a single cell whose width is the layout width.
   *
   * @param newCount  The new number of dividers for the PageLayout.
   * @see         #getDividerCount()
   */
  public void setDividerCount (int newCount) {
    // Counts below 1 are ignored, and an unchanged count leaves the layout and its timestamp
    // untouched.
    if (newCount < 1) { return; }

    int layoutWidth = getLayoutWidth();
    int curCount = dividerWidths.length;
    int diff = newCount - curCount;

    if (0 == diff) { return; }

    // first, adjust dividers
    int[] newDivWidths = new int[newCount];
    if (diff < 0) {
      // if decreasing number of dividers, just give the unused portion to the remaining dividers
      int leftover = 0;
      for (int i = newCount; i < curCount; i++) {
        leftover += dividerWidths[i];
      }

      // Example, going from widths 33, 33, 34 to 2 dividers: leftover is 34 and sizeChange is 17,
      // so the first divider becomes 50. The last one is computed from the layout width, 100 - 50
      // = 50, not from its old width.
      int sizeChange = Math.round(leftover / (float)newCount);
      for (int i = 0; i < newCount - 1; i++) {
        newDivWidths[i] = dividerWidths[i] + sizeChange;
      }

      int calcTotal = 0;
      for (int i = 0; i < newCount - 1; i++) {
        calcTotal += newDivWidths[i];
      }

      // last divider gets a slightly different width
      newDivWidths[newDivWidths.length - 1] = layoutWidth - calcTotal;
    }
    else {
      int newSize, total, remaining;
      // if increasing the number of dividers, make the new dividers smaller, and adjust existing dividers
      // accordingly
      newSize = Math.round(layoutWidth / (float)newCount);
      for (int i = curCount; i < newCount - 1; i++) {
        newDivWidths[i] = newSize;
      }

      // adjust existing dividers by scaling down proportionately
      int sizeLeft = layoutWidth - newSize * diff;
      float pct;
      total = 0;
      for (int i = 0; i < curCount; i++) {
        pct = dividerWidths[i] / (float)layoutWidth;
        newDivWidths[i] = Math.round(sizeLeft * pct);
        total += newDivWidths[i];
      }

      total = 0;
      for (int i = 0; i < newCount - 1; i++) {
        total += newDivWidths[i];
      }
      // The last divider absorbs rounding, so the widths always sum to the layout width.
      remaining = layoutWidth - total;

      // last divider gets a slightly different width
      newDivWidths[newDivWidths.length - 1] = remaining;
    }
    dividerWidths = newDivWidths;

    // now adjust cells
    int[][] newCellWidths = new int[newCount][];
    String[][] newCellNames = new String[newCount][];
    String[][] newCellIDs = new String[newCount][];
    int[][] newMaxModuleWidths = new int[newCount][];

    // When shrinking, only the first newCount dividers' cells are copied and the rest are dropped.
    // When growing, all existing cells are copied into fresh arrays.
    if (diff < 0) curCount = newCount;
    for (int i = 0; i < curCount; i++) {
      newCellWidths[i] = new int[cellWidths[i].length];
      System.arraycopy(cellWidths[i], 0, newCellWidths[i], 0, cellWidths[i].length);
      newCellNames[i] = new String[cellNames[i].length];
      System.arraycopy(cellNames[i], 0, newCellNames[i], 0, newCellNames[i].length);
      newCellIDs[i] = new String[cellIDs[i].length];
      System.arraycopy(cellIDs[i], 0, newCellIDs[i], 0, newCellIDs[i].length);
      newMaxModuleWidths[i] = new int[cellNames[i].length];
      System.arraycopy(maxModuleWidths[i], 0, newMaxModuleWidths[i], 0, newMaxModuleWidths[i].length);
    }

    if (diff > 0) {
      for (int i = curCount; i < newCount; i++) {
        newCellWidths[i] = new int[1];
        // This is evaluated after dividerWidths has been replaced. With an absolute layout width
        // it is therefore the sum of the new divider widths; with a relative layout width it is
        // 100.
        newCellWidths[i][0] = getLayoutWidth();
        newCellNames[i] = new String[1];
        newCellNames[i][0] = makeCellName(i, 0);
        newCellIDs[i] = new String[1];
        newCellIDs[i][0] = UniqueIDFactory.makeUID();
        newMaxModuleWidths[i] = new int[1];
        newMaxModuleWidths[i][0] = 0;
      }
    }

    cellWidths = newCellWidths;
    cellNames = newCellNames;
    cellIDs = newCellIDs;
    maxModuleWidths = newMaxModuleWidths;

    // The timestamp is only in memory until save is called.
    lastLayoutUpdateTime = System.currentTimeMillis();
  }

  /**
   * Get a divider's width.
   *
   * @param divider The index of the divider whose width is being retrieved.
   * @return    The width of <code>divider</code>.
   * @see     #setDividerWidth
   */
  public int getDividerWidth (int divider) {
    // Out-of-range dividers read as width 0, and out-of-range cells likewise return 0 or null
    // instead of throwing.
    return !divOutOfRange(divider)
      ? dividerWidths[divider]
      : 0;
  }

  /**
   * Set a divider's width.
   *
   * @param divider The index of the divider whose width is being set.
   * @param width The new width of <code>divider</code>.
   */
  public void setDividerWidth (int divider, int width) {
    if (divOutOfRange(divider)) { return; }

    // Non-positive widths are ignored. The other dividers are not adjusted, so relative widths may
    // no longer sum to 100 until the next save normalizes them.
    if (width > 0) {
      dividerWidths[divider] = width;
    }
  }

  /**
   * Get the number of cells in a specified divider.
   *
   * @param divider The index of the divider whose cell count is being retrieved.
   * @return    The number of cells in <code>divider</code>.
   * @see       #setCellCount
   */
  public int getCellCount (int divider) {
    return !divOutOfRange(divider)
      ? cellNames[divider].length
      : 0;
  }

  /**
   * Change the number of cells for a given divider.  If more cells are added,  cell widths are used as follows:
   * <BR />
   * <ul>
   * <li>If <code>useRelativeWidths == true</code>, the existing cells are scaled down proportionately to make room
   *   for the new cells.</li>
   * <li>If <code>useRelativeWidths == false</code>, each new cell is set to the default cell width.</li>
   * </ul>
   * If fewer cells are specified, then the following takes place:
   * <BR />
   * <ul>
   * <li>If <code>useRelativeWidths == true</code>, the unused width is given to the remaining cells.</li>
   * <li>If <code>useRelativeWidths == false</code>, the remaining cells' widths are unaltered.</li>
   * </ul>
   *
   * @param divider  The index of the divider whose cell count is being changed.
   * @param newCount  The new number of cells in <code>divider</code>.  If <code>newCount</code> is < 1, then this method
   *            has no effect.
   * @see         #getCellCount
   */
  public void setCellCount (int divider, int newCount) {
    if (divOutOfRange(divider) || newCount < 1) { return; }

    int[] widths = cellWidths[divider];
    int curCount = widths.length;
    int diff = newCount - curCount;

    if (0 == diff) { return; }

    // first, set column widths
    int[] newWidths = new int[newCount];
    if (diff >= 0) {
      if (useRelativeWidths) {
        int newSize, total, remaining;
        // if increasing the number of cells, make the new cells smaller, and adjust existing cells
        // accordingly
        newSize = Math.round(100 / (float)newCount);
        for (int i = curCount; i < newCount - 1; i++) {
          newWidths[i] = newSize;
        }

        // adjust existing cells by scaling down proportionately
        int sizeLeft = 100 - newSize * diff;
        float pct;
        total = 0;
        for (int i = 0; i < curCount; i++) {
          pct = widths[i] / (float)100;
          newWidths[i] = Math.round(sizeLeft * pct);
          total += newWidths[i];
        }

        total = 0;
        for (int i = 0; i < newCount - 1; i++) {
          total += newWidths[i];
        }
        remaining = 100 - total;

        // last cell gets a slightly different width
        newWidths[newWidths.length - 1] = remaining;
      }
      else {
        // With absolute widths, existing cells keep their widths and each new cell gets
        // defaultCellWidth. The other cells are not rebalanced.
        System.arraycopy(widths, 0, newWidths, 0, curCount);
        for (int i = curCount; i < newCount; i++) {
          newWidths[i] = defaultCellWidth;
        }
      }
    }
    else  {
      if (useRelativeWidths) {
        // if decreasing number of cells, just give the unused portion to the remaining cells
        int leftover = 0;
        for (int i = newCount; i < curCount; i++) {
          leftover += widths[i];
        }

        // Example, going from [25, 25, 25, 25] to 2 cells: leftover is 50 and sizeChange is 25.
        // The first cell becomes 50 and the last gets 100 - 50 = 50.
        int sizeChange = Math.round(leftover / (float)newCount);
        for (int i = 0; i < newCount - 1; i++) {
          newWidths[i] = widths[i] + sizeChange;
        }

        int calcTotal = 0;
        for (int i = 0; i < newCount - 1; i++) {
          calcTotal += newWidths[i];
        }

        // last cell gets a slightly different width
        newWidths[newWidths.length - 1] = 100 - calcTotal;
      }
      else {
        // with absolute widths the remaining cells keep their widths
        System.arraycopy(widths, 0, newWidths, 0, newCount);
      }
    }
 
    // The new width array replaces the old one, so the previous array is not modified.
    cellWidths[divider] = newWidths;

    // now adjust names
    String[] newCellNames = new String[newCount];
    String[] newCellIDs = new String[newCount];
    int[] newMaxModuleWidths = new int[newCount];
    if (diff >= 0) {
      System.arraycopy(cellNames[divider], 0, newCellNames, 0, curCount);
      System.arraycopy(cellIDs[divider], 0, newCellIDs, 0, curCount);
      System.arraycopy(maxModuleWidths[divider], 0, newMaxModuleWidths, 0, curCount);
      for (int i = curCount; i < newCount; i++) {
        newCellNames[i] = makeCellName(divider, i);
        newCellIDs[i] = UniqueIDFactory.makeUID();
        // New cells start with no maximum module width (0).
        newMaxModuleWidths[i] = 0;
      }
    }
    else {
      System.arraycopy(cellNames[divider], 0, newCellNames, 0, newCount);
      System.arraycopy(cellIDs[divider], 0, newCellIDs, 0, newCount);
      System.arraycopy(maxModuleWidths[divider], 0, newMaxModuleWidths, 0, newCount);
    }
    cellNames[divider] = newCellNames;
    cellIDs[divider] = newCellIDs;
    maxModuleWidths[divider] = newMaxModuleWidths;

    lastLayoutUpdateTime = System.currentTimeMillis();
  }

  /**
   * Get a cell's width.
   *
   * @param divider The index of the divider associated with the cell whose width is being retrieved.
   * @param cell    The index (within <code>divider</code> of the cell whose width is being retrieved.
   * @return      Width of <code>cell</code> in <code>divider</code> - this could be an absolute width or a relative width,
   *          depending on what the return value of <code>usesRelativeWidths</code> is.  If <code>divider</code> or
   *          <code>cell</code> represent non-existent entities in the page layout, this method returns 0.
   * @see       #setCellWidth
   * @see       #getDividerWidth
   * @see       #usesRelativeWidths
   */
  public int getCellWidth (int divider, int cell) {
    return !cellOutOfRange(divider, cell)
      ? cellWidths[divider][cell]
      : 0;
  }

  /**
   * Set a cell's width.  Widths that are not positive are ignored.
   *
   * @param divider The index of the divider associated with the cell whose width is being set.
   * @param cell    The index (within <code>divider</code> of the cell whose width is being set.
   * @param width   The new width of <code>cell</code>.  This width will be set up as either an absolute width or
   *          a relative width, depending on what the return value of <code>usesRelativeWidths</code> is.
   * @see       #getCellWidth
   * @see       #usesRelativeWidths
   */
  public void setCellWidth (int divider, int cell, int width) {
    if (cellOutOfRange(divider, cell)) { return; }

    // As with dividers, siblings are not rebalanced, so the divider's relative cell widths can
    // stop summing to 100 until the next save.
    if (width > 0) {
      cellWidths[divider][cell] = width;
    }
  }

  /**
   * Get a cell's name.
   *
   * @param divider The index of the divider associated with the cell whose name is being retrieved.
   * @param cell    The index (within <code>divider</code> of the cell whose name is being retrieved.
   * @return      The name of the cell.  Null is returned if the cell or divider does not exist in the PageLayout.
   * @see       #setCellName
   */
  public String getCellName (int divider, int cell) {
    return !cellOutOfRange(divider, cell)
      ? cellNames[divider][cell]
      : null;
  }

  /**
   * Set a cell's name.
   *
   * @param divider The index of the divider associated with the cell whose name is being set.
   * @param cell    The index (within <code>divider</code> of the cell whose name is being set.
   * @param name    The name of the cell.
   * @see       #getCellName
   */
  public void setCellName (int divider, int cell, String name) {
    if (!cellOutOfRange(divider, cell)) {
      cellNames[divider][cell] = name;
    }
  }

  /**
   * Get the width of the PageLayout.
   *
   * @return    100 if the layout width is relative; otherwise the sum of the divider widths.
   */
  public int getLayoutWidth () {
    // useRelativeLayoutWidth starts as true through its field initializer. Only the database
    // constructor changes it.
    int total = 0;
    if (!useRelativeLayoutWidth) {
      for (int i = 0; i < dividerWidths.length; i++) {
        total += dividerWidths[i];
      }
      return total;
    }
    else {
      total = 100;
      return total;
    }
  }

  /**
   * Determine whether the PageLayout uses relative widths for column dividers and cells.
   *
   * @return    <code>True</code> if PageLayout's widths are relative; <code>false</code> if absolute widths are used.
   * @see     #setUsesRelativeWidths
   */
  public boolean usesRelativeWidths () {
    return useRelativeWidths;
  }

  /**
   * Set whether or not PageLayout's widths are relative to each other or absolute.
   * If <code>isRelative</code> is <code>true</code>, then widths for the page layout are normalized to a sum of 100.
   * If <code>isRelative</code> is <code>false</code>, then widths are left unchanged.
   *
   * @param isRelative  Specifies whether or not the PageLayout uses relative widths.
   * @see     #usesRelativeWidths
   */
  public void setUsesRelativeWidths (boolean isRelative) {
    useRelativeWidths = isRelative;
    if (useRelativeWidths) {
      // Normalizing happens only when relative widths are turned on. Turning them off leaves the
      // current numbers as absolute widths.
      dividerWidths = absToPct(dividerWidths);
      for (int i = 0; i < dividerWidths.length; i++) {
        cellWidths[i] = absToPct(cellWidths[i]);
      }
    }
  }

  /**
   * Determine whether the PageLayout's columns are arranged vertically or horizontally.
   *
   * @return    <code>True</code> if the PageLayout is vertically oriented; <code>false</code> if horizontally oriented.
   * @see     #setIsVerticallyOriented
   */
  public boolean getIsVerticallyOriented () {
    return verticallyOriented;
  }

  /**
   * Set whether or not the cells in the PageLayout's columns are arranged vertically or horizontally.
   *
   * @param isVertical  Specifies whether or not the PageLayout is vertically oriented (true) or horizontally oriented (false).
   * @see     #getIsVerticallyOriented
   */
  public void setIsVerticallyOriented (boolean isVertical) {
    verticallyOriented = isVertical;
  }

  /**
   * Get a cell's maximum module width.
   *
   * @param divider The index of the divider associated with the cell whose maximum module width is being retrieved.
   * @param cell    The index (within <code>divider</code> of the cell whose maximum module width is being retrieved.
   * @return        The maximum module width permitted in the specified cell.  0 means no limit on module width.
   * @see       #setMaxModuleWidth
   */
  public int getMaxModuleWidth (int divider, int cell) {
    return !cellOutOfRange(divider, cell)
      ? maxModuleWidths[divider][cell]
      : 0;
  }

  /**
   * Set a cell's maximum module width.
   *
   * @param divider The index of the divider associated with the cell whose maximum module width is being set.
   * @param cell    The index (within <code>divider</code> of the cell whose maximum module width is being set.
   * @param size    The maximum module width permitted in the cell.  A negative value results in 0 being stored.
   * @see       #getMaxModuleWidth
   */
  public void setMaxModuleWidth (int divider, int cell, int size) {
    if (!cellOutOfRange(divider, cell)) {
      // Negative sizes are stored as 0, which means no maximum.
      maxModuleWidths[divider][cell] = Math.max(0, size);
    }
  }

  // scales the widths in place so that they sum to 100
  private int[] absToPct (int[] array) {
    int len = array.length;

    int total = 0;
    for (int i = 0; i < len; i++) {
      total += array[i];
    }
    // A sum of exactly 100 is returned unchanged, so repeated normalizing is stable.
    if (total == 100) { return array; }

    int newTot = 0;
    for (int i = 0; i < len - 1; i++) {
      // Example, going from [200, 300] with a total of 500: the first becomes round(40) = 40 and
      // the last gets 100 - 40 = 60.
      array[i] = Math.round((array[i]/(float)total) * 100);
      newTot += array[i];
    }
    array[len - 1] = 100 - newTot;

    return array;
  }

  private boolean divOutOfRange (int div) {
    // Divider bounds come from dividerWidths. That array must stay the same length as the outer
    // per-cell arrays.
    return div < 0 || div > dividerWidths.length - 1;
  }

  private boolean cellOutOfRange (int div, int cell) {
    // Bounds are checked against maxModuleWidths. This holds only while cellWidths, cellNames,
    // cellIDs and maxModuleWidths all keep the same [divider][cell] shape, which every resize
    // method rebuilds together.
    return (null == maxModuleWidths)
      || (div < 0 || div > maxModuleWidths.length - 1)
      || (null == maxModuleWidths[div])
      || (cell < 0 || cell > maxModuleWidths[div].length - 1);
  }

  /**
   * Get the default cell width.
   *
   * @return    The default cell width.
   * @see     #setDefaultCellWidth
   */
  public int getDefaultCellWidth () {
    return defaultCellWidth;
  }

  /**
   * Set the default cell width.
   *
   * @param width The new default cell width.
   * @see     #getDefaultCellWidth
   */
  public void setDefaultCellWidth (int width) {
    // Negative defaults are stored as 0.
    defaultCellWidth = Math.max(0, width);
  }

  /**
   * Get the time at which this PageLayout was last updated.
   *
   * @return    The time at which this PageLayout was last updated, in milliseconds since January 1, 1970.
   */
  protected long getLastUpdateTime () {
    return lastLayoutUpdateTime;
  }

  /**
   * Set the time at which this PageLayout was last updated.
   * NOTE: this method doesn't persist the changes until {@link PageLayout#save()} is called.
   * @param time The time at which this PageLayout was last updated, in milliseconds since January 1, 1970.
   */
  void setLastUpdateTime(long time) {
    lastLayoutUpdateTime = time;
  }

  /**
   * Update the persisted representation of this PageLayout to match the current in-memory version.
   * This method will broadcast a PL_MODIFIED_EVENT event with an associated key of "pageID" to relevant listeners.
   *
   * @exception PagePersistenceException If the PageLayout data was unable to be saved in the database.
   */
  protected void save () throws PagePersistenceException {
    save(false);
  }

  /**
   * Each helper (dropDividersAndCells, saveDivider, saveCell) gets and returns its own connection
   * from PageManager. The event is broadcast only after every row is written. An SQLException is
   * logged and rethrown as PagePersistenceException, and then no event is sent.
   */
  private void save (boolean create) throws PagePersistenceException {
    PageManager mgr = PageManager.getInstance();
    Connection connection = null;
    PreparedStatement statement = null;
    Exception e = null;
    String sql = null;
    
    // Calling the setter with the current value normalizes relative widths to a sum of 100 before
    // anything is written. absToPct rewrites the existing arrays in place, so this save changes
    // the in-memory widths too.
    this.setUsesRelativeWidths(this.usesRelativeWidths());
    
    try {
      connection = mgr.getConnection();

      if (create) {
        sql = "INSERT INTO PageLayouts (pageID, verticallyOriented, useRelativeWidths, useRelativeLayoutWidth, defaultCellWidth, lastUpdateTime) values (?, ?, ?, ?, ?, ?)";
      }
      else {
        sql = "UPDATE PageLayouts SET pageID = ?, verticallyOriented = ?, useRelativeWidths = ?, useRelativeLayoutWidth = ?, defaultCellWidth = ?, lastUpdateTime = ? WHERE pageID = ?";
      }
      statement = connection.prepareStatement(sql);
      // The first six parameters are in the same order for INSERT and UPDATE. UPDATE rewrites
      // pageID with the same value it matches on.
      statement.setString(1, page.getID());
      statement.setString(2, verticallyOriented ? "Y" : "N");
      statement.setString(3, useRelativeWidths ? "Y" : "N");
      statement.setString(4, useRelativeLayoutWidth ? "Y" : "N");
      statement.setInt(5, defaultCellWidth);
      statement.setTimestamp(6, new Timestamp(lastLayoutUpdateTime));
      if (!create) {
        // This parameter exists only in the UPDATE's WHERE clause.
        statement.setString(7, page.getID());
      }

      statement.executeUpdate();

      // Divider and cell rows are rewritten wholesale, dropped and then reinserted from the
      // arrays. Row counts therefore always match the arrays after setDividerCount or
      // setCellCount. The PageLayouts row is written first.
      dropDividersAndCells();
      for (int i = 0; i < dividerWidths.length; i++) {
        saveDivider(i);
        for (int j = 0; j < cellNames[i].length; j++) {
          saveCell(i, j);
        }
      }

      Hashtable args = new Hashtable(1);
      args.put ("pageID", page.getID());
      PageManager.getInstance().broadcastEvent(PL_MODIFIED_EVENT, args);
    }
    catch (SQLException sqle) {
      e = sqle;
      LOG.error("PageLayout.save: caught exception while saving PageLayout associated with Page [" + page.getID() + "]: " + sqle);
      throw new PagePersistenceException(e.getMessage());
    }
    finally {
      DBManagerUtils.closeStatement(statement);
      // The exception, null on success, tells PageManager how the connection was used.
      mgr.returnConnection(connection, e);
    }
  }

  /**
   * Remove all layout rows from the persisted layout tables (PageLayouts, PLDividers and PLCells) corresponding to this PageLayout.
   * <P>
   * A successful completion of this method triggers a <code>PL_MODIFIED_EVENT</code> with an associated key/value pair of
   * <code>pageID/pageID String</code>.
   *
   * @exception PagePersistenceException If any SQLExceptions are encountered while deleting the data.
   */
  protected void delete () throws PagePersistenceException {
    PageManager mgr = PageManager.getInstance();
    Connection connection = null;
    PreparedStatement statement = null;
    Exception e = null;
    
    try {
      connection = mgr.getConnection();

      statement = connection.prepareStatement("DELETE FROM PageLayouts WHERE pageID = ?");
      statement.setString(1, page.getID());

      // The PageLayouts row is deleted before the divider and cell rows. If the later delete
      // fails, the exception propagates and no event is sent.
      statement.executeUpdate();
      
      dropDividersAndCells();

      Hashtable args = new Hashtable(1);
      args.put ("pageID", page.getID());
      PageManager.getInstance().broadcastEvent(PL_MODIFIED_EVENT, args);
    }
    catch (SQLException sqle) {
      e = sqle;
      LOG.error("PageLayout.delete: unable to delete PageLayout associated with Page [" + page.getID() + "]: " + sqle);
      throw new PagePersistenceException(e.getMessage());
    }
    finally {
      DBManagerUtils.closeStatement(statement);
      mgr.returnConnection(connection, e);
    }
  }

  private void dropDividersAndCells () throws PagePersistenceException {
    PageManager mgr = PageManager.getInstance();
    Connection connection = null;
    PreparedStatement statement1 = null;
    PreparedStatement statement2 = null;
    String sql = null;
    Exception e = null;

    try {
      connection = mgr.getConnection();

      // Dividers are deleted before cells, and both are keyed only by pageID.
      sql = "DELETE FROM PLDividers WHERE pageID = ?";
      statement1 = connection.prepareStatement(sql);
      statement1.setString(1, page.getID());
      statement1.executeUpdate();

      sql = "DELETE FROM PLCells WHERE pageID = ?";
      statement2 = connection.prepareStatement(sql);
      statement2.setString(1, page.getID());
      statement2.executeUpdate();
    }
    catch (SQLException sqle) {
      e = sqle;
      LOG.error("PageLayout.dropDividersAndCells: caught exception while deleting dividers and cells associated with Page [" + page.getID() + "]: " + sqle);
      throw new PagePersistenceException(e.getMessage());
    }
    finally {
      DBManagerUtils.closeStatement(statement1);
      DBManagerUtils.closeStatement(statement2);
      mgr.returnConnection(connection, e);
    }
  }

  private void saveDivider (int div) throws PagePersistenceException {
    PageManager mgr = PageManager.getInstance();
    Connection connection = null;
    PreparedStatement statement = null;
    Exception e = null;

    try {
      connection = mgr.getConnection();

      statement = connection.prepareStatement("INSERT INTO PLDividers (pageID, dividerIndex, width) values (?, ?, ?)");
      statement.setString(1, page.getID());
      statement.setInt(2, div);
      statement.setInt(3, dividerWidths[div]);

      statement.executeUpdate();
    }
    catch (SQLException sqle) {
      e = sqle;
      LOG.error("PageLayout.saveDivider: caught exception while saving PageLayout divider [" + div + "] associated with Page [" + page.getID() + "]: " + sqle);
      throw new PagePersistenceException(e.getMessage());
    }
    finally {
      DBManagerUtils.closeStatement(statement);
      mgr.returnConnection(connection, e);
    }
  }

  private void saveCell (int div, int cell) throws PagePersistenceException {
    PageManager mgr = PageManager.getInstance();
    Connection connection = null;
    PreparedStatement statement = null;
    Exception e = null;

    try {
      connection = mgr.getConnection();

      String sql = "INSERT INTO PLCells (pageID, dividerIndex, cellIndex, id, name, width, maxModuleWidth) VALUES (?, ?, ?, ?, ?, ?, ?)";
      statement = connection.prepareStatement(sql);
      statement.setString(1, page.getID());
      statement.setInt(2, div);
      statement.setInt(3, cell);
      statement.setString(4, cellIDs[div][cell]);
      statement.setString(5, cellNames[div][cell]);
      statement.setInt(6, cellWidths[div][cell]);
      statement.setInt(7, maxModuleWidths[div][cell]);

      statement.executeUpdate();
    }
    catch (SQLException sqle) {
      e = sqle;
      LOG.error("PageLayout.saveCell: caught exception while saving PageLayout cell [" + cell + "] for divider [" + div + "] associated with Page [" + page.getID() + "]: " + sqle);
      throw new PagePersistenceException(e.getMessage());
    }
    finally {
      DBManagerUtils.closeStatement(statement);
      mgr.returnConnection(connection, e);
    }
  }

  /**
   * This loads the persisted layout for the page. It returns null when any of the three tables has
   * no row for the page. An SQLException or an inconsistent row count becomes a
   * PagePersistenceException.
   */
  protected static PageLayout loadPageLayout (Page p) throws PagePersistenceException {
    PageLayout layout = null;
    PageManager mgr = PageManager.getInstance();
    Connection connection = null;
    PreparedStatement statement1 = null;
    PreparedStatement statement2 = null;
    PreparedStatement statement3 = null;
    Exception e = null;
    String sql = null;

    try {
      connection = mgr.getConnection();

      sql = "SELECT pageID, verticallyOriented, useRelativeWidths, useRelativeLayoutWidth, defaultCellWidth, lastUpdateTime FROM PageLayouts WHERE pageID = ?";
      statement1 = connection.prepareStatement(sql);
      statement1.setString(1, p.getID());
      ResultSet rs1 = statement1.executeQuery();

      sql = "SELECT dividerIndex, width FROM PLDividers WHERE pageID = ? ORDER BY dividerIndex";
      statement2 = connection.prepareStatement(sql);
      statement2.setString(1, p.getID());
      ResultSet rs2 = statement2.executeQuery();

      sql = "SELECT dividerIndex, cellIndex, id, name, width, maxModuleWidth FROM PLCells WHERE pageID = ? ORDER BY dividerIndex, cellIndex";
      statement3 = connection.prepareStatement(sql);
      statement3.setString(1, p.getID());
      ResultSet rs3 = statement3.executeQuery();

      // A layout is built only when all three tables have at least one row for the page. Otherwise
      // this returns null, and upgradeTo7_0 reads null as "not persisted yet".
      if (rs1.next() && rs2.next() && rs3.next()) {
        layout = new PageLayout(p, rs1, rs2, rs3);
      }
    }
    catch (SQLException sqle) {
      e = sqle;
      LOG.error("PageLayout.loadLayout: caught exception while loading PageLayout associated with Page [" + p.getID() + "]: " + sqle);
      throw new PagePersistenceException(e.getMessage());
    }
    catch (PageException pe) {
      LOG.error("PageLayout.loadLayout: caught exception while creating PageLayout from persisted data; layout associated with Page [" + p.getID() + "]: " + pe);
      throw new PagePersistenceException(pe.getMessage());
    }
    finally {
      DBManagerUtils.closeStatement(statement1);
      DBManagerUtils.closeStatement(statement2);
      DBManagerUtils.closeStatement(statement3);
      mgr.returnConnection(connection, e);
    }

    return layout;
  }

  // true if a PageLayouts row exists for the page, whatever the divider and cell tables hold
  private static boolean layoutRowExists (Page p) throws PagePersistenceException {
    PageManager mgr = PageManager.getInstance();
    Connection connection = null;
    PreparedStatement statement = null;
    Exception e = null;

    try {
      connection = mgr.getConnection();
      statement = connection.prepareStatement("SELECT pageID FROM PageLayouts WHERE pageID = ?");
      statement.setString(1, p.getID());
      return statement.executeQuery().next();
    }
    catch (SQLException sqle) {
      e = sqle;
      LOG.error("PageLayout.layoutRowExists: caught exception while checking PageLayout associated with Page [" + p.getID() + "]: " + sqle);
      throw new PagePersistenceException(e.getMessage());
    }
    finally {
      DBManagerUtils.closeStatement(statement);
      mgr.returnConnection(connection, e);
    }
  }

  /**
   * Upgrades this PageLayout to the given page: if no layout is persisted for the page yet, deterministic cell IDs
   * are generated and the layout is saved.
   */
  public void upgradeTo7_0 (Page newPage) {
    // The page ID logged here is the target page's, before page is reassigned.
    LOG.info("PageLayout.upgradeTo7_0: upgrading PageLayout for page [" + newPage.getID() + "] to version 4.0...");
    LOG.info("PageLayout.upgradeTo7_0: checking to see if PageLayout has already been upgraded...");

    try {
      // An already persisted layout is left unchanged, which makes the upgrade safe to run
      // repeatedly.
      if (loadPageLayout(newPage) == null) {
        LOG.info("PageLayout.upgradeTo7_0: PageLayout has not yet been upgraded; updating layout fields...");
      
        page = newPage;

        // cellIDs hold deterministically generated UIDs
        cellIDs = new String[cellWidths.length][];
        for (int i = 0; i < cellIDs.length; i++) {
          cellIDs[i] = new String[cellWidths[i].length];
          for (int j = 0; j < cellIDs[i].length; j++) {
            // IDs depend only on the divider index, the cell index and the page ID. Re-running the
            // upgrade for the same page therefore produces the same cell IDs.
            cellIDs[i][j] = UpgradeUtils.getDeterministicUID("Cell div:" + i + " index:" + j, newPage.getID());
          }
        }

        // The legacy cell width names are dropped. The cell width name accessors no longer read
        // them.
        cellWidthNames = null;

        LOG.info("PageLayout.upgradeTo7_0: finished updating layout fields.");
        try {
          LOG.info("PageLayout.upgradeTo7_0: saving PageLayout data into 7.0 data model...");

          // A PageLayouts row can exist while divider or cell rows are missing, and the load above
          // still returns null. Checking the PageLayouts row alone picks INSERT or UPDATE so that
          // case updates the row instead of inserting a second one.
          if (!layoutRowExists(page)) {
            // create new rows
            save(true);
          }
          else {
            // update rows
            save(false);
          }

          LOG.info("PageLayout.upgradeTo7_0: finished saving PageLayout data into 7.0 data model.");
        }
        catch (PagePersistenceException ppe) {
          LOG.error("PageLayout.upgradeTo7_0: unable to save PageLayout data: " + ppe);
        }
      }
      else {
        LOG.info("PageLayout.upgradeTo7_0: PageLayout found in 4.0 data model; PageLayout already upgraded.");
      }
    }
    catch (Exception e) {
      LOG.error("PageLayout.upgradeTo7_0: caught exception while upgrading PageLayout: " + e);
    }

    LOG.info("PageLayout.upgradeTo7_0: finished upgrading PageLayout for Page [" + page.getID() + "] to version 7.0.");
  }
  /* upgrade variables */
  protected String[][] cellWidthNames;
  protected int id;
  
  /**
   * Has no effect; always returns null.
   */
  public String getCellWidthName (int divider, int cell) { return null; }

  /**
   * Has no effect.
   */
  public void setCellWidthName (int divider, int cell, String name) { }

  /**
   * Same as <code>usesRelativeWidths</code>.
   * @return    True if the page is using relative widths; false if absolute widths are used.
   */
  public boolean usesRelativeLayoutWidth () {
    // This delegates to the relative-cell-width flag. getLayoutWidth reads the separate
    // useRelativeLayoutWidth field, which this pair of methods never changes.
    return usesRelativeWidths();
  }

  /**
   * Same as <code>setUsesRelativeWidths</code>.
   * @param isRelative    Specifies if the page is to use relative widths; false to use absolute widths. 
   */
  public void setUsesRelativeLayoutWidth (boolean isRelative) {
    setUsesRelativeWidths(isRelative);
  }
  
  /**
   * Flag specifying whether the layout width is relative (100) rather than the sum of the divider widths.
   */
  protected boolean useRelativeLayoutWidth = true;

  static Class pageLayoutClass;

  /**
   * A missing class is rethrown as NoClassDefFoundError, an unchecked Error, so this can be called
   * from a static field initializer.
   */
  static Class loadClass (String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }

}
