/*
 * Rewrites rows of the RepositoryElemRef table so that entries holding portal bean UIDs or portal
 * bean descriptor UIDs hold the UIDs of the matching portlets and portlet types, then invalidates
 * four repository caches. upgrade drives the run: it builds a bean-to-portlet UID map from the
 * beans of each visible descriptor and passes it to swapUIDs. It then builds a
 * descriptor-to-portlet-type map and swaps again, and finally clears the caches. Each swap opens
 * and closes its own connection, so the steps share nothing but the logger and the cache names. A
 * failed swap skips every later step, while a lookup failure for a single bean or descriptor only
 * drops that entry from its map.
 */
package com.ixrotia.conversion;

import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.portalbeans.PortalBeanManager;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanRegistry;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanTypeRegistry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

/**
 * Implements Upgradable, but neither setParameter nor the version arguments of upgrade change what
 * runs.
 */
public class RepositoryConversion implements Upgradable {
    /**
     * The class object is loaded once through classForName and kept in repositoryConversionClass; the
     * logger category is the package name.
     */
    private static LogWrapper LOG = new LogWrapper(
            RepositoryConversion.repositoryConversionClass == null ? (repositoryConversionClass = classForName(
                    "com.ixrotia.conversion.RepositoryConversion")) : RepositoryConversion.repositoryConversionClass,
            "com.ixrotia.conversion");

    /**
     * First of the four cache names that cleanRepositoryCache invalidates, in declaration order,
     * once both swaps have succeeded.
     */
    private final String REPOSITORY_CACHE_NAME = "com.ixrotia.repository.RepositoryManager.repositoryCache";

    private final String REPOSITORY_ELEMENT_INDEX_CACHE_NAME = "com.ixrotia.repository.RepositoryManager.repositoryElementIndex";

    private final String SOURCE_REPOSITORY_INDEX_CACHE_NAME = "com.ixrotia.repository.RepositoryManager.sourceRepositoryIndex";

    private final String TARGET_REPOSITORY_INDEX_CACHE_NAME = "com.ixrotia.repository.RepositoryManager.targetRepositoryIndex";

    /**
     * all the work is done here
     */
    public boolean upgrade(String toVersion, String fromVersion) throws UpgradeException {
        boolean result = false;
        LOG.info("[RepositoryConversion] Starting...");
        Map map = new HashMap();
        map = getPortalBeanPortletUIDMap();
        // Bean UIDs are swapped before descriptor UIDs; if this swap returns false, the descriptor
        // map is never built and the caches are left as they are.
        result = swapUIDs(map);
        if (result) {
            map = getPBDPortletTypeUIDMap();
            result = swapUIDs(map);
        }
        // Cache invalidation runs only after both swaps succeed, and its result becomes the return
        // value, yet SUCCESSFULLY is logged even when invalidation returns false.
        if (result) {
            result = cleanRepositoryCache();
            LOG.info("[RepositoryConversion] Finished...SUCCESSFULLY");
        } else {
            LOG.info("[RepositoryConversion] Finished...FAILED");
        }
        return result;
    }

    /**
     * Maps the UIDs of the visible portal beans to the UIDs of their portlets.
     * @return Map of portal bean UID to portlet UID
     */
    private Map getPortalBeanPortletUIDMap() {
        Map map = new HashMap();
        Iterator pbs = this.getAllRequiredPortalBeans().iterator();
        while (pbs.hasNext()) {
            PortalBean bean = (PortalBean) pbs.next();
            String pbUID = bean.getUID();
            String portletUID = null;
            try {
                // A bean whose portlet cannot be found or loaded is logged and skipped, so its
                // repository rows keep the bean UID while the remaining beans are still mapped.
                Portlet portlet = PortalBeanRegistry.getInstance().getPortletFromPortalBean(bean);
                portletUID = portlet.getUID();
                // just put if the portal bean is connected to a portlet
                map.put(pbUID, portletUID);
            } catch (PortletResourceNotFoundException e) {
                LOG.error("EXCEPTION IN RETRIEVING PORTLET for PortalBean UID["
                        + pbUID + "]", e);
                continue;
            } catch (PortletPersistenceException e) {
                LOG.error("EXCEPTION IN RETRIEVING PORTLET for PortalBean UID["
                        + pbUID + "]", e);
                continue;
            }
        }
        return map;
    }

    /**
     * Maps the UIDs of the visible portal bean descriptors to the UIDs of their portlet types.
     * @return Map of portal bean descriptor UID to portlet type UID
     */
    private Map getPBDPortletTypeUIDMap() {
        Map map = new HashMap();
        Iterator pbs = this.getAllRequiredPBDs().iterator();
        while (pbs.hasNext()) {
            PortalBeanDescriptor pbd = (PortalBeanDescriptor) pbs.next();
            String pbdUID = pbd.getUID();
            String portletTypeUID = null;
            try {
                // As with beans, a descriptor without a resolvable portlet type is left out of the
                // map, and its rows stay unchanged.
                PortletType portletType = PortalBeanTypeRegistry.getInstance()
                        .getPortletTypeFromPortalBeanType(pbd);
                portletTypeUID = portletType.getUID();
                // just put if the portal bean type is connected to a portlet
                // type
                map.put(pbdUID, portletTypeUID);
            } catch (PortletResourceNotFoundException e) {
                LOG.error(
                        "EXCEPTION IN RETRIEVING PORTLETTYPE for PortalBeanType UID["
                                + pbdUID + "]", e);
                continue;
            } catch (PortletPersistenceException e) {
                LOG.error(
                        "EXCEPTION IN RETRIEVING PORTLETTYPE for PortalBeanType UID["
                                + pbdUID + "]", e);
                continue;
            }
        }
        return map;
    }

    /**
     * Gets all the visible PortalBeans.
     * @return Set of visible portal beans
     */
    private Set getAllRequiredPortalBeans() {
        Set allBeanUIDs = new HashSet();
        // Only descriptors returned by UpgradeUtils.getVisiblePortalBeanDescriptors are walked, so
        // beans of any other descriptor are never converted.
        Iterator iDescriptors = UpgradeUtils.getVisiblePortalBeanDescriptors()
                .iterator();
        while (iDescriptors.hasNext()) {
            PortalBeanDescriptor pbd = (PortalBeanDescriptor) iDescriptors
                    .next();
            // get all instances that belong to this type
            Enumeration eBeans = PortalBeanManager
                    .getBeansByDescriptorID(pbd.getDescriptorID()).elements();
            while (eBeans.hasMoreElements()) {
                PortalBean bean = (PortalBean) eBeans.nextElement();
                // the portal bean instances themselves are added to the set,
                // not just their UIDs
                allBeanUIDs.add(bean);
            }
        }
        return allBeanUIDs;
    }

    /**
     * Gets all the visible PortalBeanDescriptors.
     * @return Set of visible PortalBeanDescriptors
     */
    private Set getAllRequiredPBDs() {
        // The visible descriptors are copied into a HashSet, which drops any descriptor that
        // compares equal to one already added.
        Set allPBDs = new HashSet();
        Iterator iDescriptors = UpgradeUtils.getVisiblePortalBeanDescriptors()
                .iterator();
        while (iDescriptors.hasNext()) {
            PortalBeanDescriptor pbd = (PortalBeanDescriptor) iDescriptors
                    .next();
            allPBDs.add(pbd);
        }
        return allPBDs;
    }

    /**
     * Swaps the UIDs in table RepositoryElemRef
     * @param uidMap map of old UID to new UID
     * @return boolean The results were successful or not
     */
    private boolean swapUIDs(Map uidMap) {
        boolean result = false;
        Connection con = null;
        PreparedStatement ps = null;
        try {
            // Every call asks UpgradeUtils for the connection named "repository"; both swaps run
            // against that same source, one after the other.
            con = UpgradeUtils.getSpecificConnection("repository");
            // One prepared statement serves every map entry: parameter 1 is the new UID and
            // parameter 2 the old one. For example, the entry "A" -> "B" turns every
            // repository_element 'A' into 'B'. An empty map runs no update and still returns true.
            ps = con
                    .prepareStatement("UPDATE RepositoryElemRef SET repository_element = ? WHERE repository_element = ?");
            Iterator entries = uidMap.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                ps.setString(1, (String) entry.getValue());
                ps.setString(2, (String) entry.getKey());
                // The update count is not read, so an entry that matches no rows still counts as
                // success. The first SQLException ends the loop, and any entries not yet reached
                // are never applied.
                ps.executeUpdate();
            }
            result = true;
        } catch (SQLException e) {
            LOG
                    .error(
                            "EXCEPTION IN UPDATING PORTLET UIDS FOR PORTALBEAN UIDS IN REPOSITORIES.",
                            e);
            result = false;
        } finally {
            // The statement is closed before its connection, and errors from either close are
            // swallowed so they cannot change the returned result.
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                }
            }
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException e) {
                }
            }
        }
        return result;
    }

    /**
     * Invalidates the repository caches.
     * @return boolean The results were successful or not
     */
    private boolean cleanRepositoryCache() {
        boolean result = false;
        PortalInitialContext context = null;
        try {
            // Three nested try blocks separate the failure points: creating the context, looking
            // up the CacheFactory, and invalidating the caches. Each failure is logged with its
            // own message and makes the method return false.
            context = new PortalInitialContext();
            try {
                CacheFactory factory = (CacheFactory) context
                        .lookup(CacheFactory.CONTEXT_URI);
                try {
                    // The caches are cleared in a fixed order; a CacheException from one of them
                    // leaves the caches after it uninvalidated.
                    factory.getCache(REPOSITORY_CACHE_NAME).invalidateAll();
                    factory.getCache(REPOSITORY_ELEMENT_INDEX_CACHE_NAME)
                            .invalidateAll();
                    factory.getCache(SOURCE_REPOSITORY_INDEX_CACHE_NAME)
                            .invalidateAll();
                    factory.getCache(TARGET_REPOSITORY_INDEX_CACHE_NAME)
                            .invalidateAll();
                    result = true;
                } catch (CacheException e) {
                    LOG.error(
                            "EXCEPTION IN CLEANING UP CACHE IN REPOSITORIES.", e);
                    result = false;
                }
            } catch (NamingException e) {
                LOG
                        .error(
                                "CANNOT GET CACHEFACTORY TO CLEAN UP CACHE IN REPOSITORIES.",
                                e);
                result = false;
            }
        } catch (NamingException e) {
            LOG.error(
                    "CANNOT GET PORTALCONTEXT TO GET CACHE IN REPOSITORIES.", e);
            result = false;
        } finally {
            // The context is closed whichever step failed, and an error while closing is ignored.
            if (context != null) {
                try {
                    context.close();
                } catch (NamingException e) {
                }
            }
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.ixrotia.sql.schema.conversions.Upgradable#setParameter(java.lang.String, java.lang.String)
     */
    public void setParameter(String name, String value) {
    }

    /**
     * Holds the class object for LOG's initializer; it is filled by classForName the first time
     * LOG is initialized.
     */
    static Class repositoryConversionClass;

    /**
     * Wraps the checked ClassNotFoundException in a NoClassDefFoundError so that the static LOG
     * initializer can call it without declaring an exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
