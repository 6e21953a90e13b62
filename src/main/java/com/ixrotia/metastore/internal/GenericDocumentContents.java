/*
 * Abstract base for a metastore document's contents: each typed setter converts its input (DOM
 * node, text, serializable object, raw bytes, URL fetch) to a MIME type plus a byte stream and
 * funnels it into the abstract stream setter that subclasses implement. Readers go the other way
 * and pick a representation from the stored type prefix. A deserialized object is cached until the
 * next write that clears the flag. The owning document is found through the UID registry, not held
 * directly.
 */
package com.ixrotia.metastore.internal;

import com.ixrotia.common.SerializationUtils;
import com.ixrotia.common.WebData;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class GenericDocumentContents implements DocumentContents {
    
    /**
     * Built from the class object loaded once through loadClass and kept in the static field at
     * the bottom; a missing class surfaces as NoClassDefFoundError during class initialisation.
     */
    private static final LogWrapper LOG = new LogWrapper(GenericDocumentContents.genericDocumentContentsClass == null ? 
        (GenericDocumentContents.genericDocumentContentsClass = loadClass("com.ixrotia.metastore.internal.GenericDocumentContents")) : 
        GenericDocumentContents.genericDocumentContentsClass, "com.ixrotia.metastore.internal");

    /**
     * Key looked up in UIDRegistry on each getMetaStoreDocument call.
     */
    private String documentUID;
    private String type;
    private int size;
    private Object cachedObject = null;
    /**
     * Kept separate from cachedObject so that a deserialized null is also remembered and not
     * decoded again.
     */
    private boolean objectCached = false;

    public GenericDocumentContents(String documentUID, String type, int size) {
        this.documentUID = documentUID;
        this.type = type;
        this.size = size;
    }
    
    public String getDocumentUID() {
        return documentUID;
    }

    public String getType() {
        return type;
    }
    
    /**
    * Sets the mime type of the data. A default may be used unless a valid type is specified.
    */
    public void setType(String type) throws CannotUpdateDocumentContentsException {
        // Null is treated as empty, so type is never stored as null through this setter; with size
        // 0 an empty type stays empty, with size 5 it becomes the binary default.
        if (type == null)
            type = "";
        if (getSize() > 0 && type.length() == 0)
            type = "application/x-binary";
        this.type = type;
    }

    public int getSize() {
        return size;
    }

    protected void setSize(int size) {
        this.size = size;
    }

    public MetaStoreDocument getMetaStoreDocument() {
        MetaStoreDocument document = null;
        
        try {
            // A UIDException is only logged at debug level and the method returns null, so callers
            // must expect null.
            document = (MetaStoreDocument) UIDRegistry.getInstance().getObjectFromUID(getDocumentUID());
        } catch (UIDException e) {
            LOG.debug("Cannot get document " + getDocumentUID(), e);
        }
        
        return document;
    }

    public void setContents(Node node) throws CannotUpdateDocumentContentsException {
        setContents("text/xml", DOMUtils.saveToString(node));
    }

    public void setContents(String text) throws CannotUpdateDocumentContentsException {
        setContents("text/plain", text);
    }
    
    public void setContents(String type, String text) throws CannotUpdateDocumentContentsException {
        try {
            if (text != null) {
                // Text is encoded with the metastore's fixed string charset, which getText uses to
                // decode it again.
                setContents(type, text.getBytes(GenericMetaStore.STRING_DOCUMENT_CHARACTER_ENCODING));
            } else {
                setContents(type, (byte[])null);
            }
        } catch (UnsupportedEncodingException e) {
            // On an encoding failure the contents are left unchanged and no exception reaches the
            // caller.
            LOG.error("Unable to get bytes from " + text, e);
        }
    }

    public void setContents(Object object) throws CannotUpdateDocumentContentsException {
        if (object != null) {
            // For example a java.util.Date is stored as type "java/java.util.Date"; getObject
            // later deserializes any type with the "java/" prefix.
            setContents("java/" + object.getClass().getName(), SerializationUtils.getSerializedObjectData(object));
        } else {
            // A null object keeps the current type rather than a "java/" one, and stores an empty
            // stream of size 0.
            setContents((byte[])null);
        }
    }
    
    public void setContents(byte[] data) throws CannotUpdateDocumentContentsException {
        if (data != null) {
            // Keeps the current type; the stream overload below falls back to the binary default
            // when it is empty.
            setContents(new ByteArrayInputStream(data), data.length);
        } else {
            setContents((ByteArrayInputStream)null, 0);
        }
    }
    
    public void setContents(String type, byte[] data) throws CannotUpdateDocumentContentsException {
        // Any write invalidates the deserialized-object cache so getObject reflects the new bytes.
        objectCached = false;
        if (data != null) {
            setContents(type, new ByteArrayInputStream(data), data.length);
        } else {
            setContents(type, (ByteArrayInputStream)null, 0);
        }
    }

    public void setContents(InputStream stream, int size) throws CannotUpdateDocumentContentsException {
        objectCached = false;
        setContents(StringUtils.isEmpty(getType())?"application/x-binary":getType(), stream, size);
    }
    
    /**
     * Subclasses store the stream and size under the given type; stream may be null with size 0.
     */
    protected abstract void setContents(String type, InputStream stream, int size) throws CannotUpdateDocumentContentsException;
    
    public boolean setContents(URL url, long ifModifiedSince) throws CannotUpdateDocumentContentsException {
        boolean result = false;
        WebData webData = WebData.getWebData(url, ifModifiedSince);
        if (webData != null) {
            String contentType = webData.getContentType();
            // Remote data labelled as a Java type is downgraded to binary so getObject never
            // deserializes fetched bytes.
            if (contentType != null && contentType.startsWith("java/"))
                contentType = "application/x-binary";
            setContents(contentType, webData.getData());
            // Records the source so getWebData can later rebuild a WebData from the stored bytes.
            getMetaStoreDocument().setProperty("url", url.toString());
            // False means getWebData returned null and neither contents nor the url property
            // changed.
            result = true;
        }

        return result;
    }

    public boolean setAbsoluteContents(URL url, long ifModifiedSince) throws CannotUpdateDocumentContentsException {
        boolean result = false;
        WebData webData = WebData.getWebData(url, ifModifiedSince);
        if (webData != null) {
            String contentType = webData.getContentType();
            if (contentType != null && contentType.startsWith("java/"))
                contentType = "application/x-binary";
            setContents(contentType, webData.getAbsoluteData());
            getMetaStoreDocument().setProperty("url", url.toString());
            result = true;
        }
        return result;
    }

    public Document getDocument() throws CannotLoadDocumentContentsException {
        Document document = null;
        
        String type = getType();
        // The check ignores case, so "TEXT/XML" parses here, whereas getObject matches
        // case-sensitively and returns raw bytes for it.
        if (!StringUtils.isEmpty(type) && type.toLowerCase().startsWith("text/xml")) {
            InputStream is = getBinaryStream();
            if (is != null) {
                document = DOMUtils.getXMLDocumentFromStream(is);
                try {
                    is.close();
                } catch (IOException ignore) {
                }
            } else {
                // No stored bytes yields whatever the DOM utility builds from empty text rather
                // than null.
                document = DOMUtils.getXMLDocumentFromText("");
            }
        }
        
        return document;
    }

    public Element getElement() throws CannotLoadDocumentContentsException {
        Element element = null;

        String type = getType();
        if (!StringUtils.isEmpty(type) && type.toLowerCase().startsWith("text/xml")) {
            // Repeats getDocument's type check, so non-XML types return null instead of failing on
            // a null document.
            element = getDocument().getDocumentElement();
        }

        return element;
    }
    
    public String getText() throws CannotLoadDocumentContentsException {
        String text = null;

        try {
            byte[] data = getData();
            // Null data gives null text; an empty byte array gives an empty string.
            if (data != null)
                text = new String(data, GenericMetaStore.STRING_DOCUMENT_CHARACTER_ENCODING);
        } catch (UnsupportedEncodingException e) {
            LOG.error("Unable to create String from bytes", e);
        }

        return text;
    }

    public Object getObject() throws CannotLoadDocumentContentsException {
        Object object = null;
        
        String type = getType();
        if (!StringUtils.isEmpty(type)) {
            // Order matters: the "java/" prefix is tested first, and anything not matching a known
            // prefix comes back as the raw byte array.
            if (type.startsWith("java/")) {
                object = getCachedObject();
            } else if (type.startsWith("text/plain")) {
                object = getText();
            } else if (getType().startsWith("text/xml")) {
                object = getDocument();
            } else {
                object = getData();
            }
        }

        return object;
    }

    private Object getCachedObject() throws CannotLoadDocumentContentsException {
        if (!objectCached) {
            // Deserializes only on the first call after a write; later calls return the same
            // instance.
            cachedObject = SerializationUtils.getObjectFromData(getData());
            objectCached = true;
        }
        
        return cachedObject;
    }

    public WebData getWebData() throws CannotLoadDocumentContentsException {
        WebData data = null;
        
        String url = getMetaStoreDocument().getProperty("url");
        byte[] data1 = getData();
        // Both a non-empty url property and stored data are required, so contents set from a
        // string or object return null here.
        if (!StringUtils.isEmpty(url) && data1 != null) {
            data = new WebData(url, data1);
        }
        
        return data;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrown as an Error so the static initialiser that calls this needs no
            // checked-exception handling.
            throw new NoClassDefFoundError(e.getMessage());
        } 
    } 

    /**
     * Filled in lazily by the LOG initialiser.
     */
    static Class genericDocumentContentsClass;
}
