/*
 * Wraps a MetaStoreFolder and forwards each call to it. It keeps no state besides the wrapped
 * folder. Calls that return a single folder or document, or an array of them, pass the result
 * through ContentManager.lazyWrap. Property access, names, paths, DOM trees, booleans, change-set
 * Collections and the extended List queries return the wrapped folder's results directly.
 * realFolder is package-visible, which lets this class and ContentDocument unwrap ContentFolder
 * arguments before handing them down. The extended operations cast realFolder to
 * ExtendedMetaStoreFolder, so the wrapped folder must implement that interface for them to work.
 */
package com.ixrotia.content;

import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreException;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.metastore.extended.CannotDeleteFolderException;
import com.ixrotia.metastore.extended.CannotFindDocumentsException;
import com.ixrotia.metastore.extended.CannotFindFoldersException;
import com.ixrotia.metastore.extended.CannotMoveFolderException;
import com.ixrotia.metastore.extended.CannotRenameFolderException;
import com.ixrotia.metastore.extended.ExtendedMetaStoreFolder;

import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

//inherit javadocs
class ContentFolder implements ExtendedMetaStoreFolder
{
    /**
     * Read directly by ContentDocument.moveInto and canMoveInto, and by this class's copyInto,
     * moveInto and canMoveInto, to unwrap a ContentFolder argument. Only the constructor assigns
     * it.
     */
    MetaStoreFolder realFolder;

    //inherit javadocs
    ContentFolder(MetaStoreFolder realFolder) {
	// There is no null check, so a null folder makes the first forwarded call throw
	// NullPointerException.
	this.realFolder = realFolder;
    }

    //inherit javadocs
    public int getIntProperty(String key, int defaultValue) {
	return realFolder.getIntProperty(key, defaultValue);
    }

    //inherit javadocs
    public int getID() {
	return realFolder.getID();
    }

    //inherit javadocs
    public void setIntegerProperty(String key, int value) {
	// Unlike ContentDocument, the property setters here keep no changed flag; the write goes
	// straight to the wrapped folder.
	realFolder.setIntegerProperty(key, value);
    }

    //inherit javadocs
    public MetaStoreFolder createFolder(String name) {
	// The new folder comes back through ContentManager.lazyWrap. getFolder, getParent and getRoot
	// return their single-folder results the same way.
	return ContentManager.lazyWrap(realFolder.createFolder(name));
    }

    //inherit doc
    public boolean createFolder(String uid, String name) throws MetaStoreException {
	// Returns the wrapped boolean as is. realFolder must implement ExtendedMetaStoreFolder, or the
	// cast throws ClassCastException, and a MetaStoreException from it propagates to the caller.
	return ((ExtendedMetaStoreFolder) realFolder).createFolder(uid, name);
    }

    //inherit javadocs
    public MetaStoreFolder getFolder(String name) {
	return ContentManager.lazyWrap(realFolder.getFolder(name));
    }

    //inherit javadocs
    public void deleteProperty(String key) {
	realFolder.deleteProperty(key);
    }

    //inherit javadocs
    public MetaStoreDocument storeDocument(String name, Object object) {
	// Each store and create method that returns a document, including every storeDocument
	// overload, storeString, storeURL, storeBytes, storeObject and storeNode, passes its result
	// through lazyWrap.
	return ContentManager.lazyWrap(realFolder.storeDocument(name, object));
    }

    //inherit javadocs
    public MetaStore getStore() {
	return realFolder.getStore();
    }

    //inherit javadocs
    public MetaStoreDocument[] retrieveDocumentsByDateModified(Date begin, Date end, boolean ascending) {
	// An array result goes to lazyWrap as a whole. The other array-returning retrieve and
	// getChild/getDocuments calls do the same.
	return ContentManager.lazyWrap(realFolder.retrieveDocumentsByDateModified(begin, end, ascending));
    }

    //inherit javadocs
    public void setDateProperty(String key, Date value) {
	realFolder.setDateProperty(key, value);
    }

    //inherit javadocs
    public String getProperty(String key, String defaultValue) {
	return realFolder.getProperty(key, defaultValue);
    }

    //inherit javadocs
    public String[] getPathFolderNames() {
	return realFolder.getPathFolderNames();
    }

    //inherit javadocs
    public void copyInto(MetaStoreFolder dest) {
	// A ContentFolder destination is swapped for its realFolder, so the wrapped folder copies into
	// the destination's underlying folder. Any other MetaStoreFolder is passed as given.
	if(dest instanceof ContentFolder) {
	    dest = ((ContentFolder) dest).realFolder;
	}
	realFolder.copyInto(dest);
    }

    //inherit javadocs
    public MetaStoreDocument[] retrieveDocumentsByDateProperty(String key, Date begin, Date end, boolean ascending) {
	return ContentManager.lazyWrap(realFolder.retrieveDocumentsByDateProperty(key, begin, end, ascending));
    }

    //inherit javadocs
    public String[] getProperties() {
	return realFolder.getProperties();
    }

    //inherit javadocs
    public MetaStoreDocument[] retrieveDocumentsByIntegerProperty(String key, int begin, int end, boolean ascending) {
	return ContentManager.lazyWrap(realFolder.retrieveDocumentsByIntegerProperty(key, begin, end, ascending));
    }

    //inherit javadocs
    public MetaStoreDocument storeString(String name, String data) {
	return ContentManager.lazyWrap(realFolder.storeString(name, data));
    }

    //inherit javadocs
    public MetaStoreDocument storeURL(String name, URL url) {
	return ContentManager.lazyWrap(realFolder.storeURL(name, url));
    }

    //inherit javadocs
    public void setProperty(String key, String value) {
	realFolder.setProperty(key, value);
    }

    //inherit javadocs
    public MetaStoreDocument storeDocument(String name, Byte[] data) {
	return ContentManager.lazyWrap(realFolder.storeDocument(name, data));
    }

    //inherit javadocs
    public MetaStoreDocument storeDocument(String name, byte[] data) {
	return ContentManager.lazyWrap(realFolder.storeDocument(name, data));
    }

    //inherit javadocs
    public MetaStoreDocument[] getDocuments() {
	return ContentManager.lazyWrap(realFolder.getDocuments());
    }

    //inherit javadocs
    public MetaStoreDocument storeBytes(String name, Byte[] data) {
	return ContentManager.lazyWrap(realFolder.storeBytes(name, data));
    }

    //inherit javadocs
    public String getProperty(String key) {
	return realFolder.getProperty(key);
    }

    //inherit javadocs
    public MetaStoreDocument storeDocument(String name, Node node) {
	return ContentManager.lazyWrap(realFolder.storeDocument(name, node));
    }

    //inherit javadocs
    public Date getDateProperty(String key) {
	return realFolder.getDateProperty(key);
    }

    //inherit javadocs
    public boolean isRoot() {
	return realFolder.isRoot();
    }

    //inherit javadocs
    public void setProperty(String key, int value) {
	realFolder.setProperty(key, value);
    }

    //inherit javadocs
    public MetaStoreDocument storeDocument(String name, String data) {
	return ContentManager.lazyWrap(realFolder.storeDocument(name, data));
    }

    //inherit javadocs
    public int getIntProperty(String key) {
	return realFolder.getIntProperty(key);
    }

    //inherit javadocs
    public MetaStoreDocument storeObject(String name, Object object) {
	return ContentManager.lazyWrap(realFolder.storeObject(name, object));
    }

    //inherit javadocs
    public String[] getDocumentNames() {
	return realFolder.getDocumentNames();
    }

    //inherit javadocs
    public Integer getIntegerProperty(String key) {
	return realFolder.getIntegerProperty(key);
    }

    //inherit javadocs
    public Element getTree(boolean dispDocuments) {
	// The wrapped folder builds the DOM element and it is returned as is. None of the getTree
	// overloads apply lazyWrap.
	return realFolder.getTree(dispDocuments);
    }

    //inherit javadocs
    public void clearProperties() {
	realFolder.clearProperties();
    }

    //inherit javadocs
    public MetaStoreFolder getParent() {
	return ContentManager.lazyWrap(realFolder.getParent());
    }

    //inherit javadocs
    public String[] getChildFolderNames() {
	return realFolder.getChildFolderNames();
    }

    //inherit javadocs
    public MetaStoreDocument storeNode(String name, Node node) {
	return ContentManager.lazyWrap(realFolder.storeNode(name, node));
    }

    //inherit javadocs
    public MetaStoreFolder getRoot() {
	return ContentManager.lazyWrap(realFolder.getRoot());
    }

    //inherit javadocs
    public MetaStoreFolder[] getChildFolders() {
	return ContentManager.lazyWrap(realFolder.getChildFolders());
    }

    //inherit javadocs
    public MetaStoreFolder getFolder(String name, boolean create) {
	// create is passed through unchanged. Whether a missing folder gets made is up to the wrapped
	// folder. The result is wrapped like the one-argument getFolder.
	return ContentManager.lazyWrap(realFolder.getFolder(name, create));
    }

    //inherit javadocs
    public String getPath() {
	return realFolder.getPath();
    }

    //inherit javadocs
    public MetaStoreDocument getDocument(String name) {
	return ContentManager.lazyWrap(realFolder.getDocument(name));
    }

    //inherit javadocs
    public Element getTree() {
	return realFolder.getTree();
    }

    //inherit javadocs
    public MetaStoreFolder[] retrieveFoldersByDateProperty(String key, Date begin, Date end, boolean ascending) {
	return ContentManager.lazyWrap(realFolder.retrieveFoldersByDateProperty(key, begin, end, ascending));
    }

    //inherit javadocs
    public void delete() {
	// No local state is recorded, unlike ContentDocument.delete, which marks itself expired before
	// delegating.
	realFolder.delete();
    }

    //inherit javadocs
    public Hashtable getPropertiesHash() {
	return realFolder.getPropertiesHash();
    }

    //inherit javadocs
    public MetaStoreDocument getDocument(String name, boolean create) {
	// create is forwarded as given and the resulting document goes through lazyWrap, matching
	// getDocument(name).
	return ContentManager.lazyWrap(realFolder.getDocument(name, create));
    }

    //inherit javadocs
    public MetaStoreFolder[] retrieveFoldersByIntegerProperty(String key, int begin, int end, boolean ascending) {
	return ContentManager.lazyWrap(realFolder.retrieveFoldersByIntegerProperty(key, begin, end, ascending));
    }

    //inherit doc
    public MetaStoreDocument[] retrieveDocumentsByIntegerProperty(String key, int value) {
	// This single-value overload returns through lazyWrap, like the begin/end range form.
	return ContentManager.lazyWrap(realFolder.retrieveDocumentsByIntegerProperty(key, value));
    }

    //inherit javadocs
    public MetaStoreDocument createDocument(String name) {
	return ContentManager.lazyWrap(realFolder.createDocument(name));
    }

    //inherit javadocs
    public boolean createDocument(String uid, String path, Date dateCreated, Date dateModified, int expiration) throws MetaStoreException {
	// The uid, path, both dates and expiration are forwarded as given, and the wrapped boolean is
	// returned. If realFolder is not an ExtendedMetaStoreFolder, the cast throws
	// ClassCastException.
	return ((ExtendedMetaStoreFolder) realFolder).createDocument(uid, path, dateCreated, dateModified, expiration);
    }

    //inherit javadocs
    public Element getTree(Document doc, boolean dispHeader, boolean dispProperties, boolean dispDocuments, boolean dispDocumentProperties, boolean dispSubFolders, boolean dispSubFolderProperties, String imagesPath) {
	return realFolder.getTree(doc, dispHeader, dispProperties, dispDocuments, dispDocumentProperties, dispSubFolders, dispSubFolderProperties, imagesPath);
    }

    //inherit doc
    public MetaStoreFolder[] retrieveFoldersByIntegerProperty(String key, int value) {
	return ContentManager.lazyWrap(realFolder.retrieveFoldersByIntegerProperty(key, value));
    }

    //inherit javadocs
    public String getName() {
	return realFolder.getName();
    }

    //inherit javadocs
    public void setStringProperty(String key, String value) {
	realFolder.setStringProperty(key, value);
    }

    //inherit javadocs
    public String getStringProperty(String key) {
	return realFolder.getStringProperty(key);
    }

    //inherit javadocs
    public void setIntProperty(String key, int value) {
	realFolder.setIntProperty(key, value);
    }

    //inherit doc
    public String getUID() {
	return realFolder.getUID();
    }

    //inherit doc
    public String getUIDType() {
	return realFolder.getUIDType();
    }

    //inherit doc
    public MetaStoreFolder[] retrieveFoldersByStringProperty(String key, String value) {
	// Folder arrays from string-property queries are wrapped like the integer and date ones.
	return ContentManager.lazyWrap(realFolder.retrieveFoldersByStringProperty(key, value));
    }

    //inherit doc
    public MetaStoreDocument[] retrieveDocumentsByStringProperty(String key, String value) {
	return ContentManager.lazyWrap(realFolder.retrieveDocumentsByStringProperty(key, value));
    }

    //inherit doc
    public Collection rename(String newName) throws CannotRenameFolderException {
	// The change-set Collections from rename, moveInto and deleteWithChangeSet come back as the
	// wrapped folder builds them, without lazyWrap.
	return ((ExtendedMetaStoreFolder) realFolder).rename(newName);
    }

    //inherit doc
    public Collection moveInto(MetaStoreFolder parent) throws CannotMoveFolderException {
	// parent must be a ContentFolder, because its realFolder is what the wrapped folder receives.
	// Any other folder type throws ClassCastException, and null throws NullPointerException when
	// realFolder is read.
	return ((ExtendedMetaStoreFolder) realFolder).moveInto(((ContentFolder) parent).realFolder);
    }

    //inherit doc
    public Collection deleteWithChangeSet() throws CannotDeleteFolderException {
	return ((ExtendedMetaStoreFolder) realFolder).deleteWithChangeSet();
    }

    //inherit doc
    public boolean canRename() {
	return ((ExtendedMetaStoreFolder) realFolder).canRename();
    }

    //inherit doc
    public boolean canMoveInto(MetaStoreFolder parent) {
	// The folder is unwrapped the same way as in moveInto, so a true result here refers to the
	// same underlying folder a following moveInto would use.
	return ((ExtendedMetaStoreFolder) realFolder).canMoveInto(((ContentFolder) parent).realFolder);
    }

    //inherit doc
    public List retrieveFoldersByDateProperty(String key, Date begin, Date end, boolean ascending, boolean recursive) throws CannotFindFoldersException {
	// The List queries take an extra recursive flag and return the wrapped folder's List directly.
	// Unlike the array queries above, their elements do not pass through lazyWrap.
	return ((ExtendedMetaStoreFolder) realFolder).retrieveFoldersByDateProperty(key, begin, end, ascending, recursive);
    }

    //inherit doc
    public List retrieveFoldersByIntegerProperty(String key, int begin, int end, boolean ascending, boolean recursive) throws CannotFindFoldersException {
	return ((ExtendedMetaStoreFolder) realFolder).retrieveFoldersByIntegerProperty(key, begin, end, ascending, recursive);
    }

    //inherit doc
    public List retrieveFoldersByIntegerProperty(String key, int value, boolean recursive) throws CannotFindFoldersException {
	return ((ExtendedMetaStoreFolder) realFolder).retrieveFoldersByIntegerProperty(key, value, recursive);
    }

    //inherit doc
    public List retrieveFoldersByStringProperty(String key, String value, boolean recursive) throws CannotFindFoldersException {
	return ((ExtendedMetaStoreFolder) realFolder).retrieveFoldersByStringProperty(key, value, recursive);
    }

    //inherit doc
    public List retrieveDocumentsByDateProperty(String key, Date begin, Date end, boolean ascending, boolean recursive) throws CannotFindDocumentsException {
	// Same direct pass-through as the folder List queries. A CannotFindDocumentsException from the
	// wrapped folder propagates unchanged.
	return ((ExtendedMetaStoreFolder) realFolder).retrieveDocumentsByDateProperty(key, begin, end, ascending, recursive);
    }

    //inherit doc
    public List retrieveDocumentsByIntegerProperty(String key, int begin, int end, boolean ascending, boolean recursive) throws CannotFindDocumentsException {
	return ((ExtendedMetaStoreFolder) realFolder).retrieveDocumentsByIntegerProperty(key, begin, end, ascending, recursive);
    }

    //inherit doc
    public List retrieveDocumentsByIntegerProperty(String key, int value, boolean recursive) throws CannotFindDocumentsException {
	return ((ExtendedMetaStoreFolder) realFolder).retrieveDocumentsByIntegerProperty(key, value, recursive);
    }

    //inherit doc
    public List retrieveDocumentsByStringProperty(String key, String value, boolean recursive) throws CannotFindDocumentsException {
	return ((ExtendedMetaStoreFolder) realFolder).retrieveDocumentsByStringProperty(key, value, recursive);
    }

    //inherit doc
    public List retrieveDocumentsByDateModified(Date begin, Date end, boolean ascending, boolean recursive) throws CannotFindDocumentsException {
	// Both dates, the order flag and recursive are forwarded untouched, and the List comes back
	// without wrapping, unlike the array form of retrieveDocumentsByDateModified.
	return ((ExtendedMetaStoreFolder) realFolder).retrieveDocumentsByDateModified(begin, end, ascending, recursive);
    }
}
