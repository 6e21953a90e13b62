package com.ixrotia.page;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.MultiArgEvent;
import com.ixrotia.common.ArrayUtils;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.entity.Entity;
import com.ixrotia.page.internal.ModuleIDPortletUIDMapper;
import com.ixrotia.page.persist.MapException;
import com.ixrotia.page.persist.Mappable;
import com.ixrotia.page.persist.PersistenceMap;
import com.ixrotia.page.persist.SerializedSQLMap;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanManager;
import com.ixrotia.uid.UIDException;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletManager;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * <code>PageModuleSet</code> indicates which modules (portlets) appear in each cell of a page's
 * layout for one module set id of that page, together with the cell and portlet locks.
 * <p>
 * Each module set of a page keeps its own modules, and the per-user <code>UserModuleSet</code>
 * instances are obtained through it.</p>
 */
public class PageModuleSet implements Serializable, Mappable, BroadcastListener {
  static Class pageModuleSetClass;
  /**
   * The class object is looked up once and kept in pageModuleSetClass, which getStaticMap shares.
   */
  private static final LogWrapper LOG=new LogWrapper((pageModuleSetClass==null)?
                                       (pageModuleSetClass = classForName("com.ixrotia.page.PageModuleSet")):
                                        pageModuleSetClass,"com.ixrotia.page");
  private String pageID;
  private String pmsID;
  private transient Cache cache;

  /**
   * The three arrays are indexed [divider][cell][position], and lockedPortletUIDs mirrors
   * portletUIDs element for element. A null cell array means the cell is empty.
   */
  private String[][][] portletUIDs;
  private boolean[][] lockedCells;
  private boolean pageLocked=false; // indicates that all the modules on the page are required and cannot be removed for this page
  private boolean[][][] lockedPortletUIDs; // an array which allows portletUIDs of cells to be restricted
  private long lastModuleUpdateTime=0; // this is the time that the modules on this page changed (i.e. when a module was added/removed, locking changed or ordering changed)
  private long myLastLayoutTime=0; // the last time the modules on this page were updated based on a change to the page's layout
  private boolean updateUnlockedModules=false; // persisted flag telling whether unlocked modules are to be updated

  private boolean pageDisabled=false;    //indicates whether page is disabled/enabled
  private transient PageLayout layout;

  final static String PMS_MODIFIED_EVENT = "pms_modified_event";
  final static String PMS_DELETED_EVENT = "pms_deleted_event";
  private static final long serialVersionUID=1L;

  // fields used to load a group-specific Module Set through the persistence map
  final static String COL_PAGE_ID = "page_id";
  final static String COL_GROUP_ID = "usergroup_id";
  private int groupID;
  private Hashtable idHash;
  private static transient volatile PersistenceMap map;
  private int intID;
  private ModuleIDPortletUIDMapper mapper;

  // legacy data, converted by upgradeTo7_0
  private String[] lockedPortlets;
  private int[][][] moduleIDs;
  private boolean[][][] lockedModuleIDs;
  private int[] lockedModules;

  // constructors
  /**
   * Main constructor.
   * Ensure that a row with the page id and module set id does not already exist
   */
  PageModuleSet (Page p, String pmsID) throws PageException {
    // The serialized-format arrays start empty rather than null, because unlockModules
    // synchronizes on lockedPortlets.
    lockedPortlets = new String[0];
    lockedModules = new int[0];
    mapper = ModuleIDPortletUIDMapper.getInstance();
    // Registers the placeholder pair, module id -1 and portlet UID "-1", with the mapper.
    // saveModuleEntry looks up the module id of "-1" entries through it.
    mapper.put(new Integer(-1),"-1");

    this.pageID = p.getID();
    this.pmsID=pmsID;
    layout = p.getPageLayout();
    // Must run after pageID and layout are set and before save(true), because save walks
    // portletUIDs and lockedCells, which updateArrays sizes from the layout. With myLastLayoutTime
    // still 0, any layout with a positive last update time triggers the sizing.
    updateArrays();
    lastModuleUpdateTime = System.currentTimeMillis();

    // try to register with cache
    cache = PageManager.getCache(this);
    // Inserts the PageModuleSets row and rewrites every cell. updateArrays above has already saved
    // once through the update path, which ran before this row existed.
    save(true);
  }

  /**
   * Builds the set from three result sets that the caller has already moved to their first row.
   * That is why each loop below is a do-while that reads the current row before calling next().
   * Rows must arrive ordered by dividerIndex and cellIndex (and by ordering for module rows),
   * because a change of index is what starts a new list.
   */
  private PageModuleSet(Page p, ResultSet pmsInfo, ResultSet cellInfo, ResultSet modInfo) throws PageException {
    lockedPortlets = new String[0];
    lockedModules = new int[0];
    mapper = ModuleIDPortletUIDMapper.getInstance();
    mapper.put(new Integer(-1),"-1");

    List divsCells = new LinkedList();
    List divsCellsMods = new LinkedList();
    List cells = null;
    List mods = null;
    Hashtable modHash = null;
    int div = -1;
    int cell = -1;
    int lastDiv = -1;
    int lastCell = -1;
    String portUID = " ";

    try {
      pageID = p.getID();
      layout = p.getPageLayout();

      pmsID = pmsInfo.getString("pmsID");
      Timestamp t = pmsInfo.getTimestamp("lastModuleUpdate");
      // A null timestamp reads as 0.
      lastModuleUpdateTime = (t == null)?0:t.getTime();
      t = pmsInfo.getTimestamp("lastLayoutUpdate");
      myLastLayoutTime = (t == null)?0:t.getTime();
      // Flags are stored as "Y" or "N" with padding trimmed; any other value reads as false.
      pageDisabled=pmsInfo.getString("pageDisabled").trim().equalsIgnoreCase("Y");
      pageLocked=pmsInfo.getString("pageLocked").trim().equalsIgnoreCase("Y");
      updateUnlockedModules=pmsInfo.getString("updateUnlockedModules").trim().equalsIgnoreCase("Y");

      // get the data for the cells
      do {
        // Cell rows are grouped into one list of lock flags per divider, and a new list starts
        // whenever dividerIndex changes. Rows (0,0), (0,1), (1,0) give [[f00, f01], [f10]].
        div=cellInfo.getInt("dividerIndex");
        if (div != lastDiv) {
          if (cells!=null)
            divsCells.add(cells);
          cells = new LinkedList();
        }
        cells.add(new Boolean(cellInfo.getString("locked").trim().equalsIgnoreCase("Y")));
        lastDiv=div;
      } while (cellInfo.next());
      divsCells.add(cells);

      div = -1;
      lastDiv = -1;
      cells = null;

      do {
        div=modInfo.getInt("dividerIndex");
        cell=modInfo.getInt("cellIndex");
        // On a divider change, the current cell's modules and the finished divider are closed off.
        // lastCell is set to the new cell index so the cell check below does not replace the fresh
        // modules list again.
        if (div != lastDiv) {
          if (cells!=null) {
            cells.add(mods);
            divsCellsMods.add(cells);
            lastCell=cell;
            mods = new LinkedList();
          }
          cells = new LinkedList();
        }
        if (cell != lastCell) {
          if (mods != null && cells != null) {
            cells.add(mods);
          }
          mods = new LinkedList(); // new List for the new cell
        }
        // Each module row becomes a small hashtable holding its portlet UID and lock flag. Module
        // ids other than -1 are registered with the mapper so that id-based calls resolve to this
        // portlet UID.
        modHash = new Hashtable(7);
        String portletUID = modInfo.getString("portletUID");
        int moduleID = modInfo.getInt("moduleID");
        if (moduleID != -1) {
          mapper.put(new Integer(moduleID), portletUID);
        }
        modHash.put("portletUID", portletUID); 
        modHash.put("locked", new Boolean(modInfo.getString("locked").trim().equalsIgnoreCase("Y")));
        mods.add(modHash);
        lastDiv = div;
        lastCell = cell;
      } while (modInfo.next());
    }
    catch (SQLException sqle) {
      throw new PageException(sqle.getMessage());
    }

    // Closes the last cell and divider, which the loop only does when an index changes.
    cells.add(mods);
    divsCellsMods.add(cells);

    // check that the number of cells per division and the number of modules per cell in each division are equal
    boolean sane=false;

    // Only the number of dividers and the number of cells per divider are compared. A mismatch
    // between the PMSCells and PMSModuleEntries rows is reported as a PageException.
    if (divsCells.size() == divsCellsMods.size()) {
      sane = true;
      List list1 = null;
      List list2 = null;
      for (int i=0; sane && (i < divsCells.size());i++) {
        list1 = (List)divsCells.get(i);
        list2 = (List)divsCellsMods.get(i);
        sane = list1.size() == list2.size();
      }
    }

    if (!sane) {
      throw new PageException("PageModuleSet.PageModuleSet: inconsistent module set data read from database "+
          "(number of divs and cells from PMSCells table don't match number of divs and cells from PMSModuleEntries table).");
    }

    lockedCells = new boolean[divsCells.size()][];
    portletUIDs = new String[divsCells.size()][][];
    lockedPortletUIDs = new boolean[divsCells.size()][][];

    for (int i=0; i< divsCells.size(); i++) {
      cells = (List) divsCells.get(i); // list of locked flags
      lockedCells[i] = new boolean[cells.size()];
      portletUIDs[i] = new String[cells.size()][];
      lockedPortletUIDs[i] = new boolean[cells.size()][];

      for (int j=0; j < cells.size(); j++) {
        mods = (List) ((List)divsCellsMods.get(i)).get(j);
        lockedCells[i][j] = ((Boolean) cells.get(j)).booleanValue();
        portletUIDs[i][j] = new String[mods.size()];
        lockedPortletUIDs[i][j] = new boolean[mods.size()];
        for (int k=0; k < mods.size(); k++) {
          modHash=(Hashtable)mods.get(k);
          portUID = (String)modHash.get("portletUID");
          // Null, blank and "-1" UIDs are the placeholders written for empty cells. They are
          // normalised to "-1" and never loaded as locked.
          if (portUID == null || " ".equals(portUID) || "-1".equals(portUID)) {
            portletUIDs[i][j][k] = "-1";
            lockedPortletUIDs[i][j][k] = Boolean.FALSE;           
          } else {
            portletUIDs[i][j][k] = portUID;
            lockedPortletUIDs[i][j][k] = ((Boolean)modHash.get("locked")).booleanValue();
          }
        }
      }
    }

    // A cell whose entries are all placeholders is stored as null, which is how the rest of the
    // class recognises an empty cell.
    for (int i=0; i < portletUIDs.length; i++) {
      for (int j=0; j < portletUIDs[i].length; j++) {
        if (portletUIDs[i][j] != null) {
          boolean atleastOnePortletPresent = false;
          for (int k=0; !atleastOnePortletPresent && k < portletUIDs[i][j].length; k++) {
            if (portletUIDs[i][j][k] != null && !" ".equals(portletUIDs[i][j][k]) && !"-1".equals(portletUIDs[i][j][k])) {
              atleastOnePortletPresent = true;
            }
          }
          if (!atleastOnePortletPresent) {
            portletUIDs[i][j] = null;
            lockedPortletUIDs[i][j] = null;
          }
        }
      }
    }
    
    // try to register with cache
    cache = PageManager.getCache(this);
  }

  /** Static methods. */

  /**
   * Attempts to load an existing PageModuleSet from the database based on the following
   * parameters.
   * @param p a reference to the page with which this PageModuleSet is associated
   * @param pmsID the PageModuleSet's id
   * @return the loaded PageModuleSet, or <code>null</code> if it is not found
   * @throws PagePersistenceException
   */

  static PageModuleSet loadPageModuleSet(Page p, String pmsID) throws PagePersistenceException {

    PageModuleSet pms=null;
    PageManager mgr=PageManager.getInstance();
    Connection connection=null;
    PreparedStatement statement1=null;
    PreparedStatement statement2=null;
    PreparedStatement statement3=null;
    Exception e=null;
    String sql;

    LOG.debug("PageModuleSet.loadPageModuleSet: loading PageModuleSet (pageID ["+p.getID()+
        "], pmsID ["+pmsID+"])...");

    try {
      connection = mgr.getConnection();

      // retrieve page-level attributes
      sql = "SELECT pageID, pmsID, lastModuleUpdate, lastLayoutUpdate, pageDisabled, pageLocked, updateUnlockedModules FROM PageModuleSets "+
            "WHERE pageID = ? AND pmsID = ?";
      statement1 = connection.prepareStatement(sql);
      statement1.setString(1,p.getID());
      statement1.setString(2,pmsID);
      ResultSet rs1 = statement1.executeQuery();

      // get the pms cell data from the database
      sql = "SELECT dividerIndex, cellIndex, locked FROM PMSCells WHERE pageID = ? AND pmsID = ? "+
            "ORDER BY dividerIndex, cellIndex";
      statement2 = connection.prepareStatement(sql);
      statement2.setString(1,p.getID());
      statement2.setString(2,pmsID);
      ResultSet rs2 = statement2.executeQuery();

      // get the module entry data for each cell from the database
      sql = "SELECT dividerIndex, cellIndex, moduleID, ordering, locked, portletUID FROM PMSModuleEntries "+
            "WHERE pageID = ? AND pmsID = ? ORDER BY dividerIndex, cellIndex, ordering";
      statement3 = connection.prepareStatement(sql);
      statement3.setString(1,p.getID());
      statement3.setString(2,pmsID);
      ResultSet rs3 = statement3.executeQuery();

      // A set is built only when all three queries return at least one row; if any is empty, null
      // is returned and the set counts as not found. These next() calls put each result set on its
      // first row for the constructor.
      if (rs1.next() && rs2.next() && rs3.next())
        pms = new PageModuleSet(p,rs1,rs2,rs3);
    }
    catch (SQLException sqle) {
      e=sqle;
      LOG.error("PageModuleSet.loadPageModuleSet: unable to load PageModuleSet (pageID ["+p.getID()+
          "], pmsID ["+pmsID+"]): "+sqle);
      throw new PagePersistenceException(sqle.getMessage());
    }
    catch (PageException pe) {
      LOG.error("PageModuleSet.loadPageModuleSet: unable to create PageModuleSet from persisted data; PageModuleSet (pageID "+
          "["+p.getID()+"], pmsID ["+pmsID);
      throw new PagePersistenceException(pe.getMessage());
    }
    finally {
      DBManagerUtils.closeStatement(statement1);
      DBManagerUtils.closeStatement(statement2);
      DBManagerUtils.closeStatement(statement3);
      // On a SQL failure the connection is returned together with the exception; a PageException
      // from the constructor leaves e null.
      mgr.returnConnection(connection,e);
    }

    if (pms==null) {
      LOG.debug("PageModuleSet.loadPageModuleSet: PageModuleSet (pageID ["+p.getID()+"], pmsID ["+pmsID+"]) "+
          "not found in database.");
    }
    else {
      LOG.debug("PageModuleSet.loadPageModuleSet: PageModuleSet (pageID ["+p.getID()+"], pmsID ["+pmsID+"]) "+
                  "loaded successfully.");
    }

    return pms;
  }

  /**
   * Loads all preexisting PageModuleSets from the database associated with the given Page.
   * @param p a reference to the page with which the PageModuleSet is associated
   * @return an iterator over all preexisting PageModuleSets associated with the given page
   * @throws PagePersistenceException
   */
  static Iterator loadAllPageModuleSets(Page p) throws PagePersistenceException {

    List modSets = new LinkedList();
    PageModuleSet pms = null;
    String id = null;

    PageManager mgr=PageManager.getInstance();
    Connection connection=null;
    PreparedStatement statement=null;
    Exception e=null;
    String sql;

    try {
      connection = mgr.getConnection();
      sql = "SELECT DISTINCT pmsID FROM PageModuleSets WHERE pageID = ?";

      statement = connection.prepareStatement(sql);
      statement.setString(1,p.getID());
      ResultSet rs = statement.executeQuery();

      while (rs.next()) {
        id = rs.getString("pmsID");
        // Each nested load obtains and returns its own connection while this one is still held, so
        // two connections are in use at once.
        pms=loadPageModuleSet(p,id);
        if (pms != null)
          modSets.add(pms);
      }
    }
    catch (SQLException sqle) {
      e=sqle;
      LOG.error("PageModuleSet.loadAllPageModuleSets: unable to load PageModuleSets for Page ["+p.getID()+"]: "+sqle);
      throw new PagePersistenceException(sqle.getMessage());
    }
    catch (PageException pe) {
      LOG.error("PageModuleSet.loadAllPageModuleSets: unable to create PageModuleSet from persisted data; "+
          "PageModuleSet id ["+id+"] for Page ["+p.getID()+"]: "+pe);
      throw new PagePersistenceException(pe.getMessage());
    }
    finally {
      DBManagerUtils.closeStatement(statement);
      mgr.returnConnection(connection,e);
    }

    return modSets.iterator();
  }

  // general methods

  /**
   * Returns the unique id for this PageModuleSet.
   */
  public String getPageModuleSetID() {
    return pmsID;
  }

  /**
   * Returns the id for the Page with which this PageModuleSet is associated.
   */
  public String getPageID() {
    return pageID;
  }

  /**
   * Saves this PageModuleSet in the database; failures are logged.
   */
  public void save() {
    // Setters such as setPageLocked or setPortlets change only memory and the timestamp, so
    // nothing is stored until a save. Failures here are logged, not thrown.
    try {
      save(false);
    }
    catch (PagePersistenceException e) {
      LOG.error("PageModuleSet.save: unable to save PageModuleSet: "+e);
    }
  }

  /**
   * Writes the whole set in one transaction: the PageModuleSets row is inserted when create is
   * true and updated by pageID and pmsID otherwise. All PMSCells and PMSModuleEntries rows are
   * then deleted and rewritten from the in-memory arrays.
   */
  private void save(boolean create) throws PagePersistenceException {
    PageManager mgr=PageManager.getInstance();
    Connection connection=null;
    PreparedStatement statement=null;
    Exception e=null;
    String sql=null;

    try {
      connection = mgr.getConnection();
      // Autocommit is turned off so a failure in any row rolls back the partly rewritten set. It
      // is turned back on in finally, before the connection is returned.
      connection.setAutoCommit(false);

      if (create)
        sql = "INSERT INTO PageModuleSets (pageID, pmsID, lastModuleUpdate, lastLayoutUpdate, pageDisabled, pageLocked, updateUnlockedModules)"+
              " values (?, ?, ?, ?, ?, ?, ?)";
      else
        sql = "UPDATE PageModuleSets SET pageID = ?, pmsID = ?, lastModuleUpdate = ?, lastLayoutUpdate = ?, pageDisabled = ?, "+
              "pageLocked = ?, updateUnlockedModules = ? WHERE pageID = ? AND pmsID = ?";

      statement = connection.prepareStatement(sql);
      statement.setString(1,pageID);
      statement.setString(2,pmsID);
      statement.setTimestamp(3, new Timestamp(lastModuleUpdateTime));
      statement.setTimestamp(4, new Timestamp(myLastLayoutTime));
      statement.setString(5,pageDisabled?"Y":"N");
      statement.setString(6,pageLocked?"Y":"N");
      statement.setString(7,updateUnlockedModules?"Y":"N");

      if (!create) {
        statement.setString(8,pageID);
        statement.setString(9,pmsID);
      }

      statement.executeUpdate();

      dropCellsAndModuleEntries(connection);

      for (int i=0; i < portletUIDs.length; i++) {
        for (int j=0; j < portletUIDs[i].length; j++) {
          saveCell(i,j,connection);
          if (portletUIDs[i][j] == null)
            portletUIDs[i][j] = new String[0];
          if (portletUIDs[i][j].length > 0) {
            for (int k=0; k < portletUIDs[i][j].length; k++)
              saveModuleEntry(i,j,k,connection);
          }
          else {
            // An empty cell is still written as one placeholder row with portlet UID "-1",
            // unlocked. This keeps at least one PMSModuleEntries row for every cell, so on load
            // the per-divider cell counts from both tables match and the consistency check passes.
            saveModuleEntry(i,j,0,connection); // this will add a -1 id in the database
          }
        }
      }

      connection.commit();
      // The page is updated and PMS_MODIFIED_EVENT is broadcast only after the commit, so
      // listeners never see uncommitted rows.
      PageManager.getInstance().getPage(pageID).updatePageModuleSet(this);

      Hashtable args = new Hashtable(2);
      args.put("pageID", pageID);
      args.put("pmsID", pmsID);
      mgr.broadcastEvent(PMS_MODIFIED_EVENT, args);
    }
    catch (SQLException sqle) {
      e=sqle;
      if (connection != null) {
        try {
          connection.rollback();
        }
        catch (SQLException sqle2) {
          LOG.error("PageModuleSet.save: caught exception while rolling back (pageID ["+pageID+"]"+
              ", pmsID ["+pmsID+"]): "+sqle2);
        }
      }
      LOG.error("PageModuleSet.save: caught exception while saving PageModuleSet (pageID ["+pageID+
          "], pmsID ["+pmsID+"]): "+sqle);
      throw new PagePersistenceException(e.getMessage());
    }
    finally {
      DBManagerUtils.closeStatement(statement);
      if (connection != null) {
        try {
          connection.setAutoCommit(true);
        }
        catch (SQLException sqle2) {
          LOG.error("PageModuleSet.save: caught exception while resetting AutoCommit (pageID ["+pageID+
              "], pmsID ["+pmsID+"]): "+sqle2);
        }
      }
      mgr.returnConnection(connection,e);
    }
  }

  /**
   * Both deletes run on the caller's connection and belong to its transaction. Any SQL failure is
   * logged and rethrown so the caller can roll back.
   */
  private void dropCellsAndModuleEntries(Connection connection) throws SQLException {
    PreparedStatement statement1=null;
    PreparedStatement statement2=null;
    Exception e=null;
    String sql;

    try {
      // delete cell data for all modules associated with this page and page module set id
      sql = "DELETE FROM PMSCells WHERE pageID = ? AND pmsID = ?";
      statement1 = connection.prepareStatement(sql);
      statement1.setString(1,pageID);
      statement1.setString(2,pmsID);
      statement1.executeUpdate();

      // delete entry data for all modules associated with this page and page module set id
      sql = "DELETE FROM PMSModuleEntries WHERE pageID = ? AND pmsID = ?";
      statement2 = connection.prepareStatement(sql);
      statement2.setString(1,pageID);
      statement2.setString(2,pmsID);
      statement2.executeUpdate();
    }
    catch (SQLException sqle) {
      e=sqle;
      LOG.error("PageModuleSet.dropCellsAndModuleEntries: caught exception while deleting cells and module entries "+
          "associated with PageModuleSet (pageID ["+pageID+"], pmsID ["+pmsID+"]): "+sqle);
      throw new SQLException(e.getMessage());
    }
    finally {
      DBManagerUtils.closeStatement(statement1);
      DBManagerUtils.closeStatement(statement2);
    }
  }

  private void saveCell(int div, int cell, Connection connection) throws SQLException {
    PreparedStatement statement=null;
    Exception e=null;
    String sql;

    try {
      sql = "INSERT INTO PMSCells (pageID, pmsID, dividerIndex, cellIndex, locked) VALUES (?, ?, ?, ?, ?)";
      statement = connection.prepareStatement(sql);
      statement.setString(1,pageID);
      statement.setString(2,pmsID);
      statement.setInt(3,div);
      statement.setInt(4,cell);
      statement.setString(5,(lockedCells[div][cell]?"Y":"N"));
      statement.executeUpdate();
    }
    catch (SQLException sqle) {
      e=sqle;
      LOG.error("PageModuleSet.saveCell: caught exception while saving PageModuleSet cell ["+cell+"] "+
          "for divider ["+div+"] associated with PageModuleSet (pageID ["+pageID+"], pmsID ["+pmsID+"]): "+sqle);
      throw new SQLException(e.getMessage());
    }
    finally {
      DBManagerUtils.closeStatement(statement);
    }
  }

  private void saveModuleEntry(int div, int cell, int mod, Connection con) throws SQLException {
    PreparedStatement s=null;
    Exception e=null;
    String insertQuery;

    try {
      insertQuery = "INSERT INTO PMSModuleEntries (pageID, pmsID, dividerIndex, cellIndex, moduleID, ordering, locked, portletUID ) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

      s = con.prepareStatement(insertQuery);
      s.setString(1,pageID);
      s.setString(2,pmsID);
      s.setInt(3,div);
      s.setInt(4,cell);
      // A zero-length cell is saved as a single "-1" entry; mod is 0 in that case and does not
      // index the array.
      String portID = (portletUIDs[div][cell].length == 0)?"-1":portletUIDs[div][cell][mod];
      // Null and blank UIDs get module id and ordering -1, and the "-1" placeholder keeps its
      // position as ordering but is never locked. Only real portlets carry their lock flag.
      if (portID == null || portID == " ") {
        portID = "-1";
        s.setInt(5, -1);
        s.setInt(6, -1);
        s.setString(7,"N");
      } else if (portID.equals("-1")) {
        int modID = mapper.getModuleIDFromPortletUID(portID);
        s.setInt(5, modID);
        s.setInt(6, mod);
        s.setString(7,"N");
      } else {
        s.setInt(5, mapper.getModuleIDFromPortletUID(portID));
        s.setInt(6,mod);
        s.setString(7,(lockedPortletUIDs[div][cell][mod]?"Y":"N"));
      }
      s.setString(8, portID);
      s.executeUpdate();
    }
    catch (SQLException sqle) {
      LOG.error("PageModuleSet.saveModuleEntry: caught exception while saving PageModuleSet "+
          "module entry for cell ["+cell+"] and divider ["+div+"] associated with PageModuleSet "+
          "(pageID ["+pageID+"], pmsID ["+pmsID+"]): ", sqle);
      throw sqle;
    }
    finally {
      DBManagerUtils.closeStatement(s);
    }
  }

  /**
   * Deletes all persisted data associated with this PageModuleSet.
   */
  protected void delete() throws PagePersistenceException {
    PageManager mgr=PageManager.getInstance();
    Connection connection=null;
    PreparedStatement statement=null;
    Exception e=null;
    String sql;

    try {
      connection = mgr.getConnection();

      // The PageModuleSets row and all its cell and module rows go in one transaction. The
      // UserModuleSet cache of this set is dropped and PMS_DELETED_EVENT is broadcast only after
      // the commit.
      connection.setAutoCommit(false);

      // delete page data for all modules associated with this page and page module set id
      sql = "DELETE FROM PageModuleSets WHERE pageID = ? AND pmsID = ?";
      statement = connection.prepareStatement(sql);
      statement.setString(1,pageID);
      statement.setString(2,pmsID);
      statement.executeUpdate();

      dropCellsAndModuleEntries(connection);

      connection.commit();
      PageManager.removeCache(this);
      cache = null;

      Hashtable args = new Hashtable(2);
      args.put("pageID", pageID);
      args.put("pmsID", pmsID);
      mgr.broadcastEvent(PMS_DELETED_EVENT, args);
    }
    catch (SQLException sqle) {
      e=sqle;
      if (connection != null) {
        try {
          connection.rollback();
        }
        catch (SQLException sqle2) {
          LOG.error("PageModuleSet.delete: unable to delete while rolling back "+
              "(pageID ["+pageID+"], pmsID ["+pmsID+"]): "+sqle2);
        }
      }
      LOG.error("PageModuleSet.delete: unable to delete PageModuleSet (pageID ["+pageID+"], pmsID ["+pmsID+"]): "+sqle);
      throw new PagePersistenceException(e.getMessage());
    }
    finally {
      DBManagerUtils.closeStatement(statement);
      if (connection != null) {
        try {
          connection.setAutoCommit(true);
        }
        catch (SQLException sqle2) {
          LOG.error("PageModuleSet.delete: unable to delete while resetting AutoCommit "+
              "(pageID ["+pageID+"], pmsID ["+pmsID+"]): "+sqle2);
        }
      }
      mgr.returnConnection(connection,e);
    }
  }

  /**
   * Updates arrays to reflect new number of dividers and cells per divider.
   * Does nothing unless the page layout has changed since the last update.
   */
  private synchronized void updateArrays() {
    // Layout changes are applied lazily: every accessor calls this first, and it does nothing
    // until the layout's last update time passes the one recorded here. When it does run it ends
    // with save(), so a read can write to the database.
    if (myLastLayoutTime >= layout.getLastUpdateTime())
      return;

    int dividers = layout.getDividerCount();

    // update the portletUIDs array. If empty, no need to preserve previous contents; just create it to proper size
    if (null == portletUIDs) {
      portletUIDs = new String[dividers][][];
      lockedPortletUIDs = new boolean[dividers][][];
      for (int i=0; i<dividers; i++) {
        int cells = layout.getCellCount(i);
        portletUIDs[i] = new String[cells][];
        lockedPortletUIDs[i] = new boolean[cells][];
      }
    }
    else {
      // Existing portlets are kept, and those in cells the layout no longer has are moved into
      // remaining cells.
      updateModuleLayout();
    }

    // update the lockedCells array, preserving its previous contents
    boolean[][] newLockedCells = new boolean[dividers][];

    for (int i=0; i<dividers; i++) {
      int cells = layout.getCellCount(i);
      newLockedCells[i] = new boolean[cells];
    }

    // Lock flags are copied for the overlap of the old and new shapes, and cells beyond the old
    // shape start unlocked. With old cells per divider [2, 3] and new [2, 1], divider 0 keeps both
    // flags and divider 1 keeps only the flag of cell 0.
    if (null != lockedCells) {
      int divs = Math.min(lockedCells.length, newLockedCells.length);
      for (int i=0; i<divs; i++) {
        int length=Math.min(lockedCells[i].length, newLockedCells[i].length);
        System.arraycopy(lockedCells[i], 0, newLockedCells[i], 0, length);
      }
    }

    lockedCells=newLockedCells;

    // Recording the layout time makes later calls return early until the layout changes again.
    myLastLayoutTime=layout.getLastUpdateTime();
    lastModuleUpdateTime = System.currentTimeMillis();
    save(); 
  }

  /**
   * Move modules when cells or dividers removed from the current page layout.
   */
  private void updateModuleLayout() {
    // Cells present in both shapes keep their portlets and locks, and new dividers and cells start
    // as null (empty). Portlets from cells or dividers the layout dropped are redistributed by
    // placePortlets.
    int divs = layout.getDividerCount();
    String[][][] newPortletUIDs = new String[divs][][];
    boolean[][][] newLockedPortletUIDs = new boolean[divs][][];

    for (int i=0; i < divs; i++) {
      int cells = layout.getCellCount(i);
      newPortletUIDs[i] = new String[cells][];
      newLockedPortletUIDs[i] = new boolean[cells][];
    }

    for (int i=0; i < divs; i++) {
      int cells = layout.getCellCount(i);
      if (i < portletUIDs.length) {
        for (int j=0; j < cells && j < portletUIDs[i].length; j++) {
          newPortletUIDs[i][j] = portletUIDs[i][j];
          newLockedPortletUIDs[i][j] = lockedPortletUIDs[i][j];
        }
        for (int j=cells; j < portletUIDs[i].length; j++) {
          placePortlets(i,j,newPortletUIDs, newLockedPortletUIDs);
        }
      }
    }

    for (int i=divs; i < portletUIDs.length; i++) {
      for (int j=0; j < portletUIDs[i].length; j++) {
        placePortlets(i,j,newPortletUIDs, newLockedPortletUIDs);
      }
    }

    portletUIDs = newPortletUIDs;
    lockedPortletUIDs = newLockedPortletUIDs;
  }

  /**
   * Moves every portlet of one dropped cell into the new arrays, together with its lock flag.
   * Cells are tried from the last divider and last cell backwards, and the first one whose maximum
   * module width is 0 (no limit) or at least the portlet's width takes it, regardless of cell
   * locks. With maximum widths [[200], [400, 250]] and a portlet 300 wide, (1,1) is too narrow and
   * (1,0) takes it.
   */
  private void placePortlets(int div, int cell, String[][][] ids, boolean[][][]locks){
    Portlet portlet=null;
    int portWidth=-1;
    int maxWidth=-1;
    boolean done=false;
    if (portletUIDs[div][cell] != null) {
        for (int x=0; x < portletUIDs[div][cell].length; x++) {
          // each portlet is looked up and placed on its own
          portlet = null;
          done = false;
          try {
              portlet =(Portlet) PortletManager.getInstance().getObjectFromUID(portletUIDs[div][cell][x]);
          } catch (UIDException e) {
              LOG.error("PageModuleSet.placePortlets: portlet with UID : "+portletUIDs[div][cell][x] + " not found", e);
          }
          // A portlet that PortletManager cannot resolve is not copied, so it leaves the layout.
          if (portlet == null) {
            LOG.error("PageModuleSet.placePortlets: portlet ["+portletUIDs[div][cell][x]+"] not found; "+
                    "removing it from layout.");
          }
          else {
            portWidth = portlet.getWidth();
            for (int i=(ids.length-1); i>=0 && !done; i--) {
              for (int j=(ids[i].length - 1); j >= 0 && !done; j--) {
                        maxWidth = layout.getMaxModuleWidth(i,j);
                        if (maxWidth == 0 || portWidth <= maxWidth) {
                          ids[i][j] = ArrayUtils.addElement(ids[i][j],portletUIDs[div][cell][x]);
                          locks[i][j] = ArrayUtils.addElement(locks[i][j],lockedPortletUIDs[div][cell][x]);
                          done = true;
                }
              }
            }
            // When no cell is wide enough, the portlet still goes into cell (0,0), which the new
            // layout must therefore have.
            if (!done) {
              // no cell is wide enough; fall back to the first cell
              ids[0][0] = ArrayUtils.addElement(ids[0][0], portletUIDs[div][cell][x]);
              locks[0][0] = ArrayUtils.addElement(locks[0][0], lockedPortletUIDs[div][cell][x]);
            }
          }
        }
    }
  }

  /**
   * Indicates whether all of the modules on the page are locked.
   */
  public boolean isPageLocked() {
    return pageLocked;
  }

  /**
   * Locks (or unlocks) all of the modules on the page.
   */
  public void setPageLocked(boolean locked) {
    // Only a real change updates the timestamp; the flag is stored by the next save.
    if (locked != pageLocked) {
      pageLocked = locked;
      lastModuleUpdateTime = System.currentTimeMillis();
    }
  }

  /**
   * Indicates whether the first occurrence of the given module on this PageModuleSet is locked.
   * @param moduleID the ID of the module in question
   * @see #isPortletLocked(String)
   */
  public boolean isModuleLocked(int moduleID) {
    boolean result=false;

    // A null or blank portlet UID from the mapper means the module id has no portlet, and the
    // answer is then false.
    String portletUID = mapper.getPortletUID(moduleID);
    if (portletUID != null && !portletUID.equals(" "))
      result = isPortletLocked(portletUID);

    return result;
  }

  /**
   * Indicates whether the first occurrence of the given portlet on this PageModuleSet is locked.
   * @param portletUID the ID of the module in question
   */
  public boolean isPortletLocked(String portletUID) {
    updateArrays();
    // Scans dividers, cells and positions in order and answers for the first occurrence only; a
    // portlet not in the set reads as unlocked.
    for (int i=0; (i < portletUIDs.length); i++) {
      for (int j=0; (j < portletUIDs[i].length); j++) {
        if (portletUIDs[i][j] != null) {
          for (int k=0; k < portletUIDs[i][j].length; k++) {
            if (portletUIDs[i][j][k] != null && portletUIDs[i][j][k].equals(portletUID)) {
              return lockedPortletUIDs[i][j][k];
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Locks (or unlocks) the first occurrence of the given module.
   * @param moduleID the ID of the module in question
   * @param locked whether or not the module is locked
   * @see #setPortletLocked(String, boolean)
   */
  public void setModuleLocked(int moduleID, boolean locked) {

    String portletUID = mapper.getPortletUID(moduleID);
    if (portletUID != null && !portletUID.equals(" "))
      setPortletLocked(portletUID, locked);

  }

  /**
   * Locks (or unlocks) the first occurrence of the given portlet.
   * @param portletUID the ID of the module in question
   * @param locked whether or not the module is locked
   */
  public void setPortletLocked(String portletUID, boolean locked) {
    updateArrays();
    for (int i=0; (i < portletUIDs.length); i++) {
      for (int j=0; (j < portletUIDs[i].length); j++) {
        if (portletUIDs[i][j] != null) {
          for (int k=0; k < portletUIDs[i][j].length; k++) {
            if (portletUIDs[i][j][k] != null && portletUIDs[i][j][k].equals(portletUID)) {
              lockedPortletUIDs[i][j][k] = locked;
              lastModuleUpdateTime = System.currentTimeMillis();
	      // Only the first occurrence changes; other cells holding the same portlet keep their
	      // lock.
	      return;
            }
          }
        }
      }
    }
  }

  /**
   * Indicates whether the given module is required: the page is locked, or the module
   * appears in a locked cell or is locked itself.
   * @param moduleID the ID of the module in question
   * @see #isPortletRequired(String)
   */
  public boolean isModuleRequired(int moduleID) {
    boolean result = false;

    String portletUID = mapper.getPortletUID(moduleID);
    if (portletUID != null && !portletUID.equals(" "))
      result = isPortletRequired(portletUID);
    return result;
  }

  /**
   * Indicates whether the given portlet is required: the page is locked, or the portlet
   * appears in a locked cell or is locked itself.
   * @param portletUID the ID of the module in question
   */
  public boolean isPortletRequired(String portletUID) {
    // A locked page makes every portlet required, even one not on the page, without scanning the
    // cells.
    boolean required=isPageLocked();
    updateArrays();
    for (int i=0; i<portletUIDs.length && !required; i++) {
      for (int j=0; j<portletUIDs[i].length && !required; j++) {
        required = cellContainsPortlet(i,j,portletUID) && (isCellLocked(i,j) || isPortletLocked(i,j,portletUID));
      }
    }
    return required;
  }

  /**
   * Indicates whether the given module is locked in the specified cell.
   * @param moduleID the ID of the module in question
   * @return lock status is returned if the module appears in the specified cell,
   * otherwise returns false
   * @see #isPortletLocked(int, int, String)
   */
  public boolean isModuleLocked(int div, int cell, int moduleID) {
    boolean result=false;

    String portletUID = mapper.getPortletUID(moduleID);
    if (portletUID != null && !portletUID.equals(" "))
      result = isPortletLocked(div, cell, portletUID);
    return result; 
  }

  /**
   * Indicates whether the given portlet is locked in the specified cell.
   * @param portletUID the ID of the module in question
   * @return lock status is returned if the module appears in the specified cell,
   * otherwise returns false
   */
  public boolean isPortletLocked(int div, int cell, String portletUID) {
    updateArrays();
    if (cellOutOfRange(div,cell) || portletUIDs[div][cell] == null)
      return false;

    for (int i=0; i < portletUIDs[div][cell].length; i++) {
      if (portletUIDs[div][cell][i] != null && portletUIDs[div][cell][i].equals(portletUID))
        return lockedPortletUIDs[div][cell][i];
    }

    return false;
  }

  /**
   * Locks (or unlocks) the given module in the specified cell.
   * @param moduleID the ID of the module in question
   * @see #setPortletLocked(int, int, String, boolean)
   */
  public void setModuleLocked(int div, int cell, int moduleID, boolean locked) {

    String portletUID = mapper.getPortletUID(moduleID);
    if (portletUID != null && !portletUID.equals(" "))
      setPortletLocked(div, cell, portletUID, locked);

  }

  /**
   * Locks (or unlocks) the given portlet in the specified cell.
   * @param portletUID the ID of the module in question
   */
  public void setPortletLocked(int div, int cell, String portletUID, boolean locked) {
    updateArrays();
    if (cellOutOfRange(div,cell) || portletUIDs[div][cell] == null)
      return;

    for (int i=0; i < portletUIDs[div][cell].length; i++) {
      if (portletUIDs[div][cell][i] != null && portletUIDs[div][cell][i].equals(portletUID)) {
        lockedPortletUIDs[div][cell][i] = locked;
        lastModuleUpdateTime = System.currentTimeMillis();
        return;
      }
    }
  }

  /**
   * Indicates whether the given module is required in the specified cell: the page is locked,
   * or the module appears in the cell and the cell or the module is locked.
   * @param moduleID the identifier of the module to query rules for
   * @param div the section (divider=0..n) of a multiline layout
   * @param cell the cell of a division (cell=0..n) on a particular panel
   * @see #isPortletRequired(int, int, String)
   */
    public boolean isModuleRequired(int div, int cell, int moduleID) {
      boolean result = false;
      
      String portletUID = mapper.getPortletUID(moduleID);
      if (portletUID != null && !portletUID.equals(" "))
          result = isPortletRequired(div, cell, portletUID);
      return result;
  }

  /**
   * Indicates whether the given portlet is required in the specified cell: the page is locked,
   * or the portlet appears in the cell and the cell or the portlet is locked.
   * @param portletUID the identifier of the module to query rules for
   * @param div the section (divider=0..n) of a multiline layout
   * @param cell the cell of a division (cell=0..n) on a particular panel
   */
  public boolean isPortletRequired(int div, int cell, String portletUID) {
    updateArrays();
    // The same rule for one cell: the page lock comes first, otherwise the portlet must be in this
    // cell and either the cell or its entry must be locked.
    return isPageLocked() ||
            cellContainsPortlet(div,cell,portletUID) && (isCellLocked(div,cell) || isPortletLocked(div,cell,portletUID));
  }

  /**
   * Indicates that the given module is located within the referred to page layout's region
   * @param moduleID the identifier of the module for which existence is queried
   * @param div the section (divider=0..n) of a multiline layout
   * @param cell the cell of a division (cell=0..n) on a particular panel
   * @return true if the module appears in the specified cell, otherwise false
   * @see #cellContainsPortlet(int, int, String)
   */
  protected boolean cellContainsModule(int div, int cell, int moduleID) {
      boolean result = false;
      
      String portletUID = mapper.getPortletUID(moduleID);
      if (portletUID != null && !portletUID.equals(" "))
          result = cellContainsPortlet(div, cell, portletUID);

      return result;
  }

  /**
   * Indicates that the given module is located within the referred to page layout's region
   * @param portletUID the identifier of the module for which existence is queried
   * @param div the section (divider=0..n) of a multiline layout
   * @param cell the cell of a division (cell=0..n) on a particular panel
   * @return true if the module appears in the specified cell, otherwise false
   */
  protected boolean cellContainsPortlet(int div, int cell, String portletUID) {
    boolean contains=false;
    updateArrays();
    if (!cellOutOfRange(div,cell) && portletUIDs[div][cell] != null) {
      for (int i=0; i< portletUIDs[div][cell].length && !contains; i++) {
         // Null entries leave the result unchanged, and the loop stops at the first match.
         contains = portletUIDs[div][cell][i] == null?contains:portletUIDs[div][cell][i].equals(portletUID);
      }
    }
    return contains;
  }

  /**
   * Indicates whether all of the modules in the given cell are locked, and thus cannot be removed.
   * @param div the section (divider=0..n) of a multiline layout
   * @param cell the cell of a division (cell=0..n) on a particular panel
   */
  public boolean isCellLocked(int div, int cell) {
    updateArrays();
    return !cellOutOfRange(div,cell)?lockedCells[div][cell]:false;
  }

  /**
   * Indicates that all of the modules in the given cell are to locked or unlocked
   * @param divider the section (divider=0..n) of a multiline layout
   * @param cell the cell of a division (cell=0..n) on a particular panel
   */
  public void setCellLocked(int divider, int cell, boolean locked) {
    updateArrays();
    if (!cellOutOfRange(divider,cell))
      lockedCells[divider][cell] = locked;
    // The timestamp changes even when the cell is out of range.
    lastModuleUpdateTime = System.currentTimeMillis();
  }

  /**
   * Returns an array of module ids in the given cell.
   * @param divider the section (divider=0..n) of a multiline layout
   * @param cell the cell of a division (cell=0..n) on a particular panel
   * @see #getPortletUIDs(int, int)
   */
  public int[] getModuleIDs(int divider, int cell) {
    // Returns null for an empty or out-of-range cell.
    int[] result = null;
    String[] resultUIDs = getPortletUIDs(divider, cell);
    if (resultUIDs != null) {
      result = new int[resultUIDs.length];
      for (int i=0; i<resultUIDs.length;i++) {
        result[i] = mapper.getModuleIDFromPortletUID(resultUIDs[i]);
      }
      return result;
    }
    return result;
  }

  /**
   * Returns the array of module identifiers in the given cell
   * @param divider the section (divider=0..n) of a multiline layout
   * @param cell the cell of a division (cell=0..n) on a particular panel
   */
  public String[] getPortletUIDs(int divider, int cell) {
    updateArrays();
    // Returns the stored array itself, not a copy, or null for an empty or out-of-range cell.
    // Changing its elements changes this set without touching the timestamp.
    return !cellOutOfRange(divider,cell)?portletUIDs[divider][cell]:null;
  }

  /**
   * Returns corresponding array of module locks for a given cell
   * @param divider the section (divider=0..n) of a multiline layout
   * @param cell the cell of a division (cell=0..n) on a particular panel
   */
  public boolean[] getModuleLocks(int divider, int cell) {
    updateArrays();
    // Same contract as getPortletUIDs: the stored lock array, or null.
    return !cellOutOfRange(divider,cell)?lockedPortletUIDs[divider][cell]:null;
  }

  /**
   * Returns a copy of the modules associated with the given PageModuleSet
   * There are x number of dividers, n number of cells in each divider,
   * and m number of moduleIDs in each cell.
   * You can loop through them in such a way:
   * a simple loop from 0 to modIDs.length gives all divisions
   * another from 0 to a division's length gives all cells for a division
   * and a last one from 0 to a cell's length gives all module ids for a cell
   * @see #clonePortletUIDs()
   */
  protected int[][][] cloneModuleIDs() {
    return mapper.getModuleIDsFromPortletUIDs(clonePortletUIDs());
  }

  /**
   * Copies the array structure so callers can change it freely; the UID strings themselves are
   * shared. It does not call updateArrays, so a pending layout change is not applied first.
   */
  String[][][] clonePortletUIDs() {
    String[][][] modIDs = new String[portletUIDs.length][][];
    for (int i=0; i< portletUIDs.length; i++) {
        modIDs[i] = new String[portletUIDs[i].length][];
        for (int j=0; j< portletUIDs[i].length; j++) {
            if (portletUIDs[i][j] != null) {
                modIDs[i][j] = new String[portletUIDs[i][j].length];
                for (int k=0; k<portletUIDs[i][j].length; k++) {
                    modIDs[i][j][k] = portletUIDs[i][j][k];
                }
            }
            else
                modIDs[i][j] = null;
        }
    }
    return modIDs;
  }

  /**
   * Indicates that a certain set of modules are going to be put into specified location
   * @param div the section (divider=0..n) of a multiline layout
   * @param cell the cell of a division (cell=0..n) on a particular panel
   * @param modIDs the set of modules to be assigned to this location, null indicates existing module ids are to be removed.
   * @param modLocks the array of locks to be assigned to this location used only when modIDs is specified
   * @see #setPortlets(int, int, String[], boolean[])
   */
  public void setModules(int div, int cell, int[] modIDs, boolean[] modLocks) {
    updateArrays();
    // Unequal lengths of ids and locks, or an out-of-range cell, make the call do nothing.
    if (!cellOutOfRange(div,cell) && (modIDs == null && modLocks == null || modIDs.length == modLocks.length)) {
      String[] portUIDs = null;
      if (modIDs != null) {
        portUIDs = new String[modIDs.length];
        for (int i=0; i< modIDs.length; i++) {
            portUIDs[i] = mapper.getPortletUID(modIDs[i]);
            // Ids without a portlet (blank UID) are dropped together with their lock, and i steps
            // back to re-examine the element that moved into this slot. Ids [5, 9, 7] with 9
            // unmapped leave the UIDs of 5 and 7 and their two locks.
            if (portUIDs[i] == " ") {
                portUIDs = ArrayUtils.removeElementsOfValue(portUIDs, " ");
                modIDs = ArrayUtils.removeElementAt(modIDs, i);
                modLocks = ArrayUtils.removeElementAt(modLocks, i);
                i--;
            }
        }
      }
      setPortlets(div, cell, portUIDs, modLocks);
    }
  }

  /**
   * Indicates that a certain set of modules are going to be put into specified location
   * @param div the section (divider=0..n) of a multiline layout
   * @param cell the cell of a division (cell=0..n) on a particular panel
   * @param portletUIDs the set of modules to be assigned to this location, null indicates existing modules are to be removed.
   * @param portletLocks the array of locks to be assigned to this location used only when portletUIDs is specified
   */
  public void setPortlets(int div, int cell, String[] portletUIDs, boolean[] portletLocks) {
    updateArrays();
    if (!cellOutOfRange(div,cell) &&
            ( (portletUIDs == null && portletLocks == null) || portletUIDs.length == portletLocks.length) ) {
      // Empty cells are kept as null, never as zero-length arrays, so both arrays become null.
      if (portletUIDs != null && portletUIDs.length == 0) { // we don't want to create empty arrays
        portletUIDs = null;
        portletLocks = null;
      }
      // The caller's arrays are stored by reference.
      this.portletUIDs[div][cell] = portletUIDs;
      lockedPortletUIDs[div][cell] = portletLocks;
      lastModuleUpdateTime = System.currentTimeMillis();
    }
  }

  /**
   * Indicates that a certain set of modules are going to be put, unlocked, into specified location
   * @param div the section (divider=0..n) of a multiline layout
   * @param cell the cell of a division (cell=0..n) on a particular panel
   * @param portletUIDs the set of modules to be assigned to this location, null indicates existing modules are to be removed.
   */
  public void setPortletUIDs(int div, int cell, String[] portletUIDs) {
    updateArrays();
    boolean[] locks = null;
    // Every portlet goes in unlocked, and null clears the cell.
    if (portletUIDs != null) {
      locks = new boolean[portletUIDs.length];
      for (int i=0; i< locks.length; i++)
        locks[i] = false;
    }
    setPortlets(div, cell, portletUIDs, locks);
  }

  /**
   * Indicates that a certain set of modules are going to be put, unlocked, into specified location
   * @param div the section (divider=0..n) of a multiline layout
   * @param cell the cell of a division (cell=0..n) on a particular panel
   * @param modIDs the set of modules to be assigned to this location, null indicates existing module ids are to be removed.
   * @see #setPortletUIDs(int, int, String[])
   */
  public void setModuleIDs(int div, int cell, int[] modIDs) {
    updateArrays();
    boolean[] locks = null;
    if (modIDs != null) {
      locks = new boolean[modIDs.length];
      for (int i=0; i< locks.length; i++)
        locks[i] = false;
    }
    setModules(div, cell, modIDs, locks);
  }

  /**
   * Indicates that a module should no longer be placed on the layout.
   * It removes all instances of the module from every cell.
   * @param moduleID the ID of the module to remove
   * @see #removePortlet(String)
   */
  public void removeModule(int moduleID) {
    removePortlet(mapper.getPortletUID(moduleID));
  }

  /**
   * Removes every occurrence in every cell, unlike the lock setters, which touch only the first.
   */
  public void removePortlet(String portletUID) {
    updateArrays();

    for (int i=0; i<portletUIDs.length; i++) {
      for (int j=0; j<portletUIDs[i].length; j++) {
        if (portletUIDs[i][j] != null) {
          _removePortlet(i,j,portletUID);
        }
      }
    }
  }

  /**
   * Rebuilds the cell without matching and null entries, keeping the order and locks of the rest;
   * a cell left with nothing becomes null.
   */
  private void _removePortlet(int i, int j, String portletUID) {
    List portlets = new LinkedList();
    List locks = new LinkedList();
    String[] portletArray = null;
    boolean[] lockArray = null;
    for (int k=0; k<portletUIDs[i][j].length; k++) {
      if (portletUIDs[i][j][k] != null && !portletUIDs[i][j][k].equals(portletUID)) {
        portlets.add(new String(portletUIDs[i][j][k]));
        locks.add(new Boolean(lockedPortletUIDs[i][j][k]));
      }
    }

    if (portlets.size() > 0) {
      portletArray = new String[portlets.size()];
      lockArray = new boolean[portlets.size()];
      for (int x=0; x<portlets.size(); x++) {
        portletArray[x] = (String)portlets.get(x);
        lockArray[x] = ((Boolean)locks.get(x)).booleanValue();
      }
    }
    portletUIDs[i][j] = portletArray;
    lockedPortletUIDs[i][j] = lockArray;
    // The timestamp changes and the mapper entry is dropped for every non-empty cell visited,
    // whether or not that cell held the portlet.
    lastModuleUpdateTime = System.currentTimeMillis();
    int moduleID = mapper.getModuleIDFromPortletUID(portletUID);
    if (moduleID != -1) {
      mapper.remove(new Integer(moduleID));    
    }
  }

  /**
   * Returns the date/time of the last update to the modules of this PageModuleSet.
   */
  public long getLastUpdateTime() {
    return lastModuleUpdateTime;
  }

  /**
   * Package-scope method to reset the date/time of the last update.
   */
  void setLastUpdateTime(long time) {
    lastModuleUpdateTime = time;
  }

  /**
   * Sets whether unlocked modules are to be updated; changing the value marks the
   * module set as modified.
   */
  public void setUpdateUnlockedModules(boolean update) {
    // Only a real change marks the set as modified.
    if (update != updateUnlockedModules) {
      lastModuleUpdateTime = System.currentTimeMillis();
      updateUnlockedModules = update;
    }  
  }

  public boolean getUpdateUnlockedModules() {
    return updateUnlockedModules;
  }


  /**
   * Return whether or not a specific cell is "in-bounds"
   */
  private boolean cellOutOfRange(int div, int cell) {
    // Bounds come from lockedCells, which updateArrays keeps in the same divider and cell shape as
    // portletUIDs and lockedPortletUIDs. Negative indexes count as out of range.
    return !(div > (-1)) || !(div <= (lockedCells.length - 1)) || null==lockedCells[div] ||
           !(cell > (-1)) || !(cell <= (lockedCells[div].length -1));
  }

    /**
     * Gets or creates the UserModuleSet representing this user's context
     */
    public UserModuleSet getUserModuleSet(Entity user) throws PageException {
      // Lookup order: this set's cache keyed by user UID, then the database, then a new default
      // UserModuleSet. Errors reading the cache are ignored and fall through to the database.
      updateArrays();
      UserModuleSet ums=null;

      if (user == null) {
        throw new IllegalArgumentException("PageModuleSet.getUserModuleSet: unable to retrieve UserModuleSet for null user!");
      }

      // The cache field is transient and cleared by delete, so it is obtained again here when
      // needed.
      if (cache==null)
        cache=PageManager.getCache(this);

      if (cache != null) {
        try {
          ums = (UserModuleSet) cache.get(user.getUID()); // check for an existing instance in cache
        }
        catch (CacheException e) {}
      }

      boolean loadedFromCache=false;

      if (ums != null)
        loadedFromCache=true;
      
      if (ums == null) {
        try {
          ums = UserModuleSet.loadUserModuleSet(this,user);
        }
        catch (PagePersistenceException e) {
          String err="PageModuleSet.getUserModuleSet: unable to load UserModuleSet (pageID ["+pageID+"], "+
                             "userID ["+user.getUID()+"]): "+e;
          LOG.error(err);
          throw new PageException(err);
        }
      }

      // if still have not found corresponding UserModuleSet, must create a new "default" set of modules
      if (ums == null) {
        try {
          ums = new UserModuleSet(this,user);
        }
        catch (PagePersistenceException e) {
          String err="PageModuleSet.getUserModuleSet: unable to create UserModuleSet (pageID ["+pageID+"], "+
                              "userID ["+user.getUID()+"]): "+e;
          LOG.error(err);
          throw new PageException(err);
        }
      }
      else {
        // Instances from the cache or the database are brought up to the current layout before
        // being returned.
        ums.updateArrays();
      }

      // Only instances not already cached are put in the cache; a failed put is logged and the
      // instance is still returned.
      if (cache != null && !loadedFromCache) {
        try {
          cache.put(user.getUID(), ums);
        }
        catch (CacheException e) {
          LOG.error("PageModuleSet.getUserModuleSet: unable to cache UserModuleSet: "+e);
        }
      }

      return ums;
    }

    /**
     * Invalidates the cached UserModuleSet and deletes it
     */
    public void deleteUserModuleSet(Entity user) throws PageException {

      if (user == null)
        throw new IllegalArgumentException("PageModuleSet.deleteUserModuleSet: "+
            "unable to delete UserModuleSet for null user!");

      try {
        // The instance is fetched through getUserModuleSet, which creates one if none exists, so
        // there is always something to delete. The cache entry is invalidated first, and a cache
        // failure does not stop the delete.
        UserModuleSet ums = getUserModuleSet(user);
        if ( cache != null )
        {
            try
            {
                cache.invalidate(user.getUID());
            }
            catch ( CacheException ce )
            {
                // Do nothing - we catch here to ensure the ums gets deleted
            }
        }
        ums.delete();
      }
      catch (PagePersistenceException ppe) {
        String err="PageModuleSet.deleteUserModuleSet: unable to retrieve UserModuleSet (pageID ["+pageID+"], "+
                   "userID ["+user.getUID()+"]) to delete it: "+ppe;
        LOG.error(err);
        throw new PageException(err);
      } catch (PageException pe) {
        String err = "PageModuleSet.deleteUserModuleSet: unable to delete UserModuleSet (pageID ["+pageID+"], "+
                "userID ["+user.getUID()+"]): "+ pe;
        LOG.error(err);
        throw new PageException(err);
    }
    }

    /**
     * Utility method to check if the modSet contains the given module.
     * @param moduleID the ID of the module
     * @return true if the modSet contains the given module
     * @see #containsPortlet(String)
     */
  public boolean containsModule(int moduleID) {
    String portletUID = mapper.getPortletUID(moduleID);
    return containsPortlet(portletUID);
  }

  /**
   * Utility method to check if the modSet contains the given module.
   * @param portletUID the name of the module
   * @return true if the modSet contains the given module
   */
  boolean containsPortlet(String portletUID) {
    return locatePortlet(portletUID) != null;
  }

    /**
     * Utility method to locate a module in the modSet.
     * This locates only the first instance of the module.
     * @param moduleID the ID of the module
     * @return <code>int[]</code> where the [0] element is the row, the [1] element is
     * the column, and the [2] element is the cell's position in the array or
     * <code>null</code> if this module cannot be found
     * @see #locatePortlet(String)
     */
  public int[] locateModule(int moduleID) {
      return locatePortlet(mapper.getPortletUID(moduleID));
  }

  /**
   * Utility method to locate a module in the modSet.
   * This locates only the first instance of the module.
   * @param portletUID the name of the module
   * @return <code>int[]</code> where the [0] element is the row, the [1] element is
   * the column, and the [2] element is the cell's position in the array or
   * <code>null</code> if this module cannot be found
   */
  private int[] locatePortlet(String portletUID) {
    // Returns {divider, cell, position} of the first occurrence, or null.
    updateArrays();
  
    for (int i=0; i<portletUIDs.length; i++) {
      for (int j=0; j<portletUIDs[i].length; j++) {
        if (portletUIDs[i][j] != null) {
          for (int k=0; k<portletUIDs[i][j].length; k++) {
            if (portletUIDs[i][j][k] != null && portletUIDs[i][j][k].equals(portletUID)) {
            return new int[] {i,j,k};
            }
          }
        }
      }
    }
  
    return null;
  }

    /**
     * Utility method to add a module to the modSet.
     * Adds the module to the first unlocked cell, fewest modules first, that is wide enough for it.
     * @param moduleID the ID of the module
     * @return true if the module was added
     * @see #addPortlet(int, int, String)
     */
    public boolean addModule(int moduleID) {
        // A portlet that cannot be resolved, or a locked page, makes the call return false without
        // changing anything.
        Portlet portlet = null;
        try {
            portlet = (Portlet) PortletManager.getInstance().getObjectFromUID(mapper.getPortletUID(moduleID));
        } catch (UIDException e) {
            LOG.error("PageModuleSet.placePortlets: portlet with UID : "+mapper.getPortletUID(moduleID) + " not found", e);
        }
        if (portlet == null) {
            LOG.error("PageModuleSet.addModule: called to add non-existant module to module set, pageID ["+pageID+"]");
            return false;
        }
        if (isPageLocked()) {
            LOG.debug("PageModuleSet.addModule: called to add module to locked page pageID ["+pageID+"]");
            return false;
        }
        updateArrays();
        Vector cells = new Vector();
        int beanWidth=portlet.getWidth();
        for (int div=0;div < layout.getDividerCount();div++) {
            for (int cell=0;cell < layout.getCellCount(div);cell++) {
                if (!isCellLocked(div,cell))
                    cells.addElement(new Cell(div,cell));
            }
        }
        // Candidates are the unlocked cells, ordered by fewest portlets, then divider, then cell.
        // Cells (0,0) with 3, (0,1) with 1 and (1,0) with 1 portlet are tried as (0,1), (1,0),
        // (0,0).
        Collections.sort(cells, new CellComparator());
        Cell c;
        int cellWidth;

        for (Enumeration e=cells.elements();e.hasMoreElements();) {
            c=(Cell) e.nextElement();
            cellWidth=layout.getMaxModuleWidth(c.div,c.cell);
            // The first candidate wide enough gets the module. If adding it there fails, for
            // example because the portlet is already on the page, no other cell is tried.
            if ((cellWidth == 0) || (beanWidth <= cellWidth))
                return addModule(c.div,c.cell,moduleID);
        }

        LOG.debug("PageModuleSet.addModule: there is no panel that is wide enough to accept the given portlet, pageID ["+pageID+"]");
        //cannot add module
        return false;
    }


  /**
   * Utility method to add a module to the modSet.
   * Adds the module to the specified location.
   * @param div the section (divider=0..n) of a multiline layout
   * @param cell the cell of a division (cell=0..n) on a particular panel
   * @param moduleID the ID of the module
   * @return true if the module was added
   * @see #addPortlet(int, int, String)
   */
  public boolean addModule(int div, int cell, int moduleID) {

      boolean result = false;
      
      String portletUID = mapper.getPortletUID(moduleID);
      result = addPortlet(div, cell, portletUID);
      // On failure the module id's entry is removed from the mapper, unless the portlet is
      // already present in this set.
      if(result) {
        mapper.put(new Integer(moduleID), portletUID);
      } else if (locatePortlet(portletUID) == null) {
        mapper.remove(new Integer(moduleID));
      }
      return result;
    }

  /**
   * Utility method to add a module to the modSet.
   * Adds the module to the specified location.
   * @param div the section (divider=0..n) of a multiline layout
   * @param cell the cell of a division (cell=0..n) on a particular panel
   * @param portletUID the name of the module
   * @return true if the module was added
   */
  public boolean addPortlet(int div, int cell, String portletUID) {
    updateArrays();
  
    // Through this path a portlet appears at most once in the set: an out-of-range cell or an
    // existing occurrence anywhere returns false.
    if (cellOutOfRange(div,cell) || locatePortlet(portletUID) != null) 
       return false;
  
    portletUIDs[div][cell] = ArrayUtils.addElement(portletUIDs[div][cell],portletUID);
    // New entries are appended at the end of the cell, unlocked.
    lockedPortletUIDs[div][cell] = ArrayUtils.addElement(lockedPortletUIDs[div][cell],false);
    lastModuleUpdateTime = System.currentTimeMillis();
    return true;
  }

  /**
   * Receives broadcast of a UserModuleSet update/deletion and removes the
   * user's UserModuleSet from the cache.
   */
  public void broadcastReceived(BroadcastEvent broadcastEvent) {

    // Any exception, including a missing argument or an event that is not a MultiArgEvent, is
    // logged and not thrown back to the caller.
    try {
      MultiArgEvent event = (MultiArgEvent) broadcastEvent;
      String type = event.getEventType();
      String pageID = (String) event.getArg("pageID");
      String pmsID = (String) event.getArg("pmsID");
      String userID = (String) event.getArg("userID");
  
      // Events for other pages or module sets are ignored. Both UserModuleSet events invalidate
      // the user's cached instance, so the next getUserModuleSet reloads it.
      if (pageID.equals(this.pageID) && pmsID.equals(this.pmsID)) {
        LOG.debug("PageModuleSet.broadcastReceived: received ["+type+"] event.");
  
        if (type.equals("ums_modified_event")) {
          if (cache != null)
            cache.invalidate(userID);
          LOG.debug("PageModuleSet.broadcastReceived: UserModuleSet (pageID ["+pageID+"], "+
              "userID ["+userID+"]) has been removed from cache.");
        }
        else if (type.equals("ums_deleted_event")) {
          if (cache != null)
            cache.invalidate(userID);
          LOG.debug("PageModuleSet.broadcastReceived: UserModuleSet (pageID ["+pageID+"], "+
              "userID ["+userID+"]) has been successfully removed from cache.");
        }
        else {
          LOG.warning("PageModuleSet.broadcastReceived: event type ["+type+"] unknown!");
        }
      }
    }
    catch (Exception e) {
      LOG.error("PageModuleSet.broadcastReceived: caught exception while handling broadcast event: "+e);
    }
  }
  


  private void upgradeTo4_0(Page newPage) {

    String oldPageID=pageID;
    
    LOG.info("PageModuleSet.upgradeTo7_0: upgrading PageModuleSet (pageID ["+oldPageID+"], groupID ["+groupID+
                 "] )to version 4.0...");

    // first, check to see if the PageModuleSet is already in the database, using the new page

    LOG.info("PageModuleSet.upgradeTo7_0: checking to see if PageModuleSet has already been upgraded...");
    try {
      // The group id becomes the module set id, and group -1 maps to the default module set id.
      String newPmsID = String.valueOf(groupID);
      if (groupID == Page.DEFAULT_GROUP_ID)
        newPmsID = "_epi:pages:defaultModuleSet";

      // If the set already exists under the new ids, the upgrade stops here, so running it twice
      // writes nothing.
      if (loadPageModuleSet(newPage,newPmsID) != null) {
        LOG.info("PageModuleSet.upgradeTo7_0: PageModuleSet found in 4.0 data model; PageModuleSet already upgraded.");
      }
      else {
        LOG.info("PageModuleSet.upgradeTo7_0: PageModuleSet has not yet been upgraded; updating module set fields...");

        pmsID = newPmsID;
        pageID = newPage.getID();
        layout = newPage.getPageLayout();

        // update the lockedPortletUIDs array from the legacy list of locked portlets
        if (portletUIDs != null) {
          // Each portlet's lock flag is taken from its membership in lockedPortlets, replacing
          // flags copied earlier, and empty cells become null.
          lockedPortletUIDs = new boolean[portletUIDs.length][][];
          for (int i=0; i<portletUIDs.length; i++) {
            lockedPortletUIDs[i] = new boolean[portletUIDs[i].length][];
            nextCell:
            for (int j=0; j< portletUIDs[i].length; j++) {
              if (portletUIDs[i][j] == null) {
                lockedPortletUIDs[i][j] = null;
                continue nextCell;
              } else if (portletUIDs[i][j].length == 0) {
                  portletUIDs[i][j] = null;
                  lockedPortletUIDs[i][j] = null;
                  continue nextCell;
              } else {
                lockedPortletUIDs[i][j] = new boolean[portletUIDs[i][j].length];
                for (int k=0; k < portletUIDs[i][j].length; k++) {
                    lockedPortletUIDs[i][j][k] = ArrayUtils.contains(lockedPortlets, portletUIDs[i][j][k]);
                }
              } // end else
            } // end nextCell
          }
        } // end if

        LOG.info("PageModuleSet.upgradeTo7_0: finished updating module set fields.");

        try {

          LOG.info("PageModuleSet.upgradeTo7_0: saving PageModuleSet data into 4.0 data model...");
          
          // Inserts new rows. Failures here and above are only logged, so the object may keep its
          // new ids without having been saved.
          save(true);
  
          LOG.info("PageModuleSet.upgradeTo7_0: finished saving PageModuleSet data into 4.0 data model.");
        }
        catch (PagePersistenceException ppe) {
          LOG.error("PageModuleSet.upgradeTo7_0: unable to save PageModuleSet data: "+ppe);
        }
      }
    }
    catch (Exception e) {
      LOG.error("PageModuleSet.upgradeTo7_0: caught exception while upgrading PageModuleSet: "+e);
      e.printStackTrace();
    }

    LOG.info("PageModuleSet.upgradeTo7_0: finished upgrading PageModuleSet (pageID ["+oldPageID+"], groupID "+
                 "["+groupID+"]) to version 4.0. New id for this PageModuleSet is (pageID ["+pageID+"], pmsID ["+pmsID+"]).");
  }


  /**
   * Converts the serialized module ids to portlet UIDs before upgradeTo4_0 runs, since that step
   * reads portletUIDs and lockedPortlets. Ids with no portlet UID in the database become "-1".
   */
  public void upgradeTo7_0(Page page) {

      if (mapper == null)
        mapper = ModuleIDPortletUIDMapper.getInstance();

      if (moduleIDs != null) {
        portletUIDs = new String[moduleIDs.length][][];
        for (int i=0; i< moduleIDs.length; i++) {
            if (moduleIDs[i] != null) {
                portletUIDs[i] = new String[moduleIDs[i].length][];

                for (int j=0; j< moduleIDs[i].length; j++) {
                    if (moduleIDs[i][j] == null) {
                        portletUIDs[i][j] = null;
                        continue;
                    }
                    if (moduleIDs[i][j].length == 0) {
                      portletUIDs[i][j] = new String[0];
                      continue;
                    }
                    portletUIDs[i][j] = new String[moduleIDs[i][j].length];
                    for (int k=0; k<moduleIDs[i][j].length; k++) {
                        portletUIDs[i][j][k] = getLegacyPortletUID(moduleIDs[i][j][k]);
                    }
                }
            } else {
                portletUIDs[i] = null;
            }
        }
      }
      // Lock arrays move over unchanged in shape; upgradeTo4_0 rebuilds them from lockedPortlets
      // when portletUIDs is set.
      lockedPortletUIDs = lockedModuleIDs;
      lockedModuleIDs = null;

      if (lockedModules != null) {
        lockedPortlets = new String[lockedModules.length];
        for (int i=0; i< lockedModules.length; i++)
          lockedPortlets[i] = getLegacyPortletUID(lockedModules[i]);
      } else {
        lockedPortlets = null;
      }

      upgradeTo4_0(page);  // then upgrade to the 4.0 data model
  }

  /**
   * Retrieves and returns the PortletUID for the given ID.
   * If the ID is not found in the database, "-1" is returned.
   * @param id The module ID
   * @return the portletUID, or "-1" if not found
   */
  private String getLegacyPortletUID(int id) {
    String uid = mapper.getPortletUIDForModuleIDFromDatabase(id);
    if (uid == null)
      uid = "-1";
    return uid;
  }

  /**
   * Implements the <code>Mappable</code> interface.
   */
  public PersistenceMap getMap() {
    return getStaticMap();
  }

  /**
   * Returns the shared persistence map for PageModuleSets.
   */
  protected static PersistenceMap getStaticMap() {

      // Created lazily and at most once, under a lock on the class object; the second null check
      // covers threads that waited on the lock.
      if (null == map) {
          Class c = (pageModuleSetClass==null)?(pageModuleSetClass = classForName("com.ixrotia.page.PageModuleSet")):pageModuleSetClass;
        synchronized (c) {
              if (null == map) {
                  // PageModuleSets are persisted in serialized form
                  map = new SerializedSQLMap(pageModuleSetClass == null?(pageModuleSetClass = classForName("com.ixrotia.page.PageModuleSet")):pageModuleSetClass, "PageModuleSet");
          }
          }
      }
      return map;
  }

  /**
   * Implements the <code>Mappable</code> interface.
   */
  public Hashtable getIDHash() {
    // Built once from pageID and groupID, so later changes to those fields, such as during the
    // upgrade, are not reflected.
    if(null == idHash) {
      synchronized(this) {
          if(null == idHash) {
        idHash = new Hashtable();
        idHash.put(COL_PAGE_ID, pageID);
        idHash.put(COL_GROUP_ID, new Integer(groupID));
          }
      }
    }

    return idHash;
  }


  protected int getIntID() {
    return intID;
  }

  protected void updateLastUpdateTime() {
    lastModuleUpdateTime=System.currentTimeMillis();
  }

  protected static PageModuleSet load(String pageID, int groupID, PageLayout layout) {
      return load(pageID, groupID, layout, true);
  }

  // loads a serialized PageModuleSet and attaches the given layout to it
  protected static PageModuleSet load(String pageID, int groupID, PageLayout layout, boolean create) {

  PageModuleSet pms=null;
  Hashtable idHash=new Hashtable();
  idHash.put(COL_PAGE_ID, pageID);
  idHash.put(COL_GROUP_ID, new Integer(groupID));
  try {
      // The serialized form lacks the transient layout and cache, so the layout is attached before
      // updateArrays, which may then save.
      pms = (PageModuleSet)getStaticMap().load(idHash);
      if (pms != null) {
          pms.layout=layout;
          pms.updateArrays();
      }
  }
  catch (MapException e) {
          LOG.error("PageModuleSet.load: unable to load PageModuleSet: "+e);
  }
  return pms;
    }

  private void setLayout(PageLayout layout) {
      this.layout=layout;
      updateArrays();
  }

  // unlock the modules of the given cell
  private void unlockModules(int divider, int cell) {
    // Removes each portlet of the cell from lockedPortlets; an empty or null cell leaves it
    // unchanged.
    synchronized(lockedPortlets) {
      if (ArrayUtils.isEmpty(portletUIDs[divider][cell]))
        return;

      for (int i=0; i<portletUIDs[divider][cell].length; i++) {
        lockedPortlets = ArrayUtils.removeElementsOfValue(lockedPortlets, portletUIDs[divider][cell][i]);
      }
    }
  }


  /**
   * Static counterpart for int module ids with the same shape rules as updateModuleLayout, except
   * that new cells get int[0] rather than null. A null ids array or layout is returned unchanged.
   */
  protected static int[][][] reLayoutModules(int[][][] ids, PageLayout layout) {
    if (null==ids || null==layout)
      return ids;

    int dividers=layout.getDividerCount();
    int[][][] newids=new int[dividers][][];

    for (int i=0; i<dividers; i++) {
      int cells=layout.getCellCount(i);
      newids[i]=new int[cells][];

      if (i<ids.length) {
         for (int j=0; j<cells; j++) {
           if (j<ids[i].length)
             newids[i][j]=ids[i][j];
           else
             newids[i][j]=new int[0];
         }
      }
      else {
        for (int j=0; j<cells; j++)
          newids[i][j]=new int[0];
      }

      if (ids.length>i) {
        for (int j=cells; j<ids[i].length; j++) {
          placeRemovedModules(ids[i][j],newids,layout);
        }
      }
    }

    if (ids.length>dividers) {
      for (int i=dividers; i<ids.length; i++) {
        for (int j=0; j<ids[i].length; j++) {
          placeRemovedModules(ids[i][j], newids,layout);
        }
      }
    }
    return newids;
  }

  /**
   * Searches like placePortlets, from the last cell backwards, but a bean that cannot be found
   * fits only cells of width 0. A module that fits nowhere is dropped rather than put in cell
   * (0,0), and dividers without cells are skipped.
   */
  protected static void placeRemovedModules(int[] modules, int[][][] ids, PageLayout layout) {
    if (ArrayUtils.isEmpty(modules) || ArrayUtils.isEmpty(ids))
      return;

    for (int mod=0; mod<modules.length; mod++) {
      PortalBean bean=PortalBeanManager.getBean(modules[mod]);

      place:{
        for (int i=ids.length-1; i>=0; i--) {
          if (ArrayUtils.isEmpty(ids[i]))
            continue;
          for (int j=ids[i].length-1; j>=0; j--) {
            int width=layout.getMaxModuleWidth(i,j);
            if (0==width || (null!=bean && width>=bean.getWidth())) {
              ids[i][j]=ArrayUtils.addElement(ids[i][j],modules[mod]);
              break place;
            }
          }
        }
      }
    }
  }

  public boolean getDisabled() {
     return pageDisabled;
  }

  public void setDisabled(boolean disabled) {
     // Unlike the other setters, this leaves the timestamp unchanged; the flag is stored by the
     // next save.
     pageDisabled=disabled;
  }


  class CellComparator implements Comparator {
      public int compare(Object first, Object second) {
          if (first instanceof Cell && second instanceof Cell){
              Cell c1=(Cell)first;
              Cell c2=(Cell)second;
              // Orders by module count, then divider, then cell, with nulls sorted last.
              if (c1.nMods==c2.nMods){
                  if (c1.div==c2.div) {
                      if (c1.cell==c2.cell) {
                          return 0;
                      } else {
                          return (c1.cell<c2.cell)?-1:1;
                      }
                  } else {
                      return (c1.div<c2.div)?-1:1;
                  }
              } else {
                  return (c1.nMods<c2.nMods)?-1:1;
              }
          } else if (null==first && null==second) {
              return 0;
          } else {
              return (null==first)?1:-1;
          }
      }
  }

  class Cell {
      int nMods;
      int div;
      int cell;
      Cell(int div, int cell) {
          this.div = div;
          this.cell = cell;
          // The count is taken once at construction, so the sort reflects the cell contents at
          // that moment.
          nMods = (portletUIDs[div][cell] == null)?0:portletUIDs[div][cell].length;
      }
  }

  /**
   * Turns ClassNotFoundException into an unchecked error so the lookup can run in a static
   * initializer.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
