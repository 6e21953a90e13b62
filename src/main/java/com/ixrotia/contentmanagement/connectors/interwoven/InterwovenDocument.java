/*
 * Implements ConnectorDocument with fixed answers that do not depend on the context or path. Every
 * permission check returns false; content, content URL and source URL are null; name, path and
 * root path are empty strings; the size is 0; the MIME type is text/plain; and the modified date
 * is the time of the call. Delete, rename and getWritable throw UnsupportedOperationException, and
 * canDelete, canRename and supportsWritable signal this in advance by returning false.
 */
package com.ixrotia.contentmanagement.connectors.interwoven;

import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.ConnectorDocument;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class InterwovenDocument  implements ConnectorDocument {
  
  
  /**
   * Package-private, so only classes in the interwoven package can create these documents.
   */
  InterwovenDocument(String pathToDoc) {
    super();
    
  }

  /**
   * @see com.ixrotia.contentmanagement.connectors.ConnectorDocument#canDelete(com.ixrotia.contentmanagement.connectors.ConnectorContext)
   */
  public boolean canDelete(ConnectorContext context) {
    return false;
  }

  /**
   * @see com.ixrotia.contentmanagement.connectors.ConnectorDocument#canRead(com.ixrotia.contentmanagement.connectors.ConnectorContext)
   */
  public boolean canRead(ConnectorContext context) {
    // Callers that check canRead before getContent stop here instead of receiving a null stream.
    return false;
  }

  /**
   * @see com.ixrotia.contentmanagement.connectors.ConnectorDocument#canRename(com.ixrotia.contentmanagement.connectors.ConnectorContext)
   */
  public boolean canRename(ConnectorContext context) {
    return false;
  }

  /**
   * @see com.ixrotia.contentmanagement.connectors.ConnectorDocument#delete(com.ixrotia.contentmanagement.connectors.ConnectorContext)
   */
  public void delete(ConnectorContext context) {
    throw new UnsupportedOperationException();
  }

  /**
   * @see com.ixrotia.contentmanagement.connectors.ConnectorDocument#getContent(com.ixrotia.contentmanagement.connectors.ConnectorContext)
   */
  public InputStream getContent(ConnectorContext context) {
    // Returns null rather than an empty stream, so a caller that reads without a null check gets a
    // NullPointerException.
    return null;
  }

  /**
   * @see com.ixrotia.contentmanagement.connectors.ConnectorDocument#getDateModified(com.ixrotia.contentmanagement.connectors.ConnectorContext)
   */
  public Date getDateModified(ConnectorContext context) {
    // The date reflects the moment of each call, so comparing dates to detect change would treat
    // the document as modified on every check.
    return new Date();
  }

  /**
   * @see com.ixrotia.contentmanagement.connectors.ConnectorDocument#getEncoding()
   */
  public String getEncoding() {
 
    return "";
  }

  /**
   * @see com.ixrotia.contentmanagement.connectors.ConnectorDocument#getContentURL(ConnectorContext context, javax.servlet.http.HttpServletRequest)
   */
  public URL getContentURL(ConnectorContext context, HttpServletRequest req) {

    return null;
  }

  /**
   * @see com.ixrotia.contentmanagement.connectors.ConnectorDocument#getMimeType(com.ixrotia.contentmanagement.connectors.ConnectorContext)
   */
  public String getMimeType(ConnectorContext context) {
    // Reported as plain text for any context, including null, because the argument is unused.
    return "text/plain";
  }

  /**
   * @see com.ixrotia.contentmanagement.connectors.ConnectorDocument#getName()
   */
  public String getName() {
    return "";
  }

  /**
   * @see com.ixrotia.contentmanagement.connectors.ConnectorDocument#getPath()
   */
  public String getPath() {

    return "";
  }
 
  /**
   * @see com.ixrotia.contentmanagement.connectors.ConnectorDocument#getRootPath()
   */
  public String getRootPath() throws ContentException {
    return "";
  }

  /**
   * @see com.ixrotia.contentmanagement.connectors.ConnectorDocument#getSize(com.ixrotia.contentmanagement.connectors.ConnectorContext)
   */
  public int getSize(ConnectorContext context) {
    // A size of 0 agrees with the null content.
    return 0;
  }


  /**
   * @see com.ixrotia.contentmanagement.connectors.ConnectorDocument#getWritable(com.ixrotia.contentmanagement.connectors.ConnectorContext)
   */
  public ConnectorDocument getWritable(ConnectorContext context) {
    throw new UnsupportedOperationException();
  }

  /**
   * @see com.ixrotia.contentmanagement.connectors.ConnectorDocument#rename(com.ixrotia.contentmanagement.connectors.ConnectorContext, java.lang.String)
   */
  public void rename(ConnectorContext context, String newName) {
    throw new UnsupportedOperationException();
  }

  /**
   * @see com.ixrotia.contentmanagement.connectors.ConnectorDocument#supportsWritable()
   */
  public boolean supportsWritable() {
    // False here tells callers not to call getWritable, which throws.
    return false;
  }

  /**
   * @see com.ixrotia.contentmanagement.connectors.ConnectorDocument#getSourceURL()
   */
  public URL getSourceURL() {
    return null;
  }

  /**
   * @see com.ixrotia.contentmanagement.connectors.ConnectorDocument#isDocumentAlias(com.ixrotia.contentmanagement.connectors.ConnectorContext)
   */
  public boolean isDocumentAlias(ConnectorContext context) {
    return false;
  }
  
  /**
   * @see com.ixrotia.contentmanagement.connectors.ConnectorDocument#canEditContent(com.ixrotia.contentmanagement.connectors.ConnectorContext)
   */
  public boolean canEditContent(ConnectorContext context) {
    // Like canDelete and canRename, content editing is refused for every context.
    return false;
  }


}
