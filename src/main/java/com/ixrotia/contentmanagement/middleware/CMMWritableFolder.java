/*
 * Wraps a writable connector folder behind the WritableFolder interface so callers can create
 * documents and subfolders, delete, rename, move and set properties. The create methods check
 * rights with canCreateDocument(), adding canCreateVersionedDocument() for versioned content, and
 * validate the name with the connector. They then have the connector create the item and wrap the
 * result in a new CMMWritableDocument or CMMWritableFolder that shares this folder's manager and
 * connector ID. The workflow variants also require a workflow-aware connector folder. Custom
 * properties and commits go through the content manager's properties manager.
 */
package com.ixrotia.contentmanagement.middleware;

import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentFeatureNotSupportedException;
import com.ixrotia.contentmanagement.ContentSecurityException;
import com.ixrotia.contentmanagement.Folder;
import com.ixrotia.contentmanagement.WorkflowStage;
import com.ixrotia.contentmanagement.WritableDocument;
import com.ixrotia.contentmanagement.WritableFolder;
import com.ixrotia.contentmanagement.connectors.WorkflowAwareFolder;
import com.ixrotia.contentmanagement.connectors.WorkflowManagableDocument;
import com.ixrotia.contentmanagement.connectors.WritableConnectorDocument;
import com.ixrotia.contentmanagement.connectors.WritableConnectorFolder;
import com.ixrotia.contentmanagement.connectors.WritableMovable;
import com.ixrotia.contentmanagement.connectors.WritablePropertyAware;
import com.ixrotia.contentmanagement.connectors.WritableWorkflowAwareFolder;

import java.io.InputStream;
import java.net.URL;

class CMMWritableFolder extends CMMFolder implements WritableFolder {

	/**
	 * Only a WritableConnectorFolder is accepted, and getWritableConnectorFolder() casts the
	 * inherited folder field back to that type.
	 */
	public CMMWritableFolder(CMMContentManager manager,String connectorID,WritableConnectorFolder folder) throws ContentException {
		super(manager,connectorID,folder);
	}
	WritableConnectorFolder getWritableConnectorFolder() {
		return (WritableConnectorFolder) folder;
	}
	public boolean canCreateDocument() {
		return folder.canCreateDocument(context);
	}

	/**
	 * A null sourceURL is rejected before any permission check, so it gives
	 * IllegalArgumentException even to a caller without create rights. Rights are checked before
	 * the name, so an unauthorised call with a bad name gets ContentSecurityException.
	 */
	public WritableDocument createDocument(String name,URL sourceURL) throws ContentException {
		if (sourceURL == null) {
			throw new IllegalArgumentException("SourceURL is null");
		} else if ( canCreateDocument()) {
			if (!getWritableConnectorFolder().isValidContentItemName(name)) {
				throw new ContentException("ERROR_INVALID_NAME",new Object[] {name});
			} else {
				WritableConnectorDocument doc
					= getWritableConnectorFolder().createDocumentAlias(context,name,sourceURL);	
				return new CMMWritableDocument(manager,connectorID,doc);
			}
		} else {
			Object[] args = { name};
			throw new ContentSecurityException("ERROR_CANT_CREATE",args);
		}
	}
	public WritableDocument createDocument(String name, InputStream in, String contentType)
			throws ContentException {
		if ( canCreateDocument()) {
			if (!getWritableConnectorFolder().isValidContentItemName(name)) {
				throw new ContentException("ERROR_INVALID_NAME",new Object[] {name});
			} else {
				WritableConnectorDocument doc
					= getWritableConnectorFolder().createDocument(context,name,in,contentType);
				return new CMMWritableDocument(manager,connectorID,doc);
			}
		} else {
			Object[] args = { name};
			throw new ContentSecurityException("ERROR_CANT_CREATE",args);
		}
	}

	/**
	 * Both canCreateDocument() and canCreateVersionedDocument() must hold. Failing either gives
	 * the same ContentSecurityException, which here names this folder rather than the new
	 * document.
	 */
	public WritableDocument createDocument(String name, InputStream in, String contentType,
			String version) throws ContentException {
		if ( canCreateDocument() && canCreateVersionedDocument()) {
			if (!getWritableConnectorFolder().isValidContentItemName(name)) {
				throw new ContentException("ERROR_INVALID_NAME",new Object[] {name});
			} else {
				WritableConnectorDocument doc
					= getWritableConnectorFolder().createDocument(context,name,in,contentType,version);
				return new CMMWritableDocument(manager,connectorID,doc);
			}
		} else {
			Object[] args = { getName() };
			throw new ContentSecurityException("ERROR_CANT_CREATE",args);
		}
	}
	/**
	 * The checks run in this order: null URL, then a WorkflowAwareFolder connector (otherwise a
	 * feature error naming this folder), then create rights, then the name.
	 */
	public WritableDocument createDocument(String name, URL sourceURL, WorkflowStage stage)
			throws ContentException {
		if (sourceURL == null) {
			throw new IllegalArgumentException("SourceURL is null");
		} else if ( folder instanceof WorkflowAwareFolder ) {
			if ( canCreateDocument()) {
				if ( ! folder.isValidContentItemName(name)) {
					throw new ContentException("ERROR_INVALID_NAME",new Object[] {name});
				} else {
					WritableConnectorDocument doc = null;
					// A WritableWorkflowAwareFolder creates the alias with its stage in one call.
					// Otherwise a plain alias is made, and the stage is set only when the returned
					// connector document is a WorkflowManagableDocument; if it is not, the
					// document is returned with no stage applied.
					if ( folder instanceof WritableWorkflowAwareFolder) {
						doc = ((WritableWorkflowAwareFolder) folder).createDocumentAlias(context,name,sourceURL,stage);	
					} else {
						// create a plain alias, then set the stage on the document if it supports it
						doc = getWritableConnectorFolder().createDocumentAlias(context,name,sourceURL);
						if ( doc instanceof WorkflowManagableDocument) {
							((WorkflowManagableDocument) doc).setInitialWorkflowStage(context,stage);
						}
					}
					return new CMMWritableDocument(manager,connectorID,doc);
				}
			} else {
				Object[] args = { name};
				throw new ContentSecurityException("ERROR_CANT_CREATE",args);
			}
		} else {
			Object[] args = { getName() };
			throw new ContentFeatureNotSupportedException("ERROR_WORKFLOW_NOT_SUPPORTED",args);
		}
	}

	/**
	 * Here rights and name are checked before the workflow capability, and only a
	 * WritableWorkflowAwareFolder is accepted, with no plain-create fallback. A connector without
	 * it gets ContentFeatureNotSupportedException after passing the other checks.
	 */
	public WritableDocument createDocument(String name, InputStream in,
			String contentType, WorkflowStage stage)
			throws ContentException {
		if ( canCreateDocument()) {
			if (!getWritableConnectorFolder().isValidContentItemName(name)) {
				throw new ContentException("ERROR_INVALID_NAME",new Object[] {name});
			} else {
				if ( folder instanceof WritableWorkflowAwareFolder) {
					WritableConnectorDocument doc
						= ((WritableWorkflowAwareFolder) folder).createDocument(context,name,in,contentType,stage);
					return new CMMWritableDocument(manager,connectorID,doc);
				} else {
					Object[] args = { getName() };
					throw new ContentFeatureNotSupportedException("ERROR_WORKFLOW_NOT_SUPPORTED",args);	
				}
			}
		} else {
			Object[] args = { name};
			throw new ContentSecurityException("ERROR_CANT_CREATE",args);
		}
	}

	/**
	 * This combines the versioned and workflow rules: both create-rights checks first, then the
	 * name, then the WritableWorkflowAwareFolder capability.
	 */
	public WritableDocument createDocument(String name, InputStream in,
			String contentType, String version, WorkflowStage stage) throws ContentException {
		if ( canCreateDocument() && canCreateVersionedDocument()) {
			if (!getWritableConnectorFolder().isValidContentItemName(name)) {
				throw new ContentException("ERROR_INVALID_NAME",new Object[] {name});
			} else {
				if ( folder instanceof WritableWorkflowAwareFolder) {
					WritableConnectorDocument doc
						= ((WritableWorkflowAwareFolder) folder).createDocument(context,name,in,contentType,version,stage);
						return new CMMWritableDocument(manager,connectorID,doc);
				} else {
					Object[] args = { getName() };
					throw new ContentFeatureNotSupportedException("ERROR_WORKFLOW_NOT_SUPPORTED",args);	
				}
			}
		} else {
			Object[] args = { getName() };
			throw new ContentSecurityException("ERROR_CANT_CREATE",args);
		}
	}



	public boolean canCreateSubFolders() {
		return folder.canCreateSubFolders(context);
	}

	/**
	 * The new subfolder is wrapped as a CMMWritableFolder with this folder's manager and connector
	 * ID, so it offers the same writable operations.
	 */
	public WritableFolder createSubFolder(String name) throws ContentException {
		if ( canCreateSubFolders()) {
			if (!getWritableConnectorFolder().isValidContentItemName(name)) {
				throw new ContentException("ERROR_INVALID_NAME",new Object[] {name});
			} else {
				return new CMMWritableFolder(manager,connectorID,getWritableConnectorFolder().createSubFolder(context,name));	
			}
		} else {
			Object[] args = { name};
			throw new ContentSecurityException("ERROR_CANT_CREATE",args);
		}
	}

	public void delete() throws ContentException {
		if (canDelete()) {
			getWritableConnectorFolder().delete(context);	
		} else {
			Object[] args = { getName() };
			throw new ContentSecurityException("ERROR_CANT_DELETE",args);
		}

	}

	/**
	 * The name is validated before canRename(), the reverse of the create methods, so an invalid
	 * name is reported even when renaming is not allowed. The security error carries both the old
	 * and the new name.
	 */
	public void rename(String name) throws ContentException {
		if (!getWritableConnectorFolder().isValidContentItemName(name)) {
			throw new ContentException("ERROR_INVALID_NAME",new Object[] {name});			
		} else if (canRename()) {
			getWritableConnectorFolder().rename(context,name);
		} else {
			Object[] args = { getName(),name };
			throw new ContentSecurityException("ERROR_CANT_RENAME",args);
		}
	}

	/**
	 * A null target fails before any permission check. The target must be a CMMWritableFolder,
	 * because its writable connector folder is unwrapped by cast, and this folder's connector must
	 * implement WritableMovable.
	 */
	public void moveInto(Folder target) throws ContentException {
		if (target == null) {
			throw new IllegalArgumentException("Target may not be null");
		} else if (canMoveInto(target)) {
			WritableConnectorFolder targetFolder = ((CMMWritableFolder) target)
					.getWritableConnectorFolder();
			((WritableMovable) folder).moveInto(context,targetFolder);
		} else {
			Object[] args = { getName(),target.getName() };
			throw new ContentSecurityException("ERROR_CANT_MOVE",args);
		}
	}

	/**
	 * Custom properties and commits are handed to the properties manager with the connector
	 * folder, in the same way as the document methods do.
	 */
	public void setCustomProperty(String propertyName, Object value) throws ContentException {
		manager.getPropertiesManager().setCustomProperty(manager,connectorID,folder,propertyName,value);
	}

	public void deleteCustomProperties() throws ContentException {
		manager.getPropertiesManager().deleteCustomProperties(manager,connectorID,folder);		
	}

	public void deleteCustomProperty(String propertyName) throws ContentException {
		manager.getPropertiesManager().deleteCustomProperty(manager,connectorID,folder,propertyName);
	}
	public void commitAllProperties() throws ContentException {
		manager.getPropertiesManager().commitAllProperties(manager,connectorID,folder);	
	}
	/**
	 * Only WritablePropertyAware connectors can take properties here, and there is no fixed-field
	 * mapping as documents have. Any property name is passed through once
	 * canWriteProperties(context) allows it.
	 */
	public void setProperty(String propertyName,Object value) throws ContentException {
		if ( folder instanceof WritablePropertyAware) {
			WritablePropertyAware wpa = (WritablePropertyAware) folder;
			if ( wpa.canWriteProperties(context)) {
				wpa.setProperty(context,propertyName,value);
			} else {
				Object args[] = {getName()};
				throw new ContentSecurityException("ERROR_CANT_WRITE_ATTRIBUTES",args);
			}
		} else {
			Object args[] = {getName()};
			throw new ContentFeatureNotSupportedException("ERROR_WRITABLE_ATTRIBUTABLE_NOT_SUPPORTED",args);
		}
	}

}
