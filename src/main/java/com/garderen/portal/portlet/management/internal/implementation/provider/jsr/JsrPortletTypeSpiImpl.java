/*
 * Represents one deployed JSR portlet type and keeps it in step with a database and an
 * authorization service. The constructors normalise the metadata: role names are filtered and
 * truncated, locale names are checked and sorted, and both are held as unmodifiable sets that are
 * never null. saveImpl writes the parent row to JsrPortletTypes, then replaces the child rows in
 * the roles and locales tables, then mirrors the role names into an authorization space keyed by
 * the type's UID, all inside one transaction. getJsrPortletType rebuilds an instance from those
 * tables. Availability, MIME/mode support and communication contexts are answered by asking the
 * portlet container about the owning application, whose name is looked up once and cached.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.jsr;

import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.PermissionDefinitionList;
import com.ixrotia.authorization.PermissionList;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.components.PortalServicesComponent;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.uid.UniqueIDFactory;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationInfo;
import com.garderen.portal.portlet.jsrcontainer.external.PortletContainer;
import com.garderen.portal.portlet.jsrcontainer.external.PortletContainerFactory;
import com.garderen.portal.portlet.management.external.PortletAvailability;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletPermission;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletUnavailabilityReason;
import com.garderen.portal.portlet.management.external.util.DeterministicUIDMaker;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.deployment.PortletApplicationDecorator;
import com.garderen.portal.portlet.management.internal.implementation.transaction.Transaction;
import com.garderen.portal.portlet.management.internal.implementation.transaction.TransactionManager;
import com.garderen.portal.portlet.management.internal.implementation.util.PortletAssertion;
import com.garderen.portal.portlet.management.internal.managementspi.PortletApplicationSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletCommunicationContextSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeAgent;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeManagerSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeSpi;
import com.garderen.portal.portlet.management.internal.managementspi.extension.jsr.JsrPortletTypeSpi;
import com.garderen.portal.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Implements both the generic and the JSR-specific type SPI. Title, description and keywords live
 * only in memory, so an instance rebuilt from the database has them as null.
 */
public final class JsrPortletTypeSpiImpl implements PortletTypeSpi, JsrPortletTypeSpi {
    private static final LogWrapper LOG;
    /**
     * Primary key in all three tables and the ID of the authorization space; it is set in the
     * constructor and never reassigned.
     */
    private String UID;
    private String name;
    private String title;
    private String description;
    /**
     * Null until a non-null array is supplied; otherwise an unmodifiable list view over that
     * array.
     */
    private List keywords;
    /**
     * Never null after construction: an unmodifiable set with no null entries, each entry passed
     * through the role_name column size.
     */
    private Set roleNames;
    /**
     * Never null after construction: an unmodifiable, naturally ordered set of locale display
     * names.
     */
    private SortedSet localeNames;
    private boolean secure;
    /**
     * When true, getPortletAvailability reports ORPHANED without consulting the container.
     */
    private boolean orphaned;
    /**
     * Filled lazily by getPortletApplicationName, and then reused by isSupported,
     * getPortletAvailability and getPortletCommunicationContext.
     */
    private String portletApplicationName;
    /**
     * Created on first use by getPortletCommunicationContext and kept for the life of this
     * instance.
     */
    private JsrPortletCommunicationContext portletCommunicationContext;

    /**
     * Builds the UID from the application name and the type name concatenated without a separator,
     * e.g. "app" and "clock" give the input "appclock", and always starts the type as not
     * orphaned.
     */
    public JsrPortletTypeSpiImpl(final String portletApplicationName, final String portletTypeName, final String title, final String description, final String[] keywords, final boolean secure, final Set roleNames, final Set localeNames) {
        this(portletTypeName, title, description, keywords, secure, false, roleNames, localeNames, DeterministicUIDMaker.getInstance().makeUID(new StringBuffer().append(portletApplicationName).append(portletTypeName).toString()));
    }

    /**
     * Main constructor, also used when loading from the database; a null UID gets a fresh one from
     * UniqueIDFactory, and a null name is rejected before any field is set.
     */
    public JsrPortletTypeSpiImpl(final String name, final String title, final String description, final String[] keywords, final boolean secure, final boolean orphaned, final Set roleNames, final Set localeNames, final String UID) {
        super();
        if (name == null) {
            throw new NullPointerException("JsrPortletTypeSpiImpl.JsrPortletTypeSpiImpl(name=NULL,description,keywords,secure,roleNames,localeNames){}");
        }
        // The UID is assigned before setLocaleNames runs, so that setter's error message can
        // include it.
        this.UID = ((UID == null) ? UniqueIDFactory.makeUID() : UID);
        this.name = name;
        // setTitle ignores null, so a null title here leaves the field null.
        this.setTitle(title);
        this.setDescription(description);
        this.setRoleNames(roleNames);
        this.setLocaleNames(localeNames);
        if (keywords != null) {
            // Arrays.asList gives a view backed by the caller's array, so later writes to that
            // array show through the unmodifiable list.
            this.keywords = Collections.unmodifiableList(Arrays.asList(keywords));
        }
        this.secure = secure;
        this.orphaned = orphaned;
    }

    public String getTitle() {
        return this.title;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public List getKeywords() {
        return this.keywords;
    }

    public Set getRoleNames() {
        return this.roleNames;
    }

    /**
     * A null title keeps the previous value, whereas setDescription clears the field on null.
     */
    public void setTitle(final String title) {
        if (title != null) {
            this.title = StringUtils.truncate(title, PortletTypeAgent.MAX_TITLE_LENGTH, true);
        }
    }

    public void setDescription(final String description) {
        // Null clears the description; anything else goes through StringUtils.truncate with the
        // agent's description limit.
        this.description = ((description == null) ? null : StringUtils.truncate(description, PortletTypeAgent.MAX_DESCRIPTON_LENGTH, true));
    }

    /**
     * Null leaves the current keywords unchanged rather than clearing them.
     */
    public void setKeywords(final String[] keywords) {
        if (keywords != null) {
            this.keywords = Collections.unmodifiableList(Arrays.asList(keywords));
        }
    }

    /**
     * Copies into a new HashSet, so the caller's set is not kept. Null entries are dropped, and
     * each remaining name goes through StringUtils.truncate with the role_name column size of 128.
     * Every entry is cast to String.
     */
    public void setRoleNames(final Set roleNames) {
        if (roleNames != null) {
            final Set roleNamesToUse = new HashSet();
            final Iterator iterator = roleNames.iterator();
            while (iterator.hasNext()) {
                final String roleName = (String) iterator.next();
                if (roleName == null) {
                    continue;
                }
                roleNamesToUse.add(StringUtils.truncate(roleName, DBDictionary.SIZE_OF_TABLE_JSR_PORTLET_TYPES_JSR_SECURITY_ROLES_COLUMN_ROLE_NAME, false));
            }
            this.roleNames = roleNamesToUse;
        }
        else {
            // A null input produces an empty set, so iteration in addJsrSecurityRoles and in the
            // authorization code never meets null.
            this.roleNames = Collections.EMPTY_SET;
        }
        // Both branches end wrapped, so getRoleNames callers cannot change the set that is later
        // written to the database.
        this.roleNames = Collections.unmodifiableSet((Set<?>)this.roleNames);
    }

    /**
     * Checks every entry against the 128-character locale_display_name column before copying
     * anything. One bad entry rejects the whole set with IllegalArgumentException and leaves the
     * previous localeNames in place.
     */
    public void setLocaleNames(final Set localeNames) {
        if (localeNames != null) {
            for (final Object localeName : localeNames) {
                if (!PortletAssertion.isIgnWhspLenValid((String) localeName, DBDictionary.SIZE_OF_TABLE_JSR_PORTLET_TYPES_JSR_SUPPORTED_LOCALES_COLUMN_LOCALE_DISPLAY_NAME, false)) {
                    throw new IllegalArgumentException(new StringBuffer().append("localeNames contains a display name longer than 128. Therefore cannot deploy the Jsr Portlet Type with UID= ").append(this.UID).toString());
                }
            }
            // The TreeSet copy drops duplicates and orders the names, so getSupportedLocaleNames
            // and the batch inserts see them sorted.
            this.localeNames = new TreeSet(localeNames);
            this.localeNames = Collections.unmodifiableSortedSet(this.localeNames);
        }
        else {
            // A null input yields an empty sorted set rather than null.
            this.localeNames = new TreeSet();
            this.localeNames = Collections.unmodifiableSortedSet(this.localeNames);
        }
    }

    public void setOrphaned(final boolean orphaned) {
        this.orphaned = orphaned;
    }

    public void setSecure(final boolean secure) {
        this.secure = secure;
    }

    /**
     * Delegates to the manager singleton, which receives this instance.
     */
    public void save() throws PortletPersistenceException {
        JsrPortletTypeManagerSpiImpl.getInstance().saveJsrPortletType(this);
    }

    /**
     * The create flag picks INSERT or UPDATE for the parent row. The child tables are then
     * replaced on the same connection, and the authorization space is synced last. An
     * integrity-constraint violation is logged and swallowed, returning this with the remaining
     * steps skipped. Other SQL errors mark the transaction corrupt and propagate. A timeout
     * propagates without corrupting it.
     */
    public JsrPortletTypeSpiImpl saveImpl(final boolean create) throws PortletPersistenceException {
        final Transaction t = TransactionManager.getInstance().getTransaction();
        t.begin();
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = t.getConnection();
            if (connection == null) {
                throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
            }
            // Parameters 1 to 4 follow the column order of both the INSERT and the UPDATE text in
            // DBDictionary.
            statement = connection.prepareStatement(create ? DBDictionary.CREATE_JSR_PORTLET_TYPE : DBDictionary.UPDATE_JSR_PORTLET_TYPE);
            statement.setString(1, this.UID);
            statement.setString(2, this.name);
            statement.setBoolean(3, this.secure);
            statement.setBoolean(4, this.orphaned);
            if (!create) {
                // The UPDATE has a fifth placeholder, for its WHERE clause, so the UID is both set
                // and matched, leaving it unchanged.
                statement.setString(5, this.UID);
            }
            statement.executeUpdate();
            // Closed and nulled here so that the finally block does not close it again; the
            // helpers below open and close their own statements.
            statement.close();
            statement = null;
            // The parent row is written before its children, and the authorization space, which
            // lives outside this connection, is touched only after all SQL has succeeded.
            this.addJsrSecurityRoles(connection);
            this.addJsrLocaleNames(connection);
            this.addCustomAutorizationSpace();
        }
        catch (SQLException sqlex) {
            // Only errors that are not constraint violations corrupt the transaction. After a
            // violation, for example on a duplicate INSERT, the role, locale and authorization
            // steps are skipped, yet the method still returns normally.
            if (!DBManagerUtils.isIntegrityConstraintViolation(sqlex.getSQLState())) {
                t.setToCorrupt();
                throw new PortletPersistenceException(sqlex);
            }
            JsrPortletTypeSpiImpl.LOG.debug(new StringBuffer().append("Constraint violation found during Portlet Application deployment. Assuming this is because of cluster deployment to an app server, and therefore appropriate to continue. Exception Message: ").append(sqlex.getMessage()).toString());
        }
        catch (TimeoutException toex) {
            throw new PortletPersistenceException(toex);
        }
        finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            }
            catch (SQLException sqlex) {
                JsrPortletTypeSpiImpl.LOG.warning(sqlex);
            }
            // Runs on every path so that each begin above is paired with an end.
            t.end();
        }
        return this;
    }

    /**
     * Replaces rows rather than merging them: every role row for this UID is deleted, then one row
     * per current role name is added in a single batch. With an empty roleNames set the batch is
     * executed empty and the table ends with no rows for the type.
     */
    private void addJsrSecurityRoles(final Connection connection) throws SQLException {
        if (connection == null) {
            throw new NullPointerException("JsrPortletTypeSpiImpl.addJsrSecurityRoles(connection==NULL){}");
        }
        PreparedStatement statement = connection.prepareStatement(DBDictionary.DELETE_JSR_SECURITY_ROLES_FOR_JSR_PORTLET_TYPE);
        try {
            statement.setString(1, this.UID);
            statement.executeUpdate();
            statement.close();
            statement = connection.prepareStatement(DBDictionary.CREATE_JSR_SECURITY_ROLES_FOR_JSR_PORTLET_TYPE);
            final Iterator iterator = this.roleNames.iterator();
            while (iterator.hasNext()) {
                final String roleName = (String) iterator.next();
                statement.setString(1, this.UID);
                statement.setString(2, roleName);
                statement.addBatch();
            }
            statement.executeBatch();
        }
        finally {
            // Closes whichever statement is current. If preparing the INSERT failed, this closes
            // the already closed DELETE statement, which JDBC treats as a no-op.
            statement.close();
        }
    }

    /**
     * Same delete-then-batch-insert replacement as for roles, applied to the locales table; rows
     * are added in the TreeSet's sorted order.
     */
    private void addJsrLocaleNames(final Connection connection) throws SQLException {
        if (connection == null) {
            throw new NullPointerException("JsrPortletTypeSpiImpl.addJsrLocaleNames(connection==NULL){}");
        }
        PreparedStatement statement = connection.prepareStatement(DBDictionary.DELETE_JSR_LOCALE_NAMES_FOR_JSR_PORTLET_TYPE);
        try {
            statement.setString(1, this.UID);
            statement.executeUpdate();
            statement.close();
            statement = connection.prepareStatement(DBDictionary.CREATE_JSR_LOCALE_NAMES_FOR_JSR_PORTLET_TYPE);
            final Iterator iterator = this.localeNames.iterator();
            while (iterator.hasNext()) {
                final String localeName = (String) iterator.next();
                statement.setString(1, this.UID);
                statement.setString(2, localeName);
                statement.addBatch();
            }
            statement.executeBatch();
        }
        finally {
            statement.close();
        }
    }

    /**
     * Delegates to the manager singleton, which receives this instance.
     */
    public void delete() throws PortletPersistenceException {
        JsrPortletTypeManagerSpiImpl.getInstance().deleteJsrPortletType(this);
    }

    /**
     * Defines one permission per role name, using the name as both ID and label. With no existing
     * space, one is created only when there is at least one role. An existing space has its
     * definitions replaced, even by an empty list. AuthorizationSpaceException is swallowed, so
     * saveImpl still succeeds when this sync fails.
     */
    private void addCustomAutorizationSpace() {
        try {
            final AuthorizationManager authMgr = AuthorizationManager.getAuthorizationManager();
            AuthorizationSpace authorizationSpace = null;
            final PermissionDefinitionList pdl = new PermissionDefinitionList();
            final Iterator roleNameIterator = this.roleNames.iterator();
            while (roleNameIterator.hasNext()) {
                final String roleName = (String) roleNameIterator.next();
                if (roleName != null) {
                    pdl.add(authMgr.definePermissionDefinition(roleName, roleName, false));
                }
            }
            authorizationSpace = authMgr.getAuthorizationSpace(this.UID);
            if (authorizationSpace == null) {
                if (pdl.size() > 0) {
                    authMgr.defineAuthorizationSpace(this.UID, pdl);
                }
            }
            else {
                authorizationSpace.replacePermissionDefinitions(pdl);
            }
        }
        catch (AuthorizationSpaceException ase) {}
    }

    /**
     * Removes the parent row, then the locale rows, then the role rows, in one transaction. The
     * authorization space for the UID is not touched here.
     */
    public void deleteImpl() throws PortletPersistenceException {
        final Transaction t = TransactionManager.getInstance().getTransaction();
        t.begin();
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = t.getConnection();
            if (connection == null) {
                throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
            }
            statement = connection.prepareStatement(DBDictionary.DELETE_JSR_PORTLET_TYPE);
            statement.setString(1, this.UID);
            statement.executeUpdate();
            statement.close();
            statement = connection.prepareStatement(DBDictionary.DELETE_JSR_LOCALE_NAMES_FOR_JSR_PORTLET_TYPE);
            statement.setString(1, this.UID);
            statement.executeUpdate();
            statement.close();
            statement = connection.prepareStatement(DBDictionary.DELETE_JSR_SECURITY_ROLES_FOR_JSR_PORTLET_TYPE);
            statement.setString(1, this.UID);
            statement.executeUpdate();
            statement.close();
        }
        catch (SQLException sqlex) {
            // Unlike saveImpl, a constraint violation is not swallowed: it still propagates, but
            // without marking the transaction corrupt.
            if (!DBManagerUtils.isIntegrityConstraintViolation(sqlex.getSQLState())) {
                t.setToCorrupt();
                throw new PortletPersistenceException(sqlex);
            }
            throw new PortletPersistenceException(sqlex);
        }
        catch (TimeoutException toex) {
            throw new PortletPersistenceException(toex);
        }
        finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            }
            catch (SQLException ex) {}
            t.end();
        }
    }

    public PortletTypeManagerSpi getManager() {
        return JsrPortletTypeManagerSpiImpl.getInstance();
    }

    /**
     * The UID doubles as the public ID.
     */
    public String getID() {
        return this.UID;
    }

    /**
     * Returns false for a null MIME type or mode without contacting the container. If the owning
     * application is not registered, PortletResourceNotFoundException is thrown rather than false
     * being returned. Otherwise the answer comes from the application's descriptor data for this
     * type's name.
     */
    public boolean isSupported(final String mimeType, final PortletMode portletMode) throws PortletPersistenceException, PortletResourceNotFoundException {
        boolean supported = false;
        if (mimeType == null || portletMode == null) {
            return false;
        }
        // The application name is used as the container's key for the application.
        final String applicationContextRoot = this.getPortletApplicationName();
        final PortletContainer portletContainer = PortletContainerFactory.getInstance().getPortletContainer();
        if (portletContainer.applicationExists(applicationContextRoot)) {
            final PortletApplicationInfo portletApplicationInfo = portletContainer.getApplicationInfo(applicationContextRoot);
            final PortletApplicationDecorator portletApplicationData = new PortletApplicationDecorator(portletApplicationInfo);
            supported = portletApplicationData.isSupported(this.name, mimeType, portletMode);
        }
        else {
            throw new PortletResourceNotFoundException(new StringBuffer().append("Cannot find jsr portlet application in container for this type with name= ").append(this.name).append(" It is possible that this application has been stopped or removed from the application server.").toString());
        }
        return supported;
    }

    /**
     * Constant false for every JSR type.
     */
    public boolean requiresIndividualConfiguration() {
        return false;
    }

    public boolean isSecure() {
        return this.secure;
    }

    /**
     * Returns the unmodifiable sorted set built by setLocaleNames, never null.
     */
    public SortedSet getSupportedLocaleNames() {
        return this.localeNames;
    }

    /**
     * The first call resolves the name through the application SPI, which may go to the database.
     * A null result is not cached, so it is looked up again on the next call.
     */
    private String getPortletApplicationName() throws PortletPersistenceException {
        if (this.portletApplicationName == null) {
            final PortletApplicationSpi portletApplicationSpi = this.getPortletApplicationSpi();
            this.portletApplicationName = portletApplicationSpi.getName();
        }
        return this.portletApplicationName;
    }

    /**
     * Checks in order of precedence: orphaned gives ORPHANED; an absent application gives
     * PERMANENT; a portlet the container marks unavailable gives PERMANENT if its wait is
     * infinite, else TEMPORARY with the container's seconds; a secure type on an insecure portal
     * gives INSECURE. For example, a 30-second wait yields TEMPORARY with a retry of 30.
     */
    public PortletAvailability getPortletAvailability() throws PortletPersistenceException {
        PortletAvailability portletAvailability = null;
        PortletUnavailabilityReason portletUnavailabilityReason = null;
        int secondsToAvailability = 0;
        if (this.isOrphaned()) {
            portletUnavailabilityReason = PortletUnavailabilityReason.ORPHANED;
            // -1 marks that no retry time applies; it is mapped to 0 before building the result.
            secondsToAvailability = -1;
        }
        else {
            final String portletApplicationName = this.getPortletApplicationName();
            final PortletContainer portletContainer = PortletContainerFactory.getInstance().getPortletContainer();
            final boolean portletApplicationAlive = portletContainer.applicationExists(portletApplicationName);
            boolean unavailable = false;
            if (portletApplicationAlive) {
                unavailable = portletContainer.isPortletUnavailable(portletApplicationName, this.name);
                if (unavailable) {
                    final int timeToAvailability = portletContainer.getTimeToPortletAvailability(portletApplicationName, this.name);
                    if (timeToAvailability == PortletContainer.INFINITE_TIME_TO_AVAILABILITY) {
                        portletUnavailabilityReason = PortletUnavailabilityReason.PERMANENT;
                        secondsToAvailability = -1;
                    }
                    else {
                        portletUnavailabilityReason = PortletUnavailabilityReason.TEMPORARY;
                        secondsToAvailability = portletContainer.getTimeToPortletAvailability(portletApplicationName, this.name);
                    }
                }
            }
            else {
                unavailable = true;
                portletUnavailabilityReason = PortletUnavailabilityReason.PERMANENT;
                secondsToAvailability = -1;
            }
            if (!unavailable) {
                // Security is checked only when the portlet is otherwise available, so an absent
                // application reports PERMANENT, not INSECURE.
                if (this.secure) {
                    unavailable = !PortalServicesComponent.getInstance().isPortalSecure();
                }
                if (unavailable) {
                    portletUnavailabilityReason = PortletUnavailabilityReason.INSECURE;
                    secondsToAvailability = -1;
                }
            }
        }
        // No reason found means the no-argument constructor, i.e. an available portlet.
        if (portletUnavailabilityReason == null) {
            portletAvailability = new PortletAvailability();
        }
        else {
            // Converts the internal -1 marker to 0, so PERMANENT, ORPHANED and INSECURE all carry
            // a retry time of 0.
            final int retryTime = (secondsToAvailability == -1) ? 0 : secondsToAvailability;
            portletAvailability = new PortletAvailability(portletUnavailabilityReason, retryTime);
        }
        return portletAvailability;
    }

    /**
     * No permission is granted automatically when a portlet of this type is created.
     */
    public boolean isGrantedOnCreation(final PortletPermission permission) {
        return false;
    }

    /**
     * Fixed category name for every JSR type.
     */
    public String getDefaultPortletCategoryName() {
        return "Other";
    }

    /**
     * A type whose application cannot be found is reported as an unchecked IllegalStateException
     * carrying the original message, not as the checked not-found exception.
     */
    public PortletApplicationSpi getPortletApplicationSpi() throws PortletPersistenceException {
        try {
            return JsrPortletApplicationSpiImpl.getJsrPortletApplicationByType(this);
        }
        catch (PortletResourceNotFoundException prnfex) {
            throw new IllegalStateException(new StringBuffer().append(" This is an operational error. The Portlet Application System is an in illegal state. ").append(prnfex.getMessage()).toString());
        }
    }

    public boolean isOrphaned() {
        return this.orphaned;
    }

    /**
     * Loads a type by UID, returning null when no row matches. SQL errors corrupt the transaction.
     * A timeout is reported here as PortletResourceNotFoundException, not as the persistence
     * exception used by the save and delete paths.
     */
    public static JsrPortletTypeSpiImpl getJsrPortletType(final String UID) throws PortletPersistenceException, PortletResourceNotFoundException {
        if (UID == null) {
            throw new NullPointerException("JsrPortletApplicationSpiImpl.getJsrPortletApplicationByID(ID=NULL){}");
        }
        final Transaction t = TransactionManager.getInstance().getTransaction();
        t.begin();
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet result = null;
        try {
            connection = t.getConnection();
            if (connection == null) {
                throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
            }
            // Same text as DBDictionary.RETRIEVE_JSR_PORTLET_TYPE_BY_UID_STMT.
            statement = connection.prepareStatement("SELECT * FROM JsrPortletTypes WHERE(jsr_portlet_type_uid=?)");
            statement.setString(1, UID);
            result = statement.executeQuery();
            // buildJsrPortletType closes the statement itself; the close in finally then repeats
            // harmlessly.
            return buildJsrPortletType(result, statement, connection);
        }
        catch (SQLException sqlex) {
            t.setToCorrupt();
            throw new PortletPersistenceException(sqlex);
        }
        catch (TimeoutException toex) {
            throw new PortletResourceNotFoundException(toex);
        }
        finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            }
            catch (SQLException sqlex) {
                JsrPortletTypeSpiImpl.LOG.warning(sqlex);
            }
            t.end();
        }
    }

    /**
     * Reads at most the first row, then closes the statement, which per JDBC also closes its
     * result set, before running the child queries on the same connection. Title, description and
     * keywords are passed as null because they are not stored. With no row, the UID stays null and
     * the method returns null.
     */
    private static JsrPortletTypeSpiImpl buildJsrPortletType(final ResultSet result, final PreparedStatement statement, final Connection connection) throws SQLException {
        if (result == null) {
            throw new NullPointerException("JsrPortletTypeSpiImpl.buildJsrPortletType(result==NULL,statement,connection){}");
        }
        if (statement == null) {
            throw new NullPointerException("JsrPortletTypeSpiImpl.buildJsrPortletType(result,statement==NULL,connection){}");
        }
        if (connection == null) {
            throw new NullPointerException("JsrPortletTypeSpiImpl.buildJsrPortletType(result,statement,connection==NULL){}");
        }
        JsrPortletTypeSpiImpl jsrPortletTypeSpiImpl = null;
        String UID = null;
        boolean secure = false;
        String name = null;
        boolean orphan = false;
        if (result.next()) {
            UID = result.getString("jsr_portlet_type_uid");
            secure = result.getBoolean("secure");
            name = result.getString("name");
            orphan = result.getBoolean("orphan");
        }
        statement.close();
        if (UID != null) {
            // The loaded sets pass through setRoleNames and setLocaleNames again, so they are
            // re-truncated, re-checked and wrapped as unmodifiable.
            final Set roleNames = getJsrSecurityRoles(UID, connection);
            final Set localeNames = getJsrLocales(UID, connection);
            jsrPortletTypeSpiImpl = new JsrPortletTypeSpiImpl(name, null, null, null, secure, orphan, roleNames, localeNames, UID);
        }
        return jsrPortletTypeSpiImpl;
    }

    /**
     * Collects role_name from every row for the UID into a plain HashSet, in no particular order;
     * the constructor copies it.
     */
    private static Set getJsrSecurityRoles(final String UID, final Connection connection) throws SQLException {
        if (UID == null) {
            throw new NullPointerException("JsrPortletTypeSpiImpl.getJsrSecurityRoles(UID==NULL,connection){}");
        }
        if (connection == null) {
            throw new NullPointerException("JsrPortletTypeSpiImpl.getJsrSecurityRoles(UID,connection==NULL){}");
        }
        final PreparedStatement statement = connection.prepareStatement("SELECT * FROM JsrPortletTypes_Roles WHERE(jsr_portlet_type_uid=?)");
        try {
            statement.setString(1, UID);
            final ResultSet result = statement.executeQuery();
            final Set roleNames = new HashSet();
            while (result.next()) {
                roleNames.add(result.getString("role_name"));
            }
            return roleNames;
        }
        finally {
            statement.close();
        }
    }

    /**
     * Collects locale_display_name values for the UID; the constructor re-sorts them into a
     * TreeSet.
     */
    private static Set getJsrLocales(final String UID, final Connection connection) throws SQLException {
        if (UID == null) {
            throw new NullPointerException("JsrPortletTypeSpiImpl.getJsrLocales(UID==NULL,connection){}");
        }
        if (connection == null) {
            throw new NullPointerException("JsrPortletTypeSpiImpl.getJsrLocales(UID,connection==NULL){}");
        }
        final PreparedStatement statement = connection.prepareStatement(DBDictionary.RETRIEVE_JSR_LOCALE_NAMES_FOR_JSR_PORTLET_TYPE);
        try {
            statement.setString(1, UID);
            final ResultSet result = statement.executeQuery();
            final Set localeNames = new HashSet();
            while (result.next()) {
                localeNames.add(result.getString("locale_display_name"));
            }
            return localeNames;
        }
        finally {
            statement.close();
        }
    }

    /**
     * A new space is defined only when the lookup throws AuthorizationSpaceException, and only if
     * at least one role exists; otherwise the result is null. If the lookup returns null instead
     * of throwing, that null is returned unchanged.
     */
    public AuthorizationSpace getCustomAuthorizationSpace() throws AuthorizationSpaceException {
        final AuthorizationManager authMgr = AuthorizationManager.getAuthorizationManager();
        AuthorizationSpace authroizationSpace = null;
        try {
            authroizationSpace = authMgr.getAuthorizationSpace(this.UID);
        }
        catch (AuthorizationSpaceException aspex) {
            final PermissionDefinitionList pdl = new PermissionDefinitionList();
            final Iterator roleNameIterator = this.roleNames.iterator();
            while (roleNameIterator.hasNext()) {
                final String roleName = (String) roleNameIterator.next();
                if (roleName != null) {
                    pdl.add(authMgr.definePermissionDefinition(roleName, roleName, false));
                }
            }
            if (pdl.size() > 0) {
                authroizationSpace = authMgr.defineAuthorizationSpace(this.UID, pdl);
            }
        }
        return authroizationSpace;
    }

    /**
     * Maps each permission ID in the custom space to a PortletPermission, using the role
     * description held by the owning application. Without a custom space the map is empty. A
     * failed application lookup is rethrown as AuthorizationSpaceException. Permissions with a
     * null ID are left out of the map, and a repeated ID overwrites the earlier entry.
     */
    public Map getCustomPermissions() throws AuthorizationSpaceException {
        final Map map = new HashMap();
        final AuthorizationSpace customSpace = this.getCustomAuthorizationSpace();
        if (customSpace != null) {
            JsrPortletApplicationSpiImpl jsrPorltetApplication = null;
            final JsrPortletApplicationManagerSpiImpl jsrPortletApplicationManager = JsrPortletApplicationManagerSpiImpl.getInstance();
            try {
                jsrPorltetApplication = jsrPortletApplicationManager.getJsrPortletApplicationForType(this);
            }
            catch (PortletException pex) {
                throw new AuthorizationSpaceException(pex);
            }
            final PermissionList pl = customSpace.getAllPermissions();
            final Iterator iterator = pl.iterator();
            while (iterator.hasNext()) {
                final Permission permission = (Permission) iterator.next();
                final String roleName = permission.getID();
                final PortletPermission portletPermission = new PortletPermission(permission, jsrPorltetApplication.getSecurityRoleDescription(roleName));
                if (roleName != null) {
                    map.put(roleName, portletPermission);
                }
            }
            return map;
        }
        return map;
    }

    /**
     * Built on first use from the application name and the type name, then cached; the first call
     * may query the database through getPortletApplicationName.
     */
    public PortletCommunicationContextSpi getPortletCommunicationContext() throws PortletPersistenceException {
        if (this.portletCommunicationContext == null) {
            this.portletCommunicationContext = new JsrPortletCommunicationContext(this.getPortletApplicationName(), this.name);
        }
        return this.portletCommunicationContext;
    }

    /**
     * True when the context has a broadcasting name or at least one listening name; a null
     * listening list counts as zero, e.g. null broadcast plus two listeners gives true.
     */
    public boolean supportsContextualInteraction() throws PortletPersistenceException {
        final PortletCommunicationContextSpi portletCommunicationContext = this.getPortletCommunicationContext();
        final String broadcastingContextName = portletCommunicationContext.getBroadcastingContextName();
        int numListeningContexts = 0;
        final List listeningContextList = portletCommunicationContext.getListeningContextNames();
        if (listeningContextList != null) {
            numListeningContexts = listeningContextList.size();
        }
        return broadcastingContextName != null || numListeningContexts > 0;
    }

    static {
        // The logger is shared by every instance and used for the swallowed constraint violation
        // and for failed statement closes.
        LOG = new LogWrapper(JsrPortletTypeSpiImpl.class, "com.garderen.portal.portlet.management.internal.implementation.provider.jsr");
    }

    /**
     * Holds the table and column names, column sizes and SQL text used by the persistence methods
     * above; the size constants also set the limits in setRoleNames and setLocaleNames.
     */
    public static final class DBDictionary
    {
        public static final String TABLE_JSR_PORTLET_TYPES = "JsrPortletTypes";
        public static final String TABLE_JSR_PORTLET_TYPES_COLUMN_UID = "jsr_portlet_type_uid";
        public static final String TABLE_JSR_PORTLET_TYPES_COLUMN_NAME = "name";
        public static final String TABLE_JSR_PORTLET_TYPES_COLUMN_SECURE = "secure";
        public static final String TABLE_JSR_PORTLET_TYPES_COLUMN_ORPHAN = "orphan";
        public static final int SIZE_OF_TABLE_JSR_PORTLET_TYPES_COLUMN_UID = 64;
        public static final int SIZE_OF_TABLE_JSR_PORTLET_TYPES_COLUMN_NAME = 255;
        public static final String TABLE_JSR_PORTLET_TYPES_JSR_SECURITY_ROLES = "JsrPortletTypes_Roles";
        public static final String TABLE_JSR_PORTLET_TYPES_JSR_SECURITY_ROLES_COLUMN_TYPE_UID = "jsr_portlet_type_uid";
        public static final String TABLE_JSR_PORTLET_TYPES_JSR_SECURITY_ROLES_COLUMN_ROLE_NAME = "role_name";
        public static final int SIZE_OF_TABLE_JSR_PORTLET_TYPES_JSR_SECURITY_ROLES_COLUMN_UID = 64;
        /**
         * Used by setRoleNames as the truncation length for each role name.
         */
        public static final int SIZE_OF_TABLE_JSR_PORTLET_TYPES_JSR_SECURITY_ROLES_COLUMN_ROLE_NAME = 128;
        public static final String TABLE_JSR_PORTLET_TYPES_JSR_SUPPORTED_LOCALES = "JsrPortletTypes_Locales";
        public static final String TABLE_JSR_PORTLET_TYPES_JSR_SUPPORTED_LOCALES_COLUMN_TYPE_UID = "jsr_portlet_type_uid";
        public static final String TABLE_JSR_PORTLET_TYPES_JSR_SUPPORTED_LOCALES_COLUMN_LOCALE_DISPLAY_NAME = "locale_display_name";
        public static final int SIZE_OF_TABLE_JSR_PORTLET_TYPES_JSR_SUPPORTED_LOCALES_COLUMN_TYPE_UID = 64;
        /**
         * Used by setLocaleNames as the maximum length, matching the 128 named in its error
         * message.
         */
        public static final int SIZE_OF_TABLE_JSR_PORTLET_TYPES_JSR_SUPPORTED_LOCALES_COLUMN_LOCALE_DISPLAY_NAME = 128;
        public static String CREATE_JSR_PORTLET_TYPE;
        public static String CREATE_JSR_SECURITY_ROLES_FOR_JSR_PORTLET_TYPE;
        public static String CREATE_JSR_LOCALE_NAMES_FOR_JSR_PORTLET_TYPE;
        /**
         * Same text as the literal query in getJsrPortletType.
         */
        public static final String RETRIEVE_JSR_PORTLET_TYPE_BY_UID_STMT = "SELECT * FROM JsrPortletTypes WHERE(jsr_portlet_type_uid=?)";
        /**
         * Same text as the literal query in getJsrSecurityRoles.
         */
        public static final String RETRIEVE_JSR_SECURITY_ROLES_FOR_JSR_PORTLET_TYPE = "SELECT * FROM JsrPortletTypes_Roles WHERE(jsr_portlet_type_uid=?)";
        public static String RETRIEVE_JSR_LOCALE_NAMES_FOR_JSR_PORTLET_TYPE;
        public static String UPDATE_JSR_PORTLET_TYPE;
        public static String DELETE_JSR_PORTLET_TYPE;
        public static String DELETE_JSR_LOCALE_NAMES_FOR_JSR_PORTLET_TYPE;
        public static String DELETE_JSR_SECURITY_ROLES_FOR_JSR_PORTLET_TYPE;

        static {
            // The placeholder order in each statement must match the setString and setBoolean
            // indices in saveImpl, the addJsr helpers, deleteImpl and getJsrLocales.
            JsrPortletTypeSpiImpl.DBDictionary.CREATE_JSR_PORTLET_TYPE = "INSERT INTO JsrPortletTypes (jsr_portlet_type_uid,name,secure,orphan) VALUES (?, ?, ?, ?)";
            JsrPortletTypeSpiImpl.DBDictionary.CREATE_JSR_SECURITY_ROLES_FOR_JSR_PORTLET_TYPE = "INSERT INTO JsrPortletTypes_Roles (jsr_portlet_type_uid,role_name) VALUES (?, ?)";
            JsrPortletTypeSpiImpl.DBDictionary.CREATE_JSR_LOCALE_NAMES_FOR_JSR_PORTLET_TYPE = "INSERT INTO JsrPortletTypes_Locales (jsr_portlet_type_uid,locale_display_name) VALUES (?, ?)";
            JsrPortletTypeSpiImpl.DBDictionary.RETRIEVE_JSR_LOCALE_NAMES_FOR_JSR_PORTLET_TYPE = "SELECT * FROM JsrPortletTypes_Locales WHERE(jsr_portlet_type_uid=?)";
            // Five placeholders: the UID, name and flags to set, then the UID for the WHERE
            // clause.
            JsrPortletTypeSpiImpl.DBDictionary.UPDATE_JSR_PORTLET_TYPE = "UPDATE JsrPortletTypes SET jsr_portlet_type_uid=?, name=?, secure=?, orphan=? WHERE  jsr_portlet_type_uid=?";
            JsrPortletTypeSpiImpl.DBDictionary.DELETE_JSR_PORTLET_TYPE = "DELETE FROM JsrPortletTypes WHERE jsr_portlet_type_uid=?";
            JsrPortletTypeSpiImpl.DBDictionary.DELETE_JSR_LOCALE_NAMES_FOR_JSR_PORTLET_TYPE = "DELETE FROM JsrPortletTypes_Locales WHERE jsr_portlet_type_uid=?";
            JsrPortletTypeSpiImpl.DBDictionary.DELETE_JSR_SECURITY_ROLES_FOR_JSR_PORTLET_TYPE = "DELETE FROM JsrPortletTypes_Roles WHERE jsr_portlet_type_uid=?";
        }
    }
}
