/*
 * A document object that carries only identity (UID, UID type, name and path), all set together by
 * setState. Every other getter returns null, false, 0 or -1, and most mutators do nothing. Rename,
 * move and deleteWithChangeSet throw their respective exceptions, and expired always reports true.
 * Equality and hashing use the UID alone, so it matches any MetaStoreDocument with the same UID.
 */
package com.ixrotia.metastore.sql;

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

public class MockMetaStoreDocument implements ExtendedMetaStoreDocument {
    private static final LogWrapper LOG = new LogWrapper(MockMetaStoreDocument.class, "com.ixrotia.metastore.sql");
    /**
     * All four fields stay null until setState, the only method that writes them.
     */
    private String                  uid = null;
    private String                  uidType = null ;
    private String                  name = null;
    private String                  path = null;

    public MockMetaStoreDocument() {
    }

    /**
     * Sets all four fields at once, without validation. A non-null uid must be set before equals
     * or hashCode, which dereference getUID.
     */
    public void setState(String uid, String uidType, String name, String path) {
        this.uid = uid;
        this.uidType = uidType ;
        this.name = name;
        this.path = path;
    }

    public MetaStore getStore() {
        return null;
    }

    public String getUID() {
        return uid;
    }

    public String getUIDType() {
        return this.uidType ;
    }

    /**
     * Compares by UID only, so two documents with UID "u1" but different names or paths are equal.
     * It works against any MetaStoreDocument implementation.
     */
    public boolean equals(Object object) {
        boolean result = false;
        if (this == object) {
            result = true;
        } else if (object != null && object instanceof MetaStoreDocument) {
            MetaStoreDocument other = (MetaStoreDocument)object;
            // Gives false when the other document's UID is null, because String.equals returns
            // false for null.
            result = this.getUID().equals(other.getUID());
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Uses the same UID as equals, which keeps hashing consistent with equality.
     */
    public int hashCode() {
        return getUID().hashCode();
    }

    public String getName() {
        return name;
    }

    /**
     * The title is simply the name.
     */
    public String getTitle() {
        return getName();
    }

    public String getAbstract() {
        return null;
    }

    public Date getDateCreated() {
        return null;
    }

    public Date getDateModified() {
        return null;
    }

    public Date getDateExpires() {
        return null;
    }
    
    public boolean getCheckExpiration() {
    	return false;
    }

    public String getFolderUID() {
        return null;
    }

    public MetaStoreFolder getFolder() {
        return null;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return null;
    }

    /**
     * These no-op methods are final, so a subclass cannot give caching or lifecycle calls real
     * behaviour.
     */
    public final void cache() {
    }

    public final void cache(int expire_age) {
    }

    public final void uncache() {
    }

    public void setType(String type) {
    }

    public void setContents( Node node ) {
    }

    public void setContents(String string_value) {
    }

    public void setContents(Object object_value) {
    }

    public void setContents(byte [] data_bytes) {
    }

    public void setContents( InputStream in, int read ) {
    }

    public boolean setContents(URL url, long timeout_in_millis) {
        return false;
    }

    public void setContents(URL url) {
    }

    public boolean setAbsoluteContents(URL url, long timeout_in_millis) {
        return false;
    }

    public void setAbsoluteContents(URL url) {
    }

    public void setExpiration(int expire_minutes) {
    }

    public int getExpiration() {
        return 0;
    }

    public InputStream getBinaryStream() {
        return null;
    }

    public Document getDocument() {
        return null;
    }

    public Element getElement() {
        return null;
    }

    public String getText() {
        return null;
    }

    public byte[] getData() {
        return null;
    }

    public Object getObject() {
        return null;
    }

    public WebData getWebData() {
        return null;
    }

    public Date getDateProperty(String propert_name) {
        return null;
    }

    public int getIntProperty(String propert_name) {
        // Returns -1 for any name, while getIntegerProperty returns null for the same lookup.
        return -1;
    }

    public Integer getIntegerProperty(String name) {
        return null;
    }

    public String getProperty(String propert_name) {
        return null;
    }

    public String getProperty(String name, String default_value) {
        return null;
    }

    public String[] getProperties() {
        return null;
    }

    public Hashtable getPropertiesHash() {
        return null;
    }

    public String getStringProperty(String propert_name) {
        return null;
    }

    public void setProperty(String propert_name, String propertyValue) {
    }

    public void setIntProperty(String propert_name, int propertyValue) {
    }

    public void clearProperties() {
    }

    public void deleteProperty(String propert_name) {
    }

    public void setStringProperty(String propert_name, String value) {
    }

    public void setDateProperty(String propert_name, Date value) {
    }

    public void setIntegerProperty(String propert_name, int value) {
    }

    public final void create() {
    }

    public final void reload() {
    }

    public final void refresh() {
    }

    /**
     * Always reports the document as expired.
     */
    public boolean expired() {
        return true;
    }

    private boolean isExpired() {
        return true;
    }

    public Element getNode(Document doc, boolean includeDocProperties, boolean includeDocContents, boolean expandDocContents, String path) {
        return null;
    }

    /**
     * Reports -1 rather than 0 for the size.
     */
    public long getSize() {
        return -1;
    }

    public final void storeContents() {
    }

    public final void loadContents() {
    }

    public final void unloadContents() {
    }

    public void deleteContents() {
    }

    public void update() {
    }

    public boolean canRename() {
        return false;
    }

    /**
     * canRename returns false, and calling rename anyway throws instead of returning a Collection.
     */
    public Collection rename(String newName) throws CannotRenameDocumentException {
        throw new CannotRenameDocumentException("Mock object cannot be renamed");
    }

    public boolean canMoveInto(MetaStoreFolder newParentFolder) {
        return false;
    }

    /**
     * canMoveInto returns false for every folder, and moveInto throws regardless of the target.
     */
    public Collection moveInto(MetaStoreFolder newParentFolder) throws CannotMoveDocumentException {
        throw new CannotMoveDocumentException("Mock object cannot be moved");
    }

    /**
     * Plain delete does nothing silently, whereas deleteWithChangeSet throws.
     */
    public void delete() {
    }

    public Collection deleteWithChangeSet() throws CannotDeleteDocumentException {
        throw new CannotDeleteDocumentException("Mock object cannot be deleted");
    }

    public void copyInto(MetaStoreDocument targetDocument) {
    }

    /**
     * Builds Object's default string followed by the folder UID (always null here), the UID and
     * the name. For example, uid "u1" and name "report" give "...MockMetaStoreDocument@<hash> null
     * u1 report".
     */
    public String toString(){
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" ").append(getFolderUID()).append(" ").append(getUID()).append(" ").append(getName());
        return result.toString();
    }
}
