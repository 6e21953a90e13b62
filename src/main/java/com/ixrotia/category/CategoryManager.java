package com.ixrotia.category;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.StringEvent;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.listgenerator.ListGenerator;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.SortSpecification;
import com.ixrotia.common.listgenerator.SortSpecificationGenerator;
import com.ixrotia.common.listgenerator.filter.SearchFilter;
import com.ixrotia.common.listgenerator.filter.SearchFilterGenerator;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.ixrotia.common.listgenerator.implementations.sql.SQLFilteredIterator;
import com.ixrotia.common.listgenerator.implementations.sql.SQLSortSpecification;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistrationEvent;
import com.ixrotia.uid.internal.UIDRegistrationListener;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.uid.internal.UIDTypes;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheAlreadyExistsException;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.TimeToLiveStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.util.DigestUtils;
import com.garderen.portal.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.naming.NamingException;

/**
 * Manages the namespace of Category objects and their categorized items.
 */
public class CategoryManager implements UniquelyIdentifiableManager, BroadcastListener, UIDRegistrationListener,
        ListGenerator, SortSpecificationGenerator, SearchFilterGenerator {

    /** Category Manager logger */
    private static final LogWrapper LOG = new LogWrapper(CategoryManager.class, "com.ixrotia.category");
    /**
     * Category Protocol. All categories specified by a url start with
     * 'epicategory://'.
     */
    public static final String CATEGORY_PROTOCOL = "epicategory";
    /**
     * The category url separator.
     */
    public static final String CATEGORY_URL_SEPARATOR = "/";
    /**
     * The name of the root category. For example, Kids is a child category
     * of the category Base. Its url is epicategory://com/ixrotia/Base/Kids.
     */
    public static final String ROOT_CATEGORY_NAME = CATEGORY_URL_SEPARATOR;
    /** The category protocol url prefix */
    public static final String CATEGORY_URL_PREFIX = CATEGORY_PROTOCOL + ":" + CATEGORY_URL_SEPARATOR + CATEGORY_URL_SEPARATOR;
    /** localized bundle category URL */
    private static final String I18N_CATEGORY = CATEGORY_URL_PREFIX + "com/ixrotia/localized_bundle/";
    /** com category URL */
    public static final String COM_CATEGORY_URL = CATEGORY_URL_PREFIX + "com";
    /** ixrotia category url */
    public static final String VIGNETTE_CATEGORY_URL = CATEGORY_URL_PREFIX + "com/ixrotia";
    /** UID category url */
    public static final String UID_CATEGORY_URL = CATEGORY_URL_PREFIX + "com/ixrotia/uid";
    /** Base category name without hierarchy. */
    private static final String COM_CATEGORY_NAME = "com";
    /** Base category name without hierarchy. */
    private static final String VIGNETTE_CATEGORY_NAME = "ixrotia";
    /** the uid category name */
    private static final String UID_CATEGORY_NAME = "uid";
    /** The maximum length allowed for a category title */
    public static final int MAX_CATEGORY_TITLE_LENGTH = 255;

    /** the root category for navigation */
    private Category rootCategory;
    /** map from category uid to structural data */
    private HashMap allCategories;
    /** cache of Category objects by uid */
    private CategoryCacheWrapper cache;

    // Services
    private Broadcaster broadcaster;
    private ConnectionPool connectionPool;
    private CacheFactory cacheFactory;
    private UIDRegistry uidRegistry;

    /**
     * No-arg constructor.
     */
    public CategoryManager() {
        // The wrapper exists from construction, so invalidations before init are queued rather
        // than lost.
        cache = new CategoryCacheWrapper();
    }

    /**
     * Loads the root category from the database. If the Categories table is
     * empty, it is seeded with the root category and its basic children.
     * 
     * @throws CategoryNameSpaceException
     */
    private void buildCategoryRoot() throws CategoryNameSpaceException {
        String uid = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Statement stmt = null;
        Connection dbConnection = getConnection();

        try {
            // The root is recognized by its title "/" together with a null parent, not by its uid.
            ps = dbConnection.prepareStatement("SELECT uniqueid FROM Categories WHERE title = ? and parentuid IS NULL");
            ps.setString(1, ROOT_CATEGORY_NAME);
            rs = ps.executeQuery();

            // if there is not a row in the result set, we need to make one
            if (rs.next()) {
                // There was a row. This is normal.
                uid = rs.getString(1);
            } else {
                // There wasn't an entry for the root category in the Categories
                // table. Check to see if there are still rows in the
                // Categories table
                int count = 0;

                // Close any existing rs
                DBManagerUtils.closeResultSet(rs);
                rs = null;
                stmt = dbConnection.createStatement();
                rs = stmt.executeQuery("SELECT COUNT(*) FROM Categories");

                // COUNT(*) on an empty table returns 0. Only then is the table seeded with the
                // root and its first children.
                if (rs.next())
                    count += rs.getInt(1);

                // Check to see if the table is empty
                if (count == 0) {
                    // contained no rows, normal initialization during setup or
                    // testing
                    uid = seedTable();
                } else {
                    // The table has been corrupted. We shouldn't just go
                    // blowing
                    // away the rows that are in there--they might be important.
                    // Don't start and return an error message.
                    LOG.info("CategoryManager cannot start. The Category table has been corrupted.");
                    LOG.info("The root category was not found, but there were rows in the Categories and CategoryLTree tables.");
                }
            }

            // rootCategory stays null when the root row is missing but other rows exist. Existing
            // rows are never deleted to recover.
            if (uid != null) {
                rootCategory = new Category(ROOT_CATEGORY_NAME, null);
                rootCategory.setUID(uid);
                rootCategory.setUIDType("Categories");

                // start the in-memory tree with the root node
                insertCategoryTreeRoot();
            }
        } catch (SQLException sqle) {
            // the connection has been returned as bad, so it must not be
            // closed again
            returnBadConnection(dbConnection);
            // Nulling the references keeps the finally block from closing a connection already
            // handed back as bad.
            dbConnection = null;
            rs = null;
            stmt = null;
            ps = null;
            LOG.error("SQL ERROR CategoryManager.buildCategoryRoot", sqle);
            throw new CategoryNameSpaceException(sqle.getMessage(), sqle);
        } catch (Exception e) {
            throw new CategoryNameSpaceException(e.getMessage(), e);
        } finally {
            // clean up any remaining statements
            if (rs != null)
                DBManagerUtils.closeResultSet(rs);
            if (stmt != null)
                DBManagerUtils.closeStatement(stmt);
            if (ps != null)
                DBManagerUtils.closeStatement(ps);
            if (dbConnection != null)
                closeConnection(dbConnection);
        }
    }

    /**
     * Creates the memory structure of the category's structural info for
     * subsequent access.
     */
    private void insertCategoryTreeRoot() {
        allCategories = new HashMap();
        CategoryTreeNode node = new CategoryTreeNode(null, ROOT_CATEGORY_NAME, "Categories");
        allCategories.put(rootCategory.getUID(), node);
    }

    /**
     * load category structure from table into memory
     */
    private void buildCategoryTree() {
        String uid = null;
        String title = null;
        String parentUID = null;
        String type = null;
        CategoryTreeNode node = null;
        Statement stmt = null;
        ResultSet rs = null;
        Connection dbConnection = getConnection();

        try {
            stmt = dbConnection.createStatement();
            // The root row, the one with a null parent, is excluded because buildCategoryRoot
            // already placed it. Rows can arrive in any order, which addNode tolerates.
            rs = stmt.executeQuery("SELECT uniqueid, title, parentuid, category_type FROM Categories WHERE parentuid IS NOT NULL");

            while (rs.next()) {
                uid = rs.getString(1);
                title = rs.getString(2);
                parentUID = rs.getString(3);
                type = rs.getString(4);

                node = new CategoryTreeNode(parentUID, title, type);
                try {
                    addNode(uid, node);
                } catch (CategoryNameSpaceException cnse) {
                    // TODO: must do something about this. Delete bad
                    // categories?
                }
            } // end while
        } catch (SQLException sqle) {
            // the connection has been returned as bad, so it must not be
            // closed again
            returnBadConnection(dbConnection);
            dbConnection = null;
            rs = null;
            stmt = null;
            LOG.error("SQL ERROR CategoryManager.buildCategoryTree", sqle);
        } finally {
            // clean up any remaining statements
            if (rs != null)
                DBManagerUtils.closeResultSet(rs);
            if (stmt != null)
                DBManagerUtils.closeStatement(stmt);
            if (dbConnection != null)
                closeConnection(dbConnection);
        }
    }

    /**
     * adds a node to the internal map
     * 
     * @param uid
     *            uid of node
     * @param node
     *            the node to add
     * @throws CategoryNameSpaceException
     *             if the operation is not succesful.
     */
    private void addNode(String uid, CategoryTreeNode node) throws CategoryNameSpaceException {
        CategoryTreeNode parent = null;
        // A uid may already exist as a placeholder created when one of its children was loaded
        // first. In that case the existing node keeps its children and only takes the title and
        // parent from the new data.
        if (!allCategories.containsKey(uid))
            allCategories.put(uid, node);
        else {
            CategoryTreeNode temp = getNode(uid);
            temp.setTitle(node.getTitle());
            temp.setParentUID(node.getParentUID());
        }

        // If the parent has not been loaded yet, an empty placeholder node is created so the child
        // can attach now. The parent row fills it in later through the branch above.
        if (allCategories.containsKey(node.parentUID))
            parent = getNode(node.parentUID);
        else {
            parent = new CategoryTreeNode();
            allCategories.put(node.parentUID, parent);
        }

        // The parent's child list records the title with the uid; hasChildNamed relies on this.
        parent.addChild(uid, node.title);
    }

    /**
     * get node from cache
     * 
     * @param uid
     *            of node to get
     */
    private CategoryTreeNode getNode(String uid) {
        return (CategoryTreeNode) allCategories.get(uid);
    }

    /**
     * get node from cache
     * 
     * @param category
     *            the category whose node to get
     */
    private CategoryTreeNode getNode(Category category) {
        return (CategoryTreeNode) allCategories.get(category.getUID());
    }

    /**
     * removes a node from the internal map
     * 
     * @param uid
     *            uid of node
     */
    private void removeNode(String uid) {
        synchronized (this) {
            allCategories.remove(uid);
        }
    }

    /**
     * Returns the CategoryManager instance from JNDI.
     */
    public static CategoryManager getInstance() {
        try {
            PortalInitialContext context = new PortalInitialContext();
            // The instance is looked up in JNDI by this class's fully qualified name. A
            // NamingException becomes an IllegalStateException carrying the cause.
            return (CategoryManager) context.lookup(CategoryManager.class.getName());
        } catch (NamingException e) {
            IllegalStateException ise = new IllegalStateException("Manager was unavailable.");
            ise.initCause(e);
            throw ise;
        }
    }

    /**
     * Returns the specified direct child category of the specified category.
     * 
     * @param categoryTitle
     *            A String that is the name of category.
     * @param parent
     *            A Category that is the parent category.
     * @throws CategoryNotFoundException
     *             if the parent has no child with that title.
     */
    public Category getCategory(String categoryTitle, Category parent) throws CategoryNotFoundException {
        String uid = null;
        Category newCategory = null;

        // The uid is derived from the same URL form used at creation, so the parent's getUrl must
        // match that form.
        String categoryURL = parent.getUrl() + CATEGORY_URL_SEPARATOR + categoryTitle;
        uid = generateUID(categoryURL);

        CategoryTreeNode node = getNode(uid);
        if (node == null)
            throw new CategoryNotFoundException("Category " + categoryTitle + " not found under " + parent.getTitle());

        // check to see if it's in our memory cache
        newCategory = cache.get(uid);
        CategoryTreeNode newCategoryNode = getNode(uid);
        // On a cache miss the Category is rebuilt from its title and parent and cached.
        if (newCategory == null) {
            try {
                newCategory = new Category(categoryTitle, parent);
                newCategory.setUID(uid);
                newCategory.setUIDType(newCategoryNode.getType());
                // Category found. Put it into our memory cache and return it
                // to the caller.
                cache.put(uid, newCategory);
            } catch (CategoryNameSpaceException cnse) {
                LOG.error("Category ERROR: CategoryManager.getCategory", cnse);
            } catch (CacheException ce) {
                // TODO: can we do anything?
            }
        }
        return newCategory;
    }

    /**
     * Retrieves a category based on its UID.
     * 
     * @param uid
     *            The uid of the category being searched.
     * @return the category with the specified uid.
     * 
     * @throws CategoryNotFoundException
     *             when a category with the specified uid cannot be found.
     */
    public Category getCategoryFromUID(String uid) throws CategoryNotFoundException {
        String title = null;
        String parentUID = null;
        Category category = null;
        String categoryType = null;

        CategoryTreeNode node = getNode(uid);
        if (node == null)
            throw new CategoryNotFoundException("Cannot find category with unique identifier " + uid);
        else {
            title = node.title;
            parentUID = node.parentUID;
            categoryType = node.type;
        }

        // check to see if it's in our memory cache
        category = cache.get(uid);
        if (category == null) {
            try {
                // Returns null if construction fails, even though the node exists.
                category = new Category(uid, title, parentUID, categoryType);
                cache.put(uid, category);
            } catch (CategoryNameSpaceException cnse) {
            } catch (CacheException ce) {
                // TODO: can we do anything?
            }
        }

        return category;
    }

    /**
     * Returns the category specified by the category url, for example
     * epicategory://com/ixrotia/Food/Kids.
     * 
     * @param categoryURL
     *            a String that contains the category url.
     * @return Category
     * 
     * @throws CategoryNotFoundException
     *             if the category described does not exist.
     */
    public Category getCategoryFromURL(String categoryURL) throws CategoryNotFoundException {
        return getCategoryFromURL(categoryURL, false);
    }

    /**
     * Utility function. Returns the child category either by URL or, create it
     * if it doesn't exist.
     * 
     * @param categoryURL
     *            A String that starts with the category protocol and contains
     *            the category hierarchy, for example epicategory://Food/
     * @param createIfNotFound
     *            A boolean that indicates if the category should be created if
     *            it does not exist
     * @return Category
     * @throws CategoryNotFoundException
     *             if the category is not found
     */
    private Category getCategoryFromURL(String categoryURL, boolean createIfNotFound) throws CategoryNotFoundException {
        if (categoryURL == null || StringUtils.isEmptyIgnoreWhitespace(categoryURL))
            throw new CategoryNotFoundException("Category URL cannot be null or an empty string");

        int lastIndex ;

        // if the URL ends in a /, chop it off
        lastIndex = categoryURL.lastIndexOf(CATEGORY_URL_SEPARATOR);
        if (lastIndex == categoryURL.length()-1) 
            categoryURL = categoryURL.substring(0, lastIndex);

        String title = null;
        Category cat = null;

        CategoryTreeNode node = null;
        try {
            // Check if category was passed in as a category URL
            // Something like epicategory://Food, or epicategory://Food/Italian
            generateUID(categoryURL);
            // Lookup is purely by the digest of the normalized URL string. A URL that differs in
            // any character, including case, is a different category.
            cat = getCategoryFromUID(generateUID(categoryURL));

        } catch (CategoryNotFoundException cnfe) {

            if (createIfNotFound) {
                String tempURL = null;
                String tempUID = null;
                // stack of categories to be created
                Stack stack = new Stack();

                // Get the last index as the amount of the string to clip from
                // the front
                int pos1 = categoryURL.lastIndexOf(CATEGORY_URL_SEPARATOR);
                int pos2 = categoryURL.length();
                boolean found = false;
                // Add the first non-existent category into the stack
                stack.push(categoryURL.substring(pos1 + 1, pos2));
                // 12 is the length of "epicategory:"
                while (pos1 > 12 && !found) {
                    // Try to find a category with the url
                    tempUID = generateUID(categoryURL.substring(0, pos1));
                    node = getNode(tempUID);
                    // If a category with the url exists found=true
                    if (node != null) {
                        found = true;
                        continue;
                    }

                    pos2 = pos1;
                    pos1 = categoryURL.lastIndexOf(CATEGORY_URL_SEPARATOR, pos1 - 1);
                    if (categoryURL.substring(pos1 + 1, pos2) != null) {
                        stack.push(categoryURL.substring(pos1 + 1, pos2));
                    }

                }

                // If no existing ancestor was found,
                // start from the root category
                if (!found) {
                    // No ancestor prefix matched, so every pushed segment is created under the
                    // root, starting from the first segment after the protocol.
                    cat = getRootCategory();
                }
                // Else start from the existing ancestor
                else {
                    cat = getCategoryFromUID(tempUID);
                }
                // Create each sub category top down using the stack.
                while (!stack.empty()) {
                    title = (String) stack.pop();
                    // create the category
                    if (!title.equals("")) {
                        cat = cat.createCategory(title);
                    }
                }
                return cat;
            } else {
                throw new CategoryNotFoundException("[Categories] CategoryManager.getOrCreateCategoryFromURL category "
                        + categoryURL + " does not exist.");
            }
        }

        return cat;
    }

    /**
     * Returns the specified child category of the parent category. If the
     * specified category does not exist it is created.
     * 
     * @param categoryTitle
     *            A String that is the name of category.
     * @param parent
     *            A Category that is the parent category.
     * @return the category or null
     */
    public Category getOrCreateCategory(String categoryTitle, Category parent) {
        Category cat = null;
        try {
            // A missing category is not an error here; it just leads to creation.
            cat = getCategory(categoryTitle, parent);
        } catch (CategoryNotFoundException e) {
        }
        // Returns null if creation fails.
        if (cat == null) {
            try {
                cat = createCategory(categoryTitle, parent);
            } catch (CategoryNameSpaceException c) {
            }
        }
        return cat;
    }

    /**
     * Creates a child category of the specified parent with the type
     * "Categories".
     * 
     * @param categoryTitle
     *            A String that is the name of the new category.
     * @param parent
     *            A Category that is the parent category.
     * @return the new category.
     */
    public Category createCategory(String categoryTitle, Category parent) throws CategoryNameSpaceException {
        return createCategory0(categoryTitle, parent, "Categories");
    }

    /**
     * Creates a child category of the specified parent.
     * 
     * @param categoryTitle
     *            A String that is the name of the new category.
     * @param parent
     *            A Category that is the parent category.
     * @param categoryType
     *            A String that specifies the category's type.
     * @return the new category.
     */
    public Category createCategory(String categoryTitle, Category parent, String categoryType)
            throws CategoryNameSpaceException {
        return createCategory0(categoryTitle, parent, categoryType);
    }

    private Category createCategory0(String categoryTitle, Category parent, String categoryType)
            throws CategoryNameSpaceException {
        // Title rules: not "/", not empty, at most 255 characters. The type must be present, at
        // most 255 characters.
        if (parent == null)
            throw new CategoryNameSpaceException("Cannot create category with a null parent.");
        if (categoryTitle.equals("/"))
            throw new CategoryNameSpaceException("Cannot create a category with the name /");
        if (categoryTitle.equals(""))
            throw new CategoryNameSpaceException("Cannot create a category with an empty string for the category title.");
        if (categoryTitle.length() > MAX_CATEGORY_TITLE_LENGTH)
            throw new CategoryNameSpaceException("Category title cannot contain more than "
                    + MAX_CATEGORY_TITLE_LENGTH + " characters.");
        if (categoryType == null)
            throw new CategoryNameSpaceException("Cannot create a category with a null category type.");
        if (categoryType.equals(""))
            throw new CategoryNameSpaceException("Cannot create a category with an empty string for the category type.");
        if (categoryType.length() > MAX_CATEGORY_TITLE_LENGTH)
            throw new CategoryNameSpaceException("Category type cannot contain more than "
                    + MAX_CATEGORY_TITLE_LENGTH + " characters.");

        String parentUID = parent.getUID();

        // Create the new category
        Category newCategory = new Category(categoryTitle, parent, categoryType);

        // Generate the UID from the category URL and add it to the tree
        String uid = generateUID(parent.getUrl() + CATEGORY_URL_SEPARATOR + categoryTitle);
        // The uid is the digest of the parent URL + "/" + title. Creating the same title under the
        // same parent twice yields the same uid.
        CategoryTreeNode node = new CategoryTreeNode(parentUID, categoryTitle, categoryType);
        // The tree is updated before the database insert.
        boolean isNew = getNode(uid) == null;
        addNode(uid, node);

        // actually create category in database
        try {
            createCategoryInDatabase(uid, categoryTitle, parentUID, categoryType);
        } catch (CategoryNameSpaceException cnse) {
            if (isNew) {
                getNode(parentUID).removeChild(uid);
                removeNode(uid);
            }
            throw cnse;
        }
        newCategory.setUID(uid);
        try {
            cache.put(uid, newCategory);
        } catch (CacheException ce) {
            // TODO: can we do anything?
        }

        // Register the UID
        try {
            // Registry failures are ignored. The category still exists in the tree and database.
            UIDRegistry.getInstance().registerUID(newCategory);
        } catch (UIDException e) {
        }

        // Send a ``category created'' broadcast event so other clusters
        // can update their category hierarchies.
        broadcastCategoryCreatedEvent(newCategory.getUID(), parentUID, categoryTitle);

        return newCategory;
    }

    private void broadcastCategoryCreatedEvent(String uid, String parentUID, String categoryTitle) {
        // The arguments for this event are a string containing:
        // 1) The unique identifier of the category being created
        // 2) The unique identifier of the parent of the category being created
        // 3) The title of the category being created

        // Combine all the above into 1 string.
        StringBuffer args = new StringBuffer();
        args.append(uid);
        args.append(parentUID);
        args.append(categoryTitle);
        broadcastEvent("category_created_event", args.toString());
    }

    /**
     * Actually inserts the category record into the database
     * 
     * @param uid
     *            the category's uid
     * @param categoryTitle
     *            the name of the category
     * @param parentUID
     *            the parent category UID
     * @param categoryType
     *            the type of the category being created
     * @throws CategoryNameSpaceException
     *             if the category cannot be created
     */
    private void createCategoryInDatabase(String uid, String categoryTitle, String parentUID, String categoryType)
            throws CategoryNameSpaceException {
        PreparedStatement ps = null;
        Connection dbConnection = getConnection();
        try {
            ps = dbConnection
                    .prepareStatement("INSERT INTO Categories(uniqueid, title, parentuid, category_type, description) VALUES(?, ?, ?, ?, ?)");
            ps.setString(1, uid);
            ps.setString(2, categoryTitle);
            ps.setString(3, parentUID);
            ps.setString(4, categoryType);
            ps.setNull(5, Types.VARCHAR);
            ps.executeUpdate();
        } catch (SQLException sqle) {
            // Check if the error is because of a duplicate primary key; the
            // category then already exists
            if (DBManagerUtils.isIntegrityConstraintViolation(sqle.getSQLState())) {
                // A duplicate key means the row already exists. It is logged, not thrown, and
                // creation continues.
                LOG.debug("Duplicate key CategoryManager.createCategory creating category " + uid + ", "
                        + categoryTitle + ", parentUID " + parentUID);
            } else {
                // the connection is returned as bad, so it must not be
                // closed again
                if (dbConnection != null) {
                    returnBadConnection(dbConnection);
                    dbConnection = null;
                    LOG.error("SQL ERROR in CategoryManager.createCategory creating category " + uid + ", "
                            + categoryTitle + ", parentUID " + parentUID, sqle);
                    // Thrown only for non-duplicate errors.
                    throw new CategoryNameSpaceException();
                }
            }
        } finally {
            if (ps != null)
                DBManagerUtils.closeStatement(ps);
            if (dbConnection != null)
                closeConnection(dbConnection);
        }
    }

    /**
     * Returns the category that the category URL points to. Create the category
     * if it does not exist.
     * 
     * @param url
     *            A String that represents the category URL.
     * @return The category
     * 
     * @throws CategoryNotFoundException
     *             If the category is not found
     * @throws CategoryNameSpaceException
     *             If the category cannot be created.
     * 
     */
    public Category getOrCreateCategoryFromURL(String url) throws CategoryNotFoundException, CategoryNameSpaceException {
        return getCategoryFromURL(url, true);
    }

    /**
     * Returns the category that the category URL points to. Create the category
     * if it does not exist.
     * 
     * @param url
     *            A String that represents the category URL.
     * @return The category
     * 
     * @throws CategoryNotFoundException
     *             If the category could not be found
     * @throws CategoryNameSpaceException
     *             If the category could not be created.
     */
    public Category createCategoryFromURL(String url) throws CategoryNotFoundException, CategoryNameSpaceException {
        return getCategoryFromURL(url, true);
    }

    /**
     * Returns the category that the category URL points to. Create the category
     * if it does not exist.
     * 
     * @param url
     *            A String that represents the category URL.
     * @param categoryType
     *            A String that specifies the category type.
     * @return The category if it exists or a newly created category
     * 
     * @throws CategoryNotFoundException
     *             If the category could not be found
     * @throws CategoryNameSpaceException
     *             If the category could not be created.
     */
    public Category createCategoryFromURL(String url, String categoryType) throws CategoryNotFoundException,
            CategoryNameSpaceException {
        Category category = getCategoryFromURL(url, true);
        // The type is set only on the returned object and its tree node. No database row is
        // written here.
        category.setUIDType(categoryType);
        CategoryTreeNode node = getNode(category.getUID());
        node.setType(categoryType);
        return category;
    }

    /**
     * Returns all categories that satisfy the search parameters.
     * 
     * @param search
     *            A CategorySearch that represents the criteria to be met for a
     *            category to be included in the results.
     * @return Collection The category lists.
     */
    public Collection getCategories(CategorySearch search) {
        HashMap results = new HashMap();

        StringBuffer sql = new StringBuffer();
        boolean useJoin = false;
        int startingFromLeft = 0;
        int startingFromRight = 0;

        String[] uids = null;
        String[] types = null;
        UniquelyIdentifiable[] objs = null;
        int typeLength = 0;
        int uidLength = 0;
        int objLength = 0;
        Collection inclusiveCheckUID = new HashSet();
        Collection inclusiveCheckTypes = new HashSet();
        // values bound to the query placeholders, in order
        List params = new ArrayList();

        // Get query parameters
        try {
            uids = search.getUids();
            // A null array from the search makes uids.length throw, and the count stays 0, meaning
            // no filter on uids.
            uidLength = uids.length;
        } catch (NullPointerException npe) {
        }
        try {
            types = search.getTypes();
            typeLength = types.length;
        } catch (NullPointerException npe) {
        }
        try {
            objs = search.getUniquelyIdentifiables();
            objLength = objs.length;
        } catch (NullPointerException npe) {
        }
        boolean inclusive = search.getInclusive();
        boolean recursive = search.getRecursive();
        String startingFromURL = null;
        Category startingFrom = search.getStartingFrom();
        if (startingFrom != null) {
            startingFromURL = startingFrom.getUrl();
        }

        // Determine the SQL query
        useJoin = (uidLength != 0 || typeLength != 0 || objLength != 0);
        // With any uid, object or type criterion, categories are joined to their mappings. Without
        // one, every category is listed.
        if (useJoin) {
            sql.append("SELECT a.uniqueid FROM Categories a, CategoryMap b ");
            sql.append("WHERE a.uniqueid = b.category ");
        } else {
            sql.append("SELECT uniqueid FROM Categories ");
        }

        if (uidLength > 0) {
            StringBuffer whereUID = new StringBuffer();
            whereUID.append("AND b.categorizable IN (");
            for (int i = 0; i < uidLength; i++) {
                if (search.getInclusive())
                    inclusiveCheckUID.add(uids[i]);
                whereUID.append("?, ");
                params.add(uids[i]);
            }
            // Removes the trailing ", ". For three uids, "?, ?, ?, " becomes "?, ?, ?".
            whereUID.setLength(whereUID.length() - 2);
            whereUID.append(") ");
            sql.append(whereUID);
        }

        if (objLength > 0) {
            StringBuffer whereUID = new StringBuffer();
            whereUID.append("AND b.categorizable IN (");
            for (int i = 0; i < objLength; i++) {
                if (search.getInclusive())
                    inclusiveCheckUID.add(objs[i].getUID());
                whereUID.append("?, ");
                params.add(objs[i].getUID());
            }
            whereUID.setLength(whereUID.length() - 2);
            whereUID.append(") ");
            sql.append(whereUID);
        }

        if (typeLength > 0) {
            StringBuffer whereUID = new StringBuffer();
            whereUID.append("AND b.type IN (");
            for (int i = 0; i < typeLength; i++) {
                if (search.getInclusive())
                    inclusiveCheckTypes.add(types[i]);
                whereUID.append("?, ");
                params.add(types[i]);
            }
            whereUID.setLength(whereUID.length() - 2);
            whereUID.append(") ");
            sql.append(whereUID);
        }

        // Issue query to get matching category uids
        Connection dbConnection = getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = dbConnection.prepareStatement(sql.toString());
            // Parameters are bound in the order the clauses were appended: uids, then object uids,
            // then types.
            for (int p = 0; p < params.size(); p++) {
                stmt.setString(p + 1, (String) params.get(p));
            }
            rs = stmt.executeQuery();

            // The join returns one row per matching mapping, so a category can appear several
            // times. Keying results by uid removes the duplicates.
            while (rs.next()) {
                String uid = rs.getString(1);
                if (getNode(uid) == null) {
                    LOG.error("ERROR: CategoryManager.getCategories: category " + uid + " is not in the category tree");
                    continue;
                }
                Category cat = getCategoryFromUID(uid);
                // Filter based on startingFromURL
                if (startingFromURL != null && !cat.getUrl().startsWith(startingFromURL)) {
                    // Prefix test on the URL string, so the starting category itself also passes.
                    continue;
                }
                // Filter based on inclusiveness
                if (inclusive) {
                    // SQL IN matches categories holding any one of the values. Inclusive mode
                    // keeps only categories holding all of them.
                    if (!inclusiveCheckUID.isEmpty()) {
                        Collection itemUIDs = cat.getItemUIDs();
                        if (!itemUIDs.containsAll(inclusiveCheckUID)) {
                            continue;
                        }
                    }
                    if (!inclusiveCheckTypes.isEmpty()) {
                        Collection itemTypes = cat.getItemTypes();
                        if (!itemTypes.containsAll(inclusiveCheckTypes)) {
                            continue;
                        }
                    }
                }
                // Filter based on recursiveness
                if (search.getRecursive()) {
                    // The recursive set ends with the category itself, so the match is included
                    // along with all its descendants.
                    Collection col = getChildrenUIDSRecursive(cat);
                    Iterator i = col.iterator();
                    while (i.hasNext()) {
                        try {
                            String childUID = (String) i.next();
                            Category childCategory = getCategoryFromUID(childUID);
                            results.put(childUID, childCategory);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    results.put(uid, cat);
                }
            }
        } catch (SQLException sqle) {
            // the connection has been returned as bad, so it must not be
            // closed again
            returnBadConnection(dbConnection);
            dbConnection = null;
            rs = null;
            stmt = null;
            LOG.error("SQL ERROR: CategoryManager.getCategories", sqle);
        } catch (CategoryException ce) {
            LOG.error("ERROR: CategoryManager.getCategories", ce);
        } finally {
            // clean up any remaining statements
            if (rs != null)
                DBManagerUtils.closeResultSet(rs);
            if (stmt != null)
                DBManagerUtils.closeStatement(stmt);
            if (dbConnection != null)
                closeConnection(dbConnection);
        }

        // Order of the returned categories is unspecified.
        return results.values();
    }

    /**
     * Returns the root category for the tree of vocabularies.
     * 
     * @return Category The root Category.
     */
    public Category getRootCategory() {
        return rootCategory;
    }

    /**
     * Finds a category based on its uid.
     * 
     * @param uid
     *            String that is the unique identifier of the object.
     * @return UniquelyIdentifiable object matching the unique identifier.
     * @throws UIDException
     *             when it cannot find an object with the specified uid.
     */
    public UniquelyIdentifiable getObjectFromUID(String uid) throws UIDException {
        try {
            return getCategoryFromUID(uid);
        } catch (Exception e) {
            throw new UIDException(e.getMessage());
        }
    }

    /**
     * Deletes the object identified by the specified uid.
     * 
     * @param uid
     *            A String that represents the uid of the category to be
     *            deleted.
     * @throws UIDException
     *             when the object cannot be deleted
     */
    public void deleteObjectFromUID(String uid) throws UIDException {
        try {
            // The broadcast is sent only after the local delete succeeds. Any failure becomes a
            // UIDException and nothing is broadcast.
            deleteCategory(getCategoryFromUID(uid));

            // Send a ``category deleted'' broadcast event so other clusters
            // can update their category hierarchies.
            broadcastEvent("category_deleted_event", uid);
        } catch (Exception e) {
            throw new UIDException("Could not delete object with uid " + uid);
        }
    }

    /**
     * Returns the unique identifier types that the categories support.
     * 
     * @return Collection where each element is the unique identifier type.
     * 
     */
    public Collection getSupportedUIDTypes() {
        ArrayList aList = new ArrayList();

        // "Categories" is the uid type given to categories created through createCategory and to
        // the root.
        aList.add("Categories");
        return aList;
    }

    /**
     * Saves category relationships between categories and other objects to the
     * database.
     * 
     * @param category
     *            The Category to save
     */
    void saveCategory(Category category) throws CategoryNotFoundException {
        // The cached copy is dropped before writing, then put back after the write.
        cache.invalidate(category.getUID());
        String insertSQL = "INSERT INTO CategoryMap(category, categorizable, type) VALUES(?, ?, ?)";
        String deleteSQL = "DELETE FROM CategoryMap WHERE category = ? and categorizable = ?";
        Map.Entry entry = null;
        Connection dbConnection = getConnection();
        boolean saveAutoCommitState = true;
        PreparedStatement ps = null;
        PreparedStatement ps2 = null;
        boolean saved = false;

        try {
            ps = dbConnection.prepareStatement(insertSQL);
            ps2 = dbConnection.prepareStatement(deleteSQL);
            saveAutoCommitState = dbConnection.getAutoCommit();
            // Make this transaction atomic
            dbConnection.setAutoCommit(false);

            ps.setString(1, category.getUID());
            Iterator i = category.getAddedItems().iterator();
            while (i.hasNext()) {
                Map.Entry addedItem = (Map.Entry) i.next();
                ps.setString(2, (String) addedItem.getKey());
                ps.setString(3, (String) addedItem.getValue());
                // A duplicate row counts as already saved. Any other SQL error aborts the whole
                // batch.
                try {
                    ps.executeUpdate();
                } catch (SQLException sqle) {
                    // An integrity constraint violation means the row
                    // already exists in the table, which is fine
                    if (!DBManagerUtils.isIntegrityConstraintViolation(sqle.getSQLState()))
                        throw sqle;
                }
            }
            i = category.getDeletedItems().iterator();
            if (i.hasNext()) {
                String key = null;
                ps2.setString(1, category.getUID());
                while (i.hasNext()) {
                    key = (String) i.next();
                    ps2.setString(2, key);
                    ps2.executeUpdate();
                }
            }
            // Additions and deletions become visible together in this single commit.
            dbConnection.commit();
            dbConnection.setAutoCommit(saveAutoCommitState);
            saved = true;
        } catch (SQLException sqle) {
            // the connection has been returned as bad, so it must not be
            // closed again
            returnBadConnection(dbConnection);
            dbConnection = null;
            LOG.error("SQL ERROR: CategoryManager.saveCategory", sqle);
        } catch (Exception e) {
            LOG.error("ERROR: CategoryManager.saveCategory", e);
        } finally {
            if (ps != null)
                DBManagerUtils.closeStatement(ps);
            if (ps2 != null)
                DBManagerUtils.closeStatement(ps2);
            if (dbConnection != null)
                closeConnection(dbConnection);
        }
        if (!saved)
            throw new CategoryNotFoundException("Could not save category " + category.getUID());
        try {
            // Runs only after the database work succeeded.
            cache.put(category.getUID(), category);
        } catch (CacheException ce) {
            // TODO: can we do anything?
        }
    }

    /**
     * Deletes a category and its categorization.
     * 
     * @param category
     *            Category
     * @throws CategoryException
     */
    void deleteCategory(Category category) throws CategoryException {
        String categoryUID = category.getUID();
        String parentUID = category.getParent().getUID();
        CategoryTreeNode parentNode = getNode(parentUID);
        // The category is unlinked from its parent first, so it is unreachable while its subtree
        // is torn down.
        parentNode.removeChild(categoryUID);
        Set categoriesToDelete = getCategoriesToDelete(category);

        // Delete the category from the tree. At this point, the specified
        // category is no longer reachable by any code. Must be sure to
        // delete from the table
        Iterator i = categoriesToDelete.iterator();
        while (i.hasNext()) {
            String uid = (String) i.next();
            // The node is read before removeNode so its type is available for the CategoryItem
            // used to deregister.
            CategoryTreeNode node = getNode(uid);
            removeNode(uid);
            CategoryItem ci = new CategoryItem(uid, node.getType());
            try {
                UIDRegistry.getInstance().deregisterUID(ci);
            } catch (UIDException e) {
            }
        }

        // The set from getCategoriesToDelete already contains the category itself, so this removal
        // repeats one done in the loop.
        removeNode(categoryUID);

        // Now delete the categories from the database
        deleteCategory0(categoriesToDelete);
    }

    /**
     * Removes the given categories and their category mappings from the
     * database
     * 
     * @param categoriesToDelete
     *            Set of category uids
     */
    private void deleteCategory0(Set categoriesToDelete) {
        PreparedStatement ps = null;
        PreparedStatement ps2 = null;
        Connection dbConnection = getConnection();
        boolean autoCommit = false;
        try {
            autoCommit = dbConnection.getAutoCommit();
            // All Categories and CategoryMap deletions for the subtree share one transaction.
            dbConnection.setAutoCommit(false);
            ps = dbConnection.prepareStatement("DELETE FROM Categories WHERE uniqueid = ?");
            ps2 = dbConnection.prepareStatement("DELETE FROM CategoryMap WHERE category = ?");
            Iterator i = categoriesToDelete.iterator();
            while (i.hasNext()) {
                String uid = (String) i.next();
                ps.setString(1, uid);
                ps2.setString(1, uid);
                ps.executeUpdate();
                ps2.executeUpdate();
            }
            dbConnection.commit();
            dbConnection.setAutoCommit(autoCommit);
        } catch (SQLException e) {
            LOG.error("SQL ERROR: CategoryManager.deleteCategory", e);
            returnBadConnection(dbConnection);
            dbConnection = null;
            ps = null;
            return;
        } finally {
            if (ps != null)
                DBManagerUtils.closeStatement(ps);
            if (ps2 != null)
                DBManagerUtils.closeStatement(ps2);
            if (dbConnection != null)
                closeConnection(dbConnection);
        }
    }

    /**
     * Deletes a category given UID
     * 
     * @param uid
     *            the uid of the category to delete
     * @return boolean true if it was deleted
     */
    private boolean deleteCategory(String uid) {
        PreparedStatement ps = null;
        Connection dbConnection = getConnection();
        try {
            ps = dbConnection.prepareStatement("DELETE FROM Categories WHERE uniqueid = ?");
            ps.setString(1, uid);
            ps.executeUpdate();
        } catch (SQLException e) {
            LOG.error("SQL ERROR: CategoryManager.deleteCategory", e);
            returnBadConnection(dbConnection);
            dbConnection = null;
            ps = null;
            return false;
        } finally {
            if (ps != null)
                DBManagerUtils.closeStatement(ps);
            if (dbConnection != null)
                closeConnection(dbConnection);
        }

        return true;
    }

    /**
     * get url for category with given UID
     * 
     * @param uid
     *            of cat to get url
     * @return url for category
     */
    String getURL(String uid) {
        CategoryTreeNode node = getNode(uid);
        String parentUID = node.getParentUID();

        StringBuffer buf = new StringBuffer();
        if (parentUID != null) {
            buf.append(getURL(parentUID));
        }
        // Builds the path used for uid generation. The root has no parent and contributes its
        // title "/". For "com" under the root this gives "/" + "/" + "com" = "//com". Prefixing
        // "epicategory:" then yields the full category URL.
        buf.append((parentUID != null ? CATEGORY_URL_SEPARATOR : "") + node.getTitle());
        return buf.toString();
    }

    /**
     * Sets the category title.
     * 
     * @param category
     *            The category being changed.
     * @param newTitle
     *            A String that represents the new category title.
     * @return Category A reference to the changed category
     * 
     * @throws CategoryNameSpaceException
     */
    Category setTitle(Category category, String newTitle) throws CategoryNameSpaceException {
        Collection toDoList = null;

        // '/' is the path separator character, so it can't be used in the
        // title
        if (newTitle.indexOf(CATEGORY_URL_SEPARATOR) != -1) {
            throw new CategoryNameSpaceException("Title cannot contain the character '" + CATEGORY_URL_SEPARATOR
                    + "'.");
        }

        Category newCategory = null;
        String newUrl = null;
        try {
            // Copy first, while the old subtree is still in the tree to read from. The copy adds
            // nodes under new uids derived from the new title.
            toDoList = copyCategory(category, newTitle);

            // Remove the old category from the tree data structure
            String categoryUID = category.getUID();
            String parentUID = category.getParent().getUID();
            newUrl = category.getParent().getUrl() + CATEGORY_URL_SEPARATOR + newTitle;
            CategoryTreeNode parentNode = getNode(parentUID);
            // Once unlinked from its parent, the old subtree can no longer be reached by
            // navigating children.
            parentNode.removeChild(categoryUID);

            // Delete the old category and its descendants from the tree
            Set categoriesToDelete = getCategoriesToDelete(category);
            Iterator i = categoriesToDelete.iterator();
            while (i.hasNext()) {
                String uid = (String) i.next();
                // The node is fetched before removal because its type is needed to deregister the
                // uid.
                CategoryTreeNode node = getNode(uid);
                removeNode(uid);
                try {
                    UIDRegistry.getInstance().deregisterUID(new CategoryItem(uid, node.getType()));
                } catch (UIDException e) {
                }
            }
            removeNode(categoryUID);

            // Deregister the original category
            try {
                UIDRegistry.getInstance().deregisterUID(new CategoryItem(categoryUID, category.getUIDType()));
            } catch (UIDException e) {
            }

            // Now change the category uids in the database
            updateCategoryUIDInDatabase(toDoList);

            // The URL must hash to the uid computed in copyCategoryNode. This holds only if the
            // parent's getUrl matches "epicategory:" + getURL(parent uid).
            newCategory = getCategoryFromURL(newUrl);
        } catch (CategoryException ce) {
            return null;
        }

        // Register the UID
        try {
            UIDRegistry.getInstance().registerUID(newCategory);
        } catch (UIDException e) {
        }
        return newCategory;
    }

    /**
     * updates the database so that the collection of CategoryUIDChange objects
     * listed as relevant now have been actually changed in the database
     * 
     * @param toDoList
     *            Collection of CategoryUIDChange objects
     */
    void updateCategoryUIDInDatabase(Collection toDoList) {
        Connection dbConnection = getConnection();

        PreparedStatement updateCategories = null;
        PreparedStatement updateCategoryMap = null;
        boolean autoCommit = true;
        String updateCategoriesSQL = "UPDATE Categories SET uniqueid = ?, parentuid = ?, title = ? WHERE uniqueid = ?";
        String updateCategoryMapSQL = "UPDATE CategoryMap SET category = ? WHERE category = ?";

        try {
            autoCommit = dbConnection.getAutoCommit();
            dbConnection.setAutoCommit(false);
            updateCategories = dbConnection.prepareStatement(updateCategoriesSQL);
            updateCategoryMap = dbConnection.prepareStatement(updateCategoryMapSQL);

            // Rows are rewritten in list order: each parent, then its descendants. Every row is
            // located by its old uid and its CategoryMap rows are moved to the new uid.
            Iterator i = toDoList.iterator();
            while (i.hasNext()) {
                CategoryUIDChange c = (CategoryUIDChange) i.next();

                updateCategories.setString(1, c.getNewUID());
                updateCategories.setString(2, c.getNewParentUID());
                updateCategories.setString(3, c.getTitle());
                updateCategories.setString(4, c.getOldUID());
                updateCategories.executeUpdate();

                updateCategoryMap.setString(1, c.getNewUID());
                updateCategoryMap.setString(2, c.getOldUID());
                updateCategoryMap.executeUpdate();
            }
            dbConnection.commit();
            dbConnection.setAutoCommit(autoCommit);
        } catch (SQLException e) {
            LOG.error("SQL ERROR: CategoryManager.getDescription", e);
            try {
                dbConnection.rollback();
            } catch (SQLException re) {
            }
            returnBadConnection(dbConnection);
            dbConnection = null;
        } finally {
            if (updateCategories != null)
                DBManagerUtils.closeStatement(updateCategories);
            if (updateCategoryMap != null)
                DBManagerUtils.closeStatement(updateCategoryMap);
            if (dbConnection != null)
                closeConnection(dbConnection);
        }
    }

    /**
     * Returns the category description.
     * 
     * @param category
     *            The Category to find.
     * @return String The category description
     */
    String getDescription(Category category) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String description = null;
        String title = null;
        Connection dbConnection = getConnection();
        try {
            ps = dbConnection.prepareStatement("SELECT title, description FROM Categories WHERE uniqueid = ?");
            ps.setString(1, category.getUID());

            rs = ps.executeQuery();

            if (rs.next()) {
                title = rs.getString(1);
                description = rs.getString(2);
            }
        } catch (SQLException e) {
            // the connection is returned as bad, so it must not be closed
            // again
            LOG.error("SQL ERROR: CategoryManager.getDescription", e);
            returnBadConnection(dbConnection);
            rs = null;
            ps = null;
            dbConnection = null;
        } finally {
            if (rs != null)
                DBManagerUtils.closeResultSet(rs);
            if (ps != null)
                DBManagerUtils.closeStatement(ps);
            if (dbConnection != null)
                closeConnection(dbConnection);
        }
        // Null when the row is missing or the query failed.
        return description;
    }

    /**
     * Sets the category description.
     * 
     * @param category
     *            The Category to be set.
     * @param description
     *            A String that contains the new description for the
     *            category. Null for no description.
     * 
     * @return boolean The boolean flag for a success.
     */
    boolean setDescription(Category category, String description) {
        PreparedStatement ps = null;
        Connection dbConnection = getConnection();
        boolean success = true;
        try {
            ps = dbConnection.prepareStatement("UPDATE Categories SET description = ? WHERE uniqueid = ?");
            // A null description is stored as SQL NULL.
            if (description == null) {
                ps.setNull(1, Types.VARCHAR);
            } else {
                ps.setString(1, description);
            }
            ps.setString(2, category.getUID());
            ps.executeUpdate();
            // Invalidated only after a successful update.
            cache.invalidate(category.getUID());
        } catch (SQLException e) {
            LOG.error("SQL ERROR: CategoryManager.setDescription", e);
            returnBadConnection(dbConnection);
            dbConnection = null;
            ps = null;
            success = false;
        } finally {
            if (ps != null)
                DBManagerUtils.closeStatement(ps);
            if (dbConnection != null)
                closeConnection(dbConnection);
        }
        return success;
    }

    /**
     * Sets the new parent.
     * 
     * @param category
     *            A Category that represents the category to be updated.
     * @param newParent
     *            The new parent.
     * @return Category A reference to the updated category.
     */
    Category setParent(Category category, Category newParent) throws CategoryNotFoundException {
        Category newCategory = null;
        Collection toDoList = null;

        // Computed before the move, from the target parent and the unchanged title.
        String newUrl = newParent.getUrl() + CATEGORY_URL_SEPARATOR + category.getTitle();
        try {
            // Copies the subtree under newParent, keeping every title. All uids in the subtree
            // change.
            toDoList = copyCategory(category, newParent);

            // Remove the old category from the tree data structure
            String categoryUID = category.getUID();
            String parentUID = category.getParent().getUID();
            CategoryTreeNode parentNode = getNode(parentUID);
            parentNode.removeChild(categoryUID);

            // Delete the old category and its descendants from the tree
            Set categoriesToDelete = getCategoriesToDelete(category);
            Iterator i = categoriesToDelete.iterator();
            while (i.hasNext()) {
                String uid = (String) i.next();
                CategoryTreeNode node = getNode(uid);
                removeNode(uid);
                try {
                    UIDRegistry.getInstance().deregisterUID(new CategoryItem(uid, node.getType()));
                } catch (UIDException e) {
                }
            }
            removeNode(categoryUID);

            // Deregister the category
            try {
                UIDRegistry.getInstance().deregisterUID(new CategoryItem(categoryUID, category.getUIDType()));
            } catch (UIDException e) {
            }

            // Now change the category uids in the database
            updateCategoryUIDInDatabase(toDoList);
        } catch (CategoryException ce) {
            return null;
        }

        // Reaches the moved category by its new URL. It throws CategoryNotFoundException if the
        // copied node is absent.
        newCategory = getCategoryFromURL(newUrl);
        try {
            UIDRegistry.getInstance().registerUID(newCategory);
        } catch (UIDException e) {
        }
        return newCategory;
    }

    /**
     * Returns the UniquelyIdentifiable objects (with their uid and type) that
     * this category contains.
     * 
     * @param category
     *            A Category that is the category to search on.
     * @return HashMap Maps the UID of the UniquelyIdentifiable objects to their
     *         types.
     */
    HashMap getUniquelyIdentifiablesForCategory(Category category) {
        HashMap uidAndType = new HashMap();
        String getUISQL = "SELECT categorizable, type FROM CategoryMap WHERE category = ?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection dbConnection = getConnection();
        try {
            ps = dbConnection.prepareStatement(getUISQL);
            ps.setString(1, category.getUID());

            rs = ps.executeQuery();

            while (rs.next()) {
                // Types are trimmed of surrounding whitespace before being returned.
                uidAndType.put(rs.getString(1), rs.getString(2).trim());
            } // while more results
        } catch (SQLException sqle) {
            // the connection has been returned as bad, so it must not be
            // closed again
            returnBadConnection(dbConnection);
            dbConnection = null;
            rs = null;
            ps = null;
            LOG.error("SQL ERROR CategoryManager.getUniquelyIdentifiablesForCategory", sqle);
        } finally {
            // clean up any remaining statements
            if (rs != null)
                DBManagerUtils.closeResultSet(rs);
            if (ps != null)
                DBManagerUtils.closeStatement(ps);
            if (dbConnection != null)
                closeConnection(dbConnection);
        }
        return uidAndType;
    }

    /**
     * Returns a list of child categories for a given parent category. The
     * children categories are not sorted.
     * 
     * @param category
     *            A Category that represents the parent category.
     * @return Collection The categories.
     */
    Collection getChildCategories(Category category) {
        ArrayList children = new ArrayList();

        CategoryTreeNode node = getNode(category.getUID());

        Iterator i = node.getChildUIDs();

        while (i.hasNext()) {
            try {
                Category cat = getCategoryFromUID((String) i.next());

                children.add(cat);
            } catch (CategoryNotFoundException ce) {
            }
        }

        return children;
    }

    /**
     * Returns a list of unique identifiers for the category and its
     * descendants, collected recursively.
     * 
     * @param category
     *            A Category that represents the parent category.
     * @return A Collection of String uids.
     * 
     */
    Collection getChildrenUIDSRecursive(Category category) {
        ArrayList children = new ArrayList();
        // The result includes the category itself as its last element.
        getChildrenUIDSRecursive(category.getUID(), children);
        return children;
    }

    /**
     * inserts children first, then self
     * 
     * @param uid
     *            top node uid
     * @param aList
     *            array to insert data into
     */
    private void getChildrenUIDSRecursive(String uid, ArrayList aList) {
        CategoryTreeNode node = getNode(uid);

        Iterator i = node.getChildUIDs();
        while (i.hasNext()) {
            getChildrenUIDSRecursive((String) i.next(), aList);
        }

        // Post-order: children first, then the node. For root→A→B this returns [B, A, root].
        aList.add(uid);
    }

    /**
     * Checks to make sure that a category URL is valid. Category URLs begin
     * with the protocol name 'epicategory://'. Each segment in a category URL
     * must be less that 256 characters long. The segments must also be
     * separated by only one slash ('/'). There can not be a trailing slash
     * either.
     * 
     * @param url
     *            A String that is the category URL being checked.
     * @return boolean
     */
    private boolean isValidCategoryURL(String url) {
        if (!url.startsWith(CATEGORY_URL_PREFIX))
            return false;
        // Make sure there are no double slashes after the protocol
        if (url.substring(13).indexOf("//") != -1)
            return false;

        // If the last character in the url is a slash, then
        // the category URL is invalid. (For example,
        // epicategory://com/ixrotia/)
        if (url.endsWith(CATEGORY_URL_SEPARATOR))
            return false;

        // Make sure each token is less than 256 characters.
        StringTokenizer st = new StringTokenizer(url, CATEGORY_URL_SEPARATOR);
        while (st.hasMoreTokens()) {
            if (st.nextToken().length() > MAX_CATEGORY_TITLE_LENGTH)
                return false;
        }
        return true;
    }

    /**
     * Return a database connection from the pool.
     * 
     * @return Connection a database connection
     */
    private Connection getConnection() {
        // The default pool is resolved on first use.
        if (this.connectionPool == null) {
            this.connectionPool = ConnectionPoolManager.getDefaultPool();
        }
        try {
            return this.connectionPool.getConnection();
        } catch (TimeoutException e) {
            LOG.error("CategoryManager: timed out getting a database connection from pool", e);
        } catch (SQLException e) {
            LOG.error("CategoryManager: error getting database connection", e);
        }
        // Null on timeout or error. Callers use the connection without checking.
        return null;
    }

    /**
     * returns a database connection to pool
     * 
     * @param conn
     *            to return
     */
    void closeConnection(Connection conn) {
        if (conn != null)
            this.connectionPool.returnConnection(conn);
    }

    /**
     * Returns a bad connection to the pool
     */
    void returnBadConnection(Connection conn) {
        this.connectionPool.returnBadConnection(conn);
    }

    /**
     * Seeds the empty Categories table with the root category and the com,
     * ixrotia and uid categories below it.
     * 
     * @return the root category uid, or null if seeding failed
     */
    private String seedTable() {
        String uid = generateUID(ROOT_CATEGORY_NAME);
        String comUID = generateUID(COM_CATEGORY_URL);
        String vignetteUID = generateUID(VIGNETTE_CATEGORY_URL);
        String uidUID = generateUID(UID_CATEGORY_URL);

        PreparedStatement ps = null;
        // Only a fallback for the restore in the finally block; it is overwritten as soon as the
        // connection answers.
        int saveTransactionIsolation = Connection.TRANSACTION_READ_UNCOMMITTED;
        Connection dbConnection = getConnection();
        try {
            // record the current isolation level so it can be restored
            saveTransactionIsolation = dbConnection.getTransactionIsolation();
            // The four inserts are one transaction, so either the whole base chain root, com,
            // ixrotia, uid exists or none of it does.
            dbConnection.setAutoCommit(false);
            dbConnection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            ps = dbConnection
                    .prepareStatement("INSERT INTO Categories(uniqueid, title, parentuid, category_type, description) VALUES(?, ?, ?, ?, ?)");
            // The root row: title "/", null parent, uid from generateUID("/"). That null parent is
            // what buildCategoryRoot searches for.
            ps.setString(1, uid);
            ps.setString(2, ROOT_CATEGORY_NAME);
            ps.setNull(3, Types.VARCHAR);
            ps.setString(4, "Categories");
            ps.setString(5, "The root category");
            ps.executeUpdate();

            // Each seeded row's uid is the digest of its full URL, and its parent column is the
            // previous row's uid. This matches the uids that URL lookups later compute.
            ps.setString(1, comUID);
            ps.setString(2, COM_CATEGORY_NAME);
            ps.setString(3, uid);
            ps.setString(4, "Categories");
            ps.setString(5, COM_CATEGORY_NAME);
            ps.executeUpdate();

            ps.setString(1, vignetteUID);
            ps.setString(2, VIGNETTE_CATEGORY_NAME);
            ps.setString(3, comUID);
            ps.setString(4, "Categories");
            ps.setString(5, VIGNETTE_CATEGORY_NAME);
            ps.executeUpdate();

            ps.setString(1, uidUID);
            ps.setString(2, UID_CATEGORY_NAME);
            ps.setString(3, vignetteUID);
            ps.setString(4, "Categories");
            ps.setString(5, UID_CATEGORY_NAME);
            ps.executeUpdate();

            dbConnection.commit();
        } catch (SQLException sqle) {
            if (dbConnection != null) {
                try {
                    LOG
                            .error(
                                    "SQL ERROR in CategoryManager. Cannot create root category. Transaction being rolled back.",
                                    sqle);
                    dbConnection.rollback();
                    // A null return tells buildCategoryRoot to leave the root unset.
                    uid = null;
                } catch (SQLException sqle2) {
                    LOG
                            .error(
                                    "SQL ERROR in CategoryManager. Cannot create root category. Failed to roll back transaction.",
                                    sqle2);
                    uid = null;
                } finally {
                    // the connection is returned as bad, so it must not be
                    // closed again
                    returnBadConnection(dbConnection);
                    dbConnection = null;
                    ps = null;
                }
            }
        } finally {
            if (ps != null)
                DBManagerUtils.closeStatement(ps);
            if (dbConnection != null) {
                try {
                    // reset the connection isolation level and commit settings
                    dbConnection.setTransactionIsolation(saveTransactionIsolation);
                    // Autocommit is set to true here, not to any earlier value.
                    dbConnection.setAutoCommit(true);
                } catch (SQLException sqle) {
                    // return connection to the pool with an error;
                    returnBadConnection(dbConnection);
                    dbConnection = null;
                } finally {
                    if (dbConnection != null)
                        closeConnection(dbConnection);
                }
            }
        }

        return uid;
    }

    /**
     * Generates the unique identifier based on the path of the object.
     * 
     * @param path
     *            the path to generate the unique identifier for, for example
     *            the category URL.
     */
    String generateUID(String path) {
        // The uid depends only on the path string, so the same category URL always yields the same
        // uid. Renaming or moving a category therefore changes its uid and the uids of all its
        // descendants. This is why setTitle and setParent copy the subtree and rewrite the
        // database keys.
        return DigestUtils.getMD5(path);
    }

    /**
     * Broadcast the event to all clusters if the broadcaster service is
     * available, log an error otherwise.
     */
    protected void broadcastEvent(String type, String args) {

        // Null type or args is a caller error. A missing broadcaster is only logged.
        if (type == null) {
            throw new IllegalArgumentException("CategoryManager.broadcastEvent: "
                    + "unable to broadcast event with null type!");
        } else if (args == null) {
            throw new IllegalArgumentException("CategoryManager.broadcastEvent: "
                    + "unable to broadcast event with null args!");
        } else if (broadcaster == null) {
            LOG.error("CategoryManager.broadcastEvent: "
                    + "unable to broadcast event, broadcaster service is unavailable!");
        } else {
            try {
                broadcaster.send(new StringEvent(type, args));
            } catch (BroadcasterException e) {
                LOG.error("CategoryManager.broadcastEvent: " + "unable to broadcast event: " + e);
            }
        }
        return;
    }

    /**
     * Install a broadcast listener for the specified type of events, if the
     * broadcaster service is available, log an error otherwise.
     */
    protected void installBroadcastListener(String type, BroadcastListener listener) {

        if (type == null) {
            throw new IllegalArgumentException("CategoryManager.installBroadcastListener: "
                    + "unable to install listener for null event type!");
        } else if (listener == null) {
            throw new IllegalArgumentException("CategoryManager.installBroadcastListener: "
                    + "unable to install null listener!");
        } else if (broadcaster == null) {
            LOG.error("CategoryManager.installBroadcastListener: "
                    + "unable to install listener, broadcaster service is unavailable!");
        } else {
            broadcaster.addListener(type, listener);
        }
    }

    /**
     * broadcast listener callback
     * 
     * @param broadcastEvent
     *            event to handle
     */
    public void broadcastReceived(BroadcastEvent broadcastEvent) {

        try {
            String type = broadcastEvent.getEventType();
            StringEvent event = (StringEvent) broadcastEvent;
            CategoryTreeNode node;

            if (type.equals("category_modified_event")) {
                // The argument for this even is the UID of
                // the modified category, simply invalidate
                // the existing category object.
                String categoryUID = event.getArg();
                // Reloading right away repopulates the cache after the invalidation.
                cache.invalidate(categoryUID);

                // Load it again into the cache.
                getCategoryFromUID(categoryUID);
            } else if (type.equals("category_deleted_event")) {
                // The argument for this even is the UID of
                // the deleted category. Invalidate and delete
                // the existing category object.
                String categoryUID = event.getArg();
                cache.invalidate(categoryUID);
                // Removes the subtree from this tree and also runs the database deletes.
                deleteCategory(getCategoryFromUID(categoryUID));
            } else

                // Handle the ``category parent changed'' event
                if (type.equals("category_parent_changed_event")) {

                    // The argument for this event is a string
                    // containing:
                    // 1) The unique identifier of the category being moved
                    // 2) The new parent UID
                    // 3) The old parent UID
                    //
                    // The UIDs are all 32-character strings, so the
                    // string can be easily parsed:
                    String args = event.getArg();
                    // The three fields are packed with no separator, so the fixed offsets rely on
                    // every uid being exactly 32 characters. The category uid is 0 to 32 and the
                    // new parent uid is 32 to 64. The old parent uid is everything from 64 on.
                    String categoryUID = args.substring(0, 32);
                    String newParentCategoryUID = args.substring(32, 64);
                    String oldParentCategoryUID = args.substring(64);

                    node = getNode(categoryUID);

                    // Move the categories in the tree
                    String title = node.getTitle();

                    CategoryTreeNode oldParent = getNode(oldParentCategoryUID);
                    CategoryTreeNode newParent = getNode(newParentCategoryUID);

                    // Moves the node between parent child lists. Its uid stays as sent, and the
                    // cached copy is dropped.
                    node.setParent(categoryUID, title, oldParent, newParent);

                    // Remove the moved category from the cache
                    cache.invalidate(categoryUID);
                } else
                    // Handle the ``category title changed'' event
                    if (type.equals("category_title_changed_event")) {

                        // The arguments for this event are a string containing:
                        // 1) The new UID of the category being modified
                        // 2) The old UID of the category being modified
                        // 3) The new title of the category being modified
                        //
                        // The first 2 UIDs are 32-character strings,
                        // so the string can be easily parsed:
                        String args = event.getArg();
                        // The new uid comes first and the old uid second. The title takes whatever
                        // follows offset 64, so a title containing any characters, including
                        // digits, is still read whole.
                        String categoryUID = args.substring(0, 32);
                        String oldUID = args.substring(32, 64);
                        String title = args.substring(64);
                        cache.invalidate(oldUID);
                        cache.invalidate(categoryUID);

                        // The node is still stored under the old uid, so it is looked up by that
                        // key.
                        node = getNode(oldUID);
                        // First change title
                        node.setTitle(title);

                        // Now fix parent's children list
                        CategoryTreeNode parent = getNode(node.getParentUID());
                        parent.removeChild(oldUID);
                        parent.addChild(categoryUID, title);

                        // Moves the node to the new uid, so lookups by the new uid succeed and
                        // the old uid no longer resolves.
                        addNode(categoryUID, node);
                        Iterator children = node.getChildUIDs();
                        while (children.hasNext()) {
                            String childUID = (String) children.next();
                            getNode(childUID).setParentUID(categoryUID);
                            cache.invalidate(childUID);
                        }
                        removeNode(oldUID);
                    } else
                        // Handle the ``category created'' event
                        if (type.equals("category_created_event")) {

                            // The arguments for this event are a string containing:
                            // 1) The unique identifier of the category being created
                            // 2) The unique identifier of the parent of the category being created
                            // 3) The title of the category being created
                            //
                            // The first 2 UIDs are 32-character strings,
                            // so the string can be easily parsed:
                            String args = event.getArg();
                            // Matches the layout built by broadcastCategoryCreatedEvent: uid,
                            // parent uid, title. For a 32-character uid, a 32-character parent uid
                            // and the title "Food", the argument is 68 characters and
                            // substring(64) gives "Food". The title must stay last because only
                            // the final field can vary in length.
                            String categoryUID = args.substring(0, 32);
                            String parentUID = args.substring(32, 64);
                            String title = args.substring(64);

                            // The type is not part of the event, so this node is built without
                            // one.
                            node = new CategoryTreeNode(parentUID, title);
                            addNode(categoryUID, node);

                            // Invalidate the new and the parent categories
                            cache.invalidate(categoryUID);
                            cache.invalidate(parentUID);
                        }
        } catch (Exception e) {
            // Catch any sort of runtime exception so it doesn't reach the
            // calling service
            LOG.error("CategoryManager.broadcastReceived: " + "caught exception while handling broadcast event: " + e);
        }
    }

    public void init() throws CategoryNameSpaceException {

        // Build the tree structure
        buildCategoryRoot();
        // Must run after buildCategoryRoot, because allCategories is only created in
        // insertCategoryTreeRoot once a root uid has been found or seeded.
        buildCategoryTree();

        // Get the services we need
        ServiceManager serviceManager = ServiceManager.getServiceManager("broadcaster");

        broadcaster = (Broadcaster) serviceManager.getDefaultService();

        /*********************************************************************
         * The broadcaster service is now initialized, install broadcast
         * listeners that will monitor various category events. For example, if
         * the title of a category changes, we need to update all category trees
         * to reflect the new title.
         */
        installBroadcastListener("category_modified_event", this);
        installBroadcastListener("category_deleted_event", this);
        installBroadcastListener("category_created_event", this);
        installBroadcastListener("category_parent_changed_event", this);
        installBroadcastListener("category_title_changed_event", this);
        LOG.debug("[CategoryManager] Registered broadcasters.");
        // setUIDRegistry must have been called before init, since the registry is used here
        // without a null check.
        uidRegistry.registerUIDManager(this);
        // add listeners for change in repositories
        for (Iterator i = UIDTypes.REPOSITORY_TYPES.iterator(); i.hasNext();) {
            uidRegistry.addUIDRegistrationListener((String) i.next(), this);
        }

        // add listener for change in sites
        uidRegistry.addUIDRegistrationListener("Sites", this);
        // The cache is initialized last. Until then get returns null, put does nothing, and
        // invalidations are queued.
        cache.init(cacheFactory);

        LOG.info("CategoryManager Initialization complete.");
    }

    public void setCacheFactory(CacheFactory cacheFactory) {
        this.cacheFactory = cacheFactory;
    }

    public void setUIDRegistry(UIDRegistry uidRegistry) {
        this.uidRegistry = uidRegistry;
    }

    public void uidRegistered(UIDRegistrationEvent evt) {
    }

    public void uidDeregistered(UIDRegistrationEvent evt) {
        // clean up locally stored translations of this uid
        String uid = evt.getUID();
        Category bundle = null;
        try {
            bundle = getCategoryFromURL(I18N_CATEGORY + uid);
        } catch (CategoryNotFoundException cnfe) {
            // no translations stored for this uid
        }

        if (bundle != null) {
            Collection translations = bundle.getUniquelyIdentifiables();
            for (Iterator i = translations.iterator(); i.hasNext();) {
                UniquelyIdentifiable ui = (UniquelyIdentifiable) i.next();
                try {
                    // Each translation is deleted through the registry before the bundle category
                    // itself.
                    UIDRegistry.getInstance().deleteObjectFromUID(ui.getUID());
                } catch (UIDException ue) {
                }
            }
            bundle.delete();
        }
    }

    public PagedIterator getList(Collection sortSpecifications, Collection filters, int rowsPerPage) {
        return new CollectionPagedIterator(new SQLFilteredIterator(this, connectionPool, "Categories", "uniqueid",
                sortSpecifications, filters, rowsPerPage), rowsPerPage);
    }

    public PagedIterator getList(String fieldToSortOn, boolean sortAscending, Collection filters, int rowsPerPage) {

        String columnName = null;
        // Only "sort_by_title" selects the title column. Any other value sorts by uniqueid.
        if ("sort_by_title".equals(fieldToSortOn))
            columnName = "title";
        else
            columnName = "uniqueid";

        return new CollectionPagedIterator(new SQLFilteredIterator(this, connectionPool, "Categories", "uniqueid",
                columnName, sortAscending, 1, filters, rowsPerPage), rowsPerPage);

    }

    /**
     * Returns the sorting specification for sorting categories
     * 
     * @param sortField
     *            the field to sort on
     * @param isAscending
     *            indicates whether to sort in ascending order or not.
     */
    public SortSpecification getSortSpecification(String sortField, boolean isAscending) {
        return new SQLSortSpecification(sortField, isAscending, 1);
    }

    /**
     * Returns the search filter for filtering categories
     * 
     * @param searchTerm
     *            the term to filter on
     * @param searchProperty
     *            the property that the search term applies to
     */
    public SearchFilter getSearchFilter(String searchTerm, String searchProperty) {
        return new CategorySearchFilter(searchTerm, searchProperty);
    }

    /**
     * @param category
     *            the category
     * @return whether the category has children
     */
    boolean hasChildren(Category category) {
        CategoryTreeNode node = getNode(category);
        return node.hasChildren();
    }

    /**
     * Returns a collection of all the needed CategoryUIDChange objects to copy
     * the category with a new title
     * 
     * @param categoryToCopy
     *            Category
     * @param newTitle
     *            String the new title to give the category
     * @return ArrayList of CategoryUIDChange objects
     */
    Collection copyCategory(Category categoryToCopy, String newTitle) throws CategoryException {
        ArrayList aList = new ArrayList(100);
        copyCategoryNode(categoryToCopy.getUID(), categoryToCopy.getParent().getUID(), newTitle, aList);
        return aList;
    }

    /**
     * Returns a collection of all the needed CategoryUIDChange objects to copy
     * the category to a new parent
     * 
     * @param categoryToCopy
     *            Category
     * @param newParent
     *            Category the new parent to define the category copy
     * @return ArrayList of CategoryUIDChange objects
     */
    Collection copyCategory(Category categoryToCopy, Category newParent) throws CategoryException {
        ArrayList aList = new ArrayList(100);
        copyCategoryNode(categoryToCopy.getUID(), newParent.getUID(), null, aList);
        return aList;
    }

    /**
     * utility function for copyCategory
     * 
     * @param nodeToCopyUID
     *            String
     * @param newParentUID
     *            String
     * @param newTitle
     *            String
     * @param toDoList
     *            List
     * @return Collection
     */
    Collection copyCategoryNode(String nodeToCopyUID, String newParentUID, String newTitle, List toDoList)
            throws CategoryException {

        if (newParentUID == null)
            throw new CategoryNameSpaceException("Cannot create category with a null parent.");

        CategoryTreeNode nodeToCopy = getNode(nodeToCopyUID);
        String title;

        // Only the top node of a copy may be renamed. Recursive calls pass null, so descendants
        // keep their titles. An empty title is treated like null.
        if (newTitle == null || StringUtils.isEmpty(newTitle)) {
            title = nodeToCopy.getTitle();
        } else {
            title = newTitle;
        }

        String copyURL = getURL(newParentUID);
        // "epicategory:" plus getURL of the new parent plus "/" plus the title. This must produce
        // the same string that getCategoryFromURL later hashes; otherwise the copied node's uid
        // cannot be found by URL.
        StringBuffer categoryURL = new StringBuffer(CATEGORY_PROTOCOL + ":");

        categoryURL.append(copyURL);
        categoryURL.append(CATEGORY_URL_SEPARATOR);
        categoryURL.append(title);
        String newUID = generateUID(categoryURL.toString());

        CategoryTreeNode node = new CategoryTreeNode(newParentUID, title, nodeToCopy.getType());
        // The new node goes into the tree before the recursion below. Each child copy then hangs
        // under newUID, and the old nodes are still present to read children from.
        addNode(newUID, node);

        // A parent's change is recorded before its children's changes, so the list runs top-down.
        toDoList.add(new CategoryUIDChange(nodeToCopyUID, newUID, newParentUID, title));

        Iterator i = nodeToCopy.getChildUIDs();
        while (i.hasNext()) {
            // Children are copied under the new uid. Their uids change too, because their URL
            // prefix changed.
            copyCategoryNode((String) i.next(), newUID, null, toDoList);
        }
        return toDoList;
    }

    /**
     * returns a map of all category trees. Unmodifiable.
     * 
     * @return Map all categories
     */
    Map getAllCategories() {
        // A read-only view, not a copy; it reflects later tree changes.
        return Collections.unmodifiableMap(allCategories);
    }

    /**
     * finds all categories that need to be deleted under the root node
     * 
     * @return Set of all UIDs that need to be deleted when root category is
     *         deleted
     */
    Set getCategoriesToDelete() {
        return getCategoriesToDelete(getRootCategory());
    }

    /**
     * finds the category and all its descendants, returning UIDs in a set as
     * Strings
     */
    Set getCategoriesToDelete(Category start) {
        HashSet hashset = new HashSet(100);
        getCategoriesToDelete0(start, hashset);
        return hashset;
    }

    /**
     * returns UIDs in a set as Strings
     * 
     * @param start
     *            start category
     * @param set
     *            set to add data to
     */
    void getCategoriesToDelete0(Category start, Set set) {
        Collection chUIDs = getChildrenUIDSRecursive(start);
        Iterator i = chUIDs.iterator();
        String uid = null;
        while (i.hasNext()) {
            uid = (String) i.next();
            set.add(uid);
        }
    }

    /**
     * @param indentLevel
     *            current depth level in dump 'tree'
     */
    void dumpCategoryTree(Category start, int indentLevel) {
        for (int i = 0; i < indentLevel; i++) {
            System.out.print("\t");
        }
        System.out.println(start.getUrl());
        // Items of the root are not printed.
        if (!start.getTitle().equals(ROOT_CATEGORY_NAME)) {
            Iterator items = start.iterator();

            while (items.hasNext()) {
                CategoryItem ci = (CategoryItem) items.next();
                System.out.println(ci.getUID() + " " + ci.getUIDType());
            }
        }
        indentLevel++;
        Iterator i = start.getChildCategories().iterator();
        while (i.hasNext()) {
            Category cat = (Category) i.next();
            dumpCategoryTree(cat, indentLevel);
        }
        indentLevel--;
        if (indentLevel < 0) {
            indentLevel = 0;
        }
    }

    void dumpCategoryTree() {
        dumpCategoryTree(rootCategory, 0);
    }

    void dumpCategoryTree(Category start) {
        dumpCategoryTree(start, 0);
    }

    /**
     * @param category
     *            category to search
     * @param title
     *            title to search for
     * @return whether category has the named child
     */
    boolean hasChildNamed(Category category, String title) {
        boolean nameMatched = false;
        CategoryTreeNode node = getNode(category.getUID());
        // An unknown category has no children, so the result is false.
        if (node != null) {
            nameMatched = node.hasChildNamed(title);
        }
        return nameMatched;
    }

    /**
     * Simple search filter for matching against title or description. This
     * filter is not case-sensitive.
     */
    public static class CategorySearchFilter implements SearchFilter {

        String searchTerm;
        String searchProperty;

        /**
         * Constructs a category search filter from the specified search term
         * and property.
         */
        public CategorySearchFilter(String searchTerm, String searchProperty) {
            this.searchTerm = searchTerm;
            this.searchProperty = searchProperty;
        }

        /**
         * The search term used as the basis of the filter.
         */
        public String getSearchTerm() {
            return this.searchTerm;
        }

        /**
         * The search property used as the basis of the filter.
         */
        public String getSearchProperty() {
            return this.searchProperty;
        }

        /**
         * Evaluates the object against the search term and returns true if it
         * matches. Specifically, the category must be a
         * <code>com.ixrotia.category.Category</code> instance. Further, if
         * search term is non-null and non-empty, the category's title or
         * description must contain the search term. A null title or
         * description is treated as empty.
         */
        public boolean accept(Object obj) {

            boolean accept = false;
            try {
                Category cat = (Category) obj;
                // A null or empty term accepts every category.
                if (!StringUtils.isEmpty(searchTerm)) {
                    // Setup the search term
                    String caseInsensitiveSearchTerm = searchTerm.toLowerCase();

                    // Check the title
                    String title = cat.getTitle();
                    // Title and description are lowercased along with the term, so matching
                    // ignores case. Null is treated as "".
                    if (title != null)
                        title = title.toLowerCase();
                    else
                        title = "";

                    // Check the description
                    String description = cat.getDescription();
                    if (description != null)
                        description = description.toLowerCase();
                    else
                        description = "";
                    accept = (title.indexOf(caseInsensitiveSearchTerm) != -1)
                            || (description.indexOf(caseInsensitiveSearchTerm) != -1);
                } else
                    // Empty search term
                    accept = true;

            } catch (ClassCastException cce) {
                // A non-Category object is logged and rejected.
                LOG.error("CategoryManager$SharingLabelsSearchFilter.accept: Unable to cast Object, " + obj
                        + ", to a Category instance.", cce);
            }
            return accept;
        }
    }

    /**
     * Cache of Category objects by uid.
     * <p>
     * Invalidations requested before <code>init()</code> are queued and
     * replayed when <code>init()</code> runs.
     */
    private static class CategoryCacheWrapper {

        /**
         * cache name for categories
         */
        private static final String CACHE_NAME = "epiCategoryManager";

        /**
         * underlying cache
         */
        private Cache realCache;

        {
            realCache = null;
        }

        /**
         * cache time to live in milliseconds
         */
        private int cacheTTL;

        {
            // 1 * 60 * 60 * 1000 = 3,600,000 ms, which is one hour.
            cacheTTL = 1 * 60 * 60 * 1000;
        }

        /**
         * whether the cache is initialized
         */
        private boolean initialized;

        {
            initialized = false;
        }

        /**
         * a list of UIDs of categories that have been invalidated before the
         * cache is initialized. The list is used as a FIFO and discarded once
         * the cache is initialized.
         */
        private List list;

        {
            // Synchronized so that adds and removes from different threads do not corrupt the
            // list.
            list = Collections.synchronizedList(new LinkedList());
        }

        public CategoryCacheWrapper() {
        }

        /**
         * Initializes this cache and replays any queued invalidations in the
         * order they were received.
         * 
         * @param factory
         *            the cache factory to create the underlying cache
         */
        public synchronized void init(CacheFactory factory) {
            try {
                try {
                    // A time-to-live of 3,600,000 ms keeps each entry for one hour.
                    realCache = factory.createCache(CACHE_NAME, Collections.singletonList(new TimeToLiveStrategy(cacheTTL)));
                } catch (CacheAlreadyExistsException caee) {
                    // Another instance already created the named cache, so that one is shared
                    // instead of failing.
                    realCache = factory.getCache(CACHE_NAME);
                }
            } catch (CacheException e) {
                LOG.error("CategoryManager.CategoryCacheWrapper.init(): caught exception while creating cache", e);
                list.clear();
            }

            // Mark initialization done; the underlying cache is null if creation failed.
            initialized = true;

            // Replay every invalidation queued so far.
            while (list.size() > 0) {
                // Queued keys are replayed in the order they were invalidated. The list is a FIFO.
                try {
                    realCache.invalidate(list.remove(0));
                } catch (CacheException e) {

                }
            }
            // Finish any invalidations queued in the meantime.
            synchronized (this) {
                while (list.size() > 0) {
                    try {
                        realCache.invalidate(list.remove(0));
                    } catch (CacheException e) {

                    }
                }
            }

            // No more need for the list.
            list = null;
        } // end init()

        /**
         * Obtains the category from the cache. Returns null if it is not
         * cached.
         * 
         * @param key
         *            The uid of the category
         */
        public Category get(String key) {
            Category result = null;

            // Before init this always returns null, so callers build a fresh Category instead.
            if (initialized && realCache != null)
                try {
                    result = (Category) realCache.get(key);
                } catch (CacheException e) {
                }

            return result;
        }

        /**
         * Puts a category into the cache. Will throw an exception if there
         * were any problems caching.
         * 
         * @param key
         *            A String that represents the category uid
         * @param value
         *            The Category.
         */
        public void put(String key, Category value) throws CacheException {
            // Before init the value is silently not cached.
            if (initialized && realCache != null)
                realCache.put(key, value);
        }

        /**
         * Invalidate the specified category on the cache. Will not throw any
         * exceptions.
         * 
         * @param key
         *            The uid of the category.
         */
        public void invalidate(String key) {
            // Never throws. Cache errors are swallowed.
            if (initialized && realCache != null)
                try {
                    realCache.invalidate(key);
                } catch (CacheException e) {
                }
            else {
                // queue the key until the cache is initialized
                boolean hit = false;
                // The flag is checked again under the lock. init is synchronized on the same
                // wrapper, so a key is never queued after init has drained the list and dropped
                // it.
                synchronized (this) {
                    if (!initialized) {
                        list.add(key);
                        hit = true;
                    }
                }

                // could have initialized in the meantime:
                if (!hit && realCache != null) {
                    // init completed between the unlocked check and the lock, so the key goes
                    // straight to the cache.
                    try {
                        realCache.invalidate(key);
                    } catch (CacheException e) {
                    }
                }

            }
        }
    }
}
