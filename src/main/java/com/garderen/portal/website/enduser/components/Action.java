package com.garderen.portal.website.enduser.components;

import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalURI;

/**
 * One step of request handling. A non-null result is the URI to forward to; null means no forward.
 */
public interface Action
{
  /**
   * Executes the Action on behalf of the PortalContext. 
   * 
   * @param context the PortalContext on whose behalf execution happens.
   * @return the PortalURI indicating the request to forward to, or null.
   * @throws ActionException indicates an Action execution error, content driven or component specific.
   */
  public PortalURI execute(PortalContext context) throws ActionException;
}
