/*
 * Implements the whole folder interface with only identity behind it: setState fills the three
 * fields after the no-argument constructor, and the getters of uid, uid type, path and name read
 * them back. No member reaches a store or a database, so an instance holds no connection. Callers
 * that walk folders must check each array and hash result for null, since none of them is an empty
 * array.
 */
package com.ixrotia.metastore.sql;

import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;

import java.net.URL;
import java.util.Date;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Carries only uid, uid type and path, all set through setState, and the name taken from the
 * path. Other getters return null, false or -1, and mutators do nothing. Stands for a folder
 * that no longer exists: one being deregistered, or a path cached as missing.
 */
public class MockMetaStoreFolder implements MetaStoreFolder {
    /**
     * Stays null until setState is called; getUID returns it unchanged.
     */
    private String uid = null;
    private String uidType = null;
    /**
     * Slash-separated path and the only source of getName, so changing it through setState also
     * changes the name.
     */
    private String path = null;

    public MockMetaStoreFolder() {
    }

    /**
     * May be called again to reuse the instance for another folder; nothing reads or checks the
     * values on the way in, so nulls are kept as given.
     */
    public void setState(String uid, String uidType, String path) {
        this.uid = uid;
        this.uidType = uidType;
        this.path = path;
    }

    public String getUID() {
        return uid;
    }

    public String getUIDType() {
        return uidType;
    }

    public MetaStore getStore() {
        return null;
    }

    /**
     * -1 marks that no database row backs the folder.
     */
    public int getID() {
        return -1;
    }

    /**
     * Takes the text after the last slash: "/reports/monthly" gives "monthly"; a path with no
     * slash, such as "monthly", is returned whole because lastIndexOf gives -1; and a trailing
     * slash gives "".
     */
    public String getName() {
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public String[] getPathFolderNames() {
        return null;
    }

    public MetaStoreFolder getParent() {
        return null;
    }

    public MetaStoreFolder getRoot() {
        return null;
    }

    /**
     * False even for a path of "/", since no parent or root is known; getParent and getRoot
     * likewise return null.
     */
    public boolean isRoot() {
        return false;
    }

    /**
     * Does nothing; the uid, uid type and path stay as setState left them.
     */
    public void delete() {
    }

    public MetaStoreFolder[] getChildFolders() {
        return null;
    }

    public String[] getChildFolderNames() {
        return null;
    }

    /**
     * Null rather than an empty array: a loop such as the one in ImportExportTool.exportFolder
     * guards with documents != null before it reads length.
     */
    public MetaStoreDocument[] getDocuments() {
        return null;
    }

    public String[] getDocumentNames() {
        return null;
    }

    public String[] getProperties() {
        return null;
    }

    /**
     * Null, which ImportExportTool.exportProperties treats as a folder with no properties.
     */
    public Hashtable getPropertiesHash() {
        return null;
    }

    public MetaStoreFolder getFolder(String relPath) {
        return null;
    }

    public MetaStoreFolder getFolder(String relPath, boolean allowCreate) {
        return null;
    }

    public MetaStoreFolder createFolder(String relPath) {
        return null;
    }

    public MetaStoreDocument createDocument(String name) {
        return null;
    }

    public MetaStoreDocument getDocument(String name) {
        return null;
    }

    public MetaStoreDocument getDocument(String name, boolean allowCreate) {
        return null;
    }

    public MetaStoreDocument storeDocument(String name, Node soure) {
        return null;
    }

    public MetaStoreDocument storeDocument(String name, String source) {
        return null;
    }

    public MetaStoreDocument storeDocument(String name, Object source) {
        return null;
    }

    public MetaStoreDocument storeDocument(String name, Byte[] source) {
        return null;
    }

    public MetaStoreDocument storeDocument(String name, byte[] source) {
        return null;
    }

    public MetaStoreDocument storeNode(String name, Node soure) {
        return null;
    }

    public MetaStoreDocument storeString(String name, String source) {
        return null;
    }

    public MetaStoreDocument storeObject(String name, Object source) {
        return null;
    }

    public MetaStoreDocument storeBytes(String name, Byte[] source) {
        return null;
    }

    public MetaStoreDocument storeURL(String name, URL source) {
        return null;
    }

    /**
     * Copies nothing, so the target folder is left unchanged.
     */
    public void copyInto(MetaStoreFolder toFolder) {
    }

    public Element getTree() {
        return null;
    }

    public Element getTree(boolean includeDocuments) {
        return null;
    }

    public Element getTree(Document doc, boolean includeFolders, boolean includeDocuments, boolean includeFolderProps, boolean includeDocProps, boolean includeDocContents, boolean includeExpiredDocs, String rootElemName) {
        return null;
    }

    public void clearProperties() {
    }

    public void deleteProperty(String name) {
    }

    public int getIntProperty(String name) {
        return -1;
    }

    public int getIntProperty(String name, int defaultValue) {
        return -1;
    }

    public void setIntProperty(String name, int value) {
    }

    public Integer getIntegerProperty(String name) {
        return null;
    }

    public void setIntegerProperty(String name, int value) {
    }

    public String getProperty(String name, String defaultValue) {
        return null;
    }

    public String getProperty(String name) {
        return null;
    }

    public void setProperty(String name, String value) {
    }

    public void setProperty(String name, int value) {
    }

    public String getStringProperty(String name) {
        return null;
    }

    public void setStringProperty(String name, String value) {
    }

    public Date getDateProperty(String name) {
        return null;
    }

    public void setDateProperty(String name, Date value) {
    }

    /**
     * Each retrieve method returns null instead of an empty array, whatever name or range is asked
     * for.
     */
    public MetaStoreFolder[] retrieveFoldersByDateProperty(String name, Date beginDate, Date endDate, boolean everything) {
        return null;
    }

    public MetaStoreFolder[] retrieveFoldersByIntegerProperty(String name, int beginDate, int endDate, boolean everything) {
        return null;
    }

    public MetaStoreFolder[] retrieveFoldersByIntegerProperty(String name, int value) {
        return null;
    }

    public MetaStoreFolder[] retrieveFoldersByStringProperty(String name, String value) {
        return null;
    }

    public MetaStoreDocument[] retrieveDocumentsByDateProperty(String name, Date beginDate, Date endDate, boolean everything) {
        return null;
    }

    public MetaStoreDocument[] retrieveDocumentsByIntegerProperty(String name, int beginDate, int endDate, boolean everything) {
        return null;
    }

    public MetaStoreDocument[] retrieveDocumentsByIntegerProperty(String name, int value) {
        return null;
    }

    public MetaStoreDocument[] retrieveDocumentsByStringProperty(String name, String value) {
        return null;
    }

    public MetaStoreDocument[] retrieveDocumentsByDateModified(Date beginDate, Date endDate, boolean everything) {
        return null;
    }
}
