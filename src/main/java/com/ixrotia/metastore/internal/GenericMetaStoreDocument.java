/*
 * Represents one stored document as a handle that keeps its UID, folder UID, name, creation date
 * and expiry settings in fields, while contents, properties, the modified date and the UID type
 * are fetched from the backing GenericMetaStore on each call. Content setters get the store's
 * DocumentContents for this document, change it, then report the change through store.update with
 * a content code. Load failures are logged and give null rather than an exception. Renames and
 * moves go to the store first and change the local fields only after the store call returns.
 * getNode renders the document as a DOM element, and expired() deletes the document once its local
 * expiry moment has passed.
 */
package com.ixrotia.metastore.internal;

import com.ixrotia.common.WebData;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.metastore.extended.CannotDeleteDocumentException;
import com.ixrotia.metastore.extended.CannotMoveDocumentException;
import com.ixrotia.metastore.extended.CannotRenameDocumentException;
import com.ixrotia.metastore.extended.ExtendedMetaStoreDocument;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GenericMetaStoreDocument
    implements ExtendedMetaStoreDocument
{

    /**
     * Logger shared by all instances; the content load, update and delete failures caught below
     * are logged here rather than rethrown.
     */
    private static final LogWrapper LOG = new LogWrapper(com.ixrotia.metastore.internal.GenericMetaStoreDocument.class, "com.ixrotia.metastore.internal");
    /**
     * Codes handed to store.update through the private update(int) to say which aspect of the
     * document changed; setExpiration passes the literal 2, which equals
     * UPDATE_DOCUMENT_EXPIRATION_TIME.
     */
    public static final int UPDATE_DOCUMENT_CONTENT = 0;
    public static final int UPDATE_DOCUMENT_PROPERTY = 1;
    public static final int UPDATE_DOCUMENT_EXPIRATION_TIME = 2;
    /**
     * Backing store; contents, properties, the modified date and the UID type are fetched from it
     * on every call rather than held in this object.
     */
    private GenericMetaStore store;
    private String uid;
    private String folderUID;
    private String name;
    private Date created;
    /**
     * Only counts while checkExpiration is true; markForExpiration with a negative value clears
     * the flag but leaves the previous expires date in place.
     */
    private Date expires;
    private boolean checkExpiration;

    /**
     * The modified argument is not kept; getDateModified always asks the store.
     */
    public GenericMetaStoreDocument(GenericMetaStore store, String uid, String folderUID, String name, Date created, Date modified, Date expires, boolean checkExpiration)
    {
        this.store = store;
        this.uid = uid;
        this.folderUID = folderUID;
        this.name = name;
        this.created = created;
        this.expires = expires;
        this.checkExpiration = checkExpiration;
    }

    /**
     * Returns the store's top-level MetaStore, not the internal GenericMetaStore held in the
     * field.
     */
    public MetaStore getStore()
    {
        return store.getTopMetaStore();
    }

    public String getUID()
    {
        return uid;
    }

    protected void setUID(String newUID)
    {
        uid = newUID;
    }

    public String getUIDType()
    {
        return store.getUIDType(this);
    }

    /**
     * Equality is by UID alone, against any MetaStoreDocument implementation, so two handles for
     * the same stored document compare equal; hashCode uses the same UID to stay consistent, and
     * both need a non-null UID.
     */
    public boolean equals(Object object)
    {
        boolean result = false;
        if(this == object)
            result = true;
        else
        if(object != null && (object instanceof MetaStoreDocument))
        {
            MetaStoreDocument other = (MetaStoreDocument)object;
            result = getUID().equals(other.getUID());
        } else
        {
            result = false;
        }
        return result;
    }

    public int hashCode()
    {
        return getUID().hashCode();
    }

    public String getName()
    {
        return name;
    }

    protected void setName(String name)
    {
        this.name = name;
    }

    /**
     * getProperty yields "" for a missing or non-String title, so an empty title falls back to the
     * name; e.g. no "title" property and name "report.xml" gives "report.xml".
     */
    public String getTitle()
    {
        String title = getProperty("title");
        if(StringUtils.isEmpty(title))
            title = getName();
        return title;
    }

    /**
     * Tries "abstract", then "summary"; the result is never null, as the last step turns an empty
     * value into "".
     */
    public String getAbstract()
    {
        String summary = getProperty("abstract");
        if(StringUtils.isEmpty(summary))
            summary = getProperty("summary");
        if(StringUtils.isEmpty(summary))
            summary = "";
        return summary;
    }

    public Date getDateCreated()
    {
        return created;
    }

    protected void setDateCreated(Date created)
    {
        this.created = created;
    }

    public Date getDateModified()
    {
        return store.getModifiedDate(this);
    }

    public Date getDateExpires()
    {
        return expires;
    }

    protected void setDateExpires(Date expires)
    {
        this.expires = expires;
    }

    public boolean getCheckExpiration()
    {
        return checkExpiration;
    }

    protected void setCheckExpiration(boolean checkExpiration)
    {
        this.checkExpiration = checkExpiration;
    }

    public String getFolderUID()
    {
        return folderUID;
    }

    protected void setFolderUID(String folderUID)
    {
        this.folderUID = folderUID;
    }

    /**
     * Resolves the folder UID through the UIDRegistry singleton on each call; a UIDException is
     * logged at debug level and null is returned, which getPath passes on as a null path.
     */
    public MetaStoreFolder getFolder()
    {
        MetaStoreFolder result = null;
        try
        {
            result = (MetaStoreFolder)UIDRegistry.getInstance().getObjectFromUID(getFolderUID());
        }
        catch(UIDException ex)
        {
            LOG.debug((new StringBuffer()).append("Cannot get folder ").append(getFolderUID()).toString(), ex);
        }
        return result;
    }

    /**
     * Only the folder's UID is kept; getFolder looks the folder object up again when needed.
     */
    protected void setFolder(GenericMetaStoreFolder folder)
    {
        setFolderUID(folder.getUID());
    }

    public String getPath()
    {
        MetaStoreFolder folder = getFolder();
        return folder == null ? null : folder.getPath();
    }

    /**
     * Reads the type from the store's DocumentContents; unlike setType, there is no null check or
     * exception handling here.
     */
    public String getType()
    {
        return store.getDocumentContents(this).getType();
    }

    /**
     * These final cache methods have empty bodies and change nothing.
     */
    public final void cache()
    {
    }

    public final void cache(int expire_age)
    {
    }

    public final void uncache()
    {
    }

    /**
     * The finally block runs update with the content code on every path, including after the catch
     * logs and returns, and also when the store has no contents for this document.
     */
    public void setType(String type)
    {
        try {
            DocumentContents contents = store.getDocumentContents(this);
            if(contents != null)
                contents.setType(type);
        }
        catch(CannotUpdateDocumentContentsException ex) {
            LOG.error("Failed to set new type", ex);
            return;
        } finally {
            update(UPDATE_DOCUMENT_CONTENT);
        }
    }

    /**
     * Each setContents overload follows the same steps: fetch the contents from the store, hand
     * over the new value, then report a content update; update is skipped when
     * CannotUpdateDocumentContentsException is thrown, which is only logged.
     */
    public void setContents(Node node)
    {
        try
        {
            DocumentContents contents = store.getDocumentContents(this);
            contents.setContents(node);
            update(UPDATE_DOCUMENT_CONTENT);
        }
        catch(CannotUpdateDocumentContentsException ex)
        {
            LOG.error("Failed to set new type", ex);
        }
    }

    public void setContents(String text)
    {
        try
        {
            DocumentContents contents = store.getDocumentContents(this);
            contents.setContents(text);
            update(UPDATE_DOCUMENT_CONTENT);
        }
        catch(CannotUpdateDocumentContentsException ex)
        {
            LOG.error("Failed to set new type", ex);
        }
    }

    public void setContents(Object object)
    {
        try
        {
            DocumentContents contents = store.getDocumentContents(this);
            contents.setContents(object);
            update(UPDATE_DOCUMENT_CONTENT);
        }
        catch(CannotUpdateDocumentContentsException ex)
        {
            LOG.error("Failed to set new type", ex);
        }
    }

    public void setContents(byte data[])
    {
        try
        {
            DocumentContents contents = store.getDocumentContents(this);
            contents.setContents(data);
            update(UPDATE_DOCUMENT_CONTENT);
        }
        catch(CannotUpdateDocumentContentsException ex)
        {
            LOG.error("Failed to set new type", ex);
        }
    }

    public void setContents(InputStream in, int size)
    {
        try
        {
            DocumentContents contents = store.getDocumentContents(this);
            contents.setContents(in, size);
            update(UPDATE_DOCUMENT_CONTENT);
        }
        catch(CannotUpdateDocumentContentsException ex)
        {
            LOG.error("Failed to set new type", ex);
        }
    }

    /**
     * Returns the flag from DocumentContents; it stays false when the update exception is caught,
     * while a plain false result from the contents still leads to update being called.
     */
    public boolean setContents(URL url, long timeout_in_millis)
    {
        boolean result = false;
        try
        {
            DocumentContents contents = store.getDocumentContents(this);
            result = contents.setContents(url, timeout_in_millis);
            update(UPDATE_DOCUMENT_CONTENT);
        }
        catch(CannotUpdateDocumentContentsException ex)
        {
            LOG.error("Failed to set new type", ex);
        }
        return result;
    }

    /**
     * Uses a fixed 10000 ms timeout; a false result from either a timeout or a caught update
     * failure is logged as a timeout.
     */
    public void setContents(URL url)
    {
        if(!setContents(url, 10000L))
            LOG.error((new StringBuffer()).append("setContents() timed out on URL: ").append(url).toString());
    }

    /**
     * Same steps as setContents(URL, long), but through setAbsoluteContents on the contents
     * object.
     */
    public boolean setAbsoluteContents(URL url, long timeout_in_millis)
    {
        boolean result = false;
        try
        {
            DocumentContents contents = store.getDocumentContents(this);
            result = contents.setAbsoluteContents(url, timeout_in_millis);
            update(UPDATE_DOCUMENT_CONTENT);
        }
        catch(CannotUpdateDocumentContentsException ex)
        {
            LOG.error("Failed to set new type", ex);
        }
        return result;
    }

    public void setAbsoluteContents(URL url)
    {
        if(!setAbsoluteContents(url, 10000L))
            LOG.error((new StringBuffer()).append("setAbsoluteContents() timed out on URL: ").append(url.toString()).toString());
    }

    /**
     * The local fields are changed before the store is told, and the literal 2 is
     * UPDATE_DOCUMENT_EXPIRATION_TIME.
     */
    public void setExpiration(int expire_minutes)
    {
        markForExpiration(expire_minutes);
        update(2);
    }

    /**
     * Zero or more minutes arms expiry at now plus that many minutes, e.g. 30 gives now + 30 *
     * 60000 = now + 1,800,000 ms, and 0 makes the document expire at once. A negative value only
     * turns the check off. The cast to long before multiplying keeps large minute counts from
     * overflowing int.
     */
    private void markForExpiration(int expire_minutes)
    {
        if(expire_minutes >= 0)
        {
            checkExpiration = true;
            expires = new Date(System.currentTimeMillis() + (long)expire_minutes * 60000L);
        } else
        {
            checkExpiration = false;
        }
    }

    /**
     * Returns the expiry moment as whole minutes since the epoch (milliseconds divided by 60000,
     * then narrowed to int), or 0 when expiry is off; expires must be non-null while the flag is
     * set.
     */
    public int getExpiration()
    {
        if(checkExpiration)
            return (int)(expires.getTime() / 60000L);
        else
            return 0;
    }

    /**
     * The content getters below share one pattern: fetch the store's DocumentContents and read one
     * form of it; CannotLoadDocumentContentsException is logged and null is returned, so callers
     * must handle null.
     */
    public InputStream getBinaryStream()
    {
        InputStream result = null;
        try
        {
            DocumentContents contents = store.getDocumentContents(this);
            result = contents.getBinaryStream();
        }
        catch(CannotLoadDocumentContentsException ex)
        {
            LOG.error("Failed to load content", ex);
        }
        return result;
    }

    public Document getDocument()
    {
        Document result = null;
        try
        {
            DocumentContents contents = store.getDocumentContents(this);
            result = contents.getDocument();
        }
        catch(CannotLoadDocumentContentsException ex)
        {
            LOG.error("Failed to load content", ex);
        }
        return result;
    }

    public Element getElement()
    {
        Element result = null;
        try
        {
            DocumentContents contents = store.getDocumentContents(this);
            result = contents.getElement();
        }
        catch(CannotLoadDocumentContentsException ex)
        {
            LOG.error("Failed to load content", ex);
        }
        return result;
    }

    public String getText()
    {
        String result = null;
        try
        {
            DocumentContents contents = store.getDocumentContents(this);
            result = contents.getText();
        }
        catch(CannotLoadDocumentContentsException ex)
        {
            LOG.error("Failed to load content", ex);
        }
        return result;
    }

    public byte[] getData()
    {
        byte result[] = null;
        try
        {
            DocumentContents contents = store.getDocumentContents(this);
            result = contents.getData();
        }
        catch(CannotLoadDocumentContentsException ex)
        {
            LOG.error("Failed to load content", ex);
        }
        return result;
    }

    public Object getObject()
    {
        Object result = null;
        try
        {
            DocumentContents contents = store.getDocumentContents(this);
            result = contents.getObject();
        }
        catch(CannotLoadDocumentContentsException ex)
        {
            LOG.error("Failed to load content", ex);
        }
        return result;
    }

    public WebData getWebData()
    {
        WebData result = null;
        try
        {
            DocumentContents contents = store.getDocumentContents(this);
            result = contents.getWebData();
        }
        catch(CannotLoadDocumentContentsException ex)
        {
            LOG.error("Failed to load content", ex);
        }
        return result;
    }

    /**
     * The typed property getters look the raw value up in the store's property map and return it
     * only if it has the expected class; a value of another type reads as absent, e.g. an Integer
     * 5 under "count" gives null from getDateProperty.
     */
    public Date getDateProperty(String propertyName)
    {
        Date result = null;
        Object prop = store.getProperties(this).get(propertyName);
        if(prop instanceof Date)
            result = (Date)prop;
        return result;
    }

    /**
     * -1 stands for a missing or non-Integer value, so it cannot be told apart from a stored -1.
     */
    public int getIntProperty(String propertyName)
    {
        Integer propertyValue = getIntegerProperty(propertyName);
        return propertyValue == null ? -1 : propertyValue.intValue();
    }

    public Integer getIntegerProperty(String propertyName)
    {
        Integer result = null;
        Object prop = store.getProperties(this).get(propertyName);
        if(prop instanceof Integer)
            result = (Integer)prop;
        return result;
    }

    /**
     * Missing or non-String values come back as "", never null.
     */
    public String getProperty(String name)
    {
        return getProperty(name, "");
    }

    public String getProperty(String propertyName, String defaultValue)
    {
        String propertyValue = getStringProperty(propertyName);
        return propertyValue == null ? defaultValue : propertyValue;
    }

    /**
     * Returns the property names as a new array built from the store's key set.
     */
    public String[] getProperties()
    {
        return (String[])store.getProperties(this).keySet().toArray(new String[0]);
    }

    /**
     * Copies the store's map into a new Hashtable, so changes to the result do not reach the
     * store; Hashtable rejects null keys and values, so the copy throws NullPointerException if
     * the map holds any.
     */
    public Hashtable getPropertiesHash()
    {
        return new Hashtable(store.getProperties(this));
    }

    public String getStringProperty(String propertyName)
    {
        String result = null;
        Object prop = store.getProperties(this).get(propertyName);
        if(prop instanceof String)
            result = (String)prop;
        return result;
    }

    /**
     * setProperty, setIntProperty and the typed setters all end in store.setProperty; unlike
     * content changes, they do not call update here.
     */
    public void setProperty(String propertyName, String propertyValue)
    {
        setStringProperty(propertyName, propertyValue);
    }

    public void setIntProperty(String propertyName, int propertyValue)
    {
        setIntegerProperty(propertyName, propertyValue);
    }

    public void clearProperties()
    {
        store.clearProperties(this);
    }

    public void deleteProperty(String propertyName)
    {
        store.deleteProperty(this, propertyName);
    }

    public void setStringProperty(String propertyName, String value)
    {
        store.setProperty(this, propertyName, value);
    }

    public void setDateProperty(String propertyName, Date value)
    {
        store.setProperty(this, propertyName, value);
    }

    public void setIntegerProperty(String propertyName, int value)
    {
        store.setProperty(this, propertyName, value);
    }

    /**
     * create, reload and refresh are final and have empty bodies.
     */
    public final void create()
    {
    }

    public final void reload()
    {
    }

    public final void refresh()
    {
    }

    /**
     * Deletes through delete() when expiry is on and has passed; since deleteWithChangeSet then
     * sets expiry to now, a later call finds the document expired again and repeats the delete.
     */
    public boolean expired()
    {
        boolean result = false;
        if(isExpired())
        {
            delete();
            result = true;
        }
        return result;
    }

    /**
     * True only when the check is on, an expiry date exists and it is at or before the current
     * time; equality counts as expired.
     */
    private boolean isExpired()
    {
        return checkExpiration && expires != null && expires.getTime() <= System.currentTimeMillis();
    }

    /**
     * Builds a "document" element in the given Document, or returns null when doc is null. It sets
     * name, an optional path, created and modified as epoch milliseconds, and type, plus expires
     * as Date.toString text only while expiry is on.
     */
    public Element getNode(Document doc, boolean include_doc_properties, boolean include_doc_contents, boolean parse_doc_contents, String base_path)
    {
        Element document_element = null;
        if(doc != null)
        {
            document_element = doc.createElement("document");
            document_element.setAttribute("name", getName());
            String path = getPath();
            // Strips the normalized base path but keeps its last character; e.g. path "/a/b/doc"
            // with base "/a/" gives substring(2) = "/b/doc", so the result still starts with the
            // separator.
            if(path != null && !StringUtils.isEmpty(base_path))
            {
                base_path = store.normalizePath(base_path);
                if(path.startsWith(base_path))
                    path = path.substring(base_path.length() - 1);
            }
            if(path != null)
                document_element.setAttribute("path", path);
            // getDateCreated and getDateModified must not be null here, or getTime throws.
            document_element.setAttribute("created", (new StringBuffer()).append("").append(getDateCreated().getTime()).toString());
            document_element.setAttribute("modified", (new StringBuffer()).append("").append(getDateModified().getTime()).toString());
            document_element.setAttribute("type", getType());
            if(getCheckExpiration())
                document_element.setAttribute("expires", (new StringBuffer()).append("").append(getDateExpires()).toString());
            // Property values are turned into text with StringUtils.toString whatever their type;
            // entries with an empty name are skipped.
            Hashtable document_properties = getPropertiesHash();
            if(include_doc_properties && document_properties != null)
            {
                Enumeration e = document_properties.keys();
                do
                {
                    if(!e.hasMoreElements())
                        break;
                    String name = StringUtils.toString(e.nextElement());
                    String value = StringUtils.toString(document_properties.get(name));
                    if(!StringUtils.isEmpty(name))
                    {
                        Element property = doc.createElement("property");
                        property.setAttribute("name", name);
                        property.setAttribute("value", value);
                        document_element.appendChild(property);
                    }
                } while(true);
            }
            // With parsing on, contents are added as a parsed element only when the type contains
            // "xml". With parsing off, only types containing "text" are added, as a text node.
            // Other types add no contents.
            if(include_doc_contents)
            {
                String type = getType();
                if(parse_doc_contents)
                {
                    if(StringUtils.contains(type, "xml"))
                    {
                        Element element = getElement();
                        if(element != null)
                            document_element.appendChild(element);
                    }
                } else
                if(StringUtils.contains(type, "text"))
                {
                    String text = getText();
                    try
                    {
                        document_element.appendChild(doc.createTextNode(text));
                    }
                    catch(DOMException dx)
                    {
                        // A DOM failure while adding the text is logged, and the element is
                        // returned without it.
                        LOG.error(dx);
                    }
                }
            }
        }
        return document_element;
    }

    /**
     * Like getType, this fetches the contents without a null check.
     */
    public long getSize()
    {
        return store.getDocumentContents(this).getSize();
    }

    /**
     * storeContents, loadContents and unloadContents are final and have empty bodies.
     */
    public final void storeContents()
    {
    }

    public final void loadContents()
    {
    }

    public final void unloadContents()
    {
    }

    /**
     * update is reported only when the contents report that they were deleted; a delete exception
     * is logged.
     */
    public void deleteContents()
    {
        try
        {
            // lock on the interned UID so concurrent deletes of the same document are serialized
            synchronized(getUID().intern())
            {
                DocumentContents contents = store.getDocumentContents(this);
                if(contents.delete())
                    update(UPDATE_DOCUMENT_CONTENT);
            }
        }
        catch(CannotDeleteDocumentContentsException ex)
        {
            LOG.error("Failed to delete content", ex);
        }
    }

    /**
     * The public update() does nothing; changes reach the store through the private update(int)
     * below.
     */
    public void update()
    {
    }

    /**
     * Every content or expiry change in this class ends here with one of the UPDATE_ codes.
     */
    private void update(int updateType)
    {
        store.update(this, updateType);
    }

    public boolean canRename()
    {
        return true;
    }

    /**
     * The store renames first; the local name changes only if that call returns, so a
     * CannotRenameDocumentException leaves this object unchanged.
     */
    public Collection rename(String newName)
        throws CannotRenameDocumentException
    {
        Collection result = store.rename(this, newName);
        name = newName;
        return result;
    }

    /**
     * Runs the same checks as moveInto and turns a failure into false.
     */
    public boolean canMoveInto(MetaStoreFolder folder)
    {
        boolean result = true;
        try
        {
            checkIfCanMoveInto(folder);
        }
        catch(CannotMoveDocumentException ex)
        {
            result = false;
        }
        return result;
    }

    /**
     * The checks run before the store moves anything, and the local folder UID is updated only
     * after store.moveInto returns.
     */
    public Collection moveInto(MetaStoreFolder folder)
        throws CannotMoveDocumentException
    {
        Collection result = null;
        checkIfCanMoveInto(folder);
        result = store.moveInto(this, folder);
        setFolderUID(folder.getUID());
        return result;
    }

    /**
     * The checks run in this order: non-null folder, a GenericMetaStoreFolder, same backing store,
     * a folder other than the current one, and no document of the same name there; the first
     * failing check sets the exception message.
     */
    private void checkIfCanMoveInto(MetaStoreFolder folder)
        throws CannotMoveDocumentException
    {
        if(folder == null)
            throw new CannotMoveDocumentException("Cannot move document to null folder");
        if(!(folder instanceof GenericMetaStoreFolder))
            throw new CannotMoveDocumentException((new StringBuffer()).append("Cannot move document to folder of type ").append(folder.getClass().getName()).toString());
        if(((GenericMetaStoreFolder)folder).store != store)
            throw new CannotMoveDocumentException("Cannot move document between MetaStores");
        if(folder.getUID().equals(getFolderUID()))
            throw new CannotMoveDocumentException("Cannot move document to its current folder");
        if(folder.getDocument(getName(), false) != null)
            throw new CannotMoveDocumentException("Destination document already exists");
        else
            return;
    }

    /**
     * The delete failure is swallowed and logged at debug level with the UID and name.
     */
    public void delete()
    {
        try
        {
            deleteWithChangeSet();
        }
        catch(CannotDeleteDocumentException ex)
        {
            LOG.debug((new StringBuffer()).append("[MetaStoreDocument] Problem deleting document ").append(getUID()).append(" ").append(getName()).toString(), ex);
        }
    }

    /**
     * After the store deletes, expiry is set to now unless already expired, so isExpired and
     * expired() report true for this handle afterwards; if the store throws, the local expiry is
     * left untouched.
     */
    public Collection deleteWithChangeSet()
        throws CannotDeleteDocumentException
    {
        Collection result = store.delete(this);
        if(!isExpired())
            markForExpiration(0);
        return result;
    }

    /**
     * Replaces this document's properties and contents with those of the source. Its own
     * properties are cleared first, so keys missing in the source are gone afterwards. A null
     * source changes nothing.
     */
    public void copyInto(MetaStoreDocument document)
    {
        if(document != null)
        {
            clearProperties();
            copyProperties(document);
            copyContents(document);
        }
    }

    private void copyProperties(MetaStoreDocument document)
    {
        Map properties = document.getPropertiesHash();
        Iterator i = properties.keySet().iterator();
        do
        {
            if(!i.hasNext())
                break;
            String name = (String)i.next();
            copyProperty(properties.get(name), name);
        } while(true);
    }

    /**
     * Only Date, Integer and String values are copied, each through its typed setter; any other
     * value is logged as a warning and skipped.
     */
    private void copyProperty(Object value, String name)
    {
        if(value instanceof Date)
            setDateProperty(name, (Date)value);
        else
        if(value instanceof Integer)
            setIntegerProperty(name, ((Integer)value).intValue());
        else
        if(value instanceof String)
            setStringProperty(name, (String)value);
        else
            LOG.warning((new StringBuffer()).append("Unknown key value for ").append(name).append(": ").append(value).toString());
    }

    /**
     * The type is set before the contents. The source's long size is narrowed to int for
     * setContents. The stream is closed afterwards, with close failures logged at debug level, and
     * a null stream is passed on as is.
     */
    private void copyContents(MetaStoreDocument document)
    {
        setType(document.getType());
        InputStream is = document.getBinaryStream();
        try {
            setContents(is, (int) document.getSize());
        } finally {
            if (is != null) try { is.close(); } catch (IOException e) { LOG.debug("DB resources not closed properly for METASTORE DOCUMENT :" + document.getUID(), e); }
        }
    }

    /**
     * Object's default text, followed by the folder UID, the UID and the name, separated by
     * spaces.
     */
    public String toString()
    {
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" ").append(getFolderUID()).append(" ").append(getUID()).append(" ").append(getName());
        return result.toString();
    }
}
