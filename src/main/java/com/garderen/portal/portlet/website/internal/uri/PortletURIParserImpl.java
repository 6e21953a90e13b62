package com.garderen.portal.portlet.website.internal.uri;

import com.garderen.portal.portlet.website.external.uri.PortletRequestURIContext;
import com.garderen.portal.portlet.website.external.uri.PortletURIParser;

import javax.servlet.http.HttpServletRequest;

/**
 * An implementation of
 * <code>com.garderen.portal.portlet.website.external.uri.PortletURIParser</code>
 * .
 * 
 */
public class PortletURIParserImpl implements PortletURIParser
{

  /**
   * Creates a new <code>PortletRequestURIContext</code> based on information in
   * the current servlet request.
   * 
   * @param aServletRequest The current servlet request
   * 
   * @return A <code>PortletRequestURIContext</code> that represents
   * the parsed URI information for the 
   * current request.
   */
  public PortletRequestURIContext parseURI(HttpServletRequest aServletRequest)
  {
    // Each call returns a fresh object built from this request. The same class is what
    // PortletURLBuilderFactory hands out as a PortletURLBuilder.
    return new PortletURIInterpreter(aServletRequest);
  }

}
