/*
 * Keeps the items of one named cache in a MultiTreeMap of CacheItemHandle objects keyed by
 * CacheItemKey, and sends adds, reads and invalidations through those handles. The constructors
 * set which key fields matter (the sensitivity flags) and a caching scheme code. They also create
 * a broadcast handler when that code is clustered and register the set with the owning
 * DefaultCache's expiration queue. The map is built lazily by the first call that brings a
 * non-null key. Adds and reads loop until a handle stops throwing AlreadyExpiredException, and
 * handles call back into the set through the package-private methods.
 */
package com.ixrotia.cache.defaultcache;

import com.ixrotia.cache.AdvancedCacheScheme;
import com.ixrotia.cache.CacheItemKey;
import com.ixrotia.cache.CacheScheme;
import com.ixrotia.cache.CacheSchemeIncompatibleException;
import com.ixrotia.cache.HashcodeSafe;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

public class CacheItemHandleSet implements CacheItemSet
{
	private static final LogWrapper LOG = new LogWrapper(CacheItemHandleSet.class, "com.ixrotia.cache.defaultcache");
	/**
	 * Stays null until createMultiTierMapIfNecessary sees a non-null key; setExtraParams and
	 * removeFromMultiTreeMap use it directly, so they need an earlier add, get or expire that
	 * built it.
	 */
	private MultiTreeMap items;

	private DefaultCache cache;
	private String cacheID;
	private boolean specialistSensitive;
	private boolean userSensitive;
	private boolean beanSensitive;
	private boolean localeSensitive;
	private boolean viewSensitive;
	private boolean domainSensitive;
	private boolean documentTypeSensitive;
	private long passivationPeriod;
	/**
	 * A bit pattern tested by isClusteredScheme, isLocalScheme and isMemoryScheme, normally one of
	 * the constants below.
	 */
	private int cachingScheme;
	/**
	 * Every constructor leaves this unlimited; only setMaximumTotalMemoryFootprint changes it.
	 */
	private int maximumTotalMemoryFootprint = FOOTPRINT_UNLIMITED;

	/**
	 * Only the scheme-based constructor sets this; the flag-based constructors leave it 0, and
	 * put(key, value) passes it on as the timeout.
	 */
	private long expirationPeriod;

	private CacheScheme attributes;
	private CacheBroadcastHandler broadcastHandler;

	boolean destroyed = false;
	/**
	 * Counter kept by incrementSize and decrementSize, never taken below zero.
	 */
	private int size = 0;
	/**
	 * Null until attachMetricsListener runs; recordEvent does nothing while it is null.
	 */
	private MetricsListener metricsListener;
	/**
	 * These are the cachingScheme values assigned in the scheme-based constructor.
	 */
	public static final int LOCAL = 3;
	/**
	 * Worked bits: DISTRIBUTED 5 passes the clustered test (5 & 5 == 5) and the memory test (5 & 1
	 * == 1) but not the local test (5 & 3 == 1).
	 */
	public static final int DISTRIBUTED = 5;
	public static final int NO_PASSIVATION = 1;

	/**
	 * Takes the flags as given and uses a fresh default CacheScheme for attributes, so
	 * getMaximumSize reads that default.
	 */
	public CacheItemHandleSet(DefaultCache cache, String cacheID, boolean userSensitive, boolean beanSensitive, boolean localeSensitive, boolean viewSensitive, boolean domainSensitive, boolean documentTypeSensitive, boolean specialistSensitive, long passivationPeriod,
			int cachingScheme)
	{
		this.cache = cache;
		this.cacheID = cacheID;
		this.userSensitive = userSensitive;
		this.beanSensitive = beanSensitive;
		this.localeSensitive = localeSensitive;
		this.viewSensitive = viewSensitive;
		this.domainSensitive = domainSensitive;
		this.documentTypeSensitive = documentTypeSensitive;
		this.specialistSensitive = specialistSensitive;
		this.passivationPeriod = passivationPeriod;
		this.cachingScheme = cachingScheme;
		attributes = new CacheScheme();

		// A broadcast handler exists only when both the 1 and 4 bits are set, for example with
		// DISTRIBUTED (5).
		if (isClusteredScheme() && broadcastHandler == null)
			broadcastHandler = new CacheBroadcastHandler(this);

		cache.registerExpirationQueue(this);
	}

	/**
	 * Same as the constructor above, except that the caller supplies the attributes.
	 */
	public CacheItemHandleSet(DefaultCache cache, String cacheID, boolean userSensitive, boolean beanSensitive,
			boolean localeSensitive, boolean viewSensitive, boolean domainSensitive, boolean documentTypeSensitive,
			boolean specialistSensitive, long passivationPeriod, int cachingScheme,
			CacheScheme attributes)
	{
		this.maximumTotalMemoryFootprint = FOOTPRINT_UNLIMITED;

		this.cache = cache;
		this.cacheID = cacheID;
		this.userSensitive = userSensitive;
		this.beanSensitive = beanSensitive;
		this.localeSensitive = localeSensitive;
		this.viewSensitive = viewSensitive;
		this.domainSensitive = domainSensitive;
		this.documentTypeSensitive = documentTypeSensitive;
		this.specialistSensitive = specialistSensitive;
		this.passivationPeriod = passivationPeriod;
		this.cachingScheme = cachingScheme;
		this.attributes = attributes;
		if ((isClusteredScheme()) && (this.broadcastHandler == null))
		{
			this.broadcastHandler = new CacheBroadcastHandler(this);
		}

		this.cache.registerExpirationQueue(this);
	}

	public CacheItemHandleSet(DefaultCache cache, String cacheID, CacheScheme scheme)
	{
		this.maximumTotalMemoryFootprint = FOOTPRINT_UNLIMITED;

		this.cache = cache;
		this.cacheID = cacheID;

		// An AdvancedCacheScheme supplies every sensitivity flag; any other scheme gets the fixed
		// flags set in the else branch.
		if ((scheme instanceof AdvancedCacheScheme))
		{
			AdvancedCacheScheme advancedScheme = (AdvancedCacheScheme)scheme;
			this.userSensitive = advancedScheme.getByUser();
			this.beanSensitive = advancedScheme.getByBean();
			this.localeSensitive = advancedScheme.getByLocale();
			this.viewSensitive = advancedScheme.getByView();
			this.domainSensitive = advancedScheme.getByDomain();
			this.documentTypeSensitive = advancedScheme.getByDocumentType();
			this.specialistSensitive = advancedScheme.getBySpecialistKey();
			this.expirationPeriod = advancedScheme.getDefaultTimeToLive();
			this.passivationPeriod = scheme.getTimeToPassivate();

			// Distributed is tested first, so a scheme that is both distributed and passivated
			// becomes DISTRIBUTED.
			if (advancedScheme.isDistributed())
				this.cachingScheme = DISTRIBUTED;
			else if (advancedScheme.isPassivated())
				this.cachingScheme = LOCAL;
			else {
				this.cachingScheme = NO_PASSIVATION;
			}
			this.attributes = advancedScheme;
		}
		else
		{
			// A plain scheme keys items only on the specialist key; all other key fields are
			// ignored.
			this.userSensitive = false;
			this.beanSensitive = false;
			this.localeSensitive = false;
			this.viewSensitive = false;
			this.domainSensitive = false;
			this.documentTypeSensitive = false;
			this.specialistSensitive = true;
			this.expirationPeriod = scheme.getDefaultTimeToLive();
			this.passivationPeriod = scheme.getTimeToPassivate();
			if (scheme.isDistributed())
				this.cachingScheme = DISTRIBUTED;
			else if (scheme.isPassivated())
				this.cachingScheme = LOCAL;
			else {
				this.cachingScheme = NO_PASSIVATION;
			}
			this.attributes = scheme;
		}

		if ((isClusteredScheme()) && (this.broadcastHandler == null))
		{
			this.broadcastHandler = new CacheBroadcastHandler(this);
		}

		this.cache.registerExpirationQueue(this);
	}

	/**
	 * Calls init straight after construction; an IOException from either step leaves any earlier
	 * listener replaced or unchanged, depending on where it was thrown.
	 */
	void attachMetricsListener(File metricsTarget, long reportingPeriod) throws IOException
	{
		this.metricsListener = new MetricsListener(metricsTarget, this, reportingPeriod);
		this.metricsListener.init();
	}

	/**
	 * The three-argument map lookup receives extraParams and timeout, which are the same arguments
	 * getNewHandle takes to make a handle.
	 */
	private void addGenericItem(Object value, CacheItemKey key, Object extraParams, long timeout) throws CacheSchemeIncompatibleException
	{
		// A null key builds nothing, so with a null key this path relies on the map already
		// existing.
		createMultiTierMapIfNecessary(key);
		boolean successfulPut = false;
		// retry until the handle is not expired while putting
		while (!successfulPut)
		{
			try
			{
				CacheItemHandle handle = this.items.get(key, extraParams, timeout);
				handle.put(value, timeout);
				// Extra params are set only when non-null, so an add without them keeps whatever
				// the handle already held.
				if (extraParams != null)
				{
					handle.setExtraParams(extraParams);
				}

				successfulPut = true;
			}
			catch (AlreadyExpiredException alreadyExpired)
			{
			}
		}
	}

	/**
	 * The Serializable and String overloads catch CacheSchemeIncompatibleException and only log
	 * it; the Object and ResourceMeasureable overloads pass it to the caller.
	 */
	public void addItem(Serializable obj, CacheItemKey key, long timeout)
	{
		try
		{
			addGenericItem(obj, key, null, timeout);
		}
		catch (CacheSchemeIncompatibleException ex) {
			LOG.warning("[CacheItemHandleSet].[addItem] Problem in adding item to the cache: " + ex);
		}
	}

	public void addItem(ResourceMeasureable resource, CacheItemKey key, long timeout) throws CacheSchemeIncompatibleException
	{
		addGenericItem(resource, key, null, timeout);
	}

	/**
	 * put calls addItem with a value typed Object, so it always reaches this overload or the
	 * extraParams Object one, never the logging overloads.
	 */
	public void addItem(Object obj, CacheItemKey key, long timeout) throws CacheSchemeIncompatibleException
	{
		addGenericItem(obj, key, null, timeout);
	}

	public void addItem(ResourceMeasureable resource, CacheItemKey key, Object extraParams, long timeout) throws CacheSchemeIncompatibleException
	{
		addGenericItem(resource, key, extraParams, timeout);
	}

	public void addItem(Serializable serializable, CacheItemKey key, Object extraParams, long timeout)
	{
		try
		{
			addGenericItem(serializable, key, extraParams, timeout);
		}
		catch (CacheSchemeIncompatibleException ex)
		{
			LOG.warning("[CacheItemHandleSet].[addItem] Problem in adding item to the cache: " + ex);
		}
	}

	public void addItem(Object obj, CacheItemKey key, Object extraParams, long timeout) throws CacheSchemeIncompatibleException
	{
		addGenericItem(obj, key, extraParams, timeout);
	}

	public void addItem(String obj, CacheItemKey key, long timeout)
	{
		try
		{
			addGenericItem(obj, key, null, timeout);
		}
		catch (CacheSchemeIncompatibleException ex) {
			LOG.warning("[CacheItemHandleSet].[addItem] Problem in adding item to the cache: " + ex);
		}
	}

	public void addItem(String value, CacheItemKey key, Object extraParams, long timeout)
	{
		try
		{
			addGenericItem(value, key, extraParams, timeout);
		}
		catch (CacheSchemeIncompatibleException ex)
		{
			LOG.warning("[CacheItemHandleSet].[addItem] Problem in adding item to the cache: " + ex);
		}
	}

	/**
	 * Double-checked creation under the set's lock. The map gets one hash source per enabled flag,
	 * in the order user, bean, locale, view, domain, document type, specialist.
	 */
	private void createMultiTierMapIfNecessary(CacheItemKey key)
	{
		if (this.items == null) {
			if (key != null) {
				synchronized (this) {
					if (this.items == null) {
						ArrayList hashSources = new ArrayList(6);
						if (this.userSensitive)
							hashSources.add(new UserIDHashSource());
						if (this.beanSensitive)
							hashSources.add(new BeanIDHashSource());
						if (this.localeSensitive)
							hashSources.add(new LocaleHashSource());
						if (this.viewSensitive)
							hashSources.add(new ViewIDHashSource());
						if (this.domainSensitive)
							hashSources.add(new DomainIDHashSource());
						if (this.documentTypeSensitive)
							hashSources.add(new DocumentTypeHashSource());
						// The specialist tier is chosen from the first key only and then fixed for
						// the map's life. For example, a Long or String key gives a native hash
						// source, a Date (Comparable) gives SpecialistKeyComparator, and any other
						// object is hashed through toString.
						if (this.specialistSensitive) {
							Object specialistKey = key.getSpecialistKey();
							if (((specialistKey instanceof Number)) || ((specialistKey instanceof String)) || ((specialistKey instanceof HashcodeSafe)))
							{
								hashSources.add(new SpecialistKeyHashSource(true));
							}
							else if ((specialistKey instanceof Comparable)) {
								hashSources.add(new SpecialistKeyComparator());
							}
							else {
								hashSources.add(new SpecialistKeyHashSource(false));
							}
						}
						// With no flag set, a toString-based specialist source is added so the map
						// always has at least one tier.
						if (hashSources.size() == 0) {
							hashSources.add(new SpecialistKeyHashSource(false));
						}
						this.items = new MultiTreeMap(this, hashSources.toArray(new Object[hashSources.size()]));
					}
				}
			}
		}
	}

	/**
	 * In a clustered scheme the handle is fetched with no containsKey check and invalidated with
	 * true; otherwise only an existing entry is invalidated, with false.
	 */
	public void expire(CacheItemKey key)
	{
		createMultiTierMapIfNecessary(key);
		if (isClusteredScheme()) {
			this.items.get(key).invalidate(true);
		}
		else if (this.items.containsKey(key)) {
			this.items.get(key).invalidate(false);
		}
	}

	/**
	 * Clears local handles first, then in a clustered scheme cleans the cluster vault, cast to
	 * SQLObjectVault, and broadcasts the invalidation to other nodes.
	 */
	public synchronized void expireAll()
	{
		if (this.items != null) {
			clearAll();

			if (isClusteredScheme()) {
				((SQLObjectVault)this.cache.getClusterVault()).cleanUp(this);
				this.broadcastHandler.broadcastInvalidate();
			}
		}
	}

	/**
	 * Loops over a copy of the values, so changes to the map while handles clear do not affect the
	 * loop.
	 */
	public synchronized void clearAll()
	{
		if (this.items != null) {
			LinkedList handles = new LinkedList(this.items.values());
			Iterator iterator = handles.iterator();
			while (iterator.hasNext())
				((CacheItemHandle)iterator.next()).clear();
		}
	}

	/**
	 * Each pattern field that holds its UNDEFINED or NONE value acts as a wildcard; every other
	 * field must match. For example, a pattern with bean ID 7 and everything else undefined
	 * expires every key whose bean ID is 7. Domain, document type and specialist key are compared
	 * by calling equals on the pattern's values, so those must be non-null in the pattern.
	 */
	public void expireAll(CacheItemKey pattern)
	{
		if (this.items == null)
			return;
		// Loops over a copy of the keys, since expire may change the map during the loop.
		LinkedList keys = new LinkedList(this.items.keys());
		Iterator iterator = keys.iterator();
		while (iterator.hasNext()) {
			CacheItemKey liveKey = (CacheItemKey)iterator.next();
			if ((pattern.getBeanID() != CacheItemKey.BEAN_UNDEFINED) && (pattern.getBeanID() != liveKey.getBeanID()))
				continue;
			if ((pattern.getUserID() != CacheItemKey.USER_UNDEFINED) && (pattern.getUserID() != liveKey.getUserID()))
				continue;
			if ((pattern.getLocale() != CacheItemKey.LOCALE_UNDEFINED) && (!pattern.getLocale().equals(liveKey.getLocale())))
				continue;
			if ((pattern.getViewID() != CacheItemKey.VIEW_UNDEFINED) && (!pattern.getViewID().equals(liveKey.getViewID())))
				continue;
			if ((!pattern.getDomainID().equals(CacheItemKey.DOMAIN_UNDEFINED)) && (!pattern.getDomainID().equals(liveKey.getDomainID())))
				continue;
			if ((!pattern.getDocumentType().equals(CacheItemKey.DOCUMENT_TYPE_UNDEFINED)) && (!pattern.getDocumentType().equals(liveKey.getDocumentType())))
				continue;
			if ((!pattern.getSpecialistKey().equals(CacheItemKey.SPECALIST_KEY_NONE)) && (!pattern.getSpecialistKey().equals(liveKey.getSpecialistKey())))
				continue;
			expire(liveKey);
		}
	}

	/**
	 * A null argument returns null without building the map.
	 */
	public Object get(Object obj)
	{
		Object result = null;
		if (obj != null) {
			if ((obj instanceof CacheItemKey))
				result = getItem((CacheItemKey)obj);
			else {
				// Non-key objects become the specialist key, with -1 ids and null fields.
				// put and invalidate wrap the same way.
				CacheItemKey key = new CacheItemKey(CacheItemKey.USER_UNDEFINED, CacheItemKey.BEAN_UNDEFINED, null, null, null, null, obj);

				result = getItem(key);
			}
		}
		return result;
	}

	public CacheScheme getAttributes()
	{
		return this.attributes;
	}

	public CacheBroadcastHandler getBroadcastHandler()
	{
		return this.broadcastHandler;
	}

	public String getCacheID() {
		return this.cacheID;
	}

	public CacheService getCacheService()
	{
		return this.cache;
	}

	public int getCachingScheme()
	{
		return this.cachingScheme;
	}

	public long getExpirationPeriod()
	{
		return this.expirationPeriod;
	}

	/**
	 * Returns null only when the map was never built; the entry itself is looked up directly.
	 */
	public Object getExtraParams(CacheItemKey key)
	{
		CacheItemHandle handle = null;
		if (this.items == null)
			return null;
		handle = this.items.get(key);
		return handle.getExtraParams();
	}

	public Object getItem(CacheItemKey key)
	{
		createMultiTierMapIfNecessary(key);
		boolean successfulGet = false;
		Object value = null;
		// retry until the handle is not expired while reading
		while (!successfulGet)
			try
			{
				CacheItemHandle handle = this.items.get(key);

				// A null value is returned as it is, so a caller cannot tell a missing item from a
				// stored null.
				value = handle.get();

				successfulGet = true;
			}
			catch (AlreadyExpiredException alreadyExpired)
			{
			}
		return value;
	}

	public int getMaximumTotalMemoryFootprint()
	{
		return this.maximumTotalMemoryFootprint;
	}

	ObjectVault getLocalVault()
	{
		return this.cache.getLocalVault();
	}

	DistributedObjectVault getClusterVault()
	{
		return (DistributedObjectVault)this.cache.getClusterVault();
	}

	public String getName()
	{
		return getCacheID();
	}

	public long getPassivationPeriod()
	{
		return this.passivationPeriod;
	}

	/**
	 * Joins the enabled fields with '|' in the order bean, user, locale, view, domain, document
	 * type, specialist; this differs from the hash source order, where user comes before bean. For
	 * example, with bean 12 and user 34 and only those two flags set, the result is "12|34". A
	 * null text field gives "undef", and with no flags set the result is the single "|".
	 */
	public String getUniqueKeyString(CacheItemKey key) {
		char separator = '|';

		StringBuffer buffer = new StringBuffer(60);

		if (this.beanSensitive)
			buffer.append(String.valueOf(key.getBeanID()));
		if (this.userSensitive) {
			if (buffer.length() > 0) {
				buffer.append(separator);
			}
			buffer.append(String.valueOf(key.getUserID()));
		}
		if (this.localeSensitive) {
			if (buffer.length() > 0) {
				buffer.append(separator);
			}
			buffer.append(key.getLocale() != null ? key.getLocale() : "undef");
		}
		if (this.viewSensitive) {
			if (buffer.length() > 0) {
				buffer.append(separator);
			}
			buffer.append(key.getViewID() != null ? key.getViewID() : "undef");
		}
		if (this.domainSensitive) {
			if (buffer.length() > 0) {
				buffer.append(separator);
			}
			buffer.append(key.getDomainID() != null ? key.getDomainID() : "undef");
		}
		if (this.documentTypeSensitive) {
			if (buffer.length() > 0) {
				buffer.append(separator);
			}
			buffer.append(key.getDocumentType() != null ? key.getDocumentType() : "undef");
		}
		if (this.specialistSensitive) {
			if (buffer.length() > 0) {
				buffer.append(separator);
			}
			buffer.append(key.getSpecialistKey() != null ? key.getSpecialistKey().toString() : "undef");
		}

		if (buffer.length() == 0) {
			buffer.append(separator);
		}

		return buffer.toString();
	}

	public void invalidate()
	{
		expireAll();
	}

	/**
	 * Wraps a non-key object the same way get and put do, so all three reach the same entry.
	 */
	public void invalidate(Object obj)
	{
		if (obj != null) {
			if ((obj instanceof CacheItemKey))
				expire((CacheItemKey)obj);
			else {
				CacheItemKey key = new CacheItemKey(CacheItemKey.USER_UNDEFINED, CacheItemKey.BEAN_UNDEFINED, null, null, null, null, obj);

				expire(key);
			}
		}
	}

	public void incrementSize()
	{
		this.size += 1;
	}

	/**
	 * Stays at zero rather than going negative when decrements outnumber increments.
	 */
	public void decrementSize()
	{
		if (this.size > 0)
			this.size -= 1;
	}

	public int getSize()
	{
		return this.size;
	}

	/**
	 * Delegates to attributes, which each constructor sets.
	 */
	public int getMaximumSize()
	{
		return this.attributes.getMaximumSize();
	}

	public boolean isBeanSensitive()
	{
		return this.beanSensitive;
	}

	public boolean isClusteredScheme()
	{
		return (this.cachingScheme & 0x5) == 5;
	}

	public boolean isDocumentTypeSensitive()
	{
		return this.documentTypeSensitive;
	}

	public boolean isDomainSensitive()
	{
		return this.domainSensitive;
	}

	/**
	 * Only LOCAL (3) passes here: 5 & 3 == 1 and 1 & 3 == 1.
	 */
	public boolean isLocalScheme()
	{
		return (this.cachingScheme & 0x3) == 3;
	}

	public boolean isLocaleSensitive()
	{
		return this.localeSensitive;
	}

	/**
	 * All three scheme constants have the 1 bit, so each of them counts as a memory scheme.
	 */
	public boolean isMemoryScheme()
	{
		return (this.cachingScheme & 0x1) == 1;
	}

	public boolean isSpecialistSensitive()
	{
		return this.specialistSensitive;
	}

	public boolean isUserSensitive()
	{
		return this.userSensitive;
	}

	public boolean isViewSensitive()
	{
		return this.viewSensitive;
	}

	public void put(Object key, Object value) throws CacheSchemeIncompatibleException
	{
		put(key, value, getExpirationPeriod());
	}

	/**
	 * A null key is ignored without an error.
	 */
	public void put(Object key, Object value, long expiration) throws CacheSchemeIncompatibleException
	{
		if (key != null) {
			if ((key instanceof CacheItemKey))
				addItem(value, (CacheItemKey)key, expiration);
			else {
				CacheItemKey cacheItemKey = new CacheItemKey(CacheItemKey.USER_UNDEFINED, CacheItemKey.BEAN_UNDEFINED, null, null, null, null, key);

				addItem(value, cacheItemKey, expiration);
			}
		}
	}

	public void setAttributes(CacheScheme cacheScheme)
	{
		this.attributes = cacheScheme;
	}

	public void setExpirationPeriod(long period)
	{
		this.expirationPeriod = period;
	}

	public void setExtraParams(CacheItemKey key, Object extraParams)
	{
		CacheItemHandle handle = this.items.get(key);
		handle.setExtraParams(extraParams);
	}

	public void setMaximumTotalMemoryFootprint(int footprint)
	{
		this.maximumTotalMemoryFootprint = footprint;
	}

	public void setPassivationPeriod(long period)
	{
		this.passivationPeriod = period;
	}

	/**
	 * The null check comes before containsKey, so a null key returns without touching items, which
	 * may still be null.
	 */
	public void unloadFromMemory(CacheItemKey key)
	{
		CacheItemHandle handle = null;
		createMultiTierMapIfNecessary(key);

		if ((key != null) && (this.items.containsKey(key))) {
			handle = this.items.get(key);

			handle.clear();
		}
	}

	/**
	 * Removes by the handle's own key, so the handle must belong to this set's map.
	 */
	void removeFromMultiTreeMap(CacheItemHandle handle) {
		this.items.remove(handle.getCacheKey());
	}

	/**
	 * Factory that binds each new handle to this set.
	 */
	CacheItemHandle getNewHandle(CacheItemKey key, Object extraParams, long timeout)
	{
		return new CacheItemHandle(this, key, extraParams, timeout);
	}

	/**
	 * The queue is looked up by cache ID through getName.
	 */
	public ExpirationQueue getExpirationQueue()
	{
		return this.cache.getExpirationQueue(getName());
	}

	void recordEvent(CacheItemHandle handle, int event)
	{
		if (this.metricsListener != null)
			this.metricsListener.record(handle.getCacheKey(), event);
	}

	/**
	 * Each hash source turns one CacheItemKey field into the key for one tier of the map; the int
	 * IDs are boxed as Integer.
	 */
	private static class UserIDHashSource
			implements HashSource
	{
		public Object getHashSafeKey(Object obj) {
			int userID = ((CacheItemKey)obj).getUserID();
			return new Integer(userID);
		}
	}

	private static class BeanIDHashSource
			implements HashSource
	{
		public Object getHashSafeKey(Object obj) {
			int beanID = ((CacheItemKey)obj).getBeanID();
			return new Integer(beanID);
		}
	}

	private static class DomainIDHashSource
			implements HashSource
	{
		public Object getHashSafeKey(Object obj) {
			return ((CacheItemKey)obj).getDomainID();
		}
	}

	private static class ViewIDHashSource
			implements HashSource
	{
		public Object getHashSafeKey(Object obj) {
			return ((CacheItemKey)obj).getViewID();
		}
	}

	private static class LocaleHashSource
			implements HashSource
	{
		public Object getHashSafeKey(Object obj) {
			return ((CacheItemKey)obj).getLocale();
		}
	}

	private static class DocumentTypeHashSource implements HashSource
	{
		public Object getHashSafeKey(Object obj) {
			return ((CacheItemKey)obj).getDocumentType();
		}
	}

	/**
	 * With useNative false the tier key is the toString text, so Integer 5 and String "5" land in
	 * the same slot; a null specialist key stays null in both modes.
	 */
	private static class SpecialistKeyHashSource
			implements HashSource
	{
		private boolean useNative = false;

		SpecialistKeyHashSource(boolean useNative)
		{
			this.useNative = useNative;
		}

		public Object getHashSafeKey(Object obj) {
			Object specialistKey = ((CacheItemKey)obj).getSpecialistKey();
			if ((specialistKey != null) && (!(this.useNative))) {
				specialistKey = specialistKey.toString();
			}
			return specialistKey;
		}
	}

	/**
	 * Identical references (including two nulls) compare as 0, and null sorts first. Otherwise the
	 * first key's compareTo decides, which throws ClassCastException if the other key's type does
	 * not fit it; non-Comparable keys compare by toString.
	 */
	private static class SpecialistKeyComparator
			implements Comparator
	{
		public int compare(Object obj1, Object obj2)
		{
			CacheItemKey key1 = (CacheItemKey)obj1;
			CacheItemKey key2 = (CacheItemKey)obj2;
			if (key1.getSpecialistKey() == key2.getSpecialistKey())
				return 0;
			if (key1.getSpecialistKey() == null)
				return -1;
			if (key2.getSpecialistKey() == null)
				return 1;
			if ((key1.getSpecialistKey() instanceof Comparable)) {
				return ((Comparable)key1.getSpecialistKey()).compareTo((Comparable)key2.getSpecialistKey());
			}

			String str1 = key1.getSpecialistKey().toString();
			String str2 = key2.getSpecialistKey().toString();
			return str1.compareTo(str2);
		}
	}

	/**
	 * Same pattern as the other field comparators: a reference-equality shortcut, nulls first,
	 * then the field's own compareTo.
	 */
	private static class DocumentTypeComparator
			implements Comparator
	{
		public int compare(Object obj1, Object obj2)
		{
			CacheItemKey key1 = (CacheItemKey)obj1;
			CacheItemKey key2 = (CacheItemKey)obj2;
			if (key1.getDocumentType() == key2.getDocumentType())
				return 0;
			if (key1.getDocumentType() == null)
				return -1;
			if (key2.getDocumentType() == null)
				return 1;
			return key1.getDocumentType().compareTo(key2.getDocumentType());
		}
	}

	private static class DomainIDComparator
			implements Comparator
	{
		public int compare(Object obj1, Object obj2)
		{
			CacheItemKey key1 = (CacheItemKey)obj1;
			CacheItemKey key2 = (CacheItemKey)obj2;
			if (key1.getDomainID() == key2.getDomainID())
				return 0;
			if (key1.getDomainID() == null)
				return -1;
			if (key2.getDomainID() == null)
				return 1;
			return key1.getDomainID().compareTo(key2.getDomainID());
		}
	}

	private static class ViewIDComparator
			implements Comparator
	{
		public int compare(Object obj1, Object obj2)
		{
			CacheItemKey key1 = (CacheItemKey)obj1;
			CacheItemKey key2 = (CacheItemKey)obj2;
			if (key1.getViewID() == key2.getViewID())
				return 0;
			if (key1.getViewID() == null)
				return -1;
			if (key2.getViewID() == null)
				return 1;
			return key1.getViewID().compareTo(key2.getViewID());
		}
	}

	private static class LocaleComparator
			implements Comparator
	{
		public int compare(Object obj1, Object obj2)
		{
			CacheItemKey key1 = (CacheItemKey)obj1;
			CacheItemKey key2 = (CacheItemKey)obj2;
			if (key1.getLocale() == key2.getLocale())
				return 0;
			if (key1.getLocale() == null)
				return -1;
			if (key2.getLocale() == null)
				return 1;
			return key1.getLocale().compareTo(key2.getLocale());
		}
	}

	/**
	 * Uses relational comparisons rather than subtraction, so extreme IDs cannot overflow the
	 * result.
	 */
	private static class UserIDComparator
			implements Comparator
	{
		public int compare(Object obj1, Object obj2)
		{
			CacheItemKey key1 = (CacheItemKey)obj1;
			CacheItemKey key2 = (CacheItemKey)obj2;
			if (key1.getUserID() > key2.getUserID())
				return 1;
			if (key1.getUserID() < key2.getUserID())
				return -1;
			return 0;
		}
	}

	private static class BeanIDComparator
			implements Comparator
	{
		public int compare(Object obj1, Object obj2)
		{
			CacheItemKey key1 = (CacheItemKey)obj1;
			CacheItemKey key2 = (CacheItemKey)obj2;
			if (key1.getBeanID() > key2.getBeanID())
				return 1;
			if (key1.getBeanID() < key2.getBeanID())
				return -1;
			return 0;
		}
	}
}
