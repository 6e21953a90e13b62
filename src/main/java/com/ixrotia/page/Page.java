package com.ixrotia.page;

import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.MultiArgEvent;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.conversion.UpgradeUtils;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityType;
import com.ixrotia.page.persist.MapException;
import com.ixrotia.page.persist.Mappable;
import com.ixrotia.page.persist.PersistenceMap;
import com.ixrotia.page.persist.SerializedSQLMap;
import com.ixrotia.permission.GenericPermissionCatalog;
import com.ixrotia.permission.PermissionCatalog;
import com.ixrotia.permission.PermissionCatalogFinder;
import com.ixrotia.permission.PermissionContext;
import com.ixrotia.permission.PermissionContextOwner;
import com.ixrotia.permission.PermissionsManager;
import com.ixrotia.permission.serializable.SerializablePermissionContext;
import com.ixrotia.permission.sql.SQLPermissionContext;
import com.ixrotia.permission.sql.SQLPermissionsManager;
import com.ixrotia.portalbeans.categories.DisplayCategory;
import com.ixrotia.portalbeans.categories.DisplayCategoryManager;
import com.ixrotia.repository.DeeplyRecursivelyShareableRepositoryElement;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.uid.internal.alias.AliasManager;
import com.ixrotia.users.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.enduser.PortalContext;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * A portal page with its layout, module sets and permissions.
 */
public class Page implements Serializable, Mappable, PermissionContextOwner, BroadcastListener, DeeplyRecursivelyShareableRepositoryElement, Permissionable
{
    private static final LogWrapper LOG = new LogWrapper(Page.class, "com.ixrotia.page");

    /**
     * Object type under which page permission contexts are fetched and saved, paired with the page
     * id as object id.
     */
    public static final String PAGE_CLASS_IDENTIFIER = "epi:page:epi";

    /** Reserved pmsID for a page's default module set */
    protected static final String DEFAULT_MODULE_SET_ID = "_epi:pages:defaultModuleSet";

    /** Maximum length of Page title */
    public static final int MAX_TITLE_LENGTH = 150;

    /** Maximum length of Page description */
    public static final int MAX_DESCRIPTION_LENGTH = 255;

    /**
     * Also serves as the UID, the Pages key and the basis of equals and hashCode. upgradeTo7_0
     * reassigns it, which changes the hash code of a Page already held in a hashed collection.
     */
    protected String id;
    protected String title;
    protected String description;
    protected Date creationDate;
    protected String creatorID;
    /**
     * Keyed by pmsID. getPageModuleSet and updatePageModuleSet add entries; deletePageModuleSet
     * and pms broadcast events remove them.
     */
    protected Map cache = new HashMap(7); // map from String pmsID to PageModuleSet
    protected PageLayout layout = null;
    /**
     * Fetched lazily. An SQLPermissionContext is fetched again on every getPermissionContext call,
     * while any other non-null context is kept until upgraded.
     */
    protected PermissionContext permissionContext;

    /**
     * Shared by every Page and by PageCatalogFinder; built once by getPermissionCatalog.
     */
    protected static volatile PermissionCatalog permissionCatalog;

    /** Event thrown by Page when it is modified, e.g. saved. Includes id of Page that was modified. */
    public static final String PAGE_MODIFIED_EVENT = "page_modified_event";

    /** Event thrown by Page when it is deleted. Includes id of Page that was deleted. */
    public static final String PAGE_DELETED_EVENT = "page_deleted_event";

    //////////////////////////////////////////////////////////////////////////////////////
    // The following constants and fields are used for upgrading older Pages.
    //////////////////////////////////////////////////////////////////////////////////////
    static final long serialVersionUID = 1L;

    /**
     * Same column key that getIDHash and load put into the id hash.
     */
    static final String COL_ID = "page_id";
    /**
     * Within this class only upgradeTo7_0 assigns it; otherwise it keeps the int default 0, and
     * setOwnerID ignores its argument.
     */
    protected int ownerID;
    protected String filePath = null;
    protected PageModuleCategorySet pageModuleCategorySet;

    public static final int DEFAULT_GROUP_ID = -1;
    public static final int GUEST_GROUP_ID = -2;

    /**
     * Created on first use by getStaticMap and shared by all pages.
     */
    transient protected static volatile PersistenceMap map;
    /**
     * Built on the first getIDHash call from the id at that moment, and never rebuilt afterwards.
     */
    transient protected Hashtable idHash;

    /**
     * Creates a new Page.
     *
     * @param id             id of this Page
     * @param title          Page title
     * @param description    Page description, or null if none
     * @param creator        Entity which created this Page
     * @throws IllegalArgumentException if ID is null, title is null, or title or description are longer than
     * allowed
     */
    protected Page(final String id, final String title, final String description, final Entity creator)
    {
        // check input
        if (id == null)
        {
            throw new IllegalArgumentException("Attempted to create new Page with null id.");
        }
        if (title == null)
        {
            throw new IllegalArgumentException("Attempted to create new Page with null title.");
        }
        // A title of exactly 150 characters is accepted and one of 151 is rejected. An empty title
        // passes every check.
        if (title.length() > MAX_TITLE_LENGTH)
        {
            throw new IllegalArgumentException("Attempted to create new Page with title of length greater than " + MAX_TITLE_LENGTH + " characters.");
        }
        if ((description != null) && (description.length() > MAX_DESCRIPTION_LENGTH))
        {
            throw new IllegalArgumentException("Attempted to create new Page with description of length greater than " + MAX_DESCRIPTION_LENGTH + " characters.");
        }

        // store input
        this.id = id;
        this.title = title;
        this.description = description;
        // A null creator is allowed and stores a null creatorID.
        creatorID = (creator == null ? null : creator.getUID());

        // other initialization
        creationDate = new Date();

        // create the PageLayout
        try
        {
            // A layout already stored for this id is reused. A load failure or a null result falls
            // through to a fresh PageLayout. The constructor then always INSERTs via save(true),
            // which also broadcasts PAGE_MODIFIED_EVENT.
            layout = PageLayout.loadPageLayout(this);
        }
        catch (PagePersistenceException ppe)
        {
            // ignored; a new PageLayout is created below if none could be loaded
        }
        if (layout == null)
        {
            layout = new PageLayout(this);
        }

        // save this new Page to the DB
        save(true);
    }

    /**
     * Creates a Page from a persisted, non-null ResultSet corresponding to the fields of a Page.
     *
     * @param rs  The ResultSet retrieved from persistent store
     */
    protected Page(final ResultSet rs) throws SQLException
    {
        // Column names must match the ones written by save.
        id = rs.getString("id");
        title = rs.getString("title");
        description = rs.getString("description");
        creatorID = rs.getString("creatorID");
        // createdDate must be non-null in the row; a null timestamp raises NullPointerException
        // here.
        creationDate = new Date(rs.getTimestamp("createdDate").getTime());

        // load the PageLayout
        try
        {
            // On failure only an error is logged and layout stays null. Unlike the other
            // constructor, no empty PageLayout is created here.
            layout = PageLayout.loadPageLayout(this);
        }
        catch (PagePersistenceException ppe)
        {
            LOG.error("Page.Page(ResultSet): unable to load PageLayout for page [" + id + "]: " + ppe);
        }
    }

    /**
     * Saves this Page to the database as an update, broadcasting save event.
     */
    public void save()
    {
        this.save(false);
    }

    /**
     * Saves this Page to the database, broadcasting save event.
     * @param create  True if this page should be created, false if it should be updated
     */
    private void save(final boolean create)
    {
        PageManager mgr = PageManager.getInstance();
        Connection connection = null;
        PreparedStatement statement = null;
        Exception e = null;
        String sql = null;

        // save PageLayout
        try
        {
            // The layout is saved first, and a failure there is only logged, so the Pages row is
            // still written.
            if (layout != null)
            {
                layout.save();
            }
        }
        catch (PagePersistenceException ppe)
        {
            LOG.error("Page.save: unable to save PageLayout for Page [" + id + "]: " + ppe);
        }

        // save Page
        try
        {
            connection = mgr.getConnection();

            if (create)
            {
                sql = "INSERT INTO Pages (id, title, description, creatorID, createdDate) VALUES (?, ?, ?, ?, ?)";
            }
            else
            {
                // id is also set in SET to the same value as the WHERE parameter, so the key
                // itself does not change.
                sql = "UPDATE Pages SET id = ?, title = ?, description = ?, creatorID = ?, createdDate = ? WHERE id = ?";
            }

            statement = connection.prepareStatement(sql);
            statement.setString(1, id);
            statement.setString(2, title);
            statement.setString(3, description);
            statement.setString(4, creatorID);
            statement.setTimestamp(5, new Timestamp(creationDate.getTime()));
            // Only the UPDATE has a sixth parameter.
            if (!create)
            {
                statement.setString(6, id);
            }

            statement.executeUpdate();
        }
        catch (SQLException sqle)
        {
            // Passed to returnConnection so the manager learns the connection was used in a failed
            // operation.
            e = sqle;
            LOG.error("Page.save: unable to save Page [" + id + "]: " + sqle);
        }
        finally
        {
            DBManagerUtils.closeStatement(statement);
            mgr.returnConnection(connection, e);
        }

        // Broadcast even when the layout or row save failed. Listeners receive only the pageID.
        Hashtable args = new Hashtable(1);
        args.put("pageID", id);
        mgr.broadcastEvent(PAGE_MODIFIED_EVENT, args);
    }

    /**
     * Deletes this Page from the database.
     */
    protected void delete()
    {
        PageManager mgr = PageManager.getInstance();

        Connection connection = null;
        PreparedStatement statement = null;
        Exception e = null;

        try
        {
            connection = mgr.getConnection();
            String sql = null;

            // Delete the page from the Pages database table.
            sql = "DELETE FROM Pages WHERE id = ?";
            // Order: page row, module sets, cells, module entries, user module sets, their
            // entries, then permissions. An SQLException in any statement skips every later delete
            // and the permission removal.
            statement = connection.prepareStatement(sql);
            statement.setString(1, id);
            statement.executeUpdate();

            // Delete the page's PageModuleSets from the PageModuleSets database table.
            sql = "DELETE FROM PageModuleSets WHERE pageID = ?";
            DBManagerUtils.closeStatement(statement);
            statement = connection.prepareStatement(sql);
            statement.setString(1, id);
            statement.executeUpdate();

            // Delete the page's PageLayout cells from the PMSCells database table.
            sql = "DELETE FROM PMSCells WHERE pageID = ?";
            DBManagerUtils.closeStatement(statement);
            statement = connection.prepareStatement(sql);
            statement.setString(1, id);
            statement.executeUpdate();

            // Delete the page's PageModuleSet Modules from the PMSModuleEntries database table.
            sql = "DELETE FROM PMSModuleEntries WHERE pageID = ?";
            DBManagerUtils.closeStatement(statement);
            statement = connection.prepareStatement(sql);
            statement.setString(1, id);
            statement.executeUpdate();

            // Delete the page's UserModuleSets from the UserModuleSets database table.
            sql = "DELETE FROM UserModuleSets WHERE pageID = ?";
            DBManagerUtils.closeStatement(statement);
            statement = connection.prepareStatement(sql);
            statement.setString(1, id);
            statement.executeUpdate();

            // Delete the page's UserModuleSet Modules from the UMSModuleEntries database table.
            sql = "DELETE FROM UMSModuleEntries WHERE pageID = ?";
            DBManagerUtils.closeStatement(statement);
            statement = connection.prepareStatement(sql);
            statement.setString(1, id);
            statement.executeUpdate();

            // Delete all permissions relating to this page.
            AuthorizationManager.getAuthorizationManager().remove(this);
        }
        catch (SQLException sqle)
        {
            e = sqle;
            LOG.error("Page.delete: unable to delete Page with UID, " + id + ".", sqle);
        }
        catch (AuthorizationException ae)
        {
            // Permission removal failures are logged the same way as SQL failures and do not stop
            // the layout delete below.
            e = ae;
            LOG.error("Page.delete: unable to delete permissions for Page with UID, " + id + ".", ae);
        }
        finally
        {
            DBManagerUtils.closeStatement(statement);
            mgr.returnConnection(connection, e);
        }

        // delete the Page Layout
        try
        {
            // Runs after the connection is returned, whether or not the row deletes succeeded.
            if (layout != null)
            {
                layout.delete();
            }
        }
        catch (PagePersistenceException ppe)
        {
            LOG.error("Page.delete: unable to delete PageLayout for page [" + id + "]: " + ppe);
        }

        // broadcast delete event
        Hashtable args = new Hashtable(1);
        args.put("pageID", id);
        // The delete event is broadcast in every case, including after failures above.
        mgr.broadcastEvent(PAGE_DELETED_EVENT, args);
    }

    /**
     * Returns the page ID.
     *
     * @return the page ID
     */
    public String getID()
    {
        return id;
    }

    /**
     * Get the unique ID of the object.
     *
     * @return the object's UID
     */
    public String getUID()
    {
        return getID();
    }

    /**
     * Returns the UID type.  This is used by the UIDRegistry to determine whether
     * a particular UID is already in use by a particular manager.
     */
    public String getUIDType()
    {
        // Same type string that getFriendlyID passes to AliasManager.
        return "Pages";
    }

    /**
     * Returns the Page title.
     *
     * @return title of this Page
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * Sets the Page title.
     *
     * @param title  title of this Page
     * @throws IllegalArgumentException if title's length is greater than allowed
     */
    public void setTitle(String title)
    {
        // A null title throws NullPointerException here. The change stays in memory until save()
        // is called.
        if (title.length() > MAX_TITLE_LENGTH)
        {
            throw new IllegalArgumentException("Attempted to set new Page title with length greater than " + MAX_TITLE_LENGTH + " chars");
        }
        this.title = title;
    }

    /**
     * Returns the description of this page.
     *
     * @return description, or null if none
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Sets the description of this page.
     *
     * @param description  description of this page, or null
     * @throws IllegalArgumentException if description's length is greater than allowed
     */
    public void setDescription(String description)
    {
        // Null clears the description; the limit matches the constructor's check.
        if ((description != null) && (description.length() > MAX_DESCRIPTION_LENGTH))
        {
            throw new IllegalArgumentException("Attempted to set new Page description with length greater than " + MAX_DESCRIPTION_LENGTH + " chars");
        }
        this.description = description;
    }

    public String getFriendlyID(PortalContext portalContext)
    {
        return AliasManager.getInstance().getAliasFromUID(null, "Pages", getUID());
    }

    public Date getCreatedDate()
    {
        return creationDate;
    }

    /**
     * The new date is written to the database only on the next save.
     */
    void setCreatedDate(Date date)
    {
        creationDate = date;
    }

    /**
     * Returns the PageLayout for this Page.
     */
    public PageLayout getPageLayout()
    {
        return layout;
    }

    /**
     * Returns the default PageModuleSet for this Page, creating one if necessary.
     *
     * @return  The PageModuleSet.
     * @throws PageException if PageModuleSet can't be created for some reason
     */
    public PageModuleSet getPageModuleSet() throws PageException
    {
        // The reserved default id is always created on demand, so this never returns null unless
        // PageException is thrown.
        return getPageModuleSet(DEFAULT_MODULE_SET_ID, true);
    }

    /**
     * Returns a pmsID's PageModuleSet.  Will create a new one if it doesn't already exist and
     * create = true.  Returns null if doesn't exist and create is false.
     *
     * @param pmsID  The PageModuleSet pmsID with which to create the PageModuleSet
     * @param create  True to create the PageModuleSet if necessary, false otherwise
     * @throws IllegalArgumentException if can't create and pmsID is null
     * @throws PageException if PageModuleSet can't be created for some reason
     */
    public PageModuleSet getPageModuleSet(String pmsID, boolean create) throws PageException
    {
        PageModuleSet pms = null;

        // With create false, a null pmsID simply yields null.
        if ((pmsID == null) && create)
        {
            throw new IllegalArgumentException("Page.getPageModuleSet: cannot create a new PageModuleSet with a null pmsID!");
        }

        if (pmsID != null)
        {
            // Lookup order is cache, then storage, then a new set if create is true; whatever is
            // found is cached. For example, create=false with an unknown pmsID returns null and
            // caches nothing.
            pms = (PageModuleSet)cache.get(pmsID);
            if (pms == null)
            {
                pms = PageModuleSet.loadPageModuleSet(this, pmsID);
            }
            if ((pms == null) && create)
            {
                pms = new PageModuleSet(this, pmsID);
            }
            if (pms != null)
            {
                cache.put(pmsID, pms);
            }
        }

        return pms;
    }

    /**
     * Returns an Iterator describing all the PageModuleSets associated with this page.
     *
     * @return  An Iterator over all the PageModuleSets
     * @throws PageException if any PageModuleSet can't be loaded for some reason
     */
    public Iterator getAllPageModuleSets() throws PageException
    {
        // make sure the default PageModuleSet exists before loading all of them
        getPageModuleSet();
        // The sets loaded here are not put into the cache.
        return PageModuleSet.loadAllPageModuleSets(this);
    }

    /**
     * Deletes the PageModuleSet for the given pmsID
     *
     * @param pmsID  The pmsID of the PageModuleSet
     * @throws PageException if the PageModuleSet can't be deleted for some reason
     */
    public void deletePageModuleSet(String pmsID) throws PageException
    {
        // the default PageModuleSet is never deleted
        if ((pmsID != null) && !(pmsID.equals(DEFAULT_MODULE_SET_ID)))
        {
            // create is false so that deleting an unknown pmsID does nothing rather than creating
            // a set first.
            PageModuleSet pms = getPageModuleSet(pmsID, false);
            if (pms != null)
            {
                pms.delete();
                // Removed from the cache only after delete returns; if delete throws, the cached
                // entry stays.
                cache.remove(pmsID);
            }
        }
    }

    /**
     * Updates the internal cache with the latest copy of the PageModuleSet.
     */
    protected void updatePageModuleSet(PageModuleSet pms)
    {
        if (pms != null)
        {
            // Keyed by the set's own id, replacing any instance cached under that id.
            cache.put(pms.getPageModuleSetID(), pms);
        }
    }

    /**
     * Returns the PermissionCatalog for this Page.
     *
     * @return  The PermissionCatalog for this Page.
     */
    public static PermissionCatalog getPermissionCatalog()
    {
        if (permissionCatalog == null)
        {
            // The check is repeated inside the lock so that two threads racing past the first
            // check build only one catalog.
            synchronized(Page.class)
            {
                if (permissionCatalog == null)
                {
                    GenericPermissionCatalog cat = new GenericPermissionCatalog("Standard Page Permission Catalog");
                    // Keys are the stored permission names. Two entries share the label "edit
                    // page" but have different keys and descriptions.
                    cat.add("sys.admn.visible",          "visible",    "Is visible for administration and can be added.", false);
                    cat.add("sys.admn.edit_module_set",  "edit page",  "Can edit this page.",                     false);
                    cat.add("sys.admn.page_styles",      "edit page",  "Can edit styles for this page.",          false);
                    cat.add("sys.admn.edit_delete",      "delete page", "Can delete this page and edit this page's layout.",                false);
                    permissionCatalog = cat;
                }
            }
        }

        return permissionCatalog;
    }

    /**
     * Returns the permission context of this Page.
     *
     * @return the permission context
     */
    public PermissionContext getPermissionContext()
    {
        // A null context or an SQL-backed one is fetched from PermissionsManager each time. Any
        // other kind is returned as held.
        if ((permissionContext == null) || (permissionContext instanceof SQLPermissionContext))
        {
            permissionContext = PermissionsManager.getInstance().getPermissionContext(getPermissionCatalog(), PAGE_CLASS_IDENTIFIER, id);
        }
        return permissionContext;
    }

    /**
     * Upgrades this page's permissions to version 3.5.
     */
    public void upgradeTo3_5()
    {
        LOG.info("Page.upgradeTo3_5: upgrading page [" + id + "] permissions to version 3.5...");

        // Only a SerializablePermissionContext is converted. A null or SQL-backed context leaves
        // nothing to upgrade.
        if ((permissionContext != null) && (permissionContext instanceof SerializablePermissionContext))
        {
            // if a permission context was successfully loaded,
            // convert to SQLPermissionContext

            // set object ID and type
            permissionContext.setObjectID(id);
            // Object id and type are stamped on the old context before it is converted.
            permissionContext.setObjectType(PAGE_CLASS_IDENTIFIER);

            // create and persist new PermissionContext
            SQLPermissionContext sqlContext = UpgradeUtils.convertPermissionContext(permissionContext, PAGE_CLASS_IDENTIFIER, id);
            ((SQLPermissionsManager)PermissionsManager.getInstance()).savePermissionContext(sqlContext);
        }

        LOG.info("Page.upgradeTo3_5: finished upgrading page [" + id + "] permission to version 3.5.");
    }

    /**
     * Run the code necessary to upgrade this bean to 7.0
     */
    public void upgradeTo7_0()
    {
        LOG.info("Page.upgradeTo7_0: upgrading page [" + id + "] to version 7.0...");

        LOG.info("Page.upgradeTo7_0: loading page data from 3.x data model...");
        // load old page from 3.x data model
        Page page = load(id);
        // load returns null both when no row exists and when the map lookup fails.
        if (page == null)
        {
            LOG.info("Page.upgradeTo7_0: page data for [" + id + "] not found in 3.x data model; nothing to upgrade for this page.");
        }
        else
        {
            LOG.info("Page.upgradeTo7_0: page data loaded.");

            LOG.info("Page.upgradeTo7_0: copying old page data into page...");
            // copy old page data into current page

            if (page.id == null)
            {
                // the new id is critical
                LOG.error("Page.upgradeTo7_0: old page data has null id; can't upgrade this page!");
                // Returns without the final "finished upgrading" log line.
                return;
            }
            // The id is replaced before saving, so the 7.0 row and UID registration use the
            // converted id. The permission context below is still read with the old page.id.
            id = UpgradeUtils.getDeterministicUID("Page", this.getID());

            // the new title is also critical for client
            if (page.title == null)
            {
                LOG.error("Page.upgradeTo7_0: old page data has null title; new page title will be an empty string.");
                title = "";
            }
            else
            {
                title = page.title;
            }

            description = page.description;

            creationDate = page.creationDate == null ? new Date() : page.creationDate;

            // ignore old creatorID
            creatorID = null;

            // Read under the old id, then saved against this page, which now carries the converted
            // id.
            permissionContext = ((SQLPermissionsManager)PermissionsManager.getInstance()).getPermissionContextFromPermissionTable(getPermissionCatalog(), PAGE_CLASS_IDENTIFIER, page.id);
            ((SQLPermissionsManager)PermissionsManager.getInstance()).savePermissionContext(permissionContext, this);

            // Must be non-null; the next call dereferences it.
            layout = page.layout;

            layout.upgradeTo7_0(this);

            ownerID = DEFAULT_GROUP_ID;

            filePath = null;

            pageModuleCategorySet = null;

            LOG.info("Page.upgradeTo7_0: finished copying old page data into page.");

            LOG.info("Page.upgradeTo7_0: saving page data into 7.0 data model...");
            // save current page to 7.0 data model

            try
            {
                // Existence is checked under the converted id, so running the upgrade again issues
                // an UPDATE instead of a second INSERT.
                if (PageManager.getInstance().getPage(getID()) == null)
                {
                    // save catches its own SQLException; the catch below only covers other runtime
                    // failures.
                    this.save(true);
                }
                else
                {
                    this.save(false);
                }
            }
            catch (Exception e)
            {
                // SQL errors are logged by Page.save; other failures are logged here
                LOG.error("Page.upgradeTo7_0: unable to save page [" + id + "] into 7.0 data model: " + e);
                return;
            }

            try
            {
                // Registered after saving. A registration failure is ignored and does not undo the
                // save.
                UIDRegistry.getInstance().registerUID(this);
            }
            catch (UIDException e)
            {
                // ignored
            }

            LOG.info("Page.upgradeTo7_0: finished saving page data into 7.0 data model.");
        }

        LOG.info("Page.upgradeTo7_0: finished upgrading page [" + id + "] to version 7.0.");
    }

    /**
     * Handles pms_modified_event and pms_deleted_event by reloading or removing the affected
     * PageModuleSet in this Page's cache.
     *
     * @param broadcastEvent  The modification event thrown from a PageModuleSet
     */
    public void broadcastReceived(final BroadcastEvent broadcastEvent)
    {
        try
        {
            // Any failure here, such as a non-MultiArgEvent, a null type or a load error, ends in
            // the catch below and is only logged.
            MultiArgEvent event = (MultiArgEvent)broadcastEvent;
            String type = event.getEventType();
            String pmsID = (String)event.getArg("pmsID");
            LOG.debug("Page.broadcastReceived: received [" + type + "] event.");
            // The stale entry is dropped first so that a failed reload leaves no outdated set in
            // the cache.
            if (type.equals("pms_modified_event"))
            {
                // remove the PageModuleSet from the cache
                cache.remove(pmsID);
                // reload the PageModuleSet
                PageModuleSet pms = PageModuleSet.loadPageModuleSet(this, pmsID);
                if (pms == null)
                {
                    LOG.error("Page.broadcastReceived: PageModuleSet (pageID [" + id + "], pmsID [" + pmsID + "]) could not be reloaded; PageModuleSet doesn't exist!");
                }
                else
                {
                    // now restore the updated PageModuleSet into this Page's cache
                    cache.put(pmsID, pms);
                    LOG.debug("Page.broadcastReceived: PageModuleSet (pageID [" + id + "], pmsID [" + pmsID + "]) has been successfully reloaded.");
                }
            }
            else if (type.equals("pms_deleted_event"))
            {
                // create is false so that handling a delete never recreates the set. A set found
                // in storage is briefly cached and then removed.
                PageModuleSet pms = getPageModuleSet(pmsID, false);
                if (pms != null)
                {
                    // remove the PageModuleSet from the cache
                    cache.remove(pmsID);
                    // and also remove from the PageManager map
                    PageManager.removeCache(pms);
                }
                LOG.debug("Page.broadcastReceived: PageModuleSet (pageID [" + id + "], pmsID [" + pmsID + "]) has been successfully removed from cache.");
            }
            else
            {
                LOG.warning("Page.broadcastReceived: event type [" + type + "] unknown!");
            }
        }
        catch (Exception e)
        {
            LOG.error("Page.broadcastReceived: caught exception while handling broadcast event: " + e);
        }
    }

    public boolean hasEndUserPermissions()
    {
        return false;
    }

    /**
     * Returns the AuthorizationSpace for this Permissionable, which stores the set of PermissionContexts for
     * this object, keyed by type
     *
     * @param spaceType  The type of AuthorizationSpace to return:  "std" or "cst" 
     * @return  The AuthorizationSpace for this Permissionable
     * @throws AuthorizationSpaceException if unable to return the AuthorizationSpace for the Permissionable
     */
    public AuthorizationSpace getAuthorizationSpace(String spaceType) throws AuthorizationSpaceException
    {
        // A null or unknown type gives IllegalArgumentException, while "cst" gives
        // AuthorizationSpaceException.
        if ((spaceType == null) || !(spaceType.equals("std") || spaceType.equals("cst")))
        {
            throw new IllegalArgumentException("called getAuthorizationSpace(String) with a null or invalid parameter: \"" + spaceType + "\".");
        }

        if (spaceType.equals("cst"))
        {
            throw new AuthorizationSpaceException("locale wrappers only have a standard space.");
        }

        // standard space
        final AuthorizationManager am = AuthorizationManager.getAuthorizationManager();
        AuthorizationSpace as = null;
        // A lookup failure is logged and null is returned instead of an exception.
        try
        {
            as = am.getAuthorizationSpace("page");
        }
        catch (AuthorizationSpaceException e)
        {
            LOG.error("getAuthorizationSpace error=" + e.getMessage());
        }

        return as;
    }

    /**
     * Should return the PersistenceMap to use to persist and depersist this object.
     */
    public PersistenceMap getMap()
    {
        return Page.getStaticMap();
    }

    protected static PersistenceMap getStaticMap()
    {
        // Created once under the class lock and shared by every Page.
        if (null == map)
        {
            synchronized (Page.class)
            {
                if (null == map)
                {
                    map = new SerializedSQLMap(Page.class, "Page");
                }
            }
        }
        return map;
    }

    /**
     * Should return a Hashtable whose keys are column names and values are Objects of the proper
     * type of the member variables of this persistent object which are columns in the database.
     */
    public Hashtable getIDHash()
    {
        // Holds the same "page_id" key that load builds. Each instance locks on itself.
        if (null == idHash)
        {
            synchronized (this)
            {
                if (null == idHash)
                {
                    idHash = new Hashtable();
                    idHash.put("page_id", id);
                }
            }
        }
        return idHash;
    }

    /**
     * Always null, whatever the filePath field holds.
     */
    public String getFilePath()
    {
        return null;
    }

    public void setFilePath(final String filePath)
    {
        // nothing to do
    }

    public void deleteGroupModuleSet(final int groupID)
    {
        // nothing to do
    }

    /**
     * Errors are logged, and null is returned instead of PageException.
     */
    public PageModuleSet getDefaultModuleSet()
    {
        PageModuleSet pms = null;
        try
        {
            pms = getPageModuleSet();
        }
        catch (PageException e)
        {
            LOG.error("Page.getDefaultModuleSet: unable to get default module set for page [" + id + "]: " + e);
        }
        return pms;
    }

    /**
     * Always null, as are group module sets.
     */
    public PageModuleSet getGuestModuleSet()
    {
        return null;
    }

    public PageModuleSet getGroupModuleSet(final int groupID, final boolean create)
    {
        return null;
    }

    public PageModuleCategorySet getPageModuleCategorySet()
    {
        return pageModuleCategorySet;
    }

    private void setPageModuleCategorySet(PageModuleCategorySet categorySet)
    {
        pageModuleCategorySet = categorySet;
    }

    /**
     * Returns a PageModuleCategorySet with all selection category IDs set to the current set of
     * display categories.
     */
    private static PageModuleCategorySet createPageModuleCategorySet()
    {
        // create a new PageModuleCategorySet and add all current Display Category IDs to it ...
        PageModuleCategorySet categorySet = new PageModuleCategorySet();
        DisplayCategoryManager categoryManager = DisplayCategoryManager.getInstance();
        Enumeration categories = categoryManager.getAllCategories();
        // A null enumeration is treated as no categories.
        while ((categories != null) && categories.hasMoreElements())
        {
            DisplayCategory category = (DisplayCategory)categories.nextElement();
            categorySet.addSelectionCategoryID(category.getUID());
        }

        return categorySet;
    }

    public void setOwnerID(final int ownerID)
    {
        // nothing to do
    }

    public int getOwnerID()
    {
        return ownerID;
    }

    public PageLayout getLayout()
    {
        return getPageLayout();
    }

    protected static Page load(final String id)
    {
        // A null id returns null without touching the map.
        if (null == id)
        {
            return null;
        }
        Hashtable idHash = new Hashtable();
        idHash.put("page_id", id);
        try
        {
            Page page = (Page)Page.getStaticMap().load(idHash);
            if (page != null)
            {
                // Attached after the map load, so a loaded page carries a context for this id.
                page.permissionContext = PermissionsManager.getInstance().getPermissionContext(getPermissionCatalog(), PAGE_CLASS_IDENTIFIER, id);
            }
            return page;
        }
        catch (MapException e)
        {
            // A map failure is logged and reported as null, just like a page that is not found.
            LOG.error("Page.load: caught exception while loading page: " + e);
            return null;
        }
    }

    /**
     * Returns the UserModuleSet for the given user in this Page's PageModuleSet, or null if it doesn't exist.
     *
     * @param user  The user
     */
    public UserModuleSet getUserModuleSet(User user)
    {
        UserModuleSet ums = null;

        if (user != null)
        {
            try
            {
                // The User is resolved to a standard user entity through its numeric id.
                EntityManager em = EntityManager.getEntityManager("epi:user.standard");
                Entity userEntity = em.getEntity(em.getEntityType("epi:user.standard"), "id", new Integer(user.getID()));
                PageModuleSet pms = getPageModuleSet(); // will force default PageModuleSet creation
                ums = pms.getUserModuleSet(userEntity);
            }
            catch (PageException pe)
            {
                // Errors are logged and null is returned.
                LOG.error("Page.getUserModuleSet: unable to retrieve UserModuleSet (pageID [" + id + "], userID [" + user.getID() + "]): " + pe);
            }
            catch (EntityManagementException eme)
            {
                LOG.error("Page.getUserModuleSet: unable to convert User [" + user.getID() + "] to user Entity: " + eme);
            }
        }

        return ums;
    }

    /**
     * Deletes the UserModuleSet for the given user from this Page's PageModuleSet, if it exists.
     *
     * @param user  The user
     */
    public void deleteUserModuleSet(User user)
    {
        if (user != null)
        {
            try
            {
                EntityManager em = EntityManager.getEntityManager("epi:user.standard");
                Entity userEntity = em.getEntity(em.getEntityType("epi:user.standard"), "id", new Integer(user.getID()));
                PageModuleSet pms = getPageModuleSet(); // will force default PageModuleSet creation
                pms.deleteUserModuleSet(userEntity);
            }
            catch (PageException e)
            {
                LOG.error("Page.deleteUserModuleSet: unable to delete UserModuleSet (pageID [" + id + "], userID [" + user.getID() + "]): " + e);
            }
            catch (EntityManagementException eme)
            {
                LOG.error("Page.getUserModuleSet: unable to convert User [" + user.getID() + "] to user Entity: " + eme);
            }
        }
    }

    /**
     * Returns the portlets of this page as its child shareable repository elements.
     *
     * @return a collection of the child elements
     */
    public Collection getChildShareableRepositoryElements()
    {
        // Delegates to PageUtils using this page's id.
        return PageUtils.getPortletsForPage(getID());
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     * Two Pages of the same class are equal if their UIDs are equal.
     * 
     * @param object -  the reference object with which to compare.
     * @return true if this object is the same as the obj argument; false otherwise.
     */
    public boolean equals(Object object)
    {
        boolean result = false;
        if (this == object)
        {
            result = true;
        }
        else if (object != null && this.getClass() == object.getClass())
        {
            Page other = (Page)object;
            result = this.getUID().equals(other.getUID());
        }
        else
        {
            result = false;
        }
        return result;
    }

    /**
     * Returns a hash code value for the object.
     *
     * @return a hash code value for this object.
     */
    public int hashCode()
    {
        // Consistent with equals, since both derive from the UID.
        return this.getUID().hashCode();
    }

    /**
     * Returns the shared page catalog rather than building a new one.
     */
    protected static class PageCatalogFinder implements PermissionCatalogFinder
    {
        static final long serialVersionUID = 1L;

        public PermissionCatalog getCatalog()
        {
            return getPermissionCatalog();
        }
    }
}
