/*
 * Read side of a stored document, extending ContentItem with its name, path, MIME type, size and
 * dates, its content as a stream or URL, and a Folder. Locking, versioning and workflow each
 * combine a supports... query with can... checks or state getters. A long run of descriptive
 * metadata getters closes the interface.
 */
package com.ixrotia.contentmanagement;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public interface Document extends ContentItem 
{
    // T Y P E S ----------------------------------------------------------------------

    public final static int URL_TYPE_VIEW       = 1;
    public final static int URL_TYPE_DOWNLOAD   = 2;
    public final static int URL_TYPE_INDEXING   = 3;

    // M E T H O D S ------------------------------------------------------------------

    public boolean isDocumentAlias();

    public boolean canEditContent();

    public String getName();

    public String getPath();

    public String getMimeType();

    public int getSize();

    public Date getDateModified();

    public boolean isPublished();

    /**
     * getFolder and getContent declare ContentException, while the plain accessors above them do
     * not.
     */
    public Folder getFolder() throws ContentException;

    public boolean canRead();

    public InputStream getContent() throws ContentException;

    public URL getContentURL( HttpServletRequest request );
    
    public URL getContentURL( HttpServletRequest request, int type );

    /**
     * Locking queries: supportsLocking, isLocked and ownsLock return plain booleans, but the lock
     * owner name and lock date can throw ContentException. WritableDocument declares applyLock and
     * releaseLock alongside these.
     */
    public boolean supportsLocking();

    public boolean isLocked();

    public boolean ownsLock();

    public String getLockOwnerName() throws ContentException;

    public Date getLockDate() throws ContentException;

    public boolean canLock();

    public boolean canUnlock();

    public boolean supportsVersioning();
    
    /**
     * Versions are identified by String names: getCurrentVersion, getPublishedVersion and
     * getAllVersionNames return them, and the getContent overload below takes one.
     */
    public String getCurrentVersion() throws ContentException;

    public InputStream getContent( String versionName ) throws ContentException;

    public String getPublishedVersion() throws ContentException;

    public boolean supportsPublishedVersion();

    public boolean canDeleteVersions();

    public boolean canEditVersions();

    public boolean canDefineVersionName();

    public Set getAllVersionNames() throws ContentException;

    public boolean supportsWorkflowControl();

    public WorkflowStage getWorkflowStage() throws ContentException;

    /**
     * Every getter from here down declares ContentException, and WritableDocument declares a
     * setter with the same suffix for each.
     */
    public String getSourceName() throws ContentException;

    public URL getSourceURL() throws ContentException;

    public String getDescription() throws ContentException;

    public String getTitle() throws ContentException;

    public String getSubject() throws ContentException;

    public String getAuthor() throws ContentException;

    public String getCategory() throws ContentException;

    public String getModifiedBy() throws ContentException;

    public String getKeywords() throws ContentException;

    public String getAbstract() throws ContentException;

    public Date getPublicationDate() throws ContentException;

    public Date getDateCreated() throws ContentException;

    public String getImageURLString() throws ContentException;

    public int getImageHeight() throws ContentException;

    public int getImageWidth() throws ContentException;
    
    public Date getDateImported() throws ContentException;
}
