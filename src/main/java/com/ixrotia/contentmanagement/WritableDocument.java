/*
 * Combines Document and WritableContentItem, so one object carries both the read accessors and the
 * write operations. It adds an auto-commit flag, content storage, lock control, version publishing
 * and deletion, and workflow actions. A setter for each metadata field Document reads follows,
 * with every method declaring ContentException.
 */
package com.ixrotia.contentmanagement;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;

public interface WritableDocument extends Document, WritableContentItem 
{
    // M E T H O D S ------------------------------------------------------------------

    public boolean getAutoCommit() throws ContentException;

    public void setAutoCommit( boolean autocommit ) throws ContentException;

    /**
     * The stream is stored together with an explicit MIME type string.
     */
    public void storeContent( InputStream newContent, String mimeType ) throws ContentException;
    
    /**
     * Pairs with Document's canLock, canUnlock and isLocked queries.
     */
    public void applyLock() throws ContentException;
    
    public void releaseLock() throws ContentException;
    
    /**
     * The versioned form takes a version name, the same kind of String that
     * Document.getContent(versionName) and getAllVersionNames use.
     */
    public void storeContent( InputStream newContent, String mimeType, String versionName ) throws ContentException;

    public void setPublishedVersion( String versionName ) throws ContentException;

    public void deleteVersion( String versionName ) throws ContentException;

    /**
     * Takes a WorkflowTask such as WorkflowStage.getAvailableTask(taskID) returns, while
     * setInitialWorkflowStage takes the WorkflowStage itself.
     */
    public void executeWorkflowTask( WorkflowTask task ) throws ContentException;

    public void setInitialWorkflowStage( WorkflowStage stage ) throws ContentException;

    /**
     * Takes just a URL, unlike Document.getContentURL, which needs an HttpServletRequest.
     */
    public void setContentURL( URL newURL ) throws ContentException;
    
    public void setSourceURL( URL newURL ) throws ContentException;

    public void setSourceName( String newName ) throws ContentException;

    public void setDescription( String newDescription ) throws ContentException;

    public void setTitle( String newTitle ) throws ContentException;

    public void setSubject( String newSubject ) throws ContentException;

    public void setAuthor( String newAuthor ) throws ContentException;

    public void setCategory( String newCategory ) throws ContentException;

    public void setModifiedBy( String newModifiedBy ) throws ContentException;

    /**
     * Keywords are one String, the comma-separated form that
     * ContentUtils.convertKeywordsListToString builds from a List.
     */
    public void setKeywords( String newKeywords ) throws ContentException;

    public void setAbstract( String newAbstract ) throws ContentException;

    public void setPublicationDate( Date newDate ) throws ContentException;

    public void setDateCreated( Date newDate ) throws ContentException;

    public void setDateModified( Date newDate ) throws ContentException;

    public void setImageURLString( String newURL ) throws ContentException;

    public void setImageHeight( int newHeight ) throws ContentException;

    public void setImageWidth( int newWidth ) throws ContentException;
    
    public void setDateImported( Date newDate ) throws ContentException;
}
