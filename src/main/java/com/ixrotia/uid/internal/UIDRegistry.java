/*
 * Records which managers can load, delete or copy objects of each UID type, and keeps each UID's
 * persisted record with its system and visible flags. init builds the DBManager and the
 * UIDRegistryCache from the default connection pool and the factory set by setCacheFactory, so it
 * must run before any method that uses either. Lookups read the type from the cache, then ask that
 * type's managers in turn until one answers. Registration and deregistration, single or batched,
 * persist first, then fire events through UIDRegistrationSupport and drop the affected cache
 * entries.
 */
package com.ixrotia.uid.internal;

import com.ixrotia.common.Installation;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDNotFoundException;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.concurrent.DipolarMap;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * <font color="#FF3333"><strong>INTERNAL CLASS.</strong></font>
 * 
 */
public class UIDRegistry extends com.ixrotia.uid.UIDRegistry {
    /* PRIVATE */
    private static final LogWrapper LOG = new LogWrapper(
            UIDRegistry.class,
            "com.ixrotia.uid.internal");

    /**
     * A batch deregistration that reaches this fraction of the estimated cache size clears the
     * whole cache instead of single entries: 30 items against 100 cached gives 0.3, so entries are
     * dropped one by one, while 60 against 100 gives 0.6, so invalidateAll runs.
     */
    private float batchCacheInvalidationThreshold = 0.5F;

    private DBManager dbManager;
    private UIDRegistryCache cache;

    /**
     * Maps each UID type to a synchronized set of its managers; a type's key is removed once its
     * set empties, so the key set lists only types with at least one manager.
     */
    private DipolarMap typesToManagers = new DipolarMap(new HashMap(),
            new HashMap());

    private UIDRegistrationSupport support = new UIDRegistrationSupport();

    public UniquelyIdentifiable getObjectFromUID(String uid)
            throws UIDException {
        String type = getTypeFromUID(uid);

        // The type comes only from the cache, and a UID the cache does not know falls back to the
        // "Entities" managers.
        if (type == null) {
            return getObjectFromUIDandType(uid, "Entities");
        } else {
            return getObjectFromUIDandType(uid, type);
        }
    }

    public void addUIDRegistrationListener(UIDRegistrationListener listener) {
        support.addUIDRegistrationListener(listener);
    }

    public void removeUIDRegistrationListener(UIDRegistrationListener listener) {
        support.removeUIDRegistrationListener(listener);
    }

    public void addUIDRegistrationListener(String uidType,
            UIDRegistrationListener listener) {
        support.addUIDRegistrationListener(uidType, listener);
    }

    public void removeUIDRegistrationListener(String uidType,
            UIDRegistrationListener listener) {
        support.removeUIDRegistrationListener(uidType, listener);
    }

    public Collection getManagersForType(String type) {
        Collection result = (Collection) typesToManagers.get(type);

        // Never returns null: a type with no managers yields the immutable empty set.
        if (result == null) {
            result = Collections.EMPTY_SET;
        }

        return result;
    }

    /**
     * Registers the item as non-system and visible.
     */
    public void registerUID(UniquelyIdentifiable item) throws UIDException {
        register(item, false, true);
    }

    public void registerUID(UniquelyIdentifiable item, boolean isSystem,
            boolean isVisible) throws UIDException {
        register(item, isSystem, isVisible);
    }

    public UniquelyIdentifiable duplicate(UniquelyIdentifiable source)
            throws DuplicationNotSupportedException {
        return duplicate(source, null);
    }

    public UniquelyIdentifiable duplicate(UniquelyIdentifiable source,
            String targetUID) throws DuplicationNotSupportedException {
        if (source == null) {
            throw new IllegalArgumentException("Cannot pass null object to clone");
        }

        // A null target gets a fresh UID from UniqueIDFactory, so the copy has an identifier of
        // its own.
        if (targetUID == null) {
            targetUID = UniqueIDFactory.makeUID();
        }

        DuplicationManager manager = null;
        // The managers are copied into a list before iterating, and the first one found that
        // implements DuplicationManager makes the copy; the type's other managers are not used.
        Iterator i = new LinkedList(getManagersForType(source.getUIDType())).iterator();

        while (manager == null && i.hasNext()) {
            UniquelyIdentifiableManager umanager = (UniquelyIdentifiableManager) i.next();

            if (umanager instanceof DuplicationManager) {
                manager = (DuplicationManager) umanager;
            }
        }

        // Reached when the type has no managers at all or when none of them can duplicate.
        if (manager == null) {
            throw new DuplicationNotSupportedException("Copy of " + source.getUIDType()
                    + " is not supported");
        }

        return manager.duplicate(source, targetUID);
    }

    /**
     * Items whose type cannot be duplicated are logged and left out, so the result can be shorter
     * than the input and positions need not line up; an element that is not UniquelyIdentifiable
     * still throws ClassCastException.
     */
    public Collection duplicate(Collection sources) {
        List result = new LinkedList();
        Iterator i = sources.iterator();

        while (i.hasNext()) {
            try {
                UniquelyIdentifiable original = (UniquelyIdentifiable) i.next();
                UniquelyIdentifiable target = duplicate(original);

                result.add(target);
            } catch (DuplicationNotSupportedException ex) {
                LOG.error(ex);
            }
        }

        return result;
    }

    /**
     * The event fires only after save succeeds; a UIDPersistenceException is wrapped in
     * UIDException, and then neither the event nor the invalidation happens. When save returns
     * true, the cached entry for this UID is dropped so the next cache read does not return the
     * earlier entry.
     */
    private void register(UniquelyIdentifiable ui, boolean isSystem,
            boolean isVisible) throws UIDException {
        boolean reregister = false;

        try {
            reregister = dbManager.save(ui.getUID(), ui.getUIDType(),
                    isSystem, isVisible);
            support.fireUIDRegistered(new UIDRegistrationEvent(
                    Installation.getInstanceGUID(), ui,
                    1));

            if (reregister) {
                cache.invalidate(ui.getUID());
            }
        } catch (UIDPersistenceException uidp) {
            throw new UIDException(uidp);
        }
    }

    /**
     * Synchronized like deregisterUIDManager, so the get, create and add steps for a type cannot
     * interleave with a removal that deletes the type's key. A manager registered twice stays in
     * the set once, and the repeat is only logged at debug level.
     */
    public synchronized void registerUIDManager(UniquelyIdentifiableManager manager) {
        Iterator i = manager.getSupportedUIDTypes().iterator();

        while (i.hasNext()) {
            String type = (String) i.next();
            Set managers = (Set) typesToManagers.get(type);

            if (managers == null) {
                managers = Collections.synchronizedSet(new HashSet());
                // The manager is added to the set that putIfNotContained returns, not necessarily
                // the one just built.
                managers = (Set) typesToManagers.putIfNotContained(type,
                        managers);
            }

            if (!managers.add(manager)) {
                LOG.debug("registerUIDManager: UIDManager already added");
            }
        }
    }

    /**
     * Unlike setSystem and setVisible, an invalid item is only logged at debug level and nothing
     * is thrown, so the caller gets no sign that nothing was deregistered.
     */
    public void deregisterUID(UniquelyIdentifiable item) throws UIDException {
        if ((item == null) || (item.getUID() == null)
                || (item.getUIDType() == null)) {
            String error = "UIDRegistry.deregisterUID: can't deregister a null item or an item with a null UID or UIDType (" +
                           item + ")";
            NullPointerException npe = new NullPointerException(error);

            LOG.debug(npe);
        } else {
            deregister(item);
        }
    }

    private void deregister(UniquelyIdentifiable item) throws UIDException {
        String uidType = item.getUIDType();

        try {
            boolean actualDelete = dbManager.delete(item);

            // Broadcast the deregistration when the entry was deleted, or when
            // nothing was deleted but the type is null, a repository or entity
            // type, or has no registered manager.
            if (actualDelete || uidType == null
                    || (!actualDelete && UIDTypes.REPOSITORY_TYPES.contains(uidType))
                    || (!actualDelete && UIDTypes.ENTITY_TYPES.contains(uidType))
                    || (!actualDelete && !typesToManagers.containsKey(uidType))) {
                // Cache invalidation happens only together with the event: when delete returns
                // false for a type that has a manager and is in neither REPOSITORY_TYPES nor
                // ENTITY_TYPES, no event fires and the cached entry stays.
                support.fireUIDDeregistered(new UIDRegistrationEvent(
                        Installation.getInstanceGUID(), item,
                        2));
                cache.invalidate(item.getUID());
            }
        } catch (UIDPersistenceException uidp) {
            throw new UIDException(uidp);
        }
    }

    /**
     * Types the manager was never registered for are skipped, and once a type's last manager is
     * removed its key goes too, which removes the type from getRegisteredTypes.
     */
    public synchronized void deregisterUIDManager(UniquelyIdentifiableManager manager) {
        Iterator i = manager.getSupportedUIDTypes().iterator();

        while (i.hasNext()) {
            String type = (String) i.next();
            Set managers = (Set) typesToManagers.get(type);

            if (managers == null) {
                continue;
            }

            if (managers.remove(manager)) {
                if (managers.isEmpty()) {
                    typesToManagers.remove(type);
                }
            } else {
                LOG.debug("UIDRegistry.deregisterUIDManager: UIDManager not found");
            }
        }
    }

    /**
     * Returns null, not an exception, when the cache yields no entry for the UID; getObjectFromUID
     * and deleteObjectFromUID then use "Entities".
     */
    public String getTypeFromUID(String uid) throws UIDException {
        String type = null;

        if (uid == null) {
            String error = "UIDRegistry.getTypeFromUID: can't get type from a null UID";
            UIDException ex = new UIDException(error);

            throw ex;
        }

        UniquelyIdentifiable ui = cache.get(uid);

        if (ui != null) {
            type = ui.getUIDType();
        }

        return type;
    }

    /**
     * The map's key set is returned without being copied.
     */
    public Collection getRegisteredTypes() {
        return typesToManagers.keySet();
    }

    /**
     * Every manager for the type is asked, not only the first, and their UIDExceptions are
     * swallowed; the call succeeds if at least one manager returned normally. Neither dbManager
     * nor the cache is touched here.
     */
    public void deleteObjectFromUID(String uid) throws UIDException {
        String type = getTypeFromUID(uid);
        type = (type == null)?"Entities":type;

        boolean wasDeleted = false;

        Iterator i = new LinkedList(getManagersForType(type)).iterator();

        while (i.hasNext()) {
            UniquelyIdentifiableManager manager = (UniquelyIdentifiableManager) i.next();

            try {
                manager.deleteObjectFromUID(uid);
                wasDeleted = true;
            } catch (UIDException ex) {}
        }

        if (!wasDeleted) {
            String error = "UIDRegistry.deleteObjectFromUID: Could not delete object " +
                           uid;

            LOG.error(error);
            throw new UIDException(error);
        }
    }

    /**
     * Null arguments raise UIDNotFoundException carrying whichever of the two values was given.
     */
    public UniquelyIdentifiable getObjectFromUIDandType(String uid, String type)
            throws UIDException {
        UniquelyIdentifiable result = null;

        if ((uid == null) || (type == null)) {
            UIDNotFoundException exception = new UIDNotFoundException(
                    "Can't resolve null UID or null type");

            if (uid != null) {
                exception.setSourceUID(uid);
            }

            if (type != null) {
                exception.setSourceUIDType(type);
            }

            throw exception;
        }

        Iterator i = new LinkedList(getManagersForType(type)).iterator();

        // Managers are tried in list order until one returns non-null: if the first throws, the
        // second returns null and the third returns an object, the result is the third's object.
        while ((result == null) && i.hasNext()) {
            UniquelyIdentifiableManager manager = (UniquelyIdentifiableManager) i.next();

            try {
                result = manager.getObjectFromUID(uid);
            } catch (UIDException unfe) {
                // Try the next one
            }
        }

        if (result == null) {
            UIDNotFoundException exception = new UIDNotFoundException("UID \"" +
                    uid + "\" could not be found");

            exception.setSourceUID(uid);
            exception.setSourceUIDType(type);
            throw exception;
        }

        return result;
    }

    /**
     * In this method and the three filters after it, elements that are not UniquelyIdentifiable
     * are skipped silently, but a null element, or one with a null UID or type, throws a
     * NullPointerException that is not caught. The results are HashSets, so equal items collapse
     * into one.
     */
    public Collection getSystemObjects(Collection objects) {
        Collection sysObjects = new HashSet();
        Iterator i = objects.iterator();

        while (i.hasNext()) {
            try {
                UniquelyIdentifiable ui = (UniquelyIdentifiable) i.next();

                if (isSystem(ui)) {
                    sysObjects.add(ui);
                }
            } catch (ClassCastException cce) {}
        }

        return sysObjects;
    }

    public Collection getNonSystemObjects(Collection objects) {
        Collection nonSysObjects = new HashSet();
        Iterator i = objects.iterator();

        while (i.hasNext()) {
            try {
                UniquelyIdentifiable ui = (UniquelyIdentifiable) i.next();

                if (!isSystem(ui)) {
                    nonSysObjects.add(ui);
                }
            } catch (ClassCastException cce) {}
        }

        return nonSysObjects;
    }

    /**
     * An item with no cache entry counts as visible, since isVisible defaults to true, while
     * isSystem defaults to false.
     */
    public Collection getVisibleObjects(Collection objects) {
        Collection visibleObjects = new HashSet();
        Iterator i = objects.iterator();

        while (i.hasNext()) {
            try {
                UniquelyIdentifiable ui = (UniquelyIdentifiable) i.next();

                if (isVisible(ui)) {
                    visibleObjects.add(ui);
                }
            } catch (ClassCastException cce) {}
        }

        return visibleObjects;
    }

    public Collection getInvisibleObjects(Collection objects) {
        Collection invisibleObjects = new HashSet();
        Iterator i = objects.iterator();

        while (i.hasNext()) {
            try {
                UniquelyIdentifiable ui = (UniquelyIdentifiable) i.next();

                if (!isVisible(ui)) {
                    invisibleObjects.add(ui);
                }
            } catch (ClassCastException cce) {}
        }

        return invisibleObjects;
    }

    /**
     * The flag is persisted first and the cache entry dropped afterwards, so a failed write leaves
     * the cached entry as it was.
     */
    public void setSystem(UniquelyIdentifiable item, boolean isSystem)
            throws UIDException {
        if ((item == null) || (item.getUID() == null)
                || (item.getUIDType() == null)) {
            String error = "UIDRegistry.setSystem: can't setSystem on a null item or an item with a null UID or UIDType (" +
                           item + ")";
            NullPointerException npe = new NullPointerException(error);

            LOG.error(npe);
            throw npe;
        } else {
            try {
                dbManager.setSystem(item, isSystem);
                cache.invalidate(item.getUID());
            } catch (UIDPersistenceException uidp) {
                throw new UIDException(uidp);
            }
        }
    }

    public void setVisible(UniquelyIdentifiable item, boolean isVisible)
            throws UIDException {
        if ((item == null) || (item.getUID() == null)
                || (item.getUIDType() == null)) {
            String error = "UIDRegistry.setVisible: can't setVisible on a null item or an item with a null UID or UIDType (" +
                           item + ")";
            NullPointerException npe = new NullPointerException(error);

            LOG.error(npe);
            throw npe;
        } else {
            try {
                dbManager.setVisible(item, isVisible);
                cache.invalidate(item.getUID());
            } catch (UIDPersistenceException uidp) {
                throw new UIDException(uidp);
            }
        }
    }

    public boolean isSystem(UniquelyIdentifiable item) {
        if ((item == null) || (item.getUID() == null)
                || (item.getUIDType() == null)) {
            String error = "UIDRegistry.setVisible: can't setVisible on a null item or an item with a null UID or UIDType (" +
                           item + ")";
            NullPointerException npe = new NullPointerException(error);

            LOG.error(npe);
            throw npe;
        } else {
            boolean isSystem = false;
            UniquelyIdentifiableMemento memento = cache.get(item.getUID());

            if (memento != null) {
                isSystem = memento.isSystem();
            }

            return isSystem;
        }
    }

    public boolean isVisible(UniquelyIdentifiable item) {
        if ((item == null) || (item.getUID() == null)
                || (item.getUIDType() == null)) {
            String error = "UIDRegistry.setVisible: can't setVisible on a null item or an item with a null UID or UIDType (" +
                           item + ")";
            NullPointerException npe = new NullPointerException(error);

            LOG.error(npe);
            throw npe;
        } else {
            boolean isVisible = true;
            UniquelyIdentifiableMemento memento = cache.get(item.getUID());

            if (memento != null) {
                isVisible = memento.isVisible();
            }

            return isVisible;
        }
    }

    /**
     * One save covers the whole batch, and if it throws, no item gets an event or an invalidation.
     * Otherwise only items the batch marks as successful are announced, and of those only the
     * re-registered ones are dropped from the cache.
     */
    public void register(Collection items) throws UIDException {
        UIDRegistrationBatch batch = new UIDRegistrationBatch(items);

        try {
            dbManager.save(batch);
        } catch (UIDPersistenceException uidp) {
            throw new UIDException(uidp);
        }

        Iterator i = batch.iterator();

        while (i.hasNext()) {
            UIDRegistrationBatchItem item = (UIDRegistrationBatchItem) i.next();

            if (item.isSuccessfulOperation()) {
                support.fireUIDRegistered(new UIDRegistrationEvent(
                        Installation.getInstanceGUID(),
                        item.getUniquelyIdentifiable(),
                        1));

                if (item.isReregistered()) {
                    cache.invalidate(item.getUID());
                }
            }
        }
    }

    public void deregister(Collection items) throws UIDException {
        boolean cacheInvalidated = false;
        UIDRegistrationBatch batch = new UIDRegistrationBatch(items);
        int batchSize = batch.size();
        int estimatedCacheSize = cache.getEstimatedCacheCount();
        // The division is done in double, so an empty cache does not throw: 5 items over 0 cached
        // gives Infinity, which is not below the threshold, so the whole cache is cleared.
        float percentageOfCacheToInvalidate = (float) (((double) batchSize) / (estimatedCacheSize * 1.0));

        try {
            dbManager.delete(batch);
        } catch (UIDPersistenceException uidp) {
            throw new UIDException(uidp);
        }

        Iterator i = batch.iterator();

        while (i.hasNext()) {
            UIDRegistrationBatchItem item = (UIDRegistrationBatchItem) i.next();

            // An item is announced when its delete succeeded, or when its type is null or has no
            // registered manager, even if nothing was deleted.
            if (item.isSuccessfulOperation()
                    || ((item.getUIDType() == null) || !typesToManagers.containsKey(item.getUIDType()))) {
                support.fireUIDDeregistered(new UIDRegistrationEvent(
                        Installation.getInstanceGUID(),
                        item.getUniquelyIdentifiable(),
                        2));

                if (percentageOfCacheToInvalidate < batchCacheInvalidationThreshold) {
                    cache.invalidate(item.getUID());
                    cacheInvalidated = true;
                }
            }
        }

        // Runs whenever no single entry was invalidated: for a batch at or above the threshold,
        // and also when no item qualified, so an empty batch still clears the whole cache.
        if (!cacheInvalidated) {
            cache.invalidateAll();
        }
    }
    
    /**
     * Read only in init, so a factory set after init does not reach the cache that init has
     * already built.
     */
    private CacheFactory factory;

    /**
     * Calling init again replaces both the DBManager and the cache, and the entries held by the
     * old cache are lost.
     */
    public void init() throws CacheException {
        ConnectionPool pool = ConnectionPoolManager.getDefaultPool();

        dbManager = new SQLDBManager(pool);
        cache = new UIDRegistryCache(dbManager, factory);

        LOG.info("UIDRegistry initialized successfully.");
    }
    
    public void setCacheFactory(CacheFactory factory) {
    	this.factory = factory;
    }
}
