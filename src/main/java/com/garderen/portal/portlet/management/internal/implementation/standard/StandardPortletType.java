/*
 * Models one portlet type as a row in the PortletTypes table paired with a provider-side
 * PortletTypeSpi, and keeps a static cache keyed by UID in step with that table. Instances come
 * from the static finders, which read a row and call one of the two row constructors, or from the
 * SPI-based constructor followed by save(true), which inserts the row and registers the UID.
 * save(false) drops the cache entry and then updates the row. delete() hands the UID to
 * PortletTypeManager, while deleteImpl() removes derived portlets, the cache entry, the row and
 * the SPI in that order and then deregisters. Every database method pairs transaction.begin() with
 * transaction.end() in a finally block, closes its statement there, and marks the transaction
 * corrupt on SQL errors.
 */
package com.garderen.portal.portlet.management.internal.implementation.standard;

import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.PrincipalSet;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.StringUtils;
import com.ixrotia.common.listgenerator.filter.AbstractFilteredIterator;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.user.User;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletAvailability;
import com.garderen.portal.portlet.management.external.PortletCategory;
import com.garderen.portal.portlet.management.external.PortletCategoryManager;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletPermission;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletServiceProvider;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.PortletTypeManager;
import com.garderen.portal.portlet.management.external.PortletTypePermission;
import com.garderen.portal.portlet.management.external.util.DeterministicUIDMaker;
import com.garderen.portal.portlet.management.internal.implementation.PortletTypeInternal;
import com.garderen.portal.portlet.management.internal.implementation.provider.PortletServiceProviderRegistry;
import com.garderen.portal.portlet.management.internal.implementation.transaction.Transaction;
import com.garderen.portal.portlet.management.internal.implementation.transaction.TransactionManager;
import com.garderen.portal.portlet.management.internal.implementation.util.PortletAssertion;
import com.garderen.portal.portlet.management.internal.implementation.util.PortletManagementSizeBasedStrategy;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeSpi;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;

import javax.naming.NamingException;

/**
 * Identity rests on the UID alone: equals accepts any PortletType with the same UID and hashCode
 * uses the UID. Title, description and keywords can be changed in memory and only reach the
 * database when save is called.
 */
public class StandardPortletType implements PortletType, PortletTypeInternal {

  /**
   * Also used by the nested PortletTypeIterator to log lookups that fail.
   */
  private static final LogWrapper LOG = new LogWrapper(
      StandardPortletType.class,
      "com.garderen.portal.portlet.management.internal.implementation");

  /**
   * Primary key value. It is the cache key, parameter 1 of both insert and update, and the WHERE
   * value for update and delete.
   */
  private String UID;

  private String title;

  private String description;

  /**
   * Held as a fresh Date built from the Timestamp's millisecond value, so later changes to the
   * caller's Timestamp do not reach this field.
   */
  private Date createdDate;

  /**
   * Resolved from serviceProviderName in the row constructors, and from the SPI's manager in the
   * SPI constructor.
   */
  private PortletServiceProvider provider;

  /**
   * Persisted to service_provider_name and used to look up the provider again when the row is
   * reloaded.
   */
  private String serviceProviderName;

  /**
   * Null means "no keywords" and is stored as SQL NULL. Otherwise it is written as one
   * space-separated string and split on whitespace when read back.
   */
  private List keywords;

  /**
   * Provider-side counterpart. Its ID is stored in service_provider_id, and several getters
   * delegate straight to it.
   */
  private PortletTypeSpi portletTypeSpi;

  /**
   * Shared by every instance. It stays null if getPortletTypeCache fails to look up or create the
   * cache.
   */
  private static Cache portletTypeCache;
  
  static {
    // Builds the cache at class load so that save and deleteFromCache can use the field directly
    // instead of going through the getter.
    getPortletTypeCache();
  }

  /**
   * Row constructor. It resolves the SPI by asking the provider's type manager for the stored
   * service provider ID, and throws PortletResourceNotFoundException when the manager returns
   * null. Keywords are split on whitespace, so "news sports  local" becomes [news, sports, local].
   * This constructor leaves the list modifiable.
   */
  public StandardPortletType(String pUID, String pTitle, String pDescription, Timestamp pCreatedDate, String pServiceProviderID, String pServiceProviderName, String pKeywords) throws PortletResourceNotFoundException {
    // Runs before any field is set, so a row with oversized or blank values raises
    // IllegalArgumentException without producing a half-built object.
    checkInput(pUID, pServiceProviderID, pTitle, pDescription, pServiceProviderName);
    UID = pUID;
    title = pTitle;
    description = pDescription;
    // A null created date falls back to the time of construction.
    createdDate = (pCreatedDate == null) ? new Date() : new Date(pCreatedDate.getTime());
    serviceProviderName = pServiceProviderName;
    provider = PortletServiceProviderRegistry.getInstance().getPortletServiceProviderByName(pServiceProviderName);
    portletTypeSpi = PortletServiceProviderRegistry.getInstance().getPortletTypeManager(provider).getPortletType(pServiceProviderID);
    if (portletTypeSpi == null) {
      throw new PortletResourceNotFoundException("StandardPortletType.StandardPortletType(){portletTypeSpi=NULL}");
    }
    // A null keyword string leaves the field null, which getKeywords later turns into an empty
    // list.
    if (pKeywords != null) {
      keywords = new ArrayList();
      StringTokenizer keywordTokenizer = new StringTokenizer(pKeywords);
      while (keywordTokenizer.hasMoreTokens()) {
        keywords.add(keywordTokenizer.nextToken());
      }
    }
  }

  /**
   * Row constructor for callers that already hold the SPI, such as getPortletType(PortletTypeSpi).
   * No SPI lookup happens here; only the provider is resolved by name.
   */
  public StandardPortletType(String pUID, String pTitle, String pDescription, Timestamp pCreatedDate, PortletTypeSpi pPortletTypeSpi, String pServiceProviderName, String pKeywords) throws PortletResourceNotFoundException {
    checkInput(pUID, pPortletTypeSpi.getID(), pTitle, pDescription, pServiceProviderName);
    if (pPortletTypeSpi == null) {
      throw new PortletResourceNotFoundException("StandardPortletType.StandardPortletType(){portletTypeSpi=NULL}");
    }
    UID = pUID;
    title = pTitle;
    description = pDescription;
    createdDate = (pCreatedDate == null) ? new Date() : new Date(pCreatedDate.getTime());
    serviceProviderName = pServiceProviderName;
    provider = PortletServiceProviderRegistry.getInstance().getPortletServiceProviderByName(pServiceProviderName);
    portletTypeSpi = pPortletTypeSpi;
    if (pKeywords != null) {
      keywords = new ArrayList();
      StringTokenizer keywordTokenizer = new StringTokenizer(pKeywords);
      while (keywordTokenizer.hasMoreTokens()) {
        keywords.add(keywordTokenizer.nextToken());
      }
      // Wrapped so callers of getKeywords cannot change the list.
      keywords = Collections.unmodifiableList(keywords);
    }
  }

  /**
   * Builds a type that is not yet in the database. The UID comes from DeterministicUIDMaker
   * applied to the SPI's ID, the provider is found through the SPI's manager, and the provider
   * name is taken from that provider. checkInput runs last because the UID and the name are only
   * known after these steps. Persist the object with save(true).
   */
  public StandardPortletType(String pTitle, String pDescription, List pKeywords, PortletTypeSpi pPortletTypeSpi) throws PortletResourceNotFoundException {
    UID = DeterministicUIDMaker.getInstance().makeUID(pPortletTypeSpi.getID());
    title = pTitle;
    description = pDescription;
    createdDate = new Date();
    provider = PortletServiceProviderRegistry.getInstance().getPortletTypeServiceProviderByManager(pPortletTypeSpi.getManager());
    serviceProviderName = provider.getName();
    portletTypeSpi = pPortletTypeSpi;
    if (pPortletTypeSpi == null) {
      throw new NullPointerException("StandardPortletType.StandardPortletType(){portletTypeSpi=NULL}");
    }
    // Collections.unmodifiableList is a view, so changes the caller later makes to pKeywords still
    // show through getKeywords.
    keywords = (pKeywords == null) ? null : Collections.unmodifiableList(pKeywords);
    checkInput(UID, pPortletTypeSpi.getID(), title, description, serviceProviderName);
  }

  public PortletTypeSpi getPortletTypeSpi() {
    return portletTypeSpi;
  }

  /**
   * Length is bounded by the 80-character title column. A rejected value leaves the old title in
   * place. The change is in memory only until save(false).
   */
  public void setTitle(String pTitle) {
    if (PortletAssertion.isIgnWhspLenValid(pTitle, DBDictionary.SIZE_OF_TABLE_PORTLET_TYPES_COLUMN_TITLE, false)) {
      title = pTitle;
    } else {
      throw new IllegalArgumentException("portlet type title must be at least one character long and at most 80 characters");
    }
  }

  /**
   * Null is accepted and clears the description, which save then writes as SQL NULL. Non-null
   * values are bounded by the 255-character column.
   */
  public void setDescription(String pDescription) {
    if (pDescription != null) {
      if (PortletAssertion.isIgnWhspLenValid(pDescription, DBDictionary.SIZE_OF_TABLE_PORTLET_TYPES_COLUMN_DESCRIPTION, false)) {
        description = pDescription;
      } else {
        throw new IllegalArgumentException("portlet type description cannot exceed 255 characters.");
      }
    } else {
      description = pDescription;
    }
  }

  /**
   * Stores the list reference as given, without wrapping. Its String elements are joined with
   * spaces on save.
   */
  public void setKeywords(List pKeywords) {
    keywords = pKeywords;
  }

  /**
   * With isCreate true this runs the 7-parameter INSERT and then registers the UID. With false it
   * drops the cache entry and runs the UPDATE, whose 8th parameter is the UID in the WHERE clause.
   * Checked failures are collected in ex and thrown as PortletPersistenceException only after the
   * statement is closed and the transaction ended. Returns this object.
   */
  public PortletType save(boolean isCreate) throws PortletPersistenceException {
    Transaction transaction = TransactionManager.getInstance().getTransaction();
    transaction.begin();
    Connection c = null;
    PreparedStatement pstmt = null;
    Exception ex = null;
    try {
      if (isCreate == false) {
        // Removes the cached entry for this UID before the row changes, so the cache does not keep
        // serving the old values.
        portletTypeCache.invalidate(UID);
      }
      c = transaction.getConnection();
      if (c != null) {
        // Both statements list the same seven columns in the same order, so parameters 1 to 7 are
        // bound identically for insert and update.
        pstmt = c.prepareStatement(isCreate ? DBDictionary.PORTLET_TYPE_INSERT_STMT : DBDictionary.PORTLET_TYPE_UPDATE_STMT);
        pstmt.setString(1, UID);
        pstmt.setString(2, title);
        if (description == null) {
          pstmt.setNull(3, Types.VARCHAR);
        } else {
          pstmt.setString(3, description);
        }
        // The original creation time is written on every save, so an update rewrites the same
        // value.
        pstmt.setTimestamp(4, new Timestamp(createdDate.getTime()));
        pstmt.setString(5, portletTypeSpi.getID());
        pstmt.setString(6, serviceProviderName);
        if (keywords == null) {
          pstmt.setNull(7, Types.VARCHAR);
        } else {
          // Joins the keywords with single spaces to match the whitespace split in the
          // constructors. For example, [a, b, c] is stored as "a b c". A keyword that itself
          // contains a space comes back as two keywords after a reload.
          StringBuffer keywordsBuffer = new StringBuffer();
          Iterator i = keywords.iterator();
          while (i.hasNext()) {
            keywordsBuffer.append((String) i.next());
            if (i.hasNext()) {
              keywordsBuffer.append(" ");
            }
          }
          pstmt.setString(7, keywordsBuffer.toString());
        }
        if (isCreate == false) {
          // Only the UPDATE has an 8th placeholder.
          pstmt.setString(8, UID);
        }
        pstmt.executeUpdate();
        // Reached only after executeUpdate succeeds. When the insert hits a constraint violation,
        // neither registration nor an exception happens.
        if (isCreate) {
          register();
        }
      } else {
        throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
      }
    } catch (SQLException ex1) {
      if (DBManagerUtils.isIntegrityConstraintViolation(ex1.getSQLState())) {
        // Constraint Violation found.  Assume this is because of cluster deployment via an app server,
        // so the rest of the initialization process can continue.
        LOG.debug("Constraint violation found during Portlet Type deployment. Assuming this " +
          "is because of cluster deployment via an app server, and therefore appropriate to continue. " +
          "Exception Message: " + ex1.getMessage());
      } else {
        // Only SQL errors other than constraint violations mark the transaction corrupt. Timeouts,
        // UID errors and cache errors are wrapped without doing so.
        transaction.setToCorrupt();
        ex = ex1;
      }
    } catch (TimeoutException ex1) {
      ex = ex1;
    } catch (UIDException ex1) {
      ex = ex1;
    } catch (CacheException e) {
      ex = e;
    } finally {
      try {
        if (pstmt != null) {
          pstmt.close();
        }
      } catch (SQLException ex1) {
        LOG.warning(ex1);
      }
      // Always paired with the begin() at the top, including when an exception is pending.
      transaction.end();
      if (ex != null) {
        throw new PortletPersistenceException(ex);
      }
    }
    return this;
  }

  /**
   * Deletes through PortletTypeManager by UID rather than removing the row here.
   */
  public void delete() throws PortletPersistenceException {
    PortletTypeManager portletTypeManager = PortletTypeManager.getInstance();
    try {
      portletTypeManager.deleteObjectFromUID(UID);
    } catch (UIDException ex1) {
      throw new PortletPersistenceException(ex1);
    }
  }

  /**
   * Order matters: derived portlets are deleted while the type row still exists, then the cache
   * entry, the row, the SPI, and finally the UID registration. A PortletResourceNotFoundException
   * from a portlet becomes IllegalStateException. A PortletPersistenceException from any step
   * passes through unchanged, and the later steps are skipped.
   */
  public void deleteImpl() throws PortletPersistenceException {
    Exception ex = null;
    try {
      // Portlets of this type are left alone unless the provider reports that it supports
      // cascading.
      if (getPortletServiceProvider().supportsCascadeToPortletOnPortltetTypeDelete()) {
        deleteDerivedPortlets();
      }
      deleteFromCache(UID);
      deleteFromDB(UID);
      deleteFromProvider();
      deregister();
    } catch (PortletResourceNotFoundException ex1) {
      throw new IllegalStateException("The Portlet Management System is in an invalid state. "
          + "Unable to delete all Portlets of a given Portlet Type because one or more " +
          "Portlets are not able to initialize. This is because not all required " +
          "resources " + "are available. " + "Nested Exception: " + ex1);
    } catch (UIDException ex1) {
      ex = ex1;
    } catch (CacheException e) {
      ex = e;
    } finally {
      if (ex != null) {
        throw new PortletPersistenceException(ex);
      }
    }
  }

  private void deleteFromProvider() throws PortletPersistenceException {
    portletTypeSpi.delete();
  }

  private void deleteFromCache(String uid) throws CacheException {
    portletTypeCache.invalidate(uid);
  }

  /**
   * Static so that deleteObjectBySpID can delete by UID without an instance. It has its own
   * begin()/end() pair. If no row matches, zero rows are deleted and no error is raised.
   */
  private static void deleteFromDB(String pUID) throws PortletPersistenceException {
    Transaction transaction = TransactionManager.getInstance().getTransaction();
    transaction.begin();
    Connection c = null;
    PreparedStatement pstmt = null;
    Exception ex = null;
    try {
      c = transaction.getConnection();
      if (c != null) {
        pstmt = c.prepareStatement(DBDictionary.PORTLET_TYPE_DELETE_STMT);
        pstmt.setString(1, pUID);
        pstmt.executeUpdate();
      } else {
        throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
      }
    } catch (TimeoutException ex0) {
      ex = ex0;
    } catch (SQLException ex1) {
      transaction.setToCorrupt();
      ex = ex1;
    } catch (PortletPersistenceException pme) {
      throw pme;
    } finally {
      try {
        if (pstmt != null) {
          pstmt.close();
        }
      } catch (SQLException ex1) {
        LOG.warning(ex1);
      }
      transaction.end();
      if (ex != null) {
        throw new PortletPersistenceException(ex);
      }
    }
  }

  /**
   * Fetches every portlet of this type by UID and deletes each through its own delete(). The first
   * failure stops the loop, and the remaining portlets are left in place.
   */
  private void deleteDerivedPortlets() throws PortletPersistenceException, PortletResourceNotFoundException {
    Set portlets = StandardPortlet.getPortletsByPortletType(UID);
    Iterator iter = portlets.iterator();
    Portlet portlet = null;
    while (iter.hasNext()) {
      portlet = (Portlet) iter.next();
      portlet.delete();
    }
  }

  /**
   * Called only from save after a successful insert.
   */
  private void register() throws UIDException {
    UIDRegistry.getInstance().registerUID(this);
  }

  /**
   * Last step of deleteImpl, after the row and the SPI are gone.
   */
  private void deregister() throws UIDException {
    UIDRegistry.getInstance().deregisterUID(this);
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  /**
   * A null field yields a new empty unmodifiable list. Otherwise this returns the stored list,
   * which is unmodifiable when set by the constructors but is the caller's own list when set
   * through setKeywords.
   */
  public List getKeywords() {
    return (keywords == null) ? Collections.unmodifiableList(new ArrayList()) : keywords;
  }

  /**
   * The count comes from getPortletsForSiteUID. Any SiteException from it is rethrown as
   * PortletPersistenceException.
   */
  public int getPortletCount(Site siteContext) throws PortletPersistenceException {
    if (siteContext == null) {
      throw new NullPointerException("StandardPortletType.getPortletCount(site=NULL){}");
    }
    int portletsUnderSite = 0;
    SiteException ex = null;
    try {
      LOG.debug("SUPPORT: getPortletsForSite.");
      portletsUnderSite = getPortletsForSiteUID(siteContext);
    } catch (SiteException ex1) {
      ex = ex1;
    } finally {
      if (ex != null) {
        throw new PortletPersistenceException(ex);
      }
    }
    return portletsUnderSite;
  }

  /**
   * On the system admin site this counts every portlet of this type. On any other site it counts
   * only portlets that RepositoryElemRef links to the site's main repository. For example, a type
   * with 5 portlets, 2 of them referenced from repository R, gives 5 on the admin site and 2 on a
   * site whose main repository is R. An empty repository UID is rejected before the database is
   * touched.
   */
  private int getPortletsForSiteUID(Site siteContext) throws PortletPersistenceException, SiteException {
    String repUID = null;
    if (StringUtils.isEmpty(siteContext.getMainRepositoryUID())) {
      LOG.error("Can't call getPortletsForSiteUID with null portlet.");
      throw new PortletPersistenceException("Can't call getPortletsForSiteUID with null siteUID.");
    }
    repUID = siteContext.getMainRepositoryUID();
    Transaction transaction = TransactionManager.getInstance().getTransaction();
    Connection c = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String query = null;
    // The choice between the two queries rests on Site.equals against the system admin site.
    boolean systemAdminSite = siteContext.equals(SiteManager.getInstance().getSystemAdminSite());
    if (systemAdminSite) {
      query = "select count(portlet_uid) from Portlets where portlet_type_uid = ?";
    } else {
      query = "select count(a.portlet_uid) from Portlets a, RepositoryElemRef b where a.portlet_uid = b.repository_element AND b.target_repository = ? AND a.portlet_type_uid = ?";
    }
    // begin() is called after the query is chosen, so the checks above do not open a transaction.
    transaction.begin();
    try {
      c = transaction.getConnection();
      if (c != null) {
        pstmt = c.prepareStatement(query);
        if (systemAdminSite) {
          pstmt.setString(1, UID);
        } else {
          pstmt.setString(1, repUID);
          pstmt.setString(2, UID);
        }
        rs = pstmt.executeQuery();
        int count = 0;
        // COUNT returns a single row. If no row comes back, the count stays 0.
        if (rs.next()) {
          count = rs.getInt(1);
        }
        // Returning inside try still runs the finally block, which closes the statement and ends
        // the transaction.
        return count;
      } else {
        throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
      }
    } catch (SQLException ex1) {
      transaction.setToCorrupt();
      throw new PortletPersistenceException(ex1);
    } catch (TimeoutException e) {
      throw new PortletPersistenceException(e);
    } finally {
      try {
        if (pstmt != null) {
          pstmt.close();
        }
      } catch (SQLException ex1) {
        LOG.warning(ex1);
      }
      transaction.end();
    }
  }

  /**
   * Uses the SPI's default category name as a friendly ID. If no category has that ID, it falls
   * back to the category titled "Other" in the system admin site. If that is also missing, it
   * throws IllegalStateException. The admin site is fetched before the first lookup so the
   * fallback can use it.
   */
  public PortletCategory getPortletCategory() throws PortletPersistenceException {
    String categoryFriendlyID = portletTypeSpi.getDefaultPortletCategoryName();
    Site systemAdminSite = null;
    PortletCategoryManager portletCategoryMgr = PortletCategoryManager.getInstance();
    try {
      systemAdminSite = SiteManager.getInstance().getSystemAdminSite();
      return portletCategoryMgr.getPortletCategoryByFriendlyID(categoryFriendlyID);
    } catch (SiteException ex1) {
      throw new PortletPersistenceException(ex1);
    } catch (PortletResourceNotFoundException ex1) {
      try {
        return portletCategoryMgr.getPortletCategoryByTitle("Other", systemAdminSite);
      } catch (PortletResourceNotFoundException ex2) {
        throw new IllegalStateException("The Portlet Category System is in an illegal state. Cannot retrieve the Other Category for the Server Console. Caused By: " + ex2.getMessage());
      }
    }
  }

  public SortedSet getSupportedLocaleNames() {
    return portletTypeSpi.getSupportedLocaleNames();
  }

  public PortletServiceProvider getPortletServiceProvider() {
    return provider;
  }

  public boolean isHighlyConfigurable() {
    return portletTypeSpi.requiresIndividualConfiguration();
  }

  /**
   * Collects all parent principals of the user and asks AuthorizationManager whether they hold the
   * permission on this type within siteContext. siteContext is not checked and is passed through
   * as given. An AuthorizationException counts as a denial.
   */
  public boolean isAuthorized(User user, PortletTypePermission permission, Site siteContext) {
    if (user == null) {
      throw new NullPointerException("StandardPortletType.isAuthorized(user=NULL,portletTypePermission,siteContext){}");
    }
    if (permission == null) {
      throw new NullPointerException("StandardPortletType.isAuthorized(user,portletTypePermission=NULL,siteContext){}");
    }
    boolean authorized;
    Permission priv = permission.getPermission();
    try {
      PrincipalSet all = user.getAllParentPrincipals(true);
      AuthorizationManager authMgr = AuthorizationManager.getAuthorizationManager();
      authorized = authMgr.isAuthorized(this, all, priv, siteContext);
    } catch (AuthorizationException ex1) {
      authorized = false;
    }
    return authorized;
  }

  public boolean isGrantedOnCreation(PortletPermission permission) {
    if (permission == null) {
      throw new NullPointerException("StandardPortletType.isGrantedOnCreation(portletPermission==NULL){}");
    }
    return portletTypeSpi.isGrantedOnCreation(permission);
  }

  public boolean isSecure() {
    return portletTypeSpi.isSecure();
  }

  public PortletAvailability getPortletAvailability() throws PortletPersistenceException {
    return portletTypeSpi.getPortletAvailability();
  }

  public String getUID() {
    return UID;
  }

  public String getUIDType() {
    return "PortletType";
  }

  /**
   * Fixed at false for every portlet type.
   */
  public boolean hasEndUserPermissions() {
    return false;
  }

  /**
   * "std" returns the "module_type" space. If that lookup fails, the error is logged and null is
   * returned. "cst" throws AuthorizationSpaceException, and null or any other value throws
   * IllegalArgumentException.
   */
  public AuthorizationSpace getAuthorizationSpace(String type) throws AuthorizationSpaceException {
    if (type != null && (type.equals("std") || type.equals("cst"))) {
      if (type.equals("std")) {
        AuthorizationManager authMgr = AuthorizationManager.getAuthorizationManager();
        AuthorizationSpace authSpace = null;
        try {
          authSpace = authMgr.getAuthorizationSpace("module_type");
        } catch (AuthorizationSpaceException ae) {
          LOG.error("getAuthorizationSpace error=" + ae.getMessage());
        }
        return authSpace;
      } else {
        throw new AuthorizationSpaceException("portlet types only have a standard space.");
      }
    } else {
      throw new IllegalArgumentException("called getAuthorizationSpace(String) with a null or invalid parameter.");
    }
  }

  public boolean equals(Object obj) {
    boolean result = false;
    if ((obj != null) && (obj instanceof PortletType)) {
      if (obj == this) {
        result = true;
      } else {
        // Compares UIDs, so a different PortletType implementation with the same UID also counts
        // as equal.
        result = UID.equals(((PortletType) obj).getUID());
      }
    }
    return result;
  }

  public int hashCode() {
    return UID.hashCode();
  }

  /**
   * isUID selects the lookup by UID or by service provider ID, and only the first matching row is
   * used. The row constructor resolves the SPI again through the registry. A timeout is reported
   * as PortletResourceNotFoundException, and SQL errors mark the transaction corrupt and become
   * PortletPersistenceException.
   */
  public static PortletType getPortletType(String pID, boolean isUID) throws PortletResourceNotFoundException, PortletPersistenceException {
    if (pID == null) {
      throw new NullPointerException("StandardPortletType.getPortletType(ID=NULL){}");
    }
    Transaction transaction = TransactionManager.getInstance().getTransaction();
    transaction.begin();
    Connection c = null;
    PreparedStatement pstmt = null;
    ResultSet rst = null;
    PortletType pt = null;
    try {
      c = transaction.getConnection();
      if (c != null) {
        pstmt = c.prepareStatement(isUID ? DBDictionary.RETRIEVE_PORTLET_TYPE_BY_UID_STMT : DBDictionary.RETRIEVE_PORTLET_TYPE_BY_SPID_STMT);
        pstmt.setString(1, pID);
        rst = pstmt.executeQuery();
        if (rst.next()) {
          // The constructor's own PortletResourceNotFoundException, for example when the provider
          // no longer knows the type, propagates unchanged.
          pt = new StandardPortletType(rst.getString(DBDictionary.TABLE_PORTLET_TYPES_COLUMN_UID), rst.getString(DBDictionary.TABLE_PORTLET_TYPES_COLUMN_TITLE), rst.getString(DBDictionary.TABLE_PORTLET_TYPES_COLUMN_DESCRIPTION), rst.getTimestamp(DBDictionary.TABLE_PORTLET_TYPES_COLUMN_CREATED_DATE), rst.getString(DBDictionary.TABLE_PORTLET_TYPES_COLUMN_SERVICE_PROVIDER_ID), rst.getString(DBDictionary.TABLE_PORTLET_TYPES_COLUMN_SERVICE_PROVIDER_NAME),
              rst.getString(DBDictionary.TABLE_PORTLET_TYPES_COLUMN_KEYWORDS));
        } else {
          throw new PortletResourceNotFoundException("portlet type with ID " + pID + " not found in the database.");
        }
      } else {
        throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
      }
    } catch (SQLException ex1) {
      transaction.setToCorrupt();
      throw new PortletPersistenceException(ex1);
    } catch (TimeoutException pex) {
      throw new PortletResourceNotFoundException(pex);
    } finally {
      try {
        if (pstmt != null) {
          pstmt.close();
        }
      } catch (SQLException ex1) {
        LOG.warning(ex1);
      }
      transaction.end();
    }
    return pt;
  }
  
  /**
   * Reads only the UID column, so no object is built and no SPI lookup happens. Like
   * getPortletType, it reports a timeout as PortletResourceNotFoundException.
   */
  public static String getPortletTypeUIDBySpID(String pID) throws PortletResourceNotFoundException, PortletPersistenceException {
    if (pID == null) {
      throw new NullPointerException("StandardPortletType.getPortletTypeUIDBySpID(spID=NULL){}");
    }
    Transaction transaction = TransactionManager.getInstance().getTransaction();
    transaction.begin();
    Connection c = null;
    PreparedStatement pstmt = null;
    ResultSet rst = null;
    try {
      c = transaction.getConnection();
      if (c != null) {
        pstmt = c.prepareStatement(DBDictionary.RETRIEVE_PORTLET_TYPE_BY_SPID_STMT);
        pstmt.setString(1, pID);
        rst = pstmt.executeQuery();
        if (rst.next()) {
          return rst.getString(DBDictionary.TABLE_PORTLET_TYPES_COLUMN_UID);
        } else {
          throw new PortletResourceNotFoundException("portlet type with spID " + pID + " not found in the database.");
        }
      } else {
        throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
      }
    } catch (SQLException ex1) {
      transaction.setToCorrupt();
      throw new PortletPersistenceException(ex1);
    } catch (TimeoutException pex) {
      throw new PortletResourceNotFoundException(pex);
    } finally {
      try {
        if (pstmt != null) {
          pstmt.close();
        }
      } catch (SQLException ex1) {
        LOG.warning(ex1);
      }
      transaction.end();
    }
  }
  
  /**
   * Finds the row by service provider ID, drops its cache entry and deletes the row. Derived
   * portlets, the SPI and the UID registration are not touched, unlike deleteImpl. When no row
   * matches, it does nothing and raises no error.
   */
  public static void deleteObjectBySpID(String pID) throws PortletPersistenceException {
    if (pID == null) {
      throw new NullPointerException("StandardPortletType.getPortletType(spID=NULL){}");
    }
    Transaction transaction = TransactionManager.getInstance().getTransaction();
    transaction.begin();
    Connection c = null;
    PreparedStatement pstmt = null;
    ResultSet rst = null;
    try {
      c = transaction.getConnection();
      if (c != null) {
        pstmt = c.prepareStatement(DBDictionary.RETRIEVE_PORTLET_TYPE_BY_SPID_STMT);
        pstmt.setString(1, pID);
        rst = pstmt.executeQuery();
        if (rst.next()) {
          String uid = rst.getString(DBDictionary.TABLE_PORTLET_TYPES_COLUMN_UID);
          // Goes through the getter, which creates the cache if the static field is still null.
          getPortletTypeCache().invalidate(uid);
          // deleteFromDB runs its own begin()/end() pair inside the transaction opened above.
          deleteFromDB(uid);
        }
      } else {
        throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
      }
    } catch (SQLException ex1) {
      transaction.setToCorrupt();
      throw new PortletPersistenceException(ex1);
    } catch (TimeoutException pex) {
      throw new PortletPersistenceException(pex);
    } catch (CacheException e) {
      throw new PortletPersistenceException(e);
    } finally {
      try {
        if (pstmt != null) {
          pstmt.close();
        }
      } catch (SQLException ex1) {
        LOG.warning(ex1);
      }
      transaction.end();
    }
  }

  /**
   * Same lookup by service provider ID as the finders above, but the caller's SPI is passed to the
   * second constructor, so no registry lookup happens and the keywords come back unmodifiable.
   */
  public static PortletType getPortletType(PortletTypeSpi portletTypeSpi) throws PortletResourceNotFoundException, PortletPersistenceException {
    if (portletTypeSpi == null) {
      throw new NullPointerException("StandardPortletType.getPortletType(portletTypeSpi=NULL){}");
    }
    Transaction transaction = TransactionManager.getInstance().getTransaction();
    transaction.begin();
    Connection c = null;
    PreparedStatement pstmt = null;
    ResultSet rst = null;
    PortletType pt = null;
    try {
      c = transaction.getConnection();
      if (c != null) {
        pstmt = c.prepareStatement(DBDictionary.RETRIEVE_PORTLET_TYPE_BY_SPID_STMT);
        String spid = portletTypeSpi.getID();
        pstmt.setString(1, spid);
        rst = pstmt.executeQuery();
        if (rst.next()) {
          pt = new StandardPortletType(rst.getString(DBDictionary.TABLE_PORTLET_TYPES_COLUMN_UID), rst.getString(DBDictionary.TABLE_PORTLET_TYPES_COLUMN_TITLE), rst.getString(DBDictionary.TABLE_PORTLET_TYPES_COLUMN_DESCRIPTION), rst.getTimestamp(DBDictionary.TABLE_PORTLET_TYPES_COLUMN_CREATED_DATE), portletTypeSpi, rst.getString(DBDictionary.TABLE_PORTLET_TYPES_COLUMN_SERVICE_PROVIDER_NAME),
              rst.getString(DBDictionary.TABLE_PORTLET_TYPES_COLUMN_KEYWORDS));
        } else {
          throw new PortletResourceNotFoundException("portlet type with spID " + spid + " not found in the database.");
        }
      } else {
        throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
      }
    } catch (SQLException ex1) {
      transaction.setToCorrupt();
      throw new PortletPersistenceException(ex1);
    } catch (TimeoutException pex) {
      throw new PortletResourceNotFoundException(pex);
    } finally {
      try {
        if (pstmt != null) {
          pstmt.close();
        }
      } catch (SQLException ex1) {
        LOG.warning(ex1);
      }
      transaction.end();
    }
    return pt;
  }

  /**
   * Returns the service provider IDs of all rows stored under the provider name. Null IDs are
   * skipped and duplicates collapse in the set. The result is empty when no rows match.
   */
  public static Set getRegisteredPortletTypeIDs(String pPortletServiceProviderName) throws PortletPersistenceException {
    if (pPortletServiceProviderName == null) {
      throw new NullPointerException("StandardPortletType.getPortletTypesForProvider(providerName=NULL){}");
    }
    Set result = new HashSet();
    Transaction transaction = TransactionManager.getInstance().getTransaction();
    transaction.begin();
    Connection c = null;
    PreparedStatement pstmt = null;
    ResultSet rset = null;
    try {
      c = transaction.getConnection();
      if (c == null) {
        throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
      }
      pstmt = c.prepareStatement(DBDictionary.RETRIEVE_PORTLET_TYPES_BY_PROVIDER_NAME_STMT);
      pstmt.setString(1, pPortletServiceProviderName);
      rset = pstmt.executeQuery();
      while (rset.next()) {
        String portletTypeID = rset.getString(DBDictionary.TABLE_PORTLET_TYPES_COLUMN_SERVICE_PROVIDER_ID);
        if (portletTypeID != null) {
          result.add(portletTypeID);
        }
      }
    } catch (SQLException ex1) {
      transaction.setToCorrupt();
      throw new PortletPersistenceException(ex1);
    } catch (TimeoutException pex) {
      throw new PortletPersistenceException(pex);
    } finally {
      try {
        if (pstmt != null) {
          pstmt.close();
        }
      } catch (SQLException ex1) {
        LOG.warning(ex1);
      }
      transaction.end();
    }
    return result;
  }

  /**
   * The UID (64), service provider ID (64), title (80) and provider name (32) must each pass
   * isIgnWhspLenValid with their column size. The description is checked only when non-null, by
   * raw length up to 255. Once one check fails, the && short-circuits the rest. For example, an
   * 81-character title makes valid false, and the single combined IllegalArgumentException is
   * thrown.
   */
  private void checkInput(String UID, String pServiceProviderID, String pTitle, String pDescription, String pServiceProviderName) {
    boolean valid = true;

    valid = valid && PortletAssertion.isIgnWhspLenValid(UID, DBDictionary.SIZE_OF_TABLE_PORTLET_TYPES_COLUMN_UID, false);
    valid = valid && PortletAssertion.isIgnWhspLenValid(pServiceProviderID, DBDictionary.SIZE_OF_TABLE_PORTLET_TYPES_COLUMN_SERVICE_PROVIDER_ID, false);
    valid = valid && PortletAssertion.isIgnWhspLenValid(pTitle, DBDictionary.SIZE_OF_TABLE_PORTLET_TYPES_COLUMN_TITLE, false);
    valid = valid && PortletAssertion.isIgnWhspLenValid(pServiceProviderName, DBDictionary.SIZE_OF_TABLE_PORTLET_TYPES_COLUMN_SERVICE_PROVIDER_NAME, false);

    if (pDescription != null) {
      valid = valid && (pDescription.length() <= DBDictionary.SIZE_OF_TABLE_PORTLET_TYPES_COLUMN_DESCRIPTION);
    }

    if (!valid) {
      throw new IllegalArgumentException(" Portlet Types must have a title at least one character and at most" + DBDictionary.SIZE_OF_TABLE_PORTLET_TYPES_COLUMN_TITLE + " characters long. All ID length must be at most " + DBDictionary.SIZE_OF_TABLE_PORTLET_TYPES_COLUMN_UID + " characters. Description may not exceed " + DBDictionary.SIZE_OF_TABLE_PORTLET_TYPES_COLUMN_DESCRIPTION + " characters. Portlet Service Provider Name must not exceed "
          + DBDictionary.SIZE_OF_TABLE_PORTLET_TYPES_COLUMN_SERVICE_PROVIDER_NAME + " characters.");
    }
  }
  
  /**
   * Creates the cache on first call with a broadcasting strategy and a size-based strategy,
   * passing PortletTypeManager to the factory. On a naming or cache error it logs the problem and
   * returns the field, which is then still null.
   */
  public static Cache getPortletTypeCache() {
    try {
      if (portletTypeCache == null) {
        PortalInitialContext ictx = new PortalInitialContext();
        CacheFactory factory = (CacheFactory) ictx.lookup(CacheFactory.CONTEXT_URI);
        List strategies = new ArrayList();
        strategies.add(factory.createBroadcastingStrategy());
        strategies.add(new PortletManagementSizeBasedStrategy());
        portletTypeCache = factory.createCache("PortletType", strategies, PortletTypeManager.getInstance());  
      }
    } catch (NamingException ne) {
      LOG.error("Cannot initialize manager because the cache could not be looked up.", ne);
    } catch (CacheException ce) {
      LOG.error("Cannot initialize manager because the cache specified already exists. "+ce);
    }
    return portletTypeCache;
  }
  
  /**
   * Table and column names, column sizes used by the length checks, and the SQL text used above.
   * The placeholder order in these statements must match the parameter indexes bound in save, the
   * finders and deleteFromDB.
   */
  public static final class DBDictionary {
    public static final String TABLE_PORTLET_TYPES = "PortletTypes";

    public static final String TABLE_PORTLET_TYPES_COLUMN_UID = "portlet_type_uid";

    public static final String TABLE_PORTLET_TYPES_COLUMN_TITLE = "title";

    public static final String TABLE_PORTLET_TYPES_COLUMN_DESCRIPTION = "description";

    public static final String TABLE_PORTLET_TYPES_COLUMN_CREATED_DATE = "created_date";

    public static final String TABLE_PORTLET_TYPES_COLUMN_SERVICE_PROVIDER_ID = "service_provider_id";

    public static final String TABLE_PORTLET_TYPES_COLUMN_SERVICE_PROVIDER_NAME = "service_provider_name";

    public static final String TABLE_PORTLET_TYPES_COLUMN_KEYWORDS = "keywords";

    public static final int SIZE_OF_TABLE_PORTLET_TYPES_COLUMN_UID = 64;

    public static final int SIZE_OF_TABLE_PORTLET_TYPES_COLUMN_TITLE = 80;

    public static final int SIZE_OF_TABLE_PORTLET_TYPES_COLUMN_DESCRIPTION = 255;

    public static final int SIZE_OF_TABLE_PORTLET_TYPES_COLUMN_SERVICE_PROVIDER_ID = 64;

    public static final int SIZE_OF_TABLE_PORTLET_TYPES_COLUMN_SERVICE_PROVIDER_NAME = 32;

    public static final int SIZE_OF_TABLE_PORTLET_TYPES_COLUMN_KEYWORDS = 255;

    /**
     * SELECT * is used, so the finders read columns by name rather than by position.
     */
    public static final String RETRIEVE_PORTLET_TYPE_BY_UID_STMT = "SELECT * FROM " + TABLE_PORTLET_TYPES + " WHERE(" + TABLE_PORTLET_TYPES_COLUMN_UID + "=?)";

    public static final String RETRIEVE_PORTLET_TYPE_BY_SPID_STMT = "SELECT * FROM " + TABLE_PORTLET_TYPES + " WHERE(" + TABLE_PORTLET_TYPES_COLUMN_SERVICE_PROVIDER_ID + "=?)";

    public static final String RETRIEVE_PORTLET_TYPES_BY_PROVIDER_NAME_STMT = "SELECT * FROM " + TABLE_PORTLET_TYPES + " WHERE(" + TABLE_PORTLET_TYPES_COLUMN_SERVICE_PROVIDER_NAME + "=?)";

    public static final String PORTLET_TYPE_INSERT_STMT = "INSERT INTO " + TABLE_PORTLET_TYPES
        + " (" + TABLE_PORTLET_TYPES_COLUMN_UID+ "," + TABLE_PORTLET_TYPES_COLUMN_TITLE + ","
        + TABLE_PORTLET_TYPES_COLUMN_DESCRIPTION + "," + TABLE_PORTLET_TYPES_COLUMN_CREATED_DATE + ","
        + TABLE_PORTLET_TYPES_COLUMN_SERVICE_PROVIDER_ID+ "," + TABLE_PORTLET_TYPES_COLUMN_SERVICE_PROVIDER_NAME + ","
        + TABLE_PORTLET_TYPES_COLUMN_KEYWORDS + ") VALUES (?, ?, ?, ?, ?, ?, ?)";

    /**
     * SET rewrites the UID column with parameter 1, and the WHERE clause matches on parameter 8.
     * save binds the same UID to both.
     */
    public static final String PORTLET_TYPE_UPDATE_STMT = "UPDATE " + TABLE_PORTLET_TYPES + " SET " + TABLE_PORTLET_TYPES_COLUMN_UID+ "=?, "
        + TABLE_PORTLET_TYPES_COLUMN_TITLE + "=?, " + TABLE_PORTLET_TYPES_COLUMN_DESCRIPTION + "=?, "
        + TABLE_PORTLET_TYPES_COLUMN_CREATED_DATE + "=?, " + TABLE_PORTLET_TYPES_COLUMN_SERVICE_PROVIDER_ID+ "=?, "
        + TABLE_PORTLET_TYPES_COLUMN_SERVICE_PROVIDER_NAME + "=?, " + TABLE_PORTLET_TYPES_COLUMN_KEYWORDS + "=? WHERE  "
        + TABLE_PORTLET_TYPES_COLUMN_UID + "=?";

    public static final String PORTLET_TYPE_DELETE_STMT = "DELETE FROM " + TABLE_PORTLET_TYPES + " WHERE " + TABLE_PORTLET_TYPES_COLUMN_UID+ "=?";

  }
  
  /**
   * Maps an iterator of PortletTypeSpi objects to PortletType objects through
   * getPortletType(PortletTypeSpi).
   */
  public static final class PortletTypeIterator extends AbstractFilteredIterator {

    private Iterator iterator = null;

    public PortletTypeIterator(Iterator iter) {
      if (iter == null) {
        throw new NullPointerException("PortletTypeIterator.PortletTypeIterator(portletTypeSpis=NULL){}");
      } else {
        this.iterator = iter;
      }
    }

    /**
     * Returns null both when the source is exhausted and when a lookup throws a PortletException,
     * which is logged. An element that is not a PortletTypeSpi raises ClassCastException.
     */
    protected Object next0() {
      if (iterator.hasNext()) {
        PortletType type = null;
        try {
          type = StandardPortletType.getPortletType((PortletTypeSpi) iterator.next());
        } catch (PortletException pex) {
          StandardPortletType.LOG.error(pex);
        }
        return type;
      } else {
        return null;
      }
    }
  }

}
