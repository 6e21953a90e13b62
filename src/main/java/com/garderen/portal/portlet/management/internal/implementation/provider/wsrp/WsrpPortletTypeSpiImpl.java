/*
 * Represents one remote WSRP portlet, offered by a producer application, as a portal portlet type,
 * and stores it as a row in the WsrpPortletTypes table using the DBDictionary statements inside
 * TransactionManager transactions. Each type binds to a RemotePortlet obtained from
 * RemotePortletFactory. When a stored parent handle still names a cloned portlet and no instances
 * of the type exist, the constructor destroys the clone at the producer and rebinds the type to
 * the parent handle. Metadata such as title, keywords, locales, modes and user categories is read
 * on demand from the owning application's PortletDescription for the current handle. Availability
 * is cached in a static map shared by every instance, and user categories become permissions in an
 * authorization space keyed by the type UID.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp;

import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.PermissionDefinitionList;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniqueIDFactory;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.management.external.PortletAvailability;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletPermission;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletUnavailabilityReason;
import com.garderen.portal.portlet.management.external.PortletUnavailableException;
import com.garderen.portal.portlet.management.internal.implementation.transaction.Transaction;
import com.garderen.portal.portlet.management.internal.implementation.transaction.TransactionManager;
import com.garderen.portal.portlet.management.internal.managementspi.PortletApplicationSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeManagerSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeSpi;
import com.garderen.portal.portlet.management.internal.managementspi.extension.wsrp.WsrpPortletApplicationSpi;
import com.garderen.portal.portlet.management.internal.managementspi.extension.wsrp.WsrpPortletTypeSpi;
import com.garderen.portal.portlet.wsrpconsumer.external.PortletDriverImpl;
import com.garderen.portal.portlet.wsrpconsumer.external.RemotePortlet;
import com.garderen.portal.portlet.wsrpconsumer.external.VgnModes;
import com.garderen.portal.portlet.wsrpconsumer.external.WsrpConsumer;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.wsrp.util.ExtensionValue;
import com.garderen.portal.wsrp.util.ExtensionWrapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import oasis.names.tc.wsrp.v1.types.DestroyFailed;
import oasis.names.tc.wsrp.v1.types.DestroyPortletsResponse;
import oasis.names.tc.wsrp.v1.types.LocalizedString;
import oasis.names.tc.wsrp.v1.types.MarkupType;
import oasis.names.tc.wsrp.v1.types.PortletDescription;

import org.apache.wsrp4j.consumer.PortletDriver;
import org.apache.wsrp4j.exception.WSRPException;

/**
 * A type is identified by UID. It keeps only appUID for its owning application and resolves the
 * application object through the application manager on each call instead of holding a reference
 * to it.
 */
public final class WsrpPortletTypeSpiImpl implements PortletTypeSpi, WsrpPortletTypeSpi {


    private static final LogWrapper LOG = new LogWrapper(WsrpPortletTypeSpiImpl.class,
            "com.garderen.portal.portlet.management.internal.implementation.provider.wsrp");


    /**
     * Category name returned by getDefaultPortletCategoryName when the owning application is a
     * builder-type producer. Every other case returns "Other".
     */
    private static final String BUILDER_PORTLET_CATEGORY_TITLE = "vap"; 


    // Marker stored as parent handle once the type no longer refers to a cloned remote portlet
    private static final String SAFE_VALUE = "Vignette Safe Value";


    /**
     * These are the three predefined WSRP user-category role names. When permissions are defined,
     * buildPermissionDefinitionList replaces each of them with the short title that follows it.
     * Any other category uses its own name as its title.
     */
    private static final String WSRP_FULL_SPEC_ROLE = "wsrp:full";
    private static final String WSRP_FULL_SPEC_ROLE_TITLE = "Full";
    private static final String WSRP_STANDARD_SPEC_ROLE = "wsrp:standard";
    private static final String WSRP_STANDARD_SPEC_ROLE_TITLE = "Standard";
    private static final String WSRP_MINIMAL_SPEC_ROLE = "wsrp:minimal";
    private static final String WSRP_MINIMAL_SPEC_ROLE_TITLE = "Minimal";
	/**
	 * Maps each role name to its display title. The static block below fills it once, and after
	 * that the code only reads from it.
	 */
	private static final Map PREDEFINED_ROLE_TITLES = new HashMap();
	static{
		PREDEFINED_ROLE_TITLES.put(WSRP_FULL_SPEC_ROLE, WSRP_FULL_SPEC_ROLE_TITLE);
		PREDEFINED_ROLE_TITLES.put(WSRP_STANDARD_SPEC_ROLE, WSRP_STANDARD_SPEC_ROLE_TITLE);
		PREDEFINED_ROLE_TITLES.put(WSRP_MINIMAL_SPEC_ROLE, WSRP_MINIMAL_SPEC_ROLE_TITLE);
	}

    /**
     * Holds a fresh ID from UniqueIDFactory for a new type, or the value read back from the UID
     * column for a loaded one. It also keys the authorization space, the availability cache entry
     * and the instance-ID query.
     */
    private String UID;
    /**
     * UID of the owning WsrpPortletApplicationSpiImpl. getPortletApplicationSpi resolves the
     * application from it on every call.
     */
    private String appUID;
    /**
     * Holds the display name for visible types that have one, otherwise the portlet handle.
     * getWsrpPortletTypeByName matches against this value.
     */
    private String name;


    /**
     * Taken from the description's onlySecure flag. It is false when the flag is absent.
     */
    private boolean secure;


    /**
     * Name lookups only return rows whose visible column equals 1, so a hidden type can only be
     * loaded by UID or by application.
     */
    private boolean visible;


    /**
     * Creation time, persisted as a SQL Timestamp and restored from created_date when the type is
     * loaded.
     */
    private Date createdDate;


    /**
     * Availability cache keyed by type UID and shared across all instances. HashMap is not
     * synchronized, so every read and write in this class goes through PORTLET_AVAILABILITY_MUTEX.
     */
    private static final Map PORTLET_AVAILABILITY = new HashMap();


    private static final Object PORTLET_AVAILABILITY_MUTEX = new Object();


    /**
     * Its portlet key holds the handle that identifies the remote portlet at the producer.
     * reBindType changes that handle in place, and getRemotePortlet hands out clones so callers
     * cannot alter it.
     */
    private RemotePortlet producerPortlet;


    /**
     * Holds SAFE_VALUE once the type is bound directly. Otherwise it holds the producer handle
     * that the current handle was cloned from, which reBindType switches to.
     */
    private String parentPortletHandle;




    /**
     * Builds a type for a newly discovered portlet description. The name is the display name only
     * when the type is visible and the description has one; otherwise it is the handle. For
     * example, handle "p1" with display name "News" and visible=false gives the name "p1". Because
     * the parent handle starts as SAFE_VALUE, the shared constructor neither repairs nor upgrades,
     * so this path writes nothing to the database.
     */
    public WsrpPortletTypeSpiImpl(final PortletDescription desc, final WsrpPortletApplicationSpiImpl app, final boolean visible)
            throws PortletPersistenceException, PortletResourceNotFoundException
    {
        this((((desc.getDisplayName() != null) && visible) ? desc.getDisplayName().getValue() : desc.getPortletHandle()),
             desc.getOnlySecure() != null ? desc.getOnlySecure().booleanValue() : false, visible, desc.getPortletHandle(),
             SAFE_VALUE, null, null, app);
    }


    /**
     * Shared constructor, also used by buildWsrpPortletType for loaded rows, where uid and ts come
     * from the database. The RemotePortlet is resolved before the null-name check.
     */
    private WsrpPortletTypeSpiImpl(String name, boolean secure, boolean visible, final String portletHandle,
                                   final String parentPortletHandle, String uid, Timestamp ts, final WsrpPortletApplicationSpiImpl app)
            throws PortletPersistenceException, PortletResourceNotFoundException
    {
        this.appUID = app.getID();

        // The same handle value is passed for both handle arguments of the factory.
        this.producerPortlet = RemotePortletFactory.getInstance().getRemotePortlet(app, portletHandle, portletHandle);

        if (name == null)
        {
            throw new IllegalArgumentException("WsrpPortletTypeSpiImpl.WsrpPortletTypeSpiImpl(" + "name=" + "NULL" + ","
                    + "description" + ",keywords,secure,userCategories,localeNames)" + "{}");
        }
        // A null uid marks a new type and gets a generated ID; a loaded row keeps its stored one.
        this.UID = (uid == null) ? UniqueIDFactory.makeUID() : uid;

        this.name = name;
        this.secure = secure;
        this.visible = visible;
        // Copies the timestamp's milliseconds into a plain Date. A null timestamp means a
        // brand-new type created now.
        this.createdDate = (ts == null) ? new Date() : new Date(ts.getTime());
        // A loaded row whose parent handle is missing or blank is normalized to SAFE_VALUE and
        // written back at once with an UPDATE. This must come after the field assignments above,
        // because saveImpl reads UID, name, flags, createdDate and producerPortlet.
        if (parentPortletHandle == null || StringUtils.isEmptyIgnoreWhitespace(parentPortletHandle))
        {
            LOG
                    .info("Received a null or empty parent handle for a WSRP Portlet Type. This is only possible if you have upgraded from 7.2. If not this is an errorneous condition.");
            this.parentPortletHandle = SAFE_VALUE;
            saveImpl(false);
        }
        else
        {
            this.parentPortletHandle = parentPortletHandle;
        }

        // The upgrade runs here only for a real parent handle with no existing portlet instances.
        // If instances exist, the type stays bound to its clone.
        if (doesTypeUpgradeNeedToRunIndependantly())
        {
            upgrade();
        }
    }

    String getParentPortletHandle()
    {
        return parentPortletHandle;
    }


    /**
     * Returns true only when the parent handle is not SAFE_VALUE and
     * WsrpPortletSpiImpl.doInstancesExist finds no instances. A safe handle returns false without
     * running the instance lookup.
     */
    private boolean doesTypeUpgradeNeedToRunIndependantly()
            throws PortletPersistenceException, PortletResourceNotFoundException
    {
        boolean doesTypeUpgradeNeedToRunIndependantly = false;
        if (!isParentPortletHandleSafe())
        {
            doesTypeUpgradeNeedToRunIndependantly = !WsrpPortletSpiImpl.doInstancesExist(this);
        }
        return doesTypeUpgradeNeedToRunIndependantly;
    }

    private boolean isParentPortletHandleSafe()
    {
        return SAFE_VALUE.equals(parentPortletHandle);
    }

    /**
     * Returns true once the type is bound directly to the producer portlet, that is, once its
     * parent handle is SAFE_VALUE.
     */
    public boolean hasUpgraded()
    {
        return isParentPortletHandleSafe();
    }

    /**
     * The order matters. The clone is destroyed using the current clone handle before reBindType
     * overwrites that handle with the parent's. In the reverse order the destroy request would
     * target the parent handle.
     */
    private void upgrade() throws PortletPersistenceException
    {
        releasePortletClone(producerPortlet);
        reBindType();

    }

    /**
     * Moves the remote portlet's key to the stored parent handle, marks the parent as SAFE_VALUE
     * and persists both with an UPDATE. When the handle is already safe, the call does nothing, so
     * repeat calls are harmless.
     */
    void reBindType() throws PortletPersistenceException
    {
        if (!isParentPortletHandleSafe())
        {
            producerPortlet.getPortletKey().setPortletHandle(parentPortletHandle);
            this.parentPortletHandle = SAFE_VALUE;
            saveImpl(false);
        }
    }


    /**
     * Best-effort destroy. Producer-reported failures and both exception types are logged as
     * warnings and never propagate, so the upgrade always goes on to rebind.
     */
    void releasePortletClone(final RemotePortlet remotePortlet)
    {
        try
        {
            final DestroyPortletsResponse destroyResponse = releaseClone(remotePortlet);
            if (destroyResponse != null)
            {
                final DestroyFailed[] destroyFailed = destroyResponse.getDestroyFailed();
                // Only the reason of the first failure entry is logged, even if the producer
                // reports several.
                if ((destroyFailed != null) && (destroyFailed.length > 0))
                {
                    final StringBuffer message = new StringBuffer();
                    message.append("Failed to destroy remote portlet with handle, ");
                    message.append(remotePortlet.getPortletKey().getPortletHandle());
                    message.append(".  Reason for failure: ");
                    message.append(destroyFailed[0].getReason());
                    message.append(".");
                    LOG.warning(message.toString());
                }
            }
        }
        catch (WSRPException e)
        {
            final StringBuffer message = new StringBuffer();
            message.append("Failed to destroy remote portlet with handle, ");
            message.append(remotePortlet.getPortletKey().getPortletHandle());
            message.append(".");
            LOG.warning(message.toString(), e);
        }
        catch (PortletPersistenceException e)
        {
            final StringBuffer message = new StringBuffer();
            message.append("Failed to destroy remote portlet with handle, ");
            message.append(remotePortlet.getPortletKey().getPortletHandle());
            message.append(".");
            LOG.warning(message.toString(), e);
        }
    }

    /**
     * The parameter shadows the field of the same name. The handle sent comes from the argument,
     * and the request names exactly one portlet.
     */
    private DestroyPortletsResponse releaseClone(final RemotePortlet producerPortlet) throws PortletPersistenceException,
            WSRPException
    {

        final PortletDriver driver = constructDriver(WsrpConsumer.getInstance(), producerPortlet);

        return driver.destroyPortlets(new String[]
        {
            producerPortlet.getPortletKey().getPortletHandle()
        }, null);
    }

    private PortletDriver constructDriver(final WsrpConsumer consumer, final RemotePortlet portletKey)
            throws PortletPersistenceException
    {

        // Builds a new driver on every call from the consumer singleton, the given remote portlet
        // and the owning application's cookie-initialization setting. The owning application must
        // be a WsrpPortletApplicationSpiImpl or the cast fails.
        return new PortletDriverImpl(consumer, portletKey,
                                     ((WsrpPortletApplicationSpiImpl) getPortletApplicationSpi()).getCookieInit());
    }

    /**
     * Valid only when the owning application is a builder-type producer; otherwise it throws
     * IllegalStateException. It looks up the producer-offered portlet by the current handle, then
     * its BuilderApplication. If either is missing it throws PortletUnavailableException carrying
     * a default PortletAvailability.
     */
    public BuilderApplication getBuilderApplication() throws IllegalStateException, PortletUnavailableException,
            PortletPersistenceException
    {
        final WsrpPortletApplicationSpiImpl app = (WsrpPortletApplicationSpiImpl) getPortletApplicationSpi();
        if (app.getProducerType() != WsrpPortletApplicationSpi.PRODUCER_TYPE_BUILDER)
        {
            throw new IllegalStateException("Producer if not of Builder Type.");
        }
        final ProducerOfferedPortlet pop = app.getProducerOfferedPortlet(producerPortlet.getPortletKey().getPortletHandle());
        if (pop == null)
        {
            throw new PortletUnavailableException(new PortletAvailability(),
                    "Could not find remote portlet with handle, " + producerPortlet.getPortletKey().getPortletHandle());
        }
        final BuilderApplication ba = pop.getBuilderApplication();

        if (ba == null)
        {
            throw new PortletUnavailableException(new PortletAvailability(),
                    "Could not find BuilderApplication for remote portlet with handle, "
                            + producerPortlet.getPortletKey().getPortletHandle());
        }
        return ba;
    }



    /**
     * Delegates to the owning application, keyed by the current remote handle. Every metadata
     * reader below treats a null description as "no data" and uses its empty fallback.
     */
    public PortletDescription getPOPPortletDescription() throws PortletPersistenceException
    {
        return (((WsrpPortletApplicationSpiImpl) getPortletApplicationSpi())
                .getPortletDescription(producerPortlet.getPortletKey().getPortletHandle()));
    }

    /**
     * Returns the keyword values in description order. The list is empty when there is no
     * description, no keywords, or the description lookup fails, and a failure is logged.
     */
    List getKeywords()
    {
        final List keywordStringList = new ArrayList();

        try
        {
            final PortletDescription portletDescription = getPOPPortletDescription();
            if (portletDescription != null)
            {
                final LocalizedString[] keywords = portletDescription.getKeywords();

                if (keywords != null)
                {
                    for (int i = 0; i < keywords.length; i++)
                    {
                        keywordStringList.add(keywords[i].getValue());
                    }
                }
            }
        }
        catch (final PortletPersistenceException e)
        {
            final StringBuffer message = new StringBuffer();
            message.append("Failed to retrieve keywords ");
            message.append("for WSRP portlet with portlet handle, ");
            message.append(producerPortlet.getPortletKey().getPortletHandle());
            message.append(".  Error while obtaining PortletDescription.");
            LOG.warning(message.toString(), e);
        }
        return keywordStringList;
    }

    public Date getCreatedDate()
    {
        return createdDate;
    }


    /**
     * Falls back to the empty string when there is no description, no title element, or the lookup
     * fails. A failure is logged instead of thrown.
     */
    String getTitle()
    {
        String title = "";

        try
        {
            final PortletDescription portletDescription = getPOPPortletDescription();
            if (portletDescription != null)
            {
                final LocalizedString localizedTitle = portletDescription.getTitle();

                if (localizedTitle != null)
                {
                    title = localizedTitle.getValue();
                }
            }
        }
        catch (final PortletPersistenceException e)
        {
            final StringBuffer message = new StringBuffer();
            message.append("Failed to retrieve title ");
            message.append("for WSRP portlet with portlet handle, ");
            message.append(producerPortlet.getPortletKey().getPortletHandle());
            message.append(".  Error while obtaining PortletDescription.");
            LOG.warning(message.toString(), e);
        }
        return title;
    }

    public boolean getIsVisible()
    {
        return visible;
    }

    /**
     * Uses the same fallback pattern as getTitle, reading the description element instead of the
     * title.
     */
    String getDescription()
    {
        String description = "";

        try
        {
            final PortletDescription portletDescription = getPOPPortletDescription();
            if (portletDescription != null)
            {
                final LocalizedString localizedTitle = portletDescription.getDescription();

                if (localizedTitle != null)
                {
                    description = localizedTitle.getValue();
                }
            }
        }
        catch (final PortletPersistenceException e)
        {
            final StringBuffer message = new StringBuffer();
            message.append("Failed to retrieve description ");
            message.append("for WSRP portlet with portlet handle, ");
            message.append(producerPortlet.getPortletKey().getPortletHandle());
            message.append(".  Error while obtaining PortletDescription.");
            LOG.warning(message.toString(), e);
        }
        return description;
    }

    /**
     * Re-resolves the application from appUID on every call and wraps a UIDException in
     * PortletPersistenceException. That is why most metadata getters catch
     * PortletPersistenceException.
     */
    public PortletApplicationSpi getPortletApplicationSpi() throws PortletPersistenceException
    {
        try
        {
            return (PortletApplicationSpi) WsrpPortletApplicationManagerSpiImpl.getInstance().getObjectFromUID(appUID);
        }
        catch (final UIDException e)
        {
            throw new PortletPersistenceException(e);
        }
    }

    public String getName()
    {
        return name;
    }

    /**
     * Writes all eight columns in table order. An insert uses the INSERT statement; an update uses
     * the UPDATE statement, whose ninth parameter is the UID in the WHERE clause. The statement is
     * closed and transaction.end() is called on every path, including failures.
     */
    void saveImpl(final boolean insert) throws PortletPersistenceException
    {
        Connection connection;
        final Transaction transaction = TransactionManager.getInstance().getTransaction();
        transaction.begin();
        PreparedStatement statement = null;

        try
        {
            // The application is resolved before any statement is prepared, so a failed lookup
            // leaves before touching the connection while the finally block still ends the
            // transaction.
            final WsrpPortletApplicationSpiImpl app = (WsrpPortletApplicationSpiImpl) getPortletApplicationSpi();
            connection = transaction.getConnection();

            if (insert)
            {
                statement = connection.prepareStatement(DBDictionary.CREATE_WSRP_PORTLET_TYPE);
            }
            else
            {
                statement = connection.prepareStatement(DBDictionary.UPDATE_WSRP_PORTLET_TYPE);
            }
            statement.setString(1, this.UID);
            statement.setString(2, app.getID());
            statement.setString(3, producerPortlet.getPortletKey().getPortletHandle());
            statement.setString(4, parentPortletHandle);
            statement.setString(5, name);
            statement.setBoolean(6, secure);
            statement.setBoolean(7, visible);
            // createdDate is non-null here because both constructor paths always assign it.
            statement.setTimestamp(8, new Timestamp(createdDate.getTime()));

            if (!insert)
            {
                statement.setString(9, this.UID);
            }
            statement.executeUpdate();
        }
        catch (final SQLException e)
        {
            final String sqlState = e.getSQLState();

            // An integrity-constraint violation propagates without marking the transaction. Any
            // other SQL failure marks the transaction corrupt before rethrowing.
            if (DBManagerUtils.isIntegrityConstraintViolation(sqlState))
            {
                throw new PortletPersistenceException(e);
            }
            else
            {
                transaction.setToCorrupt();
                throw new PortletPersistenceException(e);
            }
        }
        catch (final TimeoutException e)
        {
            throw new PortletPersistenceException(e);
        }
        finally
        {
            try
            {
                if (statement != null)
                {
                    statement.close();
                }
            }
            catch (final SQLException e)
            {
                LOG.warning(e);
            }
            transaction.end();
        }
    }

    /**
     * Deletion goes through the type manager instead of calling deleteImpl directly. A not-found
     * outcome is only logged, so deleting a type that is already gone does not throw.
     */
    public void delete() throws PortletPersistenceException
    {
        try
        {
            final WsrpPortletTypeManagerSpiImpl portletApplicationManager = WsrpPortletTypeManagerSpiImpl.getInstance();

            portletApplicationManager.deleteWsrpPortletType(this);

        }
        catch (final PortletResourceNotFoundException e)
        {


            LOG.warning(e);
        }
    }

    /**
     * Deletes the row by UID only. A null connection raises PortletPersistenceException before any
     * statement is prepared, and the SQL-state rule from saveImpl decides whether the transaction
     * is marked corrupt.
     */
    void deleteImpl() throws PortletPersistenceException, PortletResourceNotFoundException
    {
        Connection connection;
        final Transaction transaction = TransactionManager.getInstance().getTransaction();
        transaction.begin();
        PreparedStatement statement = null;

        try
        {
            connection = transaction.getConnection();
            if (connection == null)
            {
                throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
            }

            statement = connection.prepareStatement(DBDictionary.DELETE_WSRP_PORTLET_TYPE);
            statement.setString(1, this.UID);
            statement.executeUpdate();
            statement.close();
        }
        catch (final SQLException e)
        {
            final String sqlState = e.getSQLState();

            if (DBManagerUtils.isIntegrityConstraintViolation(sqlState))
            {
                throw new PortletPersistenceException(e);
            }
            else
            {
                transaction.setToCorrupt();
                throw new PortletPersistenceException(e);
            }
        }
        catch (final TimeoutException e)
        {
            throw new PortletPersistenceException(e);
        }
        finally
        {
            try
            {
                if (statement != null)
                {
                    statement.close();
                }
            }
            catch (final SQLException e)
            {
                LOG.warning(e);
            }
            transaction.end();
        }
    }

    /**
     * Returns a copy so callers cannot change this type's handle. If the clone fails, an error is
     * logged and the method returns null.
     */
    public RemotePortlet getRemotePortlet()
    {
        RemotePortlet clonedPortlet = null;
        try
        {
            clonedPortlet = (RemotePortlet) producerPortlet.clone();
        }
        catch (CloneNotSupportedException e)
        {
            LOG.error("Failed to clone remote portlet object", e);
        }
        return clonedPortlet;
    }

    /**
     * Finds the visible type with exactly this name in the given application and returns the first
     * matching row, or null. A null argument raises IllegalArgumentException. SQL failures become
     * PortletPersistenceException, while a timeout becomes PortletResourceNotFoundException.
     */
    static WsrpPortletTypeSpiImpl getWsrpPortletTypeByName(final WsrpPortletApplicationSpiImpl app, final String name)
            throws PortletResourceNotFoundException, PortletPersistenceException
    {
        if (!(app == null || name == null))
        {
            final Transaction transaction = TransactionManager.getInstance().getTransaction();
            transaction.begin();
            PreparedStatement statement = null;
            Connection connection = null;
            try
            {
                connection = transaction.getConnection();
                if (connection == null)
                {
                    throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
                }
                statement = connection.prepareStatement(DBDictionary.RETRIEVE_WSRP_PORTLET_TYPE_BY_NAME);
                statement.setString(1, app.getID());
                statement.setString(2, name);

                final ResultSet result = statement.executeQuery();

                if (result.next())
                {
                    // The type is built while the transaction begun here is still open, before the
                    // finally block ends it.
                    return buildWsrpPortletType(connection, result, app);
                }
                else
                {
                    return null;
                }
            }
            catch (final SQLException e)
            {
                throw new PortletPersistenceException(e);
            }
            catch (final TimeoutException e)
            {
                throw new PortletResourceNotFoundException(e);
            }
            finally
            {
                try
                {
                    if (statement != null)
                    {
                        statement.close();
                    }
                }
                catch (final SQLException e)
                {
                    LOG.warning(e);
                }
                transaction.end();
            }
        }
        else
        {
            throw new IllegalArgumentException(
                    "WsrpPortletTypeSpiImpl.getWsrpPortletTypeByName(WsrpPortletApplicationSpiImpl app=null||String name=null)");
        }
    }


    /**
     * Loads every type row of the application into a HashSet and returns an empty set when none
     * exist. Unlike the single-row lookups, this method reports a timeout as
     * PortletPersistenceException.
     */
    static Set getWsrpPortletTypes(final WsrpPortletApplicationSpiImpl wsrpPapp)
            throws PortletPersistenceException, PortletResourceNotFoundException
    {
        final Set typeCollection = new HashSet();
        if (wsrpPapp == null)
        {
            throw new IllegalArgumentException(
                    "WsrpPortletApplicationSpiImpl.getWsrpPortletTypes(wsrpPortletApplication=" + "NULL" + "){}");
        }
        else
        {
            final Transaction transaction = TransactionManager.getInstance().getTransaction();
            transaction.begin();
            PreparedStatement statement = null;
            Connection connection = null;
            try
            {

                connection = transaction.getConnection();
                if (connection == null)
                {
                    throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
                }

                statement = connection.prepareStatement(DBDictionary.RETRIEVE_WSRP_PORTLET_TYPES_BY_APLICATION_UID);
                // The application is keyed here by getUID(), while saveImpl stores app.getID() in
                // the same column.
                statement.setString(1, wsrpPapp.getUID());

                final ResultSet result = statement.executeQuery();

                while (result.next())
                {
                    final WsrpPortletTypeSpiImpl type = buildWsrpPortletType(connection, result, wsrpPapp);
                    typeCollection.add(type);
                }
            }
            catch (final SQLException e)
            {
                throw new PortletPersistenceException(e);
            }
            catch (final TimeoutException e)
            {
                throw new PortletPersistenceException(e);
            }
            finally
            {
                try
                {
                    if (statement != null)
                    {
                        statement.close();
                    }
                }
                catch (final SQLException e)
                {
                    LOG.warning(e);
                }
                transaction.end();
            }
        }
        return typeCollection;
    }

    /**
     * Convenience overload. With no application passed in, buildWsrpPortletType resolves the
     * application from the row's application UID.
     */
    static WsrpPortletTypeSpiImpl getWsrpPortletType(String ID)
            throws PortletResourceNotFoundException, PortletPersistenceException
    {
        return getWsrpPortletType(ID, null);
    }


    /**
     * Loads one type by UID, or returns null when no row matches. A supplied application is
     * reused, which skips the manager lookup. A timeout becomes PortletResourceNotFoundException.
     */
    static WsrpPortletTypeSpiImpl getWsrpPortletType(final String ID, final WsrpPortletApplicationSpiImpl app)
            throws PortletPersistenceException, PortletResourceNotFoundException
    {
        if (ID == null)
        {
            throw new IllegalArgumentException("WsrpPortletApplicationSpiImpl.getWsrpPortletApplicationByID(ID=" + "NULL" + "){}");
        }
        else
        {
            final Transaction transaction = TransactionManager.getInstance().getTransaction();
            transaction.begin();
            PreparedStatement statement = null;
            Connection connection = null;
            try
            {
                connection = transaction.getConnection();
                if (connection == null)
                {
                    throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
                }

                statement = connection.prepareStatement(DBDictionary.RETRIEVE_WSRP_PORTLET_TYPE_BY_UID);
                statement.setString(1, ID);

                final ResultSet result = statement.executeQuery();

                if (result.next())
                {
                    return buildWsrpPortletType(connection, result, app);
                }
                else
                {
                    return null;
                }
            }
            catch (final SQLException e)
            {
                throw new PortletPersistenceException(e);
            }
            catch (final TimeoutException e)
            {
                throw new PortletResourceNotFoundException(e);
            }
            finally
            {
                try
                {
                    if (statement != null)
                    {
                        statement.close();
                    }
                }
                catch (final SQLException e)
                {
                    LOG.warning(e);
                }
                transaction.end();
            }
        }
    }


    /**
     * Reads every column of the row at the cursor's current position, which callers set with
     * next(). A null UID column yields null instead of a type. Construction can write to the
     * database: it may repair a blank parent handle, or destroy a clone and rebind the type.
     */
    private static WsrpPortletTypeSpiImpl buildWsrpPortletType(final Connection connection, final ResultSet result,
                                                               WsrpPortletApplicationSpiImpl app) throws PortletResourceNotFoundException, SQLException,
            PortletPersistenceException


    {

        if (result == null)
        {
            throw new IllegalArgumentException(
                    "WsrpPortletTypeSpiImpl.buildWsrpPortletType(result==NULL,statement,connection){}");
        }
        WsrpPortletTypeSpiImpl wsrpPType = null;

        String UID = result.getString(DBDictionary.TABLE_WSRP_PORTLET_TYPES_COLUMN_UID);
        String parentUID = result.getString(DBDictionary.TABLE_WSRP_PORTLET_TYPES_COLUMN_APPLICATION_UID);
        boolean secure = result.getBoolean(DBDictionary.TABLE_WSRP_PORTLET_TYPES_COLUMN_SECURE);
        String name = result.getString(DBDictionary.TABLE_WSRP_PORTLET_TYPES_COLUMN_NAME);
        boolean visible = result.getBoolean(DBDictionary.TABLE_WSRP_PORTLET_TYPES_COLUMN_VISIBLE);
        String portletHandle = result.getString(DBDictionary.TABLE_WSRP_PORTLET_TYPES_COLUMN_PORTLET_HANDLE);
        String parentHandle = result.getString(DBDictionary.TABLE_WSRP_PORTLET_TYPES_COLUMN_PARENT_HANDLE);
        Timestamp ts = result.getTimestamp(DBDictionary.TABLE_WSRP_PORTLET_TYPES_COLUMN_CREATED_DATE);

        if (UID != null)
        {
            if (app == null)
            {
                // Only reached when the caller did not supply the application. It is looked up
                // from the application column of the same row.
                app = (WsrpPortletApplicationSpiImpl) WsrpPortletApplicationManagerSpiImpl.getInstance()
                        .getPortletApplicationSpi(parentUID);
            }
            wsrpPType = new WsrpPortletTypeSpiImpl(name, secure, visible, portletHandle, parentHandle, UID, ts, app);
        }
        return wsrpPType;
    }


    public PortletTypeManagerSpi getManager()
    {
        return WsrpPortletTypeManagerSpiImpl.getInstance();
    }

    public String getID()
    {
        return UID;
    }


    boolean isSupported(final String mimeType, final PortletMode mode)
    {
        final String mimeTypeToCheck = mimeType;
        // Converts the portal mode to its WSRP form once, because the producer's markup types list
        // their modes in that form.
        final String mode1 = VgnModes.getWsrpModeFromVgnPortletMode(mode).toString();
        boolean supported = false;
        final PortletDescription portletDescription;
        try
        {
            portletDescription = getPOPPortletDescription();
            if (portletDescription != null)
            {
                final MarkupType[] markupTypes = portletDescription.getMarkupTypes();


                for (int i = 0; i < markupTypes.length; i++)
                {
                    if (markupTypes[i].getMimeType().equalsIgnoreCase(mimeTypeToCheck))
                    {
                        if (checkMode(mode1, markupTypes[i].getModes()))
                        {
                            supported = true;
                        }
                    }
                }
                for (int i = 0; i < markupTypes.length; i++)
                {

                    final String remoteMimeType = markupTypes[i].getMimeType();
                    // indexOf > 0 skips types with no star (-1) and types with a leading star (0);
                    // the third pass handles those leading-star types.
                    if (remoteMimeType.indexOf("*") > 0)
                    {
                        if (mimeTypeToCheck.regionMatches(true, 0, remoteMimeType, 0, remoteMimeType.indexOf("*")))
                        {
                            if (checkMode(mode1, markupTypes[i].getModes()))
                            {
                                supported = true;
                            }
                        }
                    }
                }
                for (int i = 0; i < markupTypes.length; i++)
                {
                    if (markupTypes[i].getMimeType().startsWith("*"))
                    {
                        if (checkMode(mode1, markupTypes[i].getModes()))
                        {
                            supported = true;
                        }
                    }
                }
            }
        }
        catch (final PortletPersistenceException e)
        {
            final StringBuffer message = new StringBuffer();
            message.append("Failed to verify is portlet mode, ");
            message.append(mode1);
            message.append(", is supported for mime type, ");
            message.append(mimeTypeToCheck);
            message.append(", for WSRP portlet with portlet handle, ");
            message.append(producerPortlet.getPortletKey().getPortletHandle());
            message.append(".  Error while obtaining PortletDescription.");
            LOG.warning(message.toString(), e);
        }
        return supported;
    }

    /**
     * Case-insensitive membership test that returns at the first hit, and false for an empty
     * array.
     */
    private boolean checkMode(final String modeToCheck, final String[] modes)
    {
        for (int i = 0; i < modes.length; i++)
        {
            if (modeToCheck.equalsIgnoreCase(modes[i]))
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Always false for WSRP types.
     */
    public boolean requiresIndividualConfiguration()
    {
        return false;
    }

    public boolean isSecure()
    {
        return secure;
    }


    public SortedSet getSupportedLocaleNames()
    {
        final String textMimeType = "text/*";
        final SortedSet supportedLocales = new TreeSet();
        try
        {
            final PortletDescription portletDescription = getPOPPortletDescription();
            if (portletDescription != null)
            {
                final MarkupType[] markupTypes = portletDescription.getMarkupTypes();
                for (int i = 0; i < markupTypes.length; i++)
                {
                    final MarkupType m = markupTypes[i];
                    if (m.getMimeType().equalsIgnoreCase(textMimeType)
                            || m.getMimeType().startsWith(textMimeType.substring(0, textMimeType.indexOf("*")))
                            || m.getMimeType().startsWith("*"))
                    {
                        supportedLocales.addAll(Collections.unmodifiableList(Arrays.asList(m.getLocales())));
                    }
                }
            }
        }
        catch (final PortletPersistenceException e)
        {
            final StringBuffer message = new StringBuffer();
            message.append("Failed to retrieve available Locales ");
            message.append("for WSRP portlet with portlet handle, ");
            message.append(producerPortlet.getPortletKey().getPortletHandle());
            message.append(".  Error while obtaining PortletDescription.");
            LOG.warning(message.toString(), e);
        }
        return supportedLocales;
    }


    /**
     * When the owning application reports itself unavailable, its availability is returned. Only
     * when the application is available is the per-type cache entry used, created on first request
     * as a default PortletAvailability. If the application cannot be resolved, the method returns
     * a TEMPORARY unavailability instead of throwing.
     */
    public PortletAvailability getPortletAvailability()
    {
        PortletAvailability availability = null;
        try
        {
            availability = ((WsrpPortletApplicationSpiImpl) getPortletApplicationSpi()).getPortletAvailability();
            if (availability.isAvailable())
            {
                synchronized (PORTLET_AVAILABILITY_MUTEX)
                {
                    // Look-up and insert happen under one lock, so concurrent callers for the same
                    // UID end up sharing a single entry.
                    availability = (PortletAvailability) PORTLET_AVAILABILITY.get(getID());
                    if (availability == null)
                    {
                        availability = new PortletAvailability();
                        PORTLET_AVAILABILITY.put(getID(), availability);
                    }
                }
            }
        }
        catch (final PortletPersistenceException e)
        {
            final StringBuffer message = new StringBuffer();
            message.append("Failed to retrieve wsrp portlet application for type with UID");
            message.append(getID());
            message.append(".  Setting type to be temporarily unavailable.");
            LOG.warning(message.toString(), e);
            availability = new PortletAvailability(PortletUnavailabilityReason.TEMPORARY);
        }

        return availability;
    }


    /**
     * Asks the owning application for the remote portlet's availability by current handle and
     * replaces the cache entry with the answer. On either failure the previous cache entry is left
     * unchanged and only a warning is logged.
     */
    public void updateAvailability()
    {
        try
        {
            WsrpPortletApplicationSpiImpl wsrpPortletApplication = (WsrpPortletApplicationSpiImpl) getPortletApplicationSpi();
            PortletAvailability availability = (wsrpPortletApplication)
                    .getRemotePortletAvailability(producerPortlet.getPortletKey().getPortletHandle());

            synchronized (PORTLET_AVAILABILITY_MUTEX)
            {
                PORTLET_AVAILABILITY.put(getID(), availability);
            }
        }
        catch (final PortletPersistenceException e)
        {
            final StringBuffer message = new StringBuffer();
            message.append("Failed to retrieve wsrp portlet application for type with UID, ");
            message.append(getID());
            message.append(".");
            LOG.warning(message.toString(), e);
        }
        catch (final PortletException e)
        {
            final StringBuffer message = new StringBuffer();
            message.append("Failed to determine if type with UID,");
            message.append(getID());
            message.append(" is available.");
            LOG.warning(message.toString(), e);
        }
    }


    /**
     * A null argument is ignored, so this method never puts a null value into the cache.
     */
    protected void setPortletAvailability(final PortletAvailability availability)
    {
        if (availability != null)
        {
            synchronized (PORTLET_AVAILABILITY_MUTEX)
            {
                PORTLET_AVAILABILITY.put(getID(), availability);
            }
        }
    }


    /**
     * Always false: no portlet permission is granted automatically when a portlet is created.
     */
    public boolean isGrantedOnCreation(final PortletPermission permission)
    {
        return false;
    }


    /**
     * Returns "Other" unless the owning application is a builder-type producer. Failure to resolve
     * the application also leaves "Other".
     */
    public String getDefaultPortletCategoryName()
    {
        String defaultCategoryName = "Other";
        try
        {
            final WsrpPortletApplicationSpiImpl wsrpPortletApplicationSpi = (WsrpPortletApplicationSpiImpl) getPortletApplicationSpi();
            if (wsrpPortletApplicationSpi.getProducerType() == WsrpPortletApplicationSpi.PRODUCER_TYPE_BUILDER)
            {
                defaultCategoryName = BUILDER_PORTLET_CATEGORY_TITLE;
            }
        }
        catch (final PortletPersistenceException e)
        {
            final StringBuffer message = new StringBuffer();
            message.append("Failed to retrieve portlet application for wsrp type with UID, ");
            message.append(getID());
            message.append(".  Portlet category will default to \"Other\".");
            LOG.warning(message.toString(), e);
        }

        return defaultCategoryName;
    }


    /**
     * Looks up the authorization space keyed by this type's UID. If the lookup throws, the space
     * is defined from the user categories, and an exception from that define step propagates to
     * the caller.
     */
    public AuthorizationSpace getCustomAuthorizationSpace() throws AuthorizationSpaceException
    {
        final AuthorizationManager authManager = AuthorizationManager.getAuthorizationManager();
        AuthorizationSpace authorizationSpace = null;

        try
        {
            authorizationSpace = authManager.getAuthorizationSpace(UID);
        }
        catch (final AuthorizationSpaceException e)
        {
            // No space defined yet for this type: create it from the user categories
            final PermissionDefinitionList pdl = buildPermissionDefinitionList();
            authorizationSpace = authManager.defineAuthorizationSpace(UID, pdl);
        }
        return authorizationSpace;
    }


    /**
     * Replaces the existing space's permission definitions with ones rebuilt from the current user
     * categories. If there is no space, or the implementation rejects the replacement, only a
     * debug message is logged.
     */
    private void resetCustomAuthorizationSpace()
    {
        try
        {
            final AuthorizationManager authManager = AuthorizationManager.getAuthorizationManager();

            final AuthorizationSpace authorizationSpace = authManager.getAuthorizationSpace(UID);
            authorizationSpace.replacePermissionDefinitions(buildPermissionDefinitionList());
        }
        catch (final AuthorizationSpaceException e)
        {
            LOG.debug("resetCustomAuthorizationSpace() - Not needed or not supported by Auth implementation", e);
        }
    }

    /**
     * Creates one permission definition per non-null user category. The predefined WSRP roles get
     * short titles, so "wsrp:full" is defined with the title "Full", while a category "editor"
     * keeps "editor" as its title. The third argument is always false.
     */
    private PermissionDefinitionList buildPermissionDefinitionList()
    {
        final AuthorizationManager authManager = AuthorizationManager.getAuthorizationManager();
        final PermissionDefinitionList pdl = new PermissionDefinitionList();
        final Set permissionSet = getUserCategories();
        final Iterator permissionIterator = permissionSet.iterator();


        while (permissionIterator.hasNext())
        {
            final String permissionID = (String) permissionIterator.next();
            if (permissionID != null)
            {
                String title = permissionID;

                if (PREDEFINED_ROLE_TITLES.containsKey(permissionID))
                {
                    title = (String)PREDEFINED_ROLE_TITLES.get(permissionID);
                }

                pdl.add(authManager.definePermissionDefinition(permissionID,
                                                               title, false));
            }
        }
        return pdl;
    }

    /**
     * Collects the description's user categories into a set, which drops duplicates. The set is
     * empty when the description or its categories are absent, or when the lookup fails.
     * getPOPPortletDescription is called twice, so the application lookup runs twice.
     */
    private Set getUserCategories()
    {
        String[] userCategories = null;
        final Set categoryCollection = new HashSet();


        try
        {
            if (getPOPPortletDescription() != null)
            {
                userCategories = getPOPPortletDescription().getUserCategories();
                if (userCategories != null)
                {
                    categoryCollection.addAll(Collections.unmodifiableList(Arrays.asList(userCategories)));
                }
            }
        }
        catch (final PortletPersistenceException e)
        {
            final StringBuffer message = new StringBuffer();
            message.append("Failed to retrieve user categories ");
            message.append("for WSRP portlet with portlet handle, ");
            message.append(producerPortlet.getPortletKey().getPortletHandle());
            message.append(".  Error while obtaining PortletDescription.");
            LOG.warning(message.toString(), e);
        }
        return categoryCollection;
    }


    /**
     * Builds a map from permission ID to PortletPermission for every permission in the type's
     * authorization space, and defines that space first if needed. Descriptions come from this
     * type's extensions for builder-type producers and from the application otherwise. A
     * WSRPException leaves the description empty. Failure to resolve the application is rethrown
     * as AuthorizationSpaceException.
     */
    public Map getCustomPermissions() throws AuthorizationSpaceException
    {
        Map customPermissions = null;
        WsrpPortletApplicationSpiImpl portletApplicationSpi = null;

        try
        {
            portletApplicationSpi = (WsrpPortletApplicationSpiImpl) getPortletApplicationSpi();
        }
        catch (Exception e)
        {
            LOG.error("Could not get application for WSRP portlet type.");
            throw new AuthorizationSpaceException(e);
        }

        customPermissions = new HashMap();

        final AuthorizationSpace authorizationSpace = getCustomAuthorizationSpace();

        if (authorizationSpace != null)
        {
            final Iterator permissions = authorizationSpace.getAllPermissions().iterator();
            while (permissions.hasNext())
            {
                final Permission permission = (Permission) permissions.next();
                final String permissionID = permission.getID();
                if (permissionID != null)
                {
                    String description = "";
                    try
                    {
                        // The producer type is re-read for each permission, so this lookup runs
                        // once per entry.
                        if (portletApplicationSpi.getProducerType() == WsrpPortletApplicationSpi.PRODUCER_TYPE_BUILDER)
                        {
                            description = getUserCategoryDescription(permissionID);
                        }
                        else
                        {
                            description = portletApplicationSpi.getUserCategoryDescription(permissionID);
                        }
                    }
                    catch (final WSRPException e)
                    {
                        final StringBuffer message = new StringBuffer();
                        message.append("Failed to retrieve description for user category, ");
                        message.append(permissionID);
                        LOG.warning(message.toString(), e);
                    }
                    final PortletPermission portletPermission = new PortletPermission(permission, description);
                    customPermissions.put(permissionID, portletPermission);
                }
            }
        }
        return customPermissions;
    }


    /**
     * Searches the description's extensions for an entry in group "user_categories" whose key
     * equals the category name, and returns its value. The result is the empty string when nothing
     * matches or the description cannot be loaded; a load failure is logged.
     */
    private String getUserCategoryDescription(String categoryName)
    {
        String permissionDescription = "";
        final String userCategoriesGroup = "user_categories";
        PortletDescription portletDescription;
        try
        {
            portletDescription = getPOPPortletDescription();
            if (portletDescription != null)
            {
                final ExtensionWrapper wrapper = new ExtensionWrapper(portletDescription.getExtensions());
                final ExtensionValue[] extensionValues = wrapper.getExtensionValues();
                // The loop keeps going while no description has been found. A match whose value is
                // empty does not stop the search.
                for (int i = 0; i < extensionValues.length && permissionDescription.equals(""); i++)
                {
                    final ExtensionValue value = extensionValues[i];
                    if (value.getExtensionGroup() != null && value.getExtensionGroup().equals(userCategoriesGroup))
                    {
                        if (value.getKey().equals(categoryName))
                        {
                            final String descriptionValue = value.getValue();
                            if (descriptionValue != null)
                            {
                                permissionDescription = descriptionValue;
                            }
                        }
                    }
                }
            }
        }
        catch (final PortletPersistenceException e)
        {
            final StringBuffer message = new StringBuffer();
            message.append("Could not retrieve custom permission descriptions.");
            message.append("  Could not retrieve PortletDescription for POP with handle, ");
            message.append(producerPortlet.getPortletKey().getPortletHandle());
            LOG.warning(message.toString(), e);
        }
        return permissionDescription;
    }

    /**
     * Counts the distinct portlet-instance UIDs recorded for this type. Because query failures are
     * only logged, the count reflects whatever rows were read, and can be zero.
     */
    public int getPortletCount()
    {
        final Set portletIDs = getPortletIDsFromDB();
        return portletIDs.size();
    }

    /**
     * Any exception is logged and swallowed, and the method returns the IDs gathered up to that
     * point.
     */
    private Set getPortletIDsFromDB()
    {
        final HashSet returnSet = new HashSet();
        ResultSet rs = null;
        Transaction tx = null;
        PreparedStatement ps = null;
        Connection con = null;
        try
        {
            tx = TransactionManager.getInstance().getTransaction();
            tx.begin();
            con = tx.getConnection();
            ps = con.prepareStatement(DBDictionary.RETRIEVE_WSRP_PORTLET_IDS_FOR_TYPE);
            ps.setString(1, UID);
            rs = ps.executeQuery();
            while (rs.next())
            {
                returnSet.add(rs.getString("wsrp_portlet_uid"));
            }
        }
        catch (final Exception e)
        {
            LOG.warning(e);
        }
        finally
        {
            try
            {
                if (ps != null)
                {
                    ps.close();
                }
            }
            catch (final SQLException sqle)
            {
                LOG.error(sqle);
            }
            tx.end();
        }
        return returnSet;
    }


    /**
     * Refreshes the cached availability first, so the check below sees the producer's current
     * answer. Permission definitions are rebuilt only when the type is available.
     */
    void resetMetaData()
    {
        updateAvailability();
        if (getPortletAvailability().isAvailable())
        {
            resetCustomAuthorizationSpace();
        }

    }


    /**
     * Holds the table name, column names and SQL for the type table. The column-size constants
     * record declared widths. Statement parameters follow saveImpl's order: UID, application UID,
     * portlet handle, parent handle, name, secure, visible, created date.
     */
    public final static class DBDictionary
    {
        public static final String TABLE_WSRP_PORTLET_TYPES = "WsrpPortletTypes";
        public static final String TABLE_WSRP_PORTLET_TYPES_COLUMN_UID = "wsrp_portlet_type_uid";
        public static final String TABLE_WSRP_PORTLET_TYPES_COLUMN_APPLICATION_UID = "wsrp_portlet_application_uid";
        public static final String TABLE_WSRP_PORTLET_TYPES_COLUMN_PORTLET_HANDLE = "wsrp_portlet_handle";
        public static final String TABLE_WSRP_PORTLET_TYPES_COLUMN_PARENT_HANDLE = "wsrp_parent_handle";
        public static final String TABLE_WSRP_PORTLET_TYPES_COLUMN_NAME = "name";
        public static final String TABLE_WSRP_PORTLET_TYPES_COLUMN_SECURE = "secure";
        public static final String TABLE_WSRP_PORTLET_TYPES_COLUMN_VISIBLE = "visible";
        public static final String TABLE_WSRP_PORTLET_TYPES_COLUMN_CREATED_DATE = "created_date";
        public static final int SIZE_OF_TABLE_WSRP_PORTLET_TYPES_COLUMN_UID = 64;
        public static final int SIZE_OF_TABLE_WSRP_PORTLET_TYPES_COLUMN_APPLICATION_UID = 64;
        public static final int SIZE_OF_TABLE_WSRP_PORTLET_TYPES_COLUMN_PORTLET_HANDLE = 255;
        public static final int SIZE_OF_TABLE_WSRP_PORTLET_TYPES_COLUMN_PARENT_HANDLE = 255;
        public static final int SIZE_OF_TABLE_WSRP_PORTLET_TYPES_COLUMN_NAME = 255;

        public static final String RETRIEVE_WSRP_PORTLET_TYPE_BY_UID = "SELECT " + "* FROM "
                + TABLE_WSRP_PORTLET_TYPES + " WHERE " + TABLE_WSRP_PORTLET_TYPES_COLUMN_UID + "=?";
        public static final String RETRIEVE_WSRP_PORTLET_TYPES_BY_APLICATION_UID = "SELECT " + "* FROM "
                + TABLE_WSRP_PORTLET_TYPES + " WHERE " + TABLE_WSRP_PORTLET_TYPES_COLUMN_APPLICATION_UID + "=?";
        /**
         * Matches on application and name, and only rows with visible equal to 1 qualify.
         */
        public static final String RETRIEVE_WSRP_PORTLET_TYPE_BY_NAME = "SELECT " + "* FROM "
                + TABLE_WSRP_PORTLET_TYPES + " WHERE " + TABLE_WSRP_PORTLET_TYPES_COLUMN_APPLICATION_UID + "=? AND "
                + TABLE_WSRP_PORTLET_TYPES_COLUMN_NAME + "=? AND " + TABLE_WSRP_PORTLET_TYPES_COLUMN_VISIBLE + "=1";
        /**
         * Positional INSERT without a column list, so the eight parameters must follow the table's
         * column order.
         */
        public static final String CREATE_WSRP_PORTLET_TYPE = "INSERT INTO " + TABLE_WSRP_PORTLET_TYPES + " VALUES(?,?,?,?,?,?,?,?)";
        /**
         * Also sets the UID column, to the same value, and selects the row by UID through the
         * ninth parameter.
         */
        public static final String UPDATE_WSRP_PORTLET_TYPE = "UPDATE " + TABLE_WSRP_PORTLET_TYPES + " SET "
                + TABLE_WSRP_PORTLET_TYPES_COLUMN_UID + "=?, " + TABLE_WSRP_PORTLET_TYPES_COLUMN_APPLICATION_UID
                + "=?, " + TABLE_WSRP_PORTLET_TYPES_COLUMN_PORTLET_HANDLE + "=?, "
                + TABLE_WSRP_PORTLET_TYPES_COLUMN_PARENT_HANDLE + "=?, " + TABLE_WSRP_PORTLET_TYPES_COLUMN_NAME + "=?, "
                + TABLE_WSRP_PORTLET_TYPES_COLUMN_SECURE + "=?, " + TABLE_WSRP_PORTLET_TYPES_COLUMN_VISIBLE + "=?, "
                + TABLE_WSRP_PORTLET_TYPES_COLUMN_CREATED_DATE + "=? " + " WHERE " + TABLE_WSRP_PORTLET_TYPES_COLUMN_UID + "=?";
        public static final String DELETE_WSRP_PORTLET_TYPE = "DELETE FROM " + TABLE_WSRP_PORTLET_TYPES + " WHERE "
                + TABLE_WSRP_PORTLET_TYPES_COLUMN_UID + "=?";
        /**
         * Reads the separate portlet-instance table. getPortletIDsFromDB reads the result by the
         * column name wsrp_portlet_uid.
         */
        public static final String RETRIEVE_WSRP_PORTLET_IDS_FOR_TYPE = "SELECT wsrp_portlet_uid FROM WsrpPortlets WHERE wsrp_portlet_type_uid=?";
    }
}
