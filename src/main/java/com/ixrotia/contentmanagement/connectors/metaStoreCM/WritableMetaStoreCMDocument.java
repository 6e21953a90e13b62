/*
 * Adds the write operations of a metastore-backed document to its read-only parent: content and
 * type storage, delete, rename, move, workflow stage changes, locking and property edits. Most
 * mutating methods follow one sequence: an inherited permission check, a change to the wrapped
 * store document, an update call and then a re-index, where an indexing failure is only logged.
 * Property setters stage values in the inherited maps after initProperties and write them to the
 * store at once only while isAutoCommit is true; otherwise commitAllProperties writes the whole
 * properties map later. Rename and move drop the document's index before changing it and rebuild
 * it afterwards.
 */
package com.ixrotia.contentmanagement.connectors.metaStoreCM;

import com.ixrotia.content.DocumentAlias;
import com.ixrotia.contentmanagement.ContentAlreadyExistsException;
import com.ixrotia.contentmanagement.ContentCommunicationException;
import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentFeatureNotSupportedException;
import com.ixrotia.contentmanagement.ContentInaccessibleSecurityException;
import com.ixrotia.contentmanagement.ContentLockedException;
import com.ixrotia.contentmanagement.ContentManager;
import com.ixrotia.contentmanagement.ContentNotLockedException;
import com.ixrotia.contentmanagement.ContentSecurityException;
import com.ixrotia.contentmanagement.ContentUtils;
import com.ixrotia.contentmanagement.PropertyNotSupportedException;
import com.ixrotia.contentmanagement.PropertyTypeMismatchException;
import com.ixrotia.contentmanagement.WorkflowStage;
import com.ixrotia.contentmanagement.WorkflowTask;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.ConnectorFolder;
import com.ixrotia.contentmanagement.connectors.ConnectorPropertyDefinition;
import com.ixrotia.contentmanagement.connectors.WorkflowManagableDocument;
import com.ixrotia.contentmanagement.connectors.WritableLockableDocument;
import com.ixrotia.contentmanagement.connectors.WritableMovable;
import com.ixrotia.contentmanagement.connectors.WritablePropertyAware;
import com.ixrotia.indexing.IndexingException;
import com.ixrotia.indexing.factory.IndexingFactory;
import com.ixrotia.lock.Lock;
import com.ixrotia.lock.LockException;
import com.ixrotia.lock.LockManager;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.metastore.extended.CannotMoveDocumentException;
import com.ixrotia.metastore.extended.CannotRenameDocumentException;
import com.ixrotia.metastore.extended.ExtendedMetaStoreDocument;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.internal.InputData;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class WritableMetaStoreCMDocument extends MetaStoreCMDocument
  implements WritableLockableDocument, WritableMovable, WorkflowManagableDocument, WritablePropertyAware
{
  private static final LogWrapper LOG = new LogWrapper(WritableMetaStoreCMDocument.class, "com.ixrotia.contentmanagement.connectors.metaStoreCM");

  /**
   * Per-instance flag, false by default, so setProperty, setCustomProperty and
   * deleteCustomProperty only stage values until commitAllProperties runs or setAutoCommit turns
   * this on.
   */
  boolean isAutoCommit = false;

  /**
   * Package-private, so instances are built only from inside the connector package; all state set
   * up here comes from the parent constructor.
   */
  WritableMetaStoreCMDocument(ConnectorContext context, String name, MetaStoreDocument document, String rootPath) throws ContentException
  {
    super(context, name, document, rootPath);
  }

  /**
   * The case is chosen by the arguments: type with no stream changes only the type, both given
   * replace the contents, and a null type throws whatever the stream is.
   */
  public void storeContent(ConnectorContext context, InputStream is, String type) throws ContentException
  {
    // Only the type is set here; neither update nor a re-index follows on this path.
    if ((is == null) && (type != null)) {
      this.document.setType(type);
      return;
    }
    if ((is != null) && (type != null)) {
      // Writing contents needs canEditContent; without it the method ends in the
      // ContentSecurityException below.
      if (canEditContent(context)) {
        // A null result from reading the stream is reported as a write failure for this document,
        // before anything on the document is changed.
        InputData indata = InputData.getInputData(is);
        if (indata == null) {
          Object[] p = { getFullName() };
          throw new ContentCommunicationException("ERROR_CANT_WRITE", p);
        }
        // Type and contents are both set before the one update call that follows.
        this.document.setType(type);
        this.document.setContents(indata.getData());
        this.document.update();
        try
        {
          LOG.debug("WritableMetaStoreCMDocument.storeContent: about to index document(" + this.document.getName() + ")");
          // An indexing failure is logged and swallowed because the contents are already stored;
          // callers see success.
          index(context, IndexingFactory.INDEX_LOCAL_TAKES_PRECEDENCE);
        } catch (IndexingException e) {
          LOG.error("WritableMetaStoreCMDocument.storeContent: failed to create an index on document(" + this.document.getName() + ")");
        }
        return;
      }
      Object[] p = { getFullName() };
      throw new ContentSecurityException("ERROR_CANT_GET_WRITABLE", p);
    }
    // Reached only when type is null, with or without a stream.
    throw new IllegalArgumentException("mimeType and InputStream must not be null");
  }

  /**
   * Order matters: permission check, lock release, index removal, then the store delete, so the
   * index entry is removed while the document still exists.
   */
  public void delete(ConnectorContext context)
    throws ContentException
  {
    Object[] p = { getFullName() };
    if (!canDelete(context)) {
      throw new ContentInaccessibleSecurityException("ERROR_CANT_DELETE", p);
    }
    // The lock is released only when the caller may unlock it; a failed release is logged and
    // deletion goes on.
    if (canUnlock(context))
      try {
        releaseLock(context);
      } catch (ContentException e) {
        LOG.debug("WritableMetaStoreCMDOcument: Unable to remove a lock before deletion", e);
      }
    try
    {
      LOG.debug("WritableMetaStoreCMDocument.delete: about to delete index document(" + this.document.getName() + ")");
      deleteIndex(context);
    } catch (IndexingException e) {
      LOG.error("WritableMetaStoreCMDocument.delete: failed to delete an index on document(" + this.document.getName() + ")");
    }
    this.document.delete();
  }

  /**
   * The permission check comes before name validation, so a caller without rename rights gets
   * ERROR_CANT_RENAME even for an invalid name.
   */
  public void rename(ConnectorContext context, String newName) throws ContentException {
    Object[] p = { getFullName() };
    if (!canRename(context)) {
      throw new ContentInaccessibleSecurityException("ERROR_CANT_RENAME", p);
    }
    if (!MetaStoreCMTools.isValidContentItemName(newName)) {
      throw new ContentInaccessibleSecurityException("ERROR_INVALID_NAME", new Object[] { newName });
    }

    try
    {
      LOG.debug("WritableMetaStoreCMDocument.rename: about to delete old index for document(" + this.document.getName() + ")");
      // The old index is removed under the old name; if the rename below fails, it is not rebuilt.
      deleteIndex(context);
    } catch (IndexingException e) {
      LOG.error("WritableMetaStoreCMDocument.rename: failed to delete index for document(" + this.document.getName() + ")");
    }
    try {
      ((ExtendedMetaStoreDocument)this.document).rename(newName);
      // The cached name is refreshed from the store so later getName and index calls use the new
      // name.
      this.documentName = this.document.getName();
      try {
        LOG.debug("WritableMetaStoreCMDocument.rename: about to index document(" + this.document.getName() + ")");
        index(context, IndexingFactory.INDEX_REMOTE_TAKES_PRECEDENCE);
      } catch (IndexingException e) {
        LOG.error("WritableMetaStoreCMDocument.rename: failed to create an index on document(" + this.document.getName() + ")");
      }
    }
    catch (CannotRenameDocumentException e) {
      // A rename refused by the store is reported as "already exists" when the caller can see a
      // document under the new name in the same folder, otherwise as a communication error.
      if (ContentManager.getContentManager(context.getUser()).canSeeDocument(ContentUtils.concatenatePaths(getPath(), newName, false)))
        throw new ContentAlreadyExistsException("ERROR_CANT_RENAME", p);
      // Reached when no visible document already holds the new name.
      throw new ContentCommunicationException("ERROR_CANT_RENAME", p);
    }
    catch (Exception e) {
      // Also catches a ClassCastException when the document is not an ExtendedMetaStoreDocument,
      // turning it into a communication error.
      LOG.debug("WritableMetaStoreCMDocument: Unable to rename", e);
      throw new ContentCommunicationException("ERROR_CANT_RENAME", p);
    }
  }

  public void moveInto(ConnectorContext context, ConnectorFolder folder) throws ContentException
  {
    Object[] p = { getFullName() };
    // A refused move is reported as "already exists" when the caller can see a document with this
    // name in the target folder, otherwise as a security refusal.
    if (!canMoveInto(context, folder)) {
      if (ContentManager.getContentManager(context.getUser()).canSeeDocument(ContentUtils.concatenatePaths(folder.getPath(), this.document.getName(), true)))
        throw new ContentAlreadyExistsException("ERROR_CANT_MOVE", p);
      throw new ContentInaccessibleSecurityException("ERROR_CANT_MOVE", p);
    }

    try
    {
      LOG.debug("WritableMetaStoreCMDocument.rename: about to delete old index for document(" + this.document.getName() + ")");
      deleteIndex(context);
    } catch (IndexingException e) {
      LOG.error("WritableMetaStoreCMDocument.rename: failed to delete index for document(" + this.document.getName() + ")");
    }
    // The target folder must be a MetaStoreCMFolder; any other type fails the cast here, outside
    // the try.
    MetaStoreFolder metaStoreFolder = ((MetaStoreCMFolder)folder).getMetaStoreFolder();
    try {
      ((ExtendedMetaStoreDocument)this.document).moveInto(metaStoreFolder);
      // The relative path becomes the target folder's path followed by its name.
      this.documentRelativePath = folder.getPath() + folder.getName();

      // The moved document is fetched again through the target folder to get a writable wrapper
      // whose rootPath reflects its new location.
      WritableMetaStoreCMDocument doc = (WritableMetaStoreCMDocument)folder.getDocument(context, getName()).getWritable(context);
      try {
        // Equal root paths mean the target lies under this connector, so the current context can
        // index it.
        if (!this.rootPath.equals(doc.rootPath)) {
          // The target lies under another connector's root; index through that connector's context.
          ServiceManager serviceManager = ServiceManager.getServiceManager("contentmanagementconnector");
          String[] servicesID = serviceManager.getServices();
          MetaStoreCMConnector connector = null;
          // Takes the first MetaStoreCMConnector whose normalized root starts with the moved
          // document's root; for example with doc.rootPath "/a", roots "/b" then "/a/x" give the
          // second connector.
          for (int i = 0; i < servicesID.length; i++) {
            Object obj = serviceManager.getServiceByID(servicesID[i]);
            if ((obj instanceof MetaStoreCMConnector)) {
              connector = (MetaStoreCMConnector)obj;
              String connectorRootPath = ContentUtils.normalizePath(connector.getRootPath(), false);
              if (connectorRootPath.startsWith(doc.rootPath))
                break;
              // Reset so that after the loop null means no connector matched, not the last one
              // checked.
              connector = null;
            }
          }

          // With no matching connector the document stays moved but unindexed; this is logged as
          // an index failure.
          if (connector == null) {
            LOG.error("WritableMetaStoreCMDocument.moveInto: failed to create an index on document(" + doc.getName() + ")");
          } else {
            // A context for the same user is built from the matching connector, and the document
            // is fetched again through it so the index is written under that connector.
            ConnectorContext crossRootContext = connector.createContext(context.getUser());
            ((WritableMetaStoreCMDocument)folder.getDocument(crossRootContext, getName()).getWritable(crossRootContext)).index(crossRootContext, IndexingFactory.INDEX_REMOTE_TAKES_PRECEDENCE);
          }
        } else {
          doc.index(context, IndexingFactory.INDEX_REMOTE_TAKES_PRECEDENCE);
        }
      } catch (IndexingException e) {
        LOG.error("WritableMetaStoreCMDocument.moveInto: failed to create an index on document(" + doc.getName() + ")");
      }
    } catch (CannotMoveDocumentException e) {
      // The old index was already deleted above and is not restored on this path.
      throw new ContentCommunicationException("ERROR_CANT_MOVE", p);
    }
  }

  public void executeWorkflowTask(ConnectorContext context, WorkflowTask task) throws ContentException
  {
    // Refused only when someone else holds the lock; an unlocked document or the caller's own lock
    // lets the task run.
    if ((isLocked(context)) && (!ownsLock(context))) {
      Object[] p = { getFullName() };
      throw new ContentSecurityException("ERROR_CANT_GET_WRITABLE", p);
    }
    try {
      MetaStoreCMTools.executeWorkflowTask(this.document, task.getID());
      // The stage is read back from the store and copied into whichever cached maps exist, so
      // cached reads match the task's result.
      String stage = this.document.getProperty("stage");
      if (this.hiddenProperties != null)
        this.hiddenProperties.put("stage", stage);
      if (this.properties != null)
        this.properties.put("stage", stage);
    } catch (Exception e)
    {
      Object[] p = { getFullName() };
      throw new ContentSecurityException("ERROR_CANT_GET_WRITABLE", p);
    }
  }

  public void setInitialWorkflowStage(ConnectorContext context, WorkflowStage stage) throws ContentException
  {
    // Allowed only for documents that the context, which must be a MetaStoreCMContext, records as
    // new; an existing document gets a security error.
    if (((MetaStoreCMContext)context).isNewDoc(this)) {
      MetaStoreCMTools.setInitialWorkflowStage(this.document, stage.getID());
      if (this.hiddenProperties != null)
        this.hiddenProperties.put("stage", stage.getID());
      if (this.properties != null)
        this.properties.put("stage", stage.getID());
    } else {
      Object[] p = { getFullName() };
      throw new ContentSecurityException("ERROR_CANT_GET_WRITABLE", p);
    }
  }

  /**
   * Package-private twin of commitAllProperties without the canWriteProperties check; a null
   * document makes it a no-op.
   */
  void commitAllPropertiesNoSecurity(ConnectorContext context) throws ContentException
  {
    if (this.document == null) {
      return;
    }
    initProperties(context);
    setMetaStoreProperties(this.properties);
    this.document.update();
    try
    {
      LOG.debug("WritableMetaStoreCMDocument.commitAllPropertiesNoSecurity: about to index document(" + this.document.getName() + ")");
      index(context, IndexingFactory.INDEX_REMOTE_TAKES_PRECEDENCE);
    } catch (IndexingException e) {
      LOG.error("WritableMetaStoreCMDocument.commitAllPropertiesNoSecurity: failed to create an index on document(" + this.document.getName() + ")");
    }
  }

  private void setMetaStoreProperties(Map properties) {
    if (this.document == null) {
      return;
    }
    // Each entry is written separately, and each write runs its own update.
    for (Iterator iter = properties.keySet().iterator(); iter.hasNext(); ) {
      String propID = (String)iter.next();
      setMetaStoreProperty(propID, properties.get(propID));
    }
  }

  /**
   * Null deletes the property, Integer and Date keep their types, URL is stored as its external
   * form and anything else as String.valueOf; for example Long 5 is stored as the string "5" and
   * Boolean.TRUE as "true".
   */
  private void setMetaStoreProperty(String propID, Object value) {
    if (value == null) {
      this.document.deleteProperty(propID);
    } else if ((value instanceof Integer)) {
      this.document.setIntegerProperty(propID, ((Integer)value).intValue());
    } else if ((value instanceof Date)) {
      this.document.setDateProperty(propID, (Date)value);
    } else if ((value instanceof URL)) {
      this.document.setStringProperty(propID, ((URL)value).toExternalForm());
    } else {
      this.document.setStringProperty(propID, String.valueOf(value));
    }
    // Update runs after every single property, so a bulk commit performs one update per entry plus
    // the caller's final one.
    this.document.update();
  }

  public void setContentURL(ConnectorContext context, URL url) throws ContentException
  {
    // Checks run in this order: null URL, then alias support, then edit permission.
    if (url == null) {
      throw new IllegalArgumentException("Parameter may not be null");
    }
    if (!isDocumentAlias(context)) {
      throw new ContentFeatureNotSupportedException("ERROR_DOCUMENT_ALIAS_NOT_SUPPORTED");
    }
    if (!canEditContent(context)) {
      Object[] p = { getName() };
      throw new ContentSecurityException("ERROR_CANT_WRITE_ATTRIBUTES", p);
    }
    // The contents become a DocumentAlias holding the URL text instead of file data.
    this.document.setContents(new DocumentAlias(url.toString()));
    // source_link is written to the maps and the store immediately, whatever isAutoCommit says.
    if (isStandardProperty("source_link")) {
      initProperties(context);
      this.properties.put("source_link", url);
      this.standardProperties.put("source_link", url);
      setMetaStoreProperty("source_link", url);
    }
    try
    {
      LOG.debug("WritableMetaStoreCMDocument.setContentURL: about to index document(" + this.document.getName() + ")");
      index(context, IndexingFactory.INDEX_LOCAL_TAKES_PRECEDENCE);
    } catch (IndexingException e) {
      LOG.error("WritableMetaStoreCMDocument.setContentURL: failed to create an index on document(" + this.document.getName() + ")");
    }
  }

  /**
   * Seeds source_link from the document's own URL for the context's user and source_name from its
   * current name, each only when that is a standard property, writing both to the store at once.
   */
  void setInitialDocumentAliasProperties(ConnectorContext context)
    throws ContentException
  {
    if (!isDocumentAlias(context)) {
      throw new ContentFeatureNotSupportedException("ERROR_DOCUMENT_ALIAS_NOT_SUPPORTED");
    }
    initProperties(context);
    if (isStandardProperty("source_link")) {
      URL url = MetaStoreCMTools.getURL(this.document, MetaStoreCMTools.getUser(context));
      this.properties.put("source_link", url);
      this.standardProperties.put("source_link", url);
      setMetaStoreProperty("source_link", url);
    }
    if (isStandardProperty("source_name")) {
      this.properties.put("source_name", getName());
      this.standardProperties.put("source_name", getName());
      setMetaStoreProperty("source_name", getName());
    }
  }

  public void applyLock(ConnectorContext context) throws ContentException
  {
    if (!canLock(context)) {
      throw new ContentSecurityException("ERROR_CANT_ACQUIRE_LOCK");
    }
    User user = ((MetaStoreCMContext)context).getUserEntity();
    try {
      // A null result from acquire means the lock was not obtained; the current lock is then
      // fetched so the exception can carry its holder.
      if (LockManager.getInstance().acquire(this.document, user) == null) {
        Lock lock = LockManager.getInstance().getLock(this.document.getUID());
        throw new ContentLockedException(lock, "ERROR_CANT_ACQUIRE_LOCK");
      }
    } catch (LockException e) {
      LOG.debug("WritableMetaStoreCMDocument: Lock Exception", e);
      // Failures in the lock manager itself surface as ContentNotLockedException carrying the
      // cause.
      throw new ContentNotLockedException("ERROR_CANT_ACQUIRE_LOCK", true, null, e);
    }
  }

  public void releaseLock(ConnectorContext context) throws ContentException {
    if (!canUnlock(context)) {
      throw new ContentSecurityException("ERROR_CANT_RELEASE_LOCK");
    }
    try {
      Lock lock = LockManager.getInstance().getLock(this.document.getUID());
      // Nothing to release is an error, not a silent no-op.
      if (lock == null) {
        throw new ContentNotLockedException("ERROR_CANT_RELEASE_LOCK");
      }
      // Released on behalf of the lock's own owner, so once canUnlock passes, the lock goes
      // whoever holds it.
      lock.release(lock.getOwnerUID());
    } catch (LockException e) {
      LOG.debug("WritableMetaStoreCMDocument: Lock Exception", e);
      throw new ContentNotLockedException("ERROR_CANT_RELEASE_LOCK", true, null, e);
    }
  }

  /**
   * The context is not consulted; the flag belongs to this instance.
   */
  public boolean isAutoCommit(ConnectorContext context) {
    return this.isAutoCommit;
  }

  public void setAutoCommit(ConnectorContext context, boolean autoCommit) {
    this.isAutoCommit = autoCommit;
  }

  public void setProperty(ConnectorContext context, String name, Object value) throws ContentException
  {
    if (!(canWriteProperties(context))) {
      Object[] p = { name };
      throw new ContentSecurityException("ERROR_CANT_WRITE_ATTRIBUTES", p);
    }

    // The creation and modification dates are skipped silently, after the permission check.
    if (("date_created".equals(name)) || ("date_modified".equals(name))) {
      return;
    }
    // Only names in the supported definitions may be set; others throw
    // PropertyNotSupportedException.
    ConnectorPropertyDefinition prop = (ConnectorPropertyDefinition)getPropertiesManager(context).getSupportedPropertyDefinitionMap().get(name);
    if (prop == null) {
      Object[] p = { name };
      throw new PropertyNotSupportedException("ERROR_CANT_WRITE_ATTRIBUTES", p);
    }

    // Null always passes the type check; any other value must be an instance of the definition's
    // type.
    if ((value != null) && (!prop.getType().isInstance(value))) {
      Object[] p = { name };
      throw new PropertyTypeMismatchException("ERROR_CANT_WRITE_ATTRIBUTES", p);
    }
    // For alias documents source_link goes through setContentURL, which writes at once and throws
    // IllegalArgumentException for a null value.
    if ((this.isAlias) && ("source_link".equals(prop.getID()))) {
      setContentURL(context, (URL)value);
    } else {
      // The value is staged in standardProperties and properties; the store sees it only if
      // auto-commit is on.
      initProperties(context);
      this.standardProperties.put(name, value);
      this.properties.put(name, value);
      if ((this.isAutoCommit) && (this.document != null)) {
        setMetaStoreProperty(name, value);
        try {
          LOG.debug("WritableMetaStoreCMDocument.setProperty: about to index document(" + this.document.getName() + ")");
          index(context, IndexingFactory.INDEX_REMOTE_TAKES_PRECEDENCE);
        } catch (IndexingException e) {
          LOG.error("WritableMetaStoreCMDocument.setProperty: failed to create an index on document(" + this.document.getName() + ")");
        }
      }
    }
  }

  public void setCustomProperty(ConnectorContext context, String name, Object value)
    throws ContentException
  {
    // Hidden and standard names are ignored before any permission or type check, so such calls
    // never fail and never take effect.
    if ((isHiddenProperty(name)) || (isStandardProperty(name)))
    {
      return;
    }
    if (!(canWriteProperties(context))) {
      Object[] p = { name };
      throw new ContentSecurityException("ERROR_CANT_WRITE_ATTRIBUTES", p);
    }
    // Null passes; other values must match one of the inherited SUPPORTED_CUSTOM_PROPERTY_TYPES.
    if ((value != null) && (!MetaStoreCMTools.isInstanceOf(SUPPORTED_CUSTOM_PROPERTY_TYPES, value)))
    {
      Object[] p = { name };
      throw new PropertyTypeMismatchException("ERROR_CANT_WRITE_ATTRIBUTES", p);
    }

    initProperties(context);
    this.customProperties.put(name, value);
    this.properties.put(name, value);
    if ((this.isAutoCommit) && (this.document != null)) {
      setMetaStoreProperty(name, value);
      try {
        LOG.debug("WritableMetaStoreCMDocument.setCustomProperty: about to index document(" + this.document.getName() + ")");
        index(context, IndexingFactory.INDEX_REMOTE_TAKES_PRECEDENCE);
      } catch (IndexingException e) {
        LOG.error("WritableMetaStoreCMDocument.setCustomProperty: failed to create an index on document(" + this.document.getName() + ")");
      }
    }
  }

  public void deleteCustomProperty(ConnectorContext context, String name)
    throws ContentException
  {
    if (!canDeleteCustomProperties(context))
    {
      Object[] p = { name };
      throw new ContentSecurityException("ERROR_CANT_DELETE_ATTRIBUTES", p);
    }

    initProperties(context);
    // An unknown name is a silent no-op.
    if (this.customProperties.containsKey(name)) {
      // The key is kept with a null value rather than removed, so a later commitAllProperties
      // passes null to setMetaStoreProperty, which deletes it in the store.
      this.customProperties.put(name, null);
      this.properties.put(name, null);
      if ((this.isAutoCommit) && (this.document != null)) {
        setMetaStoreProperty(name, null);
        try {
          LOG.debug("WritableMetaStoreCMDocument.deleteCustomProperty: about to index document(" + this.document.getName() + ")");
          index(context, IndexingFactory.INDEX_REMOTE_TAKES_PRECEDENCE);
        } catch (IndexingException e) {
          LOG.error("WritableMetaStoreCMDocument.deleteCustomProperty: failed to create an index on document(" + this.document.getName() + ")");
        }
      }
    }
  }

  public void commitAllProperties(ConnectorContext context) throws ContentException
  {
    if (this.document == null) {
      return;
    }
    // Missing write permission is reported as ContentFeatureNotSupportedException here, unlike the
    // security exceptions the setters throw.
    if (!canWriteProperties(context)) {
      Object[] p = { getName() };
      throw new ContentFeatureNotSupportedException("ERROR_CANT_WRITE_ATTRIBUTES", p);
    }

    initProperties(context);
    // The whole properties map is written, standard and custom entries alike, with nulls removing
    // store properties.
    setMetaStoreProperties(this.properties);
    this.document.update();
    try
    {
      LOG.debug("WritableMetaStoreCMDocument.commitAllProperties: about to index document(" + this.document.getName() + ")");
      index(context, IndexingFactory.INDEX_REMOTE_TAKES_PRECEDENCE);
    } catch (IndexingException e) {
      LOG.error("WritableMetaStoreCMDocument.commitAllProperties: failed to create an index on document(" + this.document.getName() + ")");
    }
  }
}
