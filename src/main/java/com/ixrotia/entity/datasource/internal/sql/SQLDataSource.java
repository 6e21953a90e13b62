/*
 * Stores entities and their parent/child links in a relational database, reached through a named
 * JDBC connection pool. validate() reads the pool name, retry settings and case-handling flags
 * from the data source config. init() then resolves the pool and proves a connection can be
 * borrowed. Entity rows are written with INSERT, UPDATE and DELETE statements built from the
 * type's property-to-column mappings. Links live in separate relationship tables whose table and
 * column names come from the relationship schema mapping's config. Each database method borrows a
 * connection, then hands it back through the normal path or, after a SQLException, through the
 * bad-connection path, and reuses relationship SQL text from per-instance caches.
 */
package com.ixrotia.entity.datasource.internal.sql;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityQueryManager;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.EntityTypeNotDeletableException;
import com.ixrotia.entity.ParentEntity;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.QueryOperator;
import com.ixrotia.entity.QueryResultsFormatter;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.entity.datasource.DataSource;
import com.ixrotia.entity.datasource.DataSourceInitException;
import com.ixrotia.entity.datasource.DataSourceValidateException;
import com.ixrotia.entity.datasource.PropertyMapping;
import com.ixrotia.entity.datasource.SchemaMapping;
import com.ixrotia.entity.datasource.external.DataSourceBase;
import com.ixrotia.entity.datasource.external.DataSourceEntity;
import com.ixrotia.entity.datasource.external.DataSourceEntityQuery;
import com.ixrotia.entity.datasource.external.DataSourceUIDFactory;
import com.ixrotia.entity.implementations.datasource.DataSourceEntityManager;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The config lookups (getConfigPropertyValue, dataSourceConfigProperties) and the schema-mapping
 * helpers called without qualification come from the base class. Rows read back become SQLEntity
 * objects, and queries are served by SQLEntityQuery. Apart from the Hashtable caches, instance
 * state is written only in validate() and init(), so both must complete before any entity or
 * relationship method is called.
 */
public class SQLDataSource extends DataSourceBase {

    /**
     * The class object comes from loadClass and is kept in the static sqlDataSourceClass field, so
     * later lookups of the same class reuse it instead of calling Class.forName again.
     */
    private static final LogWrapper LOG = new LogWrapper(
            SQLDataSource.sqlDataSourceClass == null ? (SQLDataSource.sqlDataSourceClass = loadClass("com.ixrotia.entity.datasource.internal.sql.SQLDataSource")) : SQLDataSource.sqlDataSourceClass,
            "com.ixrotia.entity.datasource.internal.sql");

    // CONFIG ENTITY PROPERTIES
    protected static final String CONFIG_PROPERTY_DATA_SOURCE_CONNECTIONPOOL = "connectionpool";
    /**
     * Keys read in validate(). Each of these values is compared with the literal "true", so any
     * other non-empty text, such as "yes" or "TRUE", sets the flag to false.
     */
    protected static final String CONFIG_PROPERTY_DATA_SOURCE_EMAIL_CASE_SENSITIVE = "email_case_sensitive";
    protected static final String CONFIG_PROPERTY_DATA_SOURCE_USERNAME_CASE_SENSITIVE = "username_case_sensitive";
    protected static final String CONFIG_PROPERTY_DATA_SOURCE_SUPPORT_LOWER = "support_lower";
    /**
     * Retry count and delay keys. validate() parses them with new Integer, so non-numeric text
     * makes validate() throw NumberFormatException, while an empty or absent value keeps the
     * default.
     */
    protected static final String CONFIG_PROPERTY_DATA_SOURCE_ERROR_RETRIES = "error_retries";
    protected static final String CONFIG_PROPERTY_DATA_SOURCE_ERROR_RETRY_DELAY = "error_delay";

    // SCHEMA MAPPING PROPERTIES
    protected static final String CONFIG_PROPERTY_TABLE_NAME = "table_name";
    /**
     * Keys looked up in each relationship schema mapping's config: the link table name, the column
     * holding the child's relationship value and the column holding the parent's.
     */
    protected static final String CONFIG_PROPERTY_CHILD_COLUMN = "child_column";
    protected static final String CONFIG_PROPERTY_PARENT_COLUMN = "parent_column";

    // JDBC ATTRIBUTES
    private String connectionPoolName;
    /**
     * Set by initConnectionPool() from connectionPoolName. getConnection, closeConnection and
     * closeBadConnection all go through it, so it must be resolved before any database method
     * runs.
     */
    private ConnectionPool connectionPool;

    // RANDOM GENERATOR FOR ID
    private static final int MAX_SAVE_ATTEMPTS = 10;
    /**
     * Source of replacement ids when an insert hits an integrity constraint violation. nextInt()
     * can return any int value, negative ones included.
     */
    private Random randomGenerator = new Random();

    // ERROR HANDLING ATTRIBUTES
    private static final int ERROR_RETRIES_DEFAULT = 3;
    private static final int ERROR_RETRY_DELAY_DEFAULT = 500;
    /**
     * Defaults of 3 and 500, replaced in validate() when the config gives a value.
     */
    protected int maxErrorRetries = ERROR_RETRIES_DEFAULT;
    protected int errorRetryDelay = ERROR_RETRY_DELAY_DEFAULT;

    // USER ATTRIBUTES
    protected boolean emailCaseSensitive = false;
    protected boolean usernameCaseSensitive = false;
    /**
     * Turned on only by a support_lower value of "true". Any non-empty support_lower value also
     * forces both case flags above to true.
     */
    protected boolean supportLower = false;

    // CACHE STATEMENTS
    private Map hasDirectChildStatementCache = new Hashtable();
    private Map getDirectParentsStatementCache = new Hashtable();
    private Map getDirectParentsIDsStatementCache = new Hashtable();
    private Map getDirectChildrenStatementCache = new Hashtable();
    private Map getDirectChildrenIDsStatementCache = new Hashtable();
    private Map getDeleteStatementCache = new Hashtable();
    private Map getInsertRelationshipStatementCache = new Hashtable();
    private Map getDeleteRelationshipStatementCache = new Hashtable();

    /**
     * Property whose column holds the entity's type ID. createEntityImpl fills it with the type ID
     * when no value is given, and the children and parents row queries filter on it when the
     * destination type maps it to a column.
     */
    protected static final String PROPERTY_ID_ENTITY_TYPE = "vgn.entity_type";

    /**
     * Filled lazily by loadClass on first comparison. getEntity and setSQLStatementValues test
     * property data types against these to pick the matching JDBC getter or setter.
     */
    static Class sqlDataSourceClass;
    static Class integerClass;
    static Class dateClass;
    static Class stringClass;
    static Class floatClass;
    static Class booleanClass;

    /**
     * The base init runs first, then the pool is resolved. initConnectionPool dereferences
     * connectionPoolName, which only validate() assigns, so validate() must have run before this
     * point.
     */
    public void init() throws DataSourceInitException {
        super.init();

        // INIT CONNECTION POOL
        initConnectionPool();
        LOG.debug("SQLDataSource.init(): ");
    }

    /**
     * Reads the optional settings first and the one required setting last. Because of that order,
     * the optional values are already applied to the fields even when the missing pool name makes
     * this throw.
     */
    public void validate() throws DataSourceValidateException {
        // OPTIONAL PROPERTIES
        String errorRetriesPropertyStr = getConfigPropertyValue(CONFIG_PROPERTY_DATA_SOURCE_ERROR_RETRIES, dataSourceConfigProperties);
        if (!StringUtils.isEmpty(errorRetriesPropertyStr)) {
            // An absent or empty value keeps ERROR_RETRIES_DEFAULT. Text such as "3x" throws
            // NumberFormatException out of validate().
            maxErrorRetries = (new Integer(errorRetriesPropertyStr)).intValue();
        }

        String errorRetryDelayPropertyStr = getConfigPropertyValue(CONFIG_PROPERTY_DATA_SOURCE_ERROR_RETRY_DELAY, dataSourceConfigProperties);
        if (!StringUtils.isEmpty(errorRetryDelayPropertyStr)) {
            errorRetryDelay = (new Integer(errorRetryDelayPropertyStr)).intValue();
        }

        // user properties (email_case_sensitive, username_case_sensitive, support_lower)
        
        String emailCaseSensitiveStr = getConfigPropertyValue(CONFIG_PROPERTY_DATA_SOURCE_EMAIL_CASE_SENSITIVE, dataSourceConfigProperties);
        if (!StringUtils.isEmpty(emailCaseSensitiveStr)) {
            // Only the exact string "true" enables case sensitivity; "True" or "1" leave it false.
            emailCaseSensitive = emailCaseSensitiveStr.equals("true");
        }

        String usernameCaseSensitiveStr = getConfigPropertyValue(CONFIG_PROPERTY_DATA_SOURCE_USERNAME_CASE_SENSITIVE, dataSourceConfigProperties);
        if (!StringUtils.isEmpty(usernameCaseSensitiveStr)) {
            usernameCaseSensitive = usernameCaseSensitiveStr.equals("true");
        }

        String supportLowerStr = getConfigPropertyValue(CONFIG_PROPERTY_DATA_SOURCE_SUPPORT_LOWER, dataSourceConfigProperties);
        // Any non-empty support_lower value forces both case-sensitive flags on, overriding what
        // the two settings above produced. For example, support_lower=false sets supportLower to
        // false but still sets emailCaseSensitive and usernameCaseSensitive to true.
        if (!StringUtils.isEmpty(supportLowerStr)) {
            supportLower = supportLowerStr.equals("true");
            emailCaseSensitive = true;
            usernameCaseSensitive = true;
        }

        // Guarded so the string buffers are built only when debug logging is enabled.
        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SQLDataSource.validate: emailCaseSensitive is ");
            buffer.append(emailCaseSensitive);
            LOG.debug(buffer.toString());

            buffer = new StringBuffer();
            buffer.append("SQLDataSource.validate: usernameCaseSensitive is ");
            buffer.append(usernameCaseSensitive);
            LOG.debug(buffer.toString());

            buffer = new StringBuffer();
            buffer.append("SQLDataSource.validate: supportLower is ");
            buffer.append(supportLower);
            LOG.debug(buffer.toString());
        }

        // REQUIRED PROPERTIES
        connectionPoolName = getConfigPropertyValue(CONFIG_PROPERTY_DATA_SOURCE_CONNECTIONPOOL, dataSourceConfigProperties);
        if (StringUtils.isEmpty(connectionPoolName)) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SQLDataSource.validate(): property ");
            buffer.append(CONFIG_PROPERTY_DATA_SOURCE_CONNECTIONPOOL);
            buffer.append(" is missing");
            throw new DataSourceValidateException(buffer.toString());
        }
        LOG.debug("SQLDataSource.validate(): successful");
    }

    /**
     * A non-empty uid is written into the caller's settings map, so createEntityImpl treats it as
     * supplied and checks it for uniqueness instead of generating one. The map returned by
     * createEntityImpl is the same object, now filled with generated and default values, and it
     * backs the new SQLEntity.
     */
    public Entity createEntity(EntityType item, Map settings, String uid) throws EntityPersistenceException, UniquePropertyValueConflictException {
        if (!StringUtils.isEmpty(uid)) {
            settings.put("uid", uid);
        }
        Map newSettings = createEntityImpl(item, settings);
        return new SQLEntity(item, this, newSettings);
    }

    public void updateEntity(Entity entity) throws EntityPersistenceException {
        // Builds a column-name to value map from the type's property mappings. Internal properties
        // and null values are left out, so a property that is null on the entity keeps its stored
        // column value, and the row is matched later by the entity's uid.
        Set sqlMappings = getPrimitiveSchemaMappingPropertyMappings(entity.getEntityType());
        Map settings = new HashMap();
        Iterator cur = sqlMappings.iterator();
        while (cur.hasNext()) {
            PropertyMapping sqlMapping = (PropertyMapping) cur.next();
            String propName = sqlMapping.getPropertyID();
            String columnName = sqlMapping.getDataFieldName();

            // internal properties are not saved
            if (!isInternalProperty(propName)) {
                Object newValue = null;
                // For DataSourceEntity instances the raw property settings map is read rather than
                // getProperty, so only values actually held in that map are written.
                if (entity instanceof DataSourceEntity) {
                    Map propertySettings = ((DataSourceEntity) entity).getPropertySettings();
                    newValue = propertySettings.get(propName);
                } else {
                    newValue = entity.getProperty(propName);
                }
                if (newValue != null) {
                    settings.put(columnName, newValue);
                }
            }
        }
        SQLUpdateEntity(entity, settings);
    }

    /**
     * Removes only the entity's own row, matched on its uid column. This method does not touch the
     * relationship-table rows that link the entity to parents or children.
     */
    public void deleteEntity(Entity entity) throws EntityPersistenceException, EntityTypeNotDeletableException {
        EntityType itemType = entity.getEntityType();

        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SQLDataSource.deleteEntity: deleting entity with UID [");
            buffer.append(entity.getUID());
            buffer.append("]");
            LOG.debug(buffer.toString());
        }

        //Delete
        SQLDeleteEntity(itemType, entity);
    }


    // ----------------------------------- MANIPULATING EXISTING ENTITY ------------------------------------

    protected String getRelationshipProperty() {
        // Property whose value is stored in relationship tables and matched by the children and
        // parents queries. Every relationship method reads it from both ends, so a subclass can
        // override it to link on another property. The values are cast to String wherever they are
        // used.
        return "uid";
    }

    public void addChild(ParentEntity parent, ChildEntity child) throws EntityPersistenceException,
    UnsupportedOperationException {
        // Skips the insert when a direct link already exists. A duplicate that still reaches the
        // database, for example from a concurrent add, is absorbed by SQLUpdateRelationship, which
        // ignores integrity constraint violations.
        if (parent.hasChild(child, false)) {
            return;
        }

        // The relationship mapping is looked up by (child type ID, parent type ID). With no
        // mapping this data source cannot store the link, and the call fails with
        // EntityPersistenceException carrying the parent's UID.
        SchemaMapping sqlSchemaRelationship = getPrimitiveRelationshipSchemaMapping(child.getEntityType().getID(), parent.getEntityType().getID());
        if (sqlSchemaRelationship != null) {
            Set tableConfigProperties = sqlSchemaRelationship.getConfigProperties();
            String table = getConfigPropertyValue(CONFIG_PROPERTY_TABLE_NAME, tableConfigProperties);
            String column1 = getConfigPropertyValue(CONFIG_PROPERTY_CHILD_COLUMN, tableConfigProperties);
            String column2 = getConfigPropertyValue(CONFIG_PROPERTY_PARENT_COLUMN, tableConfigProperties);

            // Both relationship values are cast to String, so the relationship property must hold
            // a String on both entities or a ClassCastException escapes.
            SQLInsertRelationship(table, column1, (String) child.getProperty(getRelationshipProperty()), column2, (String) parent
                    .getProperty(getRelationshipProperty()));
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SQLDataSource.addChild(): Can't get PrimitiveRelationshipSchemaMapping for child entity ");
            buffer.append(child.getEntityType().getID());
            buffer.append(" and parent entity ");
            buffer.append(parent.getEntityType().getID());
            throw new EntityPersistenceException(parent.getUID(), buffer.toString());
        }
    }

    public void removeChild(ParentEntity parent, ChildEntity child) throws EntityPersistenceException,
    UnsupportedOperationException {
        // There is no existence check before deleting. Removing a link that is not stored affects
        // no rows and completes without error.
        SchemaMapping sqlSchemaRelationship = getPrimitiveRelationshipSchemaMapping(child.getEntityType().getID(), parent.getEntityType().getID());
        if (sqlSchemaRelationship != null) {
            Set tableConfigProperties = sqlSchemaRelationship.getConfigProperties();
            String table = getConfigPropertyValue(CONFIG_PROPERTY_TABLE_NAME, tableConfigProperties);
            String column1 = getConfigPropertyValue(CONFIG_PROPERTY_CHILD_COLUMN, tableConfigProperties);
            String column2 = getConfigPropertyValue(CONFIG_PROPERTY_PARENT_COLUMN, tableConfigProperties);

            SQLDeleteRelationship(table, column1, (String) child.getProperty(getRelationshipProperty()), column2, (String) parent
                    .getProperty(getRelationshipProperty()));
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SQLDataSource.removeChild(): Can't get PrimitiveRelationshipSchemaMapping for child entity ");
            buffer.append(child.getEntityType().getID());
            buffer.append(" and parent entity ");
            buffer.append(parent.getEntityType().getID());
            throw new EntityPersistenceException(parent.getUID(), buffer.toString());
        }
    }

    /**
     * A direct link is checked first. With recursive set, the search follows one of two branches
     * depending on whether the child's type equals the parent's type. Either branch returns true
     * as soon as a match is found.
     */
    public boolean hasChild(ParentEntity parent, ChildEntity child, boolean recursive) throws EntityPersistenceException,
    UnsupportedOperationException {
        boolean hasCh = false;
        if (hasDirectChild(parent, child)) {
            hasCh = true;
        } else if (recursive) {
            // Iterate over all my children that are of the type of the search child and verify if they are parent of the
            // passed child
            if (child.getEntityType().equals(parent.getEntityType())) {
                Iterator cur = getChildren(parent, child.getEntityType(), true).iterator();
                while (cur.hasNext()) {
                    ChildEntity myChild = (ChildEntity) cur.next();
                    if (myChild.equals(child)) {
                        return true;
                    }
                }
            } else if (parent.getEntityType().isParentValid(parent.getEntityType())) {
                Iterator cur = getChildren(parent, parent.getEntityType(), true).iterator();
                while (cur.hasNext()) {
                    ParentEntity myChild = (ParentEntity) cur.next();
                    if (myChild.hasChild(child, false)) {
                        return true;
                    }
                }
            }
        }
        // Reached with false when recursive is false and no direct link exists, or when neither
        // recursive search finds the child.
        return hasCh;
    }

    public boolean hasDirectChild(ParentEntity parent, ChildEntity child) throws EntityPersistenceException,
    UnsupportedOperationException {
        boolean hasDirectCh = false;

        SchemaMapping sqlSchemaRelationship = getPrimitiveRelationshipSchemaMapping(child.getEntityType().getID(), parent.getEntityType().getID());
        if (sqlSchemaRelationship != null) {
            // The statement is "SELECT count(*) FROM t WHERE parent_col = ? AND child_col = ?", so
            // the parent value is bound at index 1 and the child value at index 2.
            String statement = hasDirectChildStatement(sqlSchemaRelationship.getConfigProperties());
            String child_uid = (String) child.getProperty(getRelationshipProperty());
            String parent_uid = (String) parent.getProperty(getRelationshipProperty());

            Connection con = getConnection();
            if (con != null) {
                PreparedStatement stmt = null;
                boolean error = false;
                try {
                    stmt = con.prepareStatement(statement);
                    stmt.setString(1, parent_uid);
                    stmt.setString(2, child_uid);
                    ResultSet rs = stmt.executeQuery();

                    if (rs.next()) {
                        int count = rs.getInt(1);
                        // A count of one or more means linked. Duplicate link rows are not
                        // distinguished from a single one.
                        if (count >= 1) {
                            hasDirectCh = true;
                        }
                    }
                } catch (SQLException e) {
                    // The flag is set before throwing so the finally block hands the connection
                    // back through closeBadConnection rather than closeConnection.
                    error = true;
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("SQLDataSource.hasDirectChild(): Error running query ");
                    buffer.append(statement);
                    buffer.append(", ");
                    buffer.append(e.getMessage());
                    throw new EntityPersistenceException(parent.getUID(), buffer.toString());
                } finally {
                    // Close errors on the statement are swallowed so they cannot replace the
                    // original exception or stop the connection from being returned.
                    if (stmt != null) {
                        try {
                            stmt.close();
                        } catch (SQLException e) {
                        }
                    }
                    if (!error) {
                        closeConnection(con);
                    } else {
                        closeBadConnection(con);
                    }
                }
            } else {
                // getConnection throws on pool failure itself, so this branch handles only a null
                // connection returned by the pool.
                throw new EntityPersistenceException(parent.getUID(), "SQLDataSource.hasDirectChild(): Can't get connection");
            }

        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SQLDataSource.hasDirectChild(): Can't get PrimitiveRelationshipSchemaMapping for child entity ");
            buffer.append(child.getEntityType().getID());
            buffer.append(" and parent entity ");
            buffer.append(parent.getEntityType().getID());
            throw new EntityPersistenceException(parent.getUID(), buffer.toString());
        }
        return hasDirectCh;
    }

    /**
     * With recursive set, the result holds the direct children plus the direct children of each
     * direct child whose type is a valid parent of childType, which is two levels deep. For
     * example, parent P links to G1 and G2, and G1 links to G3: the result is {G1, G2, G3}, and
     * children of G3 are not collected.
     */
    public Set getChildrenUIDs(ParentEntity parentItem, EntityType childType, boolean recursive) throws EntityPersistenceException {
        Set childrenUIDs = new HashSet();

        String uid = (String) parentItem.getProperty(getRelationshipProperty());

        if (recursive) {
            Set directChildrenUIDs = getDirectChildUIDs(uid, parentItem.getEntityType(), childType);
            childrenUIDs.addAll(directChildrenUIDs);
            Iterator cur = directChildrenUIDs.iterator();
            while (cur.hasNext()) {
                String directChildUID = (String) cur.next();
                // The type ID is derived from the UID string by EntityManager, and the manager for
                // that type supplies the EntityType used for the validity check.
                String entityTypeID = EntityManager.getEntityTypeID(directChildUID);

                EntityManager entityManager = EntityManager.getEntityManager(entityTypeID);
                EntityType directChildEntityType = entityManager.getEntityType(entityTypeID);
                if (childType.isParentValid(directChildEntityType)) {
                    childrenUIDs.addAll(getDirectChildUIDs(directChildUID, directChildEntityType, childType));
                }
            }
        } else {
            // The non-recursive case returns the helper's set directly in place of the one created
            // above.
            childrenUIDs = getDirectChildUIDs(uid, parentItem.getEntityType(), childType);
        }
        return childrenUIDs;
    }

    /**
     * Reads child UIDs from the link table for one parent value. The mapping is looked up by
     * (childType, itemType), so itemType is the parent end.
     */
    private Set getDirectChildUIDs(String uid, EntityType itemType, EntityType childType) throws EntityPersistenceException {
        Set childrenUIDs = new HashSet();

        SchemaMapping sqlSchemaRelationship = getPrimitiveRelationshipSchemaMapping(childType.getID(), itemType.getID());
        if (sqlSchemaRelationship != null) {
            String statement = getDirectChildrenIDsStatement(sqlSchemaRelationship.getConfigProperties());

            Connection con = getConnection();
            if (con != null) {
                try {
                    PreparedStatement stmt = con.prepareStatement(statement);
                    stmt.setString(1, uid);
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                        String curUID = rs.getString(1);
                        // keep only the UIDs of the requested child type
                        if (curUID.indexOf(childType.getID()) != -1) {
                            childrenUIDs.add(curUID);
                        }
                    }
                    stmt.close();
                } catch (SQLException e) {
                    // On a query error the connection is returned as bad before the exception is
                    // raised. On success it is returned normally after the try block.
                    closeBadConnection(con);
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("SQLDataSource.getDirectChildUIDs(): Error running query ");
                    buffer.append(statement);
                    buffer.append(", ");
                    buffer.append(e.getMessage());
                    throw new EntityPersistenceException(uid, buffer.toString());
                }
                closeConnection(con);
            } else {
                throw new EntityPersistenceException(uid, "SQLDataSource.getDirectChildUIDs(): Can't get connection");
            }
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SQLDataSource.getDirectChildUIDs(): Can't get PrimitiveRelationshipSchemaMapping for child entity ");
            buffer.append(childType.getID());
            buffer.append(" and parent entity ");
            buffer.append(itemType.getID());
            throw new EntityPersistenceException(uid, buffer.toString());
        }
        return childrenUIDs;
    }

    public Set getDirectChildren(ParentEntity parentItem, EntityType childType) throws EntityPersistenceException {
        Set childrenEntities = new HashSet();

        SchemaMapping sqlSchemaRelationshipMapping = getPrimitiveRelationshipSchemaMapping(childType.getID(), parentItem.getEntityType().getID());
        if (sqlSchemaRelationshipMapping != null) {
            Set tableConfigProperties = sqlSchemaRelationshipMapping.getConfigProperties();
            SchemaMapping sqlSchemaMapping = getPrimitiveSchemaMapping(childType.getID());
            // When the child type has no schema mapping here, getEntitiesFromUIDs looks the
            // children up through whichever data source the child type's entity manager reports.
            if (sqlSchemaMapping == null) {
                // the child type has no table of its own here: look the children up by UID
                childrenEntities = getEntitiesFromUIDs(childType, getChildrenUIDs(parentItem, childType, false).iterator());
            } else {
                // The row query selects from the child type's own table those rows whose
                // relationship column appears in the link table's child column for the given
                // parent. When the type maps the entity-type property to a column, it also
                // restricts rows to childType's ID.
                String statement = getDirectChildrenStatement(tableConfigProperties, childType);
                String parent_uid = (String) parentItem.getProperty(getRelationshipProperty());
                Connection con = getConnection();
                if (con != null) {
                    try {
                        PreparedStatement stmt = con.prepareStatement(statement);
                        stmt.setString(1, parent_uid);
                        ResultSet rs = stmt.executeQuery();

                        // SQLEntityQueryResults turns each row into an entity. The results are
                        // copied into a HashSet, so entities that are equal collapse into one
                        // element.
                        EntityQueryResults children = new SQLEntityQueryResults(rs, stmt, con, this, childType);
                        while (children.hasNext()) {
                            Entity cie = (Entity) children.next();
                            childrenEntities.add(cie);
                        }
                        children.close();
                    } catch (SQLException e) {
                        closeBadConnection(con);
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("SQLDataSource.getDirectChildren(): Error running query ");
                        buffer.append(statement);
                        buffer.append(", ");
                        buffer.append(e.getMessage());
                        throw new EntityPersistenceException(parentItem.getUID(), buffer.toString());
                    }
                    closeConnection(con);
                } else {
                    throw new EntityPersistenceException(parentItem.getUID(), "SQLDataSource.getDirectChildren(): Can't get connection");
                }
            }
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SQLDataSource.getDirectChildren(): Can't get PrimitiveRelationshipSchemaMapping for child entity ");
            buffer.append(childType.getID());
            buffer.append(" and parent entity ");
            buffer.append(parentItem.getEntityType().getID());
            throw new EntityPersistenceException(parentItem.getUID(), buffer.toString());
        }
        return childrenEntities;
    }

    /**
     * Mirror of getChildrenUIDs in the upward direction. It returns the direct parents plus, for
     * each direct parent whose type satisfies isParentValid(parentType), that parent's own direct
     * parents of parentType, again two levels deep.
     */
    public Set getParentsUIDs(ChildEntity childItem, EntityType parentType, boolean recursive) throws EntityPersistenceException {
        Set parentUIDs = new HashSet();

        String uid = (String) childItem.getProperty(getRelationshipProperty());
        if (recursive) {
            Set directParentUIDs = getDirectParentsUIDs(uid, childItem.getEntityType(), parentType);
            parentUIDs.addAll(directParentUIDs);
            Iterator cur = directParentUIDs.iterator();
            while (cur.hasNext()) {
                String directParentUID = (String) cur.next();
                // As on the children side, the type is derived from the UID string and resolved
                // through that type's entity manager.
                String entityTypeID = EntityManager.getEntityTypeID(directParentUID);

                EntityManager entityManager = EntityManager.getEntityManager(entityTypeID);
                EntityType directParentEntityType = entityManager.getEntityType(entityTypeID);
                if (directParentEntityType.isParentValid(parentType)) {
                    parentUIDs.addAll(getDirectParentsUIDs(directParentUID, directParentEntityType, parentType));
                }
            }
        } else {
            parentUIDs = getDirectParentsUIDs(uid, childItem.getEntityType(), parentType);
        }
        return parentUIDs;
    }

    /**
     * The mapping is looked up by (itemType, parentType), where the item is the child end. The
     * statement selects the parent column from rows whose child column equals uid.
     */
    private Set getDirectParentsUIDs(String uid, EntityType itemType, EntityType parentType) throws EntityPersistenceException {
        Set parentUIDs = new HashSet();

        SchemaMapping sqlSchemaRelationship = getPrimitiveRelationshipSchemaMapping(itemType.getID(), parentType.getID());
        if (sqlSchemaRelationship != null) {
            String statement = getDirectParentsIDsStatement(sqlSchemaRelationship.getConfigProperties());

            Connection con = getConnection();
            if (con != null) {
                try {
                    PreparedStatement stmt = con.prepareStatement(statement);
                    stmt.setString(1, uid);
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                        String curParentID = rs.getString(1);
                        // keep only the UIDs of the requested parent type
                        if (curParentID.indexOf(parentType.getID()) != -1) {
                            parentUIDs.add(curParentID);
                        }
                    }
                    stmt.close();
                } catch (SQLException e) {
                    closeBadConnection(con);
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("SQLDataSource.getDirectParentsUIDs(): Error running query ");
                    buffer.append(statement);
                    buffer.append(", ");
                    buffer.append(e.getMessage());
                    throw new EntityPersistenceException(uid, buffer.toString());
                }
                closeConnection(con);
            } else {
                throw new EntityPersistenceException(uid, "SQLDataSource.getDirectParentsUIDs(): Can't get connection");
            }
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SQLDataSource.getDirectParentsUIDs(): Can't get PrimitiveRelationshipSchemaMapping for child entity ");
            buffer.append(parentType.getID());
            buffer.append(" and parent entity ");
            buffer.append(itemType.getID());
            throw new EntityPersistenceException(uid, buffer.toString());
        }
        return parentUIDs;
    }

    public Set getDirectParents(ChildEntity childItem, EntityType parentType) throws EntityPersistenceException {
        Set parentsEntities = new HashSet();

        SchemaMapping sqlSchemaRelationship = getPrimitiveRelationshipSchemaMapping(childItem.getEntityType().getID(), parentType.getID());
        if (sqlSchemaRelationship != null) {
            // When the parent type has no schema mapping here, the parents are resolved through
            // the UID path and the data source that owns the parent type.
            SchemaMapping sqlSchemaMapping = getPrimitiveSchemaMapping(parentType.getID());
            if (sqlSchemaMapping == null) {
                // the parent type has no table of its own here: look the parents up by UID
                parentsEntities = getEntitiesFromUIDs(parentType, getParentsUIDs(childItem, parentType, false).iterator());
            } else {
                // The row query selects from the parent type's table those rows whose relationship
                // column appears in the link table's parent column for this child, adding the type
                // filter when the type has an entity-type column.
                String statement = getDirectParentsStatement(sqlSchemaRelationship.getConfigProperties(), parentType);

                String child_uid = (String) childItem.getProperty(getRelationshipProperty());

                Connection con = getConnection();
                if (con != null) {
                    try {
                        PreparedStatement ps = con.prepareStatement(statement);
                        ps.setString(1, child_uid);
                        ResultSet rs = ps.executeQuery();

                        // Rows become entities through SQLEntityQueryResults and are collected
                        // into a set, so equal parents appear once.
                        EntityQueryResults parents = new SQLEntityQueryResults(rs, ps, con, this, parentType);
                        while (parents.hasNext()) {
                            Entity riit = (Entity) parents.next();
                            parentsEntities.add(riit);
                        }
                        parents.close();
                    } catch (SQLException e) {
                        closeBadConnection(con);
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("SQLDataSource.getDirectParents(): Error running query ");
                        buffer.append(statement);
                        buffer.append(", ");
                        buffer.append(e.getMessage());
                        throw new EntityPersistenceException(childItem.getUID(), buffer.toString());
                    }
                    closeConnection(con);
                } else {
                    throw new EntityPersistenceException(childItem.getUID(), "SQLDataSource.getDirectParents(): Can't get connection");
                }
            }
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SQLDataSource.getDirectParents(): Can't get PrimitiveRelationshipSchemaMapping for child entity ");
            buffer.append(childItem.getEntityType().getID());
            buffer.append(" and parent entity ");
            buffer.append(parentType.getID());
            throw new EntityPersistenceException(childItem.getUID(), buffer.toString());
        }
        return parentsEntities;
    }

    /**
     * Looks entities up through the data source that the type's entity manager assigns, which may
     * be another instance than this one. It builds one query with an equals term on the
     * relationship property per UID, joined with OR. For example, UIDs {a, b} give "uid equals a
     * OR uid equals b". With no UIDs the query is never run and an empty set comes back.
     */
    private Set getEntitiesFromUIDs(EntityType type, Iterator cur) throws EntityPersistenceException {
        String typeStr = type.getID();
        Set entities = new HashSet();
        boolean query = false;

        // The cast requires the type's manager to be a DataSourceEntityManager. Any other manager
        // type fails with ClassCastException.
        DataSource queryDataSource = ((DataSourceEntityManager) EntityManager.getEntityManager(typeStr)).getDataSource(type);

        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SQLDataSource.getEntitiesFromUIDs(): use datasource ");
            buffer.append(queryDataSource.getDataSourceConfig().getID());
            buffer.append(", to look up entities of type ");
            buffer.append(typeStr);
            LOG.debug(buffer.toString());
        }

        EntityQueryManager queryManager = DataSourceEntityManager.getEntityManager(typeStr).getQueryManager(type);
        QueryOperator queryOperator = queryManager.getQueryOperator(type, "equals");
        DataSourceEntityQuery query2 = queryDataSource.createQuery(type, queryManager.getDefaultResultsFormatter(type));

        while (cur.hasNext()) {
            String str = (String) cur.next();
            query2.addTerm(getRelationshipProperty(), queryOperator, str);
            query = true;
        }
        // The query flag is true only when at least one term was added, so an empty UID iterator
        // never produces an unrestricted query.
        if (query) {
            query2.setOperator("OR");
            EntityQueryResults resultpacks = query2.runQueryRawResultsImpl();
            while (resultpacks.hasNext()) {
                Entity resultpack = (Entity) resultpacks.next();
                entities.add(resultpack);
            }
            resultpacks.close();
        }
        return entities;
    }

    /**
     * The cast holds because createQuery in this class returns an SQLEntityQuery. A subclass
     * overriding createQuery must keep returning one or this method fails.
     */
    private SQLEntityQuery createSQLQuery(EntityType entityType) {
        return (SQLEntityQuery) createQuery(entityType, DataSourceEntityManager.getEntityManager(entityType.getID()).getQueryManager(entityType).getDefaultResultsFormatter(entityType));
    }

    /**
     * The estimate is computed by SQLEntityQuery using the type's default results formatter.
     */
    public int getEntityCountEstimate(EntityType entityType) throws EntityPersistenceException {
        SQLEntityQuery entityQuery = createSQLQuery(entityType);
        return entityQuery.getEntityCountEstimate(entityType);
    }

    // ------------------------------------------------------------------------------
    protected boolean isUser(EntityType itemType) {
        // Exact, case-sensitive comparison with one fixed type ID string; no other type ID counts
        // as a user.
        boolean isUser = false;
        String entityTypeID = itemType.getID();
        if (entityTypeID.equals("epi:user.standard")) {
            isUser = true;
        }
        return isUser;
    }

    protected boolean isGroup(EntityType itemType) {
        // Exact, case-sensitive comparison with one fixed type ID string; no other type ID counts
        // as a group.
        boolean isGroup = false;
        String entityTypeID = itemType.getID();
        if (entityTypeID.equals("epi:usergroup.standard")) {
            isGroup = true;
        }
        return isGroup;
    }

    /**
     * Fills in and stores a new row, then returns the same settings map updated with the uid, id
     * and default values actually written. The uid is handled before the id because a generated id
     * is derived from the uid.
     */
    private Map createEntityImpl(EntityType type, Map settings) throws EntityPersistenceException, UniquePropertyValueConflictException {
        Set sqlSchemaMappings = getPrimitiveSchemaMappingPropertyMappings(type);

        // PROCESS UID FIRST
        String uid = (String) settings.get("uid");
        // A supplied uid that already exists is rejected before any insert. A missing uid is
        // generated only when the type supports the uid property.
        if (uid != null && entityAlreadyExist(type, "uid", uid)) {
            throw new UniquePropertyValueConflictException(type.getID(), "uid", uid);
        } else if (uid == null && isPropertySupported(type, "uid")) {
            uid = generateUID(type);
        }

        // NEXT ID
        Integer id = (Integer) settings.get("id");
        // A supplied id must be an Integer, or the cast fails. An existing id is rejected the same
        // way as an existing uid.
        if (id != null && entityAlreadyExist(type, "id", id)) {
            throw new UniquePropertyValueConflictException(type.getID(), "id", id);
        } else if (id == null && isPropertySupported(type, "id")) {
            // The generated id is the uid's String hash. For example, uid "abc" gives id 96354. A
            // clash with an existing row is caught during the insert by executeUpdateWithRetry,
            // which swaps in a random id.
            id = generateID(uid);
        }

        // theSaveMap will contain the mapping between the field name and the value that have to be saved
        Map theSaveMap = new HashMap();
        Iterator cur = sqlSchemaMappings.iterator();
        while (cur.hasNext()) {
            PropertyMapping sqlMapping = (PropertyMapping) cur.next();
            String propName = sqlMapping.getPropertyID();
            String columnName = sqlMapping.getDataFieldName();

            Object newValue = settings.get(propName);
            if (newValue != null) {
                // Lowercasing applies only to supplied values and assumes they are Strings. For
                // example, username "JSmith" is stored as "jsmith" while usernameCaseSensitive is
                // false, so later lookups must use the same case rule.
                if (propName.equals("username") && !usernameCaseSensitive) {
                    newValue = ((String) newValue).toLowerCase();
                } else if (propName.equals("email") && !emailCaseSensitive) {
                    newValue = ((String) newValue).toLowerCase();
                }
                theSaveMap.put(columnName, newValue);
            } else {
                String uidKey = "uid";
                String idKey = "id";
                String created_dateKey = "created_date";
                String descriptionKey = "description";
                if (propName.equals(uidKey)) {
                    settings.put(uidKey, uid);
                    theSaveMap.put(columnName, uid);
                } else if (propName.equals(idKey)) {
                    settings.put(idKey, id);
                    theSaveMap.put(columnName, id);
                } else if (propName.equals(created_dateKey)) {
                    Date dateNow = new Date();
                    settings.put(created_dateKey, dateNow);
                    theSaveMap.put(columnName, dateNow);
                } else if (propName.equals(PROPERTY_ID_ENTITY_TYPE)) {
                    theSaveMap.put(columnName, type.getID());
                } else if (propName.equals(descriptionKey)) {
                    // A missing description is stored as a single space rather than an empty
                    // string.
                    String newVal = " ";
                    settings.put(descriptionKey, newVal);
                    theSaveMap.put(columnName, newVal);
                } else {
                    // Mapping default values are Strings. Properties with no default and no
                    // supplied value are left out of the INSERT column list entirely.
                    String defaultValue = sqlMapping.getDefaultValue();
                    if (defaultValue != null) {
                        settings.put(propName, defaultValue);
                        theSaveMap.put(columnName, defaultValue);
                    }
                }
            }
        }

        EntityType itemType = type;

        // CREATE IN DATASOURCE

        // SAVE THE DB
        SQLCreateEntity(itemType, theSaveMap);

        // Read back from theSaveMap because executeUpdateWithRetry may have replaced the id with a
        // random one. The keys are the column names mapped to the id and uid properties.
        settings.put("id", theSaveMap.get(getDataFieldName(itemType, "id")));
        settings.put("uid", theSaveMap.get(getDataFieldName(itemType, "uid")));

        return settings;
    }

    /**
     * Builds an entity from the current ResultSet row. Each mapped column is read with the JDBC
     * getter that matches the property's declared data type.
     */
    protected Entity getEntity(EntityType itemType, ResultSet rs) throws SQLException {
        Map settings = new HashMap();
        Set sqlMappings = getPrimitiveSchemaMappingPropertyMappings(itemType);
        Iterator cur = sqlMappings.iterator();
        while (cur.hasNext()) {
            PropertyMapping sqlMapping = (PropertyMapping) cur.next();
            String propName = sqlMapping.getPropertyID();
            String columnName = sqlMapping.getDataFieldName();
            try {
                EntityProperty itemProp = itemType.getProperty(propName);
                Class dataType = itemProp.getDataType();
                // Integer, Float and Boolean columns are always stored, because JDBC returns 0,
                // 0.0 or false for SQL NULL. Date and String values are stored only when they are
                // non-null, so a NULL column leaves the property absent.
                if (dataType.equals(integerClass == null ? integerClass = loadClass("java.lang.Integer") : integerClass)) {
                    int value = rs.getInt(columnName);
                    settings.put(propName, new Integer(value));
                } else if (dataType.equals(dateClass == null ? dateClass = loadClass("java.util.Date") : dateClass)) {
                    // The Timestamp is converted to a plain java.util.Date so the entity never
                    // holds a Timestamp instance.
                    Timestamp ts = rs.getTimestamp(columnName);
                    if (ts != null)
                        settings.put(propName, new Date(ts.getTime()));
                } else if (dataType.equals(stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass)) {
                    String value = rs.getString(columnName);
                    if (value != null)
                        settings.put(propName, value);
                } else if (dataType.equals(floatClass == null ? floatClass = loadClass("java.lang.Float") : floatClass)) {
                    float value = rs.getFloat(columnName);
                    settings.put(propName, new Float(value));
                } else if (dataType.equals(booleanClass == null ? booleanClass = loadClass("java.lang.Boolean") : booleanClass)) {
                    boolean value = rs.getBoolean(columnName);
                    settings.put(propName, new Boolean(value));
                } else {
                    String value = rs.getString(columnName);
                    if (value != null)
                        settings.put(propName, value);
                }
            } catch (PropertyNotFoundException e) {
                String value = rs.getString(columnName);
                if (value != null)
                    settings.put(propName, value);
            }
        }
        return new SQLEntity(itemType, this, settings);
    }

    // ------------------- JDBC METHODS

    private void SQLUpdateEntity(Entity entity, Map settings) throws EntityPersistenceException {
        // Updates the row matched by the entity's uid. If no row matched, it inserts the entity
        // instead through createEntity, passing the same uid, which createEntityImpl then checks
        // for uniqueness before the insert.
        String errorMessage = null;
        EntityType type = entity.getEntityType();
        String uid = (String) entity.getProperty("uid");
        Set tableConfigProperties = getPrimitiveSchemaMappingConfigProperties(type);
        String table = getConfigPropertyValue(CONFIG_PROPERTY_TABLE_NAME, tableConfigProperties);

        PreparedStatement ps = null;
        Connection con = getConnection();
        boolean error = false;

        if (con != null) {
            try {
                // An empty statement means no column qualified for the SET clause. Nothing is then
                // executed, and the insert fallback is not reached either.
                String statement = getUpdateStatement(type, table, settings);

                if (!StringUtils.isEmpty(statement)) {
                    ps = con.prepareStatement(statement);
                    // setSQLStatementValues binds the SET values in the settings key order and
                    // returns the next free index, which then receives the uid. For example,
                    // editable columns name_col and mail_col give "UPDATE t SET name_col = ?,
                    // mail_col = ? WHERE uid_col = ?": they bind at 1 and 2, and the uid goes to
                    // 3.
                    int key = setSQLStatementValues(type, ps, settings, true);
                    ps.setString(key, uid);
                    int rowsAffected = ps.executeUpdate();
                    if (rowsAffected == 0) {
                        // we didn't update anything, try an insert with crudparms
                        Map crudparms;
                        // Data-source entities supply their property-keyed settings directly. For
                        // other entities the column-keyed map is translated back to property IDs,
                        // since createEntity expects property names.
                        if (entity instanceof DataSourceEntity) {
                            crudparms = ((DataSourceEntity) entity).getPropertySettings();
                        } else {
                            crudparms = new HashMap();
                            Iterator cur = settings.keySet().iterator();
                            while (cur.hasNext()) {
                                String columnName = (String) cur.next();
                                crudparms.put(getMappedPropertyID(type, columnName), settings.get(columnName));
                            }
                        }
                        try {
                            createEntity(entity.getEntityType(), crudparms, entity.getUID());
                        } catch (UniquePropertyValueConflictException e) {
                            // A uniqueness conflict during the fallback insert is reported as a
                            // persistence failure for this uid.
                            throw new EntityPersistenceException(uid, e.getMessage());
                        }
                    }
                }
            } catch (SQLException e) {
                error = true;
                errorMessage = e.getMessage();
                StringBuffer buffer = new StringBuffer();
                buffer.append("SQLDataSource.SQLUpdateEntity(): Error saving entity ");
                buffer.append(errorMessage);
                throw new EntityPersistenceException(uid, buffer.toString());
            } finally {
                if (ps != null) {
                    try {
                        ps.close();
                    } catch (SQLException e) {
                    }
                }
                if (!error) {
                    closeConnection(con);
                } else {
                    closeBadConnection(con);
                }
            }
        } else {
            throw new EntityPersistenceException(uid, "SQLDataSource.SQLUpdateEntity(): Can't get connection");
        }
    }

    private void SQLInsertRelationship(String table, String column1, String uid1, String column2, String uid2)
            throws EntityPersistenceException {
        // Shared implementation with insert set to true; the child column and value are given
        // first here and reordered inside.
        SQLUpdateRelationship(true, table, column1, uid1, column2, uid2);
    }

    private void SQLDeleteRelationship(String table, String column1, String uid1, String column2, String uid2)
            throws EntityPersistenceException {
        SQLUpdateRelationship(false, table, column1, uid1, column2, uid2);
    }

    /**
     * Runs a single-row insert or delete on a link table. The connection goes back through the bad
     * path only for errors that are not integrity constraint violations.
     */
    private void SQLUpdateRelationship(boolean insert, String table, String column1, String uid1, String column2, String uid2)
            throws EntityPersistenceException {
        String errorMessage = null;

        PreparedStatement ps = null;
        Connection con = getConnection();
        boolean error = false;

        String statement;
        if (insert) {
            // The column arguments are passed parent first, so both statements have the parent
            // column at parameter 1 and the child column at parameter 2, matching the binding
            // below. For example, the insert becomes "INSERT INTO t (parent_col, child_col) VALUES
            // (?, ?)".
            statement = getInsertRelationshipStatement(table, column2, column1);
        } else {
            statement = getDeleteRelationshipStatement(table, column2, column1);
        }

        if (con != null) {
            try {
                ps = con.prepareStatement(statement);
                ps.setString(1, uid2);
                ps.setString(2, uid1);
                ps.executeUpdate();
            } catch (SQLException e) {
                // Integrity violations are treated as success, which for an insert means the link
                // already exists. error stays false, so the connection goes back through the
                // normal path.
                if (DBManagerUtils.isIntegrityConstraintViolation(e.getSQLState())) {
                    // Ignore this exception, this is caused by adding a duplicate relationship
                } else {
                    error = true;
                    errorMessage = e.getMessage();
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("SQLDataSource.SQLUpdateRelationship(): Error updating entity relationship with query ");
                    buffer.append(statement);
                    buffer.append(errorMessage);
                    throw new EntityPersistenceException(buffer.toString());
                }
            } finally {
                if (ps != null) {
                    try {
                        ps.close();
                    } catch (SQLException e) {
                    }
                }
                if (!error) {
                    closeConnection(con);
                } else {
                    closeBadConnection(con);
                }
            }
        } else {
            throw new EntityPersistenceException("SQLDataSource.SQLUpdateRelationship(): Can't get connection");
        }
    }

    /**
     * Deletes by the uid column. A missing row affects no rows and is not reported.
     */
    private void SQLDeleteEntity(EntityType type, Entity newEntity) throws EntityPersistenceException {
        Set tableConfigProperties = getPrimitiveSchemaMappingConfigProperties(type);
        String table = getConfigPropertyValue(CONFIG_PROPERTY_TABLE_NAME, tableConfigProperties);

        String uid = (String) newEntity.getProperty("uid");

        PreparedStatement ps = null;
        Connection con = getConnection();
        boolean error = false;
        String errorMessage = null;

        if (con != null) {
            try {
                // The statement comes from a cache keyed by table, so the uid column resolved the
                // first time is reused for later deletes on that table.
                String statement = getDeleteStatement(type, table);
                ps = con.prepareStatement(statement);
                ps.setString(1, uid);
                ps.executeUpdate();
            } catch (SQLException e) {
                error = true;
                errorMessage = e.getMessage();
                StringBuffer buffer = new StringBuffer();
                buffer.append("SQLDataSource.SQLDeleteEntity(): Error deleting entity ");
                buffer.append(errorMessage);
                throw new EntityPersistenceException(uid, buffer.toString());
            } finally {
                if (ps != null) {
                    try {
                        ps.close();
                    } catch (SQLException e) {
                    }
                }
                if (!error) {
                    closeConnection(con);
                } else {
                    closeBadConnection(con);
                }
            }
        } else {
            throw new EntityPersistenceException("SQLDataSource.SQLDeleteEntity(): Can't get connection");
        }
    }

    /**
     * Inserts one row from a column-keyed map. Both the column list and the parameter binding walk
     * the same map in its iteration order, so placeholder i receives the value of column i.
     */
    private void SQLCreateEntity(EntityType type, Map settings) throws EntityPersistenceException, UniquePropertyValueConflictException {
        Set tableConfigProperties = getPrimitiveSchemaMappingConfigProperties(type);
        String table = getConfigPropertyValue(CONFIG_PROPERTY_TABLE_NAME, tableConfigProperties);

        PreparedStatement ps = null;
        Connection con = getConnection();
        boolean error = false;

        if (con != null) {
            try {
                String statement = getInsertStatement(table, settings);
                ps = con.prepareStatement(statement);

                // UniquePropertyValueConflictException from the retry loop is not a SQLException.
                // It propagates with error still false, so the connection is returned normally.
                executeUpdateWithRetry(type, ps, settings);
            } catch (SQLException e) {
                error = true;
                StringBuffer buffer = new StringBuffer();
                buffer.append("SQLDataSource.SQLCreateEntity(): Error creting entity ");
                buffer.append(e.getMessage());
                throw new EntityPersistenceException((String) settings.get(getDataFieldName(type, "uid")), buffer.toString());
            } finally {
                if (ps != null) {
                    try {
                        ps.close();
                    } catch (SQLException e) {
                    }
                }
                if (!error) {
                    closeConnection(con);
                } else {
                    closeBadConnection(con);
                }
            }
        } else {
            throw new EntityPersistenceException("SQLDataSource.SQLCreateEntity(): Can't get connection");
        }
    }

    /**
     * Reuses one PreparedStatement for every attempt. On an integrity constraint violation it puts
     * a fresh random id into the settings map and tries again, unless the message names the
     * username constraint.
     */
    private void executeUpdateWithRetry(EntityType type, PreparedStatement stmt, Map crudsettings) throws SQLException, EntityPersistenceException,
    UniquePropertyValueConflictException {
        // try to save, get new random ID if there is an exception
        boolean saved = false;
        int i = 1;
        do {
            try {
                // All parameters are rebound on each attempt, so a replaced id reaches the reused
                // statement.
                setSQLStatementValues(type, stmt, crudsettings, false);
                stmt.executeUpdate();
                saved = true;
            } catch (SQLException e) {
                if (DBManagerUtils.isIntegrityConstraintViolation(e.getSQLState())) {
                    // probably the random id was not unique, let's try again
                    i++;
                    // Trace: attempt 1 fails and i becomes 2; attempt 8 fails and i becomes 9,
                    // still below 10, so it retries; attempt 9 fails and i becomes 10, which
                    // rethrows. That allows at most nine executions.
                    if (i < MAX_SAVE_ATTEMPTS) {
                        String msg = e.getMessage();
                        // check if exception is caused by conflict on identical usernames
                        // not a true unique ID violation
                        if (msg.toLowerCase().indexOf("users_user_name") != -1) {
                            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                                StringBuffer buffer = new StringBuffer();
                                buffer.append("SQLDataSource.executeUpdateWithRetry(): SQLException ");
                                buffer.append(msg);
                                LOG.debug(buffer.toString());
                            }
                            // A username clash is not retried because a new id cannot resolve it.
                            // The database message is carried into the conflict exception.
                            throw new UniquePropertyValueConflictException(type.getID(), msg, null);
                        }
                        int random = randomGenerator.nextInt();// possibly also a conflict, does not matter
                        Integer randomInt = new Integer(random);
                        // store the new ID in the map so the next attempt uses it
                        crudsettings.put(getDataFieldName(type, "id"), randomInt);

                        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                            StringBuffer buffer = new StringBuffer();
                            buffer.append("SQLDataSource.executeUpdateWithRetry(): got an IntegrityConstraintViolation ");
                            buffer.append(msg);
                            buffer.append(", generated a new ID ");
                            buffer.append(random);
                            buffer.append(", try creation again");
                            LOG.debug(buffer.toString());
                        }
                    } else {
                        // The ninth consecutive integrity violation rethrows the original
                        // SQLException to SQLCreateEntity.
                        throw e;
                    }
                } else {
                    // Any other SQL error is rethrown at once, without a retry.
                    throw e;
                }
            }
        } while (!saved);
    }

    // --------------------------- Utility Statements and SQL methods -------------------------------

    private int setSQLStatementValues(EntityType architectureType, PreparedStatement ps, Map settings, boolean calledFromUpdate) throws SQLException,
    EntityPersistenceException {
        // The parameter index starts at 1 and advances only when a value is bound, so skipped
        // non-editable columns leave no gaps in the numbering.
        int key = 1;
        // call preparedStatement to set correct values on statement params
        Iterator cur = settings.keySet().iterator();
        while (cur.hasNext()) {
            String sqlColumnName = (String) cur.next();
            Object setValue = settings.get(sqlColumnName);

            // Get value for a column name
            String architectureTypeProperty = getMappedPropertyID(architectureType, sqlColumnName);
            EntityProperty entityProperty = null;
            // Internal properties are not looked up on the type, so they fall through to the
            // String binding below.
            if (!isInternalProperty(architectureTypeProperty)) {
                entityProperty = architectureType.getProperty(architectureTypeProperty);
            }
            if (entityProperty != null) {
                Class dataType = entityProperty.getDataType();

                // not edittable, no need to be saved
                if (calledFromUpdate && !entityProperty.isEditable()) {
                    continue;
                }

                // Values are cast to the wrapper of the declared type. A null Integer, Float,
                // Boolean or Date value throws NullPointerException when it is unwrapped, and a
                // null String is bound as SQL NULL.
                if (dataType.equals(stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass)) {
                    ps.setString(key, (String) setValue);
                } else if (dataType.equals(integerClass == null ? integerClass = loadClass("java.lang.Integer") : integerClass)) {
                    ps.setInt(key, ((Integer) setValue).intValue());
                } else if (dataType.equals(dateClass == null ? dateClass = loadClass("java.util.Date") : dateClass)) {
                    ps.setTimestamp(key, new Timestamp(((Date) setValue).getTime()));
                } else if (dataType.equals(floatClass == null ? floatClass = loadClass("java.lang.Float") : floatClass)) {
                    ps.setFloat(key, ((Float) setValue).floatValue());
                } else if (dataType.equals(booleanClass == null ? booleanClass = loadClass("java.lang.Boolean") : booleanClass)) {
                    ps.setBoolean(key, ((Boolean) setValue).booleanValue());
                } else {
                    // unsupported class
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("SQLDataSource.setSQLStatementValues(): class ");
                    buffer.append(dataType.toString());
                    buffer.append(" not supported for property ");
                    buffer.append(architectureTypeProperty);
                    // Declared types other than the five handled above stop the whole bind with
                    // EntityPersistenceException.
                    throw new EntityPersistenceException(buffer.toString());
                }
                key++;
            } else {
                if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("SQLDataSource.setStatementValues(): EntityProperty not found for property ");
                    buffer.append(architectureTypeProperty);
                    buffer.append(", assume it's a String");
                    LOG.debug(buffer);
                }
                // Columns without a found property are bound as Strings, so their values must be
                // Strings or the cast fails.
                ps.setString(key++, (String) setValue);
            }
        }
        // The returned value is the next free index, which SQLUpdateEntity uses for the WHERE uid
        // parameter.
        return key;
    }

    /**
     * Cached per link table name. The column names are not part of the key, so one table always
     * maps to the statement first built for it.
     */
    private String hasDirectChildStatement(Set tableConfigProperties) {
        String table = getConfigPropertyValue(CONFIG_PROPERTY_TABLE_NAME, tableConfigProperties);
        String statement = (String) hasDirectChildStatementCache.get(table);
        if (statement == null) {
            String childCol = getConfigPropertyValue(CONFIG_PROPERTY_CHILD_COLUMN, tableConfigProperties);
            String parentCol = getConfigPropertyValue(CONFIG_PROPERTY_PARENT_COLUMN, tableConfigProperties);

            // COUNT THE RELATIONSHIP ROWS LINKING THE PARENT TO THE CHILD
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT count(*) FROM ");
            buffer.append(table);
            buffer.append(" WHERE ");
            buffer.append(parentCol);
            buffer.append(" = ");
            buffer.append("? AND ");

            buffer.append(childCol);
            buffer.append(" = ");
            buffer.append("?");
            statement = buffer.toString();
            hasDirectChildStatementCache.put(table, statement);
        }

        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SQLDataSource.hasDirectChildStatement(): ");
            buffer.append(statement);
            LOG.debug(buffer.toString());
        }

        return statement;
    }

    /**
     * The cache key joins the table name, the entity-type column name and the type ID, because the
     * generated SQL embeds the type ID as a literal. For example, table rel, column etype and type
     * x give key "reletypex". A null column name is appended as the text "null".
     */
    private String getDirectChildrenStatement(Set tableConfigProperties, EntityType entityTypeDestination) {
        String table = getConfigPropertyValue(CONFIG_PROPERTY_TABLE_NAME, tableConfigProperties);

        String vgn_entity_type = getDataFieldName(entityTypeDestination, PROPERTY_ID_ENTITY_TYPE);
        StringBuffer buffer = new StringBuffer();
        buffer.append(table);
        buffer.append(vgn_entity_type);
        buffer.append(entityTypeDestination.getID());
        String cacheKey = buffer.toString();
        String statement = (String) getDirectChildrenStatementCache.get(cacheKey);
        if (statement == null) {
            String childCol = getConfigPropertyValue(CONFIG_PROPERTY_CHILD_COLUMN, tableConfigProperties);
            String parentCol = getConfigPropertyValue(CONFIG_PROPERTY_PARENT_COLUMN, tableConfigProperties);

            Set typeConfigProperties = getPrimitiveSchemaMappingConfigProperties(entityTypeDestination);
            String destTable = getConfigPropertyValue(CONFIG_PROPERTY_TABLE_NAME, typeConfigProperties);
            String destUID = getDataFieldName(entityTypeDestination, getRelationshipProperty());

            // SELECT THE CHILD ROWS WHOSE UID IS LINKED TO THE PARENT IN THE RELATIONSHIP TABLE
            buffer = new StringBuffer();
            buffer.append("SELECT * FROM ");
            buffer.append(destTable);
            buffer.append(" WHERE ");
            // The type filter is added only when the destination type maps the entity-type
            // property to a column; otherwise every row of the destination table is a candidate.
            if (vgn_entity_type != null) {
                buffer.append(vgn_entity_type).append(" = '").append(entityTypeDestination.getID()).append("' AND ");
            }
            // Resulting shape: "SELECT * FROM dest WHERE etype = 'x' AND uid_col IN (SELECT
            // child_col FROM rel WHERE parent_col = ?)", with the parent's relationship value
            // bound to the single parameter.
            buffer.append(destUID).append(" IN (SELECT ").append(childCol).append(" FROM ").append(table).append(" WHERE ").append(parentCol).append(" = ").append("?)");
            statement = buffer.toString();
            getDirectChildrenStatementCache.put(cacheKey, statement);
        }

        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer buff = new StringBuffer();
            buff.append("SQLDataSource.getDirectChildrenStatement(): ");
            buff.append(statement);
            LOG.debug(buff.toString());
        }

        return statement;
    }

    /**
     * Cached per link table. Produces "SELECT child_col FROM rel WHERE parent_col = ?", returning
     * only child UIDs, which callers filter by type.
     */
    private String getDirectChildrenIDsStatement(Set tableConfigProperties) {
        String table = getConfigPropertyValue(CONFIG_PROPERTY_TABLE_NAME, tableConfigProperties);
        StringBuffer buffer = new StringBuffer();
        buffer.append(table);
        String statement = (String) getDirectChildrenIDsStatementCache.get(buffer.toString());
        if (statement == null) {
            String childCol = getConfigPropertyValue(CONFIG_PROPERTY_CHILD_COLUMN, tableConfigProperties);
            String parentCol = getConfigPropertyValue(CONFIG_PROPERTY_PARENT_COLUMN, tableConfigProperties);

            // WANT TO SELECT CHILD UIDS FROM RELATIONSHIP TABLE IF IS A DIRECT CHILD
            buffer = new StringBuffer();
            buffer.append("SELECT ");
            buffer.append(childCol);
            buffer.append(" FROM ");
            buffer.append(table);
            buffer.append(" WHERE ");
            buffer.append(parentCol);
            buffer.append(" = ");
            buffer.append("?");
            statement = buffer.toString();
            getDirectChildrenIDsStatementCache.put(table, statement);
        }

        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer buff = new StringBuffer();
            buff.append("SQLDataSource.getDirectChildrenIDsStatement(): ");
            buff.append(statement);
            LOG.debug(buff.toString());
        }

        return statement;
    }

    /**
     * Upward counterpart of getDirectChildrenStatement, keyed the same way. The subquery selects
     * the parent column for rows whose child column equals the bound value.
     */
    private String getDirectParentsStatement(Set tableConfigProperties, EntityType entityDestinationType) {
        String table = getConfigPropertyValue(CONFIG_PROPERTY_TABLE_NAME, tableConfigProperties);

        String vgn_entity_type = getDataFieldName(entityDestinationType, PROPERTY_ID_ENTITY_TYPE);
        StringBuffer buffer = new StringBuffer();
        buffer.append(table);
        buffer.append(vgn_entity_type);
        buffer.append(entityDestinationType.getID());
        String cacheKey = buffer.toString();
        String statement = (String) getDirectParentsStatementCache.get(cacheKey);
        if (statement == null) {
            String childCol = getConfigPropertyValue(CONFIG_PROPERTY_CHILD_COLUMN, tableConfigProperties);
            String parentCol = getConfigPropertyValue(CONFIG_PROPERTY_PARENT_COLUMN, tableConfigProperties);

            Set typeConfigProperties = getPrimitiveSchemaMappingConfigProperties(entityDestinationType);
            String destTable = getConfigPropertyValue(CONFIG_PROPERTY_TABLE_NAME, typeConfigProperties);
            String destUID = getDataFieldName(entityDestinationType, getRelationshipProperty());

            // SELECT THE PARENT ROWS WHOSE UID IS LINKED TO THE CHILD IN THE RELATIONSHIP TABLE
            buffer = new StringBuffer();
            buffer.append("SELECT * FROM ");
            buffer.append(destTable);
            buffer.append(" WHERE ");
            if (vgn_entity_type != null) {
                buffer.append(vgn_entity_type).append(" = '").append(entityDestinationType.getID()).append("' AND ");
            }
            // Resulting shape: "SELECT * FROM dest WHERE etype = 'x' AND uid_col IN (SELECT
            // parent_col FROM rel WHERE child_col = ?)".
            buffer.append(destUID).append(" IN (SELECT ").append(parentCol).append(" FROM ").append(table).append(" WHERE ").append(childCol).append(" = ").append("?)");
            statement = buffer.toString();
            getDirectParentsStatementCache.put(cacheKey, statement);
        }

        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer buffer2 = new StringBuffer();
            buffer2.append("SQLDataSource.getDirectParentsStatement(): ");
            buffer2.append(statement);
            LOG.debug(buffer2.toString());
        }

        return statement;
    }

    /**
     * Cached per link table. Produces "SELECT parent_col FROM rel WHERE child_col = ?".
     */
    private String getDirectParentsIDsStatement(Set tableConfigProperties) {
        String table = getConfigPropertyValue(CONFIG_PROPERTY_TABLE_NAME, tableConfigProperties);

        StringBuffer buffer = new StringBuffer();
        buffer.append(table);
        String statement = (String) getDirectParentsIDsStatementCache.get(buffer.toString());
        if (statement == null) {
            String childCol = getConfigPropertyValue(CONFIG_PROPERTY_CHILD_COLUMN, tableConfigProperties);
            String parentCol = getConfigPropertyValue(CONFIG_PROPERTY_PARENT_COLUMN, tableConfigProperties);

            // WANT TO SELECT PARENT UIDS FROM RELATIONSHIP TABLE IF IS A DIRECT PARENT
            buffer = new StringBuffer();
            buffer.append("SELECT ");
            buffer.append(parentCol);
            buffer.append(" FROM ");
            buffer.append(table);
            buffer.append(" WHERE ");
            buffer.append(childCol);
            buffer.append(" = ");
            buffer.append("?");
            statement = buffer.toString();
            getDirectParentsIDsStatementCache.put(table, statement);
        }

        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer buffer2 = new StringBuffer();
            buffer2.append("SQLDataSource.getDirectParentsIDsStatement(): ");
            buffer2.append(statement);
            LOG.debug(buffer2.toString());
        }

        return statement;
    }

    /**
     * Builds SET clauses for columns whose property is editable or cannot be resolved. It is not
     * cached, because the column list changes with the settings given.
     */
    private String getUpdateStatement(EntityType entityType, String table, Map settings) {
        StringBuffer updateStrBuffer = new StringBuffer();
        updateStrBuffer.append("UPDATE ");
        updateStrBuffer.append(table);
        updateStrBuffer.append(" SET ");
        boolean empty = true;
        Iterator cur = settings.keySet().iterator();
        while (cur.hasNext()) {
            String tableColumn = (String) cur.next();
            // save only editable properties and columns without a property
            String propertyID = getMappedPropertyID(entityType, tableColumn);
            EntityProperty property = entityType.getProperty(propertyID);
            if (property == null || property.isEditable()) {
                if (!empty)
                    updateStrBuffer.append(", ");
                updateStrBuffer.append(tableColumn);
                updateStrBuffer.append(" = ?");
                empty = false;
            }
        }
        // Returning "" when no column qualifies tells SQLUpdateEntity to skip execution.
        if (empty) { // no elements to update
            return "";
        }

        updateStrBuffer.append(" WHERE ");
        // The WHERE clause matches the column mapped to the uid property, which SQLUpdateEntity
        // binds last.
        updateStrBuffer.append(getDataFieldName(entityType, "uid"));
        updateStrBuffer.append(" = ?");

        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SQLDataSource.getUpdateStatement(): ");
            buffer.append(updateStrBuffer.toString());
            LOG.debug(buffer.toString());
        }

        return updateStrBuffer.toString();
    }

    /**
     * Not cached, since the column list depends on which settings were filled. For example,
     * columns a, b and c give "INSERT INTO t (a, b, c) VALUES (?, ?, ?)"; a separator is added
     * only while the counter is below the key count.
     */
    private String getInsertStatement(String table, Map settings) {
        StringBuffer insertStrBuffer = new StringBuffer();
        insertStrBuffer.append("INSERT INTO ");
        insertStrBuffer.append(table);
        insertStrBuffer.append(" (");
        int length = settings.keySet().size();
        int i = 0;
        Iterator cur = settings.keySet().iterator();
        while (cur.hasNext()) {
            String tableColumn = (String) cur.next();

            insertStrBuffer.append(tableColumn);
            if (++i < length) {
                insertStrBuffer.append(", ");
            }
        }
        insertStrBuffer.append(") VALUES (");
        i = 0;
        // The post-increment in the condition makes the loop emit exactly length placeholders,
        // with the separator check seeing the already-incremented counter.
        while (i++ < length) {
            insertStrBuffer.append("?");
            if (i < length) {
                insertStrBuffer.append(", ");
            }
        }
        insertStrBuffer.append(")");

        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SQLDataSource.getInsertStatement(): ");
            buffer.append(insertStrBuffer.toString());
            LOG.debug(buffer.toString());
        }

        return insertStrBuffer.toString();
    }

    /**
     * Cached per entity table. It binds the uid as the single parameter.
     */
    private String getDeleteStatement(EntityType entityType, String table) {
        String statement = (String) getDeleteStatementCache.get(table);
        if (statement == null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("DELETE FROM ");
            buffer.append(table);
            buffer.append(" WHERE ");
            buffer.append(getDataFieldName(entityType, "uid"));
            buffer.append(" = ?");
            statement = buffer.toString();
            getDeleteStatementCache.put(table, statement);
        }

        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SQLDataSource.getDeleteStatement(): ");
            buffer.append(statement);
            LOG.debug(buffer.toString());
        }
        return statement;
    }

    /**
     * Cached by table alone, so the column order passed on first use is kept for that table.
     * SQLUpdateRelationship always passes the parent column first.
     */
    private String getInsertRelationshipStatement(String table, String column1, String column2) {
        String statement = (String) getInsertRelationshipStatementCache.get(table);
        if (statement == null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("INSERT INTO ");
            buffer.append(table);
            buffer.append(" (");
            buffer.append(column1);
            buffer.append(", ");
            buffer.append(column2);
            buffer.append(") VALUES (");
            buffer.append("?, ?");
            buffer.append(")");
            statement = buffer.toString();
            getInsertRelationshipStatementCache.put(table, statement);
        }

        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SQLDataSource.getInsertRelationshipStatement(): ");
            buffer.append(statement);
            LOG.debug(buffer.toString());
        }

        return statement;
    }

    /**
     * Cached by table alone, like the insert statement, and used with the same parameter order:
     * parent value first, child value second.
     */
    private String getDeleteRelationshipStatement(String table, String column1, String column2) {
        String statement = (String) getDeleteRelationshipStatementCache.get(table);
        if (statement == null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("DELETE FROM ");
            buffer.append(table);
            buffer.append(" WHERE ");
            buffer.append(column1);
            buffer.append(" = ? AND ");
            buffer.append(column2);
            buffer.append(" = ? ");
            statement = buffer.toString();
            getDeleteRelationshipStatementCache.put(table, statement);
        }

        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SQLDataSource.getDeleteRelationshipStatement(): ");
            buffer.append(statement);
            LOG.debug(buffer.toString());
        }

        return statement;
    }

    // To SQLEntityQuery when creating a query!
    public DataSourceEntityQuery createQuery(EntityType entityType, QueryResultsFormatter resultsFormatter) {
        // Every query created by this data source is an SQLEntityQuery bound to this instance.
        // createSQLQuery relies on this for its cast.
        return new SQLEntityQuery(entityType, this, resultsFormatter);
    }

    private void initConnectionPool() throws DataSourceInitException {
        // The name "default", in any letter case, or an empty name selects the pool manager's
        // default pool. Any other name is looked up by name.
        if (!connectionPoolName.equalsIgnoreCase("default") && connectionPoolName.length() != 0) {
            connectionPool = ConnectionPoolManager.getPool(connectionPoolName);
        } else {
            connectionPool = ConnectionPoolManager.getDefaultPool();
        }

        // A null pool means the name was not found. Init fails with DataSourceInitException
        // carrying this data source's ID.
        if (connectionPool == null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SQLDataSource.initConnectionPool(): can't get connection pool ");
            buffer.append(connectionPoolName);
            throw new DataSourceInitException(dataSourceID, buffer.toString());
        } else {
            // A connection is borrowed and returned at once to prove the pool works. Failure to
            // borrow becomes DataSourceInitException.
            try {
                Connection con = getConnection();
                closeConnection(con);
            } catch (EntityPersistenceException e) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("SQLDataSource.initContextPool(): can't get connection ");
                throw new DataSourceInitException(dataSourceID, buffer.toString());
            }
            LOG.info("SQLDataSource.initContextPool(): connection to SQL database successful");
        }
    }

    /**
     * Pool timeouts and SQL errors both become EntityPersistenceException without a cause. Callers
     * still test the result for null before using it.
     */
    protected Connection getConnection() throws EntityPersistenceException {
        Connection con = null;
        try {
            con = connectionPool.getConnection();
        } catch (TimeoutException e) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SQLDataSource.getConnection(): timeout getting a connection ");
            buffer.append(e.getMessage());
            throw new EntityPersistenceException(buffer.toString());
        } catch (SQLException e) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SQLDataSource.getConnection(): error getting a connection ");
            buffer.append(e.getMessage());
            throw new EntityPersistenceException(buffer.toString());
        }
        return con;
    }

    protected void closeConnection(Connection con) {
        // A null connection is ignored, so callers can pass whatever getConnection returned.
        if (con != null) {
            connectionPool.returnConnection(con);
        }
    }

    public void closeBadConnection(Connection con) {
        // Unlike closeConnection, this passes the connection to the pool without a null check. It
        // is called after a SQLException on that connection.
        connectionPool.returnBadConnection(con);
    }

    // --------------------------- Utility Statements end

    private String generateUID(EntityType entityType) {
        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SQLDataSource.generateUID: for entity type ");
            buffer.append(entityType.getID());
            buffer.append(", using factory");
            LOG.debug(buffer.toString());
        }
        // UID creation is delegated to DataSourceUIDFactory for the given type. createEntityImpl
        // calls this only when no uid was supplied and the type supports the uid property.
        return DataSourceUIDFactory.generateUID(entityType);
    }

    private Integer generateID(String uid) {
        // Same uid always gives the same id. Distinct uids can share a hash, and a resulting clash
        // on insert triggers the random-id retry.
        return new Integer(uid.hashCode());
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, an Error, so a missing class escapes
     * the callers' exception handlers rather than being treated as a SQL or persistence failure.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
