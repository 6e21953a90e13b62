/*
 * Wraps a MetaStore folder as a writable connector folder: it creates documents, document aliases
 * and subfolders, deletes, renames and moves the folder, and stages custom property changes. New
 * documents and aliases are registered in the context, which is cast to MetaStoreCMContext, and
 * then indexed; indexing failures are logged and never thrown. Rename and move first drop the
 * index while the folder still has its old identity, then change the store, then update the cached
 * name or path fields, then re-index. Custom property writes land in the inherited
 * customProperties map and reach the store at once only when auto-commit is on; otherwise
 * commitAllProperties pushes the whole map, with null entries becoming deletions.
 */
package com.ixrotia.contentmanagement.connectors.metaStoreCM;

import com.ixrotia.content.DocumentAlias;
import com.ixrotia.contentmanagement.ContentAlreadyExistsException;
import com.ixrotia.contentmanagement.ContentCommunicationException;
import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentFeatureNotSupportedException;
import com.ixrotia.contentmanagement.ContentInaccessibleSecurityException;
import com.ixrotia.contentmanagement.ContentManager;
import com.ixrotia.contentmanagement.ContentSecurityException;
import com.ixrotia.contentmanagement.ContentUtils;
import com.ixrotia.contentmanagement.PropertyTypeMismatchException;
import com.ixrotia.contentmanagement.WorkflowStage;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.ConnectorFolder;
import com.ixrotia.contentmanagement.connectors.WorkflowManagableDocument;
import com.ixrotia.contentmanagement.connectors.WritableConnectorDocument;
import com.ixrotia.contentmanagement.connectors.WritableConnectorFolder;
import com.ixrotia.contentmanagement.connectors.WritableMovable;
import com.ixrotia.contentmanagement.connectors.WritablePropertyAware;
import com.ixrotia.contentmanagement.connectors.WritableWorkflowAwareFolder;
import com.ixrotia.indexing.IndexingException;
import com.ixrotia.indexing.factory.IndexingFactory;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.metastore.extended.CannotMoveFolderException;
import com.ixrotia.metastore.extended.CannotRenameFolderException;
import com.ixrotia.metastore.extended.ExtendedMetaStoreFolder;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.internal.InputData;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;

/**
 * This is the writable connector version of 
 * {@link com.ixrotia.contentmanagement.connectors.metaStoreCM.MetaStoreCMFolder}
 */
public class WritableMetaStoreCMFolder extends MetaStoreCMFolder
        implements WritableConnectorFolder,
                WritableMovable,
                WritablePropertyAware,
                WritableWorkflowAwareFolder
{

    /**
     * Shared logger; create, delete, rename and move report indexing failures here instead of
     * passing them to the caller.
     */
    private static final LogWrapper                              LOG = new LogWrapper(
                                                                                 WritableMetaStoreCMFolder.class,
                                                                                 "com.contentmanagement.connectors.metaStoreCM");

    /**
     * Defaults to false, so setCustomProperty only stages values in customProperties until
     * commitAllProperties runs; when true, each write also goes straight to the store.
     */
    boolean isAutoCommit = false;    //of changing properties

    
    /*
     * Constructor
     */
    WritableMetaStoreCMFolder(ConnectorContext context, 
                String rootPath,
                MetaStoreFolder folder,
                String relativePath) throws ContentException
    {
        // All state comes from the superclass constructor; this class adds only the auto-commit
        // flag.
        super(context, rootPath, folder, relativePath);
    }

    
    /**
     * @see com.ixrotia.contentmanagement.connectors.WritableConnectorFolder#createDocument(ConnectorContext, String, InputStream, String)
     */
    public WritableConnectorDocument createDocument(ConnectorContext context, String name, InputStream in, String mimeType)
                throws ContentException
    {
        // A null name raises the checked ContentException with a message key, while a null stream
        // or MIME type raises an unchecked IllegalArgumentException.
        if (name == null) {
            throw new ContentException("ERROR_INVALID_NAME");
        }
        if (in == null) {
            throw new IllegalArgumentException("InputStream must contain data");
        }
        if (mimeType == null) {
            throw new IllegalArgumentException("mimeType is null" );
        }
        
        // The permission check runs before the duplicate-name check, so a caller without create
        // rights gets the security exception in the else branch even when the name is already
        // taken.
        if (canCreateDocument(context))
        {
            // The message argument is this folder's full name, not the clashing document name.
            if (folder.getDocument(name) != null ) {
                Object[] errorMsg = {getFullName()};
                throw new ContentAlreadyExistsException("ERROR_CANT_WRITE", errorMsg);
            }
            // The stream is read fully into memory before anything is written; a null result is
            // reported as a communication failure, and at that point nothing has been created in
            // the store yet.
            InputData data = InputData.getInputData(in);
            if (data == null) {
                Object[] errorMsg = {getFullName()};
                throw new ContentCommunicationException("ERROR_CANT_WRITE", errorMsg);
            }
            // The store entry is created first and then given its type and bytes.
            MetaStoreDocument newDoc = folder.createDocument(name);
            if (mimeType != null) {
                newDoc.setType(mimeType);
            }
            newDoc.setContents(data.getData());
            
            // The wrapper receives this folder's fullPathName as its relative path; the cast on
            // the next line means a context that is not a MetaStoreCMContext raises
            // ClassCastException after the store entry already exists.
            WritableMetaStoreCMDocument wDoc = new WritableMetaStoreCMDocument(context, rootPath, newDoc, fullPathName);
            // register this new doc in the context
            ((MetaStoreCMContext)context).addNewDoc(wDoc);
            
            //index the document while creating it
            try {
                LOG.debug("WritableMetaStoreCMFolder.createDocument: about to index document(" + name + ")" );
                // Indexing happens after registration; if it fails, only the document name is
                // logged, the exception itself is dropped, and the document is still returned
                // without an index.
                wDoc.index(context, IndexingFactory.INDEX_LOCAL_TAKES_PRECEDENCE);
            }
            catch (IndexingException e) {
                LOG.error("WritableMetaStoreCMFolder.createDocument: failed to create an index on document(" + name + ")" );
            }
             
            return wDoc;
        }
        else
        {
            Object[] errorMsg = {getFullName()};
            throw new ContentSecurityException("ERROR_CANT_GET_WRITABLE", errorMsg);
        }
    }


    /**
     * @see com.ixrotia.contentmanagement.connectors.WritableConnectorFolder#createDocument(ConnectorContext, String, InputStream, String, String)
     */
    public WritableConnectorDocument createDocument(ConnectorContext context, String name, InputStream in, String mimeType, String version) 
                throws ContentException
    {
        // Versioned creation is refused for every input, before any argument is examined.
        throw new ContentFeatureNotSupportedException("ERROR_VERSIONABLE_NOT_SUPPORTED");
    }


    /**
     * @see com.ixrotia.contentmanagement.connectors.WritableConnectorFolder#createDocumentAlias(ConnectorContext, String, URL)
     */
    public WritableConnectorDocument createDocumentAlias(ConnectorContext context, String name, URL sourceURL) 
                throws ContentException
    {
        // Unlike createDocument there are no null checks here; sourceURL must be non-null because
        // its toString is called below.
        if (canCreateDocument(context))
        {
            if (folder.getDocument(name) != null ) {
                Object[] errorMsg = {getFullName()};
                throw new ContentAlreadyExistsException("ERROR_CANT_WRITE", errorMsg);
            }
            // The result is written to without a null check, so this lookup with the flag true is
            // relied on to yield a usable document once the duplicate check has passed.
            MetaStoreDocument newDoc = folder.getDocument(name, true);
            // The content is a DocumentAlias carrying the source URL as text rather than bytes; no
            // MIME type is set here, and setInitialDocumentAliasProperties on the wrapper fills in
            // the initial attributes.
            newDoc.setContents(new DocumentAlias(sourceURL.toString()));
            
            WritableMetaStoreCMDocument wDoc = new WritableMetaStoreCMDocument(context, rootPath, newDoc, fullPathName);
            // set all relevant attributes at their initial value
            wDoc.setInitialDocumentAliasProperties(context);
            
            // register this new doc in the context
            ((MetaStoreCMContext)context).addNewDoc(wDoc);
            
            //index the document while creating it
            try {
                LOG.debug("WritableMetaStoreCMFolder.createDocumentAlias: about to index document(" + name + ")" );
                wDoc.index(context, IndexingFactory.INDEX_LOCAL_TAKES_PRECEDENCE);
            }
            catch (IndexingException e) {
                LOG.error("WritableMetaStoreCMFolder.createDocumentAlias: failed to create an index on document(" + name + ")" );
            }
             
            return wDoc;
        }
        else
        {
            Object[] errorMsg = {getFullName()};
            throw new ContentSecurityException("ERROR_CANT_GET_WRITABLE", errorMsg);
        }
    }


    /**
     * @see com.ixrotia.contentmanagement.connectors.WritableConnectorFolder#createDocumentAlias(ConnectorContext, String, URL, WorkflowStage)
     */
    public WorkflowManagableDocument createDocumentAlias(ConnectorContext context, String name, URL sourceURL, WorkflowStage stage)
                throws ContentException
    {
        // The cast holds because createDocumentAlias above always returns a
        // WritableMetaStoreCMDocument. The stage is set only after registration and indexing, so
        // the index is built before the stage is applied.
        WritableMetaStoreCMDocument doc =
                (WritableMetaStoreCMDocument) createDocumentAlias(context, name, sourceURL);
        doc.setInitialWorkflowStage(context, stage);
        return(doc);
    }


    /**
     * @see com.ixrotia.contentmanagement.connectors.WritableWorkflowAwareFolder#createDocument(ConnectorContext, String, InputStream, String, WorkflowStage)
     */
    public WorkflowManagableDocument createDocument(ConnectorContext context, String name, InputStream in, String mimeType, WorkflowStage stage) 
                throws ContentException
    {
        // Same pattern as the alias variant: the four-argument createDocument does the checks,
        // storage, registration and indexing, and only then is the initial workflow stage set.
        WritableMetaStoreCMDocument doc =
                (WritableMetaStoreCMDocument) createDocument(context, name, in, mimeType);
        doc.setInitialWorkflowStage(context, stage);
        return(doc);
    }


    /**
     * @see com.ixrotia.contentmanagement.connectors.WritableWorkflowAwareFolder#createDocument(ConnectorContext, String, InputStream, String, String, WorkflowStage)
     */
    public WorkflowManagableDocument createDocument(ConnectorContext context,
                                                    String name,
                                                    InputStream in,
                                                    String mimeType,
                                                    String version,
                                                    WorkflowStage stage)
                throws ContentException
    {
        // The workflow-aware versioned variant is refused the same way as the plain versioned one.
        throw new ContentFeatureNotSupportedException("ERROR_VERSIONABLE_NOT_SUPPORTED");
    }


    /**
     * @see com.ixrotia.contentmanagement.connectors.WritableConnectorFolder#delete(ConnectorContext)
     */
    public void delete(ConnectorContext context) throws ContentException
    {
        // 1: remove index of this folder
        try {
            // The index is removed before the store delete, while the folder can still be
            // resolved; an indexing failure is logged at INFO and the delete goes ahead, whereas
            // any exception from folder.delete propagates.
            deleteIndex(context);
        }
        catch (IndexingException e) {
            if (LOG.willLogAtLevel(LogWrapper.INFO)) {
                LOG.info("Can't index folder " + getFullName() + ". Continues.", e);
            }
        }
        
        // 2: delete the folder
        folder.delete();
    }


    /**
     * @see com.ixrotia.contentmanagement.connectors.WritableConnectorFolder#createSubFolder(ConnectorContext, String)
     */
    public WritableConnectorFolder createSubFolder(ConnectorContext context, String name) throws ContentException
    {
        // An existing child folder with this name is reported as already existing. The store
        // creation helper returns null on failure, which becomes a communication exception. The
        // new subfolder is not indexed here, unlike new documents.
        if (folder.getFolder(name, false) != null ) {
            Object[] errorMsg = {getFullName()};
            throw new ContentAlreadyExistsException("ERROR_CANT_WRITE", errorMsg);
        }
        MetaStoreFolder newFolder = MetaStoreCMTools.createFolder(folder, name);
        if (newFolder != null)
        {
            // The child's path is built from this folder's full path plus the new name, and the
            // wrapper keeps this folder's rootPath.
            String newFolderPath = ContentUtils.concatenatePaths(this.fullPathName, name, true);
            return new WritableMetaStoreCMFolder(context, this.rootPath, newFolder, newFolderPath);
        }
        else
        {
            Object[] errorMsg = {getFullName()};
            throw new ContentCommunicationException("ERROR_CANT_WRITE", errorMsg);
        }
    }


    /**
     * @see com.ixrotia.contentmanagement.connectors.WritableConnectorFolder#rename(ConnectorContext, String)
     */
    public void rename(ConnectorContext context, String newName) throws ContentException
    {
        // Built before the rename, so every error raised below names the folder by its old full
        // name.
        Object[] errorMsg = {getFullName()};
        if (canRename(context))
        {
            // A failure to delete the old index is only logged, and the rename still runs. A
            // failure to index the new name lands in the first catch and is only logged.
            try {
                //1: delete the index of this folder
                try {
                    deleteIndex(context);
                }
                catch (IndexingException e) {
                    if (LOG.willLogAtLevel(LogWrapper.INFO)) {
                        LOG.info("Can't delete index of folder " + getFullName() + ". Continues.", e);
                    }
                }
            
                //2: call the rename
                ((ExtendedMetaStoreFolder)folder).rename(newName);
                // 3: update the internal state
                this.folderName = newName;
                
                //4: index the new name of the folder
                index(context, IndexingFactory.INDEX_REMOTE_TAKES_PRECEDENCE);
            }
            catch (IndexingException e) {
                if (LOG.willLogAtLevel(LogWrapper.INFO)) {
                    LOG.info("Can't index renamed folder " + newName + ". Continues.", e);
                }                
            }
            catch (CannotRenameFolderException e)
            {
                // if we can see the destination folder and cannot rename the source folder,
                // then this is because the destination folder already exists
                ContentManager manager = ContentManager.getContentManager(context.getUser());
                // A failed rename is reported as a name clash only when the user can see a sibling
                // folder under the new name. Any other cause is reported as a communication failure.
                String siblingPath = ContentUtils.concatenatePaths(ContentUtils.getParentPath(this.fullPathName), newName, true);
                // The sibling path is the parent of this folder's current full path joined with
                // the new name, and visibility is checked through a ContentManager obtained for
                // the context's user.
                if (manager.canSeeFolder(siblingPath)) {
                    throw new ContentAlreadyExistsException("ERROR_CANT_RENAME", errorMsg);
                }
                // otherwise the rename failed for another reason
                else {
                    throw new ContentCommunicationException("ERROR_CANT_RENAME", errorMsg);
                }
            }
        }
        else
        {
            // A refused rename is reported as ContentInaccessibleSecurityException, whereas the
            // create methods use ContentSecurityException.
            throw new ContentInaccessibleSecurityException("ERROR_CANT_RENAME", errorMsg);
        }  
    }


    /**
     * @see com.ixrotia.contentmanagement.connectors.WritableMovable#moveInto(ConnectorContext, ConnectorFolder)
     */
    public void moveInto(ConnectorContext context, ConnectorFolder target) throws ContentException
    {
        //validate the input parameters
        if (target == null) {
            // A null target is rejected before any permission check or index change.
            throw new IllegalArgumentException("Target may not be null");
        }

        Object[] errorMsg = {getFullName()};
        if (canMoveInto(context, target))
        {
            // The target must be a MetaStoreCMFolder, since its underlying store folder is needed
            // for the move; another connector folder type raises ClassCastException.
            MetaStoreFolder msTarget = ((MetaStoreCMFolder) target).getMetaStoreFolder();
            // The index is removed while the folder still has its old path, and rebuilt only after
            // fullPathName and folderRelativePath point at the new location. A failure to remove
            // the index is logged and the move still runs; a failure to rebuild it is only logged.
            try {
                //1: delete the index of this folder
                try {
                    deleteIndex(context);
                }
                catch (IndexingException e) {
                    if (LOG.willLogAtLevel(LogWrapper.INFO)) {
                        LOG.info("Can't delete index of folder " + getFullName() + ". Continues.", e);
                    }
                }
            
                //2: call the move
                ((ExtendedMetaStoreFolder)folder).moveInto(msTarget);
                // 3: update the internal state
                this.fullPathName = MetaStoreCMTools.getFolderPath(folder);
                // fullPathName is read back from the store after the move rather than computed
                // from the target, and folderRelativePath is then taken as its parent, so both
                // fields describe the new location before re-indexing.
                this.folderRelativePath = ContentUtils.getParentPath(fullPathName);
                
                //4: index the new name of the folder
                index(context, IndexingFactory.INDEX_REMOTE_TAKES_PRECEDENCE);
            }
            catch (IndexingException e) {
                if (LOG.willLogAtLevel(LogWrapper.INFO)) {
                    LOG.info("Can't index renamed folder " + fullPathName + ". Continues.", e);
                }                
            }
            catch (CannotMoveFolderException e)
            {
                // Unlike rename, a failed store move is always reported as a communication
                // failure, with no check for a name clash.
                throw new ContentCommunicationException("ERROR_CANT_MOVE", errorMsg);
            }
        }
        else
        {
            // When canMoveInto refuses, the cause is inferred: if the user can see a folder with
            // this folder's name under the target, the refusal is reported as a name clash,
            // otherwise as a security refusal.
            ContentManager manager = ContentManager.getContentManager(context.getUser());
            String newName = ContentUtils.concatenatePaths(target.getPath(), folder.getName(), true);
            if (manager.canSeeFolder(newName)) {
                throw new ContentAlreadyExistsException("ERROR_CANT_MOVE", errorMsg);
            }
            else {
                throw new ContentInaccessibleSecurityException("ERROR_CANT_MOVE", errorMsg);
            }
        }
    }


    /**
     * @see com.ixrotia.contentmanagement.connectors.WritablePropertyAware#setProperty(ConnectorContext, String, Object)
     */
    public void setProperty(ConnectorContext context, String propertyID, Object value) throws ContentException
    {
        Object[] args = {getName()};
        // Built-in properties are read-only here for every input; only custom properties can be
        // written.
        throw new ContentFeatureNotSupportedException("ERROR_WRITABLE_ATTRIBUTABLE_NOT_SUPPORTED", args);    
    }


    /**
     * @see com.ixrotia.contentmanagement.connectors.WritablePropertyAware#setCustomProperty(ConnectorContext, String, Object)
     */
    public void setCustomProperty(ConnectorContext context, String name, Object value) throws ContentException
    {
        // Write permission is checked before the value type, so an unauthorized caller gets
        // ContentSecurityException even for a value of an unsupported type.
        if (canWriteProperties(context))
        {
            // Null always passes the type check, because a null value marks the property for
            // deletion; any other value must be an instance of one of the folder's supported
            // custom property types.
            if (value != null
                && !MetaStoreCMTools.isInstanceOf(MetaStoreCMFolder.SUPPORTED_CUSTOM_PROPERTY_TYPES, value)) {
                Object[] errorMsg = {getName()};
                throw new PropertyTypeMismatchException("ERROR_CANT_WRITE_ATTRIBUTES", errorMsg);
            }
    
            // The inherited property map is initialized before the write, as commitAllProperties
            // also does, so a staged value sits alongside the folder's existing properties.
            initProperties(context);
            customProperties.put(name, value);
            // With auto-commit on, only this one property is written to the store; otherwise the
            // change waits in the map for commitAllProperties.
            if (this.isAutoCommit) {
                setMetaStoreProperty(name, value);
            }
        }
        else
        {
            Object[] errorMsg = {name};
            throw new ContentSecurityException("ERROR_CANT_WRITE_ATTRIBUTES", errorMsg);
        }
    }


    /**
     * @see com.ixrotia.contentmanagement.connectors.WritablePropertyAware#deleteCustomProperty(ConnectorContext, String)
     */
    public void deleteCustomProperty(ConnectorContext context, String name) throws ContentException
    {
        if (canDeleteCustomProperties(context)) {
            // Deletion is a write of null, so it needs both delete and write permission: a user
            // with delete rights but no write rights gets ContentSecurityException with the
            // ERROR_CANT_WRITE_ATTRIBUTES key from setCustomProperty.
            setCustomProperty(context, name, null);
        }
        else {
            Object[] errorMsg = {name};
            throw new ContentSecurityException("ERROR_CANT_DELETE_ATTRIBUTES", errorMsg);
        }
    }


    /**
     * @see com.ixrotia.contentmanagement.connectors.WritablePropertyAware#isAutoCommit(ConnectorContext)
     */
    public boolean isAutoCommit(ConnectorContext context) throws ContentException
    {
        return this.isAutoCommit;
    }


    /**
     * @see com.ixrotia.contentmanagement.connectors.WritablePropertyAware#setAutoCommit(ConnectorContext, boolean)
     */
    public void setAutoCommit(ConnectorContext context, boolean autoCommit) throws ContentException
    {
        // Turning auto-commit on does not flush values staged earlier; they reach the store only
        // on the next commitAllProperties, or when the same name is set again.
        this.isAutoCommit = autoCommit;
    }


    /**
     * @see com.ixrotia.contentmanagement.connectors.WritablePropertyAware#commitAllProperties(ConnectorContext)
     */
    public void commitAllProperties(ConnectorContext context) throws ContentException
    {
        // With no store folder there is nothing to write, so the call returns before the context
        // is even validated.
        if (this.folder == null) {
            return;
        }
    
        // Only a MetaStoreCMContext is accepted, and missing write permission is reported as
        // ContentFeatureNotSupportedException rather than a security exception.
        if (null == context || !(context instanceof MetaStoreCMContext)) {
            throw new IllegalArgumentException("ConnectorContext is invalid");
        }
        else if (!canWriteProperties(context))
        {
            Object[] args = {getName()};
            throw new ContentFeatureNotSupportedException("ERROR_CANT_WRITE_ATTRIBUTES", args);
        }
    
        // first, init the properties, in case they are not initialized
        initProperties(context);
    
        // Every entry in the map is written, including ones already pushed under auto-commit and
        // properties loaded by initProperties, so a commit rewrites the folder's whole custom
        // property set.
        setMetaStoreProperties();
    }
    
    
    private void setMetaStoreProperties()
    {
        if (this.folder == null) {
            return;
        }
        // Each staged name is written in the map's key order; entries holding null are deleted
        // from the store rather than written.
        Iterator iter = customProperties.keySet().iterator();
        while (iter.hasNext())
        {
            String name = (String) iter.next();
            setMetaStoreProperty(name, customProperties.get(name));
        }
    }
    
    
    /**
     * Maps a Java value to a typed store call: null deletes the property, Integer and Date use
     * their typed setters, a URL is stored as the text of toExternalForm, and any other value is
     * stored as String.valueOf, so Integer 42 stays an integer property while other values become
     * text.
     */
    private void setMetaStoreProperty(String name, Object value)
    {
        if (value == null) {
            this.folder.deleteProperty(name);
        }
        else {
            if (value instanceof Integer) {
                this.folder.setIntegerProperty(name, (Integer) value);
            }
            else if (value instanceof Date) {
                this.folder.setDateProperty(name, (Date)value);
            }
            else if (value instanceof URL) {
                this.folder.setStringProperty(name, ((URL)value).toExternalForm());
            }
            //Otherwise, a String was expected
            else {
                this.folder.setStringProperty(name, String.valueOf(value));
            }
        }
    }

}
