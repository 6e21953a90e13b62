/*
 * Keeps JSR portlet types behind one shared cache. The instance from getInstance looks up a
 * CacheFactory in the portal naming context and creates a broadcasting cache, passing itself as
 * that cache's data source. Reads go through getPortletType, which asks the cache and turns a
 * cache failure or a null result into PortletResourceNotFoundException; load and loadAll fetch
 * types by UID for the cache. Saves of existing types and all deletes first invalidate the cached
 * entry for the type's ID, then update the PortletTypeAgent registration, and only then persist
 * through the type's own saveImpl or deleteImpl.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.jsr;

import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeAgent;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeManagerSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeSpi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

public final class JsrPortletTypeManagerSpiImpl extends CacheDataSource implements
        PortletTypeManagerSpi {

    /**
     * The class object is resolved once through classForName and kept in the static
     * jsrPortletTypeManagerSpiImplClass field declared at the end of the class; the logger is
     * built from it and the package name.
     */
    private static final LogWrapper LOG = new LogWrapper(
            JsrPortletTypeManagerSpiImpl.jsrPortletTypeManagerSpiImplClass == null ? (JsrPortletTypeManagerSpiImpl.jsrPortletTypeManagerSpiImplClass = classForName("com.garderen.portal.portlet.management.internal.implementation.provider.jsr.JsrPortletTypeManagerSpiImpl"))
                    : JsrPortletTypeManagerSpiImpl.jsrPortletTypeManagerSpiImplClass,
            "com.garderen.portal.portlet.management.internal.implementation.provider.jsr");

    /**
     * Lazily created shared instance; getInstance sets it under the class lock, so concurrent
     * first calls through getInstance build only one manager.
     */
    private static JsrPortletTypeManagerSpiImpl instance = null;

    /**
     * Set once by initializeCache during construction, and every read, save and delete goes
     * through it; construction throws if it cannot be created, so no method checks it for null.
     */
    private Cache jsrPortletTypeCache = null;

    private static final String JSR_PORTLET_TYPE_CACHE = "jsr-portlet-type-cache";

    public static synchronized JsrPortletTypeManagerSpiImpl getInstance() {
        return (instance == null) ? instance = new JsrPortletTypeManagerSpiImpl()
                : instance;
    }

    /**
     * If the cache lookup or creation fails, the error is logged and a RuntimeException is
     * thrown, so no manager without a cache is handed out.
     */
    public JsrPortletTypeManagerSpiImpl() {
        try {
            initializeCache();
        } catch (NamingException nex) {
            LOG
                    .error(
                            "Cannot initialize manager because the cache could not be looked up.",
                            nex);
            throw new RuntimeException(
                    "Cannot initialize manager because the cache could not be looked up.", nex);
        } catch (CacheException cex) {
            LOG
                    .error("Cannot initialize manager because the cache specified already exists."
                            + " Caused By: " + cex);
            throw new RuntimeException(
                    "Cannot initialize manager because the cache could not be created.", cex);
        }
    }

    /**
     * The strategy list holds a single broadcasting strategy, and passing this makes the manager
     * the cache's data source under the name JSR_PORTLET_TYPE_CACHE; a NamingException from the
     * lookup or a CacheException from creation propagates to the constructor.
     */
    private void initializeCache() throws CacheException, NamingException {
        PortalInitialContext context = new PortalInitialContext();
        CacheFactory cacheFactory = (CacheFactory) context
                .lookup(CacheFactory.CONTEXT_URI);
        List strategyList = new ArrayList();
        strategyList.add(cacheFactory.createBroadcastingStrategy());
        jsrPortletTypeCache = cacheFactory.createCache(JSR_PORTLET_TYPE_CACHE,
                strategyList, this);
    }

    public synchronized void initialize() {
    }

    /**
     * Builds a new type from the given values and saves it with create set to true, so no cache
     * entry is invalidated for it.
     */
    public JsrPortletTypeSpiImpl createJsrPortletType(
            String portletApplicationName, String portletName, String title,
            String description, String[] keywords, boolean secure, Set roleNames,
            Set localeNames) throws PortletPersistenceException {
        JsrPortletTypeSpiImpl jsrPortletType = new JsrPortletTypeSpiImpl(
                portletApplicationName, portletName, title, description, keywords,
                secure, roleNames, localeNames);
        return saveJsrPortletType(jsrPortletType, true);
    }

    public JsrPortletTypeSpiImpl saveJsrPortletType(
            JsrPortletTypeSpiImpl jsrPortletType)
            throws PortletPersistenceException {
        // Update path: create is false, so the cached copy for this type's ID is dropped before
        // the changes are registered and stored.
        return saveJsrPortletType(jsrPortletType, false);
    }

    /**
     * Saves the specified JSR type.
     * 
     * @param jsrPortletType
     *            to be persisted
     * @param create
     *            indicates the portlet type being saved is brand-new, therefore
     *            no need to invalidate cache.
     */
    private JsrPortletTypeSpiImpl saveJsrPortletType(
            JsrPortletTypeSpiImpl jsrPortletType, boolean create)
            throws PortletPersistenceException {
        if (jsrPortletType == null) {
            throw new NullPointerException(
                    "JsrPortletTypeManagerSpiImpl.saveJsrPortletType(jsrPortletType=NULL){}");
        }
        // Invalidation comes first, so if the cache call fails the PortletPersistenceException is
        // thrown before anything is registered or stored.
        if (create == false) {
            String jsrPortletTypeUID = jsrPortletType.getID();
            try {
                jsrPortletTypeCache.invalidate(jsrPortletTypeUID);
            } catch (CacheException cex) {
                throw new PortletPersistenceException(cex);
            }
        }

        String portletTypeTitle = jsrPortletType.getTitle();
        // Example: a type with a null title and the name "Weather" is registered under the title
        // "Weather".
        if (portletTypeTitle == null) {
            portletTypeTitle = jsrPortletType.getName();
        }
        // Orphaned types are still stored by saveImpl but are not registered with the
        // PortletTypeAgent.
        if (!jsrPortletType.isOrphaned()) {
            PortletTypeAgent.getInstance().registerPortletType(portletTypeTitle,
                    jsrPortletType.getDescription(), jsrPortletType.getKeywords(),
                    jsrPortletType);
        }
        jsrPortletType.saveImpl(create);
        return jsrPortletType;
    }

    public void deleteJsrPortletType(JsrPortletTypeSpiImpl jsrPortletTypeImpl)
            throws PortletPersistenceException {
        if (jsrPortletTypeImpl == null) {
            throw new NullPointerException(
                    "JsrPortletTypeManagerSpiImpl.deleteJsrPortletType(jsrPortletTypeImpl==NULL){}");
        }
        String spID = jsrPortletTypeImpl.getID();
        // Order matters: a failed invalidation throws before deregistration and deleteImpl run, so
        // the type stays registered and stored.
        try {
            jsrPortletTypeCache.invalidate(spID);
        } catch (CacheException cex) {
            throw new PortletPersistenceException(cex);
        }
        PortletTypeAgent.getInstance().deregisterPortletType(spID);
        jsrPortletTypeImpl.deleteImpl();
    }

    public PortletTypeSpi getPortletType(String UID)
            throws PortletResourceNotFoundException {
        Object cachedJsrPortletType;
        // Any cache failure is reported as PortletResourceNotFoundException with the
        // CacheException as its cause.
        try {
            cachedJsrPortletType = jsrPortletTypeCache.get(UID);
        } catch (CacheException cex) {
            throw new PortletResourceNotFoundException(cex);
        }
        // A null from the cache is also treated as not found, so this method never returns null.
        if (cachedJsrPortletType == null) {
            throw new PortletResourceNotFoundException(
                    "could not retrieve jsr portlet type from cache or DB.");
        }
        return (PortletTypeSpi) cachedJsrPortletType;
    }

    /**
     * @see CacheDataSource#load(Object,Map)
     */
    public Object load(Object key, Map properties) throws CacheException {

        if (key == null) {
            throw new NullPointerException(
                    "JsrPortletTypeManagerSpiImpl.load(key=NULL){}");
        }

        JsrPortletTypeSpiImpl loadedJsrPortletType = null;
        // The key is cast to String, so a key of another type fails with ClassCastException rather
        // than CacheException.
        try {
            loadedJsrPortletType = JsrPortletTypeSpiImpl
                    .getJsrPortletType((String) key);
        } catch (PortletException pex) {
            throw new CacheException(pex);
        }

        // A missing type is wrapped in a CacheException, so load never returns null.
        if (loadedJsrPortletType == null) {
            throw new CacheException(
                    new PortletResourceNotFoundException(
                            "Cannot find jsr portlet type with UID=" + key));
        }
        return loadedJsrPortletType;
    }

    /**
     * @see CacheDataSource#loadAll(Collection, Map)
     */
    public Map loadAll(Collection keys, Map properties) throws CacheException {
        // Keys are loaded one at a time through load; the first failing key throws and no partial
        // map is returned, and duplicate keys end up as a single entry.
        Map map = new HashMap();
        Iterator iterator = keys.iterator();
        while (iterator.hasNext()) {
            Object o = iterator.next();
            map.put(o, load(o, properties));
        }
        return map;
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the call
     * can run in a static field initializer.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class jsrPortletTypeManagerSpiImplClass;
}
