/*
 * Persists Site records in the Sites table through a pooled JDBC connection and keeps loaded or
 * created Site objects in sync with it. Sites built by createSites or the loaders get the site
 * manager as property-change listener and this object as vetoable-change listener, so each later
 * property change arrives in vetoableChange and becomes a single-column UPDATE before the change
 * is accepted. Every method takes its own connection, returns it in finally, and hands it back as
 * bad after an SQLException so the pool can discard it. The getList methods build a paged list of
 * site UIDs sorted by title or DNS name, with zombie rows filtered out.
 */
package com.ixrotia.site;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.SortSpecification;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.ixrotia.common.listgenerator.implementations.sql.SQLFilter;
import com.ixrotia.common.listgenerator.implementations.sql.SQLFilteredIterator;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.site.teamspace.internal.TeamSpaceImpl;
import com.garderen.portal.log.LogWrapper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

/**
 * JDBC-backed DBManager that also acts as the vetoable-change listener for every Site it creates
 * or loads, turning each change into a database update.
 */
class SQLDBManager
  implements DBManager
{
  /**
   * Category logger, used only for debug messages when an insert, update or delete touches an
   * unexpected number of rows.
   */
  private static final LogWrapper LOG = new LogWrapper(SQLDBManager.class, "com.ixrotia.site");
  /**
   * Table and column names of the site record; the SQL below spells them out as literals, so a
   * renamed column must be changed in both places.
   */
  public static final String SITES_TABLE = "Sites";
  public static final String UNIQUEID_COLUMN = "uniqueid";
  public static final String MAIN_REPOSITORY_COLUMN = "main_repository";
  public static final String SHARED_REPOSITORY_COLUMN = "shared_repository";
  public static final String MENU_COLUMN = "menu";
  public static final String REQUIRED_MENU_COLUMN = "required_menu";
  public static final String REQUIRED_MENU_POSITION_COLUMN = "required_menu_position";
  public static final String ADMIN_GROUP_COLUMN = "admin_group";
  public static final String NEW_USERS_GROUP_COLUMN = "new_users_group";
  public static final String SELF_REGISTERED_GROUP_COLUMN = "self_reg_group";
  public static final String SETTINGS_COLUMN = "settings";
  public static final String TITLE_COLUMN = "title";
  public static final String DNS_NAME_COLUMN = "dns_name";
  public static final String ZOMBIE_COLUMN = "zombie";
  public static final String DESCRIPTION_COLUMN = "description";
  public static final String EXCLUSIVE_MENU_MODE_COLUMN = "exclusive_menu_mode";
  public static final String GROUP_PRECEDENCE_COLUMN = "group_precedence";
  public static final String TYPE_COLUMN = "type";
  public static final String CREATED_DATE_COLUMN = "created_date";
  /**
   * Attached as property-change listener to every site built here; it is null when the no-argument
   * constructor is used until setSiteManager is called.
   */
  private SiteManager manager = null;
  /**
   * Chosen once in the constructor and shared by all queries and updates.
   */
  private ConnectionPool connectionPool = null;

  /**
   * System property naming the pool; the constructor reads it with this default and uses the same
   * literals.
   */
  static final String CONNECTIONPOOL_PROPERTY = "sites.connectionpool";
  static final String DEFAULT_CONNECTIONPOOL = "default";

  /**
   * Leaves the site manager null; setSiteManager must be called before sites are created or
   * loaded, or they get a null listener.
   */
  public SQLDBManager()
  {
    this(null);
  }

  /**
   * Picks the connection pool from the system property. For example -Dsites.connectionpool=DEFAULT
   * or an empty value gives the default pool, while "reports" gives the pool named "reports".
   */
  public SQLDBManager(SiteManager manager)
  {
    this.manager = manager;
    String pool = System.getProperty("sites.connectionpool", "default");

    // The comparison ignores case, so "Default" also selects the default pool.
    if ((pool.equalsIgnoreCase("default")) || (pool.length() == 0))
      this.connectionPool = ConnectionPoolManager.getDefaultPool();
    else {
      this.connectionPool = ConnectionPoolManager.getPool(pool);
    }
  }

  public SiteManager getSiteManager()
  {
    return this.manager;
  }

  public void setSiteManager(SiteManager manager)
  {
    this.manager = manager;
  }

  /**
   * Inserts all given sites in one transaction with autocommit off, restoring the old autocommit
   * mode afterwards. Each site gets its listeners before its row is written. A constraint
   * violation is reported as DNSNameAlreadyInUseException after a rollback; other database errors
   * become CannotCreateSiteException.
   */
  public void createSites(Collection sites) throws CannotCreateSiteException, ConstraintViolationException
  {
    Connection con = null;
    PreparedStatement stmt = null;
    // Initialised to true so finally has a value even if reading it never happens.
    boolean oldAutoCommit = true;
    // Totals the rows inserted so finally can compare them with the number of sites.
    int rowCount = 0;
    try
    {
      con = this.connectionPool.getConnection();
      oldAutoCommit = con.getAutoCommit();
      con.setAutoCommit(false);

      // One prepared statement is reused for every site, with the 18 parameters rebound on each
      // pass of the loop.
      stmt = con.prepareStatement("INSERT INTO Sites(uniqueid, main_repository, shared_repository, menu, required_menu, required_menu_position, admin_group, new_users_group, self_reg_group, settings, title, dns_name, zombie, description, exclusive_menu_mode, group_precedence, type, created_date) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

      Iterator i = sites.iterator();
      while (i.hasNext()) {
        Site site = (Site)i.next();

        site.addPropertyChangeListener(getSiteManager());
        site.addVetoableChangeListener(this);
        stmt.setString(1, site.getUID());
        stmt.setString(2, site.getMainRepositoryUID());
        stmt.setString(3, site.getSharedRepositoryUID());
        stmt.setString(4, site.getMenuUID());
        stmt.setString(5, site.getRequiredMenuUID());
        stmt.setInt(6, site.getRequiredMenuPosition());
        stmt.setString(7, site.getAdminGroupUID());
        stmt.setString(8, site.getNewUsersGroupUID());
        stmt.setString(9, site.getSelfRegisteredGroupUID());
        stmt.setString(10, site.getSettingsUID());
        stmt.setString(11, site.getTitle());
        stmt.setString(12, site.getDNSName());
        stmt.setBoolean(13, site.isZombie());
        stmt.setString(14, site.getDescription());
        stmt.setBoolean(15, site.isExclusiveMenuMode());
        stmt.setString(16, site.getGroupPrecedenceUID());
        stmt.setString(17, site.getType());
        // getCreatedDate must be non-null here; its milliseconds become the SQL timestamp.
        stmt.setTimestamp(18, new Timestamp(site.getCreatedDate().getTime()));

        rowCount += stmt.executeUpdate();
      }
    }
    catch (TimeoutException ex)
    {
      // The connection was never obtained, so there is nothing to return or roll back.
      throw new CannotCreateSiteException("Cannot connect to DB: " + ex.getMessage(), ex);
    } catch (SQLException ex) {
      // The SQLState decides the exception: an integrity-constraint state means a duplicate or
      // conflicting value, reported as a DNS name already in use.
      if (DBManagerUtils.isIntegrityConstraintViolation(ex.getSQLState()))
      {
        try {
          // A rollback failure is ignored because the connection is handed back as bad right
          // after.
          con.rollback();
        }
        catch (SQLException ex2)
        {
        }
        this.connectionPool.returnBadConnection(con);
        // Nulling con keeps the finally block from committing or returning this connection a
        // second time.
        con = null;

        throw new DNSNameAlreadyInUseException("Database constraint violated: " + ex.getMessage(), ex);
      }

      this.connectionPool.returnBadConnection(con);
      con = null;

      throw new CannotCreateSiteException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally
    {
      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (SQLException ex) {
        }
      }
      // Reached on success only, since every failure path nulls con; a failed commit still
      // discards the connection and reports the error.
      if (con != null) {
        try
        {
          // The commit happens in finally and runs only when no SQLException occurred, because
          // every SQLException path rolls back where needed and nulls con.
          con.commit();
          con.setAutoCommit(oldAutoCommit);
          this.connectionPool.returnConnection(con);
        }
        catch (SQLException ex) {
          this.connectionPool.returnBadConnection(con);

          con = null;

          throw new CannotCreateSiteException("Problem with DB: " + ex.getMessage(), ex);
        }
      }

      // Diagnostic only: with 3 sites and 2 rows inserted this logs "Created 2 record(s) when
      // should have been 3" and still returns normally.
      if (rowCount != sites.size())
        LOG.debug("[Site] [Persistence] Created " + rowCount + " record(s) when should have been " + sites.size());
    }
  }

  /**
   * Answers whether a row with this uniqueid exists, by checking that the query returns at least
   * one row.
   */
  public boolean siteExists(String uid)
    throws SiteException
  {
    boolean result = false;

    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      con = this.connectionPool.getConnection();

      stmt = con.prepareStatement("SELECT uniqueid FROM Sites WHERE uniqueid=?");
      stmt.setString(1, uid);

      rs = stmt.executeQuery();
      result = rs.next();
    }
    catch (TimeoutException ex)
    {
      throw new SiteException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      this.connectionPool.returnBadConnection(con);
      con = null;

      throw new SiteException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally
    {
      if (rs != null) {
        try {
          rs.close();
        }
        catch (SQLException ex)
        {
        }
      }
      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (SQLException ex)
        {
        }
      }
      if (con != null) {
        this.connectionPool.returnConnection(con);
      }
    }

    return result;
  }

  /**
   * Reads one site by uniqueid and builds it through instantiateSite, which also attaches the
   * listeners. It returns null when no row matches.
   */
  public Site loadSite(String uid) throws CannotLoadSiteException {
    Site result = null;

    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      con = this.connectionPool.getConnection();

      stmt = con.prepareStatement("SELECT main_repository, shared_repository, menu, required_menu, required_menu_position, admin_group, new_users_group, self_reg_group, settings, title, dns_name, zombie, description, exclusive_menu_mode, group_precedence, type, created_date FROM Sites WHERE uniqueid=?");
      stmt.setString(1, uid);

      rs = stmt.executeQuery();
      if (rs.next()) {
        String mainRepositoryUID = rs.getString(1);
        String sharedRepositoryUID = rs.getString(2);
        String menuUID = rs.getString(3);
        String requiredMenuUID = rs.getString(4);
        int requiredMenuPosition = rs.getInt(5);
        String adminGroupUID = rs.getString(6);
        String newUsersGroupUID = rs.getString(7);
        String selfRegisteredGroupUID = rs.getString(8);
        String settingsUID = rs.getString(9);
        String title = rs.getString(10);
        String dnsName = rs.getString(11);
        boolean zombie = rs.getBoolean(12);
        String description = rs.getString(13);
        boolean exclusiveMenuMode = rs.getBoolean(14);
        String groupPrecedenceUID = rs.getString(15);
        String type = rs.getString(16);
        // The stored timestamp is converted to a java.util.Date through its milliseconds.
        Date createdDate = new Date(rs.getTimestamp(17).getTime());

        // The uid argument is passed through as the site's UID, since the query does not select
        // it.
        result = instantiateSite(uid, mainRepositoryUID, sharedRepositoryUID, menuUID, requiredMenuUID, requiredMenuPosition, adminGroupUID, newUsersGroupUID, selfRegisteredGroupUID, settingsUID, title, dnsName, zombie, description, exclusiveMenuMode, groupPrecedenceUID, type, createdDate);
      }
    }
    catch (TimeoutException ex)
    {
      throw new CannotLoadSiteException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      this.connectionPool.returnBadConnection(con);
      con = null;

      throw new CannotLoadSiteException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally
    {
      if (rs != null) {
        try {
          rs.close();
        }
        catch (SQLException ex)
        {
        }
      }
      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (SQLException ex)
        {
        }
      }
      if (con != null) {
        this.connectionPool.returnConnection(con);
      }
    }

    return result;
  }

  /**
   * Finds a site by its dns_name column and builds it like loadSite. Only the first matching row
   * is used; it returns null when none matches.
   */
  public Site getSiteFromDNSName(String dnsName)
    throws CannotLoadSiteException
  {
    // The result starts null, so the guarded block below always runs.
    Site result = null;

    if (result == null) {
      Connection con = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try {
        con = this.connectionPool.getConnection();

        stmt = con.prepareStatement("SELECT uniqueid, main_repository, shared_repository, menu, required_menu, required_menu_position, admin_group, new_users_group, self_reg_group, settings, title, dns_name, zombie, description, exclusive_menu_mode, group_precedence, type, created_date FROM Sites WHERE dns_name=?");
        stmt.setString(1, dnsName);

        rs = stmt.executeQuery();
        if (rs.next()) {
          // Columns are read by position in the SELECT list: 1 is uniqueid, 18 is created_date.
          String uid = rs.getString(1);
          String mainRepositoryUID = rs.getString(2);
          String sharedRepositoryUID = rs.getString(3);
          String menuUID = rs.getString(4);
          String requiredMenuUID = rs.getString(5);
          int requiredMenuPosition = rs.getInt(6);
          String adminGroupUID = rs.getString(7);
          String newUsersGroupUID = rs.getString(8);
          String selfRegisteredGroupUID = rs.getString(9);
          String settingsUID = rs.getString(10);
          String title = rs.getString(11);

          // Column 12, dns_name, is not read; the dnsName argument is passed to instantiateSite
          // instead.
          boolean zombie = rs.getBoolean(13);
          String description = rs.getString(14);
          boolean exclusiveMenuMode = rs.getBoolean(15);
          String groupPrecedenceUID = rs.getString(16);
          String type = rs.getString(17);
          Date createdDate = new Date(rs.getTimestamp(18).getTime());

          result = instantiateSite(uid, mainRepositoryUID, sharedRepositoryUID, menuUID, requiredMenuUID, requiredMenuPosition, adminGroupUID, newUsersGroupUID, selfRegisteredGroupUID, settingsUID, title, dnsName, zombie, description, exclusiveMenuMode, groupPrecedenceUID, type, createdDate);
        }
      }
      catch (TimeoutException ex)
      {
        throw new CannotLoadSiteException("Cannot connect to DB: " + ex.getMessage(), ex);
      }
      catch (SQLException ex) {
        this.connectionPool.returnBadConnection(con);
        con = null;

        throw new CannotLoadSiteException("Problem with DB: " + ex.getMessage(), ex);
      }
      finally
      {
        if (rs != null) {
          try {
            rs.close();
          }
          catch (SQLException ex)
          {
          }
        }
        if (stmt != null) {
          try {
            stmt.close();
          }
          catch (SQLException ex)
          {
          }
        }
        if (con != null) {
          this.connectionPool.returnConnection(con);
        }
      }
    }

    return result;
  }

  /**
   * Returns the uid of a site whose main or shared repository is the given one, or null when none
   * is. The same value is bound to both placeholders.
   */
  public String getSiteUIDForRepository(String repositoryUID)
    throws CannotLoadSiteException
  {
    String result = null;

    if (result == null) {
      Connection con = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try {
        con = this.connectionPool.getConnection();

        stmt = con.prepareStatement("SELECT uniqueid FROM Sites WHERE main_repository=? OR shared_repository=?");
        stmt.setString(1, repositoryUID);
        stmt.setString(2, repositoryUID);
        rs = stmt.executeQuery();

        // Only the first row is taken; without ORDER BY, which site comes first when several match
        // depends on the database.
        if (rs.next())
          result = rs.getString(1);

      }
      catch (TimeoutException ex)
      {
        throw new CannotLoadSiteException("Cannot connect to DB: " + ex.getMessage(), ex);
      }
      catch (SQLException ex) {
        this.connectionPool.returnBadConnection(con);
        con = null;

        throw new CannotLoadSiteException("Problem with DB: " + ex.getMessage(), ex);
      }
      finally
      {
        if (rs != null) {
          try {
            rs.close();
          }
          catch (SQLException ex)
          {
          }
        }
        if (stmt != null) {
          try {
            stmt.close();
          }
          catch (SQLException ex)
          {
          }
        }
        if (con != null) {
          this.connectionPool.returnConnection(con);
        }
      }
    }

    return result;
  }

  /**
   * Collects the uids of all sites whose required_menu equals menuUID; the result is an empty set,
   * never null, when none match.
   */
  public Collection getSiteUIDsForRequiredMenu(String menuUID)
    throws CannotLoadSiteException
  {
    Collection results = new HashSet();

    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      con = this.connectionPool.getConnection();

      stmt = con.prepareStatement("SELECT uniqueid FROM Sites WHERE required_menu=?");
      stmt.setString(1, menuUID);

      rs = stmt.executeQuery();
      while (rs.next())
        results.add(rs.getString(1));

    }
    catch (TimeoutException ex)
    {
      throw new CannotLoadSiteException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      this.connectionPool.returnBadConnection(con);
      con = null;

      throw new CannotLoadSiteException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally
    {
      if (rs != null) {
        try {
          rs.close();
        }
        catch (SQLException ex)
        {
        }
      }
      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (SQLException ex)
        {
        }
      }
      if (con != null) {
        this.connectionPool.returnConnection(con);
      }
    }

    return results;
  }

  /**
   * Gathers both repository uids of every non-zombie site of the given type. Because the result is
   * a HashSet, a repository shared by two sites appears once, and a null column adds a null
   * element.
   */
  public Collection getRepositoryUIDsBySiteType(String type)
    throws SiteException
  {
    Collection results = new HashSet();

    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      con = this.connectionPool.getConnection();

      stmt = con.prepareStatement("SELECT main_repository, shared_repository FROM Sites WHERE type=? AND zombie=?");
      stmt.setString(1, type);
      // Binding false restricts the result to sites not marked as zombies.
      stmt.setBoolean(2, false);

      rs = stmt.executeQuery();
      while (rs.next()) {
        results.add(rs.getString(1));
        results.add(rs.getString(2));
      }

    }
    catch (TimeoutException ex)
    {
      throw new SiteException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      this.connectionPool.returnBadConnection(con);
      con = null;

      throw new SiteException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally
    {
      if (rs != null) {
        try {
          rs.close();
        }
        catch (SQLException ex)
        {
        }
      }
      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (SQLException ex)
        {
        }
      }
      if (con != null) {
        this.connectionPool.returnConnection(con);
      }
    }

    return results;
  }

  /**
   * Builds the in-memory site and registers the site manager and this object as listeners, so
   * later changes are written through vetoableChange. Type "teamspace" gives a TeamSpaceImpl,
   * whose constructor takes no type argument; any other type gives a plain Site carrying that
   * type. A null type throws NullPointerException at the equals call.
   */
  private Site instantiateSite(String uid, String mainRepositoryUID, String sharedRepositoryUID, String menuUID, String requiredMenuUID, int requiredMenuPosition, String adminGroupUID, String newUsersGroupUID, String selfRegisteredGroupUID, String settingsUID, String title, String dnsName, boolean zombie, String description, boolean exclusiveMenuMode, String groupPrecedenceUID, String type, Date createdDate)
  {
    Site result = null;

    if (type.equals("teamspace"))
    {
      result = new TeamSpaceImpl(uid, mainRepositoryUID, sharedRepositoryUID, menuUID, requiredMenuUID, requiredMenuPosition, adminGroupUID, newUsersGroupUID, selfRegisteredGroupUID, settingsUID, title, dnsName, zombie, description, exclusiveMenuMode, groupPrecedenceUID, createdDate);
    }
    else
    {
      result = new Site(uid, mainRepositoryUID, sharedRepositoryUID, menuUID, requiredMenuUID, requiredMenuPosition, adminGroupUID, newUsersGroupUID, selfRegisteredGroupUID, settingsUID, title, dnsName, zombie, description, exclusiveMenuMode, groupPrecedenceUID, type, createdDate);
    }

    result.addPropertyChangeListener(getSiteManager());
    result.addVetoableChangeListener(this);
    return result;
  }

  /**
   * Counts rows of the given type, zombies included. COUNT(*) always returns one row, so the 0
   * default is only kept if that row is absent.
   */
  public int numberOfSites(String type)
    throws SiteException
  {
    int result = 0;

    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      con = this.connectionPool.getConnection();

      stmt = con.prepareStatement("SELECT COUNT(*) FROM Sites WHERE type=?");
      stmt.setString(1, type);

      rs = stmt.executeQuery();
      if (rs.next())
        result = rs.getInt(1);

    }
    catch (TimeoutException ex)
    {
      throw new SiteException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      this.connectionPool.returnBadConnection(con);
      con = null;

      throw new SiteException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally
    {
      if (rs != null) {
        try {
          rs.close();
        }
        catch (SQLException ex)
        {
        }
      }
      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (SQLException ex)
        {
        }
      }
      if (con != null) {
        this.connectionPool.returnConnection(con);
      }
    }

    return result;
  }

  /**
   * Deletes the given sites by uniqueid in one transaction, then detaches the listeners once the
   * commit succeeds. Any SQLException rolls back, discards the connection and throws
   * CannotDeleteSiteException.
   */
  public void deleteSites(Collection sites)
    throws CannotDeleteSiteException
  {
    Connection con = null;
    PreparedStatement stmt = null;
    boolean oldAutoCommit = true;
    try
    {
      con = this.connectionPool.getConnection();
      oldAutoCommit = con.getAutoCommit();
      con.setAutoCommit(false);

      stmt = con.prepareStatement("DELETE FROM Sites WHERE uniqueid=?");

      Iterator i = sites.iterator();
      while (i.hasNext()) {
        Site s = (Site)i.next();

        stmt.setString(1, s.getUID());

        int rowCount = stmt.executeUpdate();
        // A uid with no row deletes 0 rows; this is only logged and the other deletes still go
        // ahead.
        if (rowCount != 1)
          LOG.debug("[Site] [Persistence] Deleted " + rowCount + " record(s) when should have been only 1");
      }
    }
    catch (TimeoutException ex)
    {
      throw new CannotDeleteSiteException("Cannot connect to DB: " + ex.getMessage(), ex);
    }
    catch (SQLException ex) {
      try {
        con.rollback();
      }
      catch (SQLException ex2)
      {
      }

      this.connectionPool.returnBadConnection(con);
      con = null;

      throw new CannotDeleteSiteException("Problem with DB: " + ex.getMessage(), ex);
    }
    finally
    {
      // If closing the statement fails, the work is rolled back and con is nulled, so the commit
      // below is skipped and the deletes are lost without an exception.
      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (SQLException ex) {
          try {
            con.rollback();
          }
          catch (SQLException ex2)
          {
          }

          this.connectionPool.returnBadConnection(con);

          con = null;
        }
      }

      if (con != null)
        try {
          // Commit happens in finally, so it runs only when con is still set, that is when no
          // earlier SQLException discarded it.
          con.commit();
          con.setAutoCommit(oldAutoCommit);
          this.connectionPool.returnConnection(con);

          // The listeners are removed once the rows are deleted, so later changes to these Site
          // objects do not try to update a missing row.
          Iterator j = sites.iterator();
          while (j.hasNext()) {
            Site s = (Site)j.next();
            s.removeVetoableChangeListener(this);
            s.removePropertyChangeListener(getSiteManager());
          }
        }
        catch (SQLException ex) {
          this.connectionPool.returnBadConnection(con);

          con = null;

          throw new CannotDeleteSiteException("Problem with DB: " + ex.getMessage(), ex);
        }
    }
  }

  /**
   * Writes a bean property change to the database before the Site accepts it, choosing the handler
   * by the old value's runtime type. Boolean goes to the boolean handler and Integer to the
   * integer handler; anything else, including a null old value, is treated as a String. Throwing
   * PropertyVetoException vetoes the change under the java.beans listener contract.
   */
  public void vetoableChange(PropertyChangeEvent evt)
    throws PropertyVetoException
  {
    if ((evt.getOldValue() instanceof Boolean))
      booleanVetoableChange(evt);
    else if ((evt.getOldValue() instanceof Integer))
      integerVetoableChange(evt);
    else
      stringVetoableChange(evt);
  }

  /**
   * Persists a Boolean property. Only exclusiveMenuMode is mapped to its column; any other
   * property name is used as the column name unchanged, so "zombie" updates the zombie column.
   */
  private void booleanVetoableChange(PropertyChangeEvent evt)
    throws PropertyVetoException
  {
    Site site = (Site)evt.getSource();
    String propertyName = evt.getPropertyName();
    Boolean oldValue = (Boolean)evt.getOldValue();
    Boolean newValue = (Boolean)evt.getNewValue();

    if ("exclusiveMenuMode".equals(propertyName))
      propertyName = "exclusive_menu_mode";
    // For exclusiveMenuMode this builds "UPDATE Sites SET exclusive_menu_mode=? WHERE uniqueid=?";
    // only the new value and the uid are bound as parameters.
    String sql = new StringBuffer().append("UPDATE Sites SET ").append(propertyName).append("=? WHERE uniqueid=?").toString();

    Connection con = null;
    PreparedStatement stmt = null;
    try
    {
      con = this.connectionPool.getConnection();
      stmt = con.prepareStatement(sql);
      // newValue must be non-null, since it is unboxed here.
      stmt.setBoolean(1, newValue.booleanValue());
      stmt.setString(2, site.getUID());

      int rowCount = stmt.executeUpdate();
      if (rowCount != 1)
        LOG.debug("[Site] [Persistence] Updated " + rowCount + " record(s) when should have been only 1");
    }
    catch (TimeoutException ex)
    {
      // A pool timeout vetoes the change, so the in-memory site keeps its old value.
      throw new PropertyVetoException("Timed out while connecting to DB: " + ex.getMessage(), evt);
    }
    catch (SQLException ex) {
      // The connection is discarded before the SQLState is checked, so both exception branches
      // below have already released it.
      this.connectionPool.returnBadConnection(con);
      con = null;

      // A constraint violation gets its own exception type, letting callers tell a conflicting
      // value from other database errors.
      if (DBManagerUtils.isIntegrityConstraintViolation(ex.getSQLState()))
      {
        throw new SQLConstraintViolationException(ex.getMessage(), evt);
      }

      throw new PropertyVetoException("Problem with DB: " + ex.getMessage(), evt);
    }
    finally
    {
      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (SQLException ex)
        {
        }
      }
      if (con != null)
        this.connectionPool.returnConnection(con);
    }
  }

  /**
   * Persists an Integer property the same way; requiredMenuPosition maps to required_menu_position
   * and any other name is used as the column name as is.
   */
  private void integerVetoableChange(PropertyChangeEvent evt)
    throws PropertyVetoException
  {
    Site site = (Site)evt.getSource();
    String propertyName = evt.getPropertyName();
    Integer oldValue = (Integer)evt.getOldValue();
    Integer newValue = (Integer)evt.getNewValue();

    if ("requiredMenuPosition".equals(propertyName))
      propertyName = "required_menu_position";
    String sql = new StringBuffer().append("UPDATE Sites SET ").append(propertyName).append("=? WHERE uniqueid=?").toString();

    Connection con = null;
    PreparedStatement stmt = null;
    try
    {
      con = this.connectionPool.getConnection();
      stmt = con.prepareStatement(sql);
      // A null new value would fail at unboxing, so integer properties must always carry a value.
      stmt.setInt(1, newValue.intValue());
      stmt.setString(2, site.getUID());

      int rowCount = stmt.executeUpdate();
      if (rowCount != 1)
        LOG.debug("[Site] [Persistence] Updated " + rowCount + " record(s) when should have been only 1");
    }
    catch (TimeoutException ex)
    {
      throw new PropertyVetoException("Timed out while connecting to DB: " + ex.getMessage(), evt);
    }
    catch (SQLException ex) {
      this.connectionPool.returnBadConnection(con);
      con = null;

      if (DBManagerUtils.isIntegrityConstraintViolation(ex.getSQLState()))
      {
        throw new SQLConstraintViolationException(ex.getMessage(), evt);
      }

      throw new PropertyVetoException("Problem with DB: " + ex.getMessage(), evt);
    }
    finally
    {
      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (SQLException ex)
        {
        }
      }
      if (con != null)
        this.connectionPool.returnConnection(con);
    }
  }

  /**
   * Persists a String property, mapping the listed bean names to their columns; unlisted names
   * such as title or description already match their columns and pass through. A null new value is
   * bound as SQL NULL through setString.
   */
  private void stringVetoableChange(PropertyChangeEvent evt)
    throws PropertyVetoException
  {
    Site site = (Site)evt.getSource();
    String propertyName = evt.getPropertyName();
    String oldValue = (String)evt.getOldValue();
    String newValue = (String)evt.getNewValue();

    if ("requiredMenu".equals(propertyName)) {
      propertyName = "required_menu";
    } else if ("newUsersGroup".equals(propertyName)) {
      propertyName = "new_users_group";
    } else if ("selfRegisteredGroup".equals(propertyName)) {
      propertyName = "self_reg_group";
    } else if ("dnsName".equals(propertyName)) {
      propertyName = "dns_name";
    } else if ("adminGroup".equals(propertyName)) {
      propertyName = "admin_group";
    } else if ("mainRepository".equals(propertyName)) {
      propertyName = "main_repository";
    } else if ("sharedRepository".equals(propertyName)) {
      propertyName = "shared_repository";
    } else if ("groupPrecedence".equals(propertyName)) {
      propertyName = "group_precedence";
    }
    // For dnsName this builds "UPDATE Sites SET dns_name=? WHERE uniqueid=?", and a duplicate DNS
    // name surfaces as an integrity-constraint SQLState below.
    String sql = new StringBuffer().append("UPDATE Sites SET ").append(propertyName).append("=? WHERE uniqueid=?").toString();

    Connection con = null;
    PreparedStatement stmt = null;
    try
    {
      con = this.connectionPool.getConnection();
      stmt = con.prepareStatement(sql);
      stmt.setString(1, newValue);
      stmt.setString(2, site.getUID());

      int rowCount = stmt.executeUpdate();
      if (rowCount != 1)
        LOG.debug("[Site] [Persistence] Updated " + rowCount + " record(s) when should have been only 1");
    }
    catch (TimeoutException ex)
    {
      throw new PropertyVetoException("Timed out while connecting to DB: " + ex.getMessage(), evt);
    }
    catch (SQLException ex) {
      this.connectionPool.returnBadConnection(con);
      con = null;

      if (DBManagerUtils.isIntegrityConstraintViolation(ex.getSQLState()))
      {
        throw new SQLConstraintViolationException(ex.getMessage(), evt);
      }

      throw new PropertyVetoException("Problem with DB: " + ex.getMessage(), evt);
    }
    finally
    {
      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (SQLException ex)
        {
        }
      }
      if (con != null)
        this.connectionPool.returnConnection(con);
    }
  }

  /**
   * Turns an optional single sort specification into a field name and direction, then delegates to
   * the string overload. A null or empty collection sorts by title ascending; more than one
   * specification or a non-SortSpecification element throws IllegalArgumentException.
   */
  public PagedIterator getList(Collection sortSpecifications, Collection filters, int rowsPerPage)
  {
    String fieldToSortOn = "sort_by_title";
    boolean sortAscending = true;
    if ((sortSpecifications != null) && (sortSpecifications.size() > 1)) {
      throw new IllegalArgumentException("This ListGenerator implementation will only support a single sort specification.");
    }

    if ((sortSpecifications != null) && (sortSpecifications.size() == 1)) {
      Object sortSpecification = sortSpecifications.iterator().next();
      if (!(sortSpecification instanceof SortSpecification))
        throw new IllegalArgumentException("sortSpecifications argument to getList(Collection,Collection,int) must contain only SortSpecification objects.");

      // The field name is lower-cased before matching, so "SORT_BY_DNS_NAME" selects the dns_name
      // column.
      fieldToSortOn = ((SortSpecification)sortSpecification).getFieldName().toLowerCase();
      sortAscending = ((SortSpecification)sortSpecification).isAscendingSort();
    }
    return getList(fieldToSortOn, sortAscending, filters, rowsPerPage);
  }

  /**
   * Maps the sort key to a column, adds the zombie filter and wraps an SQLFilteredIterator over
   * Sites keyed by uniqueid in a CollectionPagedIterator. Only "sort_by_dns_name" and
   * "sort_by_title" are accepted; anything else throws IllegalArgumentException.
   */
  public PagedIterator getList(String fieldToSortOn, boolean sortAscending, Collection filters, int rowsPerPage)
  {
    String columnName = null;
    if ("sort_by_dns_name".equals(fieldToSortOn))
      columnName = "dns_name";
    else if ("sort_by_title".equals(fieldToSortOn)) {
      columnName = "title";
    }
    else
    {
      throw new IllegalArgumentException("This ListGenerator implementation only supports sorting by titles and site dns names");
    }

    // The filter is added to the caller's collection, so filters must be non-null and modifiable,
    // and reusing the same collection adds the filter again on each call.
    filters.add(getZombieSitesFilter());

    return new CollectionPagedIterator(new SQLFilteredIterator(this.manager, this.connectionPool, "Sites", "uniqueid", columnName, sortAscending, 1, filters, rowsPerPage), rowsPerPage);
  }

  /**
   * Builds a new SQLFilter on the zombie column with the value 1 on each call; getList adds it to
   * every list request.
   */
  private SQLFilter getZombieSitesFilter()
  {
    return new SQLFilter("zombie", 3, new Integer(1), 2);
  }
}
