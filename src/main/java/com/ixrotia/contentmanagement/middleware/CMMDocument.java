/*
 * CMMDocument adapts a connector-level ConnectorDocument to the Document interface, passing its
 * connector's ConnectorContext into every connector call. Optional features such as copying,
 * moving, locking, versioning, publication, workflow, writable access and attributes are found by
 * instanceof checks against connector interfaces. When a feature is missing, the boolean queries
 * answer false and the value getters throw ContentFeatureNotSupportedException. Property reads go
 * to the content manager's properties manager; the named getters near the end turn typed property
 * IDs into String, Date, URL or int results. MIME type, size, folder and some versioning flags are
 * cached after their first lookup.
 */
package com.ixrotia.contentmanagement.middleware;

import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentFeatureNotSupportedException;
import com.ixrotia.contentmanagement.ContentItem;
import com.ixrotia.contentmanagement.ContentNotFoundException;
import com.ixrotia.contentmanagement.ContentSecurityException;
import com.ixrotia.contentmanagement.Document;
import com.ixrotia.contentmanagement.Folder;
import com.ixrotia.contentmanagement.PropertyNotSupportedException;
import com.ixrotia.contentmanagement.PropertyTypeMismatchException;
import com.ixrotia.contentmanagement.WorkflowStage;
import com.ixrotia.contentmanagement.WritableContentItem;
import com.ixrotia.contentmanagement.connectors.Attributable;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.ConnectorDocument;
import com.ixrotia.contentmanagement.connectors.ConnectorFolder;
import com.ixrotia.contentmanagement.connectors.ContentURLAwareDocument;
import com.ixrotia.contentmanagement.connectors.Copiable;
import com.ixrotia.contentmanagement.connectors.LockableDocument;
import com.ixrotia.contentmanagement.connectors.Movable;
import com.ixrotia.contentmanagement.connectors.PropertyAware;
import com.ixrotia.contentmanagement.connectors.PublicationAwareDocument;
import com.ixrotia.contentmanagement.connectors.Versionable;
import com.ixrotia.contentmanagement.connectors.WorkflowAwareDocument;
import com.ixrotia.contentmanagement.connectors.WritableConnectorDocument;

import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Every connector call passes the context fetched once in the constructor. Each capability check
 * casts the wrapped document only after an instanceof test, or after a supportsX method that makes
 * that same test.
 */
class CMMDocument implements Document
{
    /**
     * The content manager.
     */
    protected CMMContentManager manager;
    /**
     * The unique ID of this document's connector
     */
    protected String connectorID;
    /**
     * The underlying document.
     */
    protected ConnectorDocument document;
    /**
     * The connector context
     */
    protected ConnectorContext context;

    /* ***************************************
        CACHED INFORMATION
     **************************************/
    private String mimeType = null;
    /**
     * Integer.MIN_VALUE marks a size not yet fetched, so a connector that itself reports
     * Integer.MIN_VALUE is asked again on every getSize call.
     */
    private int size = Integer.MIN_VALUE;
    /**
     * Filled on the first getFolder call; a null result from the middleware leaves it null, so the
     * lookup is repeated next time.
     */
    private Folder folder = null;

    /**
     * Boolean objects rather than primitives, so null can mean "not yet asked"; once set, these
     * flags are kept for the life of this wrapper and never refreshed.
     */
    private Boolean canEditVersions = null;
    private Boolean canDefineVersionName = null;
    private Boolean canDeleteVersions = null;

    /**
     * Same lazy pattern as the version flags above, filled by supportsPublishedVersion.
     */
    private Boolean supportsPublishedVersion = null;

    /**
     * The context is looked up once here and reused by every method; a ContentException from
     * manager.getContext propagates, so no wrapper exists unless that lookup succeeded.
     */
    protected CMMDocument(CMMContentManager manager, String connectorID, ConnectorDocument document)
        throws ContentException
    {
        this.manager = manager;
        this.connectorID = connectorID;
        this.document = document;
        this.context = manager.getContext(connectorID);
    }

    /**
     * Returns true if this object is a document alias.
     */
    public boolean isDocumentAlias()
    {
        return document.isDocumentAlias(context);
    }

    public boolean isPublished()
    {
        // A connector that cannot report publication state has its documents treated as published.
        if (document instanceof PublicationAwareDocument)
            return ((PublicationAwareDocument)document).isPublished(context);
        else
            return true;
    }

    ConnectorDocument getDocument()
    {
        return document;
    }

    public String getName()
    {
        return document.getName();
    }

    public String getPath()
    {
    	// The connector's raw path is mapped through the middleware using the connector ID;
    	// getFolder instead passes the unresolved raw path.
    	return manager.getMiddleware().getResolvedPath(connectorID, document.getPath());
    }

    public String getFullPath()
    {
        // No separator is inserted: a resolved path "/docs/" and name "a.txt" give "/docs/a.txt",
        // so the path must already end with its separator.
        return new StringBuffer().append(getPath()).append(getName()).toString();
    }

    public String getMimeType()
    {
        // A null MIME type from the connector is not cached, so the connector is asked again on
        // the next call.
        if (mimeType == null)
            mimeType = document.getMimeType(context);

        return mimeType;
    }

    public int getSize()
    {
        if (size == Integer.MIN_VALUE)
            size = document.getSize(context);

        return size;
    }

    public Date getDateModified()
    {
        return document.getDateModified(context);
    }

    public Folder getFolder() throws ContentException
    {
        // The lookup uses the connector's unresolved path together with the connector ID, not the
        // resolved path that getPath returns.
        if (folder == null)
            folder = manager.getMiddleware().getFolder(manager, connectorID, document.getPath());

        return folder;
    }

    public boolean canRead()
    {
        return document.canRead(context);
    }

    public InputStream getContent() throws ContentException
    {
        // Readability is checked before the stream is requested; when reading is refused, the
        // document name is the single message argument of the thrown exception.
        if (canRead())
            return document.getContent(context);
        else
        {
            Object[] args = { getName() };
            throw new ContentException("ERROR_CANT_READ", args);
        }
    }

    public URL getContentURL (HttpServletRequest request)
    {
        // The default overload asks for the view URL type.
        return getContentURL (request, ContentURLAwareDocument.URL_TYPE_VIEW);
    }

    public URL getContentURL (HttpServletRequest request, int urlType)
    {
        URL url = null;
        if (canRead())
        {
            // Only URL-aware connectors receive urlType; for other connectors the two-argument
            // call cannot honour the requested type.
            if (document instanceof ContentURLAwareDocument)
                url = ((ContentURLAwareDocument)document).getContentURL(context, request, urlType);
            else
                url = document.getContentURL(context, request);

            // When the connector gives no URL, the middleware builds one from the full path and
            // the requested type. An unreadable document skips both steps and returns null.
            if (url == null)
            {
                // otherwise, let the generic middleware handle it
                url = manager.getMiddleware().getContentURL(getFullPath(), request, urlType);
            }
        }
        return url;
    }

    public boolean canEditContent()
    {
        // supportsWritable is tested first, so canEditContent is only asked of connectors that
        // offer a writable form.
        return document.supportsWritable() && document.canEditContent(context);
    }

    public WritableContentItem getWritable() throws ContentException
    {
        if (document.supportsWritable())
        {
            // getWritable's result is cast to WritableConnectorDocument and wrapped with this
            // document's manager and connector ID, so the writable view stays bound to the same
            // connector.
            WritableConnectorDocument doc = (WritableConnectorDocument)document.getWritable(context);
            return new CMMWritableDocument(manager, connectorID, doc);
        }
        else
        {
            Object[] args = { getName() };
            // A document without writable support raises ContentNotFoundException rather than a
            // feature-not-supported error.
            throw new ContentNotFoundException("ERROR_CANT_GET_WRITABLE", args);
        }
    }

    public boolean canCopy()
    {
        if (document instanceof Copiable)
            return ((Copiable)document).canCopy(context);
        else
            return false;
    }

    /**
     * A null target answers false here, while copyInto throws IllegalArgumentException for the
     * same input.
     */
    public boolean canCopyInto(Folder target)
    {
        if (target == null)
            return false;

        if (document instanceof Copiable)
        {
            // The target must be a CMMFolder; any other Folder implementation raises
            // ClassCastException at this cast.
            ConnectorFolder targetFolder = ((CMMFolder)target).getConnectorFolder();
            return ((Copiable)document).canCopyInto(context, targetFolder);
        }
        else
            return false;
    }

    public ContentItem copyInto(Folder target) throws ContentException
    {
        if (target == null)
            throw new IllegalArgumentException("Null paramter not allowed");

        // canCopyInto has already confirmed that the document is Copiable and the target non-null,
        // so the casts below cannot fail on those grounds.
        if (canCopyInto(target))
        {
            ConnectorFolder targetFolder = ((CMMFolder)target).getConnectorFolder();
            Copiable copiable = ((Copiable)document).copyInto(context, targetFolder);
            // The copy is wrapped with this document's connector ID, not the target folder's;
            // copyInto's result must also be a ConnectorDocument for the cast to succeed.
            return new CMMDocument(manager, connectorID, (ConnectorDocument)copiable);
        }
        else
        {
            Object[] args = { getName(), target.getName() };
            // Either an unsupported copy or a refusal by the connector ends here as
            // ContentSecurityException, with source and target names as arguments.
            throw new ContentSecurityException("ERROR_CANT_COPY", args);
        }
    }

    public boolean canDelete()
    {
        return document.supportsWritable() && document.canDelete(context);
    }

    public boolean canMove()
    {
        boolean result = document instanceof Movable;
        // The short-circuit && means the Movable cast only runs when the instanceof test passed;
        // otherwise result stays false.
        result = result && ((Movable)document).canMove(context);
        return result;
    }

    public boolean canMoveInto(Folder target)
    {
        if (target == null)
            return false;

        if (document instanceof Movable)
        {
            // The same CMMFolder cast requirement as canCopyInto applies.
            ConnectorFolder targetFolder = ((CMMFolder)target).getConnectorFolder();
            return ((Movable)document).canMoveInto(context, targetFolder);
        }
        else
            return false;
    }

    public boolean canRename()
    {
        return document.supportsWritable() && document.canRename(context);
    }

    public boolean supportsLocking()
    {
        return (document instanceof LockableDocument);
    }

    public boolean isLocked()
    {
        // Lock state queries give false when locking is unsupported, while getLockOwnerName and
        // getLockDate throw in that case.
        return supportsLocking() && ((LockableDocument)document).isLocked(context);
    }

    public boolean ownsLock()
    {
        return supportsLocking() && ((LockableDocument)document).ownsLock(context);
    }

    public String getLockOwnerName() throws ContentException
    {
        if (supportsLocking())
            return ((LockableDocument)document).getLockOwnerName(context);
        else
        {
            Object[] args = { getName() };
            throw new ContentFeatureNotSupportedException("ERROR_LOCKABLE_NOT_SUPPORTED", args);
        }
    }

    public Date getLockDate() throws ContentException
    {
        if (supportsLocking())
            return ((LockableDocument)document).getLockDate(context);
        else
        {
            Object[] args = { getName() };
            throw new ContentFeatureNotSupportedException("ERROR_LOCKABLE_NOT_SUPPORTED", args);
        }
    }

    public boolean canLock()
    {
        return supportsLocking() && ((LockableDocument)document).canLock(context);
    }

    public boolean canUnlock()
    {
        return supportsLocking() && ((LockableDocument)document).canUnlock(context);
    }

    public boolean supportsVersioning()
    {
        return (document instanceof Versionable);
    }

    public String getCurrentVersion() throws ContentException
    {
        if (supportsVersioning())
            return ((Versionable)document).getCurrentVersion(context);
        else
        {
            Object[] args = { getName() };
            throw new ContentFeatureNotSupportedException("ERROR_VERSIONABLE_NOT_SUPPORTED", args);
        }
    }

    public InputStream getContent(String version) throws ContentException
    {
        // An unreadable document and a non-versioned one both end in the "versionable not
        // supported" error, so that message does not tell the two cases apart.
        if (canRead() && supportsVersioning())
            return ((Versionable)document).getContent(context, version);
        else
        {
            Object[] args = { getName() };
            throw new ContentFeatureNotSupportedException("ERROR_VERSIONABLE_NOT_SUPPORTED", args);
        }
    }

    public boolean supportsPublishedVersion()
    {
        if (supportsPublishedVersion == null)
            supportsPublishedVersion = new Boolean(supportsVersioning() && ((Versionable)document).supportsPublishedVersion(context));
        return supportsPublishedVersion.booleanValue();
    }

    public String getPublishedVersion() throws ContentException
    {
        if (supportsVersioning())
        {
            // When the connector keeps no separate published version, the current version stands
            // in as the published one.
            if (supportsPublishedVersion())
                return ((Versionable)document).getPublishedVersion(context);
            else
                return getCurrentVersion();
        }
        else
        {
            Object[] args = { getName() };
            throw new ContentFeatureNotSupportedException("ERROR_VERSIONABLE_NOT_SUPPORTED", args);
        }
    }

    public boolean canDeleteVersions()
    {
        if (canDeleteVersions == null)
            canDeleteVersions = new Boolean(supportsVersioning() && ((Versionable)document).canDeleteVersions(context));
        return canDeleteVersions.booleanValue();
    }

    public boolean canEditVersions()
    {
        if (canEditVersions == null)
            canEditVersions = new Boolean(supportsVersioning() && ((Versionable)document).canEditVersions(context));
        return canEditVersions.booleanValue();
    }

    public boolean canDefineVersionName()
    {
 		if (canDefineVersionName == null)
            canDefineVersionName = new Boolean(supportsVersioning() && ((Versionable)document).canDefineVersionName(context));
        return canDefineVersionName.booleanValue();
    }

    public Set getAllVersionNames() throws ContentException
    {
        // Gated on canDefineVersionName, not supportsVersioning, so a versioned document whose
        // connector cannot define version names throws here.
        if (canDefineVersionName())
        {
            return ((Versionable)document).getAllVersionNames(context);
        }
        else
        {
            Object[] args = { getName() };
            throw new ContentFeatureNotSupportedException("ERROR_VERSIONABLE_NOT_SUPPORTED", args);
        }
    }

    public Collection getPropertyDefinitions() throws ContentException
    {
        // Property methods hand the manager, the connector ID and the raw connector document to
        // the properties manager, which decides how each connector's properties are read.
        return manager.getPropertiesManager().getPropertyDefinitions(manager, connectorID, document);
    }

    public Object getProperty(String propertyID) throws ContentException
    {
        return manager.getPropertiesManager().getProperty(manager, connectorID, document, propertyID);
    }

    public Map getProperties() throws ContentException
    {
        return manager.getPropertiesManager().getProperties(manager, connectorID, document);
    }

    public boolean supportsCustomProperties()
    {
        return manager.getPropertiesManager().supportsCustomProperties(manager, connectorID, document);
    }

    public boolean supportsWritableCustomProperties()
    {
        return manager.getPropertiesManager().supportsWritableCustomProperties(manager, connectorID, document);
    }

    public Map getCustomProperties() throws ContentException
    {
        return manager.getPropertiesManager().getCustomProperties(manager, connectorID, document);
    }

    public Collection getSupportedCustomPropertyTypes() throws ContentException
    {
        return manager.getPropertiesManager().getSupportedCustomPropertyTypes(manager, connectorID, document);
    }

    public boolean supportsAttribution()
    {
        // Attribution counts as supported when the document offers either of the two attribute
        // interfaces, even if neither is writable.
        return ((document instanceof PropertyAware) || (document instanceof Attributable));
    }

    public Object getCustomProperty(String name) throws ContentException
    {
        return manager.getPropertiesManager().getCustomProperty(manager, connectorID, document, name);
    }

    public Class getCustomPropertyType(String name) throws ContentException
    {
        return manager.getPropertiesManager().getCustomPropertyType(manager, connectorID, document, name);
    }

    public Set getCustomPropertyNames() throws ContentException
    {
        return manager.getPropertiesManager().getCustomPropertyNames(manager, connectorID, document);
    }

    private boolean supportsWritableAttributable()
    {
        // Writability of the interface is checked before any permission query, so
        // canWriteProperties and canDeleteProperties only ask permission of writable
        // implementations.
        return ((document instanceof Attributable) && ((Attributable)document).supportsWritableAttributable());
    }

    private boolean supportsWritablePropertiesAware()
    {
        return (document instanceof PropertyAware && ((PropertyAware)document).supportsWritablePropertyAware());
    }

    public boolean canWriteProperties()
    {
        // Either interface path is enough: a document that implements both is writable if either
        // one permits it.
        return (supportsWritableAttributable() && ((Attributable)document).canWriteProperties(context)) ||
            (supportsWritablePropertiesAware() && ((PropertyAware)document).canWriteProperties(context));
    }

    public boolean canDeleteProperties()
    {
        // On the PropertyAware path, deletion is checked with canDeleteCustomProperties, not a
        // general property permission.
        return (supportsWritableAttributable() && ((Attributable)document).canDeleteProperties(context)) ||
            (supportsWritablePropertiesAware() && ((PropertyAware)document).canDeleteCustomProperties(context));
    }

    public boolean supportsWorkflowControl()
    {
        return (document instanceof WorkflowAwareDocument);
    }

    public WorkflowStage getWorkflowStage() throws ContentException
    {
        if (supportsWorkflowControl())
            return ((WorkflowAwareDocument)document).getWorkflowStage(context);
        else
        {
            // Unlike the other unsupported-feature errors, this one carries no document name in
            // its arguments.
            Object[] args = {  };
            throw new ContentFeatureNotSupportedException("ERROR_WORKFLOW_NOT_SUPPORTED", args);
        }
    }

    public Number getNumericCustomProperty(String name) throws ContentException
    {
        try
        {
            // Only a value of the wrong class becomes PropertyTypeMismatchException; a null value
            // passes the cast and is returned as null.
            return (Number)getCustomProperty(name);
        }
        catch(ClassCastException cce)
        {
            Object[] args = { name };
            throw new PropertyTypeMismatchException("ERROR_CANT_READ_ATTRIBUTES", args);
        }
    }

    public String getStringCustomProperty(String name) throws ContentException
    {
        try
        {
            return (String)getCustomProperty(name);
        }
        catch(ClassCastException cce)
        {
            Object[] args = { name };
            throw new PropertyTypeMismatchException("ERROR_CANT_READ_ATTRIBUTES", args);
        }
    }

    public Date getDateCustomProperty(String name) throws ContentException
    {
        try
        {
            return (Date)getCustomProperty(name);
        }
        catch(ClassCastException cce)
        {
            Object[] args = { name };
            throw new PropertyTypeMismatchException("ERROR_CANT_READ_ATTRIBUTES", args);
        }
    }

    public String getDescription() throws ContentException
    {
        try
        {
            // A property the connector does not support gives null; any other ContentException
            // from getProperty propagates to the caller.
            return (String)getProperty("description");
        }
        catch(ClassCastException cce)
        {
            Object[] args = { "description" };
            throw new PropertyTypeMismatchException("ERROR_CANT_READ_ATTRIBUTES", args);
        }
        catch(PropertyNotSupportedException e)
        {
            return null;
        }
    }

    public String getTitle() throws ContentException
    {
        try
        {
            // Same pattern as getDescription, applied to the "title" property ID.
            return (String)getProperty("title");
        }
        catch(ClassCastException cce)
        {
            Object[] args = { "title" };
            throw new PropertyTypeMismatchException("ERROR_CANT_READ_ATTRIBUTES", args);
        }
        catch(PropertyNotSupportedException e)
        {
            return null;
        }
    }

    public String getSubject() throws ContentException
    {
        try
        {
            return (String)getProperty("subject");
        }
        catch(ClassCastException cce)
        {
            Object[] args = { "subject" };
            throw new PropertyTypeMismatchException("ERROR_CANT_READ_ATTRIBUTES", args);
        }
        catch(PropertyNotSupportedException e)
        {
            return null;
        }
    }

    public String getAuthor() throws ContentException
    {
        try
        {
            return (String)getProperty("author");
        }
        catch(ClassCastException cce)
        {
            Object[] args = { "author" };
            throw new PropertyTypeMismatchException("ERROR_CANT_READ_ATTRIBUTES", args);
        }
        catch(PropertyNotSupportedException e)
        {
            return null;
        }
    }

    public String getCategory() throws ContentException
    {
        try
        {
            return (String)getProperty("category");
        }
        catch(ClassCastException cce)
        {
            Object[] args = { "category" };
            throw new PropertyTypeMismatchException("ERROR_CANT_READ_ATTRIBUTES", args);
        }
        catch(PropertyNotSupportedException e)
        {
            return null;
        }
    }

    public String getModifiedBy() throws ContentException
    {
        try
        {
            // The property ID uses an underscore form, "modified_by", while the method name uses
            // camel case.
            return (String)getProperty("modified_by");
        }
        catch(ClassCastException cce)
        {
            Object[] args = { "modified_by" };
            throw new PropertyTypeMismatchException("ERROR_CANT_READ_ATTRIBUTES", args);
        }
        catch(PropertyNotSupportedException e)
        {
            return null;
        }
    }

    public String getKeywords() throws ContentException
    {
        try
        {
            return (String)getProperty("keywords");
        }
        catch(ClassCastException cce)
        {
            Object[] args = { "keywords" };
            throw new PropertyTypeMismatchException("ERROR_CANT_READ_ATTRIBUTES", args);
        }
        catch(PropertyNotSupportedException e)
        {
            return null;
        }
    }

    public String getAbstract() throws ContentException
    {
        try
        {
            return (String)getProperty("abstract");
        }
        catch(ClassCastException cce)
        {
            Object[] args = { "abstract" };
            throw new PropertyTypeMismatchException("ERROR_CANT_READ_ATTRIBUTES", args);
        }
        catch(PropertyNotSupportedException e)
        {
            return null;
        }
    }

    public Date getPublicationDate() throws ContentException
    {
        try
        {
            // The stored value must already be a Date; a String date would be reported as a type
            // mismatch, not parsed.
            return (Date)getProperty("publication_date");
        }
        catch(ClassCastException cce)
        {
            Object[] args = { "publication_date" };
            throw new PropertyTypeMismatchException("ERROR_CANT_READ_ATTRIBUTES", args);
        }
        catch(PropertyNotSupportedException e)
        {
            return null;
        }
    }

    public Date getDateCreated() throws ContentException
    {
        try
        {
            return (Date)getProperty("date_created");
        }
        catch(ClassCastException cce)
        {
            Object[] args = { "date_created" };
            throw new PropertyTypeMismatchException("ERROR_CANT_READ_ATTRIBUTES", args);
        }
        catch(PropertyNotSupportedException e)
        {
            return null;
        }
    }

    public String getImageURLString() throws ContentException
    {
        try
        {
            return (String)getProperty("image_url");
        }
        catch(ClassCastException cce)
        {
            Object[] args = { "image_url" };
            throw new PropertyTypeMismatchException("ERROR_CANT_READ_ATTRIBUTES", args);
        }
        catch(PropertyNotSupportedException e)
        {
            return null;
        }
    }

    public int getImageHeight() throws ContentException
    {
        try
        {
            // The value must be an Integer; a Long or other Number fails the cast and is reported
            // as a mismatch.
            Integer value = (Integer)getProperty("image_height");
            // A missing value and an unsupported property both give 0, so callers cannot tell "no
            // height" from "height 0".
            return (value == null) ? 0 : value.intValue();
        }
        catch(ClassCastException cce)
        {
            Object[] args = { "image_height" };
            throw new PropertyTypeMismatchException("ERROR_CANT_READ_ATTRIBUTES", args);
        }
        catch(PropertyNotSupportedException e)
        {
            return 0;
        }
    }

    public int getImageWidth() throws ContentException
    {
        try
        {
            Integer value = (Integer)getProperty("image_width");
            // Same rules as getImageHeight: Integer only, with null or unsupported mapped to 0.
            return (value == null) ? 0 : value.intValue();
        }
        catch(ClassCastException cce)
        {
            Object[] args = { "image_width" };
            throw new PropertyTypeMismatchException("ERROR_CANT_READ_ATTRIBUTES", args);
        }
        catch(PropertyNotSupportedException e)
        {
            return 0;
        }
    }

    public Date getDateImported() throws ContentException
    {
        try
        {
            return (Date)getProperty("date_imported");
        }
        catch(ClassCastException cce)
        {
            Object[] args = { "date_imported" };
            throw new PropertyTypeMismatchException("ERROR_CANT_READ_ATTRIBUTES", args);
        }
        catch(PropertyNotSupportedException e)
        {
            return null;
        }
    }

    public String getSourceName() throws ContentException
    {
        try
        {
            return (String)getProperty("source_name");
        }
        catch(ClassCastException cce)
        {
            Object[] args = { "source_name" };
            throw new PropertyTypeMismatchException("ERROR_CANT_READ_ATTRIBUTES", args);
        }
        catch(PropertyNotSupportedException e)
        {
            return null;
        }
    }

    public URL getSourceURL() throws ContentException
    {
        try
        {
            // The value is read from the "source_link" property ID and must be a URL object; a
            // plain String link is reported as a type mismatch.
            return (URL)getProperty("source_link");
        }
        catch(ClassCastException cce)
        {
            Object[] args = { "source_link" };
            throw new PropertyTypeMismatchException("ERROR_CANT_READ_ATTRIBUTES", args);
        }
        catch(PropertyNotSupportedException e)
        {
            return null;
        }
    }
}
