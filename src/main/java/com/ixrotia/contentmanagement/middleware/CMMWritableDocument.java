/*
 * Exposes write operations on a document held by a connector: content storage, deletion, moving,
 * renaming, locking, versioning, workflow and metadata. Most operations first call a capability or
 * permission check inherited from CMMDocument. If the check passes, the wrapped connector document
 * is cast to the matching connector interface and called with the inherited context. If it fails,
 * a ContentSecurityException or ContentFeatureNotSupportedException is thrown, naming the
 * document. Auto-commit, commit and custom-property calls skip the connector and go through the
 * manager's properties manager instead. Every typed metadata setter funnels into setProperty.
 */
package com.ixrotia.contentmanagement.middleware;

import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentFeatureNotSupportedException;
import com.ixrotia.contentmanagement.ContentSecurityException;
import com.ixrotia.contentmanagement.Folder;
import com.ixrotia.contentmanagement.PropertyNotSupportedException;
import com.ixrotia.contentmanagement.PropertyTypeMismatchException;
import com.ixrotia.contentmanagement.WorkflowStage;
import com.ixrotia.contentmanagement.WorkflowTask;
import com.ixrotia.contentmanagement.WritableDocument;
import com.ixrotia.contentmanagement.connectors.ConnectorFolder;
import com.ixrotia.contentmanagement.connectors.Versionable;
import com.ixrotia.contentmanagement.connectors.WorkflowManagableDocument;
import com.ixrotia.contentmanagement.connectors.WritableAttributable;
import com.ixrotia.contentmanagement.connectors.WritableConnectorDocument;
import com.ixrotia.contentmanagement.connectors.WritableLockableDocument;
import com.ixrotia.contentmanagement.connectors.WritableMovable;
import com.ixrotia.contentmanagement.connectors.WritablePropertyAware;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;

/**
 * Package-private, so instances come from code in this package; document, context, manager and
 * connectorID are not declared here and are used as inherited state.
 */
class CMMWritableDocument extends CMMDocument implements WritableDocument {
	public CMMWritableDocument(CMMContentManager manager, String connectorID,
			WritableConnectorDocument document)
			throws ContentException {
		super(manager, connectorID, document);
	}

	/**
	 * Unlike the versioned overload below, this forwards without checking any permission or
	 * capability first.
	 */
	public void storeContent(InputStream content,String contentType) throws ContentException {
		((WritableConnectorDocument)document).storeContent(context,content,contentType);
	}
	public void delete() throws ContentException {
		// A refusal from canDelete is reported as a security error carrying the document name as
		// its only message argument.
		if (canDelete()) {
			((WritableConnectorDocument) document)
					.delete(context);	
		} else {
			Object[] args = { getName() };
			throw new ContentSecurityException("ERROR_CANT_DELETE",args);
		}
	}
	
	public void moveInto(Folder target) throws ContentException {
		// The target must be a CMMFolder, or this cast throws ClassCastException; it only runs
		// once canMoveInto has accepted the target.
		if (canMoveInto(target)) {
			ConnectorFolder targetFolder = ((CMMFolder) target)
					.getConnectorFolder();
			((WritableMovable) document).moveInto(context,
					targetFolder);
		} else {
			Object[] args = { getName() };
			throw new ContentSecurityException("ERROR_CANT_MOVE",args);
		}
	}
	public void rename(String name) throws ContentException {
		// The new name goes straight to the connector; nothing here checks it for null or
		// duplicates.
		if (canRename()) {
			((WritableConnectorDocument) document).rename(context,name);
		} else {
			Object[] args = { getName() };
			throw new ContentSecurityException("ERROR_CANT_RENAME",args);
		}
	}
	
	public void applyLock() throws ContentException {
		// A missing lock capability raises a feature-not-supported error rather than a security
		// error, so callers can tell "cannot here" from "not allowed".
		if (supportsLocking())
			((WritableLockableDocument) document).applyLock(context);
		else {
			Object[] args = { getName() };
			throw new ContentFeatureNotSupportedException(
					"ERROR_LOCKABLE_NOT_SUPPORTED", args);
		}
	}
	public void releaseLock() throws ContentException {
		// Uses the same supportsLocking gate as applyLock, so a document that can lock can also be
		// asked to release.
		if (supportsLocking())
			((WritableLockableDocument) document).releaseLock(context);
		else {
			Object[] args = { getName() };
			throw new ContentFeatureNotSupportedException(
					"ERROR_LOCKABLE_NOT_SUPPORTED", args);
		}
	}

	public void storeContent(InputStream in, String contentType, String version)
			throws ContentException {
		// Gated by canEditContent and by supportsVersioning, so the Versionable cast cannot fail.
		if (canEditContent() && supportsVersioning()) 
			((Versionable) document).storeContent(context,in,contentType,version);
		else {
			// Both failure causes, no edit right and no versioning support, reach this branch and
			// produce the same versioning-not-supported error.
			Object[] args = { getName() };
			throw new ContentFeatureNotSupportedException(
					"ERROR_VERSIONABLE_NOT_SUPPORTED", args);
		}
	}
	public void setContentURL(URL contentURL) throws ContentException {
		// Only alias documents accept a content URL; this error is built without message
		// arguments, unlike the others in this class.
		if ( ! isDocumentAlias()) {
			throw new ContentFeatureNotSupportedException("ERROR_DOCUMENT_ALIAS_NOT_SUPPORTED");
		}
		((WritableConnectorDocument)document).setContentURL(context,contentURL);
		
	}
	public void setPublishedVersion(String version) throws ContentException {
		// Only the versioning capability is checked here; no edit or delete permission is
		// consulted before changing the published version.
		if ( supportsVersioning()) {
			((Versionable) document).setPublishedVersion(context,version);
		} else {
			Object[] args = { getName() };
			throw new ContentFeatureNotSupportedException(
					"ERROR_VERSIONABLE_NOT_SUPPORTED", args);
		}
	}
	public void deleteVersion(String version) throws ContentException {
		// A refusal from canDeleteVersions is reported as versioning-not-supported, not as a
		// security error, even when versioning exists.
		if ( canDeleteVersions()) {
			((Versionable) document).deleteVersion(context,version);
		} else {
			Object[] args = { getName() };
			throw new ContentFeatureNotSupportedException(
					"ERROR_VERSIONABLE_NOT_SUPPORTED", args);
		}
	}
	public void executeWorkflowTask(WorkflowTask task) throws ContentException {
		// The cast below runs only when supportsWorkflowControl has confirmed the interface.
		if ( supportsWorkflowControl() ) {
			((WorkflowManagableDocument) document).executeWorkflowTask(context,task);
		} else {
			Object[] args = { getName() };
			throw new ContentFeatureNotSupportedException(
					"ERROR_WORKFLOW_NOT_SUPPORTED", args);
		}
	}
	public void setInitialWorkflowStage(WorkflowStage stage) throws ContentException {
		if ( supportsWorkflowControl() ) {
			((WorkflowManagableDocument) document).setInitialWorkflowStage(context,stage);
		} else {
			Object[] args = { getName() };
			throw new ContentFeatureNotSupportedException(
					"ERROR_WORKFLOW_NOT_SUPPORTED", args);
		}
	}
	/**
	 * Capability is decided purely by the runtime type of the wrapped connector document, which is
	 * what guards the workflow casts above.
	 */
	public boolean supportsWorkflowControl() {
		return (document instanceof WorkflowManagableDocument);
	}
	
	public boolean getAutoCommit() throws ContentException {
		// Auto-commit state is held by the properties manager, keyed by this manager, connector ID
		// and connector document, not by this wrapper.
		return manager.getPropertiesManager().getAutoCommit(manager,connectorID,document);
	}
	
	public void setAutoCommit(boolean autocommit) throws ContentException {
		manager.getPropertiesManager().setAutoCommit(manager,connectorID,document,autocommit);
	}

	public void commitAllProperties() throws ContentException {
		// Pushes pending property changes for this document through the properties manager.
		manager.getPropertiesManager().commitAllProperties(manager,connectorID,document);
	}
	
	/**
	 * Dispatch order matters: a document implementing WritablePropertyAware takes the first
	 * branch, even if it also implements WritableAttributable, and receives any ID and value
	 * unchanged. Otherwise the fixed ID table below applies. A document implementing neither gets
	 * a feature-not-supported error.
	 */
	public void setProperty(String propertyID, Object value)
			throws ContentException {
		if ( document instanceof WritablePropertyAware) {
			WritablePropertyAware wpa = (WritablePropertyAware) document;
			// Write permission is checked before any value is passed on; a refusal throws and
			// nothing is written.
			if (!wpa.canWriteProperties(context)) {
				Object args[] = {getName()};
				throw new ContentSecurityException("ERROR_CANT_WRITE_ATTRIBUTES",args);
			} else {
				wpa.setProperty(context,propertyID,value);
			}

		} else if (document instanceof WritableAttributable) {
			WritableAttributable wa = (WritableAttributable) document;
			if (!wa.canWriteProperties(context)) {
				Object args[] = { getName() };
				throw new ContentSecurityException(
						"ERROR_CANT_WRITE_ATTRIBUTES", args);
			}
	
			// Every value cast sits inside this try, so a wrongly typed value becomes a
			// PropertyTypeMismatchException naming the property. For example,
			// setProperty("image_height", "40") fails the Integer cast and is reported that way.
			try {
				if ("abstract".equals(propertyID))
					((WritableAttributable) document).setAbstract(context,(String)value);
								
				else if ("author".equals(propertyID)) 
					((WritableAttributable) document).setAuthor(context,(String)value);
					
				else if ("category".equals(propertyID))
					((WritableAttributable) document).setCategory(context,(String)value);
					
				else if ("date_created".equals(propertyID))
					((WritableAttributable) document).setDateCreated(context,(Date)value);
				
				else if ("date_imported".equals(propertyID))
					((WritableAttributable) document).setDateImported(context,(Date)value);
					
				else if ("date_modified".equals(propertyID))
					((WritableAttributable) document).setDateModified(context,(Date)value);
					
				else if ("description".equals(propertyID))
					((WritableAttributable) document).setDescription(context,(String)value);
					
				else if ("image_height".equals(propertyID))
					((WritableAttributable) document).setImageHeight(context,(Integer)value);
					
				else if ("image_url".equals(propertyID))
					((WritableAttributable) document).setImageURLString(context,(String)value);
					
				else if ("image_width".equals(propertyID))
					((WritableAttributable) document).setImageWidth(context,(Integer)value);
					
				else if ("keywords".equals(propertyID))
					((WritableAttributable) document).setKeywords(context,(String)value);
					
				else if ("modified_by".equals(propertyID))
					((WritableAttributable) document).setModifiedBy(context,(String)value);
					
				else if ("publication_date".equals(propertyID))
					((WritableAttributable) document).setPublicationDate(context,(Date)value);
				
				else if ("source_name".equals(propertyID))
					((WritableAttributable) document).setSourceName(context,(String)value);
				
				else if ("source_link".equals(propertyID))
					((WritableAttributable) document).setSourceURL(context,(URL) value);
					
				else if ("subject".equals(propertyID))
					((WritableAttributable) document).setSubject(context,(String)value);
					
				else if ("title".equals(propertyID))
					((WritableAttributable) document).setTitle(context,(String)value);
				
				else {
					// Unknown IDs report the property ID, not the document name, so the caller
					// sees which key was rejected.
					Object args[] = { propertyID };
					throw new PropertyNotSupportedException(
							"ERROR_CANT_WRITE_ATTRIBUTES", args);
				}
			} catch(ClassCastException ce) {
				// Only ClassCastException is translated; ContentExceptions thrown by the connector
				// setters pass through unchanged.
				Object args[] = {propertyID};
				throw new PropertyTypeMismatchException("ERROR_CANT_WRITE_ATTRIBUTES",args);
			}
		} else {
			// Reached when the connector document supports neither property interface.
			Object[] args = { getName() };
			throw new ContentFeatureNotSupportedException(
					"ERROR_WRITABLE_ATTRIBUTABLE_NOT_SUPPORTED", args);
		}

	}
	
	/**
	 * Custom properties never touch the connector document; they are stored through the properties
	 * manager.
	 */
	public void setCustomProperty(String propertyName, Object value) throws ContentException {
		manager.getPropertiesManager().setCustomProperty(manager,connectorID,document,propertyName,value);
	}

	public void deleteCustomProperties() throws ContentException {
		// Removes all custom properties of this document in one call; to remove a single name, use
		// deleteCustomProperty below.
		manager.getPropertiesManager().deleteCustomProperties(manager,connectorID,document);
	}

	public void deleteCustomProperty(String propertyName) throws ContentException {
		manager.getPropertiesManager().deleteCustomProperty(manager,connectorID,document,propertyName);
	}
	public void setDescription(String description) throws ContentException {
		// These typed setters only pick the property ID, so they inherit setProperty's permission
		// checks, type checks and errors.
		setProperty("description",description);
	}

	public void setTitle(String title) throws ContentException {
		setProperty("title",title);
	}

	public void setSubject(String subject) throws ContentException {
		setProperty("subject",subject);
	}
	
	public void setAuthor(String author) throws ContentException {
		setProperty("author",author);
	}

	public void setCategory(String category) throws ContentException {
		setProperty("category",category);
	}

	public void setModifiedBy(String modifiedBy) throws ContentException {
		setProperty("modified_by",modifiedBy);
	}

	public void setKeywords(String kw) throws ContentException {
		setProperty("keywords",kw);
	}
	
	public void setAbstract(String theAbstract) throws ContentException {
		setProperty("abstract",theAbstract);
	}

	public void setPublicationDate(Date publicationDate) throws ContentException {
		setProperty("publication_date",publicationDate);
	}

	public void setDateCreated(Date dateCreated) throws ContentException {
		setProperty("date_created" ,dateCreated);
	}

	public void setImageURLString(String imageURLString) throws ContentException {
		setProperty("image_url",imageURLString);
	}

	public void setImageHeight(int imageHeight) throws ContentException {
		// Boxing to Integer is needed because setProperty casts this key's value to Integer; a raw
		// int would box the same way.
		setProperty("image_height",new Integer(imageHeight));
	}

	public void setImageWidth(int imageWidth) throws ContentException {
		setProperty("image_width",new Integer(imageWidth));		
	}

	public void setSourceName(String sourceName) throws ContentException {
		setProperty("source_name",sourceName);
	}
	
	public void setDateImported(Date dateImported) throws ContentException {
		setProperty("date_imported",dateImported);
	}

	public void setSourceURL(URL sourceURL) throws ContentException {
		// The key here is source_link, not source_url, and setProperty expects a URL for it,
		// whereas image_url takes a String.
		setProperty("source_link",sourceURL);
	}

	public void setDateModified(Date dateLastModified) throws ContentException {
		setProperty("date_modified",dateLastModified);
	}
}
