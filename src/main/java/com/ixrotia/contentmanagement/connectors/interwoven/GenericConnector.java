/*
 * Supplies shared Connector behaviour on top of GenericService for the connectors in this package:
 * the single mount point "/", the service ID reused as the connector ID, and version 1.0 of the
 * connector spec. Subclasses such as InterwovenConnector add the document and folder operations.
 */
package com.ixrotia.contentmanagement.connectors.interwoven;

import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.connectors.Connector;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.services.GenericService;
import com.ixrotia.services.ServiceConfig;

import java.util.HashSet;
import java.util.Set;

public abstract class GenericConnector extends GenericService implements Connector {
  
  
  /**
   * @see com.ixrotia.contentmanagement.connectors.Connector#getAvailableMountPoints(com.ixrotia.contentmanagement.connectors.ConnectorContext)
   */
  public Set getAvailableMountPoints(ConnectorContext context) throws ContentException {
    // A fresh set is built on each call, so a caller may change the returned set without affecting
    // later calls.
    Set ret = new HashSet();
    ret.add("/");
    return ret;
  }

  /**
   * 
   * @see com.ixrotia.contentmanagement.connectors.Connector#getConnectorID()
   */
  public String getConnectorID() {
    return getID();
  }

  /**
   * 
   * @see com.ixrotia.contentmanagement.connectors.Connector#init(com.ixrotia.services.ServiceConfig, java.lang.String)
   */  
  public boolean init(ServiceConfig config, String connectorID) {
    
    super.init(config);
    throw new UnsupportedOperationException();
  }
  
  
  /**
   * @see com.ixrotia.contentmanagement.connectors.Connector#getConnectorMajorVersion()
   */
  public int getConnectorMajorVersion() {
    return 1;
  }

  /**
   * @see com.ixrotia.contentmanagement.connectors.Connector#getConnectorMinorVersion()
   */
  public int getConnectorMinorVersion() {
    return 0;
  }


}
