package com.garderen.portal.portlet.management.internal.implementation.provider.jsr;

import com.ixrotia.common.SerializationUtils;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.invocationspi.PreferenceScope;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.deployment.JsrPortletExportState;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.PreferenceEntity;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.Preferences;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.PreferencesSystem;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.PreferencesSystemFactory;
import com.garderen.portal.portlet.management.internal.implementation.util.PortletManagementSizeBasedStrategy;
import com.garderen.portal.portlet.management.internal.managementspi.PortletApplicationSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletManagerSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeSpi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

/**
 * Implementation of the PortletManagerSpi interface for JSR portlets.
 * <br/>
 * <br/>
 *
 * This class serves as a data source for the cache responsible of caching all portlets entities.
 *
 */
public final class JsrPortletManagerSpiImpl extends CacheDataSource implements PortletManagerSpi
{
    /**
     * The log channel for this class.
     */
    private static final LogWrapper LOG =
            new LogWrapper(
                    JsrPortletTypeManagerSpiImpl.class,
                    "com.garderen.portal.portlet.management.internal.implementation.provider.jsr"
            );


    /**
     * The singleton of this class.
     */
    private static JsrPortletManagerSpiImpl instance;


    /**
     * The cache which serves as a proxy between the repository and this implementation
     * instance.<br/>
     *
     * Uses a broadcasting strategy and a size based limitation strategy.
     */
    private static Cache jsrPortletCache;

    private static final String JSR_PORTLET_CACHE = "jsr-portlet-cache";



    /**
     * Used to retrieve the unique singleton of this class.
     *
     * @return JsrPortletManagerSpiImpl the unique instance of this class.
     */
    public static synchronized JsrPortletManagerSpiImpl getInstance() {
        // Lazy creation under the class lock, so concurrent first calls create a single instance
        // and a single cache.
        return (instance == null ? (instance = new JsrPortletManagerSpiImpl()) : instance);
    }



    /**
     * Constructs and initializes this PortletManagerSpi implementation.
     */
    public JsrPortletManagerSpiImpl() {
        // Initialization failures are logged and rethrown unchecked, so no instance is kept
        // without a cache and a later getInstance() call tries again.
        try {
            initializeCache();
        } catch (NamingException nex) {
            LOG.error("Cannot initialize manager because the cache could not be looked up.", nex);
            throw new IllegalStateException("Cannot initialize manager because the cache could not be looked up.", nex);
        } catch (CacheException cex) {
            LOG.error("Cannot initialize manager because the cache specified already exists. Caused By: " + cex);
            throw new IllegalStateException("Cannot initialize manager because the cache could not be created.", cex);
        }
    }



    /**
     * Performs the cache initialization logic of this portlet management provider SPI
     * implementation.
     *
     * @throws CacheException for cache errors relating to initialization.
     * @throws NamingException for errors during JNDI initialization of the com.garderen.portal
     * focused context.
     */
    private void initializeCache()
            throws CacheException, NamingException
    {
        final PortalInitialContext context = new PortalInitialContext();
        final CacheFactory cacheFactory =
                (CacheFactory) context.lookup(CacheFactory.CONTEXT_URI);

        final List strategyList = new ArrayList();

        // Set up a Broadcasting strategy
        strategyList.add(cacheFactory.createBroadcastingStrategy());

        // Set up an auto limiting strategy
        strategyList.add(new PortletManagementSizeBasedStrategy());

        // Now let's make the cache
        jsrPortletCache = cacheFactory.createCache(JSR_PORTLET_CACHE, strategyList, this);
    }



    /**
     * Allows for performing initialization before any calls are dispatched to the
     * implementation. Nothing needs to be done here.
     */
    public synchronized void initialize() {

    }


    /**
     * This method allows for creating portlets.
     *
     * @param portletTypeSpi the portlet type of the new portlet.
     *
     * @return the newly created portlet (SPI).
     *
     * @throws PortletPersistenceException for errors creating the portlet.
     */
    public PortletSpi createPortlet(PortletTypeSpi portletTypeSpi)
        throws PortletPersistenceException
    {
        if (portletTypeSpi == null) {
            throw new NullPointerException ("JsrPortletManagerSpiImpl.createPortlet(portletTypeSpi==NULL){}");
        }

        PortletSpi portletSpi = null;

        portletSpi = new JsrPortletSpiImpl(portletTypeSpi);
        // The ID is read from the instance saveImpl() returns, and that instance is the one handed
        // back.
        portletSpi = ((JsrPortletSpiImpl)portletSpi).saveImpl();

        String jsrPortletUID = portletSpi.getID();
        final PreferencesSystemFactory preferencesSystemFactory = PreferencesSystemFactory.getInstance();
        final PreferencesSystem preferencesSystem = preferencesSystemFactory.getPreferencesSystem();

        // A new portlet gets its own preferences with no source preferences to start from.
        preferencesSystem.createPreferences(jsrPortletUID, null);

        return portletSpi;
    }


    /**
     * This method allows for creating portlets from some template.
     *
     * @param portletSpiTemplate the portlet that has the information for the new portlet to be
     * created from.
     *
     * @return the newly created portlet (SPI).
     *
     * @throws PortletPersistenceException for errors creating the portlet.
     */
    public PortletSpi createPortlet(PortletSpi portletSpiTemplate)
            throws PortletPersistenceException {
        if (portletSpiTemplate == null) {
            throw new NullPointerException ("JsrPortletManagerSpiImpl.createPortlet(portletSpiTemplate==NULL){}");
        }

        PortletSpi duplicatedPortletSpi = null;

        // Only the portlet type is taken from the template; the new portlet gets its own ID from
        // saveImpl().
        duplicatedPortletSpi = new JsrPortletSpiImpl(portletSpiTemplate.getPortletTypeSpi());
        duplicatedPortletSpi = ((JsrPortletSpiImpl)duplicatedPortletSpi).saveImpl();

        String jsrPortletUID = duplicatedPortletSpi.getID();
        final PreferencesSystemFactory preferencesSystemFactory = PreferencesSystemFactory.getInstance();
        final PreferencesSystem preferencesSystem = preferencesSystemFactory.getPreferencesSystem();

        String portletSpiTemplateID = portletSpiTemplate.getID();
        PreferenceEntity preferenceEntity = new PreferenceEntity();
        preferenceEntity.putProperty(PreferenceScope.PORTLET, portletSpiTemplateID);
        // getOrCreatePreferences creates preferences for the template if it has none, so copying
        // can change the template's stored state.
        final Preferences templatePreferences = preferencesSystem.getOrCreatePreferences(preferenceEntity);

        final Preferences duplicatedPreferences = templatePreferences.duplicate();
        // The new portlet is bound to the copy, so later edits on either portlet do not reach the
        // other.
        preferencesSystem.createPreferences(jsrPortletUID, duplicatedPreferences.getID());

        return duplicatedPortletSpi;
    }


    /**
     * Invalidates the cached entry of the given JSR portlet.
     *
     * @param jsrPortlet the portlet
     *
     * @throws PortletPersistenceException for errors invalidating the cached portlet.
     */
    public void saveJsrPortletSpiImpl (final JsrPortletSpiImpl jsrPortlet) throws PortletPersistenceException
    {
        if (jsrPortlet == null) {
            throw new NullPointerException("JsrPortletManagerSpiImpl.saveJsrPortlet(jsrPortlet==NULL){}");
        }

        try {
            // Only drops the cached entry; the next getPortlet() reloads the portlet through
            // load().
            jsrPortletCache.invalidate(jsrPortlet.getID());
        } catch (CacheException cex) {
            throw new PortletPersistenceException(cex);
        }
    }


    /**
     * This method allows for deleting an JsrPortletSpiImpl
     *
     * @param jsrPortletSpiImpl the portlet to be deleted.
     *
     * @throws PortletPersistenceException for errors deleting the portlet.
     */
    public void deleteJsrPortletSpiImpl(final JsrPortletSpiImpl jsrPortletSpiImpl) throws PortletPersistenceException
    {
        if (jsrPortletSpiImpl == null) {
            throw new NullPointerException("JsrPortletManagerSpiImpl.deleteJsrPortletSpiImpl(jsrPortletSpiImpl==NULL){}");
        }

        try {
            String jsrPortletUID = jsrPortletSpiImpl.getID();
            // The cache entry is dropped before the stored portlet is deleted; if deleteImpl()
            // fails, the entry is already gone and the preferences below are left in place.
            jsrPortletCache.invalidate(jsrPortletUID);
            jsrPortletSpiImpl.deleteImpl();

            final PreferencesSystemFactory preferencesSystemFactory = PreferencesSystemFactory.getInstance();
            final PreferencesSystem preferencesSystem = preferencesSystemFactory.getPreferencesSystem();
            PreferenceEntity preferenceEntity = new PreferenceEntity();
            preferenceEntity.putProperty(PreferenceScope.PORTLET, jsrPortletUID);
            // Preferences are removed last, keyed by the same UID at PORTLET scope that
            // createPortlet used.
            preferencesSystem.deletePreferences(preferenceEntity);

        } catch (CacheException cex) {
            throw new PortletPersistenceException(cex);
        }
    }


    /**
     * This method loads and returns the specified portlet.
     *
     * @param UID the unique identifier for the portlet to return.
     *
     * @return the specified portlet (SPI).
     *
     * @throws PortletResourceNotFoundException if no portlets exist for the UID
     * specified.
     * @throws PortletPersistenceException for errors retrieving the portlet.
     */
    public PortletSpi getPortlet(String UID)
        throws PortletResourceNotFoundException, PortletPersistenceException
    {
        Object cachedJsrPortlet;
        try {
            // A miss calls load(), which reports an unknown UID as a CacheException; every
            // CacheException is therefore treated as not found, including lookup errors.
            cachedJsrPortlet = jsrPortletCache.get(UID);
        } catch (CacheException cex) {
            throw new PortletResourceNotFoundException(cex);
        }

        if (cachedJsrPortlet == null) {
            throw new PortletResourceNotFoundException("could not retrieve portlet from cache or DB.");
        } else {
            final PreferencesSystemFactory preferencesSystemFactory = PreferencesSystemFactory.getInstance();
            final PreferencesSystem preferencesSystem = preferencesSystemFactory.getPreferencesSystem();
            // Preferences for the portlet are loaded on every successful lookup, cached or not.
            preferencesSystem.loadPreferences(UID);

            return (PortletSpi) cachedJsrPortlet;
        }
    }


    /**
     * This method is responsible for exporting the JSR Portlet. A stream that contains the
     * application name, portlet type name and portlet ID will be returned.
     *
     * @param portletSpi the specific portlet management framework portlet to export.
     *
     * @return the JSR-specific state of the portlet.
     *
     * @throws PortletPersistenceException for errors exporting the portlet.
     */
    public InputStream exportPortlet(PortletSpi portletSpi)
        throws PortletPersistenceException
    {
        // Only portlets whose type is a JsrPortletTypeSpiImpl can be exported; other types fail
        // with ClassCastException.
        JsrPortletTypeSpiImpl portletTypeSpi = (JsrPortletTypeSpiImpl) portletSpi.getPortletTypeSpi();
        PortletApplicationSpi portletApplicationSpi = portletTypeSpi.getPortletApplicationSpi();

        String appName = portletApplicationSpi.getName();
        String typeName = portletTypeSpi.getName();
        String jsrPortletID = portletSpi.getID();

        // The export holds only application name, type name and portlet ID, not preferences.
        JsrPortletExportState jsrPortletExportState = new JsrPortletExportState(appName, typeName, jsrPortletID);

        InputStream streamToReturn = null;
        byte[] serializedJsrExportState =
                SerializationUtils.getSerializedObjectData(jsrPortletExportState);

        // A null result from serialization is reported as PortletPersistenceException rather than
        // returning an empty stream.
        if (serializedJsrExportState != null) {
            streamToReturn = new ByteArrayInputStream(serializedJsrExportState);
            return streamToReturn;
        }

        throw new PortletPersistenceException("Could not serialize Jsr Portlet specific state.");
    }


    /**
     * This method is responsible for importing the JSR Portlet.
     *
     * @param providerOpaqueState the JSR-specific state of the portlet to import.
     *
     * @return the newly created portlet (SPI).
     *
     * @throws PortletPersistenceException for errors importing the portlet.
     * @throws PortletResourceNotFoundException if a resource needed for the import cannot be found.
     */
    public PortletSpi importPortlet(InputStream providerOpaqueState)
        throws PortletPersistenceException, PortletResourceNotFoundException
    {
        if (providerOpaqueState == null) {
            throw new NullPointerException("JsrPortletManagerSpiImpl.importPortlet(providerOpaqueState==NULL){}");
        }

        Exception e = null;
        PortletSpi portletSpi = null;
        try {
            // Deserialization only resolves JsrPortletExportState, the byte array of its
            // preferences and classes under java.lang; any other class in the stream raises
            // InvalidClassException, which is an IOException and so surfaces as
            // PortletPersistenceException.
            ObjectInputStream objectInputStream = new ObjectInputStream(providerOpaqueState) {
                protected Class resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException
                {
                    String className = desc.getName();
                    if (!className.equals(JsrPortletExportState.class.getName()) && !className.equals("[B")
                            && !className.startsWith("java.lang.")) {
                        throw new InvalidClassException(className,
                                "Unexpected class in JSR portlet export state");
                    }
                    return super.resolveClass(desc);
                }
            };
            // A stream whose root object is a java.lang type passes the class filter but fails
            // this cast with a ClassCastException, which is not caught here.
            JsrPortletExportState jsrPortletExportState =
                    (JsrPortletExportState) objectInputStream.readObject();
            portletSpi = jsrPortletExportState.importPortlet();
        } catch (IOException ioex) {
            e = ioex;
        } catch (ClassNotFoundException cnfex) {
            e = cnfex;
        } finally {
            // Checked failures are captured above and rethrown here wrapped in
            // PortletPersistenceException; runtime exceptions leave e null and propagate
            // unchanged.
            if (e != null) {
                throw new PortletPersistenceException(e);
            }
        }
        return portletSpi;
    }


    /**
     * Imports a container portlet with the given ID and portlet type.
     *
     * @param jsrPortletID the JSR Portlet ID
     * @param portletTypeSpi the JSR Portlet Type.
     *
     * @return the newly created portlet (SPI).
     *
     * @throws PortletPersistenceException for errors importing the portlet.
     */
    public PortletSpi importPortlet(final String jsrPortletID, final PortletTypeSpi portletTypeSpi)
            throws PortletPersistenceException
    {
        if (jsrPortletID == null) {
            throw new NullPointerException("JsrPortletManagerSpiImpl.importPortlet(jsrPortletID==NULL,portletTypeSpi){}");
        }
        if (portletTypeSpi == null) {
            throw new NullPointerException("JsrPortletManagerSpiImpl.importPortlet(portletTypeSpi==NULL){}");
        }

        PortletSpi portletSpi = null;

        String jsrPortletTypeUID = portletTypeSpi.getID();

        // The caller's ID is kept instead of one assigned on save, and unlike createPortlet no
        // preferences are created here.
        portletSpi = new JsrPortletSpiImpl(jsrPortletID, jsrPortletTypeUID);
        ((JsrPortletSpiImpl)portletSpi).saveImpl();

        return portletSpi;
    }


    /**
     * Implements the load() method in the cache data source (so the cache can be notified of
     * objects after changes in the object world).
     *
     * @param key this object's UID.
     * @param properties the properties of the cache implementation (unused).
     *
     * @return Object the newly loaded object.
     *
     * @throws CacheException for errors getting the portlet from the persistence provider.
     */
    public Object load(Object key, Map properties) throws CacheException
    {
        if (key == null) {
            throw new NullPointerException("JsrPortletManagerSpiImpl.load(key=NULL){}");
        }

        JsrPortletSpiImpl loadedJsrPortlet = null;

        try {
            // PortletException from the lookup is wrapped so the cache sees a CacheException.
            loadedJsrPortlet = JsrPortletSpiImpl.getJsrPortletByID((String)key);
        } catch (PortletException pex) {
            throw new CacheException(pex);
        }

        // A missing portlet is reported as a CacheException wrapping
        // PortletResourceNotFoundException, not as a null value.
        if (loadedJsrPortlet == null) {
            throw new CacheException(new PortletResourceNotFoundException("Cannot find jsr portlet with UID=" +
                    key));
        } else {
            return loadedJsrPortlet;
        }
    }


    /**
     * Implements the loadAll() method in the cache data source (so the cache can be notified of many
     * keys after changes in the object world).
     *
     * @param keys the keys of the objects that have changed
     * @param properties unused
     *
     * @return Map the newly loaded objects indexed by their keys.
     *
     * @throws CacheException for errors loading the objects.
     */
    public Map loadAll(Collection keys, Map properties) throws CacheException
    {
        Map returnMap = new HashMap();

        // A null key collection throws NullPointerException; an empty one yields an empty map.
        Iterator keySetIterator = keys.iterator();

        while (keySetIterator.hasNext()) {
            Object keyObject = keySetIterator.next();
            // One missing or null key aborts the whole batch with its exception; duplicate keys
            // load again and overwrite the same entry.
            returnMap.put(keyObject, (load(keyObject, properties)));
        }
        return returnMap;
    }
}
