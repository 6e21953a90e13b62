package com.ixrotia.contentmanagement.connectors.metaStoreCM;

import com.ixrotia.common.WebData;
import com.ixrotia.common.WebUtils;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentInaccessibleSecurityException;
import com.ixrotia.contentmanagement.ContentManager;
import com.ixrotia.contentmanagement.ContentSecurityException;
import com.ixrotia.contentmanagement.ContentUtils;
import com.ixrotia.contentmanagement.PropertyNotSupportedException;
import com.ixrotia.contentmanagement.PropertyTypeMismatchException;
import com.ixrotia.contentmanagement.WorkflowStage;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.ConnectorDocument;
import com.ixrotia.contentmanagement.connectors.ConnectorFolder;
import com.ixrotia.contentmanagement.connectors.ConnectorPropertyDefinition;
import com.ixrotia.contentmanagement.connectors.ContentURLAwareDocument;
import com.ixrotia.contentmanagement.connectors.Copiable;
import com.ixrotia.contentmanagement.connectors.LockableDocument;
import com.ixrotia.contentmanagement.connectors.Movable;
import com.ixrotia.contentmanagement.connectors.PropertyAware;
import com.ixrotia.contentmanagement.connectors.PublicationAwareDocument;
import com.ixrotia.contentmanagement.connectors.WorkflowAwareDocument;
import com.ixrotia.contentmanagement.connectors.search.Indexable;
import com.ixrotia.indexing.IndexEntry;
import com.ixrotia.indexing.IndexingException;
import com.ixrotia.indexing.SearchException;
import com.ixrotia.indexing.SearchResult;
import com.ixrotia.indexing.factory.IndexingFactory;
import com.ixrotia.indexing.generic.GenericIndexEntry;
import com.ixrotia.lock.Lock;
import com.ixrotia.lock.LockException;
import com.ixrotia.lock.LockManager;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.metastore.extended.ExtendedMetaStoreDocument;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Class implements the PropertyAware interface to allow access to the
 * standard Connector Property objects.
 * 
 */
public class MetaStoreCMDocument implements LockableDocument, Movable, Copiable, PropertyAware, WorkflowAwareDocument,
		PublicationAwareDocument, ContentURLAwareDocument, Indexable {

	/**
	 * Builds the connector view of one MetaStore document. relPath includes the file name; only
	 * the part up to and including the last "/" is kept as the relative folder path, so
	 * "a/b/doc.txt" gives "a/b/", and a relPath without "/" gives "" (lastIndexOf returns -1, plus
	 * 1 is 0). Throws ContentInaccessibleSecurityException when the user cannot see the parent
	 * folder; the document's own visibility is checked separately by canSee.
	 */
	MetaStoreCMDocument(ConnectorContext context, String rootPath, MetaStoreDocument metaStoreDocument, String relPath)
			throws ContentException {
		this.context = (MetaStoreCMContext) context;
		this.connector = this.context.getConnector();
		this.rootPath = rootPath;
		this.document = metaStoreDocument;
		documentName = document.getName();
		// Alias status is fixed at construction from the type string, compared case-insensitively;
		// isDocumentAlias only returns this flag.
		isAlias = "java/com.ixrotia.content.DocumentAlias".equalsIgnoreCase(metaStoreDocument.getType());
		documentRelativePath = relPath.substring(0, relPath.lastIndexOf("/") + 1);
		String parentFolderPath = rootPath + documentRelativePath;
		folder = MetaStoreCMTools.getFolder(parentFolderPath);

		if (!MetaStoreCMTools.canSee(MetaStoreCMTools.cast(context), folder, MetaStoreCMTools.getUser(context))) {
			Object args[] = { folder.getPath() + folder.getName() };
			throw new ContentInaccessibleSecurityException("ERROR_CANT_READ", args);
		}

	} // MetaStoreCMDocument

	/**
	 * Cached on first use; a later context argument is ignored once the manager is set.
	 */
	protected PropertiesManager getPropertiesManager(ConnectorContext context) {
		if (propertiesManager == null) {
			propertiesManager = ((MetaStoreCMContext) context).getConnector().getPropertiesManager();
		}
		return propertiesManager;
	}

	MetaStoreDocument getMetaStoreDocument() {
		return document;
	}

	/**
	 * This method gets the name of this document.
	 * 
	 * @see Document
	 */
	public String getName() {
		return documentName;
	}

	/**
	 * This method returns the path to the folder that contains this document.
	 * 
	 * @see Document
	 */
	public String getPath() {
		return documentRelativePath;
	}

	protected String getFullName() {
		return getPath() + getName();
	}

	/**
	 * This method returns an InputStream that can be used to access the data
	 * associated with this document.
	 * 
	 * @see Document
	 */
	public InputStream getContent(ConnectorContext context) throws ContentException {
		InputStream contentStream = null;
		// Alias content is read through its URL instead of from MetaStore storage.
		if (this.isDocumentAlias(context)) {
			URL contentURL = getContentURL(context, null);
			contentStream = WebData.getStream(contentURL);
		} else {
			contentStream = document.getBinaryStream();
		}
		return contentStream;
	}

	/**
	 * This method returns the MIME type for this document.
	 * 
	 * @see Document
	 */
	public String getMimeType(ConnectorContext context) {
		String mimeType;
		if (this.isDocumentAlias(context)) {
			URL contentURL = getContentURL(context, null);
			// The alias MIME type is guessed from the URL text; a null URL is passed as "".
			mimeType = WebUtils.getMimeType(contentURL == null ? "" : contentURL.toExternalForm());
		} else {
			mimeType = document.getType();
		}
		return mimeType;
	}

	/**
	 * This method gets the size of the content data.
	 * 
	 * @see Document
	 */
	public int getSize(ConnectorContext context) {
		// For an alias the size comes from the "size" standard property, either as an Integer or
		// parsed from its string form. Any failure leaves the value at 0. For stored content the
		// long size is narrowed to int by the cast.
		int size = 0;

		if (this.isDocumentAlias(context)) {
			try {
				this.initProperties(context);
				if (this.standardProperties != null) {
					Object sizeObj = this.standardProperties.get("size");
					if (sizeObj != null) {
						if (sizeObj instanceof Integer) {
							size = ((Integer) sizeObj).intValue();
						} else {
							size = Integer.parseInt(sizeObj.toString());
						}
					} // null value
					else {
						size = 0;
					}
				} // no standard properties

			} catch (Exception e) {
				// ignore, size stays as computed so far
			}
		} else {
			size = (int) document.getSize();
		}
		return size;
	}

	/**
	 * This method returns a URL that can be used to access the data associated
	 * with this document.
	 * 
	 * @param context
	 * @param req
	 *            Optional HttpServletRequest for more advanced URL scheme
	 * @return A URL that can be used to access the data stored with this
	 *         ConnectorDocument
	 */
	public URL getContentURL(ConnectorContext context, HttpServletRequest req) {
		return getContentURL(context, req, URL_TYPE_VIEW);
	}

	/**
	 * This method returns a URL that can be used to access the data associated
	 * with this document.
	 * 
	 * @param context
	 * @param req
	 *            Optional HttpServletRequest for more advanced URL scheme
	 * @param type
	 *            The kind of URL requested
	 * @return A URL that can be used to access the data stored with this
	 *         ConnectorDocument
	 */
	public URL getContentURL(ConnectorContext context, HttpServletRequest req, int type) {
		URL contentURL = null;
		// Alias URLs come from the MetaStore document for the current user. Other URLs are built
		// by the connector helper from the relative path and name.
		if (this.isDocumentAlias(context)) {
			com.ixrotia.users.User dmUser = MetaStoreCMTools.getUser(context);
			contentURL = MetaStoreCMTools.getURL(document, dmUser);
		} else {
			contentURL = ((MetaStoreCMContext) context).getConnector().getConnectorHelper()
					.getContentURL(documentRelativePath + documentName, req, type);
		} // not alias
		return contentURL;
	}

	/**
	 * @return true if getWritable is allowed by the connector.
	 * @see Document
	 */
	public boolean supportsWritable() {
		return true;
	}

	/**
	 * @return true if getWritableAttributable is allowed by the connector.
	 * @see Document
	 */
	public boolean supportsWritableAttributable() {
		return true;
	}

	/**
	 * This method gets a writable copy of this document.
	 * 
	 * @see WritableDocument
	 */
	public ConnectorDocument getWritable(ConnectorContext context) throws ContentException {
		if (supportsWritable()) {
			return new WritableMetaStoreCMDocument(context, rootPath, document, documentRelativePath);
		} else {
			Object args[] = { getFullName() };
			throw new ContentSecurityException("ERROR_CANT_GET_WRITABLE", args);
		}
	}

	/**
	 * @return true if the user can see this document
	 * @see Document
	 */
	public boolean canSee(ConnectorContext context) {
		return MetaStoreCMTools.canSee(MetaStoreCMTools.cast(context), document, MetaStoreCMTools.getUser(context));
	}

	/**
	 * @return true if the user can read this document
	 * @see Document
	 */
	public boolean canRead(ConnectorContext context) {
		return MetaStoreCMTools.canRead(MetaStoreCMTools.cast(context), document, MetaStoreCMTools.getUser(context));
	}

	/**
	 * @return true if the user may delete this document and it is not locked
	 *         by someone else
	 * @see ConnectorDocument
	 */
	public boolean canDelete(ConnectorContext context) {
		boolean canDelete = MetaStoreCMTools.canDelete(MetaStoreCMTools.cast(context), document, MetaStoreCMTools.getUser(context));
		// Non-short-circuit &, so isLocked and ownsLock run even when permission is already
		// denied.
		canDelete = canDelete & (!isLocked(context) || ownsLock(context));
		return canDelete;
	}

	/**
	 * @return true if the document can be renamed, the user may write it and
	 *         it is not locked by someone else
	 * @see Document
	 */
	public boolean canRename(ConnectorContext context) {
		// Requires the document to be an ExtendedMetaStoreDocument; any other type throws
		// ClassCastException here.
		boolean canRename = ((ExtendedMetaStoreDocument) document).canRename();
		canRename = canRename & MetaStoreCMTools.canWrite(MetaStoreCMTools.cast(context), document, MetaStoreCMTools.getUser(context));
		canRename = canRename & (!isLocked(context) || ownsLock(context));
		return canRename;
	}

	/**
	 * This method returns true if the current user has the ability to edit this
	 * document's main data content, which requires write permission and a lock
	 * held by the current user.
	 */
	public boolean canEditContent(ConnectorContext context) {
		boolean canEdit = MetaStoreCMTools.canWrite(MetaStoreCMTools.cast(context), document, MetaStoreCMTools.getUser(context));
		// Editing needs a lock held by the current user. Delete and rename only need that no one
		// else holds a lock.
		canEdit = canEdit & (isLocked(context) && ownsLock(context));
		return canEdit;
	}

	/**
	 * This method returns true if this document represents a DocumentAlias
	 * object in the MetaStore framework.
	 */
	public boolean isDocumentAlias(ConnectorContext context) {
		return isAlias;
	}

	/**
	 * This method returns true if this document is considered published to the
	 * current user. Documents that are not published might not be visible to
	 * the end user.
	 * 
	 * @param context
	 *            The connector context to utilize for these operations
	 * @return true if the document has no publication date or its publication
	 *         date lies in the past
	 */
	public boolean isPublished(ConnectorContext context) {
		Date publicationDate = null;
		try {
			// A missing, unreadable or non-Date publication date counts as published. A date equal
			// to the current millisecond is not yet published because before() is strict.
			publicationDate = (Date) getProperty(context, PUBLICATION_DATE_PROPERTY);
		} catch (ContentException e) {
		} catch (ClassCastException castexc) {
		}

		if (publicationDate != null)
			return publicationDate.before(new Date(System.currentTimeMillis()));
		else
			return true;
	}

	/**
	 * Loads and sorts the MetaStore properties once; properties == null is the only guard, so
	 * later calls reuse the cached maps. Every key goes into properties. A key with a supported
	 * definition also goes into standardProperties. Otherwise it goes into hiddenProperties if it
	 * is hidden, or into customProperties if not. A standard URL property stored as an empty or
	 * malformed string keeps its key with a null value.
	 */
	protected void initProperties(ConnectorContext context) throws ContentException {
		if (properties == null) {
			properties = new HashMap();
			standardProperties = new HashMap();
			hiddenProperties = new HashMap();
			customProperties = new HashMap();

			Hashtable hashtable = document.getPropertiesHash();

			Iterator iterator = hashtable.keySet().iterator();
			while (iterator.hasNext()) {
				String propertyName = (String) iterator.next();
				ConnectorPropertyDefinition mapDef = (ConnectorPropertyDefinition) getPropertiesManager(context).getSupportedPropertyDefinitionMap()
						.get(propertyName);
				Object propertyValue = null;
				if (mapDef != null) {
					if (URL.class == mapDef.getType()) {
						// system properties of type URL are stored as Strings,
						// need
						// to convert them here
						Object obj = hashtable.get(propertyName);
						if (obj != null && obj instanceof String && !StringUtils.isEmpty((String) obj)) {
							try {
								propertyValue = new URL((String) obj);
							} catch (MalformedURLException mue) {
								// Invalid URL
							}
						}

					} else {
						propertyValue = hashtable.get(propertyName);
					} // properties other than type URL
				} else if (this.isHiddenProperty(propertyName)) {
					propertyValue = hashtable.get(propertyName);
					hiddenProperties.put(propertyName, propertyValue);
				} else {
					propertyValue = hashtable.get(propertyName);
					customProperties.put(propertyName, propertyValue);
				}

				properties.put(propertyName, propertyValue);
				if (mapDef != null) {
					standardProperties.put(propertyName, propertyValue);
				}
			}

			// check on the validity of the publication date format.
			Object dateObj = properties.get(PUBLICATION_DATE_PROPERTY);
			// The publication date may be stored as a string of epoch milliseconds, e.g.
			// "86400000" becomes the Date one day after the epoch. getDateFromLong logs and
			// returns null for a non-numeric string, so the key then maps to null and isPublished
			// treats the document as published.
			if (dateObj != null && !(dateObj instanceof Date)) {
				try {
					properties.put(PUBLICATION_DATE_PROPERTY, getDateFromLong(dateObj.toString()));
					standardProperties.put(PUBLICATION_DATE_PROPERTY, getDateFromLong(dateObj.toString()));
				} catch (NumberFormatException nfe) {
					// remove the publication date property from set and let
					// default to true.
					properties.remove(PUBLICATION_DATE_PROPERTY);
					standardProperties.remove(PUBLICATION_DATE_PROPERTY);
					LOG.debug("initProperties(): publication date is not a number: " + dateObj);
				}
			} // date object is not null or not a Date

			// values in MetaStore do not always default to the
			// appropriate values
			if (this.isStandardProperty("date_created")) {
				// The creation date always comes from the document itself, replacing any stored
				// property of that name.
				properties.put("date_created", document.getDateCreated());
				standardProperties.put("date_created", document.getDateCreated());
			} // isStandardProperty, this could occur if
				// the created date
				// is not included in the definition list of the connector
			if (this.isStandardProperty("title") && properties.get("title") == null) {
				properties.put("title", this.getName());
				standardProperties.put("title", this.getName());
			} // isStandardProperty, this could occur if
				// the title
				// is not included in the definition list of the connector
		} // properties == null
	}

	/**
	 * This method gets the WorkflowStage for this document.
	 * 
	 * @param context
	 */
	public WorkflowStage getWorkflowStage(ConnectorContext context) throws ContentException {
		// Get the stage (key and name) from the metastore document's property
		String stage = MetaStoreCMTools.getWorkflowStage(document);
		// The stage value is used as both the key and the display name.
		return new MetaStoreCMWorkflowStage(context, this, MetaStoreCMTools.getUser(context), stage, stage);
	} // getWorkflowStage

	private static Date getDateFromLong(String aStr) {
		try {
			return new Date(Long.parseLong(aStr));
		} catch (NumberFormatException nfe) {
			LOG.error("MetaStoreCMDocument.getDateFromLong: Number format is wrong for long(" + aStr + ") error(" + nfe.toString() + ")");

			return (Date) null;
		} // number format exception
	} // getDateFromLong

	public Date getDateModified(ConnectorContext context) {
		if (document != null)
			return document.getDateModified();
		else
			return null;
	} // getDateModified

	protected boolean isStandardProperty(String propertyID) {
		return getPropertiesManager(context).getSupportedPropertyDefinitionMap().containsKey(propertyID);
	}

	protected boolean isHiddenProperty(String propertyID) {
		return hiddenPropertyNames.contains(propertyID);
	}

	/**
	 * This method returns true if this document is currently locked in MetaStore.
	 */
	public boolean isLocked(ConnectorContext context) {
		boolean locked = false;
		try {
			// Locks are keyed by the document UID. A LockException is treated as "not locked".
			Lock lock = LockManager.getInstance().getLock(document.getUID());
			locked = (lock != null);
		} catch (LockException le) {
			LOG.debug("MetaStoreCMDocument.isLocked: Locking Exception caught.", le);
			locked = false;
		}
		return locked;
	} // isLocked

	/**
	 * This method returns true if the lock on this document is owned by the
	 * current user.
	 */
	public boolean ownsLock(ConnectorContext context) {
		boolean owned = false;
		try {
			Lock lock = LockManager.getInstance().getLock(document.getUID());
			if (lock != null) {
				// Ownership compares the context user's UID with the lock owner UID.
				owned = ((MetaStoreCMContext) context).getUserEntity().getUID().equals(lock.getOwnerUID());
			}
		} catch (LockException le) {
			LOG.debug("MetaStoreCMDocument.ownsLock: Locking Exception caught.", le);
			owned = false;
		}
		return owned;
	} // ownsLock

	/**
	 * This method returns true if this document can be locked by the current
	 * user.
	 */
	public boolean canLock(ConnectorContext context) {

		// A lock can be taken only when no lock exists at all, including one the current user
		// already holds.
		return MetaStoreCMTools.canWrite((MetaStoreCMContext) context, document, context.getUser()) && !isLocked(context);

	} // canLock

	/**
	 * This method returns true if this document can be unlocked by the current
	 * user.
	 */
	public boolean canUnlock(ConnectorContext context) {
		// Uses non-short-circuit &, so ownsLock is evaluated even when there is no lock. A
		// non-owner may unlock only with delete permission on the parent folder, not on the
		// document.
		return isLocked(context) & (ownsLock(context) || MetaStoreCMTools.canDelete((MetaStoreCMContext) context, folder, context.getUser()));
	} // canUnlock

	/**
	 * This method returns the name of the user who owns the lock on this
	 * resource. If the resource is not locked, then null is returned.
	 */
	public java.lang.String getLockOwnerName(ConnectorContext context) {
		String ownerName = null;
		try {
			Lock lock = LockManager.getInstance().getLock(document.getUID());
			if (lock != null) {
				// The display name is read from the user found by the lock owner UID.
				User lockOwner = (User) EntityUtils.getUser(lock.getOwnerUID());
				ownerName = lockOwner.getDisplayName();
			}
		} catch (LockException le) {
			LOG.debug("MetaStoreCMDocument.getLockOwnerName: Locking Exception caught.", le);
			ownerName = null;
		}
		return ownerName;
	} // getLockOwnerName

	/**
	 * This method returns the date of the lock on this resource. If the
	 * resource is not locked, then null is returned.
	 */
	public java.util.Date getLockDate(ConnectorContext context) {
		Date lockDate = null;
		try {
			Lock lock = LockManager.getInstance().getLock(document.getUID());
			if (lock != null)
				lockDate = lock.getLockedDate();
		} catch (LockException le) {
			LOG.debug("MetaStoreCMDocument.getLockDate: Locking Exception caught.", le);
			lockDate = null;
		}
		return lockDate;
	} // getLockDate

	/**
	 * Determines if this document can be moved. This is true if the user can
	 * delete it and it is not locked by someone else.
	 * 
	 * @return True if this document can be moved
	 */
	public boolean canMove(ConnectorContext context) {
		boolean canMove = canDelete(context);
		canMove = canMove & (!isLocked(context) || ownsLock(context));
		return canMove;
	}

	/**
	 * Determines if this document can be moved into the supplied Folder. This
	 * is true if the document can be moved and the user can create this
	 * document type in that folder, or at least that it is permitted in the
	 * allowed children definition for the parent.
	 * 
	 * @param folder
	 *            The folder to which we are considering moving the document
	 * @return True if the document can be moved there
	 */
	public boolean canMoveInto(ConnectorContext context, ConnectorFolder folder) {
		if (folder != null && folder instanceof MetaStoreCMFolder) {
			ExtendedMetaStoreDocument metaDoc = (ExtendedMetaStoreDocument) document;
			MetaStoreFolder metaFolder = ((MetaStoreCMFolder) folder).getMetaStoreFolder();
			boolean canMoveInto = metaDoc.canMoveInto(metaFolder);
			// Also requires create permission in the target folder. A non-null getDocument result
			// means a document with this name already exists there, which blocks the move.
			canMoveInto = canMoveInto & (canMove(context) && folder.canCreateDocument(context));
			// If there is already a document with the same name in the specified
			// folder, return false;
			canMoveInto = canMoveInto & (metaFolder.getDocument(document.getName(), false) == null);
			return canMoveInto;
		} else
			return false;
	}

	/**
	 * We use the "canEditContent" permission for editing documents properties.
	 * 
	 * @see ConnectorDocument
	 */
	public boolean canWriteProperties(ConnectorContext context) {
		return canEditContent(context);
	} // canWriteProperties

	/**
	 * We use the "canRead" permission for reading documents properties.
	 * 
	 * @see ConnectorDocument
	 */
	public boolean canReadProperties(ConnectorContext context) {
		return canRead(context);
	}

	/**
	 * This method returns a Collection of PropertyDefinition objects for the
	 * document properties that are supported by the connector.
	 */
	public Collection getPropertyDefinitions(ConnectorContext context) throws ContentException {
		// Cached on first call; later contexts do not reload the definitions.
		if (propertyDefs == null)
			propertyDefs = ((MetaStoreCMContext) context).getConnector().getSupportedDocumentPropertyDefinitions(context);
		return propertyDefs;
	}

	/**
	 * Returns the specified standard property.
	 */
	public Object getProperty(ConnectorContext context, String propertyID) throws ContentException {
		// Unsupported IDs are rejected before any properties are loaded.
		if (!this.isStandardProperty(propertyID)) {
			Object args[] = { propertyID };
			throw new PropertyNotSupportedException("ERROR_PROPERTY_NOT_SUPPORTED", args);
		}

		this.initProperties(context);
		if (standardProperties != null) {
			Object returnObject = standardProperties.get(propertyID);
			ConnectorPropertyDefinition mapDef = (ConnectorPropertyDefinition) getPropertiesManager(context).getSupportedPropertyDefinitionMap()
					.get(propertyID);
			// A stored value whose class does not match the definition is converted where
			// possible. A String is turned into a URL for URL definitions; a malformed URL falls
			// through to the mismatch exception. A String is turned into an Integer for Integer
			// definitions, e.g. "42" gives 42 and "abc" gives 0. Anything else throws
			// PropertyTypeMismatchException.
			if (returnObject != null && !mapDef.getType().isInstance(returnObject)) {
				if (returnObject instanceof String && mapDef.getType() == URL.class) {
					// URLs stored as strings are returned as URL objects
					try {
						// convert to URL
						return new URL((String) returnObject);
					} catch (MalformedURLException e) {
						// nothing to do here, just throw an exception
					}
				}
				if (returnObject instanceof String && mapDef.getType() == Integer.class) {
					// convert String object to Integer on fly
					try {
						return new Integer((String) returnObject);
					} // try parsing the string
					catch (NumberFormatException nfe) {
						LOG.debug("SUPPORT: getProperty NumberFormatException on value=" + returnObject + " returning 0");
						return new Integer(0);
					}
				}

				Object args[] = { propertyID };
				throw new PropertyTypeMismatchException("ERROR_CANT_READ_ATTRIBUTES", args);
			}
			return returnObject;
		} // standard properties cannot be null
		else {
			Object args[] = { propertyID };
			throw new PropertyNotSupportedException("ERROR_CANT_READ_ATTRIBUTES", args);
		}
	}

	/**
	 * This method gets all the property values for the PropertyAware object.
	 * The keys in the Map are the property definitions and the values of the
	 * Map are the Property values.
	 */
	public Map getProperties(ConnectorContext context) throws ContentException {
		// The TreeMap is keyed by ConnectorPropertyDefinition, so the definitions must be mutually
		// comparable. A definition with no stored value maps to null.
		Map result = new TreeMap();
		this.initProperties(context);

		Object value = null;
		Iterator iterator = getPropertyDefinitions(context).iterator();
		while (iterator.hasNext()) {
			ConnectorPropertyDefinition mpDef = (ConnectorPropertyDefinition) iterator.next();
			result.put(mpDef, standardProperties.get(mpDef.getID()));
		}

		return result;
	}

	public boolean canDeleteCustomProperties(ConnectorContext context) {
		return this.canWriteProperties(context);
	}

	public Set getCustomPropertyNames(ConnectorContext context) throws ContentException {
		this.initProperties(context);
		// Returns the key set of the internal map, which is a view, so changes to one show in the
		// other.
		return customProperties.keySet();
	}

	public Map getCustomProperties(ConnectorContext context) throws ContentException {
		// Same null guard as initProperties, so one load serves every accessor.
		if (customProperties == null) {
			this.initProperties(context);
		}
		return customProperties;
	}

	public Collection getSupportedCustomPropertyTypes(ConnectorContext context) throws ContentException {
		return SUPPORTED_CUSTOM_PROPERTY_TYPES;
	}

	public Object getCustomProperty(ConnectorContext context, String propertyID) throws ContentException {
		this.initProperties(context);
		return customProperties.get(propertyID);
	}

	public boolean supportsWritablePropertyAware() {
		return true;
	}

	/**
	 * Default index method for Indexable objects.
	 * 
	 * @see Indexable
	 */
	public void index(ConnectorContext context) throws IndexingException {

		connector.index(context, this, IndexingFactory.INDEX_PARSE_NONE);

	} // index

	/**
	 * This method adds a document to an index managed by a connector.
	 * 
	 * @param type
	 *            The type of index
	 * @see Indexable
	 */
	public void index(ConnectorContext context, int type) throws IndexingException {
		connector.index(context, this, type);
	} // index

	/**
	 * This method deletes a document from an index managed by a connector.
	 * 
	 * @see Indexable
	 */
	public void deleteIndex(ConnectorContext context) throws IndexingException {
		connector.deleteIndex(context, this);
	}

	/**
	 * This method returns an IndexEntry for indexing.
	 * 
	 * @see Indexable
	 */
	public IndexEntry getIndexEntry(ConnectorContext context) {
		String fullName = getFullName();
		LOG.debug("MetaStoreCMDocument.getIndexEntry: document(" + fullName + ")");

		GenericIndexEntry ie = new GenericIndexEntry();
		ie.setLink(getContentURL(context, null, URL_TYPE_INDEXING));
		if (ie == null)
			LOG.error("MetaStoreCMDocument.getIndexEntry: document(" + fullName + "), failed to get IndexEntry");
		else {
			ie.setExtraField("vign_cam_file_info_filename", getName());
			ie.setExtraField("vign_cam_file_info_mimetype", getMimeType(context));
			ie.setDocumentSize(getSize(context));
			ie.setDateLastModified(getDateModified(context));

			// Take the property values from the document itself rather than
			// relying on defaults.
			try {
				this.initProperties(context);
				// Only String values are copied into the index fields. An empty or missing title
				// falls back to the name.
				if (String.class.isInstance(properties.get("title")))
					ie.setTitle((String) properties.get("title"));
				if (StringUtils.isEmpty(ie.getTitle())) // default to name if no
														// title property
					ie.setTitle(this.getName());
				if (String.class.isInstance(properties.get("author")))
					ie.setAuthor((String) properties.get("author"));
				if (String.class.isInstance(properties.get("description")))
					ie.setSummary((String) properties.get("description"));
				if (String.class.isInstance(properties.get("keywords")))
					ie.setKeywords(ContentUtils.convertKeywordsStringToList((String) properties.get("keywords")));

				// handle other properties
				Iterator iter = properties.keySet().iterator();
				while (iter.hasNext()) {
					String key = (String) iter.next();
					if (!this.isHiddenProperty(key) && !"title".equals(key) && !"author".equals(key)
							&& !"description".equals(key) && !"keywords".equals(key)) {
						Object value = properties.get(key);
						LOG.debug("MetaStoreCMDocument.getIndexEntry: setExtraField key(" + key + ") value(" + value + ")");
						ie.setExtraField(key, value);
					} // not a standard property
				} // iterate across properties
			} // try getting properties
			catch (ContentException ce) {
				LOG.error("MetaStoreCMDocument.getIndexEntry: init of properties failed", ce);
			}

		} // ie is not null

		return ie;
	}

	/**
	 * This method reflects any changes made to the index back to the document.
	 * 
	 * @see Indexable
	 */
	public void updateFromIndex(SearchResult searchResult, ConnectorContext context) {
		LOG.debug("MetaStoreCMDocument.updateFromIndex: document(" + this.getFullName() + ")");

		// With metadata extraction off, the index never changes the document.
		if (!((MetaStoreCMContext) context).getConnector().isExtractMetadata())
			return;

		// equalsIgnoreNull treats null and "" as equal, so an empty index value does not overwrite
		// a missing property, or the reverse.
		if (!equalsIgnoreNull(document.getProperty("title"), searchResult.getTitle()))
			document.setProperty("title", searchResult.getTitle());
		if (!equalsIgnoreNull(document.getProperty("author"), searchResult.getAuthor()))
			document.setProperty("author", searchResult.getAuthor());
		if (!equalsIgnoreNull(document.getProperty("description"), searchResult.getSummary()))
			document.setProperty("description", searchResult.getSummary());
		String keywordsStr = ContentUtils.convertKeywordsListToString(searchResult.getKeywords());
		if (!equalsIgnoreNull(document.getProperty("keywords"), keywordsStr))
			document.setProperty("keywords", keywordsStr);

		String[] fieldIDs = searchResult.getExtraFieldIDs();
		for (int i = 0; fieldIDs != null && i < fieldIDs.length; i++) {
			// Hidden properties and the two date stamps are never written back. The file name,
			// MIME type and filter.* fields are skipped because getIndexEntry or the index adds
			// them; they are not document properties.
			if (!this.isHiddenProperty(fieldIDs[i]) && !"date_created".equals(fieldIDs[i]) && !"date_modified".equals(fieldIDs[i])) {
				if (fieldIDs[i].equals("vign_cam_file_info_filename") || fieldIDs[i].equals("vign_cam_file_info_mimetype")
						|| fieldIDs[i].equals("filter.indexID") || fieldIDs[i].equals("filter.system") || fieldIDs[i].equals("filter.subsystem")
						|| fieldIDs[i].equals("filter.permissions")) {
					LOG.debug("MetaStoreCMDocument.updateFromIndex: document(" + this.getFullName() + ") skip property(" + fieldIDs[i] + ")");
				}

				else {
					ConnectorPropertyDefinition mapDef = (ConnectorPropertyDefinition) getPropertiesManager(context)
							.getSupportedPropertyDefinitionMap().get(fieldIDs[i]);
					if (mapDef != null) {
						// standard property
						try {
							if (Date.class == mapDef.getType()) {
								if (!equalsIgnoreNull(document.getDateProperty(fieldIDs[i]), searchResult.getExtraFieldDateValue(fieldIDs[i]))) {
									LOG.debug("MetaStoreCMDocument.updateFromIndex: document(" + this.getFullName() + ") update standard date property("
											+ fieldIDs[i] + ") value(" + searchResult.getExtraFieldDateValue(fieldIDs[i]) + ")");
									document.setDateProperty(fieldIDs[i], searchResult.getExtraFieldDateValue(fieldIDs[i]));
								}
							} // type date
							else if (Integer.class == mapDef.getType()) {
								// A missing integer property is always set from the index.
								if ((document.getIntegerProperty(fieldIDs[i]) == null)
										|| (document.getIntegerProperty(fieldIDs[i]).intValue() != searchResult.getExtraFieldIntValue(fieldIDs[i]))) {
									LOG.debug("MetaStoreCMDocument.updateFromIndex: document(" + this.getFullName() + ") update standard int property("
											+ fieldIDs[i] + ") value(" + searchResult.getExtraFieldIntValue(fieldIDs[i]) + ")");
									document.setIntegerProperty(fieldIDs[i], searchResult.getExtraFieldIntValue(fieldIDs[i]));
								}
							} // type integer
							else { // other property types to be treated as
									// String
								if (!equalsIgnoreNull(document.getProperty(fieldIDs[i]), searchResult.getExtraFieldStringValue(fieldIDs[i]))) {
									LOG.debug("MetaStoreCMDocument.updateFromIndex: document(" + this.getFullName() + ") update standard string property("
											+ fieldIDs[i] + ") value(" + searchResult.getExtraFieldStringValue(fieldIDs[i]) + ")");
									document.setStringProperty(fieldIDs[i], searchResult.getExtraFieldStringValue(fieldIDs[i]));
								}
							} // end else, other types, treat as string
						} catch (SearchException s) {
							// A field that cannot be read as its defined type is logged and
							// skipped; the remaining fields are still processed.
							LOG.warning("MetaStoreCMDocument.updateFromIndex: Unable to read property '" + fieldIDs[i] + "' with type '"
									+ mapDef.getType().getName() + "' in document '" + searchResult.getTitle() + "'");
						}
					} // matches a standard property
					else { // custom property
						if (!equalsIgnoreNull(document.getProperty(fieldIDs[i]), searchResult.getExtraFieldStringValue(fieldIDs[i]))) {
							LOG.debug("MetaStoreCMDocument.updateFromIndex: document(" + this.getFullName() + ") update custom string property("
									+ fieldIDs[i] + ") value(" + searchResult.getExtraFieldStringValue(fieldIDs[i]) + ")");
							document.setStringProperty(fieldIDs[i], searchResult.getExtraFieldStringValue(fieldIDs[i]));
						}
					}
				} // not a skipped property
			} // not hidden property
		} // iterate across fields

		// Called once, after all setters, and on every pass past the isExtractMetadata check, even
		// when no property changed.
		document.update();
	} // updateFromIndex

	/**
	 * True when both are null or empty, or when both strings are equal. ("", null) and (null, "")
	 * are equal; ("a", null) is not.
	 */
	private boolean equalsIgnoreNull(String s1, String s2) {
		return (StringUtils.isEmpty(s1) && StringUtils.isEmpty(s2)) || (s1 != null && s1.equals(s2));
	}

	/**
	 * Dates are equal only when both are null or equals() holds; there is no empty case.
	 */
	private boolean equalsIgnoreNull(Date d1, Date d2) {
		return (d1 == null && d2 == null) || (d1 != null && d1.equals(d2));
	}

	/** 
	 * @see Copiable#canCopy(ConnectorContext)
	 */
	public boolean canCopy(ConnectorContext context) {

		return true;
	}

	/** 
	 * @see Copiable#canCopyInto(ConnectorContext, ConnectorFolder)
	 */
	public boolean canCopyInto(ConnectorContext context, ConnectorFolder destFolder) {
		// Copying needs a MetaStoreCMFolder target and create permission there. canCopy itself
		// always allows copying.
		if (destFolder == null || !(destFolder instanceof MetaStoreCMFolder)) {
			return false;
		}

		if (destFolder.canCreateDocument(context)) {
			return true;
		} else
			return false;
	}

	/** 
	 * @see Copiable#copyInto(ConnectorContext, ConnectorFolder)
	 */
	public Copiable copyInto(ConnectorContext context, ConnectorFolder destFolder) throws ContentException {

		Object args[] = { this.getFullName() };
		if (!canCopyInto(context, destFolder)) {
			ContentManager cm = ContentManager.getContentManager(context.getUser());
			throw new ContentInaccessibleSecurityException("ERROR_CANT_COPY", args);
		}

		MetaStoreFolder destMetaStoreFolder = ((MetaStoreCMFolder) destFolder).getMetaStoreFolder();
		// The target document is fetched by this document's name with the flag set to true, and
		// this document's data is then copied into it.
		ExtendedMetaStoreDocument copiedDocument = (ExtendedMetaStoreDocument) destMetaStoreFolder.getDocument(getName(), true);
		copiedDocument.copyInto(this.document);

		// The copy is looked up again through the connector folder so that the returned object is
		// a connector document.
		MetaStoreCMDocument copiedConnectorDocument = (MetaStoreCMDocument) destFolder.getDocument(context, this.getName());

		// Index the copied document
		String fullName = copiedConnectorDocument.getName();
		// Names starting with "." are not indexed. An indexing failure is only logged and the copy
		// is still returned.
		if (fullName != null && !fullName.startsWith("."))
			try {
				LOG.debug("MetaStoreCMDocument.copyInto: about to index document(" + fullName + ")");
				copiedConnectorDocument.index(context, IndexingFactory.INDEX_REMOTE_TAKES_PRECEDENCE);

			} catch (IndexingException ie) {
				LOG.error("MetaStoreCMDocument.copyInto: failed to create an index on document(" + fullName + ")");
			}

		return copiedConnectorDocument;
	}

	protected MetaStoreCMContext context;
	protected MetaStoreCMConnector connector;
	protected MetaStoreDocument document;
	protected MetaStoreFolder folder;
	protected String rootPath;
	protected String documentRelativePath;
	protected String documentName;
	protected Collection propertyDefs;
	protected PropertiesManager propertiesManager;
	protected Map properties;
	protected Map standardProperties;
	protected Map customProperties;
	protected Map hiddenProperties;

	// Fields
	protected boolean isAlias;
	protected static final String PROP_STAGE = "stage";
	/**
	 * "stage" is hidden, so it never appears as a custom property or index field and is never
	 * written back from the index.
	 */
	private static final String[] hiddenProps = { PROP_STAGE };
	private static final List hiddenPropertyNames = Arrays.asList(hiddenProps);
	protected static Collection SUPPORTED_CUSTOM_PROPERTY_TYPES = Arrays.asList(new Class[] { String.class, Integer.class, URL.class, Date.class });
	protected static final String PUBLICATION_DATE_PROPERTY = "publication_date";

	private static final LogWrapper LOG = new LogWrapper(MetaStoreCMDocument.class, "com.ixrotia.contentmanagement.connectors.metaStoreCM");
} // class MetaStoreCMDocument
