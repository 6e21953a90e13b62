/*
 * Adds creation to a Folder that is also a WritableContentItem. Six createDocument overloads
 * return a WritableDocument built either from a URL or from an InputStream with a MIME type,
 * optionally with a version name, an initial WorkflowStage, or both on the stream form.
 */
package com.ixrotia.contentmanagement;

import java.io.InputStream;
import java.net.URL;

public interface WritableFolder extends Folder, WritableContentItem 
{
    // M E T H O D S ------------------------------------------------------------------

    public WritableDocument createDocument( String name, URL contentURL ) throws ContentException;

    public WritableDocument createDocument( String name, URL contentURL, 
                                            WorkflowStage initialStage ) throws ContentException;

    /**
     * The stream forms take a mimeType, just as WritableDocument.storeContent does.
     */
    public WritableDocument createDocument( String name, InputStream content, String mimeType ) 
                                            throws ContentException;

    public WritableDocument createDocument( String name, InputStream content, String mimeType, 
                                            WorkflowStage initialStage ) throws ContentException;

    public WritableDocument createDocument( String name, InputStream content, String mimeType, 
                                            String versionName ) throws ContentException;

    public WritableDocument createDocument( String name, InputStream content, String mimeType, 
                                            String versionName, WorkflowStage initialStage ) 
                                            throws ContentException;

    /**
     * Returns a WritableFolder, so the new sub folder can be populated or changed without a cast.
     */
    public WritableFolder createSubFolder( String name ) throws ContentException;
}
