/*
 * Declares the backend operations a concrete meta store must supply for GenericMetaStoreFolder and
 * GenericMetaStoreDocument objects. These cover rename, move, delete, child listing, typed
 * property storage, content lookup and creation. Rename, move and delete report failure with their
 * own extended exceptions and return a Collection. Only the UID-type lookups are implemented here,
 * and both ignore their argument. The text encoding constant is shared with
 * GenericDocumentContents, which uses it whenever text contents are stored or read.
 */
package com.ixrotia.metastore.internal;

import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreException;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.metastore.extended.CannotDeleteDocumentException;
import com.ixrotia.metastore.extended.CannotDeleteFolderException;
import com.ixrotia.metastore.extended.CannotMoveDocumentException;
import com.ixrotia.metastore.extended.CannotMoveFolderException;
import com.ixrotia.metastore.extended.CannotRenameDocumentException;
import com.ixrotia.metastore.extended.CannotRenameFolderException;
import com.ixrotia.metastore.extended.ExtendedMetaStore;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * The low-level interface to the meta store
 */
public abstract class GenericMetaStore extends ExtendedMetaStore {

    /**
     * Charset name that GenericDocumentContents uses to turn text into stored bytes and back;
     * changing it changes how text already stored decodes.
     */
    public static final String STRING_DOCUMENT_CHARACTER_ENCODING = "UTF8";
    
    public abstract Collection rename(GenericMetaStoreFolder folder, String name) throws CannotRenameFolderException;

    public abstract Collection moveInto(GenericMetaStoreFolder folder, MetaStoreFolder folder2) throws CannotMoveFolderException;
    public abstract Collection moveInto(GenericMetaStoreDocument document, MetaStoreFolder folder)  throws CannotMoveDocumentException;

    public abstract Collection delete(GenericMetaStoreFolder folder) throws CannotDeleteFolderException;

    public abstract Collection getChildFolders(GenericMetaStoreFolder folder);
    public abstract Collection getDocuments(GenericMetaStoreFolder folder);

    public abstract Map getProperties(GenericMetaStoreFolder folder);
    /**
     * Properties can be set as String, Date or int; the same three overloads exist for documents.
     */
    public abstract void setProperty(GenericMetaStoreFolder folder, String name, String value);
    public abstract void setProperty(GenericMetaStoreFolder folder, String name, Date value);
    public abstract void setProperty(GenericMetaStoreFolder folder, String name, int value);
    public abstract void deleteProperty(GenericMetaStoreFolder folder, String name);
    public abstract void clearProperties(GenericMetaStoreFolder folder);

    public abstract Date getModifiedDate(GenericMetaStoreDocument document);
    public abstract void update(GenericMetaStoreDocument document, int size);
    public abstract Collection rename(GenericMetaStoreDocument document, String name) throws CannotRenameDocumentException;
    public abstract Collection delete(GenericMetaStoreDocument document) throws CannotDeleteDocumentException;
    /**
     * Unlike the other document methods, it accepts any MetaStoreDocument, not only a
     * GenericMetaStoreDocument.
     */
    public abstract DocumentContents getDocumentContents(MetaStoreDocument document);

    public abstract Map getProperties(GenericMetaStoreDocument document);
    public abstract void setProperty(GenericMetaStoreDocument document, String name, String value);
    public abstract void setProperty(GenericMetaStoreDocument document, String name, Date value);
    public abstract void setProperty(GenericMetaStoreDocument document, String name, int value);
    public abstract void deleteProperty(GenericMetaStoreDocument document, String name);
    public abstract void clearProperties(GenericMetaStoreDocument document);

    public abstract boolean createFolder(GenericMetaStoreFolder folder, String name, String uid) throws MetaStoreException;
    /**
     * The creation and modification dates and the size are supplied when the document record is
     * created.
     */
    public abstract boolean createDocument(GenericMetaStoreFolder folder, String name, String uid, Date createdDate, Date modifiedDate, int size) throws MetaStoreException;

    /**
    * @param folder The folder to test for UID type
    * @return The UID type for the folder
    */
    public String getUIDType(GenericMetaStoreFolder folder) {
        // The folder argument is not consulted, so every folder gets getFolderUIDType(); a
        // subclass must override this to vary the type per folder.
        return getFolderUIDType();
    }

    /**
    * @param document The document to test for UID type
    * @return The UID type for the document
    */
    public String getUIDType(GenericMetaStoreDocument document) {
        // The document argument is not consulted, so every document gets getDocumentUIDType(); a
        // subclass must override this to vary the type per document.
        return getDocumentUIDType();
    }

}
