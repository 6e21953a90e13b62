/*
 * Wraps a MetaStoreDocument and forwards nearly every call to it unchanged, so the wrapper can
 * stand in wherever a document is expected. It keeps two flags of its own: changed is set by
 * metadata edits, and expired is set by delete. Folders and documents cross the boundary in
 * wrapped form. getFolder re-wraps the real document's folder through ContentManager.lazyWrap.
 * copyInto, moveInto and canMoveInto unwrap their arguments first, so the wrapped store only ever
 * sees its own objects. The extended rename, move and delete operations need the wrapped document
 * to also be an ExtendedMetaStoreDocument.
 */
package com.ixrotia.content;

import com.ixrotia.common.WebData;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.metastore.extended.CannotDeleteDocumentException;
import com.ixrotia.metastore.extended.CannotMoveDocumentException;
import com.ixrotia.metastore.extended.CannotRenameDocumentException;
import com.ixrotia.metastore.extended.ExtendedMetaStoreDocument;
import com.garderen.portal.log.LogWrapper;

import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

//inherit javadocs
class ContentDocument implements ExtendedMetaStoreDocument 
{
    private static final LogWrapper LOG = new LogWrapper(ContentDocument.class, "com.ixrotia.content");
    /**
     * Target of every delegated call; it is set once in the constructor and never replaced.
     */
    private MetaStoreDocument realDocument;
    /**
     * Set to true by setType, by every property setter, by deleteProperty and by clearProperties;
     * the setContents overloads, deleteContents and storeContents leave it as it is, so it tracks
     * metadata edits rather than content edits.
     */
    private boolean changed = false;
    private boolean isErrored = false;
    /**
     * Lets this wrapper report itself expired once delete has been called, even if the wrapped
     * document does not yet say so.
     */
    private boolean expired = false;

    //inherit javadocs
    ContentDocument(MetaStoreDocument realDocument) {
	// No null check is made, so a null argument surfaces later as a NullPointerException on the
	// first delegated call.
	this.realDocument = realDocument;
    }

    //inherit javadocs
    public void setExpiration(int seconds) {
	realDocument.setExpiration(seconds);
    }

    //inherit javadocs
    public String getStringProperty(String name) {
	return realDocument.getStringProperty(name);
    }

    //inherit javadocs
    public void cache() {
	realDocument.cache();
    }

    //inherit javadocs
    public void update() {
	realDocument.update();
    }

    //inherit javadocs
    public void loadContents() {
	realDocument.loadContents();
    }

    //inherit javadocs
    public void setType(String value) {
	realDocument.setType(value);
	changed = true;
    }

    //inherit javadocs
    public Date getDateCreated() {
	return realDocument.getDateCreated();
    }

    //inherit javadocs
    public void deleteProperty(String key) {
	realDocument.deleteProperty(key);
	changed = true;
    }

    //inherit javadocs
    public void setIntegerProperty(String key, int value) {
	realDocument.setIntegerProperty(key, value);
	changed = true;
    }

    //inherit javadocs
    public void delete() {
	// The flag is raised before delegating, so expired() returns true even if the underlying
	// delete throws part way through.
	expired = true;
	realDocument.delete();
    }

    //inherit javadocs
    public void setIntProperty(String key, int value) {
	realDocument.setIntProperty(key, value);
	changed = true;
    }

    //inherit javadocs
    public long getSize() {
	return realDocument.getSize();
    }

    //inherit javadocs
    public Document getDocument() {
	return realDocument.getDocument();
    }

    //inherit javadocs
    public boolean expired() {
	// The local flag wins; the wrapped document is consulted only when this wrapper has not been
	// deleted.
	if(expired) {
	    return true;
	}
	return realDocument.expired();
    }

    //inherit javadocs
    public MetaStoreFolder getFolder() {
	// The folder is passed through ContentManager.lazyWrap instead of being returned raw, so
	// navigation from a wrapped document continues with wrapped objects.
	return ContentManager.lazyWrap(realDocument.getFolder());
    }

    //inherit javadocs
    public void setContents(byte[] data) {
	// Content replacement is delegated without setting changed; only metadata mutators mark the
	// wrapper changed.
	realDocument.setContents(data);
    }

    //inherit javadocs
    public MetaStore getStore() {
	return realDocument.getStore();
    }

    //inherit javadocs
    public void setContents(Node node) {
	realDocument.setContents(node);
    }

    //inherit javadocs
    public String[] getProperties() {
	return realDocument.getProperties();
    }

    //inherit javadocs
    public void clearProperties() {
	// Counts as a change even when the document had no properties to clear.
	realDocument.clearProperties();
	changed = true;
    }

    //inherit javadocs
    public String getTitle() {
	return realDocument.getTitle();
    }

    //inherit javadocs
    public void setProperty(String key, String value) {
	realDocument.setProperty(key, value);
	changed = true;
    }

    //inherit javadocs
    public boolean setContents(URL url, long timeoutMillis) {
	// The wrapped document's success result is returned unchanged; this wrapper adds no timeout
	// handling of its own.
	return realDocument.setContents(url, timeoutMillis);
    }

    //inherit javadocs
    public String getPath() {
	return realDocument.getPath();
    }

    //inherit javadocs
    public Element getNode(Document doc, boolean dispHeader, boolean dispProps, boolean dispAdmin, String imagesPath) {
	return realDocument.getNode(doc, dispHeader, dispProps, dispAdmin, imagesPath);
    }

    //inherit javadocs
    public boolean setAbsoluteContents(URL url, long timeoutMillis) {
	return realDocument.setAbsoluteContents(url, timeoutMillis);
    }

    //inherit javadocs
    public String getAbstract() {
	return realDocument.getAbstract();
    }

    //inherit javadocs
    public String getName() {
	return realDocument.getName();
    }

    //inherit javadocs
    public Date getDateProperty(String key) {
	return realDocument.getDateProperty(key);
    }

    //inherit javadocs
    public void cache(int minutes) {
	realDocument.cache(minutes);
    }

    //inherit javadocs
    public Element getElement() {
	return realDocument.getElement();
    }

    //inherit javadocs
    public void create() {
	realDocument.create();
    }

    //inherit javadocs
    public String getProperty(String key) {
	return realDocument.getProperty(key);
    }

    //inherit javadocs
    public void storeContents() {
	realDocument.storeContents();
    }

    //inherit javadocs
    public void setDateProperty(String key, Date value) {
	realDocument.setDateProperty(key, value);
	changed = true;
    }

    //inherit javadocs
    public void setContents(InputStream is, int blockSize) {
	realDocument.setContents(is, blockSize);
    }

    //inherit javadocs
    public int getIntProperty(String key) {
	return realDocument.getIntProperty(key);
    }

    //inherit javadocs
    public Date getDateModified() {
	return realDocument.getDateModified();
    }

    //inherit javadocs
    public WebData getWebData() {
	return realDocument.getWebData();
    }

    //inherit javadocs
    public Integer getIntegerProperty(String key) {
	return realDocument.getIntegerProperty(key);
    }

    //inherit javadocs
    public void reload() {
	realDocument.reload();
    }

    //inherit javadocs
    public Hashtable getPropertiesHash() {
	return realDocument.getPropertiesHash();
    }

    //inherit javadocs
    public String getProperty(String key, String defaultValue) {
	return realDocument.getProperty(key, defaultValue);
    }

    //inherit javadocs
    public InputStream getBinaryStream() {
	return realDocument.getBinaryStream();
    }

    //inherit javadocs
    public void refresh() {
	realDocument.refresh();
    }

    //inherit javadocs
    public String getType() {
	return realDocument.getType();
    }

    //inherit javadocs
    public Object getObject() {
	return realDocument.getObject();
    }

    //inherit javadocs
    public String getText() {
	return realDocument.getText();
    }

    //inherit javadocs
    public void uncache() {
	realDocument.uncache();
    }

    //inherit javadocs
    public void setContents(URL url) {
	realDocument.setContents(url);
    }

    //inherit javadocs
    public void deleteContents() {
	realDocument.deleteContents();
    }

    //inherit javadocs
    public byte[] getData() {
	return realDocument.getData();
    }

    //inherit javadocs
    public void setContents(Object object) {
	realDocument.setContents(object);
    }

    //inherit javadocs
    public void setContents(String text) {
	realDocument.setContents(text);
    }

    //inherit javadocs
    public void setAbsoluteContents(URL url) {
	realDocument.setAbsoluteContents(url);
    }

    //inherit javadocs
    public void setStringProperty(String key, String value) {
	realDocument.setStringProperty(key, value);
	changed = true;
    }

    //inherit javadocs
    public int getExpiration() {
	return realDocument.getExpiration();
    }

    //inherit javadocs
    public void unloadContents() {
	realDocument.unloadContents();
    }

    //package level
    boolean isErrored() {
	return isErrored;
    }

    //inherit javadocs
    public void copyInto(MetaStoreDocument doc) {
	// A wrapped target is unwrapped so that the real document copies into another real document.
	// For example, if doc is a ContentDocument around document B, the call becomes
	// realDocument.copyInto(B). Any other MetaStoreDocument is passed through as given.
	if(doc instanceof ContentDocument) {
	    doc = ((ContentDocument) doc).realDocument;
	}
	realDocument.copyInto(doc);
    }

    //inherit doc
    public String getUID() {
	return realDocument.getUID();
    }

    //inherit doc
    public String getUIDType() {
	return realDocument.getUIDType();
    }

    //inherit doc
    public Collection rename(String newName) throws CannotRenameDocumentException {
	// Requires the wrapped document to implement ExtendedMetaStoreDocument; otherwise the cast
	// throws ClassCastException before any rename is tried. The collection returned by the real
	// rename is passed straight back.
	return ((ExtendedMetaStoreDocument) realDocument).rename(newName);
    }

    //inherit doc
    public Collection moveInto(MetaStoreFolder parent) throws CannotMoveDocumentException {
	// The parent must be a ContentFolder, whose realFolder is what the underlying store receives.
	// Any other folder type causes a ClassCastException. A null parent causes a
	// NullPointerException when realFolder is read.
	return ((ExtendedMetaStoreDocument) realDocument).moveInto(((ContentFolder) parent).realFolder);
    }

    //inherit doc
    public Collection deleteWithChangeSet() throws CannotDeleteDocumentException {
	// Unlike delete(), this path does not set the expired flag, so expired() here depends only on
	// the wrapped document.
	return ((ExtendedMetaStoreDocument) realDocument).deleteWithChangeSet();
    }

    //inherit doc
    public boolean canRename() {
	// Uses the same cast as rename, so this check fails with ClassCastException instead of
	// returning false when the wrapped document lacks the extended interface.
	return ((ExtendedMetaStoreDocument) realDocument).canRename();
    }

    //inherit doc
    public boolean canMoveInto(MetaStoreFolder parent) {
	// Unwraps the parent the same way moveInto does, so a non-ContentFolder parent throws rather
	// than answering false.
	return ((ExtendedMetaStoreDocument) realDocument).canMoveInto(((ContentFolder) parent).realFolder);
    }
    
}
