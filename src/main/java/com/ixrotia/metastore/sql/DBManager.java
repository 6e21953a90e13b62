/*
 * Defines the data-access contract of the SQL metastore. It covers folder and document creation,
 * lookup, rename, move and deletion; per-item property storage; property- and date-based searches;
 * content loading; and expiry handling. Most operations declare their own narrow exception type,
 * so a caller can tell which kind of step failed. Operations that change structure (delete, rename
 * and move of folders and documents) return a Collection rather than nothing. It also exposes its
 * connection pool and a direct connection alongside these operations.
 */
package com.ixrotia.metastore.sql;

import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreException;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.metastore.extended.CannotCreateDocumentException;
import com.ixrotia.metastore.extended.CannotCreateFolderException;
import com.ixrotia.metastore.extended.CannotDeleteDocumentException;
import com.ixrotia.metastore.extended.CannotDeleteFolderException;
import com.ixrotia.metastore.extended.CannotFindDocumentsException;
import com.ixrotia.metastore.extended.CannotFindFoldersException;
import com.ixrotia.metastore.extended.CannotMoveDocumentException;
import com.ixrotia.metastore.extended.CannotMoveFolderException;
import com.ixrotia.metastore.extended.CannotRenameDocumentException;
import com.ixrotia.metastore.extended.CannotRenameFolderException;
import com.ixrotia.metastore.internal.CannotLoadDocumentContentsException;
import com.ixrotia.metastore.internal.DocumentContents;
import com.ixrotia.metastore.internal.GenericMetaStoreDocument;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public interface DBManager {
    SQLMetaStore getMetaStore();
    ConnectionPool getConnectionPool();
    /**
     * Declares TimeoutException as well as SQLException. This matches the pool's own
     * getConnection, which ByteArrayDocumentContents catches for both.
     */
    Connection getConnection() throws TimeoutException, SQLException;
    void updateFolderParent(String folderUID, String parentFolderUID) throws CannotUpdateFolderException;
    MetaStoreFolder createFolder(String folderName, String path, String parentFolderUID) throws CannotCreateFolderException;
    MetaStoreFolder getFolderByUID(String oid) throws CannotLoadFolderException;
    MetaStoreFolder getFolderByPath(String path) throws CannotLoadFolderException;
    /**
     * Returns a raw Map. It is one of the few methods declaring the broad MetaStoreException
     * instead of a specific subtype.
     */
    Map getAllFolderPaths() throws MetaStoreException;
    
    Collection deleteFolder(String handle) throws CannotDeleteFolderException;
    
    Collection getChildFolders(String folderOID) throws CannotFindFoldersException;
    Collection getDocuments(String folderOID) throws CannotFindDocumentsException;
    
    Collection renameFolder(String folderOID, String newName, String parentFolderOID) throws CannotRenameFolderException;
    /**
     * Unlike renameFolder, the caller supplies the folder's new path directly, together with
     * corId.
     */
    Collection moveFolder(String folderOID, String newParentFolderOID, String corId, String newPath) throws CannotMoveFolderException;

    // Document methods
    Collection moveDocument(String documentOID, String parentFolderOID) throws CannotMoveDocumentException;
    
    // Folder properties operations
    Map loadFolderProperties(String folderOID) throws CannotLoadFolderPropertiesException;
    /**
     * The folder variant takes an int autoFlush, where the document variant takes an int
     * expire_age.
     */
    void updateFolderProperty(String folderOID, String propertyName, Object value, int autoFlush) throws CannotUpdateFolderPropertiesException;
    void deleteFolderProperty(String folderOID, String propertyName) throws CannotDeleteFolderPropertiesException;
    void clearFolderProperties(String folderOID) throws CannotDeleteFolderPropertiesException;
    
    // Folder properties retrieval
    TreeMap retrieveFoldersByDateProperty(String path, String propertyName, Date minValue, Date maxValue, boolean includeSubFolders) throws CannotFindFoldersException;
    TreeMap retrieveFoldersByIntegerProperty(String path, String propertyName, int minValue, int maxValue, boolean includeSubFolders) throws CannotFindFoldersException;
    TreeMap retrieveFoldersByIntegerProperty(String path, String propertyName, int exactValue, boolean includeSubFolders) throws CannotFindFoldersException;
    TreeMap retrieveFoldersByStringProperty(String path, String propertyName, String exactValue, boolean includeSubFolders) throws CannotFindFoldersException;
    
    // Document properties retrieval
    TreeMap retrieveDocumentsByDateProperty(String path, String propertyName, Date minValue, Date maxValue, boolean includeSubFolders) throws CannotFindDocumentsException;
    TreeMap retrieveDocumentsByIntegerProperty(String path, String propertyName, int minValue, int maxValue, boolean includeSubFolders) throws CannotFindDocumentsException;
    TreeMap retrieveDocumentsByIntegerProperty(String path, String propertyName, int exactValue, boolean includeSubFolders) throws CannotFindDocumentsException;
    TreeMap retrieveDocumentsByStringProperty(String path, String propertyName, String exactValue, boolean includeSubFolders) throws CannotFindDocumentsException;
    /**
     * Filters on the document's modified date, so no property name is needed.
     */
    TreeMap retrieveDocumentsByDateModified(String path, Date minValue, Date maxValue, boolean includeSubFolders) throws CannotFindDocumentsException;

    MetaStoreDocument createDocument(String name, String type) throws CannotCreateDocumentException;
    /**
     * This overload lets the caller fix the OID, both dates and the expiration, which the
     * two-argument form does not accept.
     */
    MetaStoreDocument createDocument(String name, String type, String documentOID, Date dateCreated, Date dateModified, int expiration) throws CannotCreateDocumentException;
    MetaStoreDocument getDocumentByUID(String oid) throws CannotLoadDocumentException;
    MetaStoreDocument getDocumentByName(String folderOID, String name) throws CannotLoadDocumentException;
    MetaStoreDocument getDocumentByPathAndName(String path, String name) throws CannotLoadDocumentException;
    void updateDocument(GenericMetaStoreDocument document) throws CannotUpdateDocumentException;
    /**
     * Updates only the dates and expiration of a document identified by OID, without a whole
     * document object.
     */
    void updateDocument(String documentOID, Date dateCreated, Date dateModified, int expiration) throws CannotUpdateDocumentException;

    Collection renameDocument(String documentOID, String newName) throws CannotRenameDocumentException;

    Collection deleteDocument(String metaStoreDocumentOID) throws CannotDeleteDocumentException;
    
    Collection getExpiredDocuments() throws CannotFindDocumentsException;
    
    /**
     * Declares no checked exception, so any checked failure inside must be handled by the
     * implementation.
     */
    void cleanExpiredSessions();

    // Document contents retrieval
    DocumentContents loadDocumentContents(String document_oid, int document_size) throws CannotLoadDocumentContentsException;

    // Document properties operations
    Map loadDocumentProperties(String documentOID) throws CannotLoadDocumentPropertiesException;
    void updateDocumentProperty(String documentOID, String propertyName, Object value, int expire_age) throws CannotUpdateDocumentPropertiesException;
    void deleteDocumentProperty(String documentOID, String propertyName) throws CannotDeleteDocumentPropertiesException;
    /**
     * Removing one property and clearing all of them share the same exception type.
     */
    void clearDocumentProperties(String documentOID) throws CannotDeleteDocumentPropertiesException;

    /**
     * Returns only the modified date for the given OID, not a document object.
     */
    Date getModifiedDateForDocument( String document_oid ) throws CannotLoadDocumentModifiedTimeException;
}
