package com.ixrotia.common.website;

import com.ixrotia.common.ArrayUtils;
import com.ixrotia.page.Page;
import com.ixrotia.page.PageException;
import com.ixrotia.page.PageLayout;
import com.ixrotia.page.PageModuleSet;
import com.ixrotia.page.UserModuleSet;
import com.ixrotia.page.internal.ModuleIDPortletUIDMapper;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletManager;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * A wrapper for a PageModuleSet object, providing several additional methods for 
 * convenient access and manipulation of the PageModuleSet object.
 * 
 * ModuleSetWrapper holds a local copy of a PageModuleSet object's data, and provides
 * several other methods for manipulation of the underlying PagemoduleSet object's data.
 * Once the user is finished manipulating the ModuleSetWrapper's data, the method
 * executeChanges() can be called, which will update the UIDs and locks arrays
 * in the PageModuleSet object so that they reflect the data in this ModuleSetWrapper.
 */
public class ModuleSetWrapper implements Serializable {

  static Class moduleSetWrapperClass;

  /**
   * moduleSetWrapperClass is still null when this runs, so the class is loaded by name and kept in
   * that field for later use.
   */
  private static final LogWrapper LOG = new LogWrapper(moduleSetWrapperClass == null ? (moduleSetWrapperClass = loadClass("com.ixrotia.common.website.ModuleSetWrapper")) : moduleSetWrapperClass, "com.ixrotia.common.website");

  /**
   * Changing this value prevents already serialized wrappers from being read back.
   */
  private static final long serialVersionUID = -6033648259103526740L;


  /**
   * These values index the four-element array returned by getMovementArray and select the search
   * in getNearestPanelByCriteria.
   */
  public static final int MOVE_UP = 0;
  public static final int MOVE_LEFT = 1;
  public static final int MOVE_RIGHT = 2;
  public static final int MOVE_DOWN = 3;
  
  /**
  * The Page ID of this ModuleSetWrapper. Used primarily in executeChanges()
  *
  */
  private String pageID;

  /**
  * The PageModuleSet ID of this ModuleSetWrapper. Used primarily in executeChanges()
  *
  */
  private String pmsID;

  /**
  * A three-dimensional array of Strings, containing the UIDs of the Modules
  * in this ModuleSetWrapper. The first dimension of this array represents the
  * page divider that contains a given panel; the second dimension of this
  * array represents the panel in which a particular Module resides; the third
  * dimension represents the index of the particular Module in the panel.
  */
  private String[][][] portletUIDs;

  /**
  * A two-dimensional array of booleans, representing the locked status of the
  * panels in this ModuleSetWrapper. The first dimension of this array represents
  * the page divider that contains a given panel; the second dimension represents
  * the panel's index within the page divider.
  */
  private boolean[][] lockedCells;

  /**
  * Whether or not this ModuleSetWrapper's page is locked.
  */
  private boolean pageLocked;

  /**
  * A three-dimensional array of booleans, representing the locked status for
  * all module locks in this ModuleSetWrapper. The first dimension of this array
  * represents the page divider that contains a given panel; the second dimension
  * represents the module's panel; the third dimension represents the module's
  * index in the panel.
  */
  private boolean[][][] lockedPortletUIDs;

  /**
   * The time at which the module set for this page was last changed. Changes are
   * tracked for the following: Module locks, cell placement of modules, cell locks,
   * and number of dividers (only upon creation of the ModuleSetWrapper).
   */
  private long lastModuleUpdateTime = 0;

  /**
   * Whether or not to update unlocked modules of the page.
   */
  private boolean updateUnlockedModules;

  /**
   * A reference to the page's PageLayout object; not serialized.
   */
  private transient PageLayout layout;

  /**
   * An instance of the ModuleIDPortletUIDMapper
   */
  private ModuleIDPortletUIDMapper mapper = ModuleIDPortletUIDMapper.getInstance();

  /**
   * Constructor for ModuleSetWrapper. Takes a PageModuleSet as a parameter,
   * and uses its data to populate this ModuleSetWrapper's data members.
   * 
   * @param moduleSet A PageModuleSet from which to populate the ModuleSetWrapper
   */
  public ModuleSetWrapper(PageModuleSet moduleSet, PageLayout pageLayout) throws PageException {
    pageID = moduleSet.getPageID();
    pmsID = moduleSet.getPageModuleSetID();

    layout = pageLayout;

    this.setPageLocked(moduleSet.isPageLocked());
    this.setUpdateUnlockedModules(moduleSet.getUpdateUnlockedModules());

    String[] uidArray;

    // The array shapes come from the layout, not the module set, so layout must be assigned first.
    // Cells the module set holds beyond the layout's counts are not copied.
    int dividers = layout.getDividerCount();
    portletUIDs = new String[dividers][][];
    lockedCells = new boolean[dividers][];
    lockedPortletUIDs = new boolean[dividers][][];

    for (int i = 0; i < dividers; i++) {
      int cells = layout.getCellCount(i);
      portletUIDs[i] = new String[cells][];
      lockedCells[i] = new boolean[cells];
      lockedPortletUIDs[i] = new boolean[cells][];

      for (int j = 0; j < cells; j++) {
        this.setCellLocked(i, j, moduleSet.isCellLocked(i, j));
        uidArray = moduleSet.getPortletUIDs(i, j);

        if (uidArray != null) {
          // The UIDs must be stored before the locks are applied, because setPortletLocked finds a
          // portlet by scanning the stored UIDs of the cell. setPortletUIDs starts every entry
          // unlocked.
          this.setPortletUIDs(i, j, uidArray);

          for (int k = 0; k < uidArray.length; k++) {
            // setPortletLocked updates only the first matching entry in the cell. If a UID occurs
            // twice, the later copies keep the unlocked default.
            this.setPortletLocked(i, j, uidArray[k], moduleSet.isPortletLocked(i, j, uidArray[k]));
          }
        }
      }
    }
  }

  /**
   * The portlet UIDs come from the user's module set, while the page lock, cell locks and portlet
   * locks come from the underlying page module set.
   */
  public ModuleSetWrapper(UserModuleSet ums, PageLayout pageLayout) throws PageException {
    PageModuleSet pageModuleSet = ums.getPageModuleSet();

    pageID = ums.getPageID();
    pmsID = pageModuleSet.getPageModuleSetID();

    layout = pageLayout;

    this.setPageLocked(pageModuleSet.isPageLocked());
    this.setUpdateUnlockedModules(pageModuleSet.getUpdateUnlockedModules());

    String[] uidArray;

    int dividers = layout.getDividerCount();
    portletUIDs = new String[dividers][][];
    lockedCells = new boolean[dividers][];
    lockedPortletUIDs = new boolean[dividers][][];

    for (int i = 0; i < dividers; i++) {
      int cells = layout.getCellCount(i);
      portletUIDs[i] = new String[cells][];
      lockedCells[i] = new boolean[cells];
      lockedPortletUIDs[i] = new boolean[cells][];

      for (int j = 0; j < cells; j++) {
        this.setCellLocked(i, j, pageModuleSet.isCellLocked(i, j));
        uidArray = ums.getPortletUIDs(i, j);

        if (uidArray != null) {
          this.setPortletUIDs(i, j, uidArray);

          for (int k = 0; k < uidArray.length; k++) {
            this.setPortletLocked(i, j, uidArray[k], pageModuleSet.isPortletLocked(i, j, uidArray[k]));
          }
        }
      }
    }
  }

  /**
   * A check to see if a given cell contains a particular moduleID. Wrapper
   * for cellContainsPortlet(int, int, String)
   * 
   * @param div The divider in which to search
   * @param cell The cell in which to search
   * @param moduleID The moduleID to search for
   * @return True if the cell contains the moduleID, else false
   */
  protected boolean cellContainsModule(int div, int cell, int moduleID) {
    return cellContainsPortlet(div, cell, mapper.getPortletUID(moduleID));
  }

  /**
   * A check to see if a given cell contains a particular portletUID
   * 
   * @param div The divider in which to search
   * @param cell The cell in which to search
   * @param portletUID The portletUID to search for
   * @return True if the cell contains the portletUID, else false
   */
  protected boolean cellContainsPortlet(int div, int cell, String portletUID) {
    boolean contains = false;
    // The values " " and "-1" are treated as no portlet, as in the other lookup methods.
    if (portletUID == null 
        || portletUID.equals(" ") 
        || portletUID.equals("-1") 
        || cellOutOfRange(div,cell)
        || portletUIDs[div][cell] == null) {
      return contains;
    }
    for (int i = 0; i < portletUIDs[div][cell].length && !contains; i++) {
      contains = portletUID.equals(portletUIDs[div][cell][i]);
    }
    return contains;
  }

  private boolean cellOutOfRange(int div, int cell) {
    // The shape check uses lockedCells. The constructors build portletUIDs and lockedPortletUIDs
    // with the same divider and cell counts.
    if (div < 0 
        || div > this.lockedCells.length-1 
        || null == lockedCells[div]
        || cell < 0 
        || cell > this.lockedCells[div].length-1) {
      return true;
    }
    return false;
  }

  
  /**
   * A check to see if this ModuleSetWrapper contains a moduleID. Wrapper for
   * containsPortlet(String)
   * 
   * @param moduleID The moduleID to search for
   * @return True if the moduleID is found, else false
   */
  public boolean containsModule(int moduleID) {
    return (locateModule(moduleID) != null);
  }

  /**
   * A check to see if this ModuleSetWrapper contains a portletUID
   * 
   * @param portletUID The portletUID to search for
   * @return True if the portletUID is found, else false
   */
  public boolean containsPortlet(String portletUID) {
    return (locatePortlet(portletUID) != null);
  }
  
  private boolean doesPanelMeetCriteria(int divider, int cell, String portletUID, boolean checkSize, boolean checkLock) {
    if (checkLock && isCellLocked(divider, cell)) {
      return false;
    }    
    if (checkSize) {
      Portlet portlet = null;
      int modSize = 0;
      try {
        portlet = (Portlet)PortletManager.getInstance().getObjectFromUID(portletUID);
        modSize = portlet.getWidth();
      }
      catch (UIDException e) {
        LOG.error("Could not find Portlet with UID[" + portletUID + "]");
      }
      int maxWidth = layout.getMaxModuleWidth(divider, cell);
      // A maximum width of 0 or less places no limit on the panel.
      if (maxWidth > 0 && modSize > maxWidth) {
        return false;
      }
    }
    return true;
  }

  /**
   * Executes the changes made to this ModuleSetWrapper, and returns a PageModuleSet
   * that contains the updated data.
   * 
   * @return the PageModuleSet containing the updated data
   */
  public PageModuleSet executeChanges() {
    Page currentPage = null;

    try {
      // The page module set is fetched fresh by pageID. pmsID is not used here. Any lookup failure
      // is logged and null is returned.
      currentPage = (Page) UIDRegistry.getInstance().getObjectFromUID(pageID);
    } catch (UIDException e) {
      LOG.error("ModuleSetWrapper.executeChanges(): UIDException while attempting to retrive page from UID: " + e);
      return null;
    }
    catch (ClassCastException cce) {
      LOG.error("ModuleSetWrapper.executeChanges(): ClassCastException while attempting to cast UI to type com.ixrotia.page.Page: " + cce);
      return null;
    }

    PageModuleSet pageModuleSet = null;

    try {
      pageModuleSet = currentPage.getPageModuleSet();
    } catch (PageException pe) {
      LOG.error("ModuleSetWrapper.executeChanges(): unable to retrieve page module set for page: " + pe);
      return null;
    }

    String[] uidArray;

    pageModuleSet.setPageLocked(this.isPageLocked());
    pageModuleSet.setUpdateUnlockedModules(this.getUpdateUnlockedModules());

    // Every cell of the wrapper is written, including null ones, so a cell emptied here is also
    // emptied in the returned set. Cells outside the wrapper's shape are left as they were.
    for (int i = 0; i < portletUIDs.length; i++) {
      for (int j = 0; j < portletUIDs[i].length; j++) {
        pageModuleSet.setCellLocked(i, j, this.isCellLocked(i, j));
        uidArray = portletUIDs[i][j];
        pageModuleSet.setPortletUIDs(i, j, uidArray);

        if (uidArray != null) {
          for (int k = 0; k < uidArray.length; k++) {
            // A duplicated UID takes the lock of its first occurrence in the cell.
            pageModuleSet.setPortletLocked(i, j, uidArray[k], this.isPortletLocked(i, j, uidArray[k]));
          }
        }
      }
    }

    // Values are only set on the returned object; storing it is left to the caller.
    return pageModuleSet;
  }

  /**
   * Returns the time when this ModuleSetWrapper was created, or when its
   * module set was updated
   * 
   * @return The time module set was updated
   */
  public long getLastUpdateTime() {
    return lastModuleUpdateTime;
  }

  /**
   * Returns the pageID of this moduleSetWrapper.
   * 
   * @return The pageID
   */
  public String getPageID() {
    return pageID;
  }

  /**
   * A convenience method that gets an array of moduleIDs in a particular panel 
   * of this ModuleSetWrapper instance.
   * 
   * @param divider The divider in which the panel resides
   * @param cell The panel in which to search
   * @return An int array, representing the moduleIDs in a given panel
   */
  public int[] getModuleIDs(int divider, int cell) {
    // Null is returned for an empty or out-of-range panel, never a zero-length array.
    int[] result = null;
    String[] resultUIDs = this.getPortletUIDs(divider, cell);
    if (resultUIDs != null) {
      result = new int[resultUIDs.length];
      for (int i = 0; i < resultUIDs.length; i++) {
        result[i] = mapper.getModuleIDFromPortletUID(resultUIDs[i]);
      }
      return result;
    }
    return result;
  }
  
  /**
   * Gets an array of portletUIDs in a particular panel of this
   * ModuleSetWrapper instance.
   * 
   * @param divider The divider in which the panel resides
   * @param cell The panel in which to search
   * @return A String array, representing the modules in a given panel
   */
  public String[] getPortletUIDs(int divider, int cell) {
    // The stored array is returned, not a copy. It is null for an empty or out-of-range panel.
    return cellOutOfRange(divider,cell) ? null : this.portletUIDs[divider][cell];
  }

  /**
   * Gets an array of booleans, representing the page's current module locks
   * in the given divider and cell. This method returns the direct address of
   * the booleans for the given divider and cell, so alterations in the returned
   * data will alter the state of this ModuleSetWrapper instance.
   * 
   * @param divider The divider in which the panel resides
   * @param cell The panel in which to search
   * @return A boolean array, representing the locks for the given divider and cell
   */
  public boolean[] getModuleLocks(int divider, int cell) {
    // The stored lock array is returned, not a copy. It is null for an empty or out-of-range
    // panel.
    return cellOutOfRange(divider,cell) ? null : this.lockedPortletUIDs[divider][cell];
  }

  /**
   * A convenience method that tells the possible movement of a given module. A 
   * module can be moved up, to the right, to the left, or down, with respect to its
   * panel and divider. The array that is returned is sized to 4, with each
   * index corresponding to the directions listed above. Wrapper for the 
   * getMovementArray(String, boolean, boolean)
   * 
   * @param moduleID The moduleID to search for
   * @param checkSize true if the processing of this method should take panel width into account
   *          when checking for possible moves
   * @param checkLock true if the processing of this method should take module lock status into
   *            account when checking for possible moves
   * @return A boolean array, containing the directions in which the module may be moved
   */
  public boolean[] getMovementArray(int moduleID, boolean checkSize, boolean checkLock) {
    return getMovementArray(mapper.getPortletUID(moduleID), checkSize, checkLock);
  }
  
  /**
   * A convenience method that tells the possible movement of a given module. A 
   * module can be moved up, to the right, to the left, or down, with respect to its
   * panel and divider. The array that is returned is sized to 4, with each
   * index corresponding to the directions listed above.
   * 
   * @param portletUID The portletUID to search for
   * @param checkSize True if the processing of this method should take panel width into account
   *          when checking for possible moves
   * @param checkLock True if the processing of this method should take module lock status into
   *            account when checking for possible moves
   * @return A boolean array, containing the directions in which the portlet may be moved
   */
  public boolean[] getMovementArray(String portletUID, boolean checkSize, boolean checkLock) {
    int[] location = locatePortlet(portletUID);
    if (location == null) {
      return null;
    }
    // [portlet: divider,cell,index]

    if (layout == null) {
      // layout is transient and is null after deserialization, so it is reloaded from the page
      // before the nearest-panel search needs it.
      Page currentPage = null;

      try {
        currentPage = (Page) UIDRegistry.getInstance().getObjectFromUID(pageID);
      } catch (UIDException e) {
        LOG.error("ModuleSetWrapper.executeChanges(): UIDException while attempting to retrive page from UID: " + e);
        return null;
      }  catch (ClassCastException cce) {
        LOG.error("ModuleSetWrapper.executeChanges(): ClassCastException while attempting to cast UI to type com.ixrotia.page.Page: " + cce);
        return null;        
      }
      
      this.layout = currentPage.getPageLayout();
    }

    boolean[] portletMoveArray = new boolean[4];
    int divider = location[0];
    int cell = location[1];
    int index = location[2];
    // locatePortlet found the portlet in this cell, so the cell's array is not null here.
    int numMod = portletUIDs[divider][cell].length;
    // With lock checking on, a locked portlet or a locked panel cannot move in any direction.
    if (checkLock && (lockedPortletUIDs[divider][cell][index] || lockedCells[divider][cell])) {
      Arrays.fill(portletMoveArray, false);
    }
    else if (layout.getIsVerticallyOriented()) {
      // Up and down are also possible within the same panel when the portlet is not already at
      // that end.
      portletMoveArray[MOVE_UP] = (index > 0) || (getNearestPanelByCriteria(divider, cell, MOVE_UP, portletUID, checkSize, checkLock) != null); // top divider
      portletMoveArray[MOVE_LEFT] = (getNearestPanelByCriteria(divider, cell, MOVE_LEFT, portletUID, checkSize, checkLock) != null); 
      portletMoveArray[MOVE_RIGHT] = (getNearestPanelByCriteria(divider, cell, MOVE_RIGHT, portletUID, checkSize, checkLock) != null);
      portletMoveArray[MOVE_DOWN] = (index < numMod - 1) || (getNearestPanelByCriteria(divider, cell, MOVE_DOWN, portletUID, checkSize, checkLock) != null); // bottom divider
    }
    else {
      portletMoveArray[MOVE_UP] = (index > 0) || (getNearestPanelByCriteria(divider, cell, MOVE_UP, portletUID, checkSize, checkLock) != null); // top divider
      portletMoveArray[MOVE_LEFT] = (getNearestPanelByCriteria(divider, cell, MOVE_LEFT, portletUID, checkSize, checkLock) != null); 
      portletMoveArray[MOVE_RIGHT] = (getNearestPanelByCriteria(divider, cell, MOVE_RIGHT, portletUID, checkSize, checkLock) != null);
      portletMoveArray[MOVE_DOWN] = (index < numMod - 1) || (getNearestPanelByCriteria(divider, cell, MOVE_DOWN, portletUID, checkSize, checkLock) != null); // bottom divider
    }
    
    return portletMoveArray;
  }
  
  private int[] getNearestPanelByCriteria(int divider, int cell, int direction, String portletUID, boolean checkSize, boolean checkLock) {
    
    // reset direction to use vertical panels if this is a vertically oriented layout
    if (layout.getIsVerticallyOriented()) {
      switch (direction) {
        case MOVE_UP: {
          direction = MOVE_LEFT;
          break;
        }
        case MOVE_LEFT:{
          direction = MOVE_UP;
          break;
        }
        case MOVE_RIGHT: {
          direction = MOVE_DOWN;
          break;
        }
        case MOVE_DOWN: {
          direction = MOVE_RIGHT;
          break;
        }
        default:{
          direction = -1;
          break;
        }
      }
    }
    
    // This makes 3 assumptions:
    // 1) divider are only stacked vertically
    // 2) cells on all dividers go from left to right
    // 3) panels are sized and placed such that a left panel will never start before another panel's start,
    //    and will alos end before or at the same location that it starts.
    //    
    //    c1      c2   <-- good
    //  |-----| |-----|
    //  |     | |     |       c1      c2   <-- bad
    //  |     | |     |     |-----| |-----|
    //  |-----| |     |     |     | |     |
    //  |    ---------|     |     | |     |
    //    ------|     |     ------- |     |
    //          -------           -------
    
    switch (direction) {
      
      case MOVE_UP: { // move up
        // The search visits the nearest divider above first and scans its cells from left to
        // right. It then continues upward. For example, starting in divider 2 it checks divider 1,
        // cells 0, 1 and so on, then divider 0. The first panel that passes the criteria wins.
        divider--;
        cell = 0;
        while (divider >= 0) {
          if (doesPanelMeetCriteria(divider, cell, portletUID, checkSize, checkLock)) {
            return new int[] {divider, cell};
          }
          cell++;
          if (cellOutOfRange(divider,cell)) {
            divider--;
            cell = 0;
          }
        }
        break;
      }
      
      case MOVE_LEFT: { // move left
        // if the current panel is not the leftmost, 
        // iterate left until a panel meets criteria
        do {
          if (cell > 0) {
            cell--;
          }
          else {
            return null;
          }
        }
        while (!doesPanelMeetCriteria(divider, cell, portletUID, checkSize, checkLock));
        return new int[] {divider, cell};
      }
      
      case MOVE_RIGHT: { // move right
        // if the current panel is not the rightmost, 
        // iterate right until a panel meets criteria
        do {
          if (cell < layout.getCellCount(divider)-1) {
            cell++;
          }
          else {
            return null;
          }
        }
        while (!doesPanelMeetCriteria(divider, cell, portletUID, checkSize, checkLock));
        return new int[] {divider, cell};
      }
      
      case MOVE_DOWN: { // move down
        // iterate down and do a leftmost-first search
        // for a target panel        
        divider++;
        cell = 0;
        while (divider < layout.getDividerCount()) {
          if (doesPanelMeetCriteria(divider, cell, portletUID, checkSize, checkLock)) {
            return new int[] {divider, cell};
          }
          cell++;
          if (cellOutOfRange(divider,cell)) {
            divider++;
            cell = 0;
          }
        }
        break;
      }
    }
    return null;
  }

  /**
   * Returns the pageModuleSet's ID. This is needed primarily for the executeChanges() method.
   * 
   * @return The pageModuleSet's ID
   */
  public String getPageModuleSetID() {
    return pmsID;
  }
  
  /**
   * Gets a boolean representing whether or not to update unlocked modules of a page.
   * By default, unlocked modules are not updated, such that user customization is maintained.
   * 
   * @return A boolean representing whether or not to update unlocked modules of a page.
   */
  public boolean getUpdateUnlockedModules() {
    return this.updateUnlockedModules;
  }

  /**
   * A check to see if a particular panel is locked.
   * 
   * @param div The divider in which the panel resides
   * @param cell The panel to search
   * @return true if the panel is locked, else false
   */
  public boolean isCellLocked(int div, int cell) {
    return cellOutOfRange(div,cell) ? false : lockedCells[div][cell];
  }

  /**
   * A check to see if this ModuleSetWrapper's page is locked.
   * 
   * @return true if the page is locked, else false
   */
  public boolean isPageLocked() {
    return this.pageLocked;
  }

  /**
   * A check to see if a particular module is locked. Wrapper for 
   * isPortletLocked(String)
   * 
   * @param moduleID The module to search for
   * @return true if the module is locked, else false
   */
  public boolean isModuleLocked(int moduleID) {
    return isPortletLocked(mapper.getPortletUID(moduleID));
  }
  
  /**
   * A check to see if a particular portlet is locked.
   * 
   * @param portletUID The portlet to search for
   * @return true if the portlet is locked, else false
   */
  public boolean isPortletLocked(String portletUID) {
    if (portletUID == null 
        || portletUID.equals(" ") 
        || portletUID.equals("-1")) {
      return false;
    }
    for (int i = 0; i < portletUIDs.length; i++) {
      for (int j = 0; j < portletUIDs[i].length; j++) {
        if (portletUIDs[i][j] != null) {
          for (int k = 0; k < portletUIDs[i][j].length; k++) {
            if ((portletUIDs[i][j][k] != null) && (portletUIDs[i][j][k].equals(portletUID))) {
              return lockedPortletUIDs[i][j][k];
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * A check to see if a particular module within a particular panel is locked.
   * Wrapper for isPortletLocked(int,int,String)
   * 
   * @param div The divider in which the panel resides
   * @param cell The panel to search
   * @param moduleID The module to search for
   * @return true if the module is locked, else false
   */
  public boolean isModuleLocked(int div, int cell, int moduleID) {
    return isPortletLocked(div, cell, mapper.getPortletUID(moduleID));
  }
  
  /**
   * A check to see if a particular portlet within a particular panel is locked.
   * 
   * @param div The divider in which the panel resides
   * @param cell The panel to search
   * @param portletUID The portletUID to search for
   * @return true if the portlet is locked, else false
   */
  public boolean isPortletLocked(int div, int cell, String portletUID) {
    // Unlike the other per-cell methods, div and cell are not range-checked here. Callers must
    // pass an existing cell.
    if (portletUID == null 
        || portletUID.equals(" ") 
        || portletUID.equals("-1") 
        || portletUIDs[div][cell] == null) {
      return false;
    }
    for (int k = 0; k < portletUIDs[div][cell].length; k++) {
      if (portletUIDs[div][cell][k] != null) {
        if (portletUIDs[div][cell][k].equals(portletUID)) {
          return lockedPortletUIDs[div][cell][k];
        }
      }
    }
    return false;
  }

  /**
   * A check to see if a particular module is required on this ModuleSetWrapper
   * instance. A module is required if its panel is locked, or if the
   * module itself is locked. Wrapper for isPortletRequired(String)
   * 
   * @param moduleID The module to search for
   * @return true if the module is required
   */
  public boolean isModuleRequired(int moduleID) {
    return isPortletRequired(mapper.getPortletUID(moduleID));
  }
  
  /**
   * A check to see if a particular portlet is required on this ModuleSetWrapper
   * instance. A portlet is required if its panel is locked, or if the
   * portlet itself is locked. 
   * 
   * @param portletUID The portlet to search for
   * @return true if the portlet is required
   */
  public boolean isPortletRequired(String portletUID) {
    boolean required = false;
    if (portletUID == null 
        || portletUID.equals(" ") 
        || portletUID.equals("-1")) {
      return required;
    }
    // This form ignores the page lock; only cell and portlet locks count. The per-cell form below
    // also honours the page lock.
    for (int i = 0; i < portletUIDs.length && !required; i++) {
      for (int j = 0; j < portletUIDs[i].length && !required; j++) {
        required =  cellContainsPortlet(i,j,portletUID) && (isCellLocked(i,j) || isPortletLocked(i,j,portletUID));
      }
    }
    return required;
  }

  /**
   * A check to see if a particular module is required on this ModuleSetWrapper
   * instance. A module is required on a page if the page is locked, or if the
   * module itself is locked. Wrapper for isPortletRequired(int,int,String)
   * 
   * @param div The divider of the panel in which to search
   * @param cell The panel in which to search
   * @param moduleID The module to search for
   * @return true if the module is required
   */
  public boolean isModuleRequired(int div, int cell, int moduleID) {
    return isPortletRequired(div, cell, mapper.getPortletUID(moduleID));
  }
  
  /**
   * A check to see if a particular portlet is required on this ModuleSetWrapper
   * instance. A portlet is required on a page if the page is locked, or if the
   * portlet itself is locked.
   * 
   * @param div The divider of the panel in which to search
   * @param cell The panel in which to search
   * @param portletUID The portlet to search for
   * @return true if the portlet is required
   */
  public boolean isPortletRequired(int div, int cell, String portletUID) {
   // When the page is locked, any UID counts as required, even one that is not in the cell.
   return (isPageLocked() 
            || (cellContainsPortlet(div, cell, portletUID) && isCellLocked(div, cell)) 
            || isPortletLocked(div, cell, portletUID)); 
  }

  /**
   * A method to locate a module in this ModuleSetWrapper. Wrapper for 
   * locatePortlet(String)
   * 
   * @param moduleID The module to search for
   * @return An int array, representing the location of the module, with
   *         respect to this ModuleSetWrapper instance. The dividerID value that
   *         would correspond to the Module is in index 0, the cell ID is in
   *         index 1, and the index of the Module in the cell is in index 2.
   */
  public int[] locateModule(int moduleID) {
    return locatePortlet(mapper.getPortletUID(moduleID));
  }
  
  /**
   * A method to locate a portlet in this ModuleSetWrapper. 
   * 
   * @param portletUID The portlet to search for
   * @return An int array, representing the location of the portlet, with
   *         respect to this ModuleSetWrapper instance. The dividerID value that
   *         would correspond to the Module is in index 0, the cell ID is in
   *         index 1, and the index of the Module in the cell is in index 2.
   */
  public int[] locatePortlet(String portletUID) {
    if (portletUID == null 
        || portletUID.equals(" ") 
        || portletUID.equals("-1")) {
      return null;
    }
    
    for (int i = 0;  i < portletUIDs.length; i++) {
      for (int j = 0; j < portletUIDs[i].length; j++) {
        if (portletUIDs[i][j] != null) {
          for (int k = 0; k < portletUIDs[i][j].length; k++) {
            if ((portletUIDs[i][j][k] != null) 
                && (portletUIDs[i][j][k].equals(portletUID))) {
              return new int[] {
                i, j, k
              };
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * A method that will try to move a given module in a given direction. Wrapper for movePortlet(String, int, boolean, boolean)
   * 
   * @param moduleID The moduleID to search for
   * @param direction The direction in which to try and move the module. The directions
   *          correspond to the MOVE_UP, MOVE_LEFT, MOVE_RIGHT, and MOVE_DOWN constants defined
   *          in the ModuleSetWrapper class.
   * @param checkSize true if the processing of this method should take panel width into account
   *          when checking for possible moves.
   * @param checkLock true if the processing of this method should take module lock status into
   *            account when checking for possible moves
   * @return true if the module was moved in the specified direction, else false
   */

  public boolean moveModule(int moduleID, int direction, boolean checkSize, boolean checkLock) {
    return movePortlet(mapper.getPortletUID(moduleID), direction, checkSize, checkLock);
  }

  /**
   * A method that will try to move a given portlet in a given direction. 
   * 
   * @param direction The direction in which to try and move the module. The directions
   *          correspond to the MOVE_UP, MOVE_LEFT, MOVE_RIGHT, and MOVE_DOWN constants defined
   *          in the ModuleSetWrapper class.
   * @param checkSize true if the processing of this method should take panel width into account
   *          when checking for possible moves.
   * @param checkLock true if the processing of this method should take module lock status into
   *            account when checking for possible moves.
   * @param portletUID The portletUID to search for
   * @return true if the module was moved in the specified direction, else false
   */  
  public boolean movePortlet(String portletUID, int direction, boolean checkSize, boolean checkLock) {
    // layout is reloaded here for the same reason as in getMovementArray. The nearest-panel search
    // and the size check both read it.
    if (layout == null) {
      Page currentPage = null;

      try {
        currentPage = (Page)UIDRegistry.getInstance().getObjectFromUID(pageID);
      } catch (UIDException e) {
        LOG.error("ModuleSetWrapper.executeChanges(): UIDException while attempting to retrive page from UID: " + e);
        return false;
      }  catch (ClassCastException cce) {
        LOG.error("ModuleSetWrapper.executeChanges(): ClassCastException while attempting to cast UI to type com.ixrotia.page.Page: " + cce);
        return false;        
      }
      layout = currentPage.getPageLayout();
    }

    int[] location = locatePortlet(portletUID);
    if (location == null) {
      return false;
    }
    int divider = location[0];
    int cell = location[1];
    int index = location[2];

    String[] portUIDs = this.getPortletUIDs(divider, cell);
    boolean[] portLocks = this.getModuleLocks(divider, cell);
    int numPortlets = portUIDs.length;

    // check for portlet existence, 
    // if not found, clean up and return false
    Portlet portlet = null;
    try {
      portlet = (Portlet)PortletManager.getInstance().getObjectFromUID(portletUID);
    }
    catch (UIDException e) {
      LOG.error("Could not find Portlet with UID[" + portletUID + "]", e);
    }
    if (portlet == null) {
      // A portlet that PortletManager cannot produce is dropped from this cell along with its
      // lock, and the move is reported as failed. A null result is handled the same way as a
      // UIDException.
      portUIDs = ArrayUtils.removeElementsOfValue(portUIDs, portUIDs[index]);
      portLocks = ArrayUtils.removeElementAt(portLocks, index);
      this.setPortlets(divider, cell, portUIDs, portLocks);
      return false;
    }
    
    // With lock checking on, a locked portlet or a locked panel cannot move in any direction.
    if (checkLock && (portLocks[index] || isCellLocked(divider, cell))) {
      return false;
    }

    // if we are move the module up or down in the same cell
    if (direction == MOVE_UP && index > 0) {
      // getPortletUIDs and getModuleLocks return the stored arrays themselves, so this swap
      // already changes the wrapper's state. The setPortlets call that follows stores the same
      // arrays again and stamps the update time.
      String temp = portUIDs[index];
      portUIDs[index] = portUIDs[index-1];
      portUIDs[index-1] = temp;
      boolean tmp = portLocks[index];
      portLocks[index] = portLocks[index-1];
      portLocks[index-1] = tmp;
      this.setPortlets(divider, cell, portUIDs, portLocks);
      return true;
    }
    else if (direction == MOVE_DOWN && index < numPortlets-1) {
      String temp = portUIDs[index];
      portUIDs[index] = portUIDs[index+1];
      portUIDs[index+1] = temp;
      boolean tmp = portLocks[index];
      portLocks[index] = portLocks[index+1];
      portLocks[index+1] = tmp;
      this.setPortlets(divider, cell, portUIDs, portLocks);
      return true;
    }
    
    // find nearest panel from current location that meets criteria
    // then set the new array of moduleIDs and locks for the desired panel
    int[] newLoc = getNearestPanelByCriteria(divider,cell, direction, portletUID, checkSize, checkLock);
    if (newLoc == null) {
      return false;
    }

    String[] newPortletUIDs = this.getPortletUIDs(newLoc[0], newLoc[1]);
    boolean[] newLocks = this.getModuleLocks(newLoc[0], newLoc[1]);
    // A portlet moved up is appended after the last entry of the target panel, so it lands at the
    // bottom of the panel above. Every other direction inserts it at index 0, the top of the
    // target. For example, moving up into a panel holding 3 portlets puts it at index 3. The test
    // uses the caller's direction, not the one remapped for vertical layouts.
    int newIndex = ((newPortletUIDs != null && direction == MOVE_UP) ? newPortletUIDs.length : 0);
    newPortletUIDs = ArrayUtils.addElement(newPortletUIDs, portletUID, newIndex);
    // The lock is read from the old position before the portlet is removed from it below.
    // Reordering these steps would lose the lock.
    newLocks = ArrayUtils.addElement(newLocks, this.isPortletLocked(divider, cell, portletUID), newIndex);
    this.setPortlets(newLoc[0], newLoc[1], newPortletUIDs, newLocks);
    
    // remove the portlet from the old panel if we've moved successfully
    portUIDs = ArrayUtils.removeElementsOfValue(portUIDs, portUIDs[index]);
    portLocks = ArrayUtils.removeElementAt(portLocks, index);
    this.setPortlets(divider, cell, portUIDs, portLocks);
    return true;
  }

  /**
   * A method to remove a module from this ModuleSetWrapper instance. Wrapper
   * for removePortlet(String)
   * 
   * @param moduleID The moduleID to search for
   */
  public void removeModule(int moduleID) {
    String portletUID = mapper.getPortletUID(moduleID);
    this.removePortlet(portletUID);
  }

  /**
   * A method to remove a portlet from this ModuleSetWrapper instance. 
   * 
   * @param portletUID The portletUID to search for
   */
  public void removePortlet(String portletUID) {
    if (portletUID == null) {
      return;
    }
    // The portlet is removed from every panel that holds it, not only the first.
    for (int i = 0; i < portletUIDs.length; i++) {
      for (int j = 0; j < portletUIDs[i].length; j++) {
        if (portletUIDs[i][j] != null) {
          _removePortlet(i, j, portletUID);
        }
      }
    }
    return;
  }

  private void _removePortlet(int div, int cell, String portletUID) {
    // The cell is rebuilt without any entry equal to the UID, so all duplicates go at once. A cell
    // left empty becomes null, keeping the empty-cell rule of setPortlets.
    List mods = new LinkedList();
    List locks = new LinkedList();
    String[] portArray = null;
    boolean[] lockArray = null;

    for (int i = 0; i < portletUIDs[div][cell].length; i++) {
      if (!portletUID.equals(portletUIDs[div][cell][i])) {
        mods.add(portletUIDs[div][cell][i]);
        locks.add(new Boolean(lockedPortletUIDs[div][cell][i]));
      }
    }

    if (mods.size() > 0) {
      portArray = new String[mods.size()];
      lockArray = new boolean[mods.size()];

      for (int i = 0; i < mods.size(); i++) {
        portArray[i] = (String) mods.get(i);
        lockArray[i] = ((Boolean) locks.get(i)).booleanValue();
      }
    }

    if (mods.size() < portletUIDs[div][cell].length) {
      this.lastModuleUpdateTime = System.currentTimeMillis();
    }
    portletUIDs[div][cell] = portArray;
    lockedPortletUIDs[div][cell] = lockArray;
  }

  /**
   * A method to set the locked status of a given cell.
   * 
   * @param divider The divider.
   * @param cell The cell.
   * @param locked true if the cell is to be locked, else false
   */
  public void setCellLocked(int divider, int cell, boolean locked) {
    if (!cellOutOfRange(divider,cell)) {
      this.lockedCells[divider][cell] = locked;
    }
    // The update time is stamped on every call, including the constructors, so a new wrapper
    // starts with its creation time.
    this.lastModuleUpdateTime = System.currentTimeMillis();
  }

  /**
   * A method to set a new set of modules for a given panel. This method
   * assumes that for every module in the third parameter, there is a
   * corresponding locking value, such that modIDs[index] corresponds to
   * modLocks[index]
   * 
   * @param div The divider.
   * @param cell The target panel for the change
   * @param modIDs The new set of modules
   * @param modLocks The new set of module locks
   */
  public void setModules(int div, int cell, int[] modIDs, boolean[] modLocks) {
    // The update applies only when both arrays are null or have equal length. Otherwise nothing is
    // stored and no error is raised.
    if ( !cellOutOfRange(div,cell)
        && 
        ((modIDs == null && modLocks == null) 
            || modIDs.length == modLocks.length)) {
      String[] portUIDs = null;
      if (modIDs != null) {
        portUIDs = new String[modIDs.length];
        for (int i = 0; i < modIDs.length; i++) {
          portUIDs[i] = mapper.getPortletUID(modIDs[i]);
          // The mapper yields " " for a module ID it cannot map. That entry is removed from all
          // three arrays, and i is stepped back so the shifted slot is examined next. For example,
          // IDs [5, 7, 9] with 7 unmapped shrink to length 2 at i = 1, and i = 1 is then checked
          // again for 9.
          if (portUIDs[i].equals(" ")) {
            portUIDs = ArrayUtils.removeElementsOfValue(portUIDs, " "); 
            modIDs = ArrayUtils.removeElementAt(modIDs, i);
            modLocks = ArrayUtils.removeElementAt(modLocks, i);   
            i--;
          }
        }
      }
      this.setPortlets(div, cell, portUIDs, modLocks);
    }
  }

  /**
   * A method to set a new set of modules for a given panel. This method
   * assumes that for every module in the third parameter, there is a
   * corresponding locking value, such that portletUIDs[index] corresponds to
   * portletLocks[index]
   * 
   * @param div The divider.
   * @param cell The target panel for the change
   * @param portletUIDs The new set of modules
   * @param portletLocks The new set of module locks
   */
  public void setPortlets(int div, int cell, String[] portletUIDs, boolean[] portletLocks) {
    // The update applies only when both arrays are null or have equal length. A mismatched pair is
    // ignored without notice.
    if ( !cellOutOfRange(div,cell)
        && 
        ((portletUIDs == null && portletLocks == null) 
            || portletUIDs.length == portletLocks.length)) {
      // An empty panel is always stored as null, never as a zero-length array. Getters therefore
      // return null for an empty cell.
      if (portletUIDs != null && portletUIDs.length == 0) {
        portletUIDs = null;
        portletLocks = null;
      }
      // The caller's arrays are stored as given, so later changes to them alter this wrapper.
      this.portletUIDs[div][cell] = portletUIDs;
      this.lockedPortletUIDs[div][cell] = portletLocks;
      this.lastModuleUpdateTime = System.currentTimeMillis();
    }
  }

  /**
   * A method to set a new set of modules for a given panel. This method
   * assumes that all modules in the set are assumed to be unlocked
   * 
   * @param div The divider.
   * @param cell The target panel for the change
   * @param modIDs The new set of modules
   */

  public void setModuleIDs(int div, int cell, int[] modIDs) {
    boolean[] locks = null;
    if (modIDs != null) {
      // Every module starts unlocked, replacing any locks the panel held before.
      locks = new boolean[modIDs.length];
      for (int i = 0; i < locks.length; i++) {
        locks[i] = false;
      }
    }
    this.setModules(div, cell, modIDs, locks);
  }

  /**
   * A method to set a new set of modules for a given panel. This method
   * assumes that all modules in the set are assumed to be unlocked
   * 
   * @param div The divider.
   * @param cell The target panel for the change
   * @param portUIDs The new set of modules
   */
  public void setPortletUIDs(int div, int cell, String[] portUIDs) {
    boolean[] locks = null;
    if (portUIDs != null) {
      // Every portlet starts unlocked, replacing any locks the panel held before.
      locks = new boolean[portUIDs.length];
      for (int i = 0; i < locks.length; i++) {
        locks[i] = false;
      }
    }
    this.setPortlets(div, cell, portUIDs, locks);
  }

  /**
   * A method to set the locked status of a particular module in this
   * ModuleSetWrapper instance. Wrapper for setPortletLocked(String,boolean)
   * 
   * @param moduleID The target module to search for
   * @param locked true if the module is to be locked, else false
   */
  public void setModuleLocked(int moduleID, boolean locked) {
    this.setPortletLocked(mapper.getPortletUID(moduleID), locked);
  }
  
  /**
   * A method to set the locked status of a particular portlet in this
   * ModuleSetWrapper instance. 
   * 
   * @param portletUID The target portlet to search for
   * @param locked true if the portlet is to be locked, else false
   */
  public void setPortletLocked(String portletUID, boolean locked) {
    if (portletUID == null 
        || portletUID.equals(" ") 
        || portletUID.equals("-1")) {
      return;
    }
    // Only the first match is changed, searching divider, then cell, then index. The update time
    // is stamped only when a match is found.
    for (int i = 0; i < portletUIDs.length; i++) {
      for (int j = 0; j < portletUIDs[i].length; j++) {
        if (portletUIDs[i][j] != null) {
          for (int k = 0; k < portletUIDs[i][j].length; k++) {
            if (portletUIDs[i][j][k] != null) {
              if (portletUIDs[i][j][k].equals(portletUID)) {
                this.lockedPortletUIDs[i][j][k] = locked;
                this.lastModuleUpdateTime = System.currentTimeMillis();
                return;
              }
            }
          }
        }
      }
    }
  }

  /**
   * A method to set the locked status of a particular module within a particular
   * panel. Wrapper for setPortletLocked(int,int,String,boolean)
   *  
   * @param div The divider in which the panel resides
   * @param cell The target panel to search
   * @param moduleID The target module to search for
   * @param locked true if the module is to be locked, else false
   */
  public void setModuleLocked(int div, int cell, int moduleID, boolean locked) {
    setPortletLocked(div, cell, mapper.getPortletUID(moduleID), locked);
  }
  
  /**
   * A method to set the locked status of a particular portlet within a particular
   * panel.
   *  
   * @param div The divider in which the panel resides
   * @param cell The target panel to search
   * @param portletUID The target portlet to search for
   * @param locked true if the module is to be locked, else false
   */
  public void setPortletLocked(int div, int cell, String portletUID, boolean locked) {
    if (portletUID == null 
        || portletUID.equals(" ") 
        || portletUID.equals("-1") 
        || cellOutOfRange(div,cell)
        || portletUIDs[div][cell] == null) {
      return;
    }
    for (int i = 0; i < portletUIDs[div][cell].length; i++) {
      if (portletUIDs[div][cell][i] != null) {
        if (portletUIDs[div][cell][i].equals(portletUID)) {
          this.lockedPortletUIDs[div][cell][i] = locked;
          this.lastModuleUpdateTime = System.currentTimeMillis();
          return;
        }
      }
    }
  }

  /**
   * A method to set the locked status of this ModuleSetWrapper's page.
   * 
   * @param locked true if the page is to be locked, else false
   */
  public void setPageLocked(boolean locked) {
    // The update time changes only when the lock state actually flips.
    if (locked != pageLocked) {
      pageLocked = locked;
      this.lastModuleUpdateTime = System.currentTimeMillis();
    }
  }

  /**
   * Sets a boolean representing whether or not to update unlocked modules of a page.
   * By default, unlocked modules are not updated, such that user customization is maintained.
   * 
   * @param update A boolean representing whether or not to update unlocked modules of a page.
   */
  public void setUpdateUnlockedModules(boolean update) {
    // This flag is not one of the tracked changes, so the update time is left alone.
    this.updateUnlockedModules = update;
  }
  
  /**
   * Loads a class by name, rethrowing a missing class as NoClassDefFoundError.
   */
   static Class loadClass(String className) {
    // A missing class is rethrown as NoClassDefFoundError, so a failure during static
    // initialization surfaces as an error rather than a checked exception.
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }

}
