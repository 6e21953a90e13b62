package com.ixrotia.metastore.cache;

import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.metastore.extended.CannotFindDocumentsException;
import com.ixrotia.metastore.extended.CannotFindFoldersException;
import com.ixrotia.metastore.internal.CannotLoadDocumentContentsException;
import com.ixrotia.metastore.internal.DocumentContents;
import com.ixrotia.metastore.sql.CannotLoadDocumentException;
import com.ixrotia.metastore.sql.CannotLoadDocumentModifiedTimeException;
import com.ixrotia.metastore.sql.CannotLoadDocumentPropertiesException;
import com.ixrotia.metastore.sql.CannotLoadFolderException;
import com.ixrotia.metastore.sql.CannotLoadFolderPropertiesException;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
* This is interface for metastore cache service. Cache stores objects in memory so they can be accessed fast.
* It will keep the object synched with the db, and guarantees that the same folder/document in the same store
* will map to the same MetaStoreFolder/MetaStoreDocument java object in memory.
*
*/
public interface MetaStoreCache {
    
    /**
     * Sends information to the cache that a new folder is about to be added to the cache. 
     * @param folder folder that will be created
     */
    public void addNewFolder(MetaStoreFolder folder);
    
    /**
     * Sends information to the cache that a new document is about to be added to the cache.
     * @param document document that will be created
     */
    public void addNewDocument(MetaStoreDocument document);   
     
    /**
     * Sends information to the cache that a folder is no longer there.
     * @param folder the folder to be deleted
     * @param changeRecordCollection a set of all the change records
     * so the memory will know which nodes are removed
     */
    public void deleteFolder(MetaStoreFolder folder, Collection changeRecordCollection);
    
    /**
     * Sends information to the cache that a document is no longer there.
     * @param document the document to be deleted
     */
    public void deleteDocument(MetaStoreDocument document);
    
    /**
     * Sends information to the cache that a folder properties have been changed.
     * @param folder the folder whose properties have been changed
     */
    public void updateFolderProperties(MetaStoreFolder folder);
    
    /**
     * Sends information to the cache that a document properties have been changed.
     * @param document the document whose properties have been changed
     */
    public void updateDocumentProperties(MetaStoreDocument document);
    
    /**
     * Moves a document into a new folder.
     * @param document the document to move
     * @param oldFolder the old parent folder
     * @param newFolder the new parent folder
     */
    public void moveInto(MetaStoreDocument document, MetaStoreFolder oldFolder, MetaStoreFolder newFolder);

    /**
     * Moves a folder into a new parent, along with all its child folders and documents.
     * @param folder the folder to move
     * @param newParent the new parent of the moved folder
     * @param changeRecordCollection a set of all the change records
     * so the memory will know which nodes are changed
     */
    public void moveInto(MetaStoreFolder folder, MetaStoreFolder newParent, Collection changeRecordCollection);
    
    /**
     * Give a document a new name.
     * @param document the document to rename    
     * @param newName the new name of the document
     */
    public void renameDocument(MetaStoreDocument document, String newName);
    
    
    /**
     * Renames a folder, changing all its child folders' and documents' paths, along with the folder's path. 
     * @param folder the folder you are renaming  
     * @param changeRecordCollection a set of all the change records
     * so the memory will know which nodes are changed
     */
    public void renameFolder(MetaStoreFolder folder, Collection changeRecordCollection);
    
    /**
     * Updates a document in the cache with recently modified contents. 
     * @param document the document that contains the updated contents
     */
    public void updateDocumentContentsInCache(MetaStoreDocument document);
    
    /**
     * Updates a document in the cache with a new expiration time
     * @param document the document that contains the updated expiration time
     */
    public void updateDocumentExpirationTimeInCache(MetaStoreDocument document);
    
    /**
     * Returns the name of the cache. Mostly used for broadcaster.
     * @return the name of the cache
     */
    public String getCacheName();

    
    /** 
     * Retrieves a folder from the cache if it exists, checks the database if it does not.
     * @param folderUID unique id of folder to retrieve
     * @return folder instance     
     */
    public MetaStoreFolder getFolderByUID(String folderUID) throws CannotLoadFolderException; 
    
    /** 
     * Retrieves a folder from the cache if it exists, checks the database if it does not.
     * @param folderPath path of folder to retrieve
     * @return folder instance
     */
    public MetaStoreFolder getFolderByPath(String folderPath) throws CannotLoadFolderException;
    
    /** 
     * Retrieves a document from the cache if it exists, checks the database if it does not.
     * @param documentUID unique id of the document we want
     * @return document instance     
     */
    public MetaStoreDocument getDocumentByUID(String documentUID) throws CannotLoadDocumentException; 
    
    /** 
     * Retrieves a document from the cache if it exists, checks the database if it does not.
     * @param documentPath path of parent folder of the document we want
     * @param documentName name of the document we want
     * @return document instance
     */
    public MetaStoreDocument getDocumentByPathAndName(String documentPath, String documentName) throws CannotLoadDocumentException;

    /** 
     * Retrieves child folders from the cache if they exist, checks the database if they does not.
     * @param folder the parent folder
     * @return collection of folder instances      
     */
    public Collection getChildFolders(MetaStoreFolder folder) throws CannotFindFoldersException;
    
    /** 
     * Retrieves child documents from the cache if they exist, checks the database if they do not.
     * @param folder the parent folder
     * @return collection of document instances
     */
    public Collection getChildDocuments(MetaStoreFolder folder) throws CannotFindDocumentsException;
       
    /** 
     * Retrieves all of the properties of a folder from the cache if they exists, checks the database if they don't.
     * @param folder the folder we want
     * @return map of properties
     */
    public Map getFolderProperties(MetaStoreFolder folder) throws CannotLoadFolderPropertiesException;
                
    /** 
     * Retrieves all of the properties of a document from the cache if they exists, checks the database if they don't.
     * @param document the document we want
     * @return map of properties
     */
    public Map getDocumentProperties(MetaStoreDocument document) throws CannotLoadDocumentPropertiesException;
    
    /** 
     * Retrieves the contents of a document from the cache if they exists, checks the database if they don't.
     * @param document the document we want
     * @return the document contents
     */
    public DocumentContents getDocumentContents(MetaStoreDocument document) throws CannotLoadDocumentContentsException;

    /** 
     * Retrieves the modified date for a document.
     * @param document the document we want
     * @return the modified date
     */
    public Date getModifiedDateForDocument(MetaStoreDocument document) throws CannotLoadDocumentModifiedTimeException;
    
    /**
     * Empty the cache.
     */
    public void flush();

}
