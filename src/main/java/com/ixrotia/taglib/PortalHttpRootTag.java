package com.ixrotia.taglib;

import com.ixrotia.components.PortalServicesComponent;
import com.garderen.portal.log.LogWrapper;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class PortalHttpRootTag
  extends TagSupport
{
  private static final LogWrapper LOG = new LogWrapper(PortalHttpRootTag.class, "com.ixrotia.taglib");
  
  public PortalHttpRootTag() {}
  
  /**
   * Publishes the portal root under "portalHttpRoot", the name declared by PortalHttpRootTEI. Any
   * failure is logged and rethrown carrying only its message.
   */
  public int doStartTag() throws JspException {
    try {
      pageContext.setAttribute("portalHttpRoot", portalHttpRoot(pageContext));
      return SKIP_BODY;
    } catch (Exception e) {
      LOG.error(e);
      throw new JspException(e.getMessage());
    }
  }
  
  /**
   * The result always ends with "/".
   */
  public static String portalHttpRoot(PageContext pageContext) {
    return PortalServicesComponent._getPortalHttpRoot() + "/";
  }
}
