package com.ixrotia.page;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.MultiArgEvent;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.listgenerator.ListGenerator;
import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.SortSpecification;
import com.ixrotia.common.listgenerator.SortSpecificationGenerator;
import com.ixrotia.common.listgenerator.filter.SearchFilter;
import com.ixrotia.common.listgenerator.filter.SearchFilterGenerator;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.ixrotia.common.listgenerator.implementations.sql.SQLFilteredIterator;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityType;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.page.persist.MapException;
import com.ixrotia.page.persist.Mappable;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDNotFoundException;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistrationEvent;
import com.ixrotia.uid.internal.UIDRegistrationListener;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.ixrotia.users.User;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.TimeToLiveStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.naming.NamingException;

/**
 * Manages the pages and modulesets that make up
 * the layout of all the portal pages.  The PageManager
 * is powered by the following tables in the database:
 * Pages
 * PMSCells
 * PMSModuleEntries
 * UMSModuleEntries
 * UserModuleSets
 */
public class PageManager
    implements BroadcastListener
	, UniquelyIdentifiableManager
	, ListGenerator
	, SortSpecificationGenerator
	, SearchFilterGenerator
	, UIDRegistrationListener
{

    /**
     * Lazily resolved Class object of the PageManager.
     */
    static Class pageManagerClass;

    /**
     * The logging object to use
     */
    private static final LogWrapper LOG = new LogWrapper(
	(pageManagerClass == null) ? (pageManagerClass = classForName("com.ixrotia.page.PageManager")) : pageManagerClass
	, "com.ixrotia.page");

    /**
     * The single instance of the PageManager.
     */
    private static volatile PageManager instance      = null;

    private CacheFactory cacheFactory;
    /**
     * A Cache of all the Pages currently being used in the JVM.
     */
    private Cache pageCache = null;

    /**
     * The connection pool this PageManager is using.
     */
    private ConnectionPool pool = null;

	private static final String POOL_NAME = "pagepool";

    /**
     * The default amount of time to cache each UserModuleSet.
     */
    private static final long UMS_DEFAULT_CACHE_TIMEOUT = 5 * 60 * 1000L;

    /**
     * The amount of time in milliseconds to cache UserModuleSets
     */
    private static long umsCacheTimeout;

    /**
     * The default amount of time to cache each Page
     */
    private static final long PAGE_DEFAULT_CACHE_TIMEOUT = 10 * 60 * 1000L;

    /**
     * The amount of time in milliseconds to cache Pages
     */
    private static long pageCacheTimeout;

    private Broadcaster broadcaster;

    /**
     * Unmodifiable, so callers of getSupportedUIDTypes cannot alter the shared list.
     */
    private static Collection SUPPORTED_UID_TYPES = Collections.unmodifiableCollection(Arrays.asList(new String[] {"Pages"}));

    public static final String DEFAULT_ORDER_ID = "_front_door";
    public static final String DEFAULT_ORDER_NAME = "Front Door";
    public static final String DEFAULT_ORDER_DESC = "Default PageOrdering for Front Door.";
    private Object orderMutex = new Object();

    /**
     * There is no reason that you should be creating
     * new PageManager instances, instead use the
     * getInstance command to get an instance (its
     * in fact a singleton class).
     */
    PageManager() {
	// page.connectionpool names the pool to use; unset or "default" selects the default pool.
	String name = System.getProperty("page.connectionpool","default");

	if(name != null && !name.equals("default")) {
	    pool = ConnectionPoolManager.getPool(name);
	}
	else {
	    pool = ConnectionPoolManager.getDefaultPool();
	}

	// get the time-to-live settings for caching modulesets
	String prop = null;
	// An unset property makes parseLong(null) throw NumberFormatException, so unset and unparsable
	// values both fall back to the default. The value is in seconds: "120" gives 120000 ms.
	try {
	    prop = System.getProperty("pages.caching.usermoduleset.ttl");
	    umsCacheTimeout = Long.parseLong(prop) * 1000L;
	} catch (NumberFormatException nfe) {
	    // 5 * 60 * 1000 = 300000 ms, five minutes.
	    umsCacheTimeout = UMS_DEFAULT_CACHE_TIMEOUT;
	}

	// get the time-to-live settings for caching pages
	try {
	    prop = System.getProperty("pages.caching.page.ttl");
	    pageCacheTimeout = Long.parseLong(prop) * 1000L;
	} catch (NumberFormatException nfe) {
	    // 10 * 60 * 1000 = 600000 ms, ten minutes.
	    pageCacheTimeout = PAGE_DEFAULT_CACHE_TIMEOUT;
	}

	// create the pages cache
	try {
	    // If the factory lookup or cache creation fails, pageCache stays null and the error is
	    // only logged. registerPage, getPage, deletePage and updatePageCache check for that.
	    cacheFactory = (CacheFactory)new PortalInitialContext().lookup(CacheFactory.CONTEXT_URI);
	    TimeToLiveStrategy cacheStrategy = new TimeToLiveStrategy(pageCacheTimeout);
	    pageCache = cacheFactory.createCache("com.ixrotia.page.PageManager.cache", Collections.singletonList(cacheStrategy));
	}
	catch (CacheException e) {
	    LOG.error("PageManager.PageManager: unable to create Page cache: " + e);
	}
	catch (NamingException e) {
	    LOG.error("PageManager.PageManager: unable to retrieve cache factory: " + e);
	}

	// get the broadcaster and install listeners for page, page module set
	// and user module set events
    ServiceManager mgr = ServiceManager.getServiceManager("broadcaster");
	// broadcaster must be assigned before the listener calls, because installBroadcastListener
	// only logs and skips when it is null. These five event types are the ones broadcastReceived
	// handles.
	broadcaster = (Broadcaster) mgr.getDefaultService();
	installBroadcastListener("page_modified_event", this);
	installBroadcastListener("page_deleted_event", this);
	installBroadcastListener("pms_modified_event", this);
	installBroadcastListener("pms_deleted_event", this);
	installBroadcastListener("ums_modified_event", this);


		// Registers this as the manager for the "Pages" UID type and as a listener for "Portlet"
		// and "Modules" registrations. uidDeregistered then strips deregistered UIDs from all
		// module sets.
		UIDRegistry.getInstance().registerUIDManager( this );
		UIDRegistry.getInstance().addUIDRegistrationListener( "Portlet", this );
 		UIDRegistry.getInstance().addUIDRegistrationListener( "Modules", this );

    }

    /**
     * Returns the single instance of the PageManager.
     * @return the single instance of the PageManager
     */
    public static PageManager getInstance() {
	if (instance == null) {
	    // The unsynchronized test skips locking once instance is set. The second test, under the
	    // lock, keeps two racing first callers from both constructing. The lock is the PageManager
	    // Class object, resolved the same way as for LOG.
	    Class c = (pageManagerClass == null) ? (pageManagerClass = classForName("com.ixrotia.page.PageManager")) : pageManagerClass;
	    synchronized (c) {
		if (instance == null) {
		    instance = new PageManager();
		}
	    }
	}
	return instance;
    }

    /**
     * Creates a new page.  This Page will be assigned a unique
     * identifier, cached and registered with the UID registry.
     * @param title the name of this Page
     * @param description a brief description of this Page
     * @param createdBy the Entity for the user creating the page
     */
    public Page createPage(String title, String description, Entity createdBy) {
	Page page = new Page(UniqueIDFactory.makeUID(), title, description, createdBy);
	registerPage(page);
	return page;
    }

    /**
     * This package-private overload keeps a caller-supplied uid instead of making a new one.
     * Duplicates are not checked here.
     */
    Page createPage(String uid, String title, String description, Entity createdBy) {
	Page page = new Page(uid, title, description, createdBy);
	registerPage(page);
	return page;
    }

	/**
	 * Caches the page first, then registers it with the UID registry. A null pageCache skips
	 * caching. A UIDException is logged, and the page is still returned, unregistered.
	 */
	private void registerPage(Page page) {
		if (pageCache != null) {
		    try {
			pageCache.put(page.getID(), page);
		    }
		    catch (CacheException e) {
			LOG.error("PageManager.registerPage: unable to cache new Page [" + page.getID() + "]: " + e);
		    }
		}
		try {
			UIDRegistry.getInstance().registerUID( page );
		}
		catch ( UIDException e ) {
			LOG.error("PageManager.registerPage: unable to register UID of Page [" + page.getID() + "]: " + e);
		}
	}

    /**
     * Deletes a Page.  Note that this deletes the physical copy
     * of this Page in the RDBMS, and therefore should be used
     * carefully.
     * @param pageID the unique identifier for the Page
     */
    public void deletePage(String pageID) {
		// Loads the page from cache or database first. An unknown pageID makes this a no-op, and a
		// null pageID throws IllegalArgumentException from getPage. The persisted copy is removed
		// before the cache entry and UID registration; failures in those last two are only logged.
		Page page = getPage(pageID);
		if (page != null) {
		    page.delete();
		    try {
			if (pageCache != null) {
			    pageCache.invalidate(pageID);
			}
		    }
		    catch (CacheException e) {
			LOG.warning("PageManager.deletePage: unable to invalidate cache for Page [" + page.getID() + "]: " + e);
		    }
			try {
				UIDRegistry.getInstance().deregisterUID( page );
			}
			catch ( UIDException e ) {
				LOG.warning("PageManager.deletePage: unable to deregister UID of  Page [" + page.getID() + "]: " + e);
			}
		}
    }

    /**
     * Returns the Page by looking up the pageID in the database.
     * @param pageID the unique identifier for the Page
     * @return the Page retrieved, null if pageID not found
     */
    public Page getPage(String pageID) {

      // check for invalid null pageID arg
      if (pageID == null) {
	throw new IllegalArgumentException("PageManager.getPage: unable to retrieve Page with null pageID!");
      }

      Page page = null;

      // see if this Page is cached
      try {
	// A CacheException is treated as a miss, and the page is read from the database.
	if (pageCache != null) {
	  page = (Page)pageCache.get(pageID);
	}
      }
      catch (CacheException e) {
	// not cached, load it below
      }

      // try to get it from the database
      if (page == null) {
	Connection connection = null;
	PreparedStatement statement = null;
	Exception e = null;
	try {
	  connection = getConnection();
	  if (connection == null) {
	    return null;
	  }
	  statement = connection.prepareStatement("SELECT id, title, description, creatorID, createdDate FROM Pages WHERE id = ?");
	  statement.setString(1, pageID);
	  ResultSet rs = statement.executeQuery();
	  // if it exists in the database then create a new Page
	  if (rs.next()) {
	    // Only a found page is cached, so an unknown id reaches the database on every call.
	    page = new Page(rs);
	  }
	  if (page != null && pageCache != null) {
	    try {
	      pageCache.put(pageID, page);
	    }
	    catch (CacheException ce) {
	      LOG.error("PageManager.getPage: unable to cache Page [" + pageID + "]: " + ce);
	    }
	  }
	}
	catch (SQLException sqle) {
	  // Recording the exception makes returnConnection hand the connection back as bad. The method
	  // then returns null, the same as for an unknown id.
	  e = sqle;
	  LOG.error("PageManager.getPage: unable to get Page [" + pageID + "] from database: " + sqle);
	}
	finally {
	  DBManagerUtils.closeStatement(statement);
	  returnConnection(connection, e);
	}
      }
      return page;
    }

    /**
     * Returns all the Pages that have been created.
     * @return a collection containing all of the Page objects created
     */
    public Enumeration getPages() {
	// Ids are read first, then each Page is loaded through getPage. That call may take a second
	// pooled connection while this one is still held. Pages that fail to load are logged and left
	// out. On a SQLException the pages read so far are returned.
	List list = new LinkedList();
	Connection connection = null;
	PreparedStatement statement = null;
	Exception e = null;
	try {
	    connection = getConnection();
	    statement = connection.prepareStatement("SELECT id FROM Pages");
	    ResultSet rs = statement.executeQuery();
	    String pageID = null;
	    Page p = null;
	    while (rs.next()) {
		pageID = rs.getString("id");
		p = getPage(pageID);
		if (p != null) {
		    list.add(p);
		}
		else {
		    LOG.error("PageManager.getPages: unable to load Page [" + pageID + "] from database!");
		}
	    }
	}
	catch (SQLException sqle) {
	    e = sqle;
	    LOG.error("PageManager.getPages: unable to get all Pages from database: " + sqle);
	}
	finally {
	    DBManagerUtils.closeStatement(statement);
	    returnConnection(connection, e);
	}
	// The Enumeration walks a copy, so later changes to Pages do not affect it.
	return (new Vector(list)).elements();
    }

    /**
     * Gives the total number of pages managed by this
     * PageManager, to retrieve all of the pages call
     * getPages.
     * @return the number of pages managed by this PageManager
     * @see #getPages()
     */
    public int getNumPages() {
	int count = 0;
	Connection connection = null;
	PreparedStatement statement = null;
	Exception e = null;
	try {
	    connection = getConnection();
	    statement = connection.prepareStatement("SELECT COUNT(*) FROM Pages");
	    ResultSet rs = statement.executeQuery();
	    if (rs.next()) {
		count = rs.getInt(1);
	    }
	}
	catch (SQLException sqle) {
	    e = sqle;
	    LOG.error("PageManager.getNumPages: unable to get Page count from database: " + sqle);
	    // -1 marks a database error, as distinct from 0 for no pages.
	    count = -1;
	}
	finally {
	    DBManagerUtils.closeStatement(statement);
	    returnConnection(connection, e);
	}
	return count;
    }


        /**
     * Determines whether pageID is a unique identifier for
     * an existing page.
     * @param pageID a user submitted unique identifier for the Page
     * @return true if the Page specified by pageID exists, false otherwise
     */
    public boolean pageExists(String pageID) {
	// Loads and caches the whole page just to test existence; a null pageID throws.
	return getPage(pageID) != null;
    }


    /**
     * Removes the specified module from all ModuleSets.
     * @param beanID the ID of the module to be deleted
     */
    public void removeModuleFromModuleSets(int beanID) {
	// A null portletUID selects the moduleID path.
	removeModuleFromModuleSets(beanID,null);
    }

     /**
     * Removes the specified portlet from all ModuleSets.
     * @param portletUID the UID of the portlet to be deleted
     */
    public void removePortletFromModuleSets(String portletUID) {
	// -1 is ignored as long as portletUID is not empty or whitespace.
	removeModuleFromModuleSets( -1,portletUID);
    }

    /**
     * Removes a module or a portlet from all page and user module sets.
     *
     * @param beanID the ID of the module (or -1 if we are concerned about a portlet)
     * @param portletUID	the ID of the portlet (or null if we are concerned about a module)
     */

    private void removeModuleFromModuleSets(int beanID,String portletUID) {
        Connection connection = null;
	List statements=new ArrayList();
	Exception e = null;

    	// A null, empty or whitespace-only portletUID selects the module path, and beanID is used.
    	// Otherwise portletUID is used and beanID is ignored. An empty portletUID passed through
    	// removePortletFromModuleSets therefore acts on moduleID -1.
    	boolean isModule=(StringUtils.isEmptyIgnoreWhitespace(portletUID));
    	// Only the column name is concatenated into the SQL; the key itself is always bound as a
    	// parameter.
    	String sqlCondition= (isModule?"moduleID = ?":"portletUID = ?");
    	String msgPrefix="PageManager.removeModuleFromModuleSets for "+(isModule?"moduleID ["+beanID+"]":"portletUID ["+portletUID+"]: ");

	// A null connection means the pool failed. Nothing is changed, and nothing is logged beyond
	// what getConnection logged.
	connection = getConnection();
	if (connection == null) {
		// no connection available
	    	return;
  	}

	try {
	    // The three statements below form one transaction. Either every matching PMS and UMS entry
	    // changes, or a SQLException rolls all of them back. Auto-commit is switched back on in
	    // the finally block, so the connection returns to the pool in its usual mode.
	    connection.setAutoCommit(false);

	    // 1st: Update all PMS entries with ordering 0 that have this beanID,
	    // setting them to the "blank entry"
	    String sql="UPDATE PMSModuleEntries SET moduleID = ?, locked = ?, portletUID = ? WHERE ordering = ? AND "+sqlCondition;
	    PreparedStatement statement = connection.prepareStatement(sql);

		statements.add(statement);
	    // Parameters bind in SQL order: moduleID -1, locked "N", portletUID "-1", ordering 0, then
	    // the module or portlet key. Rows at ordering 0 are rewritten as blank entries instead of
	    // being deleted, so each such cell keeps one row.
	    statement.setInt(1, -1);
	    statement.setString(2, "N");
	    statement.setString(3, "-1");
	    statement.setInt(4, 0);
	    if (isModule) statement.setInt(5,beanID); else statement.setString(5,portletUID);
	    int rowsUpdatedFromPMS = statement.executeUpdate();

	    // 2nd: Delete all PMS entries that have this beanID and
	    // an ordering > 0, i.e. not the "blank entry" we set in step 1.
	    sql = "DELETE FROM PMSModuleEntries WHERE ordering > ? AND "+sqlCondition;
	    // Step 1 already rewrote the ordering-0 rows to moduleID -1 and portletUID "-1", so they
	    // no longer match the condition here. The ordering > 0 bound keeps them out as well.
	    statement = connection.prepareStatement(sql);
		statements.add(statement);
	    statement.setInt(1, 0);
	    if (isModule) statement.setInt(2,beanID); else statement.setString(2,portletUID);
	    rowsUpdatedFromPMS += statement.executeUpdate();

	    // 3rd: Delete all previous user entries that had this beanID.
	    sql = "DELETE FROM UMSModuleEntries WHERE "+sqlCondition;
	    statement = connection.prepareStatement(sql);
	    statements.add(statement);
	    if (isModule) statement.setInt(1,beanID); else statement.setString(1,portletUID);
	    int rowsDeletedFromUMS = statement.executeUpdate();
	    connection.commit();
	    LOG.debug(msgPrefix+"updated [" + rowsUpdatedFromPMS + "] entries in PageModuleEntries and removed [" + rowsDeletedFromUMS + "] entries from UserModuleEntries.");
	}
	catch (SQLException sqle) {
	    e = sqle;
	    LOG.error(msgPrefix+"SQLException occurred: " + e);
	    try {
	    	connection.rollback();
	    } catch (SQLException sqle2) {
	    	// it's safe to ignore this error
	    	LOG.debug(msgPrefix+"unable to rolling back: " + sqle2);
	    }
	}
	finally {
		// Each statement was added to the list as soon as it was prepared, so all of them are
		// closed even when a later step throws.
		Iterator ite=statements.iterator();
		while(ite.hasNext()) DBManagerUtils.closeStatement((PreparedStatement)ite.next());
		statements.clear();

	    try {
	    	connection.setAutoCommit(true);
	    } catch (SQLException sqle2) {
	    	// it's safe to ignore this error
	    	LOG.debug(msgPrefix+"unable to reset auto commit: " + sqle2);
	    }

	    // A SQLException in any step sends the connection back as bad.
	    returnConnection(connection, e);
	}
    }

    // TODO: do the impl.
    private void deleteOrUpdateModuleEntries( int moduleId ) {

    }

    /**
     * Deletes all of the UserModuleSets for the specified user.
     * @param user the user whose UserModuleSets will be deleted
     */
    public void deleteUserModuleSetsForUser(Entity user) {
	Connection connection = null;
	PreparedStatement statement1 = null;
	PreparedStatement statement2 = null;
	Exception e = null;

	// Checked before a connection is taken, so a null user never borrows one.
	if (user == null) {
	    throw new IllegalArgumentException("PageManager.deleteUserModuleSetsForUser: unable to delete UserModuleSets for null user!");
	}

	try {
	    connection = getConnection();
	    String sql = "DELETE FROM UserModuleSets WHERE userID = ?";
	    statement1 = connection.prepareStatement(sql);
	    statement1.setString(1, user.getUID());
	    // numDeleted counts only UserModuleSets rows; the UMSModuleEntries count is not reported.
	    // The two deletes run as separate statements.
	    int numDeleted = statement1.executeUpdate();
	    sql = "DELETE FROM UMSModuleEntries WHERE userID = ?";
	    statement2 = connection.prepareStatement(sql);
	    statement2.setString(1, user.getUID());
	    statement2.executeUpdate();
	    LOG.debug("PageManager.deleteUserModuleSetsForUser: removed [" + numDeleted + "] UserModuleSets for user [" + user.getUID() + "].");
	}
	catch (SQLException sqle) {
	    e = sqle;
	    LOG.error("PageManager.deleteUserModuleSetsForUser: unable to remove UserModuleSets for user [" + user.getUID() + "].");
	}
	finally {
	    DBManagerUtils.closeStatement(statement1);
	    DBManagerUtils.closeStatement(statement2);
	    returnConnection(connection, e);
	}
    }

    /**
     * Determines whether the PageModuleEntry associated
     * with beanID on the Page specified is locked or not
     * @param beanID the ID of the module to check
     * @param pageID the page ID of the Page to check
     * @return true if the module is locked on the page, false otherwise
     */
    public boolean isModuleLockedOnPage(int beanID, String pageID) {
	boolean isLocked = false;
	Page page = getPage(pageID);
	if (page != null) {
	    try {
		// Walks every PageModuleSet of the page and stops at the first one that reports beanID
		// locked. A missing page or a PagePersistenceException gives false.
		Iterator i = PageModuleSet.loadAllPageModuleSets(page);
		while (i.hasNext() && !isLocked) {
		    PageModuleSet pms = (PageModuleSet)i.next();
		    isLocked = pms.isModuleLocked(beanID);
		}
	    }
	    catch (PagePersistenceException ppe) {
		LOG.error("PageManager.isModuleLockedOnPage: unable to load all PageModuleSets for Page [" + pageID + "]: " + ppe);
	    }
	}
	return isLocked;
    }

     /**
     * Determines whether the PageModuleEntry associated
     * with portletUID on the Page specified is locked or not
     * @param portletUID the UID of the portlet to check
     * @param pageID the page ID of the Page to check
     * @return true if the portlet is locked on the page, false otherwise
     */
    public boolean isPortletLockedOnPage(String portletUID, String pageID) {
	boolean result = false;
	Page page = getPage(pageID);
	if (page != null) {
	    try {
		Iterator i = PageModuleSet.loadAllPageModuleSets(page);
		while (i.hasNext() && !result) {
		    PageModuleSet pms = (PageModuleSet)i.next();
		    result = pms.isPortletLocked(portletUID);
		}
	    }
	    catch (PagePersistenceException ppe) {
		LOG.error("PageManager.isModuleLockedOnPage: unable to load all PageModuleSets for Page [" + pageID + "]: " + ppe);
	    }
	}
	return result;
    }

    /**
     * Determines whether any of the PageModuleEntry objects
     * associated with beanID are locked on any Pages.
     * A PageModuleEntry for beanID must be locked on at least
     * one page in for this method to return true.
     * @param beanID the ID of the module to check
     * @return true if the module is locked in any PageModuleEntry, false otherwise
     */
    public boolean isModuleLockedOnAnyPage(int beanID) {
	boolean isLocked = false;
	Connection connection = null;
	PreparedStatement statement = null;
	Exception e = null;
	try {
	    connection = getConnection();
	    // TODO replace with JOIN
	    String sql = "SELECT * FROM PMSCells, PMSModuleEntries WHERE moduleID = ? AND (PMSModuleEntries.locked = 'Y' OR (PMSCells.dividerIndex = PMSModuleEntries.dividerIndex AND PMSCells.cellIndex = PMSModuleEntries.cellIndex AND PMSCells.pageID = PMSModuleEntries.pageID AND PMSCells.pmsID = PMSModuleEntries.pmsID AND PMSCells.locked = 'Y'))";
	    // A match counts if the entry itself is locked, or if the PMSCells row with the same
	    // pageID, pmsID, dividerIndex and cellIndex is locked. Only whether any row exists is
	    // used.
	    statement = connection.prepareStatement(sql);
	    statement.setInt(1, beanID);
	    // No row means no locked entry; a SQL error also yields false.
	    isLocked = statement.executeQuery().next();
	}
	catch (SQLException sqle) {
	    e = sqle;
	    LOG.error("PageManager.isModuleLockedOnAnyPage: unable to check for locked module entries for moduleID [" + beanID + "] in database: " + sqle);
	}
	finally {
	    DBManagerUtils.closeStatement(statement);
	    returnConnection(connection, e);
	}
	return isLocked;
    }

     /**
     * Determines whether any of the PageModuleEntry objects
     * associated with portletUID are locked on any Pages.
     * A PageModuleEntry for portletUID must be locked on at least
     * one page in for this method to return true.
     * @param portletUID the UID of the portlet to check
     * @return true if the portlet is locked in any PageModuleEntry, false otherwise
     */
    public boolean isPortletLockedOnAnyPage(String portletUID) {
	boolean result = false;
	Connection connection = null;
	PreparedStatement statement = null;
	Exception e = null;
	try {
	    connection = getConnection();
	    // TODO replace with JOIN
	    String sql = "SELECT * FROM PMSCells, PMSModuleEntries WHERE portletUID = ? AND (PMSModuleEntries.locked = 'Y' OR (PMSCells.dividerIndex = PMSModuleEntries.dividerIndex AND PMSCells.cellIndex = PMSModuleEntries.cellIndex AND PMSCells.pageID = PMSModuleEntries.pageID AND PMSCells.pmsID = PMSModuleEntries.pmsID AND PMSCells.locked = 'Y'))";
	    statement = connection.prepareStatement(sql);
	    statement.setString(1, portletUID);
	    result = statement.executeQuery().next();
	}
	catch (SQLException sqle) {
	    e = sqle;
	    LOG.error("PageManager.isModuleLockedOnAnyPage: unable to check for locked module entries for portletUID [" + portletUID + "] in database: " + sqle);
	}
	finally {
	    DBManagerUtils.closeStatement(statement);
	    returnConnection(connection, e);
	}
	return result;
    }

    /**
     * Determines whether any of the PageModuleEntry objects
     * associated with beanID are on the Page specified.
     * @see #isModuleOnAnyPage
     * @param beanID the ID of the module to check
     * @param pageID the page ID of the Page to check
     * @return true if the module is in any PageModuleEntry, false otherwise
     */
    public boolean isModuleOnPage(int beanID, String pageID) {
	boolean isPresent = false;
	Page page = getPage(pageID);
	if (page != null) {
	    try {
		// Only the page's default PageModuleSet is checked, unlike isModuleLockedOnPage, which
		// walks all of them.
		PageModuleSet pms = page.getPageModuleSet();
		isPresent = pms.containsModule(beanID);
	    }
	    catch (PageException e) {
		LOG.error("PageManager.isModuleOnPage: unable to get default PageModuleSet for Page [" + pageID + "]: " + e);
	    }
	}
	return isPresent;
    }

    /**
     * Determines whether any of the PageModuleEntry objects
     * associated with portletUID are on the Page specified.
     * @see #isPortletOnAnyPage
     * @param portletUID the ID of the portlet to check
     * @param pageID the page ID of the Page to check
     * @return true if the portlet is in any PageModuleEntry, false otherwise
     */
    public boolean isPortletOnPage(String portletUID, String pageID) {
	boolean result = false;
	Page page = getPage(pageID);
	if (page != null) {
	    try {
		PageModuleSet pms = page.getPageModuleSet();
		result = pms.containsPortlet(portletUID);
	    }
	    catch (PageException e) {
		LOG.error("PageManager.isModuleOnPage: unable to get default PageModuleSet for Page [" + pageID + "]: " + e);
	    }
	}
	return result;
    }


    /**
     * Determines whether any of the PageModuleEntry objects
     * associated with beanID are on any Pages.
     * @see #isModuleOnPage
     * @param beanID the ID of the module to check
     * @return true if the module is in any PageModuleEntry, false otherwise
     */
    public boolean isModuleOnAnyPage(int beanID) {
	boolean isPresent = false;
	// Loads every page via getPages and stops at the first whose default PageModuleSet holds
	// beanID, so the cost grows with the number of pages.
	Enumeration pages = getPages();
	while (pages.hasMoreElements() && !isPresent) {
	    Page page = (Page)pages.nextElement();
	    try {
		PageModuleSet pms = page.getPageModuleSet();
		isPresent = pms.containsModule(beanID);
	    }
	    catch (PageException e) {
		LOG.error("PageManager.isModuleOnAnyPage: unable to get default PageModuleSet for Page [" + page.getID() + "]: " + e);
	    }
	}
	return isPresent;
    }

     /**
     * Determines whether any of the PageModuleEntry objects
     * associated with portletUID are on any Pages.
     * @see #isPortletOnPage
     * @param portletUID the UID of the portlet to check
     * @return true if the portlet is in any PageModuleEntry, false otherwise
     */
    public boolean isPortletOnAnyPage(String portletUID) {
	boolean result = false;
	Enumeration pages = getPages();
	while (pages.hasMoreElements() && !result) {
	    Page page = (Page)pages.nextElement();
	    try {
		PageModuleSet pms = page.getPageModuleSet();
		result = pms.containsPortlet(portletUID);
	    }
	    catch (PageException e) {
		LOG.error("PageManager.isModuleOnAnyPage: unable to get default PageModuleSet for Page [" + page.getID() + "]: " + e);
	    }
	}
	return result;
    }

    /**
     * Gives the number of unique users who currently
     * have the specified moduleID in one of their
     * UserModuleSets.
     * @param beanID the ID of the module to count
     * @return current number of users who have the module
     */
    public int getNumUsersOfModule(int beanID) {
	int numUsers = 0;
	Connection connection = null;
	PreparedStatement statement = null;
	Exception e = null;
	try {
	    connection = getConnection();
	    // DISTINCT counts a user once, even when the module is in several of that user's sets.
	    statement = connection.prepareStatement("SELECT COUNT(DISTINCT userID) FROM UMSModuleEntries WHERE moduleID = ?");
	    statement.setInt(1, beanID);
	    ResultSet rs = statement.executeQuery();
	    if (rs.next()) {
		numUsers = rs.getInt(1);
	    }
	}
	catch (SQLException sqle) {
	    e = sqle;
	    LOG.error("PageManager.getNumUsersOfModule: unable to count number of users who have module [" + beanID + "] in any UserModuleSets: " + sqle);
	}
	finally {
	    DBManagerUtils.closeStatement(statement);
	    returnConnection(connection, e);
	}
	return numUsers;
    }

    /**
     * Gives the number of unique users who currently
     * have each of the specified moduleIDs in one of their
     * UserModuleSets.
     * @param beanIDs the set of IDs of the modules to count
     * @return current number of users who have the module (HashMap of beanIDs=>Integer)
     */
  public Map getNumUsersOfAllModules(Set beanIDs) {
  	Map hMap = new HashMap();
  	int numUsers = 0;
	int id=0;
	Connection connection = null;
	PreparedStatement statement = null;
	Exception e = null;
	try {
	    connection = getConnection();
	    // One grouped query counts users for every module, and only ids in beanIDs are kept.
	    // beanIDs must hold Integer objects to match. Modules with no users are absent from the
	    // map rather than mapped to 0.
	    statement = connection.prepareStatement("SELECT moduleID,COUNT(DISTINCT userID) FROM UMSModuleEntries GROUP BY moduleID");
	    // set a long query timeout
	    statement.setQueryTimeout(30);
	    ResultSet rs = statement.executeQuery();
	    while(rs.next()) {
	    	id=rs.getInt(1);
	    	numUsers=rs.getInt(2);
		if (beanIDs.contains(new Integer(id)))
	    	    hMap.put(new Integer(id),new Integer(numUsers));
	    }
        // The finally block still closes the statement and returns the connection after this
        // return. After a SQLException the map holds whatever rows were read before it.
        return hMap;
	}
	catch (SQLException sqle) {
	    e = sqle;
	    LOG.error("PageManager.getNumUsersOfModule: unable to count number of unique module users: " + sqle);
        return hMap;
	}
	finally {
	    DBManagerUtils.closeStatement(statement);
	    returnConnection(connection, e);
	}
    }

     /**
     * Gives the number of unique users who currently
     * have each of the specified portletUIDs in one of their
     * UserModuleSets.
     * @param portletUIDs the set of UIDs of the portlets to count
     * @return current number of users who have the portlet (HashMap of portletUIDs=>Integer)
     */
  	public Map getNumUsersOfAllPortlets(Set portletUIDs) {
		Map hMap = new HashMap();
		int numUsers = 0;
		Connection connection = null;
		PreparedStatement statement = null;
		Exception e = null;
	    try {
	      connection = getConnection();
	      statement = connection.prepareStatement("SELECT portletUID, COUNT(DISTINCT userID) FROM UMSModuleEntries GROUP BY portletUID");
	    // set a long query timeout
	      statement.setQueryTimeout(30);
	      ResultSet rs = statement.executeQuery();
	      while(rs.next()) {
	      	String uid=rs.getString(1);
	      	numUsers=rs.getInt(2);
			// portletUIDs must hold Strings. The map is keyed by portletUID and omits portlets
			// with no users.
			if (portletUIDs.contains(uid)) {
			    hMap.put(uid,new Integer(numUsers));
			}
	      }
        return hMap;
	    } catch (SQLException sqle) {
	      e = sqle;
	      LOG.error("PageManager.getNumUsersOfModule: unable to count number of unique module users: " + sqle);
	      return hMap;
	    } finally {
	      DBManagerUtils.closeStatement(statement);
	      returnConnection(connection, e);
	    }
  	}


    /**
     * Gets a connection from the connection pool this
     * PageManager is connected to.  If an exception is
     * thrown trying to get a connection from the pool
     * this call will return null.
     * @return a Connection object from the PageManager's pool
     */
    Connection getConnection() {
	Connection connection = null;
	try {
	    // Any exception from the pool is logged and turned into a null return.
	    connection = pool.getConnection();
	}
	catch (Exception e) {
	    LOG.error("PageManager.getConnection: caught exception trying to get connection from pool: " + e);
	}
	return connection;
    }



    /**
     * Releases the connection back to the PageManager's pool.
     * If an Exception occurred the connection is returned
     * to the pool as a bad connection.
     * @param c the connection being returned to the pool
     * @param e the exception that occurred, if any
     */
    void returnConnection(Connection c, Exception e) {

	// A null connection is ignored. Any recorded exception sends the connection back as bad, so
	// the pool does not reuse it as is.
	if (c != null) {
	    if (e != null) {
		pool.returnBadConnection(c);
	    }
	    else {
		pool.returnConnection(c);
	    }
	}
    }

    /**
     * Gets the Cache for the specified PageModuleSet.
     * @param pms the PageModuleSet whose Cache will be used
     * @return the Cache associated with the PageModuleSet
     */
    static Cache getCache(PageModuleSet pms) {
        Cache cache = null;
        if (pms != null) {
	    // The cache id is the prefix plus the page and PMS ids: pageID "p1" and pmsID "main" give
	    // "com.ixrotia.page.cache.p1.main". removeCache must build the same string.
	    String cacheID = "com.ixrotia.page.cache." + pms.getPageID() + "." + pms.getPageModuleSetID();
	    // Locking on pms keeps two threads from both missing and both creating the cache for the
	    // same set.
	    synchronized (pms) {
		try {
		    CacheFactory cacheFactory = (CacheFactory)new PortalInitialContext().lookup(CacheFactory.CONTEXT_URI);
		    try {
			cache = cacheFactory.getCache(cacheID);
		    }
		    catch (CacheException e) {
			LOG.debug("PageManager.getCache: unable to get cache for PageModuleSet (pageID [" + pms.getPageID() + "], pmsID [" + pms.getPageModuleSetID() + "]), will create new cache");
		    }
		    // Null here means the lookup failed. If creation fails too, the caller gets null.
		    if (cache == null) {
			try {
			    // umsCacheTimeout is static but set by the PageManager constructor, so it holds 0
			    // until getInstance has run once.
			    TimeToLiveStrategy cacheStrategy = new TimeToLiveStrategy(umsCacheTimeout);
			    cache = cacheFactory.createCache(cacheID, Collections.singletonList(cacheStrategy));
			}
			catch (CacheException e) {
			    LOG.warning("PageManager.getCache: unable to create cache for PageModuleSet (pageID [" + pms.getPageID() + "], pmsID [" + pms.getPageModuleSetID() + "]);" + e);
			}
		    }
		}
		catch (NamingException e) {
		    LOG.error("PageManager.getCache: unable to retrieve cache factory: " + e);
		}
	    }
	}
	else {
	    throw new IllegalArgumentException("PageManager.getCache: unable to get cache for null PageModuleSet!");
	}
	return cache;
    }

    /**
     * Invalidates all entries in the Cache for the
     * specified PageModuleSet.
     * @param pms the PageModuleSet whose Cache will be invalidated
     */
    static void removeCache(PageModuleSet pms) {
        if (pms !=null) {
	    String cacheID = "com.ixrotia.page.cache." + pms.getPageID() + "." + pms.getPageModuleSetID();
	    try {
		CacheFactory cacheFactory = (CacheFactory)new PortalInitialContext().lookup(CacheFactory.CONTEXT_URI);
		// Only invalidates an existing cache and never creates one; a null pms throws.
		cacheFactory.getCache(cacheID).invalidateAll();
	    }
	    catch (CacheException e) {
		LOG.error("PageManager.removeCache: failed to invalidate cache for PageModuleSet (pageID [" + pms.getPageID() + "], pmsID [" + pms.getPageModuleSetID() + "]): " + e);
	    } catch ( NamingException e ) {
	        LOG.error( "PageManager.removeCache: failed to get cache factory", e );
	    }
	}
	else {
	    throw new IllegalArgumentException("PageManager.removeCache: unable to remove cache for null PageModuleSet!");
	}
    }

    /**
     * Broadcasts an event for other portals to see.  Used
     * to tell other portal's PageModuleSet caches to
     * flush entries and reload.
     * @param type the event type to broadcast
     * @param args the arguments of the event
     */
    void broadcastEvent(String type, Hashtable args) {

      if (type == null) {
		  throw new IllegalArgumentException("PageManager.broadcastEvent: unable to broadcast event with null type!");
	  }

      if (args == null) {
	throw new IllegalArgumentException("PageManager.broadcastEvent: unable to broadcast event with null args!");
      }

      // With no broadcaster service the event is dropped and only logged. A null type or args
      // throws before this point.
      if (broadcaster == null) {
	LOG.error("PageManager.broadcastEvent: unable to broadcast event, broadcaster service is unavailable!");
      }
      else {
	try {
	  broadcaster.send(new MultiArgEvent(type, args));
	}
	catch (BroadcasterException e) {
	  LOG.error("PageManager.broadcastEvent: unable to broadcast event: " + e);
	}
      }
    }

    /**
     * Installs a BroadcastListener with the broadcaster service
     * for the specified BroadcastEvent type.
     * @param type the Broadcaster event type listener interested in
     * @param listener the PageManager interested in listening
     */
    void installBroadcastListener(String type, BroadcastListener listener) {

      if (type == null) {
	throw new IllegalArgumentException("PageManager.installBroadcastListener: unable to install listener for null event type!");
      }

      if (listener == null) {
	throw new IllegalArgumentException("PageManager.installBroadcastListener: unable to install null listener!");
      }

      if (broadcaster == null) {
	LOG.error("PageManager.installBroadcastListener: unable to install listener, broadcaster service is unavailable!");
      }
      else {
	broadcaster.addListener(type, listener);
      }
    }

    /**
     * Uninstalls a BroadcastListener with the broadcaster service
     * for the specified BroadcastEvent type.
     * @param type the Broadcaster event type listener is interested in
     * @param listener the PageManager's event listener instance
     */
    void uninstallBroadcastListener(String type, BroadcastListener listener) {

      if (type == null) {
	throw new IllegalArgumentException("PageManager.installBroadcastListener: unable to uninstall listener for null event type!");
      }

      if (listener == null) {
	throw new IllegalArgumentException("PageManager.installBroadcastListener: unable to uninstall null listener!");
      }

      if (broadcaster == null) {
	LOG.error("PageManager.installBroadcastListener: unable to uninstall listener, broadcaster service is unavailable!");
      }
      else {
	broadcaster.removeListener(type, listener);
      }
    }

    /**
     * Processes any events that occur cluster-wide.  This method handles
     * the page modified/deleted, PMS modified/deleted and UMS modified
     * events, using the "pageID" and "pmsID" arguments of the event.
     * @param broadcastEvent event from broadcaster to process
     */
    public void broadcastReceived(BroadcastEvent broadcastEvent) {
      try {
	// Any exception is logged and not passed back to the broadcaster. This includes the
	// ClassCastException for an event that is not a MultiArgEvent.
	MultiArgEvent event  = (MultiArgEvent)broadcastEvent;
	String        type   = event.getEventType();
	String        pageID = (String)event.getArg("pageID");
	String        pmsID  = (String)event.getArg("pmsID");
	LOG.debug("PageManager.broadcastReceived: received [" + type + "] event.");
	if (type.equals("page_modified_event")) {
	  // Invalidating and then reloading makes the local copy match the database after another node
	  // changed the page.
	  updatePageCache(pageID, true);
	  Page p = getPage(pageID);
	  LOG.debug("PageManager.broadcastReceived: Page [" + p.getID() + "] has been"
						  + " successfully reloaded.");
	}
	else if (type.equals("page_deleted_event")) {
	  updatePageCache(pageID, false);
	  LOG.debug("PageManager.broadcastReceived: Page [" + pageID + "] has been"
						  + " successfully removed from cache.");
	}
	else if (type.equals("pms_modified_event") ||
		 type.equals("pms_deleted_event")) {
	  // TODO REVISIT
	  Page pageToUpdate = getPage(pageID);
	  // PMS events are handed to the Page; an unknown page is ignored.
	  if (pageToUpdate != null) {
	    pageToUpdate.broadcastReceived(broadcastEvent);
	  }
	}
	else if (type.equals("ums_modified_event")) {
	  // TODO REVISIT
	  Page pageToUpdate = getPage(pageID);
	  if (pageToUpdate != null) {
	    // UMS events go to the named PageModuleSet of the page, and only when both exist.
	    PageModuleSet pms = pageToUpdate.getPageModuleSet(pmsID, false);
	    if (pms != null) {
	      pms.broadcastReceived(broadcastEvent);
	    }
	  }
	}
	else {
	  LOG.warning("PageManager.broadcastReceived: event type [" + type + "] unknown!");
	}
      }
      catch (Exception e) {
	LOG.error("PageManager.broadcastReceived: caught exception while handling broadcast event: " + e);
      }
    }





      /**
     * This method is called from broadcastReceived.  It handles updating any
     * invalidated pages in all pagemanagers of the cluster.
     * @param pageID the unique identifier of the Page to update
     * @param reloadPage flag: true if the page should be reloaded, false if it was deleted
     */
    void updatePageCache(String pageID, boolean reloadPage) {
	if (pageID != null) {
	    try {
		// Invalidate first so that getPage below misses the cache and reads the database. A null
		// pageID does nothing.
		if (pageCache != null) {
		    pageCache.invalidate(pageID);
		}
	    }
	    catch (CacheException e) {
		LOG.warning("PageManager.updatePageCache: Page [" + pageID + "] could not be"
							+ " invalidated from cache.", e);
	    }
	    if (reloadPage) {
		// this will cause the page to be re-cached
		getPage(pageID);
	    }
	}
    }

	public UniquelyIdentifiable getObjectFromUID( String uid ) throws UIDException {
		// A missing page is reported as UIDNotFoundException rather than as null.
		Page p	= getPage( uid );
		if ( p == null ) {
			throw new UIDNotFoundException();
		}
		return p;
	}

	public void deleteObjectFromUID( String uid ) throws UIDException {
		// Checked here so an unknown uid throws instead of deletePage silently doing nothing.
		Page p  = getPage( uid );
		if ( p == null ) {
			throw new UIDNotFoundException();
		}
		deletePage( uid );
	}

	public Collection getSupportedUIDTypes() {
		return SUPPORTED_UID_TYPES;
	}

	public PagedIterator getList( Collection sortSpecifications, Collection filters, int numResultsPerPage ) throws ListGeneratorException {
		String fieldToSortOn = "sort_by_title";
		boolean sortAscending = true;

		// Null or empty sortSpecifications sorts by title ascending; more than one is rejected.
		if ( sortSpecifications != null && sortSpecifications.size() > 1 ) {
			throw new IllegalArgumentException( "This ListGenerator implementation will only support a single sort specification." );
		} else if ( sortSpecifications != null && sortSpecifications.size() == 1 ) {
			Object sortSpecification = sortSpecifications.iterator().next();
			if ( sortSpecification instanceof SortSpecification ) {
				// The field name is lowercased, so "SORT_BY_TITLE" is accepted here. The String
				// overload compares case-sensitively.
				fieldToSortOn = ((SortSpecification)sortSpecification).getFieldName().toLowerCase();
				sortAscending = ((SortSpecification)sortSpecification).isAscendingSort();
			} else {
				throw new IllegalArgumentException( "sortSpecifications argument to getList(Collection,Collection,int) must contain only SortSpecification objects." );
			}
		}

		if ( (!fieldToSortOn.equals( "sort_by_title" )) && (!fieldToSortOn.equals( "sort_by_creation_date" )) ) {
			throw new IllegalArgumentException( "This ListGenerator implementation will only support sorting on Title or CreatedDate." );
		}
		return getList( fieldToSortOn, sortAscending, filters, numResultsPerPage );
	}

	public PagedIterator getList( String fieldToSortOn, boolean wantAscendingSort, Collection filters, int numResultsPerPage ) throws ListGeneratorException {
			if ( fieldToSortOn == null ) {
				// A null field defaults to title; the direction is taken from wantAscendingSort as
				// given.
				fieldToSortOn = "sort_by_title";
			}

			String columnName = null;
			int columnType = 0;
			if ( fieldToSortOn.equals( "sort_by_title" ) ) {
				columnName = "title";
				// string column
				columnType = 1;
			} else if ( fieldToSortOn.equals( "sort_by_creation_date" ) ) {
				columnName = "createdDate";
				// date column
				columnType = 3;
			} else {
				throw new IllegalArgumentException( "This ListGenerator implementation will only support sorting on Title or CreatedDate." );
			}

		// Rows come from the Pages table keyed by id, sorted on columnName, narrowed by filters,
		// and paged numResultsPerPage at a time.
		return new CollectionPagedIterator( new SQLFilteredIterator( this, pool, "Pages", "id", columnName, wantAscendingSort, columnType, filters, numResultsPerPage ), numResultsPerPage );
	}


		public Page createPage( String id, String title, String description, User createdBy ) {
			Entity e = null;
			String entityStringID = null;
			if ( createdBy != null ) {
				// Guests and standard users are looked up under different entity types. A null
				// createdBy or a failed lookup creates the page with a null creator Entity.
				if ( createdBy.isGuest() ) {
					entityStringID = "epi:user.guest";
				} else {
					entityStringID = "epi:user.standard";
				}

				try{
					EntityManager em = EntityManager.getEntityManager( entityStringID );
					e = em.getEntity( em.getEntityType( entityStringID ), "id", new Integer( createdBy.getID() ) );
				} catch ( EntityManagementException eme ) {
					LOG.error( "PageManager.createPage: unable to convert User [" + createdBy.getID() + "] to user Entity: " + eme );
				}
			}

			// The page gets a fresh UID from createPage(String, String, Entity).
			return createPage( title, description, e );
		}

		public Page[] getAllPages() {
			Vector v = new Vector( this.getNumPages() );
			Enumeration pageEnum = getPages();
			while ( pageEnum.hasMoreElements() )
			{
				v.add( pageEnum.nextElement() );
			}

			Page[] pages = new Page[v.size()];
			for ( int i = 0; i < v.size(); i++ ) {
				pages[i] = (Page)v.get( i );
			}

			return pages;
		}

		public Enumeration getPagesByOwnerID(int userID) {
			return null;
		}

		public Enumeration getPages(int start, int count) {
			Enumeration pageEnum = getPages();
			// count must not be negative, because Vector rejects a negative capacity. Every page
			// is still loaded; the first start pages are skipped and at most count are kept.
			Vector v = new Vector( count );
			for ( int i = 0; pageEnum.hasMoreElements() && i < start; i++ ) {
				pageEnum.nextElement();
			}

			for ( int i = 0; pageEnum.hasMoreElements() && i < count; i++ ) {
				v.add( pageEnum.nextElement() );
			}

			return v.elements();
		}

		public boolean userHasModule( int userID, int moduleID ) {
			return false;
		}

		public void removeUserModuleSets(int id) {
			try {
				// The id is always resolved as a standard user entity, never as a guest.
				EntityManager em = EntityManager.getEntityManager( "epi:user.standard" );
				Entity e = em.getEntity( em.getEntityType( "epi:user.standard" ), "id", new Integer( id ) );	
				deleteUserModuleSetsForUser( e );
				LOG.debug( "PageManager.removeUserModuleSets: completed for User [" + id + "]" );
			} catch ( EntityManagementException eme ) {
				LOG.error( "PageManager.removeUserModuleSets: unable to convert User [" + id + "] to user Entity: " + eme );
			}
		}


// Ordering


		public PageOrdering createPageOrdering( String id, String title, String description ) {
			return null;
		}

		public void deletePageOrdering( String id ) {
		}

		public PageOrdering getPageOrdering( String id ) {
			PageOrdering order;
			// Ordering lookups, the all-orderings load and the front-door lookup share orderMutex,
			// so within this manager they never run concurrently.
			synchronized (orderMutex) {
				order = PageOrdering.load( id );
			}
			return order;
		}

		public PageOrdering[] getAllPageOrderings() {
			PageOrdering[] orders = null;
			synchronized (orderMutex) {
				try {
					Mappable[] maps = PageOrdering.getStaticMap().loadMany( null );
					if ( null == maps ) return null;
					orders = new PageOrdering[maps.length];
					// arraycopy needs every element to be a PageOrdering, or it throws
					// ArrayStoreException. Null is returned when nothing loads or a MapException
					// occurs.
					System.arraycopy( maps, 0, orders, 0, maps.length );
				} catch (MapException e) {
					LOG.warning("PageManager.getAllPageOrderings: " + e.getMessage());
				}
			}
			return orders;
		}

		public boolean pageOrderingExists( String id ) {
			synchronized (orderMutex) {
				// Re-entering orderMutex through getPageOrdering is allowed, since Java monitors
				// are reentrant.
				return null != getPageOrdering(id);
			}
		}

		public PageOrdering getFrontPageOrdering() {
			PageOrdering order = null;
			synchronized (orderMutex) {
				try {
					order = PageOrdering.load( PageManager.DEFAULT_ORDER_ID );
					// if this order doesn't exist, create it
					if ( null == order ) {
						// When no ordering loads for DEFAULT_ORDER_ID, a new one is built from the
						// default id, name and description. A MapException leaves the result null.
						order = new PageOrdering( PageManager.DEFAULT_ORDER_ID, PageManager.DEFAULT_ORDER_NAME, PageManager.DEFAULT_ORDER_DESC );
					}
				} catch (MapException e) {
					LOG.error("PageManager.getFrontPageOrdering:", e);
				}
			}
			return order;
		}

		/**
		 * The argument is ignored; every call returns a new UID.
		 */
		static  String makeIDString(String idString) {
			// default idString creation
			return UniqueIDFactory.makeUID();
		}

		public static boolean isValidIDString(String idString) {
			// no default implementation
			return false;
		}

		public SortSpecification getSortSpecification( String fieldName, boolean isAscending ) {
			return new SortSpecification( fieldName, isAscending );
		}

		public SearchFilter getSearchFilter( String searchTerm, String searchPropertyName ) {
			return new PageSearchFilter( searchTerm, searchPropertyName );
		}



		public static class PageSearchFilter implements SearchFilter {

			String searchTerm;
			String searchProperty;

			public PageSearchFilter( String searchTerm, String searchProperty ) {
				this.searchTerm = searchTerm;
				this.searchProperty = searchProperty;
			}

			public String getSearchTerm() {
				return searchTerm;
			}

			public String getSearchProperty() {
				return searchProperty;
			}

			public boolean accept( Object o ) {
				boolean accept = false;
				try {
				  Page item = (Page)o;

				  // A null or empty searchTerm accepts every page.
				  if ( !StringUtils.isEmpty( searchTerm ) ) {
					//  Does the title or description contain the searchTerm?
					//  A null title or description is treated as empty.
					String title = item.getTitle();
					if (title != null)
						title = title.toLowerCase();
					else
						title = ""; // set to an empty string so that the conditional below doesn't bomb

					String description = item.getDescription();
					if (description != null)
						description = description.toLowerCase();
					else
						description = "";  // set to an empty string so that the conditional below doesn't bomb

					String caseInsensitiveSearchTerm = searchTerm.toLowerCase();
          
					// A case-insensitive substring match on title or description: the term "news"
					// accepts the title "Daily NEWS".
					accept = title.indexOf(caseInsensitiveSearchTerm) != -1 ||
					description.indexOf(caseInsensitiveSearchTerm) != -1;
				  } else { 
				    // search term is null or empty
					accept = true;
				  }
				} catch ( ClassCastException e ) {
					// An object that is not a Page is logged and rejected.
					LOG.error( "MenuManager$MenuSearchFilter.accept: Unable to cast Object, " + o + ", to a MenuItem instance.", e );
				}

				return accept;
			}

		}
		
		public void uidRegistered (UIDRegistrationEvent evt)
		
	{ 
	}
	
	public void uidDeregistered (UIDRegistrationEvent evt)
	{ 
		// Called for both "Portlet" and "Modules" deregistrations; the UID is always removed as a
		// portlet UID.
		String portletUID = evt.getUID();
		
		LOG.debug("PageManager.uidDeregistered: removing portlet ["+portletUID+"] from all user module sets and page module sets...");
		
		removePortletFromModuleSets(portletUID);

		LOG.debug("PageManager.uidDeregistered: done removing portlet ["+portletUID+"] from user and page module sets.");	
	}
	
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// An unchecked error lets this be called from a static initializer, where a checked
			// exception cannot escape.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
