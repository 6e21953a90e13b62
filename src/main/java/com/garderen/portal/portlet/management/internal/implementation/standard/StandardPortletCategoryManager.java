package com.garderen.portal.portlet.management.internal.implementation.standard;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.page.Page;
import com.ixrotia.site.Site;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletCategory;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.internal.implementation.PortletCategoryManagerInternal;
import com.garderen.portal.portlet.management.internal.implementation.transaction.Transaction;
import com.garderen.portal.portlet.management.internal.implementation.transaction.TransactionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;

/**
 * The standard implementation of a PortletCategoryManager.
 */
public class StandardPortletCategoryManager implements PortletCategoryManagerInternal {

    /**
     * The class object is resolved once by name and cached in the static field before the logger
     * is built.
     */
    private static final LogWrapper LOG = new LogWrapper((StandardPortletCategoryManager.standardPortletCategoryManagerClass == null ? (StandardPortletCategoryManager.standardPortletCategoryManagerClass = loadClass("com.garderen.portal.portlet.management.internal.implementation.standard.StandardPortletCategoryManager")) : StandardPortletCategoryManager.standardPortletCategoryManagerClass), "com.garderen.portal.portlet.management.internal.implementation.standard");

    /**
     * Returns the singleton instance of StandardPortletCategoryManager.
     */
    public static synchronized StandardPortletCategoryManager getInstance() {
        // Created on the first call. The method is synchronized and the constructor is private, so
        // only one instance exists.
        if( ourInstance == null )
            ourInstance = new StandardPortletCategoryManager();
        return ourInstance;
    }

    private StandardPortletCategoryManager() { }

     /** 
     * Returns the portlet category that associated with the portletUID provided. 
     * @param portletUID the {@link Portlet#getUID Portlet} to use for the lookup.
     * @param siteContext the site context to use for the lookup. 
     * @exception PortletResourceNotFoundException if the portlet or site cannot be found in the registry.
     * @exception PortletPersistenceException if a generic database error occurs
     */
    public PortletCategory getPortletCategoryByPortlet(String portletUID, Site siteContext) throws PortletResourceNotFoundException, PortletPersistenceException {
        // siteContext must be non-null. Only its UID is passed on.
        return StandardPortletCategory.getPortletCategoryByPortlet(portletUID, siteContext.getUID());
    }   

 
    /** 
     * Retrieves a portlet category by title. 
     * @param title the title of a portlet category
     * @param siteContext the site context to use for the lookup.
     * @return a portlet category with that title
     * @exception PortletResourceNotFoundException if the portlet category associated with the title cannot be found.
     * @exception PortletPersistenceException if a generic database error occurs
     */
    public PortletCategory getPortletCategoryByTitle(String title,Site siteContext) throws PortletResourceNotFoundException, PortletPersistenceException {
        return StandardPortletCategory.getPortletCategoryByTitle(title, siteContext);
    }

    /**
     * Returns the portlet category that is identified by UID.
     * @param UID the UID to convert to a domain object.
     * @throws PortletResourceNotFoundException if the UID cannot be found as a portlet category.
     * @throws PortletPersistenceException if a generic database error occurs.
     */
    public PortletCategory getPortletCategoryByUID(String UID) throws PortletResourceNotFoundException, PortletPersistenceException {
        // Passing true here and false in getPortletCategoryByFriendlyID is the only difference
        // between the two lookups.
        return StandardPortletCategory.getPortletCategory(UID, true);
    }   

    /**
     * Returns the portlet category that is identified by the given friendly
     * ID.
     * @param friendlyID the friendly ID to convert to a domain object.
     * @throws PortletResourceNotFoundException if the friendly ID cannot be
     *         found as a portlet category.
     * @throws PortletPersistenceException if a generic database error occurs.
     */
    public PortletCategory getPortletCategoryByFriendlyID(String friendlyID) throws PortletResourceNotFoundException, PortletPersistenceException {
        return StandardPortletCategory.getPortletCategory(friendlyID, false);
    }   

    /**
     * Creates a new portlet category with a title within a site context. 
     * @param title the title to use in the category.
     * @param siteContext the site context to use for storing the category.
     */
    public PortletCategory createPortletCategory(String title,Site siteContext) {
        return new StandardPortletCategory(title,siteContext);
    }

    
    /**
     * Creates a new portlet category with a title within a site context and the uid and friendlyid
     * 
     * @param title the title to use in the category.
     * @param siteContextUID the UID of the site context to use for storing the category.
     * @param friendlyID the friendly ID of the category.
     * @param uniqueID the UID of the category.
     * @param createdDate the created date of the category.
     */
    public PortletCategory createPortletCategory(String title,String siteContextUID, String friendlyID, String uniqueID, Date createdDate) {
        return new StandardPortletCategory(title,siteContextUID, friendlyID, uniqueID, createdDate);
    }

    /**
     * Returns a Collection of UIDs for all PortletCategory objects 
     * that can be retrieved for a particular sitecontext.
     * @param contextUID the uid of a portal site to retrieve the categories from
     */
    public Collection getPortletCategoryUIDsBySite(String contextUID) throws PortletPersistenceException {
        return StandardPortletCategory.getPortletCategoryUIDsBySite(contextUID);
    }

    /**
     * Returns a <code>Collection</code> of UIDs for the <code>PortletCategory</code> objects 
     * available for a particular <code>Site</code> and a particular <code>Page</code>.
     * @param pageID the definition of the home page.
     * @param siteUID the definition of the parent site of the page.
     * @param contextUID the definition of the site context to use.
     * @exception PortletPersistenceException if a generic database error occurs
     */
    public Collection getPortletCategoryUIDsByPageAndSite(String pageID, String siteUID, String  contextUID) throws PortletPersistenceException {
        return StandardPortletCategory.getPortletCategoryUIDsByPageAndSite(pageID, siteUID, contextUID);
    }

    /**
     * Grants or revokes the ability to see all of the PortletCategory objects
     * under a particular <code>Site</code> for a given <code>Page</code>.
     * @param page the page object we will be associating categories with.
     * @param siteUID the site from which we retrieve the categories.
     * @param siteContextUID the site that is being associated with the page.
     * @param grant indicates whether to grant or revoke view permission.
     * @exception PortletPersistenceException if a generic database error occurs
     */
    public void grantOrRevokeEnableAllPortletCategories(Page page, String siteUID, String siteContextUID, boolean grant) 
    throws PortletPersistenceException {
        // All three keys are checked before any transaction is begun, so a null argument never
        // leaves a transaction open.
        if (page==null) {
            throw new NullPointerException("PortletCategoryManager.grantEnableAllPortletCategories(pageID=NULL){}");
        }
        if (siteUID==null) {
            throw new NullPointerException("PortletCategoryManager.grantEnableAllPortletCategories(siteUID==NULL){}");
        }
        if (siteContextUID==null) {
            throw new NullPointerException("PortletCategoryManager.grantEnableAllPortletCategories(siteContextUID=NULL){}");
        }
        String pageUID = page.getUID();
        TransactionManager tManager = TransactionManager.getInstance();
        Transaction t = tManager.getTransaction();
        // begin is called before the try and end inside finally. Every later path, including the
        // quiet return and every thrown exception, ends the transaction exactly once.
        t.begin();
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = t.getConnection();
            // A null connection is reported as PortletPersistenceException without marking the
            // transaction corrupt.
            if (connection==null) {
                throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
            }
            // One statement serves both directions. A grant inserts the (page, site, context) row
            // and a revoke deletes it. The placeholders are in the same order, so the bindings
            // below fit both.
            statement = connection.prepareStatement(grant ? "INSERT INTO PortletCategories_Avble_Bulk (page_uid,site_uid,site_context_uid) VALUES (?,?,?)" : "DELETE FROM PortletCategories_Avble_Bulk WHERE ((page_uid=?) AND (site_uid=?) AND (site_context_uid=?))");
            statement.setString(1, pageUID);
            statement.setString(2, siteUID);
            statement.setString(3, siteContextUID);
            // Revoking a combination with no row deletes nothing and raises no error.
            statement.executeUpdate();
        } catch (TimeoutException toex) {
            // A timeout is wrapped and rethrown without marking the transaction corrupt.
            throw new PortletPersistenceException(toex);
        } catch (SQLException sqlex) {
            // Integrity-constraint violations return quietly and leave the transaction usable. Any
            // other SQL state marks it corrupt before propagating.
            if (DBManagerUtils.isIntegrityConstraintViolation(sqlex.getSQLState())) {
                //be quiet. integrity constraint violations are ignored.
                return;
            } else {
                //any other SQL exception marks the transaction corrupt and is propagated.
                t.setToCorrupt();
                throw new PortletPersistenceException(sqlex);
            }
        } finally {
            try {
                // A failure to close is only logged. It cannot replace an exception already being
                // thrown, and t.end() still runs.
                if (statement!=null) {
                    statement.close();
                }
            } catch (SQLException sqlex) {
                LOG.warning(sqlex);
            }
            t.end();
        }
    }

    /**
     * Check whether all categories for this site have been made available for use in the portlets on this page.
     * <br>
     * Check the database for a matching single record of:
     * <br>page_uid, site_uid and site_context_uid.
     * <br>This record indicates that a site has granted the page the ability to use all categories for this site context.
     *
     * @param page the page object we will be associating categories with.
     * @param siteUID the site from which we retrieve the categories.
     * @param siteContextUID the site that is being associated with the page.
     * @return boolean indicating whether this combination has been entered into the database.
     * @exception PortletPersistenceException if a generic database error occurs
     */
    public boolean checkEnableAllPortletCategories(Page page, String siteUID, String siteContextUID) 
    throws PortletPersistenceException {
        if (page==null) {
            throw new NullPointerException("PortletCategoryManager.checkEnableAllPortletCategories(pageID=NULL){}");
        }
        if (siteUID==null) {
            throw new NullPointerException("PortletCategoryManager.checkEnableAllPortletCategories(siteUID==NULL){}");
        }
        if (siteContextUID==null) {
            throw new NullPointerException("PortletCategoryManager.checkEnableAllPortletCategories(siteContextUID=NULL){}");
        }
        // Stays false unless the query finds at least one row for the exact (page, site, context)
        // triple.
        boolean check = false;
        String pageUID = page.getUID();
        TransactionManager tManager = TransactionManager.getInstance();
        Transaction t = tManager.getTransaction();
        t.begin();
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = t.getConnection();
            if (connection==null) {
                throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
            }
            statement = connection.prepareStatement("SELECT * FROM PortletCategories_Avble_Bulk WHERE ((page_uid=?) AND (site_uid=?) AND (site_context_uid=?))");
            statement.setString(1, pageUID);
            statement.setString(2, siteUID);
            statement.setString(3, siteContextUID);
            ResultSet result = statement.executeQuery();
            // Only the presence of a row matters. No columns are read.
            if (result.next()) {
                check = true;
            }
        } catch (TimeoutException toex) {
            throw new PortletPersistenceException(toex);
        } catch (SQLException sqlex) {
            // Unlike the grant method, any SQL error here marks the transaction corrupt, including
            // constraint errors.
            t.setToCorrupt();
            throw new PortletPersistenceException(sqlex);
        } finally {
            try {
                if (statement!=null) {
                    statement.close();
                }
            } catch (SQLException sqlex) {
                LOG.warning(sqlex);
            }
            t.end();
        }
        return check;
    }

    /**
     * Removes all the rows in the PortletCategories_Avble_Bulk and
     * PortletCategories_Avble tables with the page_uid matching the provided page's uid.
     * @param page The page whose references are removed.
     * @throws PortletPersistenceException if a generic database error occurs
     */
    public void removePageReferences(Page page) throws PortletPersistenceException {
        if (page==null) {
            throw new NullPointerException("StandardPortletCategoryManager.removePageReferences(page=NULL){}");
        }
        TransactionManager tManager = TransactionManager.getInstance();
        Transaction t = tManager.getTransaction();
        t.begin();
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = t.getConnection();
            if (connection==null) {
                throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
            }
            // Both deletes share one connection and one transaction, so corrupting the transaction
            // on failure covers both.
            String pageUID = page.getUID();
            statement = connection.prepareStatement("DELETE FROM PortletCategories_Avble_Bulk WHERE page_uid=?");
            statement.setString(1,pageUID);
            statement.executeUpdate();
            // Closed before the variable is reused. The finally block only sees the last
            // statement, so this one would otherwise stay open.
            statement.close();
            //also remove any lines in the database that happen to be containing the above pageUID
            statement = connection.prepareStatement("DELETE FROM PortletCategories_Avble WHERE page_uid =?");
            statement.setString(1,pageUID);
            statement.executeUpdate();
        } catch (TimeoutException toex) {
            throw new PortletPersistenceException(toex);
        } catch (SQLException sqlex) {
            //mark the transaction corrupt and propagate the exception.
            t.setToCorrupt();
            throw new PortletPersistenceException(sqlex);
        } finally {
            try {
                if (statement!=null) {
                    statement.close();
                }
            } catch (SQLException sqlex) {
                LOG.warning(sqlex);
            }
            t.end();
        }
    }

    /**
     * Removes all the rows in the PortletCategories_Portlets table with the 
     * portlet_uid matching the provided portlet's uid.
     * @param portlet The portlet whose references are removed.
     * @throws PortletPersistenceException if a generic database error occurs
     */
    public void removePortletReferences(Portlet portlet) throws PortletPersistenceException {
        if (portlet==null) {
            throw new NullPointerException("StandardPortletCategoryManager.removePortletReferences(portlet=NULL){}");
        }
        TransactionManager tManager = TransactionManager.getInstance();
        Transaction t = tManager.getTransaction();
        t.begin();
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = t.getConnection();
            if (connection==null) {
                throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
            }
            // Only the portlet's category memberships are removed. The categories themselves
            // remain.
            statement = connection.prepareStatement("DELETE FROM PortletCategories_Portlets WHERE portlet_uid =?");
            String portletUID = portlet.getUID();
            statement.setString(1,portletUID);
            statement.executeUpdate();
        } catch (TimeoutException toex) {
            throw new PortletPersistenceException(toex);
        } catch (SQLException sqlex) {
            //mark the transaction corrupt and propagate the exception.
            t.setToCorrupt();
            throw new PortletPersistenceException(sqlex);
        } finally {
            try {
                if (statement!=null) {
                    statement.close();
                }
            } catch (SQLException sqlex) {
                LOG.warning(sqlex);
            }
            t.end();
        }
    }

    /**
     * Removes all the rows in tables referencing this site as a 
     * site_uid or site_context_uid.  The param passed in is the portal site that is being deleted.
     *
     * The following tables are modified:
     * PortletCategories_Avble_Bulk: rows in which the site_uid or the site_context_uid matches.
     * PortletCategories: rows with the site_uid.
     * PortletCategories_Avble: rows with the site_uid.
     *
     * @param site The portal site whose references are removed.
     * @throws PortletPersistenceException if a generic database error occurs
     */
    public void removeSiteReferences(Site site) throws PortletPersistenceException {
        if (site==null) {
            throw new NullPointerException("StandardPortletCategoryManager.removeSiteReferences(site=NULL){}");
        }
        TransactionManager tManager = TransactionManager.getInstance();
        Transaction t = tManager.getTransaction();
        t.begin();
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = t.getConnection();
            if (connection==null) {
                throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
            }
            String siteUID = site.getUID();
            // The same UID is bound twice. A bulk row is removed whether the site granted it or
            // was its context.
            statement = connection.prepareStatement("DELETE FROM PortletCategories_Avble_Bulk WHERE site_uid=? OR site_context_uid=?");
            statement.setString(1,siteUID);
            statement.setString(2,siteUID);
            statement.executeUpdate();
            statement.close();
            // Removes the categories that belong to the site.
            statement = connection.prepareStatement("DELETE FROM PortletCategories WHERE site_uid=?");
            statement.setString(1,siteUID);
            statement.executeUpdate();
            // Each statement is closed before the variable is reassigned. Only the last one is
            // left for finally to close.
            statement.close();
            //also remove any lines in the database that happen to be containing the above siteUID
            statement = connection.prepareStatement("DELETE FROM PortletCategories_Avble WHERE site_uid =?");
            statement.setString(1,siteUID);
            statement.executeUpdate();
        } catch (TimeoutException toex) {
            throw new PortletPersistenceException(toex);
        } catch (SQLException sqlex) {
            //mark the transaction corrupt and propagate the exception.
            t.setToCorrupt();
            throw new PortletPersistenceException(sqlex);
        } finally {
            try {
                if (statement!=null) {
                    statement.close();
                }
            } catch (SQLException sqlex) {
                LOG.warning(sqlex);
            }
            t.end();
        }
    }

    private static StandardPortletCategoryManager ourInstance;

    static Class standardPortletCategoryManagerClass;
     /**
      * Turns ClassNotFoundException into NoClassDefFoundError. Because that is an Error, the
      * static logger initializer needs no checked catch.
      */
     static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
