package com.ixrotia.metastore;

import com.ixrotia.uid.UniquelyIdentifiable;

import java.net.URL;
import java.util.Date;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This interface represents a folder in the meta data store. The folder
 * path is '/' delimited to create the hierarchy. It is responsible for
 * allowing the user to query the folders and documents that are contained
 * within it, as well as retrieving properties that have been assigned to
 * this folder.
 */
public interface MetaStoreFolder extends UniquelyIdentifiable {

  /**
   * The MetaStore that contains this folder.
   */
  public MetaStore getStore();
    
  /**
   * Returns the ID of the folder.
   * @return the ID of the folder.
   */
  public int getID();

  /**
   * Returns the name of this folder (not the absolute path).
   */
  public String getName();

  /**
   * Returns the absolute path of this folder. All parent folder names are
   * included in the returned string and are separated by '/' characters.
   */
  public String getPath();
    
  /**
   * Returns the set of parent folder names. The elements are in order starting
   * from the root.
   */
  public String[] getPathFolderNames();

  /**
   * Returns the parent folder.
   */
  public MetaStoreFolder getParent();

  /**
   * Returns the root folder of this store.
   */
  public MetaStoreFolder getRoot();

  /**
   * Returns true if this folder is the root of the store.
   */
  public boolean isRoot();
    
  /**
   * Deletes this folder and all of its documents.
   */
  public void delete();

  /**
   * Returns all folders contained within this folder.
   */
  public MetaStoreFolder[] getChildFolders();

  /**
   * Returns the names of all folders contained within this folder.
   */
  public String[] getChildFolderNames();

  /**
   * Returns all documents contained within this folder, but not the
   * contents of the documents.
   */
  public MetaStoreDocument[] getDocuments();

  /**
   * Returns the names of all documents contained within this folder.
   */
  public String[] getDocumentNames();

  /**
   * Returns an array of all property names that have been assigned values.
   */
  public String[] getProperties();

  /**
   * Returns a Hashtable containing the properties and their values.
   */
  public Hashtable getPropertiesHash();

  /**
   * Returns a child folder with the given path that is relative to this folder.
   * If the folder does not exist then null is returned.
   * Identical to <code>getFolder(relPath,false)</code>
   */
  public MetaStoreFolder getFolder(String relPath);

  /**
   * Returns a child folder with the given path that is relative to this
   * folder. If the folder does not exist and allowCreate is true then the
   * folder will be created. If the folder does not exist and allowCreate is
   * false then null is returned.
   *
   * Note: even if allowCreate is true, if a document exists with the same 
   * name as the folder path, this will be returned instead of the page
   * being created.
   */
  public MetaStoreFolder getFolder(String relPath, boolean allowCreate);

  /**
   * Creates a folder in the data store. This does nothing if the folder
   * already exists.
   */
  public MetaStoreFolder createFolder(String relPath);

  /**
   * Creates a document with the given name in this folder. The name is a single document name, not
   * a path, and the folder path comes from this folder. Unlike getDocument(name, true), this
   * method makes no promise to return an existing document of that name. No contents are set here:
   * use the setContents overloads and then storeContents() on the returned document.
   */
  public MetaStoreDocument createDocument(String name) ;
  
  /**
   * Returns a document with the given name within this folder.
   * This does not return the contents of the document.
   * No other properties are currently retrieved for the document.
   */
  public MetaStoreDocument getDocument(String name);

  /**
   * Returns document with the given name within this folder if exists.
   * If allowCreate is set to true and the document does not exist then it will
   * be created. If allowCreate is set to false and the document does not exist
   * then null will be returned.
   *
   * Note: even if allowCreate is true, if a folder exists with the same 
   * name as the document path, this will be returned instead of the page
   * being created.
   */
  public MetaStoreDocument getDocument(String name, boolean allowCreate);

  /**
   * Stores an XML Node as a document with the given name within this folder.
   * If the document already exists, then it is overwritten.
   */
  public MetaStoreDocument storeDocument(String name, Node soure);

  /**
   * Stores an string as a document with the given name within this folder.
   * If the document already exists, then it is overwritten.
   */
  public MetaStoreDocument storeDocument(String name, String source);

  /**
   * Stores an object as a document with the given name within this folder.
   * If the document already exists, then it is overwritten.
   */
  public MetaStoreDocument storeDocument(String name, Object source);

  /**
   * Stores an obect as a document with the given name within this folder.
   * If the document already exists, then it is overwritten.
   */
  public MetaStoreDocument storeDocument(String name, Byte[] source);

  /**
   * Stores an array of bytes as a document with the given name within this
   * folder.  If the document already exists, then it is overwritten.
   */
  public MetaStoreDocument storeDocument(String name, byte[] source);

  /**
   * Stores an XML Node as a document with the given name within this folder.
   * If the document already exists, then it is overwritten.
   */
  public MetaStoreDocument storeNode(String name, Node soure);

  /**
   * Stores an string as a document with the given name within this folder.
   * If the document already exists, then it is overwritten.
   */
  public MetaStoreDocument storeString(String name, String source);

  /**
   * Stores an object as a document with the given name within this folder.
   * If the document already exists, then it is overwritten.
   */
  public MetaStoreDocument storeObject(String name, Object source);

  /**
   * Stores an obect as a document with the given name within this folder.
   * If the document already exists, then it is overwritten.
   */
  public MetaStoreDocument storeBytes(String name, Byte[] source);

  /**
   * Stores the content of a URL as a document with the given name within this
   * folder.  If the document already exists, then it is overwritten.
   */
  public MetaStoreDocument storeURL(String name, URL source);

  /**
   * Copies the contents of this folder (recursively) into another folder. Only
   * properties are copied. Content must be explicitly loaded.
   */
  public void copyInto(MetaStoreFolder toFolder);

  /**
   * Gets a tree structure containing all folders and documents contained
   * within this folder.
   * Only folder and document names (not absolute paths) are included in the
   * tree. If contents are desired then
   * getTree(Document,includeFolders,includeDocuments,includeFolderProps,
   * includeDocProps,includeDocContents,includeExpiredDocs,rootElemName)
   * should be used instead.
   */
  public Element getTree();

  /**
   * Gets a tree structure containing all child folders and documents contained
   * within this folder and its children. This method supports protected
   * resources, so the caller must do a getContents(Document) if it wishes to
   * retrieve protected documents.
   *
   * @param includeDocuments if true then documents contained within the
   * folders will be included in the result.
   */
  public Element getTree(boolean includeDocuments);

  /**
   * Gets a tree structure containing all the folders (optional) and documents
   * (optional) contained within this folder. Each folder can have the
   * properties of this folder (optional) included with it. Each document can
   * have the properties (optional) and content (optional) of the document
   * included.
   * This method supports protected resources, so the caller must do
   * a getContents(Document) if it wishes to retrieve protected documents.
   *
   * @param doc the document instance that should be used as a factory for creating nodes.
   * @param includeFolders if true, the folder structure will be included in
   * the result. Otherwise, only the documents are included (in a completely
   * flat structure)
   * @param includeDocuments if true, the documents (as XML Nodes) will be included.
   * Otherwise, only the absolute names will be included.
   * @param includeFolderProps if true then the properties will be
   * retrieved from this folder node.
   * @param includeDocProps if true then the properties will be
   * retrieved from the document nodes.
   * @param includeDocContents if true then the documents will contain
   * contents of the document if they are stored in the DOM.
   * @param includeExpiredDocs if true then expired documents are included.
   * @param rootElemName the name of the tree's root node.
   *
   * @return Element The tree.
   */
  public Element getTree(Document doc,
      boolean includeFolders,
      boolean includeDocuments,
      boolean includeFolderProps,
      boolean includeDocProps,
      boolean includeDocContents,
      boolean includeExpiredDocs,
      String rootElemName);

  /**
   * Removes all properties from this folder.
   */
  public void clearProperties();

  /**
   * Removes a property.
   */
  public void deleteProperty(String name);
    
  /**
   * Gets the value of a property and converts it to int
   */
  public int         getIntProperty(String name);
    
  /**
   * Gets the value of a property and converts it to int.  If the property is null, it will return
   * the defaultValue. 
   */
  public int         getIntProperty(String name, int defaultValue);
    
  /**
   * Sets the value of a property with an int
   */
  public void        setIntProperty(String name, int value);

  /**
   * Gets the value of a property and converts it to Integer.  If the property is not found, it 
   * returns null.
   */
  public Integer     getIntegerProperty(String name);
    
  /**
   * Sets the value of a property with an Integer
   */
  public void        setIntegerProperty(String name, int value);
    
  /**
   * Retrieves the value associated to a property name. If the property value
   * is not set, the defaultValue is saved as the property value and
   * returned.
   */
  public String getProperty(String name, String defaultValue);

  /**
   * Returns null if the property is not set. Equivalent to
   * <CODE>getProperty(name, null)</CODE>
   */
  public String getProperty(String name);

  /**
   * Sets a folder property.
   */
  public void setProperty(String name, String value);
    
  /**
   * Sets a folder property.
   */
  public void setProperty(String name, int value);

  /**
   * Gets the value of a property and converts it to a String.
   */
  public String getStringProperty(String name);
    
  /**
   * Sets the value of a property with a string
   */
  public void setStringProperty(String name, String value);

  /**
   * Gets the value of a property and converts it to a Date.
   */
  public Date getDateProperty(String name);
    
  /**
   * Sets the value of a property with a Date
   */
  public void setDateProperty(String name, Date value);
  
  /**
   * Finds all child folders of this folder whose value for the given property
   * lies between beginDate and endDate.
   */
  public MetaStoreFolder[] retrieveFoldersByDateProperty(String name, Date beginDate, Date endDate, boolean everything);

  /**
   * Finds all child folders of this folder whose value for the given property
   * lies between beginDate and endDate.
   */
  public MetaStoreFolder[] retrieveFoldersByIntegerProperty(String name, int beginDate, int endDate, boolean everything);

  /**
   * Finds all child folders of this folder that have the value of <CODE>value</CODE> 
   * for the given property
   */
  public MetaStoreFolder[] retrieveFoldersByIntegerProperty(String name, int value);

  /**
   * Finds all child folders of this folder that have the value of <CODE>value</CODE> 
   * for the given property
   */
  public MetaStoreFolder[] retrieveFoldersByStringProperty(String name, String value);

  /**
   * Finds all child documents of this folder whose value for the given property
   * lies between beginDate and endDate.
   */
  public MetaStoreDocument[] retrieveDocumentsByDateProperty(String name, Date beginDate, Date endDate, boolean everything);

  /**
   * Finds all child documents of this folder whose value for the given property
   * lies between beginDate and endDate.
   */
  public MetaStoreDocument[] retrieveDocumentsByIntegerProperty(String name, int beginDate, int endDate, boolean everything);

  /**
   * Finds all child documents of this folder that have the value of <CODE>value</CODE> 
   * for the given property
   */
  public MetaStoreDocument[] retrieveDocumentsByIntegerProperty(String name, int value);

  /**
   * Finds all child documents of this folder that have the value of <CODE>value</CODE> 
   * for the given property
   */
  public MetaStoreDocument[] retrieveDocumentsByStringProperty(String name, String value);

  /**
   * Finds all child documents of this folder that have a get modified date between
   * beginDate and endDate.
   */
  public MetaStoreDocument[] retrieveDocumentsByDateModified(Date beginDate, Date endDate, boolean everything);    
}
