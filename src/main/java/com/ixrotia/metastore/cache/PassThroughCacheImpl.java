/*
 * Implements MetaStoreCache without holding anything: each read goes straight to the DBManager
 * passed to the constructor, and every method that would add, update, move or clear cached entries
 * is empty. With nothing stored there is no cached copy to keep consistent with the database
 * between writes and reads. The only state is the prefixed cache name and the DBManager reference.
 */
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
import com.ixrotia.metastore.sql.DBManager;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.util.StringUtils;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PassThroughCacheImpl implements MetaStoreCache {
  private String name = "";
  private DBManager dbManager = null;

  /**
   * An empty or whitespace-only name is rejected with CacheException; otherwise it is stored with
   * the METASTORE_CACHE: prefix, so docs becomes METASTORE_CACHE:docs. The DBManager is stored as
   * given and used by every read.
   */
  public PassThroughCacheImpl(String name, DBManager dbManager) throws CacheException {
    if (StringUtils.isEmptyIgnoreWhitespace(name)) {
      throw new CacheException("Invalid name for MetaStore Cache: " + name);
    } else {
      this.name = "METASTORE_CACHE:" + name;
    }
    this.dbManager = dbManager;
  }

  /**
   * Change notifications are accepted and ignored; there are no stored entries to add, replace or
   * evict, so the database stays the only copy.
   */
  public void addNewFolder(MetaStoreFolder folder) {
  }

  public void addNewDocument(MetaStoreDocument document) {
  }

  public void deleteFolder(MetaStoreFolder folder, Collection changeRecordCollection) {
  }

  public void deleteDocument(MetaStoreDocument document) {
  }

  public void updateFolderProperties(MetaStoreFolder folder) {
  }

  public void updateDocumentProperties(MetaStoreDocument document) {
  }

  public void moveInto(MetaStoreDocument document, MetaStoreFolder oldFolder, MetaStoreFolder newFolder) {
  }

  public void renameDocument(MetaStoreDocument document, String newName) {
  }

  public void moveInto(MetaStoreFolder sourceFolder, MetaStoreFolder targetFolder, Collection changeRecords) {
  }

  public void renameFolder(MetaStoreFolder folderBeforeRename, Collection changeRecordCollection) {
  }

  public void updateDocumentContentsInCache(MetaStoreDocument document) {
  }

  public void updateDocumentExpirationTimeInCache(MetaStoreDocument document) {
  }

  /**
   * The package-private clear helpers likewise do nothing, since no entries exist to remove.
   */
  void clearFolderFolderRelation(String parentFolderUID) {
  }

  void clearFolderDocumentRelation(String folderUID) {
  }

  void clearFolder(HashMap map) {
  }

  void clearDocument(String folderUID, String documentUID, String documentPath, String documentName) {
  }

  void clearFolderProperties(String folderUID) {
  }

  void clearDocumentProperties(String documentUID) {
  }

  void clearDocumentTimeRecord(String documentUID) {
  }

  void clearDocumentContents(String documentUID) {
  }

  void clearDocumentForMove(String folderUID, String documentUID, String documentPath, String documentName) {
  }

  void clearDocumentFromMemory(String folderUID, String documentUID, String documentPath, String documentName) {
  }

  /**
   * Returns the prefixed name built in the constructor, not the name that was passed in.
   */
  public String getCacheName() {
    return name;
  }

  /**
   * Uncached lookup: each call queries the DBManager again, and its exceptions pass through
   * unchanged.
   */
  public MetaStoreFolder getFolderByUID(String sUID) throws CannotLoadFolderException {
    return dbManager.getFolderByUID(sUID);
  }

  public MetaStoreFolder getFolderByPath(String folderPath) throws CannotLoadFolderException {
    return dbManager.getFolderByPath(folderPath);
  }

  public MetaStoreDocument getDocumentByUID(String sDocumentUID) throws CannotLoadDocumentException {
    return dbManager.getDocumentByUID(sDocumentUID);
  }

  public MetaStoreDocument getDocumentByPathAndName(String folderPath, String sDocumentName) throws CannotLoadDocumentException {
    return dbManager.getDocumentByPathAndName(folderPath, sDocumentName);
  }

  /**
   * Folder and document arguments are reduced to their UID before the DBManager call, so a null
   * argument fails with NullPointerException before the database is reached.
   */
  public Collection getChildFolders(MetaStoreFolder folder) throws CannotFindFoldersException {
    return dbManager.getChildFolders(folder.getUID());
  }

  /**
   * Child documents come from DBManager.getDocuments, keyed by the folder UID.
   */
  public Collection getChildDocuments(MetaStoreFolder folder) throws CannotFindDocumentsException {
    return dbManager.getDocuments(folder.getUID());
  }
  
  public Map getFolderProperties(MetaStoreFolder folder) throws CannotLoadFolderPropertiesException{
	  return dbManager.loadFolderProperties(folder.getUID());
  }

  public Map getDocumentProperties(MetaStoreDocument document) throws CannotLoadDocumentPropertiesException{
	  return dbManager.loadDocumentProperties(document.getUID());
  }

  public DocumentContents getDocumentContents(MetaStoreDocument document) throws CannotLoadDocumentContentsException{
	  return dbManager.loadDocumentContents(document.getUID(), -1);
  }
  public Date getModifiedDateForDocument(MetaStoreDocument document) throws CannotLoadDocumentModifiedTimeException{
	  return dbManager.getModifiedDateForDocument(document.getUID());
  }
  
  /**
   * Nothing is buffered, so flushing has no work to do.
   */
  public void flush() {
  }
}
