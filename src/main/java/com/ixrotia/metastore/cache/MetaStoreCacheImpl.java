/*
 * Wraps a DBManager store with ten in-memory caches, each keyed by one kind of lookup: folders,
 * documents, parent-child listings, properties, contents and modified dates. Each cache loads on a
 * miss and stores the result with a per-path expiration time taken from MetaStoreCacheService.
 * Readers do a double-checked lookup: an unlocked get, then a lock on an interned key string
 * (folder path, UID or path-and-name key), a second get, and only then the store. Missing folders
 * and documents are remembered as shared sentinel objects, so repeated lookups throw without
 * reaching the store. Public mutators invalidate the affected entries locally and then hand the
 * same keys to MetaStoreBroadcastHandler, while the package-level clear methods hold the per-cache
 * invalidation rules.
 */
package com.ixrotia.metastore.cache;

import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.metastore.extended.CannotFindDocumentsException;
import com.ixrotia.metastore.extended.CannotFindFoldersException;
import com.ixrotia.metastore.extended.ChangeRecord;
import com.ixrotia.metastore.internal.CannotLoadDocumentContentsException;
import com.ixrotia.metastore.internal.DocumentContents;
import com.ixrotia.metastore.sql.CannotLoadDocumentException;
import com.ixrotia.metastore.sql.CannotLoadDocumentModifiedTimeException;
import com.ixrotia.metastore.sql.CannotLoadDocumentPropertiesException;
import com.ixrotia.metastore.sql.CannotLoadFolderException;
import com.ixrotia.metastore.sql.CannotLoadFolderPropertiesException;
import com.ixrotia.metastore.sql.DBManager;
import com.ixrotia.metastore.sql.DocumentNotFoundException;
import com.ixrotia.metastore.sql.FolderNotFoundException;
import com.ixrotia.metastore.sql.MockMetaStoreDocument;
import com.ixrotia.metastore.sql.MockMetaStoreFolder;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.LiveUntilUnusedStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.util.StringUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.naming.NamingException;

/**
 * Memory cache service implementation.
 */
public class MetaStoreCacheImpl implements MetaStoreCache {
	private final static LogWrapper LOG = new LogWrapper(MetaStoreCacheImpl.class, "com.ixrotia.metastore.cache");

	/**
	 * Created in init with this instance; public mutators call it after their local invalidation,
	 * passing the keys they have just cleared.
	 */
	private MetaStoreBroadcastHandler broadcastHandler = null;

	// Mock document that represents no document found at given path and name
	private final static MetaStoreDocument NULL_DOCUMENT = new MockMetaStoreDocument();
	// Mock folder that represents no folder found at given path
	private final static MetaStoreFolder NULL_FOLDER = new MockMetaStoreFolder();

	// Folder Caches
	// Get the MetaStoreFolder object for a given UID
	private Cache folderCacheByUID;
	// Get the MetaStoreFolder object for a given path
	private Cache folderCacheByPath;
	// Get the MetaStoreFolder Children for a given MetaStoreFolder
	private Cache folderCacheByParentUID;
	// Get the MetaStoreDocument object for a given UID
	private Cache docCacheByUID;
	// Get the MetaStoreDocument object for a given folder path and document
	// name
	private Cache docCacheByPath;
	// Get the MetaStoreDocument for a given folder
	private Cache docCacheByFolderUID;

	// Folder Properties Caches
	private Cache folderPropertiesCache;
	// Document Properties Cache
	private Cache documentPropertiesCache;
	// Document contents Cache
	private Cache documentContentsCache;
	// Document last-modified-dates
	private Cache docTimeRecordCache;

	/**
	 * One strategy per cache; every put passes the strategy's override-timeout property so the
	 * per-path time from the service replaces the default given when the strategy is built.
	 */
	private LiveUntilUnusedStrategy folderByUIDStrategy;
	private LiveUntilUnusedStrategy folderByPathStrategy;
	private LiveUntilUnusedStrategy folderByParentUIDStrategy;
	private LiveUntilUnusedStrategy folderPropsStrategy;
	private LiveUntilUnusedStrategy docByUIDStrategy;
	private LiveUntilUnusedStrategy docByPathStrategy;
	private LiveUntilUnusedStrategy docByFolderUIDStrategy;
	private LiveUntilUnusedStrategy docTimeRecordStrategy;
	private LiveUntilUnusedStrategy docPropsStrategy;
	private LiveUntilUnusedStrategy docContentStrategy;

	/**
	 * Holds the prefixed form set in the constructor; init builds every cache name from it, so it
	 * must be assigned before init runs.
	 */
	private String name = "";
	private MetaStoreCacheService service = null;

	/**
	 * Store queried on every cache miss; it is assigned after init, so nothing init triggers may
	 * reach it.
	 */
	private DBManager dbManager = null;

	// Has metrics gathering been enabled
	private boolean metricsEnabled = false;

	/**
	 * Rejects a blank or whitespace-only name with CacheException. For example, name "main"
	 * becomes "METASTORE_CACHE:main", and the UID folder cache is then created as
	 * "METASTORE_CACHE:main: folderCacheByUID".
	 */
	public MetaStoreCacheImpl(MetaStoreCacheService service, String name, DBManager dbManager) throws CacheException {
		if(StringUtils.isEmptyIgnoreWhitespace(name)){
			throw new CacheException("Invalid name for MetaStore Cache: " + name);
		}
		this.name = "METASTORE_CACHE:" + name;
		this.service = service;

		init();

		this.dbManager = dbManager;
		this.metricsEnabled = service.isMetricEnabled();
	}

	/**
	 * Looks up the CacheFactory through JNDI and creates one strategy and one cache per kind. A
	 * NamingException from the lookup becomes a CacheException, which the constructor passes on,
	 * so no half-built instance is returned.
	 */
	private void init() throws CacheException {
		try {
			PortalInitialContext context = new PortalInitialContext();
			CacheFactory cacheFactory = (CacheFactory) context.lookup(CacheFactory.CONTEXT_URI);

			folderByUIDStrategy = new LiveUntilUnusedStrategy(MetaStoreCacheService.FOLDER_EXPIRATION_TIME);
			folderByPathStrategy = new LiveUntilUnusedStrategy(MetaStoreCacheService.FOLDER_EXPIRATION_TIME);
			folderByParentUIDStrategy = new LiveUntilUnusedStrategy(MetaStoreCacheService.FOLDER_EXPIRATION_TIME);
			folderPropsStrategy = new LiveUntilUnusedStrategy(MetaStoreCacheService.FOLDER_PROPERTY_EXPIRATION_TIME);
			docByUIDStrategy = new LiveUntilUnusedStrategy(MetaStoreCacheService.DOCUMENT_EXPIRATION_TIME);
			docByPathStrategy = new LiveUntilUnusedStrategy(MetaStoreCacheService.DOCUMENT_EXPIRATION_TIME);
			docByFolderUIDStrategy = new LiveUntilUnusedStrategy(MetaStoreCacheService.DOCUMENT_EXPIRATION_TIME);
			docTimeRecordStrategy = new LiveUntilUnusedStrategy(MetaStoreCacheService.DOCUMENT_EXPIRATION_TIME);
			docPropsStrategy = new LiveUntilUnusedStrategy(MetaStoreCacheService.DOCUMENT_PROPERTY_EXPIRATION_TIME);
			docContentStrategy = new LiveUntilUnusedStrategy(MetaStoreCacheService.DOCUMENT_CONTENTS_EXPIRATION_TIME);

			folderCacheByUID = cacheFactory.createCache(name + ": folderCacheByUID", Collections
					.singletonList(folderByUIDStrategy));

			folderCacheByPath = cacheFactory.createCache(name + ": folderCacheByPath", Collections
					.singletonList(folderByPathStrategy));
			folderCacheByParentUID = cacheFactory.createCache(name + ": folderCacheByParentUID", Collections
					.singletonList(folderByParentUIDStrategy));
			folderPropertiesCache = cacheFactory.createCache(name + ": folderPropertiesCache", Collections
					.singletonList(folderPropsStrategy));

			docCacheByUID = cacheFactory.createCache(name + ": docCacheByUID", Collections
					.singletonList(docByUIDStrategy));

			docCacheByPath = cacheFactory.createCache(name + ": docCacheByPath", Collections
					.singletonList(docByPathStrategy));
			docCacheByFolderUID = cacheFactory.createCache(name + ": docCacheByFolderUID", Collections
					.singletonList(docByFolderUIDStrategy));
			docTimeRecordCache = cacheFactory.createCache(name + ": docTimeRecordCache", Collections
					.singletonList(docTimeRecordStrategy));
			documentPropertiesCache = cacheFactory.createCache(name + ": documentPropertiesCache", Collections
					.singletonList(docPropsStrategy));
			documentContentsCache = cacheFactory.createCache(name + ": documentContentsCache", Collections
					.singletonList(docContentStrategy));
			// Handed this instance once every cache field has been created.
			broadcastHandler = new MetaStoreBroadcastHandler(this);
		} catch (NamingException e) {
			throw new CacheException("MetaStore cache could not be initialized", e);
		}
	}

	public String getCacheName() {
		return name;
	}

	/**
	 * Caches a new folder under both its UID and its path, replacing any NULL_FOLDER sentinel left
	 * at that path by an earlier failed lookup. It then drops the parent's child-folder list so
	 * the next getChildFolders reloads it with the new folder included.
	 */
	public void addNewFolder(MetaStoreFolder folder) {
		String uid = folder.getUID();
		String folderPath = folder.getPath();
		// Locks on the interned path, the same monitor getFolderByPath and getFolderByUID hold
		// while filling these caches.
		synchronized (folderPath.intern()) {
			try {
				int expirationTime = service.getFolderExpirationTime(folderPath);

				// An expiration time of zero or less means the path is not cached: 0 skips both
				// puts and the metric, while 300 stores both entries with an override of 300.
				if (expirationTime > 0) {
					folderCacheByUID.put(uid, folder, Collections.singletonMap(folderByUIDStrategy.getOverrideTimeoutProperty(),
							new Integer(expirationTime)));
					folderCacheByPath.put(folderPath, folder, Collections.singletonMap(folderByPathStrategy
							.getOverrideTimeoutProperty(), new Integer(expirationTime)));

					record(MetaStoreCacheMetrics.FOLDER, MetaStoreCacheMetrics.EVENT_PUT, folderPath);
				}
			} catch (CacheException e) {
				LOG.warning("Exception in caching the Folder :" + folder.getUID(), e);
			}

		}

		// Runs outside the path lock because relation entries are guarded by the parent UID
		// instead.
		String parentUID = folder.getParent().getUID();
		clearFolderFolderRelation(parentUID);
		broadcastHandler.broadcastAddNewFolder(parentUID);
	}

	/**
	 * Caches a new document by UID and by its path-and-name key, overwriting any NULL_DOCUMENT
	 * sentinel stored for that name, then drops the folder's document list so getChildDocuments
	 * reloads it.
	 */
	public void addNewDocument(MetaStoreDocument document) {
		String uid = document.getUID();
		String folderPath = document.getPath();
		String name = document.getName();

		DocumentPathNameKey key = new DocumentPathNameKey(folderPath, name);
		synchronized (uid.intern()) {
			try {
				// The expiration time is chosen by the document's folder path, as in every
				// document read-through.
				int expirationTime = service.getDocumentExpirationTime(document.getPath());
				if (expirationTime > 0) {
					docCacheByUID.put(uid, document, Collections.singletonMap(docByUIDStrategy.getOverrideTimeoutProperty(),
							new Integer(expirationTime)));
					docCacheByPath.put(key, document, Collections.singletonMap(docByPathStrategy.getOverrideTimeoutProperty(),
							new Integer(expirationTime)));

					record(MetaStoreCacheMetrics.DOCUMENT, MetaStoreCacheMetrics.EVENT_PUT, folderPath);
				}
			} catch (CacheException e) {
				LOG.warning("Exception in caching the document :" + document.getUID(), e);
			}
		}

		String parentUID = document.getFolder().getUID();
		clearFolderDocumentRelation(parentUID);
		broadcastHandler.broadcastAddNewDocument(parentUID);
	}

	/**
	 * Invalidation is driven by the parent's UID, whose child list is dropped, and by each change
	 * record. When the folder has no parent, nothing is cleared or broadcast.
	 */
	public void deleteFolder(MetaStoreFolder folder, Collection records) {
		String absFolderUID = folder.getUID();

		MetaStoreFolder parent = folder.getParent();
		if (parent != null) {
			String folderUID = parent.getUID();
			clearFolder(folderUID, records);
			broadcastHandler.broadcastDeleteFolder(folderUID, records);
		}
	}

	/**
	 * Drops the document's object, path key, contents, properties and time entries plus its
	 * folder's document list, then broadcasts the same four keys.
	 */
	public void deleteDocument(MetaStoreDocument document) {
		String folderUID = document.getFolder().getUID();
		String docUID = document.getUID();
		String path = document.getPath();
		String name = document.getName();

		clearDocument(folderUID, docUID, path, name);
		broadcastHandler.broadcastDeleteDocument(folderUID, docUID, path, name);
	}

	/**
	 * Only the properties map is dropped; the folder object stays cached under its UID and path.
	 */
	public void updateFolderProperties(MetaStoreFolder folder) {

		clearFolderProperties(folder.getUID());
		broadcastHandler.broadcastModifyFolderProperties(folder.getUID());
	}

	/**
	 * Properties and the modified date are dropped together, so the next
	 * getModifiedDateForDocument reads a fresh date from the store rather than the one cached
	 * before the update.
	 */
	public void updateDocumentProperties(MetaStoreDocument document) {
		String uid = document.getUID();
		synchronized (uid.intern()) {
			invalidate(documentPropertiesCache, uid);
			invalidate(docTimeRecordCache, uid);
		}
		broadcastHandler.broadcastModifyDocumentProperties(uid);
	}

	/**
	 * Handled as a delete from the old folder followed by an add to the new one. Entries under the
	 * old folder and old path are dropped, and any cached "not found" for the same name under the
	 * new path is removed so lookups there reach the store. The new folder's document list is
	 * dropped last.
	 */
	public void moveInto(MetaStoreDocument document, MetaStoreFolder oldParent, MetaStoreFolder newParent) {
		String oldParentUID = oldParent.getUID();
		String newParentUID = newParent.getUID();
		String docUID = document.getUID();

		String oldParentPath = oldParent.getPath();
		String docName = document.getName();

		clearDocument(oldParentUID, docUID, oldParentPath, docName);
		broadcastHandler.broadcastDeleteDocument(oldParentUID, docUID, oldParentPath, docName);

		//to clear Null Documents
		clearNullDocument(newParent.getPath(), docName);
		broadcastHandler.broadcastRemoveNullDocument(newParent.getPath(), docName);

		clearFolderDocumentRelation(newParentUID);
		broadcastHandler.broadcastAddNewDocument(newParentUID);

	}

	/**
	 * The folder's getParent() is read as the old parent, so this must run while the folder still
	 * reports it. Records drive path-key invalidation, and the new parent's child list is dropped
	 * separately.
	 */
	public void moveInto(MetaStoreFolder folder, MetaStoreFolder newParent, Collection records) {
		String oldParentUID = folder.getParent().getUID();
		String newParentUID = newParent.getUID();

		// Uses the path-change clear rather than clearFolder, so folder properties, document lists
		// and document contents survive the move.
		clearFolderForPathChange(oldParentUID, records);
		broadcastHandler.broadcastFolderPathChange(oldParentUID, records);

		clearFolderFolderRelation(newParentUID);
		broadcastHandler.broadcastAddNewFolder(newParentUID);
	}

	/**
	 * Clears path-keyed entries for the renamed folder and its records under the parent's UID. A
	 * folder with no parent is left untouched.
	 */
	public void renameFolder(MetaStoreFolder folder, Collection records) {
		String findUID = folder.getUID();
		MetaStoreFolder parent = folder.getParent();
		if (parent != null) {
			String absFolderUID = parent.getUID();
			clearFolderForPathChange(absFolderUID, records);
			broadcastHandler.broadcastFolderPathChange(absFolderUID, records);
		}

	}

	/**
	 * The sentinel is cleared under the new name so a cached "not found" there cannot hide the
	 * renamed document. The UID and old path entries are dropped so both are reloaded, while
	 * contents and properties stay cached under the unchanged UID.
	 */
	public void renameDocument(MetaStoreDocument document, String newName) {
		String absDocUID = document.getUID();
		String parentUID = document.getFolder().getUID();
		String path = document.getPath();
		String name = document.getName();

		//to clear Null Documents
		clearNullDocument(path, newName);
		broadcastHandler.broadcastRemoveNullDocument(path, newName);

		synchronized (parentUID.intern()) {
			invalidate(docCacheByFolderUID, parentUID);
		}
		synchronized (absDocUID.intern()) {

			invalidate(docCacheByUID, absDocUID);
			invalidate(docCacheByPath, new DocumentPathNameKey(path, name));
		}
		// Broadcasts the old name, matching the old path key dropped locally.
		broadcastHandler.broadcastRenameDocument(parentUID, absDocUID, path, name);
	}

	/**
	 * Contents and modified date are dropped together so a later date lookup reflects the new
	 * contents.
	 */
	public void updateDocumentContentsInCache(MetaStoreDocument document) {
		String absDocUID = document.getUID();
		synchronized (absDocUID.intern()) {
			invalidate(documentContentsCache, absDocUID);
			invalidate(docTimeRecordCache, absDocUID);
		}
		broadcastHandler.broadcastUpdateDocumentContents(absDocUID);
	}

	/**
	 * Expiration times are read from the service only at put time, so existing entries keep their
	 * old timeout until dropped. Dropping the object, path, folder-list and time entries makes the
	 * next loads store them with the current time. Properties and contents keep their old
	 * timeouts.
	 */
	public void updateDocumentExpirationTimeInCache(MetaStoreDocument document) {
		String absDocUID = document.getUID();
		String parentUID = document.getFolder().getUID();
		String path = document.getPath();
		String name = document.getName();
		synchronized (parentUID.intern()) {
			invalidate(docCacheByFolderUID, parentUID);
		}
		synchronized (absDocUID.intern()) {
			invalidate(docCacheByUID, absDocUID);
			invalidate(docCacheByPath, new DocumentPathNameKey(path, name));
			invalidate(docTimeRecordCache, absDocUID);
		}
		broadcastHandler.broadcastUpdateDocumentExpirationTime(parentUID, absDocUID, path, name);
	}

	/**
	 * Locks on the parent UID, the monitor getChildFolders holds while reloading this list.
	 */
	void clearFolderFolderRelation(String parentUID) {
		synchronized (parentUID.intern()) {
			invalidate(folderCacheByParentUID, parentUID);
		}
	}

	/**
	 * Locks on the parent UID, the monitor getChildDocuments holds while reloading this list.
	 */
	void clearFolderDocumentRelation(String parentUID) {
		synchronized (parentUID.intern()) {
			invalidate(docCacheByFolderUID, parentUID);
		}
	}

	/**
	 * Null records mean nothing is cleared, not even the parent's list. A record with no old name
	 * is a folder: its object, old path, child list, properties and document list are dropped. Any
	 * other record is a document: its object, old path key, contents, properties and time are
	 * dropped. No interned-key locks are taken here.
	 */
	void clearFolder(String absFolderUID, Collection records) {
		if (records == null)
			return;

		//invalidate Children cache for the Folder UID
		invalidate(folderCacheByParentUID, absFolderUID);

		Iterator it = records.iterator();
		ChangeRecord record = null;
		while (it.hasNext()) {
			record = (ChangeRecord) it.next();

			if (record.getOldName() == null) { //Folder Type
				invalidate(folderCacheByUID, record.getObjectUID());
				invalidate(folderCacheByPath, record.getOldPath());
				invalidate(folderCacheByParentUID, record.getObjectUID());
				invalidate(folderPropertiesCache, record.getObjectUID());
				invalidate(docCacheByFolderUID, record.getObjectUID());

			} else {
				invalidate(docCacheByUID, record.getObjectUID());
				invalidate(docCacheByPath, new DocumentPathNameKey(record.getOldPath(), record.getOldName()));
				invalidate(documentContentsCache, record.getObjectUID());
				invalidate(documentPropertiesCache, record.getObjectUID());
				invalidate(docTimeRecordCache, record.getObjectUID());
			}

		}
	}

	/**
	 * For a folder record, both the old and new path keys are dropped, along with its UID entry
	 * and child list. For example, with old path "/a/x" and new path "/b/x", a NULL_FOLDER cached
	 * at "/b/x" before the change would otherwise make getFolderByPath throw. Folder properties
	 * and document lists stay, since UIDs do not change.
	 */
	void clearFolderForPathChange(String absFolderUID, Collection records) {
		if (records == null)
			return;

		//invalidate Children cache for the Folder UID
		invalidate(folderCacheByParentUID, absFolderUID);

		Iterator it = records.iterator();
		ChangeRecord record = null;
		while (it.hasNext()) {
			record = (ChangeRecord) it.next();

			if (record.getOldName() == null) { //Folder Type
				invalidate(folderCacheByUID, record.getObjectUID());
				invalidate(folderCacheByPath, record.getOldPath());
				invalidate(folderCacheByParentUID, record.getObjectUID());
				invalidate(folderCacheByPath, record.getNewPath());
			} else {
				// Only the old path-and-name key is dropped; the document's UID-keyed entries
				// stay.
				invalidate(docCacheByPath, new DocumentPathNameKey(record.getOldPath(), record.getOldName()));
			}

		}
	}

	/**
	 * Uses the same per-record clearing as clearFolderForPathChange, but drops the child lists of
	 * both the old and the new parent first. Null records skip both.
	 */
	void clearFolderForMove(String oldParentUID, String newParentUID, Collection records) {
		if (records == null)
			return;

		//invalidate Children cache for the Folder UID
		invalidate(folderCacheByParentUID, oldParentUID);
		invalidate(folderCacheByParentUID, newParentUID);

		Iterator it = records.iterator();
		ChangeRecord record = null;
		while (it.hasNext()) {
			record = (ChangeRecord) it.next();

			if (record.getOldName() == null) { //Folder Type
				invalidate(folderCacheByUID, record.getObjectUID());
				invalidate(folderCacheByPath, record.getOldPath());
				invalidate(folderCacheByParentUID, record.getObjectUID());
				invalidate(folderCacheByPath, record.getNewPath());
			} else {
				invalidate(docCacheByPath, new DocumentPathNameKey(record.getOldPath(), record.getOldName()));
			}

		}
	}

	/**
	 * Uses two separate locks. The parent UID guards the folder's document list, matching
	 * getChildDocuments. The document UID guards the per-document entries, matching
	 * getDocumentByUID, getDocumentProperties, getDocumentContents and getModifiedDateForDocument.
	 */
	void clearDocument(String parentUID, String docUID, String path, String name) {
		synchronized (parentUID.intern()) {
			invalidate(docCacheByFolderUID, parentUID);
		}
		synchronized (docUID.intern()) {
			invalidate(docCacheByUID, docUID);
			invalidate(docCacheByPath, new DocumentPathNameKey(path, name));
			invalidate(documentContentsCache, docUID);
			invalidate(documentPropertiesCache, docUID);
			invalidate(docTimeRecordCache, docUID);
		}

	}

	void clearFolderProperties(String uid) {
		synchronized (uid.intern()) {
			invalidate(folderPropertiesCache, uid);
		}

	}

	/**
	 * Drops the same pair updateDocumentProperties drops, without broadcasting.
	 */
	void clearDocumentProperties(String docUID) {
		synchronized (docUID.intern()) {
			invalidate(documentPropertiesCache, docUID);
			invalidate(docTimeRecordCache, docUID);
		}

	}

	/**
	 * Drops only the modified date, keeping properties and contents.
	 */
	void clearDocumentTimeRecord(String docUID) {
		synchronized (docUID.intern()) {
			invalidate(docTimeRecordCache, docUID);
		}

	}

	/**
	 * Drops contents together with the modified date, without broadcasting.
	 */
	void clearDocumentContents(String docUID) {
		synchronized (docUID.intern()) {
			invalidate(documentContentsCache, docUID);
			invalidate(docTimeRecordCache, docUID);
		}

	}

	//This clears the document object from the in-memory caches only,
	//leaving its properties and contents cached
	void clearDocumentFromMemory(String parentUID, String docUID, String documentAbsFolderPath, String documentName) {
		synchronized (parentUID.intern()) {
			invalidate(docCacheByFolderUID, parentUID);
		}
		synchronized (docUID.intern()) {
			invalidate(docCacheByUID, docUID);
			invalidate(docCacheByPath, new DocumentPathNameKey(documentAbsFolderPath, documentName));
		}
	}

	/**
	 * Drops whatever is cached at the key, sentinel or real document, under the same key-string
	 * lock getDocumentByPathAndName uses. For example, folder "/a" with name "x.txt" locks on the
	 * interned toString of DocumentPathNameKey("/a", "x.txt").
	 */
	void clearNullDocument(String absFolderPath, String documentName) {
		//This deals with document addition when the placeholder Object NullDocument was cached

		DocumentPathNameKey docKey = new DocumentPathNameKey(absFolderPath, documentName);

		synchronized (docKey.toString().intern()) {
			invalidate(docCacheByPath, docKey);
		}
	}

	/**
	 * The store is queried before locking because the lock key is the folder's path, known only
	 * after loading. Concurrent misses may each query the store, but the second check lets only
	 * the first one put. Only the UID cache is filled here, not the path cache.
	 */
	public MetaStoreFolder getFolderByUID(String uid) throws CannotLoadFolderException {
		MetaStoreFolder folder = (MetaStoreFolder) get(folderCacheByUID, uid);

		if (folder == null) {
			folder = dbManager.getFolderByUID(uid);
			synchronized (folder.getPath().intern()) {
				// Test one more time
				MetaStoreFolder temp = (MetaStoreFolder) get(folderCacheByUID, uid);
				if (temp == null) {
					// folder returned exists
					record(MetaStoreCacheMetrics.FOLDER, MetaStoreCacheMetrics.EVENT_MISS, folder.getPath());
					// Store it in the cache
					try {
						int expirationTime = service.getFolderExpirationTime(folder.getPath());
						if (expirationTime > 0) {
							folderCacheByUID.put(uid, folder, Collections.singletonMap(folderByUIDStrategy
									.getOverrideTimeoutProperty(), new Integer(expirationTime)));

							record(MetaStoreCacheMetrics.FOLDER, MetaStoreCacheMetrics.EVENT_PUT, folder.getPath());
						}
					} catch (CacheException e) {
						LOG.warning("Exception in caching the Folder :" + uid, e);
					}
				} else {
					folder = temp;
					record(MetaStoreCacheMetrics.FOLDER, MetaStoreCacheMetrics.EVENT_GET, folder.getPath());
				}
			}
		} else {
			record(MetaStoreCacheMetrics.FOLDER, MetaStoreCacheMetrics.EVENT_GET, folder.getPath());
		}
		return folder;
	}

	/**
	 * Double-checked read-through under the interned path lock, with negative caching. A
	 * NULL_FOLDER found in the cache from an earlier miss falls through to the end and becomes a
	 * FolderNotFoundException, so callers never receive the sentinel.
	 */
	public MetaStoreFolder getFolderByPath(String path) throws CannotLoadFolderException {
		MetaStoreFolder folder = (MetaStoreFolder) get(folderCacheByPath, path);

		if (folder == null) {
			synchronized (path.intern()) {
				// Test one more time
				folder = (MetaStoreFolder) get(folderCacheByPath, path);
				if (folder == null) {
					// Not in cache, go get it
					try {
						folder = dbManager.getFolderByPath(path);
					} catch (FolderNotFoundException ex) {
						// folder doesn't exist. Cache NULL_FOLDER for the path
						// and rethrow
						try {
							// The sentinel uses the folder's normal expiration. A folder created
							// at that path later stays unfound through this method until the entry
							// expires or addNewFolder overwrites it.
							int expirationTime = service.getFolderExpirationTime(path);
							if (expirationTime > 0) {
								folderCacheByPath.put(path, NULL_FOLDER, Collections.singletonMap(folderByPathStrategy
										.getOverrideTimeoutProperty(), new Integer(expirationTime)));
							}
						} catch (CacheException e) {
							LOG.warning("Exception in caching the MOCK folder at path: " + path, e);
						}
						throw ex;
					}

					if (folder != null) {
						// folder returned exists
						record(MetaStoreCacheMetrics.FOLDER, MetaStoreCacheMetrics.EVENT_MISS, path);
						try {
							int expirationTime = service.getFolderExpirationTime(path);
							if (expirationTime > 0) {
								folderCacheByPath.put(path, folder, Collections.singletonMap(folderByPathStrategy
										.getOverrideTimeoutProperty(), new Integer(expirationTime)));

								record(MetaStoreCacheMetrics.FOLDER, MetaStoreCacheMetrics.EVENT_PUT, path);
							}
						} catch (CacheException e) {
							LOG.warning("Exception in caching the Folder :" + folder.getUID(), e);
						}
					}
				} else {
					record(MetaStoreCacheMetrics.FOLDER, MetaStoreCacheMetrics.EVENT_GET, path);
				}
			}
		} else {
			record(MetaStoreCacheMetrics.FOLDER, MetaStoreCacheMetrics.EVENT_GET, path);
		}

		// Handle the null condition
		if (folder == NULL_FOLDER) {
			throw new FolderNotFoundException("No folder with path " + path);
		}

		return folder;
	}

	/**
	 * Double-checked read-through under the UID lock. No sentinel is cached here: a null from the
	 * store is returned uncached, so the next call queries the store again.
	 */
	public MetaStoreDocument getDocumentByUID(String uid) throws CannotLoadDocumentException {
		MetaStoreDocument document = (MetaStoreDocument) get(docCacheByUID, uid);

		if (document == null) {
			synchronized (uid.intern()) {
				// Test one more time
				document = (MetaStoreDocument) get(docCacheByUID, uid);
				if (document == null) {
					// Not in cache, go get it
					document = dbManager.getDocumentByUID(uid);
					if (document != null) {
						// Document object exists
						String path = document.getPath();
						record(MetaStoreCacheMetrics.DOCUMENT, MetaStoreCacheMetrics.EVENT_MISS, path);
						// Store it in the cache
						try {
							int expirationTime = service.getDocumentExpirationTime(path);
							if (expirationTime > 0) {
								docCacheByUID.put(uid, document, Collections.singletonMap(docByUIDStrategy
										.getOverrideTimeoutProperty(), new Integer(expirationTime)));

								record(MetaStoreCacheMetrics.DOCUMENT, MetaStoreCacheMetrics.EVENT_PUT, path);
							}
						} catch (CacheException e) {
							LOG.warning("Exception in caching the document :" + document.getUID(), e);
						}
					}
				} else {
					record(MetaStoreCacheMetrics.DOCUMENT, MetaStoreCacheMetrics.EVENT_GET, document.getPath());
				}
			}
		} else {
			record(MetaStoreCacheMetrics.DOCUMENT, MetaStoreCacheMetrics.EVENT_GET, document.getPath());
		}

		return document;
	}

	/**
	 * Locks on the interned toString of the path-and-name key, the same monitor clearNullDocument
	 * uses. A store miss caches NULL_DOCUMENT and rethrows, and later calls within the expiration
	 * time throw from the sentinel check without reaching the store.
	 */
	public MetaStoreDocument getDocumentByPathAndName(String folderPath, String name) throws CannotLoadDocumentException {
		DocumentPathNameKey key = new DocumentPathNameKey(folderPath, name);

		MetaStoreDocument document = (MetaStoreDocument) get(docCacheByPath, key);
		if (document == null) {
			synchronized (key.toString().intern()) {
				// Test one more time
				document = (MetaStoreDocument) get(docCacheByPath, key);
				if (document == null) {
					try {
						document = dbManager.getDocumentByPathAndName(folderPath, name);
					} catch (DocumentNotFoundException ex) {
						// On a miss, caches the MOCK Document Object and
						// rethrows the Exception
						try {
							// Both the sentinel and a found document are cached with the
							// expiration time for the folder path.
							int expirationTime = service.getDocumentExpirationTime(folderPath);
							if (expirationTime > 0) {
								docCacheByPath.put(key, NULL_DOCUMENT, Collections.singletonMap(docByPathStrategy
										.getOverrideTimeoutProperty(), new Integer(expirationTime)));
							}
						} catch (CacheException e) {
							LOG.warning("Exception in caching the MOCK document at path: " + folderPath, e);
						}
						throw ex;
					}
					if (document != null) {
						// Document object exists
						record(MetaStoreCacheMetrics.DOCUMENT, MetaStoreCacheMetrics.EVENT_MISS, folderPath);
						// Store it in the cache
						try {
							int expirationTime = service.getDocumentExpirationTime(folderPath);
							if (expirationTime > 0) {
								docCacheByPath.put(key, document, Collections.singletonMap(docByPathStrategy
										.getOverrideTimeoutProperty(), new Integer(expirationTime)));

								record(MetaStoreCacheMetrics.DOCUMENT, MetaStoreCacheMetrics.EVENT_PUT, folderPath);
							}
						} catch (CacheException e) {
							LOG.warning("Exception in caching the document :" + document.getUID(), e);
						}
					}
				} else {
					record(MetaStoreCacheMetrics.DOCUMENT, MetaStoreCacheMetrics.EVENT_GET, folderPath);
				}
			}
		} else {
			record(MetaStoreCacheMetrics.DOCUMENT, MetaStoreCacheMetrics.EVENT_GET, folderPath);
		}

		// Handle the null condition
		if (document == NULL_DOCUMENT) {
			throw new DocumentNotFoundException("No document with name " + name + " in folder with path " + folderPath);
		}

		return document;
	}

	/**
	 * Same double-checked pattern under the parent UID lock, but with no metrics. The expiration
	 * time comes from getFolderExpirationTime for the parent folder's path.
	 */
	public Collection getChildFolders(MetaStoreFolder folder) throws CannotFindFoldersException {
		String parentUID = folder.getUID();

		Collection result = (Collection) get(folderCacheByParentUID, parentUID);

		if (result == null) {
			synchronized (parentUID.intern()) {
				// Test one more time
				result = (Collection) get(folderCacheByParentUID, parentUID);

				if (result == null) {
					// Not in cache, go get
					result = dbManager.getChildFolders(parentUID);
					// Store it in the cache
					try {
						int expirationTime = service.getFolderExpirationTime(folder.getPath());
						if (expirationTime > 0) {
							folderCacheByParentUID.put(parentUID, result, Collections.singletonMap(folderByParentUIDStrategy
									.getOverrideTimeoutProperty(), new Integer(expirationTime)));
						}
					} catch (CacheException e) {
						LOG.warning("Exception in caching the folder-folder PARENT-CHILD relationship for foldert :" + parentUID,
								e);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Mirrors getChildFolders, using the document expiration time for the parent folder's path.
	 */
	public Collection getChildDocuments(MetaStoreFolder folder) throws CannotFindDocumentsException {
		String parentUID = folder.getUID();

		Collection result = (Collection) get(docCacheByFolderUID, parentUID);

		if (result == null) {
			synchronized (parentUID.intern()) {
				// Test one more time
				result = (Collection) get(docCacheByFolderUID, parentUID);

				if (result == null) {
					// Not in cache, go get
					result = dbManager.getDocuments(parentUID);
					// Store it in the cache
					try {
						int expirationTime = service.getDocumentExpirationTime(folder.getPath());
						if (expirationTime > 0) {
							docCacheByFolderUID.put(parentUID, result, Collections.singletonMap(folderByUIDStrategy
									.getOverrideTimeoutProperty(), new Integer(expirationTime)));
						}
					} catch (CacheException e) {
						LOG.warning("Exception in caching the folder-document PARENT-CHILD relationship for foldert :"
								+ parentUID, e);
					}
				}
			}
		}

		return result;
	}

	/**
	 * A null map from the store is neither cached nor recorded; it is returned as is and requested
	 * again on the next call. Properties use their own expiration time from
	 * getFolderPropertiesExpirationTime.
	 */
	public Map getFolderProperties(MetaStoreFolder folder) throws CannotLoadFolderPropertiesException {
		String uid = folder.getUID();
		Map result = (Map) get(folderPropertiesCache, uid);
		if (result == null) {
			synchronized (uid.intern()) {
				// Get it from the cache, again!
				result = (Map) get(folderPropertiesCache, uid);
				if (result == null) {
					// Not in cache. Go get
					result = dbManager.loadFolderProperties(uid);
					if (result != null) {
						// Properties were loaded
						record(MetaStoreCacheMetrics.FOLDER_PROPERTY, MetaStoreCacheMetrics.EVENT_MISS, folder.getPath());
						// Store it in the cache
						try {
							int expirationTime = service.getFolderPropertiesExpirationTime(folder.getPath());
							if (expirationTime > 0) {
								folderPropertiesCache.put(uid, result, Collections.singletonMap(folderPropsStrategy
										.getOverrideTimeoutProperty(), new Integer(expirationTime)));
								record(MetaStoreCacheMetrics.FOLDER_PROPERTY, MetaStoreCacheMetrics.EVENT_PUT, folder.getPath());
							}
						} catch (CacheException e) {
							LOG.warning("Exception in caching to update Properties for Folder:" + uid, e);
						}
					}
				} else {
					record(MetaStoreCacheMetrics.FOLDER_PROPERTY, MetaStoreCacheMetrics.EVENT_GET, folder.getPath());
				}
			}
		} else {
			record(MetaStoreCacheMetrics.FOLDER_PROPERTY, MetaStoreCacheMetrics.EVENT_GET, folder.getPath());
		}

		return result;
	}

	/**
	 * Same pattern as getFolderProperties, keyed by document UID and timed by
	 * getDocumentPropertiesExpirationTime for the document's path.
	 */
	public Map getDocumentProperties(MetaStoreDocument document) throws CannotLoadDocumentPropertiesException {
		String uid = document.getUID();
		String path = document.getPath();
		Map result = (Map) get(documentPropertiesCache, uid);
		if (result == null) {
			synchronized (uid.intern()) {
				// Test one more time
				result = (Map) get(documentPropertiesCache, uid);
				if (result == null) {
					// Not in cache. Get it
					result = dbManager.loadDocumentProperties(uid);
					if (result != null) {
						// Properties found in store
						record(MetaStoreCacheMetrics.DOCUMENT_PROPERTY, MetaStoreCacheMetrics.EVENT_MISS, path);
						// Store the document properties in the cache
						try {
							int expirationTime = service.getDocumentPropertiesExpirationTime(path);
							if (expirationTime > 0) {
								documentPropertiesCache.put(uid, result, Collections.singletonMap(docPropsStrategy
										.getOverrideTimeoutProperty(), new Integer(expirationTime)));
								record(MetaStoreCacheMetrics.DOCUMENT_PROPERTY, MetaStoreCacheMetrics.EVENT_PUT, path);
							}
						} catch (CacheException e) {
							LOG.warning("Exception in caching to update Properties for Document:" + uid, e);
						}

					}
				} else {
					record(MetaStoreCacheMetrics.DOCUMENT_PROPERTY, MetaStoreCacheMetrics.EVENT_GET, path);
				}
			}
		} else {
			record(MetaStoreCacheMetrics.DOCUMENT_PROPERTY, MetaStoreCacheMetrics.EVENT_GET, path);
		}

		return result;
	}

	/**
	 * The store load is given the service's content threshold for the document's path, and loaded
	 * contents use their own expiration time. A null result is returned uncached.
	 */
	public DocumentContents getDocumentContents(MetaStoreDocument document) throws CannotLoadDocumentContentsException {
		String uid = document.getUID();
		String path = document.getPath();
		DocumentContents result = (DocumentContents) get(documentContentsCache, uid);

		if (result == null) {
			synchronized (uid.intern()) {
				// Test one more time
				result = (DocumentContents) get(documentContentsCache, uid);
				if (result == null) {
					// Not in cache. Go get
					result = dbManager.loadDocumentContents(uid, service.getDocumentContentThreshold(path));
					if (result != null) {
						// Contents were loaded
						record(MetaStoreCacheMetrics.DOCUMENT_CONTENT, MetaStoreCacheMetrics.EVENT_MISS, path);
						// Store it in the cache
						try {
							int expirationTime = service.getDocumentContentsExpirationTime(path);
							if (expirationTime > 0) {
								documentContentsCache.put(uid, result, Collections.singletonMap(docContentStrategy
										.getOverrideTimeoutProperty(), new Integer(expirationTime)));
								record(MetaStoreCacheMetrics.DOCUMENT_CONTENT, MetaStoreCacheMetrics.EVENT_PUT, path);
							}
						} catch (CacheException e) {
							LOG.warning("Exception in caching to update content for Document:" + uid, e);
						}

					}
				} else {
					record(MetaStoreCacheMetrics.DOCUMENT_CONTENT, MetaStoreCacheMetrics.EVENT_GET, path);
				}
			}
		} else {
			record(MetaStoreCacheMetrics.DOCUMENT_CONTENT, MetaStoreCacheMetrics.EVENT_GET, path);
		}

		return result;
	}

	/**
	 * Same read-through under the UID lock, but no metrics events are recorded. The date uses the
	 * document expiration time rather than a separate one, and a null date is returned without
	 * caching.
	 */
	public Date getModifiedDateForDocument(MetaStoreDocument document) throws CannotLoadDocumentModifiedTimeException {

		Date result = null;
		String uid = document.getUID();
		String path = document.getPath();
		result = (Date) get(docTimeRecordCache, uid);

		if (result == null) {
			synchronized (uid.intern()) {
				// Test one more time
				result = (Date) get(docTimeRecordCache, uid);
				if (result == null) {
					// Not in cache. Go get
					result = dbManager.getModifiedDateForDocument(uid);
					if (result != null) {
						// Store it in the cache
						try {
							int expirationTime = service.getDocumentExpirationTime(path);
							if (expirationTime > 0) {
								docTimeRecordCache.put(uid, result, Collections.singletonMap(docTimeRecordStrategy
										.getOverrideTimeoutProperty(), new Integer(expirationTime)));
							}
						} catch (CacheException e) {
							LOG.warning("Exception in caching Modified time for document:" + uid, e);
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * A failed invalidation is only logged, so the caller's remaining invalidations still run.
	 */
	private void invalidate(Cache cache, Object key) {
		try {
			cache.invalidate(key);
		} catch (CacheException ex) {
			LOG.warning("Error during invalidation of key " + key + " from cache " + cache.getName(), ex);
		}
	}

	private void invalidateAll(Cache cache) {
		try {
			cache.invalidateAll();
		} catch (CacheException ex) {
			LOG.warning("Error during invalidation of " + cache.getName(), ex);
		}
	}

	/**
	 * A CacheException is logged and reported as null, so callers treat a cache failure as a miss
	 * and go to the store.
	 */
	private Object get(Cache cache, Object key) {
		Object result = null;

		try {
			result = cache.get(key);
		} catch (CacheException ex) {
			LOG.warning("Error during retrieval of object with key " + key + " from cache " + cache.getName(), ex);
		}

		return result;
	}

	//Passes a metrics event to the service.
	//type: 0 folder, 1 document, 2 folder properties, 3 document properties, 4 document contents
	//action: 0 stored in cache, 1 served from cache, 3 loaded from the store
	void record(int type, int action, String absFolderPath) {

		service.record(type, action, absFolderPath);
	}

	/**
	 * Empties all ten caches of this instance only; nothing is broadcast. A failure on one cache
	 * is logged without stopping the others.
	 */
	public void flush() {
		invalidateAll(folderCacheByUID);
		invalidateAll(folderCacheByPath);
		invalidateAll(folderCacheByParentUID);
		invalidateAll(docCacheByUID);
		invalidateAll(docCacheByPath);
		invalidateAll(docCacheByFolderUID);
		invalidateAll(folderPropertiesCache);
		invalidateAll(documentPropertiesCache);
		invalidateAll(documentContentsCache);
		invalidateAll(docTimeRecordCache);
	}

}
