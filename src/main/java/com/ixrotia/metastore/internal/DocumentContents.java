/*
 * Declares the payload of one metastore document, tied to it by a document UID. It covers a mime
 * type and byte size, writers that accept an XML node, text, an object, bytes, a sized stream or a
 * URL, and readers that return the same forms. Reads fail with
 * CannotLoadDocumentContentsException, writes with CannotUpdateDocumentContentsException and
 * deletion with CannotDeleteDocumentContentsException.
 */
package com.ixrotia.metastore.internal;

import com.ixrotia.common.WebData;
import com.ixrotia.metastore.MetaStoreDocument;

import java.io.InputStream;
import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public interface DocumentContents {

    String getDocumentUID();
    MetaStoreDocument getMetaStoreDocument();
    
    String getType();
    void setType(String type) throws CannotUpdateDocumentContentsException;

    int getSize();
    
    void setContents(Node node) throws CannotUpdateDocumentContentsException;
    void setContents(String text) throws CannotUpdateDocumentContentsException;
    void setContents(java.lang.Object object) throws CannotUpdateDocumentContentsException;
    void setContents(byte[] data) throws CannotUpdateDocumentContentsException;
    void setContents(InputStream is, int size) throws CannotUpdateDocumentContentsException;
    
    /**
     * The boolean tells whether anything was fetched; GenericDocumentContents returns false and
     * leaves the contents untouched when the fetch yields no data.
     */
    boolean setContents(URL url, long ifModifiedSince) throws CannotUpdateDocumentContentsException;
    /**
     * Same contract as setContents(URL, long), but the stored bytes come from the fetched absolute
     * data.
     */
    boolean setAbsoluteContents(URL url, long ifModifiedSince) throws CannotUpdateDocumentContentsException;

    InputStream getBinaryStream() throws CannotLoadDocumentContentsException;
    Document getDocument() throws CannotLoadDocumentContentsException;
    Element getElement() throws CannotLoadDocumentContentsException;
    String getText() throws CannotLoadDocumentContentsException;
    byte[] getData() throws CannotLoadDocumentContentsException;
    java.lang.Object getObject() throws CannotLoadDocumentContentsException;
    WebData getWebData() throws CannotLoadDocumentContentsException;

    boolean delete() throws CannotDeleteDocumentContentsException;
}
