/*
 * Base for portal actions: subclasses implement execute to return the URI to go to next, and
 * getErrorURI lets them send a failure to the ERROR display page with a warning stored in the
 * session.
 */
package com.garderen.portal.website.enduser.components;

import com.ixrotia.common.website.ErrorMessage;
import com.ixrotia.common.website.SessionUtils;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalURI;

public abstract class BaseAction implements Action
{
  static Class baseActionClass;
  protected static final LogWrapper LOG = 
    new LogWrapper( baseActionClass == null ? (baseActionClass = classForName("com.garderen.portal.website.enduser.components.BaseAction")) : baseActionClass, "com.garderen.portal.website.enduser.components.BaseAction");

  public abstract PortalURI execute(PortalContext portalContext) throws ActionException;

  /**
   * The warning goes under the session key epi_errorMessage, which Validator also writes, and the
   * returned ERROR URI is marked to forward.
   */
  public PortalURI getErrorURI(String errorMessage, PortalContext portalContext) {
    ErrorMessage errorMsg = new ErrorMessage(ErrorMessage.WARNING, errorMessage);
    SessionUtils.setNamespacedAttribute(portalContext.getPortalRequest().getSession(), "epi_errorMessage", null, errorMsg);
    PortalURI uri = portalContext.createDisplayURI("ERROR");
    uri.setForward(true);
    return uri;
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException x) {
      throw new NoClassDefFoundError(x.getMessage());
    }
  }
}
