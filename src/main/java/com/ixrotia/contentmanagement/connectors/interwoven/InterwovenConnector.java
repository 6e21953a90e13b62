/*
 * Adds the path-based Connector operations to GenericConnector. Every lookup, move, copy and
 * context creation throws UnsupportedOperationException, and every visibility and capability check
 * returns false. Callers that test canSeeDocument, canSeeFolder, supportsCopy or supportsMove
 * first learn that no path is visible and no copy or move is offered before they reach a throwing
 * method.
 */
package com.ixrotia.contentmanagement.connectors.interwoven;

import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.ConnectorDocument;
import com.ixrotia.contentmanagement.connectors.ConnectorFolder;
import com.ixrotia.users.User;

public class InterwovenConnector extends GenericConnector {


   
  /**
   * @see com.ixrotia.contentmanagement.connectors.Connector#createContext(com.ixrotia.users.User)
   */
  public ConnectorContext createContext(User user) {
    // Because this throws, the connector never produces a ConnectorContext of its own.
    throw new UnsupportedOperationException();
  }

  /**
   * @see com.ixrotia.contentmanagement.connectors.Connector#getDocument(com.ixrotia.contentmanagement.connectors.ConnectorContext, java.lang.String)
   */
  public ConnectorDocument getDocument(ConnectorContext context, String path) {
    throw new UnsupportedOperationException();
  }

  /**
   * @see com.ixrotia.contentmanagement.connectors.Connector#canSeeDocument(com.ixrotia.contentmanagement.connectors.ConnectorContext, java.lang.String)
   */
  public boolean canSeeDocument(ConnectorContext context, String path) {
    // Returning false rather than throwing lets a visibility check answer quietly for any path,
    // whether or not it exists.
    return false;
  }

  /**
   * @see com.ixrotia.contentmanagement.connectors.Connector#getFolder(com.ixrotia.contentmanagement.connectors.ConnectorContext, java.lang.String)
   */
  public ConnectorFolder getFolder(ConnectorContext context, String path) {
    throw new UnsupportedOperationException();
  }

  /**
   * @see com.ixrotia.contentmanagement.connectors.Connector#canSeeFolder(com.ixrotia.contentmanagement.connectors.ConnectorContext, java.lang.String)
   */
  public boolean canSeeFolder(ConnectorContext context, String path) {
    return false;
  }

  /**
   * @see com.ixrotia.contentmanagement.connectors.Connector#moveInto(com.ixrotia.contentmanagement.connectors.ConnectorContext, com.ixrotia.contentmanagement.connectors.ConnectorDocument, java.lang.String)
   */
  public ConnectorDocument moveInto(ConnectorContext context, ConnectorDocument doc, String path) {
    throw new UnsupportedOperationException();
  }

  /**
   * @see com.ixrotia.contentmanagement.connectors.Connector#copyInto(com.ixrotia.contentmanagement.connectors.ConnectorContext, com.ixrotia.contentmanagement.connectors.ConnectorDocument, java.lang.String)
   */
  public ConnectorDocument copyInto(ConnectorContext context, ConnectorDocument doc, String path) {
    throw new UnsupportedOperationException();
  }

  /**
   * @see com.ixrotia.contentmanagement.connectors.Connector#hasCapability(com.ixrotia.contentmanagement.connectors.ConnectorContext, java.lang.String)
   */
  public boolean hasCapability(ConnectorContext context, String capabilityID) {
   // Answers false for any capability ID, including null, since the argument is not read.
   return false;
  }

  /**
   * @see com.ixrotia.contentmanagement.connectors.Connector#supportsCopy(com.ixrotia.contentmanagement.connectors.ConnectorContext)
   */
  public boolean supportsCopy(ConnectorContext context) {
    // Copy is reported as unsupported, matching copyInto, which throws.
    return false;
  }

  /**
   * @see com.ixrotia.contentmanagement.connectors.Connector#supportsMove(com.ixrotia.contentmanagement.connectors.ConnectorContext)
   */
  public boolean supportsMove(ConnectorContext context) {
    // Move is reported as unsupported, matching moveInto, which throws.
    return false;
  }

}
