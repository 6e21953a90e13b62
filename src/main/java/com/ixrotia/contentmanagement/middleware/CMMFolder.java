/*
 * Adapts a connector-supplied folder to the Folder interface by resolving its paths and names
 * through the content manager's middleware and wrapping the connector's documents as middleware
 * objects. Each instance pairs the manager, a connector ID, the connector folder and that
 * connector's context. The context is looked up once at construction and passed to every connector
 * call. Capability checks test which optional connector interfaces the folder implements, and four
 * of them cache their answer for the life of the object. All property reads are delegated to the
 * manager's properties manager together with the connector folder.
 */
package com.ixrotia.contentmanagement.middleware;

import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentFeatureNotSupportedException;
import com.ixrotia.contentmanagement.ContentItem;
import com.ixrotia.contentmanagement.ContentNotFoundException;
import com.ixrotia.contentmanagement.ContentSecurityException;
import com.ixrotia.contentmanagement.ContentUtils;
import com.ixrotia.contentmanagement.Document;
import com.ixrotia.contentmanagement.Folder;
import com.ixrotia.contentmanagement.PropertyTypeMismatchException;
import com.ixrotia.contentmanagement.WorkflowStage;
import com.ixrotia.contentmanagement.WritableContentItem;
import com.ixrotia.contentmanagement.connectors.Attributable;
import com.ixrotia.contentmanagement.connectors.CapabilityCheckable;
import com.ixrotia.contentmanagement.connectors.Connector;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.ConnectorDocument;
import com.ixrotia.contentmanagement.connectors.ConnectorFolder;
import com.ixrotia.contentmanagement.connectors.Copiable;
import com.ixrotia.contentmanagement.connectors.Movable;
import com.ixrotia.contentmanagement.connectors.PropertyAware;
import com.ixrotia.contentmanagement.connectors.PropertyAwareConnector;
import com.ixrotia.contentmanagement.connectors.PublicationAwareFolder;
import com.ixrotia.contentmanagement.connectors.WorkflowAwareFolder;
import com.ixrotia.contentmanagement.connectors.WritableConnectorFolder;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

class CMMFolder implements Folder {
	private static final LogWrapper LOG = new LogWrapper(CMMFolder.class,
			"com.ixrotia.contentmanagement.middleware");

	protected CMMContentManager manager;

	protected String connectorID;

	protected ConnectorFolder folder;

	protected ConnectorContext context;

	/**
	 * Cached answer of canCreateDocument, null until first asked; this and the next three fields
	 * make the connector be queried at most once per instance, so a later permission change on the
	 * connector side is not seen by this object.
	 */
	private Boolean canCreateDocument = null;

	private Boolean canCreateSubFolders = null;

	private Boolean canCreateVersionedDocument = null;

	private Boolean canAdminister = null;

	protected CMMFolder(CMMContentManager manager, String connectorID, ConnectorFolder folder) throws ContentException {
		this.manager = manager;
		this.connectorID = connectorID;
		this.folder = folder;
		// The context is fetched once here and reused by every connector call on this folder, so
		// failing to obtain it fails construction with ContentException.
		context = manager.getContext(connectorID);
	}

	ConnectorFolder getConnectorFolder() {
		return folder;
	}

	/**
	 * When the connector gives the folder an empty name, the resolved path already ends with the
	 * folder itself, so its parent is reported as the path and getName takes the last element
	 * instead. For a resolved path "/a/b" with an empty name, the path is "/a" and the name is
	 * "b".
	 */
	public String getPath() {
		String name = folder.getName();
		if (StringUtils.isEmpty(name)) {
			return ContentUtils.getParentPath(getInternalPath());
		} else {
			return getInternalPath();
		}
	}

	/**
	 * Maps the connector-relative folder path into the middleware's namespace for this connector.
	 */
	String getInternalPath() {
		return manager.getMiddleware().getResolvedPath(connectorID, folder.getPath());
	}

	/**
	 * Joins getPath with the normalized name; for an unnamed folder this rebuilds the resolved
	 * path from its parent and last element.
	 */
	public String getFullPath() {
		return ContentUtils.concatenatePaths(getPath(), ContentUtils.normalizePath(getName(), false), true);
	}

	String getInternalName() {
		return folder.getName();
	}

	public String getName() {
		String name = getInternalName();
		if (StringUtils.isEmpty(name)) {
			name = ContentUtils.getNameFromPath(getInternalPath());
		}
		return name;
	}

	/**
	 * Null names are rejected here, while getSubFolder returns null for them instead.
	 */
	public Document getDocument(String name) throws ContentException {
		if (name == null) {
			throw new IllegalArgumentException("Name cannot be null");
		}

		// Normalize
		name = ContentUtils.normalizePath(name, false);

		// The child path is built from the connector's own path and name rather than the resolved
		// path, because the middleware lookup below takes the connector ID plus a
		// connector-relative path; the trailing separator is then stripped.
		String dirPath = ContentUtils.concatenatePaths(folder.getPath(), folder.getName(), true);
		String newPath = ContentUtils.concatenatePaths(dirPath, name, true);
		newPath = ContentUtils.removeLastSeparator(newPath);

		return manager.getMiddleware().getDocument(manager, connectorID, newPath);
	}

	public Collection getDocuments(Collection names) {
		return getDocumentsInternal(names, false);
	}

	public Collection getPublishedDocuments(Collection names) {
		return getDocumentsInternal(names, true);
	}

	/**
	 * Names that fail with ContentException are logged and skipped, so the result can be shorter
	 * than names. With checkPublished, only documents whose isPublished is true are kept. A null
	 * element reaches getDocument and throws IllegalArgumentException, which is not caught here.
	 */
	private Collection getDocumentsInternal(Collection names, boolean checkPublished) {
		ArrayList list = new ArrayList(names.size());
		Iterator iter = names.iterator();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			try {
				boolean addDoc = true;
				Document doc = getDocument(name);
				if (checkPublished) {
					addDoc = doc.isPublished();
				}
				if (addDoc) {
					list.add(doc);
				}
			} catch (ContentException e) {
				LOG.info("Error getting document '" + name + "': " + e.getMessage());
				LOG.debug(e);
			}
		}

		return list;
	}

	public Collection getAllDocuments() {
		return getAllDocumentsInternal(false);
	}

	public Collection getAllPublishedDocuments() {
		return getAllDocumentsInternal(true);
	}

	/**
	 * For published listings the connector's own filter is used when the folder implements
	 * PublicationAwareFolder; otherwise every document is returned unfiltered, unlike
	 * getPublishedDocuments, which checks each document. Each connector document is wrapped in a
	 * CMMDocument and any failure skips only that one. A null connector result gives an empty
	 * list.
	 */
	private Collection getAllDocumentsInternal(boolean checkPublished) {
		Collection c = null;
		if (checkPublished && (folder instanceof PublicationAwareFolder)) {
			c = ((PublicationAwareFolder)folder).getAllPublishedDocuments(context);
		} else {
			c = folder.getAllDocuments(context);
		}
		ArrayList newList = new ArrayList();
		if (c != null) {
			Iterator itr = c.iterator();

			while (itr.hasNext()) {
				try {
					newList.add(new CMMDocument(manager, connectorID, (ConnectorDocument)itr.next()));
				} catch (Exception e) {
					LOG.warning("Skipping one document for " + getFullPath() + " due to " + e.getMessage());
				}
			}
			return newList;
		} else {
			return newList;
		}
	}

	public Collection getDocumentNames() {
		return folder.getDocumentNames(context);
	}

	/**
	 * Without PublicationAwareFolder every document name is returned, published or not.
	 */
	public Collection getPublishedDocumentNames() {
		if (folder instanceof PublicationAwareFolder) {
			return ((PublicationAwareFolder)folder).getPublishedDocumentNames(context);
		} else {
			return folder.getDocumentNames(context);
		}
	}

	/**
	 * Unlike getDocument, the child path is resolved before lookup and the name is not normalized.
	 * The middleware getFolder call takes no connector ID, so the folder is found by the resolved
	 * path alone.
	 */
	public Folder getSubFolder(String name) throws ContentException {
		if (name == null) {
			return null;
		}

		String dirPath = ContentUtils.concatenatePaths(folder.getPath(), folder.getName(), true);
		String newPath = ContentUtils.concatenatePaths(dirPath, name, true);
		newPath = manager.getMiddleware().getResolvedPath(connectorID, newPath);

		return manager.getMiddleware().getFolder(manager, newPath);
	}

	/**
	 * A failing name is only logged at debug level and skipped; a null name adds a null entry
	 * because getSubFolder returns null for it.
	 */
	public Collection getSubFolders(Collection names) {
		ArrayList list = new ArrayList(names.size());
		Iterator iter = names.iterator();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			try {
				list.add(getSubFolder(name));
			} catch (ContentException e) {
				LOG.debug(e);
			}
		}

		return list;
	}

	public Collection getSubFolderNames() {
		List all = new ArrayList();

		/*
		 * The connector's own sub folders are only listed for an existing folder
		 * that does not belong to a virtual connector.
		 */
		if ((folder != null) && (!MiddlewareUtils.isVirtualConnectorID(connectorID))) {
			all.addAll(folder.getSubFolderNames(context));
		}

		/*
		 * This call is made to add additional sub folders to the list for the given path.
		 */
		try {
			// Extra names supplied by the middleware for this full path are trimmed and appended
			// after the connector's own names; no duplicates are removed. If this lookup fails, it
			// is logged and the connector's names are still returned.
			Collection otherNames = manager.getMiddleware().getAdditionalSubFolderNames(manager, getFullPath());
			otherNames = MiddlewareUtils.trimNames(manager, otherNames, getFullPath());
			if (otherNames != null)  all.addAll(otherNames);
		} catch (ContentException e) {
			LOG.warning("Error getting additional sub folder names for " + getFullPath() + ": " + e.getMessage());
			LOG.debug(e);
		}

		return all;
	}

	/**
	 * Writable support is checked before the connector is asked for permission, and canRename
	 * follows the same rule.
	 */
	public boolean canDelete() {
		return folder.supportsWritable() && folder.canDelete(context);
	}

	public boolean canMove() {
		if (folder instanceof Movable) {
			return ((Movable)folder).canMove(context);
		}

		return false;
	}

	/**
	 * The target must be a CMMFolder, because its connector folder is what the Movable connector
	 * checks against; folders that are not Movable can never be moved.
	 */
	public boolean canMoveInto(Folder target) {
		if (target == null) {
			return false;
		}
		if (folder instanceof Movable) {
			ConnectorFolder targetFolder = ((CMMFolder)target).getConnectorFolder();
			return ((Movable)folder).canMoveInto(context, targetFolder);
		}
		return false;
	}

	public boolean canCopy() {
		if (folder instanceof Copiable) {
			return ((Copiable)folder).canCopy(context);
		}

		return false;
	}

	public boolean canCopyInto(Folder target) {
		if (target == null) {
			return false;
		}
		if (folder instanceof Copiable) {
			ConnectorFolder targetFolder = ((CMMFolder)target).getConnectorFolder();
			return ((Copiable)folder).canCopyInto(context, targetFolder);
		}

		return false;
	}

	/**
	 * The target must be a CMMWritableFolder because the copy needs its writable connector folder,
	 * although canCopyInto only requires a CMMFolder. The connector's copy is cast to
	 * ConnectorFolder and wrapped under this folder's connector ID. A refused copy throws
	 * ContentSecurityException carrying both names.
	 */
	public ContentItem copyInto(Folder target) throws ContentException {
		if (target == null) {
			throw new IllegalArgumentException("target is null");
		}
		if (canCopyInto(target)) {
			WritableConnectorFolder targetFolder = ((CMMWritableFolder)target).getWritableConnectorFolder();
			Copiable copiable = ((Copiable)folder).copyInto(context, targetFolder);
			return new CMMFolder(manager, connectorID, (ConnectorFolder)copiable);
		} else {
			Object[] args = { getName(), target.getName() };
			throw new ContentSecurityException("ERROR_CANT_COPY", args);
		}
	}

	public boolean canRename() {
		return folder.supportsWritable() && folder.canRename(context);
	}

	public boolean supportsAttribution() {
		return (folder instanceof PropertyAware) || (folder instanceof Attributable);
	}

	/**
	 * These typed getters cast the raw value. A value of another type becomes a
	 * PropertyTypeMismatchException naming the property, while a null value is returned as null.
	 */
	public Number getNumericCustomProperty(String name) throws ContentException {
		try {
			return (Number)getCustomProperty(name);
		} catch (ClassCastException cce) {
			Object[] args = { name };
			throw new PropertyTypeMismatchException("ERROR_CANT_READ_ATTRIBUTES", args);
		}
	}

	public String getStringCustomProperty(String name) throws ContentException {
		try {
			return (String)getCustomProperty(name);
		} catch (ClassCastException cce) {
			Object[] args = { name };
			throw new PropertyTypeMismatchException("ERROR_CANT_READ_ATTRIBUTES", args);
		}
	}

	public Date getDateCustomProperty(String name) throws ContentException {
		try {
			return (Date)getCustomProperty(name);
		} catch (ClassCastException cce) {
			Object[] args = { name };
			throw new PropertyTypeMismatchException("ERROR_CANT_READ_ATTRIBUTES", args);
		}
	}

	public Object getCustomProperty(String name) throws ContentException {
		return manager.getPropertiesManager().getCustomProperty(manager, connectorID, folder, name);
	}

	public Class getCustomPropertyType(String name) throws ContentException {
		return manager.getPropertiesManager().getCustomPropertyType(manager, connectorID, folder, name);
	}

	public Set getCustomPropertyNames() throws ContentException {
		return manager.getPropertiesManager().getCustomPropertyNames(manager, connectorID, folder);
	}

	private boolean supportsWritableAttributable() {
		return (folder instanceof Attributable) && ((Attributable) folder).supportsWritableAttributable();
	}

	private boolean supportsWritablePropertiesAware() {
		return (folder instanceof PropertyAware) && ((PropertyAware) folder).supportsWritablePropertyAware();
	}

	/**
	 * Either the Attributable route or the PropertyAware route can grant this. Each route first
	 * requires the connector to report writable support and then asks for permission in this
	 * context; canDeleteProperties combines the two routes in the same way.
	 */
	public boolean canWriteProperties() {
		return (supportsWritableAttributable() && ((Attributable) folder).canWriteProperties(context))
				|| (supportsWritablePropertiesAware() && ((PropertyAware) folder).canWriteProperties(context));
	}

	public boolean canDeleteProperties() {
		return (supportsWritableAttributable() && ((Attributable) folder).canDeleteProperties(context))
				|| (supportsWritablePropertiesAware() && ((PropertyAware) folder).canDeleteCustomProperties(context));
	}

	/**
	 * A read-only connector folder gives ContentNotFoundException with the connector's raw name,
	 * which may be empty for unnamed folders.
	 */
	public WritableContentItem getWritable() throws ContentException {
		if (folder.supportsWritable()) {
			return new CMMWritableFolder(manager, connectorID, folder.getWritable(context));
		} else {
			Object[] args =  {folder.getName()};
			throw new ContentNotFoundException("ERROR_CANT_GET_WRITABLE", args);
		}
	}

	// Methods relating to workflow control
	public boolean canCreateDocument() {
		// The first call combines writable support with the connector's permission and stores the
		// result; later calls return the stored answer.
		if (canCreateDocument == null) {
			canCreateDocument = new Boolean(folder.supportsWritable() && folder.canCreateDocument(context));
		}
		return canCreateDocument.booleanValue();
	}

	public boolean canCreateAtWorkflowStage(WorkflowStage stage) throws ContentException {
		// Not cached, because the answer depends on the stage passed in.
		return folder.supportsWritable() && folder.canCreateAtWorkflowStage(context, stage);
	}

	public boolean canCreateAtWorkflowStage(String stageID) throws ContentException {
		return folder.supportsWritable() && folder.canCreateAtWorkflowStage(context, stageID);
	}

	public boolean canCreateSubFolders() {
		if (canCreateSubFolders == null) {
			canCreateSubFolders = new Boolean(folder.supportsWritable() && folder.canCreateSubFolders(context));
		}
		return canCreateSubFolders.booleanValue();
	}

	public boolean canCreateVersionedDocument() {
		if (canCreateVersionedDocument == null) {
			// Unlike the document and sub folder checks, this and canAdminister ask the connector
			// directly without testing supportsWritable.
			canCreateVersionedDocument = new Boolean(folder.canCreateVersionedDocument(context));
		}
		return canCreateVersionedDocument.booleanValue();
	}

	public boolean canAdminister() {
		if (canAdminister == null) {
			canAdminister = new Boolean(folder.canAdminister(context));
		}
		return canAdminister.booleanValue();
	}

	public boolean supportsWorkflowControl() {
		return (folder instanceof WorkflowAwareFolder);
	}

	/**
	 * Folders that are not WorkflowAwareFolder raise ContentFeatureNotSupportedException instead
	 * of returning an empty set.
	 */
	public Set getInitialWorkflowStages() throws ContentException {
		if (supportsWorkflowControl()) {
			return ((WorkflowAwareFolder)folder).getInitialWorkflowStages(context);
		} else {
			Object[] args = { getName() };
			throw new ContentFeatureNotSupportedException("ERROR_WORKFLOW_NOT_SUPPORTED", args);
		}
	}

	public boolean isValidContentItemName(String name) {
		return folder.isValidContentItemName(name);
	}

	/**
	 * Locking is a connector-wide capability looked up by connector ID; a connector that is not
	 * CapabilityCheckable reports no locking.
	 */
	public boolean supportsDocumentLocking() {
		Connector connector = manager.getMiddleware().getConnector(connectorID);
		if (connector instanceof CapabilityCheckable) {
			return ((CapabilityCheckable)connector).supportsDocumentCapability(CapabilityCheckable.LOCKABLE);
		}

		return false;
	}

	/**
	 * Connector definitions, wrapped by the properties manager, take priority. Attributable
	 * folders fall back to the legacy definitions, and all other folders get an empty Vector.
	 */
	public Collection getSupportedDocumentPropertyDefinitions() throws ContentException {
		Connector connector = manager.getMiddleware().getConnector(connectorID);
		if (connector instanceof PropertyAwareConnector) {
			return manager.getPropertiesManager().wrapPropertyDefinitions(((PropertyAwareConnector)connector).getSupportedDocumentPropertyDefinitions(context));
		}

		if (folder instanceof Attributable) {
			return manager.getPropertiesManager().getLegacyDocumentPropertyDefinitions();
		}

		return new Vector(0);
	}

	public Collection getPropertyDefinitions() throws ContentException {
		return manager.getPropertiesManager().getPropertyDefinitions(manager, connectorID, folder);
	}

	public Object getProperty(String propertyID) throws ContentException {
		return manager.getPropertiesManager().getProperty(manager, connectorID, folder, propertyID);
	}

	public Map getProperties() throws ContentException {
		return manager.getPropertiesManager().getProperties(manager, connectorID, folder);
	}

	public boolean supportsCustomProperties() {
		return manager.getPropertiesManager().supportsCustomProperties(manager, connectorID, folder);
	}

	public boolean supportsWritableCustomProperties() {
		return manager.getPropertiesManager().supportsWritableCustomProperties(manager, connectorID, folder);
	}

	public Map getCustomProperties() throws ContentException {
		return manager.getPropertiesManager().getCustomProperties(manager, connectorID, folder);
	}

	public Collection getSupportedCustomPropertyTypes() throws ContentException {
		return manager.getPropertiesManager().getSupportedCustomPropertyTypes(manager, connectorID, folder);
	}
}
