/*
 * Represents one portlet instance that pairs a service-provider portlet (PortletSpi) with a row in
 * the Portlets table and a MetaStore property folder under /system/portlets/<UID>. Construction
 * first resolves the service provider, then the provider portlet, then the portlet type UID, and
 * each step falls back through several sources. Callers change fields through setters and then
 * call save(), which goes through StandardPortletManager. saveImpl writes to the provider first,
 * then the database row, then the property folder, and then either registers, localizes and
 * categorizes a new portlet or applies category and publish changes to an existing one. Static
 * helpers read rows back by UID, friendly ID, provider ID or type and rebuild instances through
 * PortletBuilder.
 */
package com.garderen.portal.portlet.management.internal.implementation.standard;

import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permission;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.StringUtils;
import com.ixrotia.common.website.AuthorizationUtils;
import com.ixrotia.i18n.EditableLocalizedBundle;
import com.ixrotia.i18n.I18NSettingsSource;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.lock.LockException;
import com.ixrotia.lock.LockManager;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.management.external.CustomPermissions;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletAvailability;
import com.garderen.portal.portlet.management.external.PortletCategory;
import com.garderen.portal.portlet.management.external.PortletCategoryManager;
import com.garderen.portal.portlet.management.external.PortletCommunicationContext;
import com.garderen.portal.portlet.management.external.PortletInvocationException;
import com.garderen.portal.portlet.management.external.PortletManager;
import com.garderen.portal.portlet.management.external.PortletPermission;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletProperties;
import com.garderen.portal.portlet.management.external.PortletProperty;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletServiceProvider;
import com.garderen.portal.portlet.management.external.PortletSpecies;
import com.garderen.portal.portlet.management.external.PortletTimedOutException;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.PortletTypeManager;
import com.garderen.portal.portlet.management.external.PortletUnavailableException;
import com.garderen.portal.portlet.management.external.event.PortletEventManager;
import com.garderen.portal.portlet.management.external.event.PortletInvokedEvent;
import com.garderen.portal.portlet.management.external.event.events.PortletActionEvent;
import com.garderen.portal.portlet.management.external.event.events.PortletPublishedEvent;
import com.garderen.portal.portlet.management.external.event.events.PortletRenderEvent;
import com.garderen.portal.portlet.management.external.event.events.PortletUnpublishedEvent;
import com.garderen.portal.portlet.management.external.invocationspi.PortletActionRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletActionResponse;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse;
import com.garderen.portal.portlet.management.internal.PortletManagementAPI;
import com.garderen.portal.portlet.management.internal.PortletManagementSystem;
import com.garderen.portal.portlet.management.internal.implementation.PortletInternal;
import com.garderen.portal.portlet.management.internal.implementation.PortletPropertyManagerInternal;
import com.garderen.portal.portlet.management.internal.implementation.invocation.PortletActionBroker;
import com.garderen.portal.portlet.management.internal.implementation.invocation.PortletRenderBroker;
import com.garderen.portal.portlet.management.internal.implementation.provider.PortletServiceProviderRegistry;
import com.garderen.portal.portlet.management.internal.implementation.transaction.Transaction;
import com.garderen.portal.portlet.management.internal.implementation.transaction.TransactionManager;
import com.garderen.portal.portlet.management.internal.implementation.util.PortletAssertion;
import com.garderen.portal.portlet.management.internal.managementspi.PortletManagerSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeSpi;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Equality and hash code rest only on the UID, so two instances loaded separately for the same row
 * compare equal and hash alike.
 */
public class StandardPortlet
implements Portlet, PortletInternal {

    /**
     * Value type saying whether a portlet is local or remote. Instances compare by name, so a kind
     * rebuilt from the stored string "REMOTE" equals the REMOTE constant.
     */
    public static final class PortletKind {

        public String getName() {
            return name;
        }

        public String toString() {
            return name;
        }

        /**
         * Hashes the name only, which matches equals, so equal kinds give equal hash codes.
         */
        public int hashCode() {
            return name.hashCode();
        }

        public boolean equals(Object objectToTest) {
            boolean equal = false;
            // Compares exact classes rather than using instanceof. The class is final, so the two
            // tests agree. Null and foreign objects give false.
            if(objectToTest != null && objectToTest.getClass() == PortletKind.class) {
                if(objectToTest == this)
                    equal = true;
                else
                    equal = name.equals(((PortletKind)objectToTest).name);
            } else {
                equal = false;
            }
            return equal;
        }
        /**
         * Shared constants. A kind built later from the same text is equal to these but is not the
         * same instance.
         */
        public static final PortletKind LOCAL = new PortletKind("LOCAL");
        public static final PortletKind REMOTE = new PortletKind("REMOTE");
        private String name;

        /**
         * Any non-null name is accepted, so kinds other than LOCAL and REMOTE can exist. isRemote
         * treats every such kind as not remote.
         */
        public PortletKind(String name)
        {
            if (name == null)
                throw new NullPointerException("PortletKind.PortletKind(name=NULL){}");

            this.name = name;
        }
    }

    /**
     * Fires a publish or unpublish event only when the published flag differs from the value last
     * announced. That value starts as the flag given to the constructor.
     */
    private class PortletPublisher
    {

        public void refresh()
        {
            // Example: a portlet loaded with published=true, then setPublished(false) and an
            // update save, fires a PortletUnpublishedEvent. A second save with no change fires
            // nothing, because the baseline now matches.
            if (published != publishedUnmodifiable)
            {
                PortletEventManager pEventManager = PortletEventManager.getInstance();
                if (published)
                    pEventManager.firePortletEvent(new PortletPublishedEvent(StandardPortlet.this));
                else
                    pEventManager.firePortletEvent(new PortletUnpublishedEvent(StandardPortlet.this));
            }
            // The baseline is moved up after any event, so later refreshes do not repeat the same
            // event.
            publishedUnmodifiable = published;
        }

    }

    /**
     * Adds this portlet to a category and saves that category. It uses either the category chosen
     * through setPortletCategory or, for a new portlet, the type's default category.
     */
    private class PortletCategoryUpdater
    {

        public void add()
            throws PortletPersistenceException
        {
            // A null UID means setPortletCategory was never called, so nothing changes. The
            // pending UID stays set after the add, so it is applied again on each later update
            // save.
            if (changedPortletCategoryUID != null)
            {
                PortletCategoryManager pCManager = PortletCategoryManager.getInstance();
                PortletCategory newPortletCategory = null;
                try
                {
                    // A UID that does not resolve raises UIDException, which is rethrown as a
                    // persistence error. The cast assumes the UID names a category.
                    newPortletCategory = (PortletCategory)pCManager.getObjectFromUID(changedPortletCategoryUID);
                }
                catch (UIDException uidex)
                {
                    throw new PortletPersistenceException(uidex);
                }
                newPortletCategory.addPortlet(StandardPortlet.this);
                newPortletCategory.save();
            }
        }

        /**
         * Looks up the category whose friendly ID is the type's default category name. If that
         * lookup reports not found, it falls back to the category titled "Other" on the system
         * admin site.
         */
        public void defaultAdd()
            throws PortletPersistenceException
        {
            String defaultPortletCategoryName = portletSpi.getPortletTypeSpi().getDefaultPortletCategoryName();
            PortletCategory defaultCategory = null;
            Site server = null;
            try
            {
                // The admin site is fetched before the friendly-ID lookup. That way the fallback
                // in the catch block already has a site to search.
                server = SiteManager.getInstance().getSystemAdminSite();
                defaultCategory = PortletCategoryManager.getInstance().getPortletCategoryByFriendlyID(defaultPortletCategoryName);
            }
            catch (PortletResourceNotFoundException prnfex)
            {
                try
                {
                    defaultCategory = PortletCategoryManager.getInstance().getPortletCategoryByTitle("Other", server);
                }
                catch (PortletResourceNotFoundException prnfexInner)
                {
                    // Reaching this point means neither the default category nor the fallback
                    // exists. The code treats this as a broken category system and throws an
                    // unchecked exception instead of a persistence error.
                    throw new IllegalStateException((new StringBuffer()).append("The Portlet Category System is in an illegal state. Cannot retrieve the Other Category for the Server Console. Caused By: ").append(prnfexInner.getMessage()).toString());
                }
            }
            catch (SiteException siteex)
            {
                throw new PortletPersistenceException(siteex);
            }
            defaultCategory.addPortlet(StandardPortlet.this);
            defaultCategory.save();
        }

    }

    /**
     * Copies custom properties between the in-memory PortletProperties and this portlet's
     * MetaStore folder, in either direction.
     */
    private class PortletPropertyUpdater
    {

        private void update()
        {
            // The folder is cleared first, so properties removed in memory also disappear from
            // storage. The write is a full replacement, not a merge.
            propertyFolder.clearProperties();
            if (portletProperties != null)
            {
                Iterator iterator = portletProperties.iterator();
                while (iterator.hasNext())
                {
                    PortletProperty property = (PortletProperty)iterator.next();
                    String key = property.getKey();
                    String value = property.getValue();
                    // Entries with a null key are skipped. Null values are passed through as they
                    // stand.
                    if (key != null)
                        propertyFolder.setStringProperty(key, value);
                }

            }
        }

        /**
         * Builds a fresh PortletProperties from every named entry in the folder. The constructor
         * uses it when no properties are supplied.
         */
        private PortletProperties load()
        {
            PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance();
            PortletPropertyManagerInternal portletPropertyManagerInternal = portletManagementAPI.getPortletPropertyImplementation();
            PortletProperties propertiesToReturn = portletPropertyManagerInternal.createPortletProperties();
            String names[] = propertyFolder.getProperties();
            for (int i = 0; i < names.length; i++)
            {
                String name = names[i];
                // Null names are skipped. An empty folder gives an empty properties object.
                if (name != null)
                    propertiesToReturn.setProperty(name, propertyFolder.getProperty(name));
            }

            return propertiesToReturn;
        }

    }

    /**
     * Derives the portlet type UID from the provider portlet's type SPI ID. It returns null when
     * there is no provider portlet yet, as happens when a portlet is built from opaque import
     * state.
     */
    private class PortletTypeResolver
    {

        public String resolve()
            throws PortletPersistenceException, PortletResourceNotFoundException
        {
            String resolvedPortletTypeUID = null;
            if (portletSpi != null)
            {
                PortletType portletType = null;
                PortletTypeSpi portletTypeSpi = portletSpi.getPortletTypeSpi();
                String portletTypeSpID = portletTypeSpi.getID();
                // Not-found and persistence failures from the type lookup propagate unchanged to
                // the constructor.
                portletType = StandardPortletType.getPortletType(portletTypeSpID, false);
                resolvedPortletTypeUID = portletType.getUID();
            }
            return resolvedPortletTypeUID;
        }

    }

    private class PortletLocalizer
    {

        /**
         * Seeds the bundle keyed by this portlet's UID with empty title and description entries
         * and saves it. saveImpl calls it only when creating.
         */
        public void localize()
            throws SettingsException
        {
            EditableLocalizedBundle bundle = EditableLocalizedBundle.getBundle(UID);
            bundle.setValue("title", "");
            bundle.setValue("description", "");
            bundle.save();
        }

        /**
         * Copies every known locale bundle of the template into this portlet's bundle for the same
         * locale, keeping each key's value and comment.
         */
        public void localize(Portlet templateToUse)
            throws SettingsException
        {
            if (templateToUse == null)
                throw new NullPointerException("PortletLocalizer.localize(templateToUse==NULL){}");
            String templateUID = templateToUse.getUID();
            // Only locales that already have settings for the template UID are copied. A template
            // with none leaves this portlet's bundles untouched.
            Collection localesForTemplate = I18NSettingsSource.getAllKnownLocalesForUID(templateUID);
            Iterator iterator = localesForTemplate.iterator();
            // The do-while with an early break is a plain loop over the locales, and it ends when
            // the iterator runs out.
            do
            {
                if (!iterator.hasNext())
                    break;
                Locale locale = (Locale)iterator.next();
                EditableLocalizedBundle currentTemplateBundle = EditableLocalizedBundle.getBundle(templateUID, locale);
                EditableLocalizedBundle copyOfCurrentTemplateBundle = EditableLocalizedBundle.getBundle(UID, locale);
                Enumeration currentTemplateBundleKeys = currentTemplateBundle.getKeys();
                while (currentTemplateBundleKeys.hasMoreElements()) 
                {
                    String currentTemplateBundleKey = (String)currentTemplateBundleKeys.nextElement();
                    String currentTemplateBundleValue = currentTemplateBundle.getString(currentTemplateBundleKey);
                    String currentTemplateBundleComment = currentTemplateBundle.handleGetComment(currentTemplateBundleKey);
                    copyOfCurrentTemplateBundle.addKey(currentTemplateBundleKey, currentTemplateBundleValue, currentTemplateBundleComment);
                }
                // Each locale is saved on its own. A SettingsException midway therefore leaves
                // earlier locales copied and later ones not.
                copyOfCurrentTemplateBundle.save();
            } while (true);
        }

    }

    /**
     * Sets the enclosing provider field from one of three sources, and finds a provider portlet
     * once a provider is known.
     */
    private class PortletProviderResolver
    {

        /**
         * Looks up the portlet type by UID and takes its service provider. A null UID leaves
         * provider unchanged. An unresolved UID becomes a persistence error.
         */
        private void resolveProviderByType(String portletTypeUID)
            throws PortletPersistenceException
        {
            if (portletTypeUID != null)
            {
                PortletTypeManager pTManager = PortletTypeManager.getInstance();
                try
                {
                    PortletType portletType = (PortletType)pTManager.getObjectFromUID(portletTypeUID);
                    provider = portletType.getPortletServiceProvider();
                }
                catch (UIDException uidex)
                {
                    throw new PortletPersistenceException(uidex);
                }
            }
        }

        /**
         * Looks up the provider in the registry by name. A null name leaves provider unchanged.
         */
        private void resolveProviderByName(String serviceProviderName)
            throws PortletResourceNotFoundException
        {
            PortletServiceProviderRegistry registry = PortletServiceProviderRegistry.getInstance();
            if (serviceProviderName != null)
                provider = registry.getPortletServiceProviderByName(serviceProviderName);
        }

        /**
         * Looks up the provider that owns the manager of the given provider portlet. A null
         * portlet leaves provider unchanged.
         */
        private void resolveProviderByProviderPortlet(PortletSpi portletSpi)
            throws PortletResourceNotFoundException
        {
            PortletServiceProviderRegistry registry = PortletServiceProviderRegistry.getInstance();
            if (portletSpi != null)
                provider = registry.getPortletServiceProviderByManager(portletSpi.getManager());
        }

        /**
         * Asks the current provider's manager for the portlet with the given provider ID. provider
         * must already be set, because the manager is taken from it. A null ID returns null.
         */
        private PortletSpi resolveProviderPortlet(String portletSpID)
            throws PortletResourceNotFoundException, PortletPersistenceException
        {
            PortletSpi resolvedPorltetSpi = null;
            PortletManagerSpi portletManagerSpi = PortletServiceProviderRegistry.getInstance().getPortletManager(provider);
            if (portletSpID != null)
                resolvedPorltetSpi = portletManagerSpi.getPortlet(portletSpID);
            return resolvedPorltetSpi;
        }

    }

    /**
     * Column names, size limits and SQL text for the Portlets table. The SIZE constants bound the
     * setters and checkInput. The insert and update statements list the fourteen columns in the
     * order saveToDB binds them.
     */
    public static final class DBDictionary
    {

        public static final String TABLE_PORTLETS = "Portlets";
        public static final String TABLE_PORTLETS_COLUMN_UID = "portlet_uid";
        public static final String TABLE_PORTLETS_COLUMN_TYPE_UID = "portlet_type_uid";
        public static final String TABLE_PORTLETS_COLUMN_SERVICE_PROVIDER_ID = "service_provider_id";
        public static final String TABLE_PORTLETS_COLUMN_FRIENDLY_ID = "friendly_id";
        public static final String TABLE_PORTLETS_COLUMN_TITLE = "title";
        public static final String TABLE_PORTLETS_COLUMN_DESCRIPTION = "description";
        public static final String TABLE_PORTLETS_COLUMN_CREATED_DATE = "created_date";
        public static final String TABLE_PORTLETS_COLUMN_PORTLET_SPECIES_NAME = "portlet_species_name";
        public static final String TABLE_PORTLETS_COLUMN_WIDTH = "width";
        public static final String TABLE_PORTLETS_COLUMN_TIMEOUT = "timeout";
        public static final String TABLE_PORTLETS_COLUMN_CHROME_DISLAYED = "chrome_displayed";
        public static final String TABLE_PORTLETS_COLUMN_PUBLISHED = "published";
        public static final String TABLE_PORTLETS_COLUMN_SELECTABLE = "selectable";
        public static final String TABLE_PORTLETS_COLUMN_KIND = "kind";
        /**
         * Lengths are checked in Java before any write. For example, a 129-character friendly ID
         * is rejected by setFriendlyID before it reaches the database.
         */
        public static final int SIZE_OF_TABLE_PORTLETS_COLUMN_UID = 64;
        public static final int SIZE_OF_TABLE_PORTLETS_COLUMN_TYPE_UID = 64;
        public static final int SIZE_OF_TABLE_PORTLETS_COLUMN_SERVICE_PROVIDER_ID = 64;
        public static final int SIZE_OF_TABLE_PORTLETS_COLUMN_FRIENDLY_ID = 128;
        public static final int SIZE_OF_TABLE_PORTLETS_COLUMN_PORTLET_SPECIES_NAME = 32;
        public static final int SIZE_OF_TABLE_PORTLETS_COLUMN_TITLE = 255;
        public static final int SIZE_OF_TABLE_PORTLETS_COLUMN_DESCRIPTION = 255;
        public static final int SIZE_OF_TABLE_PORTLETS_COLUMN_KIND = 32;
        public static final String RETRIEVE_PORTLETS_BY_PORTLET_TYPE_STMT = "SELECT * FROM Portlets WHERE(portlet_type_uid=?)";
        public static final String RETRIEVE_PORTLET_BY_UID_STMT = "SELECT * FROM Portlets WHERE(portlet_uid=?)";
        public static final String RETRIEVE_PORTLET_BY_FRIENDLY_ID_STMT = "SELECT * FROM Portlets WHERE(friendly_id=?)";
        public static final String RETRIEVE_PORTLET_BY_SPID_STMT_ = "SELECT * FROM Portlets WHERE(service_provider_id=?)";
        public static final String RETRIEVE_PORTLET_UID_BY_SPID_STMT_ = "SELECT portlet_uid FROM Portlets WHERE(service_provider_id=?)";
        /**
         * Fourteen placeholders, portlet_uid through kind, matched by parameter indexes 1 to 14 in
         * saveToDB.
         */
        public static final String PORTLET_INSERT_STMT = "INSERT INTO Portlets (portlet_uid,portlet_type_uid,service_provider_id,friendly_id,title,description,created_date,portlet_species_name,width,timeout,chrome_displayed,published,selectable,kind) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        /**
         * Sets the same fourteen columns and adds a fifteenth placeholder for the WHERE key, which
         * saveToDB binds to the UID again.
         */
        public static final String PORTLET_UPDATE_STMT = "UPDATE Portlets SET portlet_uid=?, portlet_type_uid=?, service_provider_id=?, friendly_id=?, title=?, description=?, created_date=?, portlet_species_name=?, width=?, timeout=?, chrome_displayed=?, published=?, selectable=?, kind=? WHERE  portlet_uid=?";
        public static final String PORTLET_DELETE_STMT = "DELETE FROM Portlets WHERE portlet_uid=?";

    }


    /**
     * Creates a new, unsaved portlet of the given type with a fresh UID, the type's title and
     * description, default width and timeout, chrome shown, unpublished and selectable. No
     * provider portlet is passed, so the first save asks the provider to create one.
     */
    public StandardPortlet(PortletType portletType)
        throws PortletResourceNotFoundException, PortletPersistenceException
    {
        this(null, UniqueIDFactory.makeUID(), portletType.getUID(), null, null, portletType.getTitle(), portletType.getDescription(), null, PortletSpecies.STANDARD_PORTLET.getName(), DEFAULT_WIDTH, DEFAULT_TIMEOUT, true, false, true, null, null, null, portletType.getPortletServiceProvider().getName(), false);
    }

    /**
     * Builds a duplicate of an existing portlet. It gets a fresh UID, copied settings and
     * properties, and the source's provider portlet with isDuplicated set. The first save then
     * asks the provider for a copy instead of sharing that portlet.
     */
    public StandardPortlet(Portlet portlet)
        throws PortletResourceNotFoundException, PortletPersistenceException
    {
        // The cast requires the source to be a StandardPortlet; any other Portlet implementation
        // raises ClassCastException.
        this(((StandardPortlet)portlet).getPortletSpi(), UniqueIDFactory.makeUID(), portlet.getPortletType().getUID(), null, null, portlet.getTitle(), portlet.getDescription(), null, portlet.getPortletSpecies().getName(), portlet.getWidth(), portlet.getTimeoutInSeconds(), portlet.isChromeDisplayed(), portlet.isPublished(), portlet.isSelectable(), portlet.isRemote() ? PortletKind.REMOTE.toString() : PortletKind.LOCAL.toString(), portlet.getProperties(), null, portlet.getPortletServiceProvider().getName(), true);
    }

    /**
     * Used for portlets rebuilt from stored or imported data. No provider portlet or type UID is
     * passed, so both are resolved from spID, or left null when opaque provider state is given for
     * import.
     */
    public StandardPortlet(String UID, String spID, String friendlyID, String title, String description, String portletSpeciesName, int width, int timeout, boolean chromeDisplayed, 
            boolean published, boolean selectable, String kind, PortletProperties portletProperties, InputStream providerOpaqueState, String serviceProviderName)
        throws PortletResourceNotFoundException, PortletPersistenceException
    {
        this(null, UID, null, spID, friendlyID, title, description, null, portletSpeciesName, width, timeout, chromeDisplayed, published, selectable, kind, portletProperties, providerOpaqueState, serviceProviderName, false);
    }

    /**
     * Resolution order matters. The provider must be set before resolveProviderPortlet, which asks
     * that provider's manager. The provider portlet must be set before the type resolver, which
     * reads its type SPI. The kind default also needs the provider.
     */
    protected StandardPortlet(PortletSpi portletSpi, String UID, String typeUID, String spID, String friendlyID, String title, String description, Timestamp createdDate, String portletSpeciesName, 
            int width, int timeout, boolean chromeDisplayed, boolean published, boolean selectable, String kind, PortletProperties portletProperties, InputStream providerOpaqueState, 
            String serviceProviderName, boolean isDuplicated)
        throws PortletResourceNotFoundException, PortletPersistenceException
    {
        // Defaults are assigned first. The current time stays as the created date only when no
        // stored timestamp is passed.
        this.createdDate = new Date();
        portletSpecies = PortletSpecies.STANDARD_PORTLET;
        this.width = 0;
        this.timeout = 20;
        portletCategoryUpdater = new PortletCategoryUpdater();
        portletLocalizer = new PortletLocalizer();
        portletPropertyUpdater = new PortletPropertyUpdater();
        portletPublisher = new PortletPublisher();
        portletTypeResolver = new PortletTypeResolver();
        portletProviderResolver = new PortletProviderResolver();
        // Validation runs before the MetaStore folder is opened, so bad input fails before storage
        // is touched.
        checkInput(UID, UID, title, description, width, timeout);
        // The folder path is the portlet root plus the UID; for example, UID abc gives
        // /system/portlets/abc.
        propertyFolder = MetaStore.getDefaultMetaStore().getFolder((new StringBuffer()).append("/system/portlets/").append(UID).toString(), true);
        // Supplied properties win. Otherwise whatever is already stored in this UID's folder is
        // loaded.
        if (portletProperties == null)
            portletProperties = portletPropertyUpdater.load();
        this.portletProperties = portletProperties;
        this.UID = UID;
        // Throws PortletResourceNotFoundException if none of provider portlet, provider name or
        // type UID yields a provider.
        resolveProvider(typeUID, portletSpi, serviceProviderName);
        // When opaque state is present, the provider portlet stays null here. The first save
        // creates it by import.
        if (portletSpi == null && providerOpaqueState == null)
            portletSpi = portletProviderResolver.resolveProviderPortlet(spID);
        this.portletSpi = portletSpi;
        // Runs only when no type UID was given. With no provider portlet the UID stays null until
        // saveToProvider or saveImpl fills it in.
        if (typeUID == null)
            typeUID = portletTypeResolver.resolve();
        portletTypeUID = typeUID;
        // a placeholder friendly ID is replaced with a generated one on first save
        this.friendlyID = friendlyID == null ? "temp_friendly_id" : friendlyID;
        this.title = title;
        this.description = description;
        if (createdDate != null)
            this.createdDate = createdDate;
        // A null species name keeps the STANDARD_PORTLET default set above.
        if (portletSpeciesName != null)
            portletSpecies = new PortletSpecies(portletSpeciesName);
        this.width = width;
        this.timeout = timeout;
        this.chromeDisplayed = chromeDisplayed;
        this.published = published;
        // Baseline for PortletPublisher, so a save with an unchanged flag fires no event.
        publishedUnmodifiable = published;
        this.selectable = selectable;
        // A stored kind string wins. Otherwise the provider decides: REMOTE for a remote provider,
        // LOCAL for any other.
        if (kind != null)
            this.kind = new PortletKind(kind);
        else
            this.kind = provider.isRemoteProvider() ? PortletKind.REMOTE : PortletKind.LOCAL;
        this.providerOpaqueState = providerOpaqueState;
        // The duplicate flag is consumed and cleared by the first create-mode save.
        this.isDuplicated = isDuplicated;
    }

    /**
     * Null is rejected here before PortletLocalizer checks it again. Otherwise the template's
     * localized bundles are copied into this portlet's bundles.
     */
    public void localize(Portlet templateToUse)
        throws SettingsException
    {
        if (templateToUse == null)
        {
            throw new NullPointerException("StandardPortlet.localize(templateToUse==NULL){}");
        } else
        {
            portletLocalizer.localize(templateToUse);
            return;
        }
    }

    /**
     * Tries sources in fixed priority: provider portlet, then provider name, then type UID. Only
     * the first non-null source is used, so a lookup there that leaves provider null is not
     * retried with the next source.
     */
    private void resolveProvider(String portletTypeUID, PortletSpi portletSpi, String serviceProviderName)
        throws PortletResourceNotFoundException, PortletPersistenceException
    {
        if (provider == null && portletSpi != null)
            portletProviderResolver.resolveProviderByProviderPortlet(portletSpi);
        else
        if (provider == null && serviceProviderName != null)
            portletProviderResolver.resolveProviderByName(serviceProviderName);
        else
        if (provider == null && portletTypeUID != null)
            portletProviderResolver.resolveProviderByType(portletTypeUID);
        // Finishing with no provider is an error, because the kind default, the provider-portlet
        // lookup and every provider call depend on it.
        if (provider == null)
            throw new PortletResourceNotFoundException("StandardPortlet.resolveProvider(typeUID,portletSpi,serviceProviderName).Cannot resolve provider.");
        else
            return;
    }

    public PortletSpi getPortletSpi()
    {
        return portletSpi;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public Date getCreatedDate()
    {
        return createdDate;
    }

    public String getFriendlyID()
    {
        return friendlyID;
    }

    public PortletServiceProvider getPortletServiceProvider()
    {
        return provider;
    }

    public int getWidth()
    {
        return width;
    }

    public int getTimeoutInSeconds()
    {
        return timeout;
    }

    /**
     * Delegates to the category manager for the given site. A null site is rejected before the
     * lookup.
     */
    public PortletCategory getPortletCategory(Site site)
        throws PortletPersistenceException, PortletResourceNotFoundException
    {
        if (site == null)
            throw new NullPointerException("StandardPortlet.getPortletCategory(site=NULL){}");
        return PortletCategoryManager.getInstance().getPortletCategoryByPortlet(this, site);
    }

    public PortletSpecies getPortletSpecies()
    {
        return portletSpecies;
    }

    /**
     * Resolves the stored type UID through the type manager on every call. An unknown UID surfaces
     * as PortletPersistenceException.
     */
    public PortletType getPortletType()
        throws PortletPersistenceException
    {
        try
        {
            return (PortletType)PortletTypeManager.getInstance().getObjectFromUID(portletTypeUID);
        }
        catch (UIDException uidex)
        {
            throw new PortletPersistenceException(uidex);
        }
    }

    /**
     * A provider that returns no custom permissions gets an empty map instead of null, so the
     * wrapper always has a map.
     */
    public CustomPermissions getCustomPermissions()
        throws AuthorizationSpaceException
    {
        Map customPermissions = portletSpi.getCustomPermissions();
        if (customPermissions == null)
            customPermissions = new HashMap();
        return new StandardCustomPermissions(customPermissions);
    }

    public PortletProperties getProperties()
    {
        return portletProperties;
    }

    public boolean isSelectable()
    {
        return selectable;
    }

    public boolean isPublished()
    {
        return published;
    }

    public boolean isChromeDisplayed()
    {
        return chromeDisplayed;
    }

    /**
     * Availability comes straight from the provider portlet, so portletSpi must already be set.
     */
    public PortletAvailability getPortletAvailability()
        throws PortletPersistenceException
    {
        return portletSpi.getPortletAvailability();
    }

    /**
     * Only a kind equal to REMOTE counts. LOCAL and any other name are treated as local.
     */
    public boolean isRemote()
    {
        return kind.equals(PortletKind.REMOTE);
    }

    /**
     * Maps the mode to the permission it needs. View, help, about and preview need ENABLED. Edit
     * needs EDITABLE. Edit-defaults and config need CAN_EDIT_DETAILS.
     */
    public boolean isAuthorized(User user, PortletMode portletMode, Site siteContext)
    {
        boolean accept = false;
        // Any null argument denies access instead of throwing.
        if (user == null || portletMode == null || siteContext == null)
            {accept= false;
            return accept;}
        if (portletMode.equals(PortletMode.VIEW) || portletMode.equals(PortletMode.HELP) || portletMode.equals(PortletMode.ABOUT) || portletMode.equals(PortletMode.PREVIEW))
            accept = isAuthorized(user, PortletPermission.ENABLED, siteContext);
        else
        if (portletMode.equals(PortletMode.EDIT))
            accept = isAuthorized(user, PortletPermission.EDITABLE, siteContext);
        else
        if (portletMode.equals(PortletMode.EDIT_DEFAULTS) || portletMode.equals(PortletMode.CONFIG))
            accept = isAuthorized(user, PortletPermission.CAN_EDIT_DETAILS, siteContext);
        // A mode outside those listed leaves accept false, so unlisted modes are denied.
        return accept;
    }

    /**
     * Grants access when the user holds the permission in the system context or in the given site.
     * The system check runs first, and if it passes the site check is skipped.
     */
    public boolean isAuthorized(User user, PortletPermission portletPermission, Site siteContext)
    {
        boolean accept = false;
        if (user == null || portletPermission == null || siteContext == null)
        {
            accept = false;
            return accept;
        }
        Permission permission = portletPermission.getPermission();
        String permissionID = permission.getID();
        accept = AuthorizationUtils.isAuthorized(this, user, AuthorizationDictionary.SYSTEM_CONTEXT, permissionID, true, false, false, false, false) || AuthorizationUtils.isAuthorized(this, user, siteContext, permissionID, true, false, false, false, false);
        return accept;
    }

    /**
     * Null arguments throw. A provider that reports the resource missing is treated as not
     * supporting the combination; the exception is logged at debug level, not rethrown.
     */
    public boolean isSupported(String mimeType, PortletMode portletMode)
        throws PortletPersistenceException
    {
        if (mimeType == null)
            throw new NullPointerException("StandardPortletType.isSupported(mimeType=NULL,portletMode){}");
        if (portletMode == null)
            throw new NullPointerException("StandardPortletType.isSupported(mimeType,portletMode=NULL){}");
        boolean supported = false;
        try
        {
            supported = portletSpi.isSupported(mimeType, portletMode);
        }
        catch (PortletResourceNotFoundException pex)
        {
            supported = false;
            LOG.debug(pex);
        }
        return supported;
    }

    /**
     * Accepts only values that pass the assertion helper against the 128-character column limit.
     * Uniqueness is not checked here, and the value is written only by the next save.
     */
    public void setFriendlyID(String friendlyID)
    {
        if (!PortletAssertion.isIgnWhspLenValid(friendlyID, DBDictionary.SIZE_OF_TABLE_PORTLETS_COLUMN_FRIENDLY_ID, false))
        {
            throw new IllegalArgumentException("portlet friendlyID must be at least one character and at most 128 characters.");
        } else
        {
            this.friendlyID = friendlyID;
            return;
        }
    }

    /**
     * Same check as the friendly ID, but against the 255-character title column.
     */
    public void setTitle(String title)
    {
        if (!PortletAssertion.isIgnWhspLenValid(title, DBDictionary.SIZE_OF_TABLE_PORTLETS_COLUMN_TITLE, false))
        {
            throw new IllegalArgumentException("portlet title must be at least one character long and at most 255 characters");
        } else
        {
            this.title = title;
            return;
        }
    }

    /**
     * Null is allowed and clears the description, which saveToDB then writes as SQL NULL. Non-null
     * values are checked against the 255-character limit.
     */
    public void setDescription(String description)
    {
        if (description != null && !PortletAssertion.isIgnWhspLenValid(description, DBDictionary.SIZE_OF_TABLE_PORTLETS_COLUMN_DESCRIPTION, false))
        {
            throw new IllegalArgumentException("portlet description cannot exceed 255 characters.");
        } else
        {
            this.description = description;
            return;
        }
    }

    public void setSelectable(boolean selectable)
    {
        this.selectable = selectable;
    }

    /**
     * Zero is accepted and is also the default width. Only negative values are rejected.
     */
    public void setWidth(int widthInPixels)
    {
        if (widthInPixels < 0)
        {
            throw new IllegalArgumentException("StandardPortlet.getWidth(widthInPixels<0)");
        } else
        {
            width = widthInPixels;
            return;
        }
    }

    public void setChromeDisplayed(boolean chromeDisplayed)
    {
        this.chromeDisplayed = chromeDisplayed;
    }

    /**
     * Only the flag changes here. The publish or unpublish event fires on the next update save,
     * through PortletPublisher.
     */
    public void setPublished(boolean published)
    {
        this.published = published;
    }

    /**
     * Normalizes to the text LOCAL or REMOTE, so a custom kind name is reported as LOCAL.
     */
    public String getPortletKind()
    {
        PortletKind portletKind = isRemote() ? PortletKind.REMOTE : PortletKind.LOCAL;
        return portletKind.toString();
    }

    /**
     * Zero is accepted. A portlet built from a type starts at DEFAULT_TIMEOUT, 20 seconds.
     */
    public void setTimeoutInSeconds(int timeout)
    {
        if (timeout < 0)
        {
            throw new IllegalArgumentException("cannot set timeout to less than 0. StandardPortlet.setTimeoutInSeconds(int)");
        } else
        {
            this.timeout = timeout;
            return;
        }
    }

    /**
     * Only the category UID is recorded. The portlet joins that category on the next update save;
     * a create save uses the default category instead.
     */
    public void setPortletCategory(PortletCategory portletCategory)
    {
        if (portletCategory == null)
        {
            throw new NullPointerException("StandardPortlet.setPortletCategory(portletCategory=NULL){}");
        } else
        {
            changedPortletCategoryUID = portletCategory.getUID();
            return;
        }
    }

    /**
     * With markup caching on in both the system and the provider, the action broker is called
     * first, then the provider handles the action. An action event with the request's mode and
     * window state fires only if the provider call returns normally.
     */
    public void doAction(PortletActionRequest portletActionRequest, PortletActionResponse portletActionResponse)
        throws PortletUnavailableException, PortletInvocationException, PortletPersistenceException
    {
        if (portletActionRequest == null)
            throw new NullPointerException("StandardPortlet.doAction(portletActionRequest==NULL,portletActionResponse){}");
        if (portletActionResponse == null)
            throw new NullPointerException("StandardPortlet.doAction(portletActionRequest,portletActionResponse==NULL){}");
        PortletManagementSystem portletManagementSystem = PortletManagementSystem.getInstance();
        // Both flags must be true; if either is false the broker is skipped and only the provider
        // sees the action.
        if (portletManagementSystem.supportsMarkupCaching() && getPortletServiceProvider().supportsMarkupCaching())
            PortletActionBroker.getInstance().doAction(portletSpi, portletActionRequest);
        portletSpi.doAction(portletActionRequest, portletActionResponse);
        PortletEventManager portletEventManager = PortletEventManager.getInstance();
        PortletMode portletMode = portletActionRequest.getPortletMode();
        PortletWindowState portletWindowState = portletActionRequest.getPortletWindowState();
        PortletInvokedEvent portletInvokedEvent = new PortletActionEvent(this, portletMode, portletWindowState);
        portletEventManager.firePortletEvent(portletInvokedEvent);
    }

    /**
     * With caching on in both places, targeted and untargeted requests go to different broker
     * methods, which receive the provider portlet. Otherwise the provider pre-renders directly. No
     * event is fired for pre-render.
     */
    public void doPreRender(PortletRenderRequest portletRenderRequest, PortletRenderResponse portletRenderResponse)
        throws PortletUnavailableException, PortletInvocationException, PortletResourceNotFoundException, PortletPersistenceException, PortletTimedOutException
    {
        if (portletRenderRequest == null)
            throw new NullPointerException("StandardPortlet.doAction(portletRenderRequest==NULL,portletRenderResponse){}");
        if (portletRenderResponse == null)
            throw new NullPointerException("StandardPortlet.doAction(portletRenderRequest,portletRenderResponse==NULL){}");
        PortletManagementSystem portletManagementSystem = PortletManagementSystem.getInstance();
        PortletRenderBroker portletRenderBroker = PortletRenderBroker.getInstance();
        if (portletManagementSystem.supportsMarkupCaching() && getPortletServiceProvider().supportsMarkupCaching())
        {
            if (portletRenderRequest.isTargeted())
                portletRenderBroker.doTargetedPreRender(portletSpi, portletRenderRequest, portletRenderResponse);
            else
                portletRenderBroker.doPreRender(portletSpi, portletRenderRequest, portletRenderResponse);
        } else
        {
            portletSpi.doPreRender(portletRenderRequest, portletRenderResponse);
        }
    }

    /**
     * Renders through the broker when both the system and the provider support markup caching, and
     * otherwise directly through the provider. A render event fires once rendering returns without
     * an exception.
     */
    public void doRender(PortletRenderRequest portletRenderRequest, PortletRenderResponse portletRenderResponse)
        throws PortletUnavailableException, PortletInvocationException, PortletPersistenceException, PortletTimedOutException
    {
        if (portletRenderRequest == null)
            throw new NullPointerException("StandardPortlet.doAction(portletRenderRequest==NULL,portletRenderResponse){}");
        if (portletRenderResponse == null)
            throw new NullPointerException("StandardPortlet.doAction(portletRenderRequest,portletRenderResponse==NULL){}");
        PortletManagementSystem portletManagementSystem = PortletManagementSystem.getInstance();
        PortletRenderBroker portletRenderBroker = PortletRenderBroker.getInstance();
        if (portletManagementSystem.supportsMarkupCaching() && getPortletServiceProvider().supportsMarkupCaching())
            portletRenderBroker.doRender(portletSpi, portletRenderRequest, portletRenderResponse);
        else
            portletSpi.doRender(portletRenderRequest, portletRenderResponse);
        PortletEventManager portletEventManager = PortletEventManager.getInstance();
        PortletMode portletMode = portletRenderRequest.getPortletMode();
        PortletWindowState portletWindowState = portletRenderRequest.getPortletWindowState();
        PortletInvokedEvent portletInvokedEvent = new PortletRenderEvent(this, portletMode, portletWindowState);
        portletEventManager.firePortletEvent(portletInvokedEvent);
    }

    /**
     * Passes this portlet as both arguments to the lock manager's acquire call.
     */
    public void lock()
        throws LockException
    {
        LockManager.getInstance().acquire(this, this);
    }

    /**
     * Delegates to StandardPortletManager.savePortlet instead of writing anything directly.
     */
    public void save()
        throws PortletPersistenceException
    {
        StandardPortletManager.getInstance().savePortlet(this);
    }

    /**
     * Order matters. The provider portlet is created, duplicated, imported or saved first, because
     * the row stores its ID and the generated friendly ID comes from its type. Then the row is
     * written, then properties, then registration or category and publish updates.
     */
    public void saveImpl(boolean create)
        throws PortletResourceNotFoundException, PortletPersistenceException
    {
        saveToProvider(create);
        // Fills the type UID from the provider portlet when it is still unknown after the provider
        // step. It stays null if the type lookup returns none.
        if (portletTypeUID == null)
        {
            PortletType portletType = StandardPortletType.getPortletType(portletSpi.getPortletTypeSpi());
            if (portletType != null)
                portletTypeUID = portletType.getUID();
        }
        // Only a new portlet still holding the placeholder gets a generated ID. An explicit
        // friendly ID passed at construction is kept.
        if (create && friendlyID.equals("temp_friendly_id"))
            setFriendlyID();
        saveToDB(create);
        // Properties are written after the row, as a full replacement of the folder contents.
        portletPropertyUpdater.update();
        Exception e = null;
        try
        {
            // A new portlet is registered under its UID and given empty localized title and
            // description. It is then placed in the type's default category, a step skipped while
            // the system is upgrading.
            if (create)
            {
                register();
                portletLocalizer.localize();
                if (!PortletManagementSystem.isUpgrading())
                    portletCategoryUpdater.defaultAdd();
            } else
            {
                // An existing portlet gets any pending category change, then a publish or
                // unpublish event if the flag changed.
                portletCategoryUpdater.add();
                portletPublisher.refresh();
            }
        }
        catch (SettingsException setex)
        {
            e = setex;
        }
        catch (UIDException uidex)
        {
            e = uidex;
        }
        finally
        {
            // A SettingsException or UIDException from the steps above is rethrown as
            // PortletPersistenceException.
            if (e != null)
                throw new PortletPersistenceException(e);
        }
        return;
    }

    /**
     * Generates a friendly ID from the type title with whitespace removed and lower-cased, plus an
     * index. Example: a type titled "News Feed" gives "newsfeed1"; if that is taken, the manager
     * supplies a new ID built from "newsfeed".
     */
    private void setFriendlyID()
        throws PortletPersistenceException
    {
        // Without a provider portlet no ID is generated, so the placeholder is what saveToDB
        // writes.
        if (portletSpi != null)
        {
            PortletManager portletManager = PortletManager.getInstance();
            StandardPortletManager standardPortletManager = StandardPortletManager.getInstance();
            String baseFriendlyID = getPortletType().getTitle();
            // A null type title cannot produce an ID, so it fails with a message naming the
            // portlet's UID.
            if (baseFriendlyID == null){
                throw new NullPointerException((new StringBuffer()).append("Portlet Type title for Portlet with UID ").append(UID).append(" is null. Cannot proceed with friendlyID creation.").toString());}
            baseFriendlyID = StringUtils.removeWhitespace(baseFriendlyID);
            baseFriendlyID = baseFriendlyID.toLowerCase();
            String indexedFriendlyID = (new StringBuffer()).append(baseFriendlyID).append("1").toString();
            if (portletManager.usesFriendlyID(indexedFriendlyID))
                indexedFriendlyID = standardPortletManager.getNewFriendlyID(baseFriendlyID);
            // Goes through the public setter, so a generated ID over 128 characters raises
            // IllegalArgumentException.
            setFriendlyID(indexedFriendlyID);
            // The provider portlet is saved again after the friendly ID is assigned.
            portletSpi.save();
        }
    }

    /**
     * Writes all fourteen columns inside the current transaction: an insert for a new portlet, or
     * an update keyed by UID for an existing one.
     */
    private void saveToDB(boolean create)
        throws PortletPersistenceException
    {
        Transaction t = TransactionManager.getInstance().getTransaction();
        t.begin();
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = t.getConnection();
            if (connection == null)
                throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
            statement = connection.prepareStatement(create ? "INSERT INTO Portlets (portlet_uid,portlet_type_uid,service_provider_id,friendly_id,title,description,created_date,portlet_species_name,width,timeout,chrome_displayed,published,selectable,kind) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" : "UPDATE Portlets SET portlet_uid=?, portlet_type_uid=?, service_provider_id=?, friendly_id=?, title=?, description=?, created_date=?, portlet_species_name=?, width=?, timeout=?, chrome_displayed=?, published=?, selectable=?, kind=? WHERE  portlet_uid=?");
            statement.setString(1, UID);
            statement.setString(2, portletTypeUID);
            // The provider portlet must be set here. saveToProvider ensures this for creates and
            // throws otherwise on updates that have no import.
            statement.setString(3, portletSpi.getID());
            statement.setString(4, friendlyID);
            statement.setString(5, title);
            // A null description is bound as SQL NULL with an explicit VARCHAR type.
            if (description == null)
                statement.setNull(6, Types.VARCHAR);
            else
                statement.setString(6, description);
            // The created Date becomes a Timestamp with the same milliseconds.
            statement.setTimestamp(7, new Timestamp(createdDate.getTime()));
            statement.setString(8, portletSpecies.getName());
            statement.setInt(9, width);
            statement.setInt(10, timeout);
            statement.setBoolean(11, chromeDisplayed);
            statement.setBoolean(12, published);
            statement.setBoolean(13, selectable);
            statement.setString(14, kind.name);
            // Only the update statement has the fifteenth placeholder, the WHERE key.
            if (!create)
                statement.setString(15, UID);
            statement.executeUpdate();
            return;
        }
        catch (SQLException sqlex)
        {
            // On create, an integrity-constraint violation, such as a row with this UID already
            // present, returns without error and without marking the transaction corrupt.
            if (create && DBManagerUtils.isIntegrityConstraintViolation(sqlex.getSQLState()))
                return;
            // Any other SQL failure marks the transaction corrupt before being rethrown as a
            // persistence error.
            t.setToCorrupt();
            throw new PortletPersistenceException(sqlex);
        }
        catch (TimeoutException toex)
        {
            // A timeout is rethrown without marking the transaction corrupt.
            throw new PortletPersistenceException(toex);
        }
        finally
        {
            // The statement is closed and the transaction ended on every path. A failure to close
            // is only logged, so it cannot replace the outcome of the write.
            try
            {
                if (statement != null)
                    statement.close();
            }
            catch (SQLException sqlex)
            {
                LOG.warning(sqlex);
            }
            // end() pairs with the begin() at the top and runs whether or not the write succeeded.
            t.end();
        }
    }

    /**
     * Decides how the provider portlet is obtained or updated. On create: duplicate when flagged,
     * import when opaque state is given, otherwise create one from the type's SPI. On update:
     * import pending opaque state, otherwise save the existing portlet.
     */
    private void saveToProvider(boolean create)
        throws PortletPersistenceException, PortletResourceNotFoundException
    {
        if (create)
        {
            // A provider portlet present on create and not flagged as duplicated is kept as it is,
            // with no provider call.
            if (portletSpi != null)
            {
                if (isDuplicated)
                {
                    portletSpi = doProviderDuplicate();
                    // Cleared so a later create-mode save does not duplicate again.
                    isDuplicated = false;
                }
            } else
            if (providerOpaqueState != null)
            {
                portletSpi = doProviderImport(providerOpaqueState);
                // The stream is dropped once imported, so the next save does not import it again.
                // The type UID is then taken from the imported portlet's type.
                providerOpaqueState = null;
                PortletType portletType = StandardPortletType.getPortletType(portletSpi.getPortletTypeSpi());
                portletTypeUID = portletType.getUID();
            } else
            {
                // The cast requires the portlet type to be a StandardPortletType.
                PortletTypeSpi portletTypeSpi = ((StandardPortletType)getPortletType()).getPortletTypeSpi();
                portletSpi = doProviderCreate(portletTypeSpi);
            }
            // Stops creation when duplicate, import or create produced no provider portlet.
            if (portletSpi == null)
                throw new PortletPersistenceException("Unable to initialize service provider portlet. Therefore cannot proceed with portlet creation.");
        } else
        {
            if (providerOpaqueState != null)
            {
                portletSpi = doProviderImport(providerOpaqueState);
                providerOpaqueState = null;
                PortletType portletType = StandardPortletType.getPortletType(portletSpi.getPortletTypeSpi());
                portletTypeUID = portletType.getUID();
            } else
            if (portletSpi != null)
                doProviderSave();
            else
                throw new IllegalStateException("for a working portlet, the portletSpi cannot ever be null. StandardPortlet.saveToProvider(){portletSpi=NULL}");
        }
    }

    /**
     * Each provider call goes through one protected method, so a subclass can replace how provider
     * portlets are created, duplicated, saved, deleted or imported.
     */
    protected PortletSpi doProviderCreate(PortletTypeSpi portletTypeSpi)
        throws PortletResourceNotFoundException, PortletPersistenceException
    {
        // Uses the provider resolved at construction to find the manager that creates a portlet
        // for the given type SPI.
        PortletServiceProvider provider = getPortletServiceProvider();
        PortletManagerSpi manager = PortletServiceProviderRegistry.getInstance().getPortletManager(provider);
        return manager.createPortlet(portletTypeSpi);
    }

    protected PortletSpi doProviderDuplicate()
        throws PortletPersistenceException
    {
        return portletSpi.duplicate();
    }

    protected void doProviderSave()
        throws PortletPersistenceException
    {
        portletSpi.save();
    }

    protected void doProviderDelete()
        throws PortletPersistenceException
    {
        portletSpi.delete();
    }

    /**
     * Passes the stream as is to the provider's manager, which builds the provider portlet from
     * it.
     */
    protected PortletSpi doProviderImport(InputStream providerOpaqueState)
        throws PortletPersistenceException, PortletResourceNotFoundException
    {
        PortletServiceProvider provider = getPortletServiceProvider();
        PortletManagerSpi manager = PortletServiceProviderRegistry.getInstance().getPortletManager(provider);
        return manager.importPortlet(providerOpaqueState);
    }

    /**
     * Registers this portlet in the UID registry. saveImpl does this only on create.
     */
    private void register()
        throws UIDException
    {
        UIDRegistry.getInstance().registerUID(this);
    }

    private void deregister()
        throws UIDException
    {
        UIDRegistry.getInstance().deregisterUID(this);
    }

    /**
     * Delegates to StandardPortletManager.deletePortlet instead of removing anything directly.
     */
    public void delete()
        throws PortletPersistenceException
    {
        StandardPortletManager.getInstance().deletePortlet(this);
    }

    /**
     * Removes the provider portlet first, then the table row, then the property folder, then the
     * UID registration. A failure at any step stops the later ones.
     */
    public void deleteImpl()
        throws PortletPersistenceException
    {
        try
        {
            doProviderDelete();
            deleteFromDB();
            propertyFolder.delete();
            deregister();
        }
        catch (UIDException uidex)
        {
            throw new PortletPersistenceException(uidex);
        }
    }

    /**
     * Deletes the row by UID inside the current transaction and deregisters the UID once the
     * statement has run. A UID with no row deletes nothing and raises no error.
     */
    private void deleteFromDB()
        throws PortletPersistenceException, UIDException
    {
        Transaction t = TransactionManager.getInstance().getTransaction();
        t.begin();
        Connection connection = null;
        PreparedStatement statement = null;
        try
        {
            connection = t.getConnection();
            if (connection == null)
                throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
            statement = connection.prepareStatement("DELETE FROM Portlets WHERE portlet_uid=?");
            statement.setString(1, UID);
            statement.executeUpdate();
            deregister();
        }
        catch (TimeoutException toex)
        {
            throw new PortletPersistenceException(toex);
        }
        catch (SQLException sqlex)
        {
            // SQL failures mark the transaction corrupt; timeouts are rethrown without doing so.
            t.setToCorrupt();
            throw new PortletPersistenceException(sqlex);
        }
        finally
        {
            try
            {
                if (statement != null)
                    statement.close();
            }
            catch (SQLException sqlex)
            {
                LOG.warning(sqlex);
            }
            t.end();
        }
    }

    public String getUID()
    {
        return UID;
    }

    /**
     * Fixed type tag returned for every portlet UID.
     */
    public String getUIDType()
    {
        return "Portlet";
    }

    public boolean hasEndUserPermissions()
    {
        return true;
    }

    /**
     * Only "std" and "cst" are valid. "cst" returns the provider portlet's custom space, "std" the
     * authorization manager's "module" space, and any other value raises IllegalArgumentException.
     */
    public AuthorizationSpace getAuthorizationSpace(String spaceType)
        throws AuthorizationSpaceException
    {
        if (spaceType == null)
            throw new NullPointerException("StandardPortlet.getAuthorizationSpace(spaceType=NULL){}");
        if (!spaceType.equals("std") && !spaceType.equals("cst"))
            throw new IllegalArgumentException("called getAuthorizationSpace(String) with an invalid parameter.");
        AuthorizationManager am = AuthorizationManager.getAuthorizationManager();
        AuthorizationSpace space = null;
        if (spaceType.equals("cst"))
            space = portletSpi.getCustomAuthorizationSpace();
        else
            space = am.getAuthorizationSpace("module");
        return space;
    }

    public void setPortletSpecies(PortletSpecies portletSpecies)
    {
        if (portletSpecies == null)
            throw new NullPointerException("StandardPortlet.setPortletSpecies(portletSpecies=NULL){}");
        this.portletSpecies = portletSpecies;
    }

    /**
     * Compares by UID against any Portlet implementation, not only StandardPortlet, so equality
     * with another class depends on that class's getUID.
     */
    public boolean equals(Object objectToTest)
    {
        boolean equal = false;
        if (objectToTest != null && objectToTest instanceof Portlet)
        {
            if (objectToTest == this)
                equal = true;
            else
                equal = UID.equals(((Portlet)objectToTest).getUID());
        } else
        {
            equal = false;
        }
        return equal;
    }

    /**
     * Uses only the UID, matching equals, so instances can serve as keys in hash sets such as the
     * one built by getPortletsByPortletType.
     */
    public int hashCode()
    {
        return UID.hashCode();
    }

    /**
     * Looks up the portal UID stored for a provider portlet ID. When several rows match, the first
     * one returned is used.
     */
    public static String getPortletUID(String spID)
        throws PortletPersistenceException, PortletResourceNotFoundException
    {
        if (spID == null)
            throw new NullPointerException("StandardPortlet.getPortletUID(spID=NULL){}");
        Transaction t = TransactionManager.getInstance().getTransaction();
        t.begin();
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet result = null;
        String portletUID = null;
        try
        {
            connection = t.getConnection();
            if (connection == null)
                throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");

            statement = connection.prepareStatement("SELECT * FROM Portlets WHERE(service_provider_id=?)");
            statement.setString(1, spID);
            result = statement.executeQuery();
            if (result.next())
            {
                portletUID = result.getString("portlet_uid");
            } else
            {
                // No matching row raises PortletResourceNotFoundException instead of returning
                // null.
                throw new PortletResourceNotFoundException((new StringBuffer()).append("portlet with spID ").append(spID).append(" not found in the database.").toString());
            }
        }
        catch (SQLException sqlex)
        {
            t.setToCorrupt();
            throw new PortletPersistenceException(sqlex);
        }
        catch (TimeoutException toex)
        {
            // A timeout is reported as not found rather than as a persistence failure, and the
            // transaction is not marked corrupt.
            throw new PortletResourceNotFoundException(toex);
        }
        finally
        {
            try
            {
                if (statement != null)
                    statement.close();
            }
            catch (SQLException sqlex)
            {
                LOG.warning(sqlex);
            }
            t.end();
        }
        return portletUID;
    }

    /**
     * IDType picks the column: IDTYPE_UID (0) for portlet_uid, IDTYPE_FRIENDLY_ID (1) for
     * friendly_id, IDTYPE_SPID (2) for service_provider_id. The first matching row is rebuilt
     * through PortletBuilder.
     */
    public static Portlet getPortletByID(String ID, int IDType)
        throws PortletResourceNotFoundException, PortletPersistenceException
    {
        if (ID == null)
            throw new NullPointerException("StandardPortlet.getPortletByID(ID=NULL){}");
        Transaction t = TransactionManager.getInstance().getTransaction();
        t.begin();
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet result = null;
        Portlet portlet = null;
        try
        {
            connection = t.getConnection();
            if (connection == null)
                throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
            switch (IDType)
            {
            case IDTYPE_UID:
                statement = connection.prepareStatement("SELECT * FROM Portlets WHERE(portlet_uid=?)");
                break;

            case IDTYPE_FRIENDLY_ID:
                statement = connection.prepareStatement("SELECT * FROM Portlets WHERE(friendly_id=?)");
                break;

            case IDTYPE_SPID:
                statement = connection.prepareStatement("SELECT * FROM Portlets WHERE(service_provider_id=?)");
                break;

            default:
                // Thrown inside the try, so the finally block still ends the transaction.
                throw new IllegalArgumentException("StandardPortlet.getPortletByID(ID,IDType!= UID,spID or friendlyID){}");
            }
            statement.setString(1, ID);
            result = statement.executeQuery();
            if (result.next())
            {
                // Row values are read by column name and passed to the builder in table order.
                portlet = PortletBuilder.getInstance().buildPortlet(result.getString("portlet_uid"), result.getString("portlet_type_uid"), result.getString("service_provider_id"), result.getString("friendly_id"), result.getString("title"), result.getString("description"), result.getTimestamp("created_date"), result.getString("portlet_species_name"), result.getInt("width"), result.getInt("timeout"), result.getBoolean("chrome_displayed"), result.getBoolean("published"), result.getBoolean("selectable"), result.getString("kind"));
            } else
            {
                throw new PortletResourceNotFoundException((new StringBuffer()).append("portlet with ID ").append(ID).append(" not found in the database.").toString());
            }
        }
        catch (SQLException sqlex)
        {
            t.setToCorrupt();
            throw new PortletPersistenceException(sqlex);
        }
        catch (TimeoutException toex)
        {
            throw new PortletResourceNotFoundException(toex);
        }
        finally
        {
            try
            {
                if (statement != null)
                    statement.close();
            }
            catch (SQLException sqlex)
            {
                LOG.warning(sqlex);
            }
            t.end();
        }
        return portlet;
    }

    /**
     * Returns every portlet of one type as a set. No matching rows give an empty set, not an
     * exception.
     */
    public static Set getPortletsByPortletType(String portletTypeUID)
        throws PortletResourceNotFoundException, PortletPersistenceException
    {
        if (portletTypeUID == null)
            throw new NullPointerException("StandardPortlet.getPortletsByPortletType(portletTypeUID=NULL){}");
        Transaction t = TransactionManager.getInstance().getTransaction();
        t.begin();
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet result = null;
        Set portletSet = new HashSet();
        try
        {
            connection = t.getConnection();
            if (connection == null)
                throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
            statement = connection.prepareStatement("SELECT * FROM Portlets WHERE(portlet_type_uid=?)");
            statement.setString(1, portletTypeUID);
            result = statement.executeQuery();
            // Each row is built in the loop body and added in the update clause. Since equality is
            // by UID, rows sharing a UID collapse into one entry.
            for (Portlet portlet = null; result.next(); portletSet.add(portlet))
                portlet = PortletBuilder.getInstance().buildPortlet(result.getString("portlet_uid"), result.getString("portlet_type_uid"), result.getString("service_provider_id"), result.getString("friendly_id"), result.getString("title"), result.getString("description"), result.getTimestamp("created_date"), result.getString("portlet_species_name"), result.getInt("width"), result.getInt("timeout"), result.getBoolean("chrome_displayed"), result.getBoolean("published"), result.getBoolean("selectable"), result.getString("kind"));

            return portletSet;
        }
        catch (SQLException sqlex)
        {
            t.setToCorrupt();
            throw new PortletPersistenceException(sqlex);
        }
        catch (TimeoutException toex)
        {
            throw new PortletResourceNotFoundException(toex);
        }
        finally
        {
            try
            {
                if (statement != null)
                    statement.close();
            }
            catch (SQLException sqlex)
            {
                LOG.warning(sqlex);
            }
            t.end();
        }
    }

    /**
     * Validates, builds and saves in one call. create is passed to the manager's save. Any opaque
     * state is imported by the provider during that save.
     */
    public static Portlet importPortlet(String UID, String spID, String friendlyID, String title, String description, String portletSpeciesName, int width, int timeout, boolean chromeDisplayed, 
            boolean published, boolean selectable, String kind, PortletProperties customProperties, InputStream providerOpaqueState, String serviceProviderName, boolean create)
        throws PortletResourceNotFoundException, PortletPersistenceException
    {
        // Checks the input before building; the constructor runs the same check again.
        checkInput(UID, UID, title, description, width, timeout);
        StandardPortlet portletImpl = PortletBuilder.getInstance().buildPortlet(UID, spID, friendlyID, title, description, portletSpeciesName, width, timeout, chromeDisplayed, published, selectable, kind, customProperties, providerOpaqueState, serviceProviderName);
        StandardPortletManager standardPortletManager = StandardPortletManager.getInstance();
        standardPortletManager.savePortlet(portletImpl, create);
        return portletImpl;
    }

    /**
     * Exposes the portlet type as the only child. A type that cannot be loaded is logged and
     * becomes IllegalStateException, because this method declares no checked exception.
     */
    public Collection getChildShareableRepositoryElements()
    {
        PortletType portletType = null;
        try
        {
            portletType = getPortletType();
        }
        catch (PortletPersistenceException ppex)
        {
            LOG.error(ppex);
            throw new IllegalStateException((new StringBuffer()).append("The Portlet System is in an illegal state.Cannot retrieve portlet type for portlet with UID= ").append(UID).toString());
        }
        return Collections.singleton(portletType);
    }

    /**
     * Wraps the provider portlet's communication context in the portal's own context type.
     */
    public PortletCommunicationContext getPortletCommunicationContext()
        throws PortletPersistenceException
    {
        StandardPortletCommunicationManager standardPortletCommunicationManager = StandardPortletCommunicationManager.getInstance();
        return standardPortletCommunicationManager.createPortletCommunicationContext(portletSpi.getPortletCommunicationContext());
    }

    /**
     * Enforces the column limits in one test: both ID arguments at most 64 characters, title at
     * most 255, description at most 255 when present, and width and timeout not negative. Example:
     * a 300-character description or a width of -1 raises IllegalArgumentException.
     */
    private static void checkInput(String UID, String portletTypeUID, String title, String description, int width, int timeout)
    {
        if (!PortletAssertion.isIgnWhspLenValid(UID, DBDictionary.SIZE_OF_TABLE_PORTLETS_COLUMN_UID, false) || !PortletAssertion.isIgnWhspLenValid(portletTypeUID, DBDictionary.SIZE_OF_TABLE_PORTLETS_COLUMN_TYPE_UID, false) || !PortletAssertion.isIgnWhspLenValid(title, DBDictionary.SIZE_OF_TABLE_PORTLETS_COLUMN_TITLE, false) || description != null && description.length() > DBDictionary.SIZE_OF_TABLE_PORTLETS_COLUMN_DESCRIPTION || timeout < 0 || width < 0){
            throw new IllegalArgumentException(" Portlets must have a title at least one character and at most 255 long. All ID length must be at most 64characters. Description may not exceed 255 characters. Portlet Species Name and Kind must be 32and 32characters respectively at most.");}
    }

    private static final LogWrapper LOG = new LogWrapper(StandardPortlet.class, "com.garderen.portal.portlet.management.internal.implementation");
    /**
     * Same root path the constructor uses for each property folder, with the UID appended.
     */
    private static final String PORTLET_FOLDER_NAME = "/system/portlets";
    /**
     * Same text saveImpl compares against to decide whether a friendly ID must be generated.
     */
    private static final String PORTLET_TEMP_FRIENDLY_ID = "temp_friendly_id";
    private static final int DEFAULT_WIDTH = 0;
    public static final int DEFAULT_TIMEOUT = 20;
    /**
     * Codes accepted by getPortletByID to choose the lookup column.
     */
    static final int IDTYPE_UID = 0;
    static final int IDTYPE_FRIENDLY_ID = 1;
    static final int IDTYPE_SPID = 2;
    private PortletKind kind;
    /**
     * Provider state awaiting import. It stays non-null until a save imports it and clears it.
     */
    private InputStream providerOpaqueState;
    private PortletProperties portletProperties;
    private MetaStoreFolder propertyFolder;
    private PortletServiceProvider provider;
    /**
     * Provider-side portlet that performs rendering, actions and provider storage. It may be null
     * until the first save when built from opaque import state.
     */
    protected PortletSpi portletSpi;
    private String UID;
    private String portletTypeUID;
    /**
     * Category chosen through setPortletCategory, applied on update saves.
     */
    private String changedPortletCategoryUID;
    private String friendlyID;
    private String title;
    private String description;
    private Date createdDate;
    private PortletSpecies portletSpecies;
    private int width;
    private int timeout;
    private boolean chromeDisplayed;
    /**
     * Current publish flag. publishedUnmodifiable holds the value last announced, so
     * PortletPublisher can tell whether it changed.
     */
    private boolean published;
    private boolean publishedUnmodifiable;
    private boolean selectable;
    /**
     * True while a copied portlet still shares the source's provider portlet. Cleared when
     * saveToProvider duplicates it.
     */
    private boolean isDuplicated;
    /**
     * Helper objects created once per portlet in the constructor. They read and write this
     * portlet's fields directly.
     */
    private PortletCategoryUpdater portletCategoryUpdater;
    private PortletLocalizer portletLocalizer;
    private PortletPropertyUpdater portletPropertyUpdater;
    private PortletPublisher portletPublisher;
    private PortletTypeResolver portletTypeResolver;
    private PortletProviderResolver portletProviderResolver;

}
